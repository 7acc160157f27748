/*
 * Shows an update screen whose single button opens the app's store listing through
 * Common.openBrowser and then closes this screen. The title and text come from Constants, and the
 * text gets the regular font. On API 21 and up the window draws its own status-bar background.
 */
package si.galnedex.b2c.sparmobil.Activity;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import si.galnedex.b2c.sparmobil.Helper.Common;
import si.galnedex.b2c.sparmobil.Helper.Constants;
import si.galnedex.b2c.sparmobil.Helper.FontHelper;
import si.galnedex.b2c.sparmobil.R;

public class ForceUpdateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_update);

        LinearLayout linearLayout2 = findViewById(R.id.linearLayout2);
        TextView tvPopupTitle = linearLayout2.findViewById(R.id.tvPopupTitle);
        TextView tvPopupText = linearLayout2.findViewById(R.id.tvPopupText);

        ConstraintLayout constraintLayout = findViewById(R.id.rlBtnUpdate);
        constraintLayout.setOnClickListener(v -> {

            // The listing id in this link is the same as this app's package name.
            String storeUrl = "https://play.google.com/store/apps/details?id=si.galnedex.b2c.sparmobil";
            Common.log(storeUrl);
            Common.openBrowser(this, storeUrl);
            finish();
        });

        //Fonts
        FontHelper fontHelper = new FontHelper(this);
        tvPopupText.setTypeface(fontHelper.getRegular());

        //Set title
        tvPopupTitle.setText(Constants.CAS_ZA_NOVOSTI_TITLE);
        tvPopupText.setText(Constants.CAS_ZA_NOVOSTI_TEXT);

        //Change status bar
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();
            // Clears translucent status and adds FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS so the window
            // paints the status bar itself. That flag exists only from API 21, hence the version
            // check.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }
}
