/*
 * Offers the runtime one function, download, backed by a new ApkExpansionFile on each getFunctions
 * call; dispose releases nothing.
 */
package com.ralsano.apkExpansionFile;

import java.util.HashMap;
import java.util.Map;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

public class ApkExpansionFileExtensionContext extends FREContext
{
	@Override
	public Map<String, FREFunction> getFunctions()
	{
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("download", new ApkExpansionFile());
		return functionMap;
	}

	@Override
	public void dispose()
	{
	}
}
