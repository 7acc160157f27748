/*
 * Start screen with a single login button that opens LoginNumberInputActivity and closes itself. A
 * touch listener swaps the button's image and text color for a pressed look, and setFonts applies
 * the helper's typefaces.
 */
package si.galnedex.b2c.sparmobil.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import si.galnedex.b2c.sparmobil.Helper.FontHelper;
import si.galnedex.b2c.sparmobil.R;

public class LoginActivity extends AppCompatActivity {

    private TextView tvTitle;
    private TextView tvSubtitle;
    private TextView tvBtn;
    private ImageView imgBtn;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        tvTitle = findViewById(R.id.tvTitle);
        tvSubtitle = findViewById(R.id.tvSubtitle);
        tvBtn = findViewById(R.id.tvBtn);
        imgBtn = findViewById(R.id.imgBtn);

        context = this;

        RelativeLayout rlLogin = findViewById(R.id.rlLogin);
        rlLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LoginNumberInputActivity.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack, and LoginNumberInputActivity
                // starts it again when the user goes back.
                finish();
            }
        });

        // Only the look changes here. ACTION_DOWN sets the pressed image and green text, and
        // ACTION_UP or ACTION_CANCEL restore the normal image and white text.
        rlLogin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        imgBtn.setImageResource(R.mipmap.group_g);
                        tvBtn.setTextColor(context.getResources().getColor(R.color.green));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        imgBtn.setImageResource(R.mipmap.login);
                        tvBtn.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                    case MotionEvent.ACTION_UP:
                        imgBtn.setImageResource(R.mipmap.login);
                        tvBtn.setTextColor(context.getResources().getColor(R.color.white));
                        break;
                }
                // Returning false leaves the event unconsumed, so the view still runs its own
                // click handling and the click listener above fires on release.
                return false;
            }
        });


        setFonts();
    }

    /**
     * Each text view gets a face from a new FontHelper: regular for title and button, extra light
     * for the subtitle.
     */
    private void setFonts() {

        FontHelper fontHelper = new FontHelper(this);

        tvTitle.setTypeface(fontHelper.getRegular());
        tvSubtitle.setTypeface(fontHelper.getExtraLight());
        tvBtn.setTypeface(fontHelper.getRegular());
    }
}
