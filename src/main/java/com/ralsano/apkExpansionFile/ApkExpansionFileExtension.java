/*
 * Entry point for an Adobe AIR native extension: every createContext call returns a new
 * ApkExpansionFileExtensionContext, and initialize and dispose do nothing.
 */
package com.ralsano.apkExpansionFile;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class ApkExpansionFileExtension implements FREExtension
{
    public static final String TAG = "NotificationExtension";
    
    public void initialize()
    {
    }
    
    public FREContext createContext(String extId)
    {
        return new ApkExpansionFileExtensionContext();
    }
    
    public void dispose()
    {
    }
    
}
