/*
 * Fetches the voucher types. doInBackground sends a GET with the stored bearer token to
 * URL_VOUCHER_TYPES, which equals URL_VOUCHER, and reads the body only if the status is 200.
 * onPostExecute then passes statusHttp and the body, or null on failure, to IVoucherTypes on the
 * main thread.
 */
package si.galnedex.b2c.sparmobil.Connection;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import si.galnedex.b2c.sparmobil.Helper.Common;
import si.galnedex.b2c.sparmobil.Interfaces.IVoucherTypes;
import si.galnedex.b2c.sparmobil.Model.User;

import static si.galnedex.b2c.sparmobil.Helper.Constants.TIME_OUT;
import static si.galnedex.b2c.sparmobil.Helper.Constants.TOKEN;
import static si.galnedex.b2c.sparmobil.Helper.Constants.URL_VOUCHER_TYPES;

public class VoucherTypesTask extends AsyncTask<Void, Void, String> {

    private Context context;
    private IVoucherTypes iVoucherTypes;
    /**
     * 0 until getResponseCode returns; a non-200 code is kept and delivered with a null body.
     */
    private int statusHttp;

    public VoucherTypesTask(Context context, IVoucherTypes iVoucherTypes){
        this.context = context;
        this.iVoucherTypes = iVoucherTypes;
    }

    @Override
    protected String doInBackground(Void... args) {

        try{
            String token = User.getToken(context);

            Common.log(URL_VOUCHER_TYPES);
            URL url = new URL(URL_VOUCHER_TYPES);
            // The cast needs an https URL; URL_VOUCHER_TYPES is https, and any ClassCastException
            // would be caught below and yield status 0.
            HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
            con.setConnectTimeout(TIME_OUT);
            con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            con.setRequestProperty("Authorization", TOKEN + token);
            con.setRequestMethod("GET");

            // With no output enabled, getResponseCode sends the GET and waits for the reply;
            // TIME_OUT bounds only the connect phase, as no read timeout is set.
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
            // Lines are concatenated without separators.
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

        // The callback receives status 0 and null when an exception occurred before any response.
        if(iVoucherTypes != null){
            iVoucherTypes.responseVoucherTypes(this.statusHttp, response);
        }
    }
}
