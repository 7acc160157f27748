/*
 * Shows the details of one purchased voucher, found by the id passed in the launching intent
 * within the dashboard JSON that DashboardHelper returns, and lets the user redeem it or send it
 * on. onCreate wires the header, the settings panel and the button press effects, reads the
 * extras, then runs fillData before setFonts. Redeeming runs VoucherTransactionActivateTask, whose
 * reply arrives in responseVoucherTransactionActivate and is shown in a popup. After 3 seconds
 * that popup sets Navigation.REFRESH_DASHBOARD and closes the screen; onStart also closes it
 * whenever that flag is set or User.isUserLoggedIn is false.
 */
package si.galnedex.b2c.sparmobil.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.net.HttpURLConnection;

import org.json.JSONObject;

import si.galnedex.b2c.sparmobil.Connection.VoucherTransactionActivateTask;
import si.galnedex.b2c.sparmobil.Helper.Common;
import si.galnedex.b2c.sparmobil.Helper.Constants;
import si.galnedex.b2c.sparmobil.Helper.DashboardHelper;
import si.galnedex.b2c.sparmobil.Helper.DateHelper;
import si.galnedex.b2c.sparmobil.Helper.FontHelper;
import si.galnedex.b2c.sparmobil.Helper.Navigation;
import si.galnedex.b2c.sparmobil.Interfaces.IVerify;
import si.galnedex.b2c.sparmobil.Interfaces.IVoucherTransactionActivate;
import si.galnedex.b2c.sparmobil.Model.Dashborad;
import si.galnedex.b2c.sparmobil.Model.HistoryVoucher;
import si.galnedex.b2c.sparmobil.Model.User;
import si.galnedex.b2c.sparmobil.R;

public class VoucherHistoryDetailActivity extends AppCompatActivity implements IVoucherTransactionActivate, IVerify{

