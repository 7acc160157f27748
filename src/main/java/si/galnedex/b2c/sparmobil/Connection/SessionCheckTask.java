/*
 * Asks the server whether the stored session token is still valid and reports only a boolean to an
 * ISessionCheck listener. The token comes from User.getToken and is sent twice: with the
 * Constants.TOKEN prefix in the Authorization header, and with the same prefix in the JSON body's
 * token field. On a 200 reply doInBackground parses the body and copies its boolean status field
 * into isSession; onPostExecute passes only that flag, not the HTTP code or body. A non-200
 * status, a missing field, a parse error or an exception all leave isSession false.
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
import si.galnedex.b2c.sparmobil.Helper.Constants;
import si.galnedex.b2c.sparmobil.Interfaces.ISessionCheck;
import si.galnedex.b2c.sparmobil.Model.User;

public class SessionCheckTask extends AsyncTask<String, Void, String> {

	private int statusHttp;
	private ISessionCheck iSessionCheck;
	private Context context;
	/**
	 * The only value the listener receives; it is written on the background thread and read in
	 * onPostExecute.
	 */
	private boolean isSession;

	public SessionCheckTask(Context ctx, ISessionCheck iSessionCheck) {
		this.context = ctx;
		this.iSessionCheck = iSessionCheck;
	}


	@Override
	protected String doInBackground(String... params) {

		String responseCode = null;
		try {
			// Reset at the start of every run so that any early return reports false.
			isSession = false;
			String token = params[0];
			// params[0] has to exist for the line above, but the token actually sent is the one in
			// stored user data.
			token = User.getToken(context);

			String urlString = "https://mobile-api.example/api/v1/auth/check";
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
				// The body repeats the header value, prefix included.
				jsonObject.put("token", Constants.TOKEN + token);
				postData = jsonObject.toString();
			} catch (Exception e) {
				Common.exception(e);
			}

			OutputStream os = httpURLConnection.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(postData);
			writer.flush();
			writer.close();
			os.close();

			statusHttp = httpURLConnection.getResponseCode();
			Common.log("statusCode:" + statusHttp);
			// Non-200 replies end the run here with isSession still false.
			if (statusHttp != HttpURLConnection.HTTP_OK) {
				Common.log("HTTP status not OK:" + httpURLConnection.getResponseCode() + " msg:" + httpURLConnection.getResponseMessage());

				return null;
			}

			InputStream inputStream = httpURLConnection.getInputStream();
			StringBuffer stringBuffer = new StringBuffer();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			String inputLine;
			while ((inputLine = bufferedReader.readLine()) != null)
				stringBuffer.append(inputLine);
			inputStream.close();
			responseCode = stringBuffer.toString();
			Common.log("" + responseCode);
			// The HTTP code is stored but never reaches the listener.
			statusHttp = HttpURLConnection.HTTP_OK;

			try {
				JSONObject jsonObject = new JSONObject(responseCode);
				// Example: a body of {"status":true} sets isSession to true; {"status":"yes"}
				// makes getBoolean throw, which is caught, so isSession stays false.
				if (jsonObject.has("status")) {
					isSession = jsonObject.getBoolean("status");
				}



			} catch (Exception e) {
				Common.exception(e);

			}


			// The body is returned only for symmetry with the other tasks; onPostExecute ignores
			// it.
			return responseCode;

		} catch (Exception e) {
			Common.exception(e);
		}


		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		if (iSessionCheck != null) {
			// A null listener simply receives nothing.
			iSessionCheck.responseSessionCheck(isSession);
		}
	}
}
