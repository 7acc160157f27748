/*
 * Runs a two-tab top-up screen. The voucher tab sends a phone number and voucher PIN through
 * VoucherActivateTask. The card tab lists amounts taken from the cached dashboard and sends the
 * chosen one through VoucherTask, which on success opens CreditCardActivity with a redirect URL.
 * Both tasks report back through responseVoucherActivate and responseVoucher. When either gets a
 * 401, requestType records which request it was, a VerifyTask runs with the stored challenge, and
 * responseVerify sends that request again. Each send button is disabled while its request is
 * pending, and every popup hides itself on a background timer after three seconds.
 */
package si.galnedex.b2c.sparmobil.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import si.galnedex.b2c.sparmobil.Connection.VerifyTask;
import si.galnedex.b2c.sparmobil.Connection.VoucherActivateTask;
import si.galnedex.b2c.sparmobil.Connection.VoucherTask;
import si.galnedex.b2c.sparmobil.Helper.Common;
import si.galnedex.b2c.sparmobil.Helper.Constants;
import si.galnedex.b2c.sparmobil.Helper.DashboardHelper;
import si.galnedex.b2c.sparmobil.Helper.FontHelper;
import si.galnedex.b2c.sparmobil.Helper.Navigation;
import si.galnedex.b2c.sparmobil.Interfaces.IVerify;
import si.galnedex.b2c.sparmobil.Interfaces.IVoucher;
import si.galnedex.b2c.sparmobil.Interfaces.IVoucherActivate;
import si.galnedex.b2c.sparmobil.Model.Dashborad;
import si.galnedex.b2c.sparmobil.Model.User;
import si.galnedex.b2c.sparmobil.Model.VoucherTypes;
import si.galnedex.b2c.sparmobil.R;

/**
 * Implements the three task callback interfaces, so each task built with this activity as its
 * listener reports its status code and body to the matching response method here.
 */
public class VoucherCreditCardActivity extends AppCompatActivity implements IVoucherActivate, IVoucher, IVerify {

    /**
     * Values stored in requestType so that responseVerify knows which request to send again after
     * verification.
     */
    private final static int REQUEST_TYPE_VOUCHER_ACTIVATE = 1;
    private final static int REQUEST_TYPE_VOUCHER = 2;
    /**
     * Tab identifiers passed to setView and kept in currentView.
     */
    private static final int VIEW_VOUCHER = 0;
    private static final int VIEW_CREDIT_CARD = 1;
    /**
     * Wraps valueArr itself rather than a copy, so any change to valueArr must be followed by
     * notifyDataSetChanged to show up in the list.
     */
    private ValueAdapter adapter;

    /**
     * Written just before each VerifyTask starts and read only in responseVerify. Its default of 0
     * matches neither request constant, so a verify response that arrives before any 401 sends
     * nothing.
     */
    private int requestType;

    /**
     * Set in onCreate to this activity and used by the anonymous listeners, the adapter and the
     * popup threads wherever a Context is needed.
     */
    private Context context;

    private TextView tvVoucherText;
    private TextView tvVoucherSubtitleText;
    private TextView tvVoucherSelected;
    private TextView tvCreditCardSelected;
    private RelativeLayout rlFillAccount;
    RelativeLayout rlCreditCardViewFirstForward;
    private ImageView imgArrow;
    private TextView tvCreditCardText;
    private TextView tvCreditCardSubtitleText;
    private TextView tvBtn;
    private TextView tvCreditCard;
    private ImageView imgBtn;
    private ScrollView svVoucher;
    private ScrollView svCreditCard;
    private LinearLayout llCreditCardFirst;
    private LinearLayout llCreditCardSecond;
    private EditText etPhoneNumber;
    private EditText etSparVoucher;
    private TextView tvPhoneNumberText;
    private TextView tvSparVoucherDelete;
    private TextView tvSparVoucheText;
    private TextView tvFillAccount;
    private ListView listView;

    private View loUserInfo;
    private View viewSvVoucherHelper;

    /**
     * Holds the phone number from the last fill click after its spaces were removed and a leading
     * 0 was replaced. Only that click handler writes it.
     */
    private String phoneNumber;

    /**
     * Holds the PIN from the last fill click with its spaces removed; only that click handler
     * writes it.
     */
    private String voucherPinNumber;

    /**
     * True only when activateButton last saw both fields non-empty. It affects nothing but the
     * pressed-state colouring in the fill button's touch listener, because the click handler
     * checks the fields again on its own.
     */
    private boolean isBtnActive;

