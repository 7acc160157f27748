/*
 * Walks the SMS sign-in through the number screen, the code screen and their popups, against
 * CarrierApiStub. The stub keeps the last code sent to each number in an inbox, and the tests read
 * it with lastSms to type the code a phone would have received. The first test follows the whole
 * path and then checks what User stores. The second covers the ways the number screen refuses to
 * send. The third covers a wrong code, resending and the terms link.
 */
package si.galnedex.b2c.sparmobil;

import android.text.InputType;
import android.widget.EditText;

import org.junit.Test;

import carrier.CarrierApiStub;
import si.galnedex.b2c.sparmobil.Connection.InitTask;
import si.galnedex.b2c.sparmobil.Activity.DashboardActivity;
import si.galnedex.b2c.sparmobil.Activity.LoginActivity;
import si.galnedex.b2c.sparmobil.Activity.LoginNumberInputActivity;
import si.galnedex.b2c.sparmobil.Activity.LoginSmsInputActivity;
import si.galnedex.b2c.sparmobil.Activity.TermsOfUseActivity;
import si.galnedex.b2c.sparmobil.Model.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** From the welcome screen to the dashboard with the code the phone received. */
public class LoginTest extends AppScenario {

    @Test
    public void loginWithSmsCodeOpensDashboard() {
        open(LoginActivity.class).findViewById(R.id.rlLogin).performClick();
        LoginNumberInputActivity numberScreen = follow(LoginNumberInputActivity.class);
        EditText number = numberScreen.findViewById(R.id.etPhoneNumber);
        // The field shows the local digits with a leading 04. The stub's init answers with the
        // international form: 041234567 loses its 0 and gains 386, giving 38641234567, the value
        // User.MSISDN is checked against below.
        number.setText("41234567");
        assertTrue(number.getText().toString().startsWith("04"));
        numberScreen.findViewById(R.id.imgConfirm).performClick();

        LoginSmsInputActivity smsScreen = follow(LoginSmsInputActivity.class);
        assertEquals("38641234567", User.MSISDN);
        EditText code = smsScreen.findViewById(R.id.etPhoneNumber);
        code.setText(CarrierApiStub.lastSms(NUMBER));
        smsScreen.findViewById(R.id.imgEye).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT, code.getInputType());
        // The terms box has to be ticked before confirming. The third test shows that a confirm
        // without it starts nothing.
        smsScreen.findViewById(R.id.imgChecked).performClick();
        smsScreen.findViewById(R.id.imgConfirm).performClick();

        assertEquals("Prijava je uspela", popupTitle(smsScreen, R.id.loPopup));
        follow(DashboardActivity.class);
        assertTrue(User.isUserLoggedIn(app));
        assertEquals(NUMBER, User.getPhoneNumber(app));
        // The code the app verified with is kept, and read back through getChalange.
        assertEquals(CarrierApiStub.lastSms(NUMBER), User.getChalange(app));
        assertNotNull(User.getToken(app));
    }

    @Test
    public void numberEntryRefusesUnknownNumbersTooManyRequestsAndEmptyOrOfflineSends() {
        LoginNumberInputActivity screen = open(LoginNumberInputActivity.class);
        EditText number = screen.findViewById(R.id.etPhoneNumber);
        // An empty number is refused on the spot, and the confirm button stays usable.
        screen.findViewById(R.id.imgConfirm).performClick();
        assertTrue(screen.findViewById(R.id.imgConfirm).isEnabled());

        // The test expects the stub to know no subscriber for this number. Init then answers
        // status false with code 2, and the screen shows the failure popup. The delete button then
        // empties the field.
        number.setText("070000000");
        screen.findViewById(R.id.imgConfirm).performClick();
        assertEquals("Prijava ni uspešna", popupTitle(screen, R.id.loPopup));
        screen.findViewById(R.id.btnDelete).performClick();
        assertEquals("", number.getText().toString());

        // Three direct sends for NUMBER are expected to reach the stub's initLimitPer15Minutes.
        // Once the count within the last 15 minutes reaches that limit, init answers 403, and the
        // click below shows the warning popup.
        for (int i = 0; i < 3; i++) {
            new InitTask(null).execute(NUMBER);
        }
        // InitTask runs in the background, so the test waits until at least one code has landed in
        // the inbox before clicking.
        waitUntil(() -> CarrierApiStub.lastSms(NUMBER) != null);
        number.setText(NUMBER);
        screen.findViewById(R.id.imgConfirm).performClick();
        waitUntil(() -> "Opozorilo".equals(text(screen, R.id.tvPopupTitle)));

        // Offline, the same confirm is expected to show a toast rather than a popup.
        goOffline();
        screen.findViewById(R.id.imgConfirm).performClick();
        assertEquals("Ste brez spletne povezave", lastToast());
    }

    @Test
    public void wrongCodeIsMarkedResendSendsNewCodeAndTermsOpen() {
        signIn(NUMBER);
        String firstCode = CarrierApiStub.lastSms(NUMBER);
        LoginSmsInputActivity screen = open(LoginSmsInputActivity.class);
        EditText code = screen.findViewById(R.id.etPhoneNumber);
        // Picks a code that cannot equal the one sent, whatever that code is. If the sent code is
        // 000000, 111111 is typed; otherwise 000000 is typed.
        code.setText("000000".equals(firstCode) ? "111111" : "000000");
        screen.findViewById(R.id.imgConfirm).performClick();
        // The terms box is not ticked yet, so confirming starts no request and no progress shows.
        assertFalse(shown(screen.findViewById(R.id.progress)));

        screen.findViewById(R.id.imgChecked).performClick();
        screen.findViewById(R.id.imgConfirm).performClick();
        // The stub's verify answers 400 when the code differs from the inbox. The screen then
        // shows the wrong-code row and turns the field red.
        waitUntil(() -> shown(screen.findViewById(R.id.llWrongCode)));
        assertEquals(app.getColor(R.color.error_red), code.getCurrentTextColor());

        // Resending calls init again. The stub stores a freshly drawn six-digit code for the
        // number, so the test waits for the inbox value to change.
        screen.findViewById(R.id.btnResend).performClick();
        assertEquals("Obvestilo", popupTitle(screen, R.id.loPopup));
        waitUntil(() -> !firstCode.equals(CarrierApiStub.lastSms(NUMBER)));
        assertNotEquals(firstCode, CarrierApiStub.lastSms(NUMBER));

        screen.findViewById(R.id.tvGeneralAgreement).performClick();
        follow(TermsOfUseActivity.class);
    }
}
