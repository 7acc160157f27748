/*
 * Fetches a version document over HTTPS in the background and hands the HTTP status and raw body
 * to an ICheckVersion listener once the task finishes. doInBackground records the status in a
 * field and returns the body, and onPostExecute forwards both, so that field is the only state
 * passed between the two steps. A non-200 status or any exception yields a null body.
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
import si.galnedex.b2c.sparmobil.Interfaces.ICheckVersion;

public class CheckVersionTask extends AsyncTask<Void, Void, String> {

	/**
	 * Written in doInBackground and read in onPostExecute; it stays 0 if the request fails before
	 * any status line arrives.
	 */
	private int statusHttp;
	private final ICheckVersion iCheckVersion;
	private Context context;

	public CheckVersionTask(Context context, ICheckVersion iCheckVersion) {
		this.context = context;
		this.iCheckVersion = iCheckVersion;
	}

	@Override
	protected String doInBackground(Void... params) {

		String responseCode = null;
		try {

			// GET
			String endpointGET = Constants.URL_BASE + "/" + Constants.URL_VERSION;
			URL urlGET = new URL(endpointGET);
			HttpsURLConnection httpsUrlConnectionGET = (HttpsURLConnection) urlGET.openConnection();
			httpsUrlConnectionGET.setConnectTimeout(Constants.TIME_OUT);
			httpsUrlConnectionGET.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			httpsUrlConnectionGET.setRequestMethod("GET");
			// getResponseCode sends the request and blocks until the status line is received, so
			// it must come before any read of the body.
			statusHttp = httpsUrlConnectionGET.getResponseCode();
			if (statusHttp == HttpsURLConnection.HTTP_OK) {
				InputStream responseStream = httpsUrlConnectionGET.getInputStream();
				StringBuilder responseStrBuilder = new StringBuilder();
				BufferedReader streamReader = new BufferedReader(new InputStreamReader(responseStream));
				String inputStr;
				// Lines are concatenated with no separator, so line breaks in the response are
				// dropped from the returned text.
				while ((inputStr = streamReader.readLine()) != null)
					responseStrBuilder.append(inputStr);
				responseStream.close();
				responseCode = responseStrBuilder.toString();
				statusHttp = HttpsURLConnection.HTTP_OK;

			} else {
				responseCode = null;
			}


		} catch (Exception e) {
			// The exception is only reported; the null body is returned and the listener still
			// gets whatever status was last stored.
			Common.exception(e);
		}
		return responseCode;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// The listener is optional; with null nothing is reported.
		if (iCheckVersion != null) {
			iCheckVersion.responseCheckVersion(statusHttp, result);
		}
	}
}
