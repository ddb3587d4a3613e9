/*
 * Runs the expansion extension's download call: it stores the calling context in the static
 * divExtContext, then starts DownloaderActivity from the AIR app's activity and returns null,
 * ignoring args.
 */
package com.ralsano.apkExpansionFile;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ApkExpansionFile implements FREFunction
{
	// DownloaderActivity sends COMPLETE through the context of the last call.
	public static FREContext divExtContext;

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		divExtContext = context;
		Intent intent = new Intent(context.getActivity(), DownloaderActivity.class);
		context.getActivity().startActivity(intent);
		return null;
	}
}
