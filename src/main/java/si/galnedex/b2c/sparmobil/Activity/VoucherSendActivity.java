/*
 * Lets the user send a voucher to another person's phone number. The number is typed twice, and
 * the send button turns on only when both fields hold text. On a press, didPressBtnSendVoucher
 * compares the two entries without spaces, converts the number to international form and starts
 * VoucherActivateTask. The result comes back through responseVoucherActivate: a 401 runs
 * VerifyTask, whose callback responseVerify sends the activation again with the stored number.
 * Every other outcome ends in addPopup, which hides itself after three seconds and then either
 * closes the screen or re-enables the inputs. The flag isBtnSendVoucherEnabled is shared by the
 * touch listener, the click handler and both enabling methods.
 */
package si.galnedex.b2c.sparmobil.Activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.net.HttpURLConnection;

import org.json.JSONObject;

import si.galnedex.b2c.sparmobil.Connection.VerifyTask;
import si.galnedex.b2c.sparmobil.Connection.VoucherActivateTask;
import si.galnedex.b2c.sparmobil.Helper.Common;
import si.galnedex.b2c.sparmobil.Helper.Constants;
import si.galnedex.b2c.sparmobil.Helper.FontHelper;
import si.galnedex.b2c.sparmobil.Helper.Navigation;
import si.galnedex.b2c.sparmobil.Interfaces.IVerify;
import si.galnedex.b2c.sparmobil.Interfaces.IVoucherActivate;
import si.galnedex.b2c.sparmobil.Model.User;
import si.galnedex.b2c.sparmobil.R;

public class VoucherSendActivity extends AppCompatActivity implements IVoucherActivate, IVerify {

    private Context context;
    private TextView tvVoucherText, tvVoucherSubtitleText, tvPhoneNumberText, tvPhoneNumberConfirmText, tvPhoneNumberError, tvSendVoucher, tvPopupTitle, tvPopupText;
    private EditText etPhoneNumber, etPhoneNumberConfirm;
    private RelativeLayout rlSendVoucher;
    private LinearLayout llPhoneNumberError;
    private View viewPopup;
    private ImageView imgArrow, imgPopupStatus;
    private FontHelper fontHelper;
    private ProgressBar progressBar;

    /**
     * Read from the intent extras in onCreate and stays null when no extras were passed. Spaces
     * are removed from it before each activation request.
     */
    private String voucherCode;
    // The number last sent, in international format, for the retry after a 401.
    private String phoneNumberSent;