    /**
     * Amount rows shared by the adapter, the item-click handler, getValueSelected and fillValues.
     * A row is selected through its own flag, not through a separate index.
     */
    private List<VoucherTypes> valueArr;

    private FontHelper fontHelper;

    /**
     * A single popup layout reused by addPopup, addPopupSystemError and
     * addPopupToManyRequestsForADay, each of which overwrites its title, text and icon.
     */
    private View viewPopup;

    private ImageView imgPopupStatus;
    private TextView tvPopupTitle;
    private TextView tvPopupText;

    /**
     * Remembers the open tab so that onStart can show the same tab again when the activity comes
     * back.
     */
    private int currentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_credit_card);
        tvVoucherText = findViewById(R.id.tvVoucherText);
        tvVoucherSubtitleText = findViewById(R.id.tvVoucherSubtitleText);
        tvVoucherSelected = findViewById(R.id.tvVoucherSelected);
        tvCreditCardSelected = findViewById(R.id.tvCreditCardSelected);
        rlFillAccount = findViewById(R.id.rlFillAccount);
        rlCreditCardViewFirstForward = findViewById(R.id.rlCreditCardViewFirstForward);
        imgArrow = findViewById(R.id.imgArrow);
        tvCreditCardText = findViewById(R.id.tvCreditCardText);
        tvCreditCardSubtitleText = findViewById(R.id.tvCreditCardSubtitleText);
        tvCreditCard = findViewById(R.id.tvCreditCard);
        tvBtn = findViewById(R.id.tvBtn);
        imgBtn = findViewById(R.id.imgBtn);
        svVoucher = findViewById(R.id.svVoucher);
        svCreditCard = findViewById(R.id.svCreditCard);
        viewSvVoucherHelper = findViewById(R.id.viewSvVoucherHelper);
        llCreditCardFirst = findViewById(R.id.llCreditCardFirst);
        llCreditCardSecond = findViewById(R.id.llCreditCardSecond);
        etPhoneNumber = findViewById(R.id.etPhoneNumber);
        etSparVoucher = findViewById(R.id.etSparVoucher);
        tvPhoneNumberText = findViewById(R.id.tvPhoneNumberText);
        tvSparVoucherDelete = findViewById(R.id.tvSparVoucherDelete);
        tvSparVoucheText = findViewById(R.id.tvSparVoucheText);
        tvFillAccount = findViewById(R.id.tvFillAccount);
        listView = findViewById(R.id.listView);

        loUserInfo = findViewById(R.id.loUserInfo);


        // The header and the user-info overlay are looked up inside their included layouts. The
        // overlay shows the stored user's number in pretty-printed form.
        View loHeader = findViewById(R.id.loHeader);
        LinearLayout llUserInfo = loHeader.findViewById(R.id.llUserInfo);
        LinearLayout llSettings = loHeader.findViewById(R.id.llSettings);
        TextView tvSettingsUserNumber = loUserInfo.
                findViewById(R.id.tvSettingsUserNumber);
        String phoneNumberUser = User.getPhoneNumber(VoucherCreditCardActivity.this);

        tvSettingsUserNumber.setText(Common.phoneNumberPretty(phoneNumberUser));


        TextView tvHeaderTitle = loHeader.findViewById(R.id.tvHeaderTitle);
        tvHeaderTitle.setText(Constants.HEADER_TITLE_VOUCHER);


        // Only the popup's child views are kept in fields; the popup methods toggle the visibility
        // of its root.
        viewPopup = findViewById(R.id.loPopupGreen);
        tvPopupTitle = viewPopup.findViewById(R.id.tvPopupTitle);
        tvPopupText = viewPopup.findViewById(R.id.tvPopupText);
        imgPopupStatus = viewPopup.findViewById(R.id.imgPopupStatus);



        context = this;


        // The list and the adapter are set up empty here. Rows arrive only when fillValues runs
        // for the card tab.
        valueArr = new ArrayList<>();
        fontHelper = new FontHelper(this);
        adapter = new ValueAdapter(this, R.layout.row_value_selection, valueArr);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Selection compares by reference. It sets the tapped row's flag and clears every
                // other flag, so with three rows a tap on position 2 leaves false, false, true.
                VoucherTypes valueSelected = valueArr.get(position);
                for (VoucherTypes price : valueArr) {

                    boolean selected = false;
                    if (valueSelected == price) {
                        selected = true;
                    }

                    price.setSelected(selected);
                }

                // Redraws the rows so that the highlight follows the new flags.
                adapter.notifyDataSetChanged();
            }
        });


        rlFillAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.log("Polnim racun");

                // Reads both fields and removes every space. For example, "041 234 567" becomes
                // "041234567".
                phoneNumber = etPhoneNumber.getText().toString();
                voucherPinNumber = etSparVoucher.getText().toString();

                phoneNumber = phoneNumber.replace(" ", "");
                voucherPinNumber = voucherPinNumber.replace(" ", "");

                // Returns silently, with no message, when the phone number is shorter than 3
                // characters or the PIN is empty.
                if (phoneNumber == null || phoneNumber.isEmpty() ||
                        phoneNumber.length() < 3 || voucherPinNumber.isEmpty()) {

                    return;
                }

                // local number to international format
                if (phoneNumber.startsWith("0")) {
                    // With the example above, "041234567" becomes "+38641234567".
                    phoneNumber = "+386" + phoneNumber.substring(1);
                }

                // Sends only when Common.isWifi(context) is true; otherwise it shows the
                // no-connection toast and leaves the button enabled.
                if (Common.isWifi(context)) {
                    Common.toastDebug(context, "Polnim racun");
                    // The button stays disabled until responseVoucherActivate enables it again, so
                    // repeated taps cannot start a second activation while one is pending.
                    rlFillAccount.setEnabled(false);
                    new VoucherActivateTask(context, VoucherCreditCardActivity.this).execute
                            (phoneNumber, voucherPinNumber);
                } else {
                    Common.toastRelese(context, Constants.POPUP_TEXT_NO_CONNECTION);
                }

            }
        });


        // Every keystroke re-runs activateButton. The label above the field shows only while the
        // field has text.
        etPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activateButton();
                if (!s.toString().isEmpty()) {
                    tvPhoneNumberText.setVisibility(View.VISIBLE);
                } else {
                    tvPhoneNumberText.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same pattern for the PIN field, which also toggles the clear control together with its
        // label.
        etSparVoucher.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                activateButton();
                if (!s.toString().isEmpty()) {
                    tvSparVoucherDelete.setVisibility(View.VISIBLE);
                    tvSparVoucheText.setVisibility(View.VISIBLE);
                } else {
                    tvSparVoucherDelete.setVisibility(View.INVISIBLE);
                    tvSparVoucheText.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Clearing the field fires the watcher above, which hides the clear control and the label
        // and turns the fill button off again.
        tvSparVoucherDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSparVoucher.setText("");
            }
        });


        // The helper view below the PIN field is visible only while that field has focus and is
        // removed from layout when focus leaves.
        etSparVoucher.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    viewSvVoucherHelper.setVisibility(View.VISIBLE);
                else
                    viewSvVoucherHelper.setVisibility(View.GONE);
            }
        });


        // The settings entry opens the user-info overlay, and a tap anywhere on the overlay closes
        // it again.
        llSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loUserInfo.setVisibility(View.VISIBLE);
            }
        });
        llUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, HelpSupportActivity.class);
                startActivity(intent);
            }
        });
        loUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loUserInfo.setVisibility(View.GONE);
            }
        });


        // Only swaps the arrow icon and text colour while the button is pressed, and only when
        // isBtnActive is true. Returning false passes the event on, so the click listener still
        // fires.
        rlFillAccount.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (isBtnActive) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            imgArrow.setImageResource(R.mipmap.fill_463_green);
                            tvFillAccount.setTextColor(context.getResources().getColor(R.color.green));
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            imgArrow.setImageResource(R.mipmap.fill_463);
                            tvFillAccount.setTextColor(context.getResources().getColor(R.color.white));
                            break;
                    }
                }

                return false;
            }
        });
        // Same pressed-state colouring for the card forward button, applied whether or not a row
        // is selected.
        rlCreditCardViewFirstForward.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        imgBtn.setImageResource(R.mipmap.fill_463_green);
                        tvBtn.setTextColor(context.getResources().getColor(R.color.green));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        imgBtn.setImageResource(R.mipmap.fill_463);
                        tvBtn.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                }

                return false;
            }
        });


        // The Done key hides the soft keyboard and consumes the action; any other action returns
        // false so the default handling runs.
        etPhoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });
        etSparVoucher.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });



        // Only the starting tab is chosen here. onStart applies it through setView.
        setFonts();

        currentView = VIEW_VOUCHER;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // A logged-out user leaves at once, before any tab is drawn.
        if (!User.isUserLoggedIn(this)) {
            finish();
            return;
        }

        // When Navigation.REFRESH_DASHBOARD is set, the dashboard replaces this screen without a
        // transition. Execution still continues to setView below, because there is no return here.
        if (Navigation.REFRESH_DASHBOARD) {
            Intent intent = new Intent(context, DashboardActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }


        // Runs on every start. The card tab reloads its amounts and selects the first one again,
        // and the voucher tab refills the phone field from the stored user.
        setView(currentView);
    }

    private void setFonts() {
        tvVoucherSelected.setTypeface(fontHelper.getMedium());
        tvCreditCardSelected.setTypeface(fontHelper.getMedium());
        tvVoucherText.setTypeface(fontHelper.getRegular());
        tvVoucherSubtitleText.setTypeface(fontHelper.getExtraLight());
        tvFillAccount.setTypeface(fontHelper.getRegular());
        tvSparVoucheText.setTypeface(fontHelper.getRegular());
        etPhoneNumber.setTypeface(fontHelper.getRegular());
        etSparVoucher.setTypeface(fontHelper.getRegular());
        tvCreditCardText.setTypeface(fontHelper.getRegular());
        tvCreditCardSubtitleText.setTypeface(fontHelper.getExtraLight());
        tvCreditCard.setTypeface(fontHelper.getRegular());
        tvBtn.setTypeface(fontHelper.getRegular());
        tvPopupTitle.setTypeface(fontHelper.getRegular());
        tvPopupText.setTypeface(fontHelper.getExtraLight());
    }

    /**
     * Checks the raw field text before any space removal, so a field holding only spaces still
     * counts as filled here. The click handler would then stop at its own checks.
     */
    private void activateButton() {

        String phoneNumber = etPhoneNumber.getText().toString();
        String voucherPinNumber = etSparVoucher.getText().toString();

        if (phoneNumber.isEmpty() || voucherPinNumber.isEmpty()) {
            //disable button
            Common.log("button is not activated:false");
            rlFillAccount.setBackgroundResource(R.drawable.shape_border_btn_disabled);
            tvFillAccount.setTextColor(context.getResources().getColor(R.color.white_alpha_50));
            imgArrow.setImageResource(R.mipmap.fill_463_t);
            isBtnActive = false;
        } else {
            Common.log("button is activated:true");
            //enable button
            rlFillAccount.setBackgroundResource(R.drawable.selector_btn);
            tvFillAccount.setTextColor(context.getResources().getColor(R.color.white));
            imgArrow.setImageResource(R.mipmap.fill_463);
            isBtnActive = true;
        }


    }

    /**
     * Each settings row opens its own screen. Logout clears the stored user, opens login with
     * FLAG_ACTIVITY_CLEAR_TOP and finishes this activity.
     */
    public void didPressBtnSettings(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.llUserInfoHistory:
                Common.log("llUserInfoHistory");
                intent = new Intent(context, VoucherHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.llUserInfoHistoryCharge:
                intent = new Intent(context, BalanceHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.llUserInfoSettings:
                Common.log("llUserInfoSettings");
                intent = new Intent(context, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.llUserInfoConditions:
                intent = new Intent(context, TermsOfUseActivity.class);
                startActivity(intent);
                break;
            case R.id.llUserInfoLogout:
                User.logoutUser(context);
                Intent loginIntent = new Intent(context, LoginActivity.class);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loginIntent);
                finish();
                break;
        }
    }

    /**
     * Returns the first row whose flag is set. It returns null when valueArr is empty, for example
     * when fillValues found no cached dashboard, or when no flag is set.
     */
    private VoucherTypes getValueSelected() {
        VoucherTypes valueSelected = null;
        for (VoucherTypes price : valueArr) {
            if (price.isSelected()) {
                valueSelected = price;
                break;
            }
        }

        return valueSelected;
    }

    /**
     * Tab-switch taps map to setView, which updates currentView as well.
     */
    public void didPressNavigation(View view) {
        switch (view.getId()) {
            case R.id.tvVoucherSelected:
                setView(VIEW_VOUCHER);
                break;
            case R.id.tvCreditCardSelected:
                setView(VIEW_CREDIT_CARD);
                break;
        }
    }

    /**
     * Any value other than the two tab constants is ignored and the screen stays as it is.
     */
    private void setView(int position) {
        switch (position) {
            case VIEW_VOUCHER:
                setViewVoucher();
                break;
            case VIEW_CREDIT_CARD:
                setViewCreditCard();
                break;
        }
    }

    /**
     * Highlights the left tab and shows the voucher pane.
     */
    private void setViewVoucher() {

        Common.log("tvVoucherSelected");
        currentView = VIEW_VOUCHER;
        tvVoucherSelected.setBackgroundResource(R.drawable.shape_btn_left_selected);
        tvCreditCardSelected.setBackgroundResource(R.drawable.shape_btn_right_unselected);
        tvVoucherSelected.setTextColor(context.getResources().getColor(R.color.green));
        tvCreditCardSelected.setTextColor(context.getResources().getColor(R.color.white));

        // Overwrites the phone field with the stored user's number each time the tab opens,
        // replacing anything typed before. The setText fires the text watcher and activateButton.
        String phoneNumber = User.getPhoneNumber(context);
        etPhoneNumber.setText(Common.phoneNumberPretty(phoneNumber));

        svVoucher.setVisibility(View.VISIBLE);
        svCreditCard.setVisibility(View.GONE);
        // Runs after the setText above has already called activateButton, so the flag ends up
        // false and the pressed colouring stays off until the next edit.
        isBtnActive = false;
    }

    /**
     * Highlights the right tab, shows the card pane at its first step and reloads the amounts.
     */
    private void setViewCreditCard() {

        Common.log("tvCreditCardSelected");
        currentView = VIEW_CREDIT_CARD;
        tvVoucherSelected.setBackgroundResource(R.drawable.shape_btn_left_unselected);
        tvCreditCardSelected.setBackgroundResource(R.drawable.shape_btn_right_selected);
        tvVoucherSelected.setTextColor(context.getResources().getColor(R.color.white));
        tvCreditCardSelected.setTextColor(context.getResources().getColor(R.color.green));


        svVoucher.setVisibility(View.GONE);
        svCreditCard.setVisibility(View.VISIBLE);
        llCreditCardFirst.setVisibility(View.VISIBLE);

        fillValues();
    }


    /**
     * Parses the cached dashboard JSON into a new Dashborad object on every call. If nothing is
     * cached, it returns early and leaves the earlier rows and their selection untouched.
     */
    private void fillValues() {
        String dashboardString = DashboardHelper.getDashboard(context);
        if (dashboardString == null) {
            //error
            return;
        }

        Dashborad dashborad = new Dashborad();
        DashboardHelper.parseDashboard(dashboardString, dashborad);

        // Replaces the rows in place, because the adapter holds this same list.
        valueArr.clear();

        for (int i = 0; i < dashborad.vouchers.voucherTypesArr.size(); i++) {
            VoucherTypes price = dashborad.vouchers.voucherTypesArr.get(i);
            // Only the first row gets its flag set here, so a fresh load starts with the smallest
            // index selected. An empty voucher list leaves nothing selected, and the forward
            // button then does nothing.
            if (i == 0) {
                price.setSelected(true);
            }
            valueArr.add(price);
        }
        adapter.notifyDataSetChanged();
        // Runs after the adapter has been notified, so the list's height is based on the new rows.
        Common.setListViewHeightBasedOnChildren(listView);
    }


    /**
     * Moves through the card steps by showing and hiding the two step panes. Only the first
     * forward button sends anything to the server.
     */
    public void didPressBtnCreditCardNavigate(View view) {
        switch (view.getId()) {
            case R.id.rlCreditCardViewFirstForward:
                if (Common.isWifi(context)) {

                    VoucherTypes valueSelected = getValueSelected();
                    // With no row selected, the tap does nothing and shows no message.
                    if (valueSelected == null) return;

                    // A row that reports isAllowed as false shows the daily-limit popup instead of
                    // sending.
                    if (valueSelected.isAllowed()) {
                        // The button stays disabled until responseVoucher enables it again.
                        rlCreditCardViewFirstForward.setEnabled(false);
                        new VoucherTask(context, this).execute(valueSelected);
                    } else {
                        addPopupToManyRequestsForADay();
                        return;
                    }
                } else {
                    Common.toastRelese(context, Constants.POPUP_TEXT_NO_CONNECTION);
                }

                break;
            case R.id.rlCreditCardViewSecondBack:
                llCreditCardFirst.setVisibility(View.VISIBLE);
                llCreditCardSecond.setVisibility(View.GONE);
                break;
            // Both of these forward buttons hide both step panes.
            case R.id.rlCreditCardViewSecondForward:
            case R.id.rlCreditCardViewThirdForward:
                llCreditCardFirst.setVisibility(View.GONE);
                llCreditCardSecond.setVisibility(View.GONE);
                break;
            case R.id.rlCreditCardViewThirdBack:
                llCreditCardFirst.setVisibility(View.GONE);
                llCreditCardSecond.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * Enables the forward button again first, whatever the outcome.
     */
    @Override
    public void responseVoucher(int statusCode, String body) {

        rlCreditCardViewFirstForward.setEnabled(true);

        switch (statusCode) {
            case HttpURLConnection.HTTP_OK:
                try {
                    // A body without a status key counts as failed. A body that is not valid JSON,
                    // or a response object missing id or redirect, throws, and the exception is
                    // only logged, with no popup shown.
                    JSONObject jsonObject = new JSONObject(body);
                    boolean status = false;
                    if (jsonObject.has("status"))
                        status = jsonObject.getBoolean("status");

                    if (status) {

                        if (jsonObject.has("response")) {
                            JSONObject response = jsonObject.getJSONObject("response");
                            int id = response.getInt("id");
                            String redirect = response.getString("redirect");

                            // Stores the payment id in the static User.id before
                            // CreditCardActivity opens with the redirect URL.
                            User.id = id;

                            llCreditCardFirst.setVisibility(View.GONE);
                            Intent intent = new Intent(context, CreditCardActivity.class);
                            intent.putExtra(Constants.REDIRECT_WEBVIEW_URL, redirect);
                            startActivity(intent);

                        } else {

                            addPopupSystemError();
                        }
                    } else {
                        addPopupSystemError();
                    }

                } catch (Exception e) {
                    Common.exception(e);
                }

                break;
            // On a 401 the request is recorded and a verification starts. responseVerify then
            // sends the voucher request again with the row selected at that time.
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                requestType = REQUEST_TYPE_VOUCHER;
                String challange = User.getChalange(context);
                new VerifyTask(context, this).execute(challange);
                break;
            default:
                addPopupSystemError();
                break;
        }
    }


    @Override
    public void responseVoucherActivate(int statusCode, String body) {
        // Enables the fill button again first, whatever the outcome.
        rlFillAccount.setEnabled(true);
        switch (statusCode) {
            case HttpURLConnection.HTTP_OK:
                try {
                    // Treats a missing status key as failure. Whatever the outcome, the keyboard
                    // is hidden before the popup is shown.
                    JSONObject jsonObject = new JSONObject(body);
                    boolean status = false;
                    if (jsonObject.has("status"))
                        status = jsonObject.getBoolean("status");


                    View view = this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    addPopup(status);

                } catch (Exception e) {
                    // A parse failure is logged and then shown as the failure popup, so the user
                    // always sees a result for a 200 response.
                    Common.exception(e);
                    addPopup(false);
                }
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                requestType = REQUEST_TYPE_VOUCHER_ACTIVATE;
                String challange = User.getChalange(context);
                new VerifyTask(context, this).execute(challange);
                break;
            default:
                addPopup(false);
                break;
        }
    }

    /**
     * After a successful verification, resends whichever request last got a 401, as recorded in
     * requestType; a failed one shows the system-error popup instead. The voucher retry
     * reuses the phone number and PIN saved at click time, already normalised, not the current
     * field contents. The card retry takes whatever amount is selected now.
     */
    @Override
    public void responseVerify(int statusCode, String body, boolean isAuthSuccess) {

        if (!isAuthSuccess) {
            addPopupSystemError();
            return;
        }

        switch (requestType) {
            case REQUEST_TYPE_VOUCHER_ACTIVATE:
                new VoucherActivateTask(context, this).execute(phoneNumber, voucherPinNumber);
                break;
            case REQUEST_TYPE_VOUCHER:
                VoucherTypes valueSelected = getValueSelected();
                new VoucherTask(context, this).execute(valueSelected);
                break;
        }
    }

    /**
     * Each toolbar target replaces this activity: it starts the target, finishes this one and
     * suppresses the transition animation.
     */
    public void didPressBtnToolbar(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.rlHomeToolbar:
                intent = new Intent(context, DashboardActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                break;
            case R.id.rlSparPackageToolbar:
                intent = new Intent(context, PackagesActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                break;
        }
    }


    /**
     * Shows the success or failure text at once. A new thread then waits 3000 ms and hides the
     * popup on the UI thread; after a success it also opens the dashboard and finishes this
     * activity. Each call starts its own thread.
     */
    private void addPopup(final boolean isSuccess) {

        viewPopup.setVisibility(View.VISIBLE);

        if (isSuccess) {
            tvPopupTitle.setText(Constants.POPUP_TEXT_VOUCHER_FILL_SUCCESS_TITLE);
            tvPopupText.setText(Constants.POPUP_TEXT_VOUCHER_FILL_SUCCESS);
            imgPopupStatus.setImageResource(R.mipmap.fill_82);
        } else {
            tvPopupTitle.setText(Constants.POPUP_TEXT_VOUCHER_FILL_FAIL_TITLE);
            tvPopupText.setText("Prosimo, poskusite ponovno. V primeru težav nas pokličite na 030 123 456.");
            imgPopupStatus.setImageResource(R.mipmap.fill_361);
        }

        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(3000);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            viewPopup.setVisibility(View.GONE);

                            if (isSuccess) {

                                Intent intent = new Intent(context, DashboardActivity.class);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(0, 0);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                            }

                        }
                    });


                } catch (Exception e) {
                    Common.exception(e);
                }

            }
        };
        thread.start();
    }

    /**
     * Shows the generic HTTP error text and icon. A new thread then waits 3000 ms and hides the
     * popup on the UI thread.
     */
    private void addPopupSystemError() {

        viewPopup.setVisibility(View.VISIBLE);
        tvPopupTitle.setText(Constants.POPUP_TEXT_HTTP_ERROR_TITLE);
        tvPopupText.setText(Constants.POPUP_TEXT_HTTP_ERROR);
        imgPopupStatus.setImageResource(R.mipmap.fill_361);

        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(3000);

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
        };
        thread.start();
    }

    /**
     * Shows the daily-limit text when the selected amount is not allowed, and hides it again after
     * 3000 ms, in the same way as the other popups.
     */
    private void addPopupToManyRequestsForADay() {

        viewPopup.setVisibility(View.VISIBLE);
        tvPopupTitle.setText(Constants.POPUP_TEXT_NO_MORE_REQUESTS_FOR_A_DAY_TITLE);
        tvPopupText.setText(Constants.POPUP_TEXT_NO_MORE_REQUESTS_FOR_A_DAY);
        imgPopupStatus.setImageResource(R.mipmap.fill_361);

        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(3000);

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
        };
        thread.start();
    }

    /**
     * An inner class, so it reads the activity's context, fontHelper and valueArr directly. It
     * takes each row's data from valueArr by position.
     */
    class ValueAdapter extends ArrayAdapter<VoucherTypes> {


        public ValueAdapter(Context context, int textViewResourceId,
                            List<VoucherTypes> values) {
            super(context, textViewResourceId, values);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row layout is inflated on every call instead of reusing convertView.
            convertView = inflater.inflate(R.layout.row_value_selection, parent, false);

            LinearLayout llRowWrapper =
                    convertView.findViewById(R.id.llRowWrapper);
            ImageView imgSelected =
                    convertView.findViewById(R.id.imgSelected);
            TextView tvValue =
                    convertView.findViewById(R.id.tvValue);
            tvValue.setTypeface(fontHelper.getRegular());

            VoucherTypes value = valueArr.get(position);
            // A selected row gets the highlighted border and the check icon; every other row gets
            // the plain border and the empty oval.
            if (value.isSelected()) {
                llRowWrapper.setBackgroundResource(R.drawable.shape_border_row_selected);
                imgSelected.setBackgroundResource(R.mipmap.fill_86);
            } else {
                llRowWrapper.setBackgroundResource(R.drawable.shape_border_row);
                imgSelected.setBackgroundResource(R.mipmap.oval_t);
            }

            // Formats with two decimals and then swaps each dot for a comma. For example, 10.5
            // becomes "10.50 EUR" and then "10,50 EUR". If the default locale already writes a
            // comma, the swap changes nothing.
            String valueString = String.format("%.2f EUR", value.getAmount());
            valueString = valueString.replace(".", ",");
            tvValue.setText(valueString);


            return convertView;
        }
    }
}
