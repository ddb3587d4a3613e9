/*
 * Checks whether the Facebook app package is installed and reports "1" or "0" both as a status
 * event and as the returned string.
 */
package com.evnoro.shared.android.sso;

import android.content.pm.PackageManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class AndroidSSOIsInstalledFunction implements FREFunction 
{
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		String msg = "0";
		try {
			PackageManager 	pm = context.getActivity().getPackageManager();
			// This call is used only for its exception: a missing package throws
			// NameNotFoundException, which leaves msg as "0".
			pm.getApplicationInfo("com.facebook.katana", 0);
			msg = "1";
		} catch (PackageManager.NameNotFoundException e) {
			// Facebook app is not installed
		}
		
		context.dispatchStatusEventAsync("facebookInstalledCheckComplete",msg);
		FREObject returnValue = null;
		try 
		{
			// If wrapping fails, null is returned even though the event has already been sent.
			returnValue = FREObject.newObject(msg);
		} catch (FREWrongThreadException e) 
		{ e.printStackTrace(); }
		
		return returnValue;
	}

}
