/*
 * Loads dashboard data for the logged-in user with an authorized GET and reports the status code
 * and response body to an IDashboard listener. The token comes from stored user data via
 * User.getToken and is sent after the Constants.TOKEN prefix in the Authorization header.
 * doInBackground fills statusHttp and returns the body, and onPostExecute forwards both once the
 * background step ends. A non-200 reply returns null while the field keeps the real status, so a
 * listener that gets null can still read the rejected code.
 */
package si.galnedex.b2c.sparmobil.Connection;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import si.galnedex.b2c.sparmobil.Helper.Common;
import si.galnedex.b2c.sparmobil.Helper.Constants;
import si.galnedex.b2c.sparmobil.Interfaces.IDashboard;
import si.galnedex.b2c.sparmobil.Model.User;

public class DashboardTask extends AsyncTask<Void, Void, String> {

	private int statusHttp;
	private IDashboard iDashboard;
	private Context context;

	public DashboardTask(Context ctx, IDashboard iDashboard) {
		this.context = ctx;
		this.iDashboard = iDashboard;
	}



	@Override
	protected String doInBackground(Void... params) {

		String responseBody = null;
		try {
			// The token is read on the background thread; the context is held only for this
			// lookup.
			String token = User.getToken(context);
			String urlString = "https://mobile-api.example/api/v1/dashboard";
			Common.log(urlString);
			URL url = new URL(urlString);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setConnectTimeout(Constants.TIME_OUT);
			httpURLConnection.setRequestProperty("Authorization", Constants.TOKEN + token);
			httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			httpURLConnection.setRequestMethod("GET");
			statusHttp = httpURLConnection.getResponseCode();
			Common.log("statusCode:" + statusHttp);

			// The error body is never read here; only the status code reaches the listener.
			if (statusHttp != HttpURLConnection.HTTP_OK) {
				Common.log("HTTP status not OK:" + httpURLConnection.getResponseCode() + " msg:" + httpURLConnection.getResponseMessage());
				return null;
			}

			InputStream inputStream = httpURLConnection.getInputStream();
			StringBuffer stringBuffer = new StringBuffer();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			String inputLine;
			// Lines are joined without separators, so line breaks in the body are lost.
			while ((inputLine = bufferedReader.readLine()) != null)
				stringBuffer.append(inputLine);
			inputStream.close();
			responseBody = stringBuffer.toString();
			Common.log("" + responseBody);
			statusHttp = HttpURLConnection.HTTP_OK;

		} catch (Exception e) {
			// On any exception the listener is still called, with a null result and the status
			// stored so far, which is 0 if no reply arrived.
			Common.exception(e);
			return null;

		}
		return responseBody;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// A null listener simply receives nothing.
		if (iDashboard != null) {
			iDashboard.responseDashboard(statusHttp, result);
		}
	}
}
