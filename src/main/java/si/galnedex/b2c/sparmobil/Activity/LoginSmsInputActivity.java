/*
 * Screen where the user enters a verification code, accepts the terms and submits it, with a
 * resend path that repeats the init request for the stored User.MSISDN. onCreate binds the views
 * and wires the listeners; confirm starts a VerifyTask that answers through responseVerify, and
 * resend starts an InitTask that answers through responseInit. The flags isChecked and isSecure
 * are shared by several listeners: isChecked decides both how the confirm button looks and whether
 * a tap sends anything, and isSecure picks masked or plain input. Results appear in one shared
 * popup view, and a successful verify moves to the dashboard after a three-second pause.
 */
package si.galnedex.b2c.sparmobil.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.net.HttpURLConnection;

import org.json.JSONObject;

import si.galnedex.b2c.sparmobil.Connection.InitTask;
import si.galnedex.b2c.sparmobil.Connection.VerifyTask;
import si.galnedex.b2c.sparmobil.Helper.Common;
import si.galnedex.b2c.sparmobil.Helper.Constants;
import si.galnedex.b2c.sparmobil.Helper.FontHelper;
import si.galnedex.b2c.sparmobil.Interfaces.IInit;
import si.galnedex.b2c.sparmobil.Interfaces.IVerify;
import si.galnedex.b2c.sparmobil.Model.User;
import si.galnedex.b2c.sparmobil.R;

public class LoginSmsInputActivity extends AppCompatActivity implements IVerify, IInit {

    private EditText etPhoneNumber;
    private TextView tvLoginTitle, tvLoginSubtitle, tvConditionText, tvError;
    private TextView tvPhoneNumberText, tvGeneralAgreement, tvResendText, btnResend;
    private TextView tvPopupTitle, tvPopupText;

    private ImageView imgConfirm, imgEye, imgPopupStatus, imgChecked;
    private Context context;
    /**
     * isChecked starts false, so confirm does nothing until the agreement box is tapped; isSecure
     * starts true, which is the masked state the eye toggle flips away from.
     */
    private boolean isChecked, isSecure;
    private LinearLayout llIAgree, llWrongCode;

