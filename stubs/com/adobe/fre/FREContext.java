// Stand-in for the Adobe AIR runtime's extension API (com.adobe.fre), which no registry serves.
// The host hands the context the app's activity and listens to its status events, which the
// runtime passes on to the ActionScript side.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext
{
	public interface StatusEventListener
	{
		public void onStatusEvent(String code, String level);
	}

	private Activity activity;
	private StatusEventListener statusEventListener;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity()
	{
		return activity;
	}

	/**
	 * Calls the listener at once on the calling thread, unlike AIR, which delivers the event to
	 * ActionScript later.
	 */
	public void dispatchStatusEventAsync(String code, String level)
	{
		if (statusEventListener != null)
			statusEventListener.onStatusEvent(code, level);
	}

	/** Host side: the activity the extension runs in. */
	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}

	/** Host side: where status events go. */
	public void setStatusEventListener(StatusEventListener listener)
	{
		statusEventListener = listener;
	}
}
