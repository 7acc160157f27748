/*
 * Completes a login by posting a challenge string with the static User.MSISDN and User.node values
 * to the verify endpoint, then taking a session token from a successful reply. On success it sets
 * User.token and stores the logged-in flag, a shortened phone number, the token and User.chalange
 * through User's save methods, which is what the context is for. The listener gets the HTTP
 * status, the raw body (error bodies included) and a flag that is true only when the reply has
 * status true and a response object with a token. User.MSISDN and User.node are read here, so they
 * must be set before execute.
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
import si.galnedex.b2c.sparmobil.Interfaces.IVerify;
import si.galnedex.b2c.sparmobil.Model.User;

public class VerifyTask extends AsyncTask<String, Void, String> {

	private int statusHttp;
	private IVerify iVerify;
	private Context context;
	/**
	 * Success flag shared between doInBackground and onPostExecute; it starts false on each run
	 * and only a fully valid reply sets it true.
	 */
	private boolean status;

	public VerifyTask(Context ctx, IVerify iVerify) {

		this.context = ctx;
		this.iVerify = iVerify;
	}


	@Override
	protected String doInBackground(String... params) {

		String responseBody = null;
		try {
			// The challenge is the only argument; a missing argument throws and the task reports
			// null.
			String challange = params[0];
			status = false;

			String endpointPOST = "https://mobile-api.example/api/v1/auth/verify";

			Common.log(endpointPOST);
			URL urlPOST = new URL(endpointPOST);
			HttpURLConnection httpURLConnectionPOST = (HttpURLConnection) urlPOST.openConnection();
			httpURLConnectionPOST.setConnectTimeout(Constants.TIME_OUT);
			httpURLConnectionPOST.setRequestProperty("Content-Type", "application/json");
			// The header carries only the Constants.TOKEN value, with no user token appended.
			httpURLConnectionPOST.setRequestProperty("Authorization", Constants.TOKEN);
			httpURLConnectionPOST.setRequestMethod("POST");
			httpURLConnectionPOST.setDoInput(true);
			httpURLConnectionPOST.setDoOutput(true);

			String postData = null;
			try {
				JSONObject jsonObject = new JSONObject();
				// Each field is read from User at request time, so a null User.MSISDN puts no
				// msisdn key in the JSON.
				jsonObject.put("msisdn", User.MSISDN);
				jsonObject.put("challenge", challange);
				jsonObject.put("node", User.node);
				jsonObject.put("checked", true);
				postData = jsonObject.toString();
			} catch (Exception e) {
				Common.exception(e);
			}

			Common.log("POST:" + postData);

			OutputStream outputStream = httpURLConnectionPOST.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
			writer.write(postData);
			writer.flush();
			writer.close();
			outputStream.close();

			// The body stream is closed before this call, which completes the request.
			statusHttp = httpURLConnectionPOST.getResponseCode();
			Common.log("statusCode:" + statusHttp);
			InputStream responseStream;
			// The status is checked first to choose the stream, because the success stream cannot
			// be read for an error reply.
			if (statusHttp != HttpURLConnection.HTTP_OK) {
				Common.log("HTTP status not OK:" + httpURLConnectionPOST.getResponseCode() + " msg:" + httpURLConnectionPOST.getResponseMessage());
				// error responses only come through the error stream
				responseStream = httpURLConnectionPOST.getErrorStream();
			} else {
				responseStream = httpURLConnectionPOST.getInputStream();
			}

			StringBuffer stringBuffer = new StringBuffer();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(responseStream));
			String inputLine;
			while ((inputLine = bufferedReader.readLine()) != null)
				stringBuffer.append(inputLine);
			responseStream.close();
			responseBody = stringBuffer.toString();
			Common.log("" + responseBody);
			// Error replies are returned as text without parsing, so the listener sees the
			// server's message with status false.
			if (statusHttp != HttpURLConnection.HTTP_OK) {
				status = false;
				return responseBody;
			}


			try {
				JSONObject jsonObject = new JSONObject(responseBody);
				// Example: {"status":false} leaves status false and skips the token branch; a
				// missing status key also leaves it false.
				if (jsonObject.has("status")) {
					status = jsonObject.getBoolean("status");
				}

				if(status) {

					// getJSONObject throws if "response" is missing or not an object, which the
					// catch below turns into status false.
					JSONObject responseObject = jsonObject.getJSONObject("response");
					if (responseObject.has("token")) {
						String token = responseObject.getString("token");

						User.token = token;
						String msisdn = User.MSISDN;
						// Keeps the last eight characters after a leading "0"; example:
						// "123456789012" becomes "0" + "56789012" = "056789012", while a value
						// shorter than 8 is saved unchanged.
						if (msisdn != null && msisdn.length() >= 8) {
							msisdn = "0" + msisdn.substring(msisdn.length() - 8);
						}

						// These saves run only after a token was found, so a failed verify leaves
						// the stored login state as it was.
						User.saveUserLoggedIn(context, true);
						User.savePhoneNumber(context, msisdn);
						User.saveToken(context, token);
						User.saveChalange(context, User.chalange);
					} else {
						// failed to login
						status = false;
					}

				}else{
					// failed to login
					status = false;
				}

			} catch (Exception ex) {

				// A parse failure makes status false but still returns the body to the listener.
				ex.printStackTrace();
				status = false;
			}


		} catch (Exception e) {
			Common.exception(e);
			// Transport failures give the listener a null body, status false and the HTTP code
			// last stored, 0 if none arrived.
			return null;

		}
		return responseBody;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		if (iVerify != null) {
			// A null listener simply receives nothing.
			iVerify.responseVerify(statusHttp, result, status);
		}
		
	}
}
