/*
 * Shows a list with one settings entry; tapping the entry whose text starts with "Pravila in
 * pogoji" opens TermsOfUseActivity. It has the same header as the packages screen: a back button,
 * a help button and a user-info overlay. The back button finishes this screen and brings
 * DashboardActivity forward with CLEAR_TOP. onStart closes the screen when no user is logged in.
 * Unlike on the packages screen, most overlay entries here finish this screen after starting the
 * next one, while terms of use does not.
 */
package si.galnedex.b2c.sparmobil.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import si.galnedex.b2c.sparmobil.Helper.Common;
import si.galnedex.b2c.sparmobil.Helper.Constants;
import si.galnedex.b2c.sparmobil.Helper.FontHelper;
import si.galnedex.b2c.sparmobil.Model.User;
import si.galnedex.b2c.sparmobil.R;

public class SettingsActivity extends AppCompatActivity {

    private Context             context;
    private FontHelper          fontHelper;

    private List<String>        settingsArr;
    private ListView            listView;
    private SettingsAdapter     adapter;

    private TextView            tvHeaderTitle;

    private View                loUserInfo;
    private TextView            tvSettingsUserNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        tvHeaderTitle   = findViewById(R.id.tvHeaderTitle);
        listView        = findViewById(R.id.listView);

        View loHeader   = findViewById(R.id.loHeader);

        LinearLayout llUserInfo     = loHeader.findViewById(R.id.llUserInfo);
        LinearLayout llSettings     = loHeader.findViewById(R.id.llSettings);

        // This local shadows the tvHeaderTitle field inside onCreate, so the title text is set
        // through the header's own view while setFonts styles the field found at activity level.
        TextView tvHeaderTitle      = loHeader.findViewById(R.id.tvHeaderTitle);
        LinearLayout llBack         = loHeader.findViewById(R.id.llBack);

        loUserInfo              = findViewById(R.id.loUserInfo);
        tvSettingsUserNumber    = loUserInfo.findViewById(R.id.tvSettingsUserNumber);
        tvSettingsUserNumber.setText(Common.phoneNumberPretty(User.getPhoneNumber(this)));

        tvHeaderTitle.setText(Constants.HEADER_TITLE_SETTINGS);

        context     = this;
        fontHelper  = new FontHelper(this);

        settingsArr     = new ArrayList<>();

        // The click handler matches this entry by its text prefix, so a renamed entry must keep
        // that prefix to still open the terms screen.
        settingsArr.add("Pravila in pogoji uporabe");

        adapter    = new SettingsAdapter(this, R.layout.row_settings, settingsArr);
        listView.setAdapter(adapter);

        //ALL CLICKERS

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Common.log("selected:" + settingsArr.get(position));
                // Logs the tapped entry and shows it through Common.toastDebug.
                Common.toastDebug(context, "selected:" + settingsArr.get(position));

                Intent intent;

                if(settingsArr.get(position).startsWith("Pravila in pogoji")) {
                    intent = new Intent(context, TermsOfUseActivity.class);
                    startActivity(intent);
                }
            }
        });

        //vrni nazaj na dashboard
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes this screen and brings the dashboard forward; CLEAR_TOP removes any
                // activities above an existing dashboard instance.
                finish();

                Intent intent = new Intent(context, DashboardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        //settings
        llSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loUserInfo.setVisibility(View.VISIBLE);
            }
        });

        //pomoc
        llUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, HelpSupportActivity.class);
                startActivity(intent);
            }
        });

        loUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loUserInfo.setVisibility(View.GONE);
            }
        });

        setFonts();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Nothing follows in onStart, so the screen just closes when the user is logged out.
        if(!User.isUserLoggedIn(this)) {
            finish();
        }
    }

    private void setFonts() {
        tvHeaderTitle.setTypeface(fontHelper.getRegular());
    }

    public void didPressBtnSettings(View view) {
        Intent intent;

        switch (view.getId()) {
            case R.id.llUserInfoSettings:
                Common.log("llUserInfoSettings");
                // Starts a new instance of this same screen and finishes the current one, so only
                // one settings screen stays in the stack.
                intent = new Intent(context, SettingsActivity.class);
                startActivity(intent);
                finish();

                break;
            case R.id.llUserInfoConditions:
                intent = new Intent(context, TermsOfUseActivity.class);
                startActivity(intent);
                break;
            case R.id.llUserInfoHistory:
                Common.log("llUserInfoHistory");
                intent = new Intent(context, VoucherHistoryActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.llUserInfoHistoryCharge:
                intent = new Intent(context, BalanceHistoryActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.llUserInfoLogout:
                Common.log("llUserInfoLogout");
                User.logoutUser(context);

                intent = new Intent(context, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    class SettingsAdapter extends ArrayAdapter<String> {

        public SettingsAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
        }

        /**
         * Inflates a new row for each position and shows the matching entry's text in the regular
         * font.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            // 1. Create inflater
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // 2. Get rowView from inflater
            View rowView = inflater.inflate(R.layout.row_settings, parent, false);

            // 3. Get child views from rowView

            TextView tvSettings = rowView.findViewById(R.id.tvSettings);

            tvSettings.setTypeface(fontHelper.getRegular());

            tvSettings.setText(settingsArr.get(position));

            return rowView;
        }
    }
}
