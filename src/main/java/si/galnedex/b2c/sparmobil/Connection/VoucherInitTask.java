/*
 * Requests voucher initialisation on a background thread. doInBackground reads the stored token
 * and POSTs a form-encoded body with type=1 and return=app:return to URL_VOUCHER_INIT, using a
 * bearer Authorization header, then collects the reply body. The HTTP status is kept in a field
 * because AsyncTask passes only the String result to onPostExecute. onPostExecute then hands both
 * the status and the body to the IVoucherInit callback on the main thread. Each instance runs
 * once, since AsyncTask allows a single execute.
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
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import si.galnedex.b2c.sparmobil.Helper.Common;
import si.galnedex.b2c.sparmobil.Interfaces.IVoucherInit;
import si.galnedex.b2c.sparmobil.Model.User;

import static si.galnedex.b2c.sparmobil.Helper.Constants.TIME_OUT;
import static si.galnedex.b2c.sparmobil.Helper.Constants.TOKEN;
import static si.galnedex.b2c.sparmobil.Helper.Constants.URL_VOUCHER_INIT;

public class VoucherInitTask extends AsyncTask<Void, Void, String> {

    private Context context;
    private IVoucherInit iVoucherInit;
    /**
     * Starts at 0 and stays 0 if an exception is thrown before a response code arrives; otherwise
     * it holds the server's code, so a non-200 reply reaches the callback as that code with a null
     * body.
     */
    private int statusHttp;

    public VoucherInitTask(Context context, IVoucherInit iVoucherInit){
        this.context = context;
        this.iVoucherInit = iVoucherInit;
    }

    @Override
    protected String doInBackground(Void... args) {

        try{
            String token = User.getToken(context);

            Common.log(URL_VOUCHER_INIT);
            URL url = new URL(URL_VOUCHER_INIT);
            HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
            con.setConnectTimeout(TIME_OUT);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            con.setRequestProperty("Authorization", TOKEN + token);
            con.setRequestMethod("POST");
            con.setDoInput(true);
            con.setDoOutput(true);

            // Common.getPostDataString turns this map into the string written as the request body;
            // HashMap iteration order is unspecified, so the order of the two fields in the body
            // may vary.
            HashMap<String, String> params = new HashMap<>();
            params.put("type", "1");
            params.put("return", "app:return");

            //do POST
            OutputStream os = con.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(Common.getPostDataString(params));
            writer.flush();
            writer.close();
            os.close();

            // Reading the response code is what sends the request and waits for the reply.
            this.statusHttp = con.getResponseCode();
            Common.log("statusCode:" + this.statusHttp);
            if(this.statusHttp != HttpsURLConnection.HTTP_OK) {
                Common.log("HTTP status not OK:" + con.getResponseCode() + " msg:" + con.getResponseMessage());
                return null;
            }

            //read response
            InputStream inputStream = con.getInputStream();

            StringBuffer buffer = new StringBuffer();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String inputLine;
            // readLine drops line breaks, so a multi-line reply is joined into one string.
            while ((inputLine = reader.readLine()) != null) {
                buffer.append(inputLine);
            }
            inputStream.close();

            String response = buffer.toString();
            Common.log(""+response);

            this.statusHttp = HttpsURLConnection.HTTP_OK;
            return response;
        }catch(Exception ex){
            Common.exception(ex);
        }

        return null;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);

        // Runs on the main thread; with a null listener the result is silently discarded.
        if(iVoucherInit != null){
            iVoucherInit.responseVoucherInit(this.statusHttp, response);
        }
    }
}
