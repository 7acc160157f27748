/*
 * Activates a package by id: posts to a URL that embeds the id, with the user's token in the
 * Authorization header, and forwards the HTTP status and response text to an IPackageActivate
 * listener. The id is sent twice, in the path and in a body that Common.getPostDataString builds
 * from a one-entry map. As in the init task, the error stream is read for non-200 replies, so the
 * listener gets the server's error text together with the status. Only an exception yields a null
 * result.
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
import java.util.HashMap;

import si.galnedex.b2c.sparmobil.Helper.Common;
import si.galnedex.b2c.sparmobil.Helper.Constants;
import si.galnedex.b2c.sparmobil.Interfaces.IPackageActivate;
import si.galnedex.b2c.sparmobil.Model.User;

public class PackageActivateTask extends AsyncTask<Integer, Void, String> {

	private int statusHttp;
	private IPackageActivate iPackageActivate;
	private Context context;

	public PackageActivateTask(Context ctx, IPackageActivate iPackageActivate) {
		this.context = ctx;
		this.iPackageActivate = iPackageActivate;
	}



	@Override
	protected String doInBackground(Integer... params) {

		String responseBody = null;
		try {
			// The Integer argument is unboxed; a missing or null argument throws and the task
			// reports null.
			int packageId = params[0];
			// Example: packageId 42 gives "42" in the map and the path ".../package/42/activate".
			String packageIdString = String.format("%d", packageId);
			String urlString = "https://mobile-api.example/api/v1/package/" + packageId + "/activate";
			String token = User.getToken(context);

			Common.log(urlString);
			URL url = new URL(urlString);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setConnectTimeout(Constants.TIME_OUT);
			httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			httpURLConnection.setRequestProperty("Authorization", Constants.TOKEN + token);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);

			// The map holds a single key, packageId, and its text is what gets written as the
			// request body.
			HashMap<String, String> arguments = new HashMap<>();
			arguments.put("packageId", packageIdString);

			OutputStream os = httpURLConnection.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(Common.getPostDataString(arguments));
			writer.flush();
			writer.close();
			os.close();

			// getResponseCode is called only after the body stream is closed, which completes the
			// request.
			statusHttp = httpURLConnection.getResponseCode();
			Common.log("statusCode:" + statusHttp);

			InputStream inputStream;
			if (statusHttp == HttpURLConnection.HTTP_OK) {
				inputStream = httpURLConnection.getInputStream();
			} else {
				Common.log("HTTP status not OK:" + httpURLConnection.getResponseCode() + " msg:" + httpURLConnection.getResponseMessage());
				// getErrorStream may be null for a reply without a body; the reader then throws
				// and the outer catch yields null.
				inputStream = httpURLConnection.getErrorStream();
			}

			StringBuffer stringBuffer = new StringBuffer();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			String inputLine;
			while ((inputLine = bufferedReader.readLine()) != null)
				stringBuffer.append(inputLine);
			inputStream.close();
			responseBody = stringBuffer.toString();
			Common.log("" + responseBody);

		} catch (Exception e) {
			Common.exception(e);
			// Any failure turns the result into null while statusHttp keeps its last value, 0 if
			// no reply was read.
			responseBody = null;

		}
		return responseBody;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// A null listener simply receives nothing.
		if (iPackageActivate != null)
			iPackageActivate.responsePackageActivate(statusHttp, result);
	}
}
