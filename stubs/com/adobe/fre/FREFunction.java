// Stand-in for the Adobe AIR runtime's extension API (com.adobe.fre), which no registry serves.
// The runtime looks a function up by name in FREContext.getFunctions() and calls it.
package com.adobe.fre;

public interface FREFunction
{
	public FREObject call(FREContext context, FREObject[] args);
}
