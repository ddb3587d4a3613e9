/*
 * An extension entry point that keeps the most recently created context in a static field, which
 * the other classes use to send status events.
 */
package com.evnoro.shared.android.sso;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AndroidSSOExtension implements FREExtension 
{
	public static FREContext context;

	@Override
	public void initialize() 
	{
		
	}

	@Override
	public FREContext createContext(String extId) 
	{
		context = new AndroidSSOContext();
		return context;
	}

	@Override
	public void dispose() 
	{
	}	

}
