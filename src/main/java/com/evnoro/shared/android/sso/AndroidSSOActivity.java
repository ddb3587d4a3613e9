/*
 * Runs the Facebook sign-in flow in an Android activity and reports each outcome to the AIR side
 * as status events through the shared extension context. It reads the static Facebook object,
 * preferences and doNativeCheck flag that AndroidSSOAuthorizeFunction sets, so that function must
 * run first. On success the token and expiry are saved to preferences so a later authorize call
 * can restore them. Once the sign-in result returns through onActivityResult, the activity closes.
 */
package com.evnoro.shared.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public class AndroidSSOActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String msg = "There is no valid Facebook session, authorization required.";
		// This event fires on every creation. When doNativeCheck is false no authorization is
		// started here and the activity closes at once.
		AndroidSSOExtension.context.dispatchStatusEventAsync("noSession",msg);
		//login + extra permissions
		if(AndroidSSOAuthorizeFunction.doNativeCheck)
			AndroidSSOAuthorizeFunction.facebook.authorize(this, new String[] { "email", "publish_stream" }, new Facebook.DialogListener() {
				public void onComplete(Bundle values) {
					// Both values are written under the same keys that AndroidSSOAuthorizeFunction
					// reads back, so a later call can skip sign-in while the session is valid.
					SharedPreferences.Editor editor = AndroidSSOAuthorizeFunction.mPrefs.edit();
					editor.putString("access_token", AndroidSSOAuthorizeFunction.facebook.getAccessToken());
					editor.putLong("access_expires", AndroidSSOAuthorizeFunction.facebook.getAccessExpires());
					editor.commit();
					// The two fields are joined with no separator, so the message reads
					// token:<token>expiration:<expiry> as one run of text.
					String msg = "token:"+AndroidSSOAuthorizeFunction.facebook.getAccessToken();
					msg += "expiration:"+AndroidSSOAuthorizeFunction.facebook.getAccessExpires();
					AndroidSSOExtension.context.dispatchStatusEventAsync("authorized",msg);
				}
	
				public void onFacebookError(FacebookError error) {
					Log.e("Facebook", "Facebook error: " + error.getMessage() +
							" : " + error.getErrorCode() + " : " + error.toString());
					AndroidSSOExtension.context.dispatchStatusEventAsync("facebookError",error.getMessage());
				}
	
				public void onError(DialogError e) {
					Log.e("Facebook", "Dialog error");
					AndroidSSOExtension.context.dispatchStatusEventAsync("dialogError","Something is wrong in fb UI.");
				}
	
				public void onCancel() {
					AndroidSSOExtension.context.dispatchStatusEventAsync("canceled","User canceled.");
				}
			});
		else
			finish();
	}
	
	@Override  
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the sign-in result to the Facebook object so it can call the listener above, and
		// only then closes the activity.
		AndroidSSOAuthorizeFunction.facebook.authorizeCallback(requestCode, resultCode, data);
		finish();
	}
	
	
}
