/*
 * Keeps the signed-in user's state in two places: static fields held in memory for the running
 * process, and values persisted to a private SharedPreferences file. The token and challenge go
 * through Encryption before being stored and are decrypted on read, while the phone number and the
 * two flags are stored as plain values. Each method opens the preferences, applies one change with
 * a synchronous commit, and passes any exception to Common.exception instead of throwing, so
 * callers get false or null on failure. logoutUser clears the login flag, phone number, token and
 * challenge in turn, and leaves the force-update flag in place.
 */
package si.galnedex.b2c.sparmobil.Model;

import android.content.Context;
import android.content.SharedPreferences;

import si.galnedex.b2c.sparmobil.Helper.Common;
import si.galnedex.b2c.sparmobil.Helper.Constants;
import si.galnedex.b2c.sparmobil.Helper.Encryption;

public class User {

    /**
     * Static fields are shared across the whole process. No method here writes them and none are
     * persisted, so they are lost when the process ends.
     */
    public static String MSISDN;
    public static int id;
    /**
     * Public flag that other code can set to ask for a dashboard reload; nothing here reads or
     * clears it.
     */
    public static boolean refreshDashboard = false;

    /**
     * When true, saveToken and saveChalange encrypt the value before writing it.
     */
    private final static boolean IS_ENCRYPTION = true;

    /**
     * Preference keys; renaming any of them leaves previously saved values stored under the old
     * key, where they are no longer found.
     */
    private static final String KEY_PHONE_NUMBER = "keyPhoneNumber";
    private static final String KEY_TOKEN        = "keyToken";
    private static final String KEY_CHALANGE        = "keyChalange";
    private static final String KEY_USER_LOOGEDIN = "keyUserLoggedin";
    private static final String KEY_FORCE_UPDATE = "keyForceUpdate";
    /**
     * The token and chalange parameters of the save methods shadow these fields, so saving does
     * not update the in-memory copies.
     */
    public static String token, node, chalange;

    // User Logged In
    public static void saveUserLoggedIn(Context context, boolean isUserLoggedin){
        try{
            // Every method here must use this same private Constants.PREFS_NAME file, or saved values
            // will not be found.
            SharedPreferences settings = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(KEY_USER_LOOGEDIN, isUserLoggedin);
            editor.commit();
        }catch (Exception err){
            Common.exception(err);
        }
    }

    /**
     * Returns false when the flag was never saved or when reading throws.
     */
    public static boolean isUserLoggedIn(Context context){
        boolean isUserLoggedin = false;
        try{
            SharedPreferences settings = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
            isUserLoggedin = settings.getBoolean(KEY_USER_LOOGEDIN, false);
        }catch (Exception err){
            Common.exception(err);
        }
        return isUserLoggedin;
    }

    /**
     * Null or empty input is ignored, so an already stored number is kept rather than cleared;
     * removePhoneNumber is the way to clear it.
     */
    public static void savePhoneNumber(Context context, String phoneNumber) {
        try {
            if (context == null || phoneNumber == null || phoneNumber.isEmpty()) {
                return;
            }

            SharedPreferences settings = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(KEY_PHONE_NUMBER, phoneNumber);
            editor.commit();

        } catch (Exception ex) {
            Common.exception(ex);
        }
    }

    /**
     * Returns null when no number is stored or the read throws; a null context also ends up in the
     * catch.
     */
    public static String getPhoneNumber(Context context) {
        try {
            SharedPreferences settings = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
            return settings.getString(KEY_PHONE_NUMBER, null);
        } catch (Exception ex) {
            Common.exception(ex);
        }
        return null;
    }

    public static void removePhoneNumber(Context context) {
        try {
            SharedPreferences settings = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove(KEY_PHONE_NUMBER);
            editor.commit();
        } catch (Exception ex) {
            Common.exception(ex);
        }
    }

    /**
     * A null context or token returns without writing, so any previously stored token stays.
     */
    public static void saveToken(Context context, String token){
        if(context == null) return;
        if(token == null) return;

        try{
            // Encryption runs before the write, so while IS_ENCRYPTION is true the file never
            // holds the plain token.
            if(IS_ENCRYPTION) {
                token = Encryption.encryptString(token);
            }

            SharedPreferences settings = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(KEY_TOKEN, token);
            // commit writes synchronously on the calling thread before returning.
            editor.commit();
        }catch(Exception err){
            Common.exception(err);
        }
    }

    /**
     * There is no null check here: a null context throws inside the try and is only logged.
     */
    public static void saveForceUpdate(Context context, boolean forceUpdate){
        try{
            SharedPreferences settings = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(KEY_FORCE_UPDATE, forceUpdate);
            editor.commit();
        }catch(Exception err){
            Common.exception(err);
        }
    }

    /**
     * Defaults to false when the flag was never saved or the read fails.
     */
    public static boolean isForceUpdate(Context context){
        boolean isForceUpdate = false;
        try{
            SharedPreferences settings = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
            isForceUpdate = settings.getBoolean(KEY_FORCE_UPDATE, false);
        }catch(Exception err){
            Common.exception(err);
        }
        return isForceUpdate;
    }

    /**
     * Reads the stored value and passes it to Encryption.decryptString; any exception, including
     * one from decryption, yields null.
     */
    public static String getToken(Context context){
        if(context == null) return null;
        try{
            SharedPreferences settings = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
            String value = settings.getString(KEY_TOKEN, null);
            return Encryption.decryptString(value);
        }catch(Exception err){
            Common.exception(err);
            return null;
        }
    }

    public static void removeToken(Context context){
        if(context == null) return;
        try{
            SharedPreferences settings = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove(KEY_TOKEN);
            editor.commit();
        }catch(Exception err){
            Common.exception(err);
        }
    }

    /**
     * Follows the same rules as saveToken, except that an empty string is also ignored.
     */
    public static void saveChalange(Context context, String chalange) {
        try {
            if (context == null || chalange == null || chalange.isEmpty()) {
                return;
            }

            if (IS_ENCRYPTION) {
                chalange = Encryption.encryptString(chalange);
            }

            SharedPreferences settings = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(KEY_CHALANGE, chalange);
            editor.commit();
        } catch (Exception err) {
            Common.exception(err);
        }
    }

    /**
     * Returns null for a null context or for any exception while reading or decrypting.
     */
    public static String getChalange(Context context) {
        if (context == null) return null;
        try {
            SharedPreferences settings = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
            return Encryption.decryptString(settings.getString(KEY_CHALANGE, null));
        } catch (Exception err) {
            Common.exception(err);
            return null;
        }
    }

    public static void removeChalange(Context context) {
        if (context == null) return;
        try {
            SharedPreferences settings = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove(KEY_CHALANGE);
            editor.commit();
        } catch (Exception err) {
            Common.exception(err);
        }
    }

    /**
     * Each remove call catches its own exceptions, so one failing step does not stop the later
     * ones. The static MSISDN, id, token, node and chalange fields are not touched.
     */
    public static void logoutUser(Context context) {

        try {
            saveUserLoggedIn(context, false);
            removePhoneNumber(context);
            removeToken(context);
            removeChalange(context);
        } catch (Exception err) {
            Common.exception(err);
        }
    }
}
