/*
 * Hands the AIR runtime the sign-on extension's functions by the names ActionScript uses,
 * authorize and isInstalled. Each getFunctions call builds fresh function objects, and dispose
 * releases nothing.
 */
package com.evnoro.shared.android.sso;

import java.util.HashMap;
import java.util.Map;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

public class AndroidSSOContext extends FREContext 
{
	@Override
	public Map<String, FREFunction> getFunctions() 
	{
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("authorize", new AndroidSSOAuthorizeFunction());
		functionMap.put("isInstalled", new AndroidSSOIsInstalledFunction());
		return functionMap;
	}

	@Override
	public void dispose() 
	{
	}
}
