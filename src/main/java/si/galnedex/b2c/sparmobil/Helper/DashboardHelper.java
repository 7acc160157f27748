/*
 * Keeps the raw dashboard JSON in the app's private SharedPreferences and turns that JSON into a
 * Dashborad model. saveDashborad and getDashboard share one preference key, so the last saved
 * string is the one read back. parseDashboard takes any such string and fills the caller's
 * Dashborad in place, key by key. All three methods pass exceptions to Common.exception and never
 * rethrow them, so a caller sees failure only as a null result or as a model that was left partly
 * updated.
 */
package si.galnedex.b2c.sparmobil.Helper;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import si.galnedex.b2c.sparmobil.Model.Attributes;
import si.galnedex.b2c.sparmobil.Model.Balance;
import si.galnedex.b2c.sparmobil.Model.Dashborad;
import si.galnedex.b2c.sparmobil.Model.HistoryBalance;
import si.galnedex.b2c.sparmobil.Model.HistoryVoucher;
import si.galnedex.b2c.sparmobil.Model.SPackage;
import si.galnedex.b2c.sparmobil.Model.Voucher;
import si.galnedex.b2c.sparmobil.Model.VoucherTypes;

public class DashboardHelper {

    /**
     * The single preference key that both the save and the read use; renaming it on one side
     * orphans earlier saved data.
     */
    private static final String KEY_DASHBOARD = "keyDashboard";

