/*
 * A native function that takes an app id and a flag from the AIR caller, builds the shared
 * Facebook object and restores any saved session from private preferences. If the restored session
 * is not valid, it launches AndroidSSOActivity to sign in. Otherwise it sends the stored token at
 * once as an authorized event. The static fields are how that activity reaches the same Facebook
 * object, preferences and flag.
 */
package com.evnoro.shared.android.sso;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.facebook.android.Facebook;

public class AndroidSSOAuthorizeFunction implements FREFunction 
{
	public static Facebook facebook;
	public static boolean doNativeCheck = false;
	public static SharedPreferences mPrefs;

	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		String appId = "";
		// A failed argument read is only printed, so appId can stay empty and doNativeCheck can
		// keep its value from an earlier call.
		try {
			appId = args[0].getAsString();
			doNativeCheck = args[1].getAsBool();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (FRETypeMismatchException e) {
			e.printStackTrace();
		} catch (FREInvalidObjectException e) {
			e.printStackTrace();
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}
		mPrefs = context.getActivity().getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
		facebook = new Facebook(appId);
		
		String access_token = mPrefs.getString("access_token", null);
		// Zero is the default here and means no expiry was saved, so the Facebook object's own
		// expiry is then left unchanged.
		long expires = mPrefs.getLong("access_expires", 0);
		if(access_token != null)
			facebook.setAccessToken(access_token);
		if(expires != 0)
			facebook.setAccessExpires(expires);
			
		if(!facebook.isSessionValid())
		{
			Intent intent = new Intent(context.getActivity(),AndroidSSOActivity.class);
			context.getActivity().startActivity(intent);	
		}else
		{
			String msg = "token:"+facebook.getAccessToken();
			msg += "expiration:"+facebook.getAccessExpires();
			AndroidSSOExtension.context.dispatchStatusEventAsync("authorized",msg);
		}
		// Results reach the caller only through status events, so no value is returned.
		return null;
	}
}
