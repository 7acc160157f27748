/*
 * Collects a phone number, sends it through InitTask and acts on the reply. Text watchers format
 * the number, add a leading zero, and toggle the label, the delete button and the confirm image.
 * Confirm strips separators and starts InitTask with this activity as its IInit listener.
 * responseInit checks the HTTP status and JSON body, then either stores the returned msisdn and
 * node on User and opens LoginSmsInputActivity, or shows one of three popups that hide themselves
 * after three seconds.
 */
package si.galnedex.b2c.sparmobil.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.net.HttpURLConnection;

import org.json.JSONObject;

import si.galnedex.b2c.sparmobil.Connection.InitTask;
import si.galnedex.b2c.sparmobil.Helper.Common;
import si.galnedex.b2c.sparmobil.Helper.Constants;
import si.galnedex.b2c.sparmobil.Helper.FontHelper;
import si.galnedex.b2c.sparmobil.Interfaces.IInit;
import si.galnedex.b2c.sparmobil.Model.User;
import si.galnedex.b2c.sparmobil.R;

public class LoginNumberInputActivity extends AppCompatActivity implements IInit {

    private TextView tvLoginTitle;
    private TextView tvLoginSubtitle;
    private TextView tvPhoneNumberText;
    private TextView tvPopupTitle;
    private TextView tvPopupText;
    private EditText etPhoneNumber;
    private Button btnDelete;
    private ImageView imgConfirm;
    /**
     * Shared popup layout. Each popup method fills the same title, text and icon views before
     * showing it.
     */
    private View viewPopup;
    private ImageView imgPopupStatus;


    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_input);

        viewPopup = findViewById(R.id.loPopup);
        tvPopupTitle = viewPopup.findViewById(R.id.tvPopupTitle);
        tvPopupText = viewPopup.findViewById(R.id.tvPopupText);
        imgPopupStatus = viewPopup.findViewById(R.id.imgPopupStatus);

        tvLoginTitle = findViewById(R.id.tvLoginTitle);
        tvLoginSubtitle = findViewById(R.id.tvLoginSubtitle);
        etPhoneNumber = findViewById(R.id.etPhoneNumber);
        tvPhoneNumberText = findViewById(R.id.tvPhoneNumberText);
        btnDelete = findViewById(R.id.btnDelete);
        View loHeader = findViewById(R.id.loHeader);
        LinearLayout llBack = loHeader.findViewById(R.id.llBack);
        LinearLayout llImgInfo = loHeader.findViewById(R.id.llImgInfo);

        context = this;

        // The constructor taking a region code needs API 21, so older devices get no digit
        // grouping, only the zero prefix and visibility watchers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            etPhoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher("SI"));
        }

        // Added after the formatter and before the watcher further down, and text watchers run in
        // that order of addition.
        etPhoneNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String value = s.toString();
                // Empty text hides both the label and the delete button. Non-empty text shows only
                // the label here, and the later watcher shows the delete button.
                if (value.isEmpty()) {
                    tvPhoneNumberText.setVisibility(View.INVISIBLE);
                    btnDelete.setVisibility(View.INVISIBLE);

                } else {
                    tvPhoneNumberText.setVisibility(View.VISIBLE);

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

                // prefix a leading zero unless the number is in international form
                if (!s.toString().startsWith("0") && !s.toString().isEmpty()) {
                    if (!s.toString().contains("+")) {

                        // Example: typing "4" gives "04" with the cursor moved to the end. setText
                        // runs the watchers again, but the new text starts with "0", so this
                        // branch does not repeat. Text containing "+" anywhere is left as it is.
                        etPhoneNumber.setText("0" + s);
                        etPhoneNumber.setSelection(etPhoneNumber.getText().length());
                    }
                }


            }
        });

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        imgConfirm = findViewById(R.id.imgConfirm);
        imgConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Common.log("confirm:" + etPhoneNumber.getText().toString());
                String num = etPhoneNumber.getText().toString();

                // Empty input does nothing at all, with no popup and no request.
                if (num != null && !num.isEmpty()) {

                    if (Common.isWifi(context)) {

                        // Blocks a second request while InitTask runs. responseInit enables the
                        // button again whatever status comes back.
                        imgConfirm.setEnabled(false);
                        // Example: "041 234-567" becomes "041234567". Other characters, such as a
                        // leading "+", are kept.
                        String phone = num.replace(" ", "").replace("-", ""); //pripravi stevilko
                        new InitTask(LoginNumberInputActivity.this)
                                .execute(phone);
                    } else {
                        Common.toastRelese(context, Constants.POPUP_TEXT_NO_CONNECTION);
                    }
                }

            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watchers, which hide the label and delete button and
                // set the inactive confirm image.
                etPhoneNumber.setText("");
            }
        });

        // Besides the label and delete button, this watcher switches the confirm image between its
        // active and inactive backgrounds by whether text is present.
        etPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String value = s.toString();
                if (value != null && !value.isEmpty()) {
                    tvPhoneNumberText.setVisibility(View.VISIBLE);
                    btnDelete.setVisibility(View.VISIBLE);
                    imgConfirm.setBackgroundResource(R.mipmap.group_btn_active);
                } else {
                    tvPhoneNumberText.setVisibility(View.INVISIBLE);
                    btnDelete.setVisibility(View.INVISIBLE);
                    imgConfirm.setBackgroundResource(R.mipmap.group_btn_nonactive);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        llImgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The help screen opens on top without finishing this one, so back from it returns
                // here.
                Intent intent = new Intent(context, HelpSupportActivity.class);
                startActivity(intent);
            }
        });

        setFonts();
    }

    @Override
    public void onBackPressed() {
        // Starts LoginActivity before the default back handling finishes this activity, because
        // LoginActivity finished itself when it opened this screen.
        startActivity(new Intent(context, LoginActivity.class));
        super.onBackPressed();
    }

    /**
     * Title, label, input and popup title use the regular face, the subtitle and popup text the
     * extra light face, and the delete button the medium face.
     */
    private void setFonts() {

        FontHelper fontHelper = new FontHelper(this);

        tvLoginTitle.setTypeface(fontHelper.getRegular());
        tvLoginSubtitle.setTypeface(fontHelper.getExtraLight());
        tvPhoneNumberText.setTypeface(fontHelper.getRegular());
        btnDelete.setTypeface(fontHelper.getMedium());
        etPhoneNumber.setTypeface(fontHelper.getRegular());
        tvPopupTitle.setTypeface(fontHelper.getRegular());
        tvPopupText.setTypeface(fontHelper.getExtraLight());
    }

    @Override
    public void responseInit(int status, String responseData) {

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        imgConfirm.setEnabled(true);

        switch (status) {

            case HttpURLConnection.HTTP_OK:

                try {

                    JSONObject json = new JSONObject(responseData);

                    boolean jsonStatus = false;
                    if (json.has("status")) {

                        jsonStatus = json.getBoolean("status");
                    }

                    // When "code" is present it alone decides and "status" is not checked. Code 0
                    // with a "response" object succeeds, code 0 without one or code 1 gives the
                    // system error, code 2 gives the not-a-customer popup, and any other code
                    // shows nothing. For example {"status":false,"code":0,"response":{...}} still
                    // proceeds.
                    if (json.has("code")) {
                        int code = json.getInt("code");

                        switch (code) {

                            case 0:

                                if (json.has("response")) {


                                    JSONObject response = json.getJSONObject("response");
                                    String msisdn = response.getString("msisdn");
                                    String node = response.getString("node");
                                    // Kept in static fields of User rather than passed as intent
                                    // extras.
                                    User.MSISDN = msisdn;
                                    User.node = node;
                                    startActivity(new Intent(context, LoginSmsInputActivity.class));
                                    finish();
                                } else {
                                    addPopupSystemError();
                                }
                                break;
                            case 1:
                                //sistemka napaka
                                addPopupSystemError();
                                break;
                            case 2:
                                //vnesena stevilka ni spar mobil
                                addPopupNotSparMobileNumber();
                                break;
                            default:
                                break;
                        }
                    } else {
                        // Without "code", only "status" true together with a "response" object
                        // proceeds. Anything else shows the system error.
                        if (jsonStatus) {

                            if (json.has("response")) {

                                JSONObject response = json.getJSONObject("response");
                                String msisdn = response.getString("msisdn");
                                String node = response.getString("node");
                                User.MSISDN = msisdn;
                                User.node = node;
                                startActivity(new Intent(context, LoginSmsInputActivity.class));
                                finish();
                            } else {
                                addPopupSystemError();
                            }
                        } else {
                            addPopupSystemError();
                        }
                    }


                } catch (Exception e) {
                    // Invalid JSON or a missing msisdn/node shows the system-error popup, and the
                    // user stays on this screen.
                    Common.exception(e);
                    addPopupSystemError();

                }
                break;
            case HttpURLConnection.HTTP_FORBIDDEN:

                try {

                    // A null or empty 403 body is a system error. A body with "status" true shows
                    // nothing. Otherwise {"status":false,"code":2} triggers alertBruitForce, and a
                    // missing or other code gives the system error.
                    if (responseData != null && !responseData.isEmpty()) {

                        JSONObject json = new JSONObject(responseData);

                        boolean jsonStatus = false;
                        if (json.has("status")) {

                            jsonStatus = json.getBoolean("status");
                        }

                        if (jsonStatus) {

                        } else {

                            int code = 0;
                            if (json.has("code")) {
                                code = json.getInt("code");
                            }

                            if (code == 2) {
                                alertBruitForce();
                            } else {
                                addPopupSystemError();
                            }
                        }
                    } else {
                        addPopupSystemError();
                    }
                } catch (Exception e) {
                    Common.exception(e);
                    addPopupSystemError();
                }
                break;
            default:
                // Covers every status other than 200 and 403, for example 404 or 500.
                addPopupSystemError();
                break;

        }
    }

    /**
     * Shows the popup with fixed title and text, then a background thread sleeps 3000 ms and posts
     * the hide through runOnUiThread, because views may only be changed on the UI thread. The UI
     * thread stays free during the wait.
     */
    private void alertBruitForce() {

        viewPopup.setVisibility(View.VISIBLE);
        tvPopupTitle.setText(Constants.POPUP_TEXT_TITLE);
        tvPopupText.setText(Constants.POPUP_TEXT_BRUIT_FORCE);
        imgPopupStatus.setImageResource(R.mipmap.alertgreen);

        Thread t = new Thread() {
            public void run() {
                super.run();
                try {
                    Thread.sleep(3000);
                    runOnUiThread(new Runnable() {
                        public void run() {

                            viewPopup.setVisibility(View.GONE);

                        }
                    });
                } catch (Exception e) {
                    // If the sleep is interrupted, the hide is never posted and the popup stays
                    // visible.
                    Common.exception(e);
                }
            }
        };
        t.start();

    }

    /**
     * Same three-second show-and-hide pattern, with the not-a-customer title and text.
     */
    private void addPopupNotSparMobileNumber() {

        viewPopup.setVisibility(View.VISIBLE);
        tvPopupTitle.setText(Constants.POPUP_TEXT_NOT_SPAR_MSISDN_TITLE);
        tvPopupText.setText(Constants.POPUP_TEXT_NOT_SPAR_MSISDN);
        imgPopupStatus.setBackgroundResource(R.mipmap.alertgreen);

        Thread t = new Thread() {
            public void run() {
                super.run();
                try {
                    Thread.sleep(3000);
                    runOnUiThread(new Runnable() {
                        public void run() {

                            viewPopup.setVisibility(View.GONE);

                        }
                    });
                } catch (Exception e) {
                    Common.exception(e);
                }
            }
        };
        t.start();
    }

    /**
     * Same three-second show-and-hide pattern, with the HTTP error title and text. It is used for
     * parse failures as well as bad statuses.
     */
    private void addPopupSystemError() {

        viewPopup.setVisibility(View.VISIBLE);
        tvPopupTitle.setText(Constants.POPUP_TEXT_HTTP_ERROR_TITLE);
        tvPopupText.setText(Constants.POPUP_TEXT_HTTP_ERROR);
        imgPopupStatus.setBackgroundResource(R.mipmap.alertgreen);

        Thread t = new Thread() {
            public void run() {
                super.run();
                try {
                    Thread.sleep(3000);
                    runOnUiThread(new Runnable() {
                        public void run() {

                            viewPopup.setVisibility(View.GONE);

                        }
                    });
                } catch (Exception e) {
                    Common.exception(e);
                }
            }
        };
        t.start();
    }
}