    private Context context;
    private FontHelper fontHelper;
    private TextView tvSettingsUserNumber, tvCodeTitle, tvCode, tvFooterTextOne, tvFooterTextTwo, tvBtnOne, tvBtnTwo, tvPopupTitle, tvPopupText;
    private LinearLayout llFooterBtns;
    private LinearLayout llSubCells;
    private RelativeLayout rlBtnVoucher, rlSendVoucher;
    private ImageView imgBtnOne, imgBtnTwo, imgPopupStatus;
    private View loUserInfo, viewPopup;
    /**
     * Stays null until fillData finds a history entry whose id equals voucherId; the redeem and
     * send handlers read it later.
     */
    private HistoryVoucher historyVoucherDetail;
    private int voucherId;
    private String msgSms;
    /**
     * Decides in fillData whether the redeem and send buttons are shown. onCreate overwrites this
     * default from the extras, and Bundle.getInt yields 0 when the key is absent, which matches
     * neither constant.
     */
    private int historyType = TYPE_USER_CHECK;
    public static final int TYPE_CREDIT_CARD = 1;
    public static final int TYPE_USER_CHECK = 2;
    public static final String VOUCHER_HISTORY_TYPE = "historyType";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_voucher_detail );

        tvCodeTitle = findViewById( R.id.tvCodeTitle );
        tvCode = findViewById( R.id.tvCode );
        llSubCells = findViewById( R.id.llSubCells );
        tvFooterTextOne = findViewById( R.id.tvFooterTextOne );
        tvFooterTextTwo = findViewById( R.id.tvFooterTextTwo );
        tvBtnOne = findViewById( R.id.tvBtnOne );
        tvBtnTwo = findViewById( R.id.tvBtnTwo );
        imgBtnOne = findViewById( R.id.imgBtnOne );
        imgBtnTwo = findViewById( R.id.imgBtnTwo );
        llFooterBtns = findViewById( R.id.llFooterBtns );
        View loHeader = findViewById( R.id.loHeader );
        TextView tvHeaderTitle = loHeader.findViewById( R.id.tvHeaderTitle );
        LinearLayout llUserInfo = loHeader.findViewById( R.id.llUserInfo );
        LinearLayout llSettings = loHeader.findViewById( R.id.llSettings );
        LinearLayout llBack = loHeader.findViewById( R.id.llBack );

        loUserInfo = findViewById( R.id.loUserInfo );
        tvSettingsUserNumber = loUserInfo.findViewById( R.id.tvSettingsUserNumber );
        tvSettingsUserNumber.setText( Common.phoneNumberPretty( User.getPhoneNumber( this ) ) );

        viewPopup = findViewById( R.id.loPopupGreen );
        tvPopupTitle = viewPopup.findViewById( R.id.tvPopupTitle );
        tvPopupText = viewPopup.findViewById( R.id.tvPopupText );
        imgPopupStatus = viewPopup.findViewById( R.id.imgPopupStatus );

        tvHeaderTitle.setText( Constants.HEADER_TITLE_VOUCHER_DETAIL );

        // Must be set before fillData runs, because fillData passes it to DashboardHelper; the
        // click listeners also use it.
        context = this;
        fontHelper = new FontHelper( this );

        // The header's back area simply finishes this screen, so the previous one shows again.
        llBack.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }
        } );

        // The settings area only reveals the user info panel; tapping that panel hides it again
        // (see the listener further down).
        llSettings.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v){
                loUserInfo.setVisibility( View.VISIBLE );
            }
        } );

        llUserInfo.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent( context, HelpSupportActivity.class );
                startActivity( intent );
            }
        } );

        loUserInfo.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v){
                loUserInfo.setVisibility( View.GONE );
            }
        } );

        // Setup button
        rlBtnVoucher = findViewById( R.id.rlBtnVoucher );
        rlSendVoucher = findViewById( R.id.rlSendVoucher );

        // Swaps the icon and text to the green variants while the finger is down, and back to
        // white on release or cancel. It returns false so the event is not consumed and the view's
        // own click handling still runs.
        rlBtnVoucher.setOnTouchListener( new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event){
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        imgBtnOne.setImageResource( R.mipmap.fill_463_green );
                        tvBtnOne.setTextColor( context.getResources().getColor( R.color.green ) );
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        imgBtnOne.setImageResource( R.mipmap.fill_463 );
                        tvBtnOne.setTextColor( context.getResources().getColor( R.color.white ) );
                        break;
                }
                return false;
            }
        } );

        // Gives the same pressed-state feedback as the redeem button, on the second footer button.
        rlSendVoucher.setOnTouchListener( new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event){
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        imgBtnTwo.setImageResource( R.mipmap.fill_463_green );
                        tvBtnTwo.setTextColor( context.getResources().getColor( R.color.green ) );
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        imgBtnTwo.setImageResource( R.mipmap.fill_463 );
                        tvBtnTwo.setTextColor( context.getResources().getColor( R.color.white ) );
                        break;
                }
                return false;
            }
        } );

        // get data
        Bundle bundle = getIntent().getExtras();
        // getExtras must hold a bundle here. A missing VOUCHER_ID gives 0, so only a history entry
        // with id 0 would match.
        voucherId = bundle.getInt( Constants.VOUCHER_ID );
        historyType = bundle.getInt( VOUCHER_HISTORY_TYPE );

        // setFonts runs afterwards but only covers views from the layout; the table rows made in
        // fillData set their own typefaces.
        fillData();
        setFonts();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Both checks run on every start, so returning to this screen after logout, or after a
        // popup set the refresh flag, closes it at once.
        if(!User.isUserLoggedIn( this )){
            finish();
        }
        if(Navigation.REFRESH_DASHBOARD)
            finish();
    }

    /**
     * Applies the regular typeface to all fixed texts and the extra-light one to the popup body
     * text.
     */
    private void setFonts(){
        tvCodeTitle.setTypeface( fontHelper.getRegular() );
        tvCode.setTypeface( fontHelper.getRegular() );
        tvFooterTextOne.setTypeface( fontHelper.getRegular() );
        tvFooterTextTwo.setTypeface( fontHelper.getRegular() );
        tvBtnOne.setTypeface( fontHelper.getRegular() );
        tvBtnTwo.setTypeface( fontHelper.getRegular() );

        tvPopupTitle.setTypeface( fontHelper.getRegular() );
        tvPopupText.setTypeface( fontHelper.getExtraLight() );
    }

    private void fillData(){
        // Builds the whole screen from the cached dashboard JSON, not from the intent. With no
        // cached data, or no entry matching voucherId, it returns early and leaves the code, table
        // and footer unfilled.
        String jsonDashboard = DashboardHelper.getDashboard( context );
        if(jsonDashboard == null){
            return;
        }
        Dashborad dashborad = new Dashborad();
        DashboardHelper.parseDashboard( jsonDashboard, dashborad );

        // find voucher by id
        for(HistoryVoucher historyVoucher : dashborad.vouchers.historiesArr){
            if(voucherId == historyVoucher.getId()){
                historyVoucherDetail = historyVoucher;
                break;
            }
        }
        if(historyVoucherDetail == null){
            return;
        }
        // show voucher code
        String code = Common.voucherCodePretty( historyVoucherDetail.getCode() );
        tvCode.setText( code );

        // create table data
        for(int i = 0; i < 3; i++){
            View view = getLayoutInflater().inflate( R.layout.row_attributes, null );
            TextView label = view.findViewById( R.id.tvLeft );
            TextView value = view.findViewById( R.id.tvRight );
            label.setTypeface( fontHelper.getRegular() );
            value.setTypeface( fontHelper.getRegular() );

            switch(i){
                case 0:
                    label.setText( "Vrednost nakupa" );
                    // String concatenation appends the euro sign to the amount, so an amount of 10
                    // shows as "10 €".
                    value.setText( historyVoucherDetail.getAmount() + " €" );
                    label.setBackgroundResource( R.drawable.shape_row_top_left );
                    value.setBackgroundResource( R.drawable.shape_row_top_right );
                    break;
                case 1:
                    label.setText( "Datum nakupa" );
                    value.setText( DateHelper.expiresDatePretty( historyVoucherDetail.getDate() ) );
                    label.setBackgroundResource( R.color.white );
                    value.setBackgroundResource( R.color.row_background );
                    break;
                case 2:
                    label.setText( "Referenčna št. nakupa" );
                    value.setText( historyVoucherDetail.getInvoice() );
                    label.setBackgroundResource( R.drawable.shape_row_bottom_left );
                    value.setBackgroundResource( R.drawable.shape_row_bottom_right );
                    break;
            }

            llSubCells.addView( view );
        }
        // TYPE_CREDIT_CARD shows the footer buttons with text about redeeming or forwarding.
        // TYPE_USER_CHECK hides them and tells the user to enter the code in the top-up menu. Any
        // other value leaves both footer texts as the layout defines them.
        switch(historyType){
            case TYPE_CREDIT_CARD:
                llFooterBtns.setVisibility( View.VISIBLE );
                tvFooterTextOne.setText( "Vrednostnico unovčite za polnjenje svojega računa ali jo pošljite drugi osebi." );
                tvFooterTextTwo.setText( "Referenčno št. računa potrebujete za ogled in izdajo računa na ime." );
                break;
            case TYPE_USER_CHECK:
                llFooterBtns.setVisibility( View.GONE );
                tvFooterTextOne.setText( "Če vrednostnice še niste unovčili, v meniju Napolni račun vpišite kodo vrednostnice." );
                tvFooterTextTwo.setText( "Referenčno št. računa potrebujete za ogled in izdajo računa na ime." );
                break;
        }
    }

    /**
     * Click handler for the settings panel entries, chosen by view id. Every entry except terms of
     * use finishes this screen after starting the next one. Logout first calls User.logoutUser,
     * then opens LoginActivity with FLAG_ACTIVITY_CLEAR_TOP so the activities above it in the task
     * are dropped.
     */
    public void didPressBtnSettings(View view){
        switch(view.getId()){
            // Get balance history
            case R.id.llUserInfoHistoryCharge:
                startActivity( new Intent( context, BalanceHistoryActivity.class ) );
                this.finish();
                break;
            // get voucher history
            case R.id.llUserInfoHistory:
                Common.log( "llUserInfoHistory" );
                startActivity( new Intent( context, VoucherHistoryActivity.class ) );
                this.finish();
                break;
            // Terms of use
            case R.id.llUserInfoConditions:
                startActivity( new Intent( context, TermsOfUseActivity.class ) );
                break;
            case R.id.llUserInfoSettings:
                Common.log( "llUserInfoSettings" );
                startActivity( new Intent( context, SettingsActivity.class ) );
                this.finish();
                break;
            case R.id.llUserInfoLogout:
                Common.log( "llUserInfoLogout" );

                // destroy session and back to login
                User.logoutUser( context );
                Intent intent = new Intent( context, LoginActivity.class );
                intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                startActivity( intent );
                this.finish();
                break;
        }
    }

    /**
     * Click handler for the two footer buttons, chosen by view id. Both read historyVoucherDetail,
     * which fillData fills.
     */
    public void didPressBtnVoucher(View view){
        switch(view.getId()){
            // balance unlock
            case R.id.rlBtnVoucher:
                Common.log( "rlBtnVoucher" );
                // The task starts only when Common.isWifi returns true; otherwise the
                // no-connection text is passed to Common.toastRelese and nothing is sent.
                if(Common.isWifi( context )){
                    // Disabling the button until the response callback re-enables it keeps a
                    // second tap from starting a parallel activation.
                    rlBtnVoucher.setEnabled( false );
                    new VoucherTransactionActivateTask( context, this ).execute( historyVoucherDetail.getId() );
                } else{
                    Common.toastRelese( context, Constants.POPUP_TEXT_NO_CONNECTION );
                }
                break;
            // send
            case R.id.rlSendVoucher:
                Common.log( "rlSendVoucher" );
                Intent intent = new Intent( context, VoucherSendActivity.class );
                // Hands over the raw code, not the prettified display form, to the send screen.
                intent.putExtra( Constants.VOUCHER_CODE, historyVoucherDetail.getCode() );
                startActivity( intent );
                break;
        }
    }

    @Override
    public void responseVoucherTransactionActivate(int code, String result){
        Common.log( "rr:responseVoucherTransactionActivate" );
        // Re-enabled before the result is checked, so the button works again whatever the outcome.
        rlBtnVoucher.setEnabled( true );
        if(code == HttpURLConnection.HTTP_OK){
            try{
                JSONObject jsonObject = new JSONObject( result );
                boolean status = (jsonObject.has( "status" )) ? jsonObject.getBoolean( "status" ) : false;

                if(status){
                    addPopup( true );
                } else{
                    addPopup( false );
                }
            } catch(Exception ex){
                Common.exception( ex );
                addPopup( false );
            }

        } else{
            addPopup( false );
        }
    }

    @Override
    public void responseVerify(int code, String data, boolean verifyed){
        if(verifyed) new VoucherTransactionActivateTask( context, this ).execute( historyVoucherDetail.getId() );
        else addPopupSystemError();
    }

    /**
     * Fills the popup with either the success title and text or the failure title and text, plus a
     * matching status image, then closes it after a delay.
     */
    private void addPopup(boolean status){
        viewPopup.setVisibility( View.VISIBLE );

        if(status){
            tvPopupTitle.setText( Constants.POPUP_TEXT_VOUCHER_FILL_SUCCESS_TITLE );
            tvPopupText.setText( "Izberite ustrezen paket ACME TEL." );
            imgPopupStatus.setImageResource( R.mipmap.fill_82 );
        } else{
            tvPopupTitle.setText( Constants.POPUP_TEXT_VOUCHER_FILL_FAIL_TITLE );
            tvPopupText.setText( "Prosimo, poskusite ponovno. V primeru težav nas pokličite na 000 000 000." );
            imgPopupStatus.setImageResource( R.mipmap.fill_361 );
        }

        // close popup
        Thread thread = new Thread(){
            @Override
            public void run(){
                super.run();
                try{
                    Thread.sleep( 3000 );
                    runOnUiThread( new Runnable(){
                        @Override
                        public void run(){
                            viewPopup.setVisibility( View.GONE );
                            Navigation.REFRESH_DASHBOARD = true;
                            finish();
                        }
                    } );
                } catch(Exception e){
                    Common.exception( e );
                }
            }
        };
        thread.start();
    }

    /**
     * Shows the generic HTTP error texts. Unlike addPopup, after its 3000 ms delay it only hides
     * the popup, leaving the flag untouched and the screen open so the user can try again.
     */
    private void addPopupSystemError(){
        viewPopup.setVisibility( View.VISIBLE );
        tvPopupTitle.setText( Constants.POPUP_TEXT_HTTP_ERROR_TITLE );
        tvPopupText.setText( Constants.POPUP_TEXT_HTTP_ERROR );
        imgPopupStatus.setImageResource( R.mipmap.fill_361 );

        // close popup
        Thread thread = new Thread(){
            @Override
            public void run(){
                super.run();
                try{
                    Thread.sleep( 3000 );
                    runOnUiThread( new Runnable(){
                        @Override
                        public void run(){
                            viewPopup.setVisibility( View.GONE );
                        }
                    } );
                } catch(Exception e){
                    Common.exception( e );
                }
            }
        };
        thread.start();
    }

}
