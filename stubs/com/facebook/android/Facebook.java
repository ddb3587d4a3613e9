// Stand-in for the Facebook Android SDK's Facebook client, a sign-in service that can't be had
// here. It keeps the session's token and expiry, and runs the login as an activity for a result:
// the result carries "access_token" and "expires_in" (seconds from now, 0 for none), or "error".
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class Facebook
{
	public interface DialogListener
	{
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}

	private static final int AUTHORIZE_REQUEST_CODE = 32665;

	private final String appId;
	private String accessToken;
	private long accessExpires;
	private DialogListener authorizeListener;

	/**
	 * Unlike the SDK, which throws IllegalArgumentException for a null app ID, this stub accepts
	 * null.
	 */
	public Facebook(String appId)
	{
		this.appId = appId;
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public void setAccessToken(String token)
	{
		accessToken = token;
	}

	/** Milliseconds since the epoch, 0 when the token does not expire. */
	public long getAccessExpires()
	{
		return accessExpires;
	}

	public void setAccessExpires(long time)
	{
		accessExpires = time;
	}

	public boolean isSessionValid()
	{
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/** Starts the login of the Facebook app for a result, which authorizeCallback takes. */
	public void authorize(Activity activity, String[] permissions, DialogListener listener)
	{
		authorizeListener = listener;
		// Only the Facebook app's login is tried here; the SDK falls back to a web dialog when
		// that app is missing, while this stub lets startActivityForResult throw
		// ActivityNotFoundException.
		Intent intent = new Intent("com.facebook.android.LOGIN").setPackage("com.facebook.katana");
		intent.putExtra("client_id", appId);
		intent.putExtra("scope", TextUtils.join(",", permissions));
		activity.startActivityForResult(intent, AUTHORIZE_REQUEST_CODE);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != AUTHORIZE_REQUEST_CODE || authorizeListener == null)
			return;
		DialogListener listener = authorizeListener;
		authorizeListener = null;
		String error = data == null ? null : data.getStringExtra("error");
		if (resultCode == Activity.RESULT_OK && error != null) {
			listener.onFacebookError(new FacebookError(error, data.getIntExtra("error_code", -1)));
		} else if (resultCode == Activity.RESULT_OK) {
			setAccessToken(data.getStringExtra("access_token"));
			long expiresIn = data.getLongExtra("expires_in", 0);
			setAccessExpires(expiresIn == 0 ? 0 : System.currentTimeMillis() + expiresIn * 1000);
			listener.onComplete(data.getExtras());
		} else if (error != null) {
			listener.onError(new DialogError(error));
		} else {
			listener.onCancel();
		}
	}
}