    /**
     * Overwrites any earlier dashboard string; a null context or null json is ignored and the old
     * value is kept.
     */
    public static void saveDashborad(Context context, String json) {

        if (context == null || json == null) return;

        try {
            // Constants.PREFS_NAME must match the file name used in getDashboard, or the value
            // would be written to a different preferences file.
            SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_DASHBOARD, json);
            // commit writes synchronously on the calling thread, and its boolean success result is
            // ignored here.
            editor.commit();
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    /**
     * Returns the saved JSON text, or null when the context is null, nothing has been saved yet,
     * or the read throws.
     */
    public static String getDashboard(Context context) {
        if (context == null) return null;
        String result = null;
        try {
            SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
            // getString throws ClassCastException if the key holds a non-string value; the catch
            // below turns that into a null result.
            result = prefs.getString(KEY_DASHBOARD, null);
        } catch (Exception e) {
            Common.exception(e);
        }
        return result;
    }

    /**
     * Every key is optional: a field absent from the JSON keeps whatever value dashborad already
     * had. When balance or vouchers is present, a fresh object replaces the old one. When packages
     * is present, the existing list is cleared and refilled. Parsing stops at the first exception,
     * so fields handled before it stay updated and later ones do not; for example, a malformed
     * "vouchers" leaves a newly set balance in place and packages untouched.
     */
    public static void parseDashboard(String strJson, Dashborad dashborad) {
        try {
            JSONObject jObj = new JSONObject(strJson);
            // Without the "response" wrapper nothing on dashborad is changed.
            if (!jObj.has("response")) return;
            jObj = jObj.getJSONObject("response");

            if (jObj.has("registered")) {
                // getBoolean also accepts the strings "true" and "false", as org.json coerces
                // them.
                dashborad.setRegistered(jObj.getBoolean("registered"));
            }

            if (jObj.has("balance")) {
                JSONObject jBalance = jObj.getJSONObject("balance");
                // The new Balance is built completely before the assignment below, so a failure
                // inside this block leaves the previous dashborad.balance in place.
                Balance balance = new Balance();

                if (jBalance.has("amount")) {
                    balance.setAmount(jBalance.getDouble("amount"));
                }
                if (jBalance.has("expires")) {
                    balance.setExpires(jBalance.getString("expires"));
                }
                // The nested "available" object holds the remaining units and data; its "dataEu"
                // key is stored through setAvailableEu.
                if (jBalance.has("available")) {

                    JSONObject jAvailable = jBalance.getJSONObject("available");
                    if (jAvailable.has("units")) {
                        balance.setAvailableUnits(jAvailable.getDouble("units"));
                    }
                    if (jAvailable.has("data")) {
                        balance.setAvailableData(jAvailable.getDouble("data"));
                    }
                    if (jAvailable.has("dataEu")) {
                        balance.setAvailableEu(jAvailable.getDouble("dataEu"));
                    }
                }

                // History entries are appended in array order to the new Balance's list.
                if (jBalance.has("history")) {
                    JSONArray jArrHistory = jBalance.getJSONArray("history");
                    for (int i = 0; i < jArrHistory.length(); i++) {
                        JSONObject jHistory = jArrHistory.getJSONObject(i);
                        HistoryBalance history = new HistoryBalance();
                        if (jHistory.has("id")) {
                            history.setId(jHistory.getString("id"));
                        }
                        if (jHistory.has("date")) {
                            history.setDate(jHistory.getString("date"));
                        }
                        if (jHistory.has("amount")) {
                            history.setAmount(jHistory.getDouble("amount"));
                        }
                        if (jHistory.has("currency")) {
                            history.setCurrency(jHistory.getString("currency"));
                        }
                        // An entry is added even when none of its keys were present, leaving its
                        // fields at their defaults.
                        balance.historyBalanceArr.add(history);
                    }
                }

                // Assigned only after amount, expiry, availability and every history entry parsed
                // without an exception.
                dashborad.balance = balance;
            }

            if (jObj.has("vouchers")) {
                JSONObject jVouchers = jObj.getJSONObject("vouchers");
                // Follows the same build-then-assign pattern as Balance, so previous vouchers
                // survive a failure inside this block.
                Voucher voucher = new Voucher();

                if (jVouchers.has("types")) {
                    JSONArray jArrTypes = jVouchers.getJSONArray("types");
                    for (int i = 0; i < jArrTypes.length(); i++) {
                        JSONObject jType = jArrTypes.getJSONObject(i);
                        VoucherTypes type = new VoucherTypes();
                        if (jType.has("id")) {
                            // Voucher type ids and voucher history ids are read as ints, while
                            // balance history ids are read as strings.
                            type.setId(jType.getInt("id"));
                        }
                        if (jType.has("name")) {
                            type.setName(jType.getString("name"));
                        }
                        if (jType.has("amount")) {
                            type.setAmount(jType.getDouble("amount"));
                        }
                        if (jType.has("allowed")) {
                            type.setAllowed(jType.getBoolean("allowed"));
                        }
                        // Types are kept in server order, and the list may be empty if "types" is
                        // an empty array.
                        voucher.voucherTypesArr.add(type);
                    }
                }

                if (jVouchers.has("history")) {
                    JSONArray jArrHistory = jVouchers.getJSONArray("history");
                    for (int i = 0; i < jArrHistory.length(); i++) {
                        JSONObject jHistory = jArrHistory.getJSONObject(i);
                        HistoryVoucher history = new HistoryVoucher();
                        if (jHistory.has("id")) {
                            history.setId(jHistory.getInt("id"));
                        }
                        if (jHistory.has("date")) {
                            history.setDate(jHistory.getString("date"));
                        }
                        if (jHistory.has("type")) {
                            history.setType(jHistory.getInt("type"));
                        }
                        if (jHistory.has("amount")) {
                            history.setAmount(jHistory.getDouble("amount"));
                        }
                        if (jHistory.has("status")) {
                            history.setStatus(jHistory.getString("status"));
                        }
                        if (jHistory.has("code")) {
                            history.setCode(jHistory.getString("code"));
                        }
                        if (jHistory.has("serial")) {
                            history.setSerial(jHistory.getString("serial"));
                        }
                        if (jHistory.has("invoice")) {
                            history.setInvoice(jHistory.getString("invoice"));
                        }
                        // Each history entry is added after all eight optional fields are read.
                        voucher.historiesArr.add(history);
                    }
                }

                // Replaces the previous Voucher only when both arrays parsed completely.
                dashborad.vouchers = voucher;
            }

            // Unlike balance and vouchers, packages reuse dashborad's existing list instead of
            // building a new one.
            if (jObj.has("packages")) {
                JSONArray jArrPackages = jObj.getJSONArray("packages");

                // The clear happens only when "packages" is present. If a later package throws,
                // the list keeps only the packages before it; with three packages where the second
                // has a non-numeric "id", the list ends up holding just the first.
                dashborad.packagesArr.clear();
                for (int i = 0; i < jArrPackages.length(); i++) {

                    JSONObject jControl = jArrPackages.getJSONObject(i);
                    SPackage sPackage = new SPackage();

                    if (jControl.has("id")) {
                        sPackage.setId(jControl.getInt("id"));
                    }
                    if (jControl.has("name")) {
                        sPackage.setName(jControl.getString("name"));
                    }
                    if (jControl.has("description")) {
                        sPackage.setDescription(jControl.getString("description"));
                    }
                    if (jControl.has("archived")) {
                        sPackage.setArchived(jControl.getBoolean("archived"));
                    }
                    if (jControl.has("type")) {
                        sPackage.setType(jControl.getString("type"));
                    }
                    if (jControl.has("active")) {
                        sPackage.setActive(jControl.getBoolean("active"));
                    }
                    if (jControl.has("availableUnits")) {
                        // Units are read as ints here, while Balance stores its available units as
                        // a double.
                        sPackage.setAvailableUnits(jControl.getInt("availableUnits"));
                    }
                    if (jControl.has("totalUnits")) {
                        sPackage.setTotalUnits(jControl.getInt("totalUnits"));
                    }
                    if (jControl.has("availableData")) {
                        sPackage.setAvailableData(jControl.getDouble("availableData"));
                    }
                    if (jControl.has("totalData")) {
                        sPackage.setTotalData(jControl.getDouble("totalData"));
                    }
                    if (jControl.has("availableDataEu")) {
                        sPackage.setAvailableDataEu(jControl.getDouble("availableDataEu"));
                    }
                    if (jControl.has("totalDataEu")) {
                        sPackage.setTotalDataEu(jControl.getDouble("totalDataEu"));
                    }
                    if (jControl.has("expires")) {
                        sPackage.setExpires(jControl.getString("expires"));
                    }
                    if (jControl.has("duration")) {
                        sPackage.setDuration(jControl.getString("duration"));
                    }
                    if (jControl.has("location")) {
                        sPackage.setLocation(jControl.getString("location"));
                    }

                    // Attributes are appended to the new package's list in array order.
                    if (jControl.has("attributes")) {
                        JSONArray jArrAttributes = jControl.getJSONArray("attributes");
                        for (int j = 0; j < jArrAttributes.length(); j++) {

                            JSONObject jAttrControl = jArrAttributes.getJSONObject(j);
                            Attributes sAttribute = new Attributes();

                            if (jAttrControl.has("name")) {
                                sAttribute.setName(jAttrControl.getString("name"));
                            }
                            if (jAttrControl.has("maxValue")) {
                                sAttribute.setMaxValue(jAttrControl.getString("maxValue"));
                            }
                            if (jAttrControl.has("additional")) {
                                sAttribute.setAdditional(jAttrControl.getString("additional"));
                            }
                            if (jAttrControl.has("infinity")) {
                                sAttribute.setInfinity(jAttrControl.getBoolean("infinity"));
                            }
                            sPackage.attributesArr.add(sAttribute);
                        }
                    }

                    if (jControl.has("icons")) {
                        JSONArray jArrIcons = jControl.getJSONArray("icons");
                        for (int j = 0; j < jArrIcons.length(); j++) {
                            // Each icon entry is read as a string and stored unchanged.
                            String iconUrl = jArrIcons.getString(j);
                            sPackage.iconsArr.add(iconUrl);
                        }
                    }

                    // Values are written into sPackage.promotion directly, so a new SPackage must
                    // already hold a promotion object.
                    if (jControl.has("promotion")) {
                        JSONObject jPromotion = jControl.getJSONObject("promotion");

                        if (jPromotion.has("active")) {
                            sPackage.promotion.setActive(jPromotion.getBoolean("active"));
                        }
                        if (jPromotion.has("description")) {
                            sPackage.promotion.setDescription(jPromotion.getString("description"));
                        }
                        if (jPromotion.has("expires")) {
                            sPackage.promotion.setExpires(jPromotion.getString("expires"));
                        }
                        if (jPromotion.has("footerText")) {
                            sPackage.promotion.setFooterText(jPromotion.getString("footerText"));
                        }
                        if (jPromotion.has("unitText")) {
                            sPackage.promotion.setUnitText(jPromotion.getString("unitText"));
                        }
                    }

                    // A package is added only after its fields, attributes, icons and promotion
                    // all parsed.
                    dashborad.packagesArr.add(sPackage);
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so the caller cannot tell a full parse from a
            // partial one.
            Common.exception(e);
        }
    }


}
