/*
 * Creates a voucher of a chosen type. doInBackground takes the first VoucherTypes argument and
 * builds a JSON body with its id under "type" and URL_REDIRECT under "return". It POSTs that body
 * to URL_VOUCHER with the stored bearer token and reads the whole reply. The HTTP status is stored
 * in statusHttp so that onPostExecute can pass both the status and the body to IVoucher on the
 * main thread. Any exception is logged through Common.exception and turns into a null result.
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

import org.json.JSONObject;

import si.galnedex.b2c.sparmobil.Helper.Common;
import si.galnedex.b2c.sparmobil.Interfaces.IVoucher;
import si.galnedex.b2c.sparmobil.Model.User;
import si.galnedex.b2c.sparmobil.Model.VoucherTypes;

import static si.galnedex.b2c.sparmobil.Helper.Constants.TIME_OUT;
import static si.galnedex.b2c.sparmobil.Helper.Constants.TOKEN;
import static si.galnedex.b2c.sparmobil.Helper.Constants.URL_REDIRECT;
import static si.galnedex.b2c.sparmobil.Helper.Constants.URL_VOUCHER;

public class VoucherTask extends AsyncTask<VoucherTypes, Void, String> {

    private Context context;
    private IVoucher iVoucher;
    /**
     * 0 until a response code is read; stays 0 when the call fails earlier, for example when no
     * argument is passed.
     */
    private int statusHttp;

    public VoucherTask(Context context, IVoucher iVoucher){
        this.context = context;
        this.iVoucher = iVoucher;
    }

    @Override
    protected String doInBackground(VoucherTypes... args) {

        try{
            // Requires at least one argument; calling execute() with none throws
            // ArrayIndexOutOfBoundsException here, which the outer catch turns into a null result
            // with status 0.
            VoucherTypes voucherType = args[0];
            String token = User.getToken(context);

            Common.log(URL_VOUCHER);
            URL url = new URL(URL_VOUCHER);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(TIME_OUT);
            con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            con.setRequestProperty("Authorization", TOKEN + token);
            con.setRequestMethod("POST");
            con.setDoInput(true);
            con.setDoOutput(true);

            // Stays null if building the JSON fails; writer.write(null) then throws a
            // NullPointerException, so the outer catch ends the task with status 0 and a null body
            // instead of sending an empty request.
            String postData = null;

            try{
                JSONObject json = new JSONObject();
                json.put("type", voucherType.getId());
                json.put("return", URL_REDIRECT);
                postData = json.toString();
            }catch(Exception ex){
                Common.exception(ex);
            }
            Common.log(postData);

            //do POST
            OutputStream os = con.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(postData);
            writer.flush();
            writer.close();
            os.close();

            // Triggers the request; a non-200 code is returned to the listener together with a
            // null body.
            this.statusHttp = con.getResponseCode();
            Common.log("statusCode:" + this.statusHttp);
            if(this.statusHttp != HttpURLConnection.HTTP_OK) {
                Common.log("HTTP status not OK:" + con.getResponseCode() + " msg:" + con.getResponseMessage());
                return null;
            }

            //read response
            InputStream inputStream = con.getInputStream();

            StringBuilder buffer = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String inputLine;
            while ((inputLine = reader.readLine()) != null) {
                buffer.append(inputLine);
            }
            inputStream.close();

            String response = buffer.toString();
            Common.log(""+response);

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

        if(iVoucher != null){
            iVoucher.responseVoucher(this.statusHttp, response);
        }
    }
}
