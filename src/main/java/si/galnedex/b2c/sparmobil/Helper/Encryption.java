/*
 * Encrypts and decrypts strings with AES using a key built from the UTF-8 bytes of a constant, and
 * carries the ciphertext as Base64 text. The two methods must use the same key and transformation
 * for a round trip to work.
 */
package si.galnedex.b2c.sparmobil.Helper;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Encryption {
    /**
     * The UTF-8 byte length must be 16, 24 or 32 for AES to accept the key.
     */
    private static final String KEY_AES = "REPLACE_WITH_32_BYTE_AES_KEY_000";

    /**
     * A null input gives null; any failure along the way is logged and also ends in null.
     */
    public static String encryptString(String input) {

        if(input == null) return null;

        try {
            SecretKeySpec keyspec = new SecretKeySpec(KEY_AES.getBytes("UTF-8"), "AES");

            byte[] encrypted = null;
            try {
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.ENCRYPT_MODE, keyspec);

                encrypted = cipher.doFinal(input.getBytes("UTF-8"));
            } catch (Exception e) {
                Common.exception(e);
            }

            // If doFinal failed, encrypted is still null and this call throws, so the outer catch
            // returns null.
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            Common.exception(e);
        }
        return null;
    }

    /**
     * Expects Base64 text produced by encryptString; null or undecodable input is logged and gives
     * null.
     */
    public static String decryptString(String input) {

       try {
           byte[] encrypted = Base64.decode(input.getBytes("UTF-8"), Base64.DEFAULT);

           SecretKeySpec keyspec = new SecretKeySpec(KEY_AES.getBytes("UTF-8"), "AES");

           byte[] decrypted = null;
           try {
               Cipher cipher = Cipher.getInstance("AES");
               cipher.init(Cipher.DECRYPT_MODE, keyspec);

               decrypted = cipher.doFinal(encrypted);
           } catch (Exception e) {
               Common.exception(e);
           }

           // A failed doFinal leaves decrypted null, which makes this constructor throw, so null
           // is returned.
           return new String(decrypted, "UTF-8");
       } catch (Exception e) {
           Common.exception(e);
       }
       return null;
    }
}