    /**
     * A single overlay reused by every alert method, which changes only its title, text and icon.
     */
    private View viewPopup;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_input);

        //definicas UI elementov
        tvLoginTitle = findViewById(R.id.tvLoginTitle);
        tvLoginSubtitle = findViewById(R.id.tvLoginSubtitle);
        tvConditionText = findViewById(R.id.tvConditionText);
        tvGeneralAgreement = findViewById(R.id.tvGeneralAgreement);
        tvResendText = findViewById(R.id.tvResendText);
        btnResend = findViewById(R.id.btnResend);
        tvError = findViewById(R.id.tvError);
        etPhoneNumber = findViewById(R.id.etPhoneNumber);
        tvPhoneNumberText = findViewById(R.id.tvPhoneNumberText);

        imgEye = findViewById(R.id.imgEye);
        imgChecked = findViewById(R.id.imgChecked);
        llIAgree = findViewById(R.id.llIAgree);
        llWrongCode = findViewById(R.id.llWrongCode);

        viewPopup = findViewById(R.id.loPopup);
        progressBar = findViewById(R.id.progress);

        //----------------------------------------------------------------------------------------------------
        View parentView = findViewById(R.id.loHeader);
        // Both controls live inside the included header layout, so they are looked up on
        // parentView rather than on the activity.
        LinearLayout llBack = parentView.findViewById(R.id.llBack);
        LinearLayout llImgInfo = parentView.findViewById(R.id.llImgInfo);

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back finishes this screen after opening the number-input screen. The click
                // handler reads the context field, which is assigned later in onCreate but always
                // before any click can be delivered.
                Intent intent = new Intent(context, LoginNumberInputActivity.class);
                startActivity(intent);
                finish();
            }
        });

        llImgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HelpSupportActivity.class);
                startActivity(intent);
            }
        });

        // Tapping the agreement text opens the terms of use.
        tvGeneralAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TermsOfUseActivity.class);
                startActivity(intent);
            }
        });
        //----------------------------------------------------------------------------------------------------

        tvPopupTitle = viewPopup.findViewById(R.id.tvPopupTitle);
        tvPopupText = viewPopup.findViewById(R.id.tvPopupText);

        imgPopupStatus = viewPopup.findViewById(R.id.imgPopupStatus);
        // The listeners above read this field only when an event fires, so setting it here is
        // early enough.
        context = this;
        isChecked = false;
        isSecure = true;
        imgConfirm = findViewById(R.id.imgConfirm);
        imgConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Common.log("confirm");
                String code = etPhoneNumber.getText().toString();
                // A tap is ignored unless there is text and the terms are accepted, which is the
                // same rule the button's active background shows.
                if (code!=null && !code.isEmpty() && isChecked) {
                    if (Common.isWifi(context)){
                        progressBar.setVisibility(View.VISIBLE);
                        // Spaces are removed before the code is stored and sent. For example, "12
                        // 34 56" becomes "123456", and that stripped value is what ends up in
                        // User.chalange.
                        code = code.replace(" ", "");
                        User.chalange = code;
                        // Confirm stays disabled while the request runs and is re-enabled at the
                        // top of responseVerify, so repeated taps cannot start a second
                        // VerifyTask.
                        imgConfirm.setEnabled(false);
                        new VerifyTask(context, LoginSmsInputActivity.this).execute(code);

                    }else{
                        // When Common.isWifi returns false, only a toast is shown and nothing is
                        // sent.
                        Common.toastRelese(context, Constants.POPUP_TEXT_NO_CONNECTION);
                    }

                }
            }
        });


        imgEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips between the password input variation and plain text, and the eye
                // icon changes to match.
                isSecure = !isSecure;
                if (isSecure) {
                    imgEye.setImageResource(R.mipmap.eye_m);
                    etPhoneNumber.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    imgEye.setImageResource(R.mipmap.eye_black);
                    etPhoneNumber.setInputType(InputType.TYPE_CLASS_TEXT);
                }

            }
        });

        etPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String value = s.toString();

                // Any edit after a rejected code undoes handleWrongSmsCode by bringing back the
                // agreement row and the normal text color.
                if (llWrongCode.getVisibility() == View.VISIBLE) {
                    llWrongCode.setVisibility(View.GONE);
                    llIAgree.setVisibility(View.VISIBLE);
                    etPhoneNumber.setTextColor(context.getResources().getColor(R.color.black_light));
                }

                // With empty input the label is hidden and the neutral eye icon is shown.
                // Otherwise the icon reflects the current isSecure state.
                if (value == null || value.isEmpty()) {
                    tvPhoneNumberText.setVisibility(View.INVISIBLE);
                    imgEye.setImageResource(R.mipmap.eye_t);

                } else {
                    tvPhoneNumberText.setVisibility(View.VISIBLE);
                    if (isSecure) {
                        imgEye.setImageResource(R.mipmap.eye_m);
                    } else {
                        imgEye.setImageResource(R.mipmap.eye_black);
                    }
                }

                // This active/nonactive rule is repeated in the imgChecked listener, and the two
                // copies must stay identical so the button looks the same whichever control
                // changed last.
                if (value != null && !value.isEmpty() && isChecked) {
                    imgConfirm.setBackgroundResource(R.mipmap.group_btn_active);
                } else {
                    imgConfirm.setBackgroundResource(R.mipmap.group_btn_nonactive);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Common.log("btn resrend");
                // Resend does nothing without a stored MSISDN. responseInit refreshes that value
                // on success.
                if (User.MSISDN!=null && !User.MSISDN.isEmpty()) {
                    if (Common.isWifi(context)){
                        // The resend notice is shown at once, before the InitTask has any
                        // response.
                        alertResendCode();
                        new InitTask(LoginSmsInputActivity.this).execute(User.MSISDN);

                    }else{
                        Common.toastRelese(context, Constants.POPUP_TEXT_NO_CONNECTION);
                    }
                }
            }
        });

        imgChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isChecked = !isChecked;
                if (isChecked) {
                    imgChecked.setImageResource(R.mipmap.group_3a);
                } else {
                    imgChecked.setImageResource(R.mipmap.rectangle);
                }

                String value = etPhoneNumber.getText().toString();
                if (value != null && !value.isEmpty() && isChecked) {
                    imgConfirm.setBackgroundResource(R.mipmap.group_btn_active);
                } else {
                    imgConfirm.setBackgroundResource(R.mipmap.group_btn_nonactive);
                }

            }
        });

        etPhoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done action hides the keyboard and consumes the event. Any other action
                // returns false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.row_foreground_green), PorterDuff.Mode.SRC_IN);
        setFonts();
    }

    @Override
    public void onBackPressed() {
        // Opens the number-input screen, then lets the default back handling finish this activity.
        Intent intent = new Intent(context,LoginNumberInputActivity.class);
        startActivity(intent);
        super.onBackPressed();
    }

    /**
     * Runs at the end of onCreate because every view it styles, including the popup's text views,
     * must already be bound.
     */
    private void setFonts() {
        FontHelper fontHelper = new FontHelper(this);
        etPhoneNumber.setTypeface(fontHelper.getRegular());
        tvPhoneNumberText.setTypeface(fontHelper.getRegular());
        tvLoginTitle.setTypeface(fontHelper.getRegular());
        tvLoginSubtitle.setTypeface(fontHelper.getExtraLight());
        tvConditionText.setTypeface(fontHelper.getRegular());
        tvGeneralAgreement.setTypeface(fontHelper.getMedium());
        tvResendText.setTypeface(fontHelper.getRegular());
        btnResend.setTypeface(fontHelper.getMedium());
        tvError.setTypeface(fontHelper.getRegular());

        tvPopupTitle.setTypeface(fontHelper.getRegular());
        tvPopupText.setTypeface(fontHelper.getExtraLight());
    }

    @Override
    public void responseVerify(int code, String response, boolean success) {
        // The spinner is hidden and confirm re-enabled for every response code, before the code is
        // inspected.
        progressBar.setVisibility(View.GONE);
        imgConfirm.setEnabled(true);
        switch (code) {
            // A 200 reply with success false is treated like a 400 reply: the code is rejected.
            // Any exception while handling it shows the system-error popup instead.
            case HttpURLConnection.HTTP_OK:
                try{
                    if (success) {
                        handleSuccess();
                    } else {
                        handleWrongSmsCode();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    addPopupSystemError();
                }

                break;
            case HttpURLConnection.HTTP_BAD_REQUEST:
                handleWrongSmsCode();
                break;
            case HttpURLConnection.HTTP_FORBIDDEN:
                try {
                    JSONObject data  = new JSONObject();
                } catch (Exception e) {
                    Common.exception(e);
                }
                break;
            // Any other status, for example 500 or 401, shows the system-error popup.
            default:
                addPopupSystemError();
                break;
        }
    }
    /**
     * Hides the keyboard if a view has focus and shows the success popup, which has no auto-hide.
     * A background task then sleeps 3000 ms and, back on the UI thread, opens DashboardActivity
     * with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen.
     */
    private void handleSuccess() {
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        alertSuccessLogin();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    Thread.sleep(3000);
                } catch (Exception e) {
                    Common.exception(e);
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                Intent intent = new Intent(context, DashboardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }.execute();
    }

    /**
     * Swaps the agreement row for the wrong-code row and turns the input red. The TextWatcher
     * reverses all three changes on the next edit.
     */
    private void handleWrongSmsCode() {
        llIAgree.setVisibility(View.GONE);
        llWrongCode.setVisibility(View.VISIBLE);
        etPhoneNumber.setTextColor(context.getResources().getColor(R.color.error_red));
    }

    /**
     * Hides the keyboard, then reads the init reply. On 200, a missing "status" counts as false.
     * Only status true together with a "response" object updates User.MSISDN and User.node; every
     * other 200 shows the system error. On 403 with a body whose status is missing or false,
     * "code" 2 triggers alertBruitForce and anything else, including a missing code (read as 0),
     * shows the system error. A 403 with status true changes nothing. JSON parse errors or missing
     * "msisdn"/"node" keys are caught and only passed to Common.exception, with no popup.
     */
    @Override
    public void responseInit(int code, String response) {
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        try {
            switch (code) {
                case HttpURLConnection.HTTP_OK:
                    JSONObject jsonObject = new JSONObject(response);
                    boolean status = false;
                    if (jsonObject.has("status")) {
                        status = jsonObject.getBoolean("status");
                    }
                    if (status) {
                        if (jsonObject.has("response")) {
                            JSONObject jsonResponse = jsonObject.getJSONObject("response");
                            String msisdn = jsonResponse.getString("msisdn");
                            String node = jsonResponse.getString("node");
                            User.MSISDN = msisdn;
                            User.node = node;
                        } else {
                            addPopupSystemError();
                        }
                    } else {
                        addPopupSystemError();
                    }
                    break;
                case HttpURLConnection.HTTP_FORBIDDEN:
                    if (response != null && !response.isEmpty()) {
                        JSONObject jsonResponse = new JSONObject(response);
                        if (!jsonResponse.has("status") || !jsonResponse.getBoolean("status")) {
                            int statusCode = 0;
                            if (jsonResponse.has("code")) {
                                statusCode = jsonResponse.getInt("code");
                            }
                            if (statusCode == 2) {
                                alertBruitForce();
                            } else {
                                addPopupSystemError();
                            }
                        }
                    } else {
                        addPopupSystemError();
                    }
                    break;
                default:
                    addPopupSystemError();
                    break;
            }
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    /**
     * Unlike the other alerts, this one starts no hide timer, because the screen is replaced once
     * handleSuccess's delay ends.
     */
    private void alertSuccessLogin() {
        viewPopup.setVisibility(View.VISIBLE);
        tvPopupTitle.setText(Constants.POPUP_TEXT_LOGIN_SUCCESS_TITLE);
        tvPopupText.setText(Constants.POPUP_TEXT_LOGIN_SUCCESS);
        imgPopupStatus.setImageResource(R.mipmap.fill_82_ok);
    }

    private void alertBruitForce() {
        viewPopup.setVisibility(View.VISIBLE);
        tvPopupTitle.setText(Constants.POPUP_TEXT_TITLE);
        tvPopupText.setText(Constants.POPUP_TEXT_BRUIT_FORCE);
        imgPopupStatus.setImageResource(R.mipmap.alertgreen);

        // A plain thread waits 3 seconds and then hides the popup through runOnUiThread, since
        // views may only be changed on the main thread.
        new Thread() {
            public void run() {
                try {
                    super.run();
                    Thread.sleep(3000); //3 second
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            viewPopup.setVisibility(View.GONE);
                        }
                    });
                } catch (Exception e) {
                    Common.exception(e);
                }
            }
        }.start();
    }

    /**
     * Shown when the user taps resend. It uses the same three-second hide thread as the lockout
     * alert.
     */
    private void alertResendCode() {
        viewPopup.setVisibility(View.VISIBLE);
        tvPopupTitle.setText(Constants.POPUP_TEXT_TITLE_NOTIFICATION);
        tvPopupText.setText(Constants.POPUP_TEXT_RESEND_CODE);
        imgPopupStatus.setImageResource(R.mipmap.fill_82_ok);

        new Thread() {
            public void run() {
                try {
                    super.run();
                    Thread.sleep(3000); //3 second
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            viewPopup.setVisibility(View.GONE);
                        }
                    });
                } catch (Exception e) {
                    Common.exception(e);
                }
            }
        }.start();
    }

    /**
     * The shared fallback for unexpected status codes, missing JSON fields and handling
     * exceptions. It also hides itself after 3 seconds.
     */
    private void addPopupSystemError() {
        viewPopup.setVisibility(View.VISIBLE);
        tvPopupTitle.setText(Constants.POPUP_TEXT_HTTP_ERROR_TITLE);
        tvPopupText.setText(Constants.POPUP_TEXT_HTTP_ERROR);
        imgPopupStatus.setImageResource(R.mipmap.alertgreen);

        new Thread() {
            public void run() {
                try {
                    super.run();
                    Thread.sleep(3000); //3 second
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            viewPopup.setVisibility(View.GONE);
                        }
                    });
                } catch (Exception e) {
                    Common.exception(e);
                }
            }
        }.start();
    }

}
