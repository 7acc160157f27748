/*
 * Tests for the session check, voucher types and voucher init tasks, called directly rather than
 * through a screen. Each task reports through a callback, and the test waits for it and checks the
 * status and JSON body of the carrier's answer.
 */
package si.galnedex.b2c.sparmobil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import carrier.CarrierApiStub;
import si.galnedex.b2c.sparmobil.Connection.SessionCheckTask;
import si.galnedex.b2c.sparmobil.Connection.VoucherInitTask;
import si.galnedex.b2c.sparmobil.Connection.VoucherTypesTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The calls that no screen makes yet reach the carrier and hand its answer on. */
public class CallsTest extends AppScenario {

    /**
     * Null means no answer yet, which is why the result is a boxed Boolean and not a boolean.
     */
    Boolean sessionValid() {
        Boolean[] result = {null};
        // The task is run with an empty string as its only argument.
        new SessionCheckTask(app, valid -> result[0] = valid).execute("");
        waitUntil(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void sessionCheckTellsWhetherTheTokenIsValid() {
        signIn(NUMBER);
        assertTrue(sessionValid());
        // Expiring sessions on the carrier's side is enough to make the same token report as
        // invalid.
        CarrierApiStub.expireSessions();
        assertFalse(sessionValid());
    }

    @Test
    public void voucherTypesAndVoucherInitReturnTheCarriersAnswer() throws Exception {
        signIn(NUMBER);
        // Both answers are stored as "status body" strings, so one null check covers each
        // callback.
        Object[] types = {null, null};
        new VoucherTypesTask(app, (status, body) -> types[0] = status + " " + body).execute();
        new VoucherInitTask(app, (status, body) -> types[1] = status + " " + body).execute();
        waitUntil(() -> types[0] != null && types[1] != null);

        // The limit of 2 splits only at the first space, so spaces inside the JSON body stay in
        // answer[1].
        String[] answer = ((String) types[0]).split(" ", 2);
        assertEquals("200", answer[0]);
        JSONArray list = new JSONObject(answer[1]).getJSONArray("response");
        // The carrier lists four voucher types, and the first has an amount of 5.0.
        assertEquals(4, list.length());
        assertEquals(5.0, list.getJSONObject(0).getDouble("amount"), 0);

        answer = ((String) types[1]).split(" ", 2);
        assertEquals("200", answer[0]);
        assertTrue(new JSONObject(answer[1]).getJSONObject("response").getString("redirect").startsWith("https://api.carrier.example/pay/"));
    }
}
