/*
 * Looks up a voucher by numeric PIN with an authorized HTTPS GET and passes the HTTP status and
 * response body to an IVoucherCheck listener. The token comes from stored user data via
 * User.getToken and is sent after the Constants.TOKEN prefix. doInBackground stores the status and
 * returns the body; onPostExecute forwards both. A non-200 reply or any exception gives a null
 * body, with the status left at the last value read.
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
import si.galnedex.b2c.sparmobil.Helper.Constants;
import si.galnedex.b2c.sparmobil.Interfaces.IVoucherCheck;
import si.galnedex.b2c.sparmobil.Model.User;

public class VoucherCheckTask extends AsyncTask<Integer, Void, String> {

	private int statusHttp;
	private IVoucherCheck iVoucherCheck;
	private Context context;

	public VoucherCheckTask(Context ctx, IVoucherCheck iVoucherCheck) {
		this.context = ctx;
		this.iVoucherCheck = iVoucherCheck;
	}



	@Override
	protected String doInBackground(Integer... params) {

		String responseBody = null;
		try {
			// The PIN is an Integer, so leading zeros cannot survive; example: 00123 arrives as
			// 123 and the URL ends in "/voucher/123".
			int pin = params[0];

			String urlString = "https://mobile-api.example/api/v1/voucher/" + pin;
			String token = User.getToken(context);

			Common.log(urlString);
			URL url = new URL(urlString);
			// The cast holds because the URL is https; an http URL would make it throw, and the
			// catch would report null.
			HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
			httpsURLConnection.setConnectTimeout(Constants.TIME_OUT);
			httpsURLConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			httpsURLConnection.setRequestProperty("Authorization", Constants.TOKEN + token);
			httpsURLConnection.setRequestMethod("GET");
			statusHttp = httpsURLConnection.getResponseCode();
			Common.log("statusCode:" + statusHttp);

			// Error bodies are not read here; only the status reaches the listener.
			if (statusHttp != HttpsURLConnection.HTTP_OK) {
				Common.log("HTTP status not OK:" + httpsURLConnection.getResponseCode() + " msg:" + httpsURLConnection.getResponseMessage());
				return null;
			}

			InputStream inputStream = httpsURLConnection.getInputStream();
			StringBuffer stringBuffer = new StringBuffer();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			String inputLine;
			while ((inputLine = bufferedReader.readLine()) != null)
				stringBuffer.append(inputLine);
			inputStream.close();
			responseBody = stringBuffer.toString();
			Common.log("" + responseBody);
			// Reassigns the value already known to be 200 from the check above.
			statusHttp = HttpsURLConnection.HTTP_OK;

		} catch (Exception e) {
			Common.exception(e);
			// On any exception the listener still fires with null and the status stored so far, 0
			// if no reply arrived.
			return null;

		}
		return responseBody;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// A null listener simply receives nothing.
		if (iVoucherCheck != null) {
			iVoucherCheck.responseVoucherCheck(statusHttp, result);
		}
	}
}
