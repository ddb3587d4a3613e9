// Stand-in for the Adobe AIR runtime's extension API (com.adobe.fre), which no registry serves.
// The runtime loads the extension, calls createContext and later dispose.
package com.adobe.fre;

public interface FREExtension
{
	public void initialize();

	public FREContext createContext(String contextType);

	public void dispose();
}
