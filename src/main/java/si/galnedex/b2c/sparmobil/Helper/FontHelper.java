/*
 * Loads five Poppins typefaces from the app's assets once, in the constructor, and hands out the
 * same instances through getters. Each new FontHelper reads all five files again.
 */
package si.galnedex.b2c.sparmobil.Helper;

import android.content.Context;
import android.graphics.Typeface;

public class FontHelper {

    private Typeface regular;
    private Typeface extraLight;
    private Typeface medium;
    private Typeface lightItalic;
    private Typeface extralightItalic;

    /**
     * Needs a non-null context; a missing asset makes createFromAsset throw, so no instance is
     * created.
     */
    public FontHelper(Context context) {

        regular = Typeface.createFromAsset(context.getAssets(), "fonts/poppins_regular.ttf");
        extraLight = Typeface.createFromAsset(context.getAssets(), "fonts/poppins_extralight.ttf");
        medium = Typeface.createFromAsset(context.getAssets(), "fonts/poppins_medium.ttf");

        lightItalic = Typeface.createFromAsset(context.getAssets(), "fonts/poppins_lightitalic.ttf");
        extralightItalic = Typeface.createFromAsset(context.getAssets(), "fonts/poppins_extralightitalic.ttf");
    }


    public Typeface getExtralightItalic() {
        return extralightItalic;
    }

    public Typeface getLightItalic() {
        return lightItalic;
    }

    public Typeface getRegular() {
        return regular;
    }

    public Typeface getExtraLight() {
        return extraLight;
    }

    public Typeface getMedium() {
        return medium;
    }
}
