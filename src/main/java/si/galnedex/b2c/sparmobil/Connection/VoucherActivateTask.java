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
import si.galnedex.b2c.sparmobil.Helper.Constants;
import si.galnedex.b2c.sparmobil.Interfaces.IVoucherActivate;
import si.galnedex.b2c.sparmobil.Model.User;

/**
 * Redeems a voucher by posting the phone number and PIN as JSON, with the user's stored token in
 * the Authorization header, and reports the HTTP status and body to an IVoucherActivate listener.
 * It takes two string arguments in the order msisdn then PIN. Unlike the init and package tasks it
 * does not read error bodies: a non-200 reply returns null while statusHttp keeps the real code.
 * Exceptions also yield null, with the status left at its last value.
 */
public class VoucherActivateTask extends AsyncTask<String, Void, String> {

	private int statusHttp;
	/**
	 * Set once in the constructor and never replaced.
	 */
	private final IVoucherActivate iVoucherActivate;
	private Context context;

	public VoucherActivateTask(Context context, IVoucherActivate iVoucherActivate) {
		this.context = context;
		this.iVoucherActivate = iVoucherActivate;
	}

	@Override
	protected String doInBackground(String... params) {

		String responseCode = null;
		try {
			String msisdn = params[0];
			// Both arguments are required; with fewer than two this throws and the task reports
			// null.
			String pin = params[1];

			// The token is read on the background thread from stored user data.
			String token = User.getToken(context);

			String urlString = "https://mobile-api.example/api/v1/voucher/activate";
			Common.log(urlString);
			URL url = new URL(urlString);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setConnectTimeout(Constants.TIME_OUT);
			httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			httpURLConnection.setRequestProperty("Authorization", Constants.TOKEN + token);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);

			String postData = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("msisdn", msisdn);
				// The PIN is sent as the string it was given, so leading zeros are kept.
				jsonObject.put("pin", pin);

				postData = jsonObject.toString();
			} catch (Exception e) {
				Common.exception(e);
			}

			Common.log(postData);


			OutputStream os = httpURLConnection.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(postData);
			writer.flush();
			writer.close();
			os.close();

			statusHttp = httpURLConnection.getResponseCode();
			Common.log("statusCode:" + statusHttp);
			// The server's error text is discarded; only the status reaches the listener.
			if (statusHttp != HttpURLConnection.HTTP_OK) {
				Common.log("HTTP status not OK:" + httpURLConnection.getResponseCode() + " msg:" + httpURLConnection.getResponseMessage());
				return null;
			}

			InputStream inputStream = httpURLConnection.getInputStream();
			StringBuilder stringBuilder = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String inputLine;
			while ((inputLine = reader.readLine()) != null)
				stringBuilder.append(inputLine);
			inputStream.close();
			responseCode = stringBuilder.toString();
			Common.log("" + responseCode);
			// Reassigns the value already known to be 200 from the check above.
			statusHttp = HttpURLConnection.HTTP_OK;

		} catch (Exception e) {
			// Any failure gives a null result; statusHttp stays 0 if no reply was received.
			Common.exception(e);
			responseCode = null;
		}
		return responseCode;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// A null listener simply receives nothing.
		if (iVoucherActivate != null) {
			iVoucherActivate.responseVoucherActivate(statusHttp, result);
		}

	}
}
