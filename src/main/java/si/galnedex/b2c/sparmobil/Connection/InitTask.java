/*
 * Starts a login by posting the phone number as a JSON object to the auth init endpoint and
 * passing the HTTP status and response text to an IInit listener. Unlike the authorized tasks it
 * needs no context and sends no token. The body is read for success and error statuses alike, so
 * the listener also sees the server's error payload. Only an exception produces a null result.
 */
package si.galnedex.b2c.sparmobil.Connection;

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
import si.galnedex.b2c.sparmobil.Interfaces.IInit;

public class InitTask extends AsyncTask<String, Void, String> {

	private int statusHttp;
	private IInit iInit;

	public InitTask(IInit iInit) {
		this.iInit = iInit;
	}

	@Override
	protected String doInBackground(String... params) {

		String responseCode = null;
		try {
			// The number must be the first argument; calling execute with none throws here and the
			// task reports null.
			String msisdn = params[0];

			String urlString = "https://mobile-api.example/api/v1/auth/init";
			Common.log(urlString);
			URL url = new URL(urlString);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setConnectTimeout(Constants.TIME_OUT);
			httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);

			// If building the JSON fails, postData stays null and the later write throws, which
			// ends in the outer catch with a null result.
			String postData = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("msisdn", msisdn);
				postData = jsonObject.toString();
			} catch (Exception e) {
				Common.exception(e);
			}

			Common.log(postData);

			// Opening the output stream commits the request; the body must be written and closed
			// before the status is asked for.
			OutputStream os = httpURLConnection.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(postData);
			writer.flush();
			writer.close();
			os.close();

			// Example: a 400 reply sets statusHttp to 400 and the body is read from the error
			// stream below.
			statusHttp = httpURLConnection.getResponseCode();
			Common.log("statusCode:" + statusHttp);

			InputStream inputStream;
			if (statusHttp == HttpURLConnection.HTTP_OK) {
				inputStream = httpURLConnection.getInputStream();
			} else {
				Common.log("HTTP status not OK:" + httpURLConnection.getResponseCode() + " msg:" + httpURLConnection.getResponseMessage());
				// getErrorStream may return null when the reply has no body; building the reader
				// then throws and the outer catch returns null.
				inputStream = httpURLConnection.getErrorStream();
			}

			StringBuffer stringBuffer = new StringBuffer();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

			String inputLine;
			while ((inputLine = bufferedReader.readLine()) != null)
				stringBuffer.append(inputLine);
			inputStream.close();
			// Lines are joined without separators, so line breaks in the reply are lost.
			responseCode = stringBuffer.toString();
			Common.log("" + responseCode);

		} catch (Exception e) {
			Common.exception(e);
			// Forces a null result for the listener even if part of the body was read.
			responseCode = null;
		}
		return responseCode;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// A null listener simply receives nothing.
		if (iInit != null)
			iInit.responseInit(statusHttp, result);
	}
}
