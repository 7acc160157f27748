/*
 * Activates one voucher transaction by id. doInBackground appends the first Integer argument to
 * URL_VOUCHER as a path segment followed by /activate. It sends a POST with an empty body and the
 * stored bearer token, then reads the reply into a string. The status code, kept in statusHttp,
 * and that string go to IVoucherTransactionActivate from onPostExecute on the main thread.
 */
package si.galnedex.b2c.sparmobil.Connection;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import si.galnedex.b2c.sparmobil.Helper.Common;
import si.galnedex.b2c.sparmobil.Interfaces.IVoucherTransactionActivate;
import si.galnedex.b2c.sparmobil.Model.User;

import static si.galnedex.b2c.sparmobil.Helper.Constants.TIME_OUT;
import static si.galnedex.b2c.sparmobil.Helper.Constants.TOKEN;
import static si.galnedex.b2c.sparmobil.Helper.Constants.URL_VOUCHER;

public class VoucherTransactionActivateTask extends AsyncTask<Integer, Void, String> {

    private Context context;
    private IVoucherTransactionActivate iVoucherTransactionActivate;
    /**
     * Holds 0 when an exception is thrown before the server answers.
     */
    private int statusHttp;

    public VoucherTransactionActivateTask(Context context, IVoucherTransactionActivate iVoucherTransactionActivate){
        this.context = context;
        this.iVoucherTransactionActivate = iVoucherTransactionActivate;
    }

    @Override
    protected String doInBackground(Integer... args) {

        try{
            String URL = URL_VOUCHER + "/" + args[0] + "/activate";
            String token = User.getToken(context);

            Common.log(URL);
            URL url = new URL(URL);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(TIME_OUT);
            con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            con.setRequestProperty("Authorization", TOKEN + token);
            con.setRequestMethod("POST");
            con.setDoInput(true);
            con.setDoOutput(true);

            //do POST with an empty body
            OutputStream os = con.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.flush();
            writer.close();
            os.close();

            // Any code other than 200 is reported as-is with a null body.
            this.statusHttp = con.getResponseCode();
            Common.log("statusCode:" + this.statusHttp);
            if(this.statusHttp != HttpURLConnection.HTTP_OK) {
                Common.log("HTTP status not OK:" + con.getResponseCode() + " msg:" + con.getResponseMessage());
                return null;
            }

            //read response
            InputStream inputStream = con.getInputStream();

            StringBuffer buffer = new StringBuffer();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String inputLine;
            while ((inputLine = reader.readLine()) != null) {
                buffer.append(inputLine);
            }
            inputStream.close();

            String response = buffer.toString();
            Common.log(""+response);

            // The status is already 200 here, because the check above returns for every other
            // code.
            this.statusHttp = HttpURLConnection.HTTP_OK;

            return response;
        }catch(Exception ex){
            Common.exception(ex);
        }

        return null;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);

        // Skipped when no listener was given, so the result is dropped.
        if(iVoucherTransactionActivate != null){
            iVoucherTransactionActivate.responseVoucherTransactionActivate(this.statusHttp, response);
        }
    }
}