    /**
     * Starts false, so the button ignores presses until both fields hold text. activateButton and
     * setButtonActive keep this flag in step with the button's look.
     */
    private boolean isBtnSendVoucherEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_send);

        context = this;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            voucherCode = extras.getString(Constants.VOUCHER_CODE);
        }

        tvVoucherText = findViewById(R.id.tvVoucherText);
        tvVoucherSubtitleText = findViewById(R.id.tvVoucherSubtitleText);

        etPhoneNumber = findViewById(R.id.etPhoneNumber);
        etPhoneNumberConfirm = findViewById(R.id.etPhoneNumberConfirm);
        tvPhoneNumberText = findViewById(R.id.tvPhoneNumberText);
        tvPhoneNumberConfirmText = findViewById(R.id.tvPhoneNumberConfirmText);
        llPhoneNumberError = findViewById(R.id.llPhoneNumberError);
        tvPhoneNumberError = findViewById(R.id.tvPhoneNumberError);
        rlSendVoucher = findViewById(R.id.rlSendVoucher);
        tvSendVoucher = findViewById(R.id.tvSendVoucher);
        imgArrow = findViewById(R.id.imgArrow);

        fontHelper = new FontHelper(this);

        // header
        View header = findViewById(R.id.loHeader);
        TextView tvHeaderTitle = header.findViewById(R.id.tvHeaderTitle);
        LinearLayout llUserInfo = header.findViewById(R.id.llUserInfo);
        llUserInfo.setVisibility(View.GONE);
        LinearLayout llSettings = header.findViewById(R.id.llSettings);
        llSettings.setVisibility(View.GONE);
        LinearLayout llBack = header.findViewById(R.id.llBack);

        // popup
        viewPopup = findViewById(R.id.loPopupGreen);
        tvPopupTitle = viewPopup.findViewById(R.id.tvPopupTitle);
        tvPopupText = viewPopup.findViewById(R.id.tvPopupText);
        imgPopupStatus = viewPopup.findViewById(R.id.imgPopupStatus);

        // Loader
        progressBar = findViewById(R.id.progress);
        // Tints the spinner white so it shows against the screen's background.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        tvHeaderTitle.setText(Constants.HEADER_TITLE_VOUCHER_SEND);

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // listeners
        rlSendVoucher.setOnTouchListener(new View.OnTouchListener() {
            // Only swaps the arrow image and text colour for pressed feedback, and only while
            // sending is enabled. ACTION_CANCEL also restores the released look, so dragging a
            // finger off the button does not leave it green. Returning false leaves the event
            // unconsumed, so normal click handling still runs.
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (isBtnSendVoucherEnabled) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            imgArrow.setImageResource(R.mipmap.fill_463_green);
                            tvSendVoucher.setTextColor(context.getResources().getColor(R.color.green));
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            imgArrow.setImageResource(R.mipmap.fill_463);
                            tvSendVoucher.setTextColor(context.getResources().getColor(R.color.white));
                            break;
                    }
                }
                return false;
            }
        });

        setFont();

        etPhoneNumber.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Any edit hides the mismatch warning. When this field becomes non-empty, the button
            // state is recomputed only if the other field also has text. When it becomes empty,
            // activateButton runs and turns the button off. For example, typing the first digit
            // here while the confirm field is empty leaves the button disabled.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // hide warning
                llPhoneNumberError.setVisibility(View.INVISIBLE);

                if (!s.toString().isEmpty()) {
                    tvPhoneNumberText.setVisibility(View.VISIBLE);
                    if (!etPhoneNumberConfirm.getText().toString().isEmpty()) activateButton();
                } else {
                    activateButton();
                    tvPhoneNumberText.setVisibility(View.INVISIBLE);
                }
            }
        });

        etPhoneNumberConfirm.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Mirrors the first field's watcher with the two fields swapped, so the button state
            // depends on both fields whichever one is edited.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // hide warning
                llPhoneNumberError.setVisibility(View.INVISIBLE);

                if (!s.toString().isEmpty()) {
                    tvPhoneNumberConfirmText.setVisibility(View.VISIBLE);
                    if (!etPhoneNumber.getText().toString().isEmpty()) activateButton();
                } else {
                    activateButton();
                    tvPhoneNumberConfirmText.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void setFont() {
        tvVoucherText.setTypeface(fontHelper.getRegular());
        tvVoucherSubtitleText.setTypeface(fontHelper.getExtraLight());

        etPhoneNumber.setTypeface(fontHelper.getRegular());
        etPhoneNumberConfirm.setTypeface(fontHelper.getRegular());

        tvPhoneNumberError.setTypeface(fontHelper.getRegular());
        tvSendVoucher.setTypeface(fontHelper.getRegular());
    }

    /**
     * Does nothing unless the flag is set, so presses on a greyed-out button are ignored even
     * though the click still arrives.
     */
    public void didPressBtnSendVoucher(View v) {
        switch (v.getId()) {
            case R.id.rlSendVoucher:
                if (isBtnSendVoucherEnabled) {
                    Common.log("Kliknil poslji vrednostnico");
                    // Spaces are stripped from both entries before comparing, so "041 123 456" and
                    // "041123456" count as the same number.
                    String phoneNumber = etPhoneNumber.getText().toString().replaceAll(" ", "");
                    String phoneNumberConfirm = etPhoneNumberConfirm.getText().toString().replaceAll(" ", "");

                    if (phoneNumber.equals(phoneNumberConfirm)) {
                        // normalize to international format
                        if (phoneNumber.startsWith("00")) {
                            phoneNumber = "+" + phoneNumber.substring(2);
                        } else if (phoneNumber.startsWith("0")) {
                            phoneNumber = "+386" + phoneNumber.substring(1);
                        }

                        // The request is only started when Common.isWifi returns true. Otherwise a
                        // toast is shown and the inputs stay as they are.
                        if (Common.isWifi(context)) {
                            Common.toastDebug(context, "Polnim racun druge osebe");
                            // Disables the inputs and the button so a second request cannot start
                            // while this one runs. The progress bar stays visible until addPopup
                            // hides it.
                            setButtonActive(false);
                            progressBar.setVisibility(View.VISIBLE);
                            // Kept so responseVerify can resend the same normalized number without
                            // reading the fields again.
                            phoneNumberSent = phoneNumber;
                            new VoucherActivateTask(context, this).execute(phoneNumber, voucherCode.replace(" ", ""));
                        } else {
                            Common.toastRelese(context, Constants.POPUP_TEXT_NO_CONNECTION);
                        }
                    } else {
                        // Prikazati napako, da se stevilki ne ujemata
                        llPhoneNumberError.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    /**
     * Derives the button state from the field contents alone and never changes whether the fields
     * are editable. It uses the raw text, so a field holding only spaces still counts as filled.
     */
    private void activateButton() {
        String phoneNumber = etPhoneNumber.getText().toString();
        String phoneNumberConfirm = etPhoneNumberConfirm.getText().toString();
        if (!phoneNumber.isEmpty() && !phoneNumberConfirm.isEmpty()) {
            Common.log("button is activated:true");
            rlSendVoucher.setBackgroundResource(R.drawable.selector_btn);
            tvSendVoucher.setTextColor(context.getResources().getColor(R.color.white));
            imgArrow.setImageResource(R.mipmap.fill_463);
            isBtnSendVoucherEnabled = true;
        } else {
            Common.log("button is not activated:false");
            rlSendVoucher.setBackgroundResource(R.drawable.shape_border_btn_disabled);
            tvSendVoucher.setTextColor(context.getResources().getColor(R.color.white_alpha_50));
            imgArrow.setImageResource(R.mipmap.fill_463_t);
            isBtnSendVoucherEnabled = false;
        }
    }

    /**
     * Unlike activateButton, this forces the state regardless of field contents and also locks or
     * unlocks both inputs. It is used to freeze the form during a request and to release it after
     * a failure.
     */
    public void setButtonActive(boolean isActive) {
        if (isActive) {
            Common.log("button is activated:true");
            etPhoneNumber.setEnabled(true);
            etPhoneNumberConfirm.setEnabled(true);
            rlSendVoucher.setBackgroundResource(R.drawable.selector_btn);
            tvSendVoucher.setTextColor(context.getResources().getColor(R.color.white));
            imgArrow.setImageResource(R.mipmap.fill_463);
            isBtnSendVoucherEnabled = true;
        } else {
            etPhoneNumber.setEnabled(false);
            etPhoneNumberConfirm.setEnabled(false);
            Common.log("button is not activated:false");
            rlSendVoucher.setBackgroundResource(R.drawable.shape_border_btn_disabled);
            tvSendVoucher.setTextColor(context.getResources().getColor(R.color.white_alpha_50));
            imgArrow.setImageResource(R.mipmap.fill_463_t);
            isBtnSendVoucherEnabled = false;
        }
    }

    /**
     * Hides the progress bar that was shown when sending began. The message is built from the raw
     * text of the first field, passed through Common.phoneNumberPretty, not from the normalized
     * number that was sent.
     */
    private void addPopup(boolean isSuccess) {
        viewPopup.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        if (isSuccess) {
            tvPopupTitle.setText(Constants.POPUP_TEXT_SEND_VOUCHER_SUCCESS_TITLE);
            tvPopupText.setText(Constants.POPUP_TEXT_SEND_VOUCHER_SUCCESS + Common.phoneNumberPretty(etPhoneNumber.getText().toString()) + ".");
            imgPopupStatus.setImageResource(R.mipmap.fill_82);
        } else {
            tvPopupTitle.setText(Constants.POPUP_TEXT_SEND_VOUCHER_ERROR_TITLE);
            tvPopupText.setText(Constants.POPUP_TEXT_SEND_VOUCHER_ERROR_1 + Common.phoneNumberPretty(etPhoneNumber.getText().toString()) + Constants.POPUP_TEXT_SEND_VOUCHER_ERROR_2);
            imgPopupStatus.setImageResource(R.mipmap.fill_361);
        }

        // hide the popup after 3 seconds
        new Thread() {
            public void run() {
                super.run();
                try {
                    sleep(3 * 1000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            viewPopup.setVisibility(View.GONE);
                            if (isSuccess) {
                                Navigation.REFRESH_DASHBOARD = true;
                                finish();
                            } else {
                                setButtonActive(true);
                            }

                        }
                    });
                } catch (Exception e) {
                    Common.exception(e);
                }
            }
        }.start();
    }

    @Override
    public void responseVerify(int statusCode, String response, boolean success) {
        if (!success) {
            addPopup(false);
            return;
        }
        new VoucherActivateTask(context, this).execute(phoneNumberSent, voucherCode.replace(" ", ""));
    }

    @Override
    public void responseVoucherActivate(int statusCode, String response) {

        // Only HTTP 200 can lead to the success popup, and only when the body confirms it.
        switch (statusCode) {
            case HttpURLConnection.HTTP_OK:

                // get response
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A body without a "status" field counts as a failure, as does "status":
                    // false.
                    boolean status = false;
                    if (jsonObject.has("status")) {
                        status = jsonObject.getBoolean("status");
                    }

                    // Hides the soft keyboard from the focused field so the popup is not covered
                    // by it. If nothing has focus, this step is skipped.
                    View view = this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    if (status) {
                        addPopup(true);
                    } else {
                        addPopup(false);
                    }

                } catch (Exception e) {
                    // A body that is not valid JSON, or a "status" that is not a boolean, is
                    // logged and shown as a failure.
                    Common.exception(e);
                    addPopup(false);
                }
                break;
            // The verification task calls back into responseVerify, which sends the activation
            // again, or shows the failure popup when verification failed. The progress bar stays
            // visible and the inputs stay disabled in between.
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                // The challenge is read from the user's saved data and handed to VerifyTask.
                String challenge = User.getChalange(context);
                new VerifyTask(context, this).execute(challenge);
                break;
            // Any other status, such as 404 or 500, shows the failure popup, which re-enables the
            // form once it hides.
            default:
                addPopup(false);
                break;
        }
    }
}
