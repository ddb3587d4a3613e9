/*
 * Example run of the sign-on extension under Robolectric, printing what the runtime would relay to
 * ActionScript. If the first login succeeds, the session it stores lets the second authorize call
 * report authorized without starting an activity.
 */
package com.evnoro.shared.android.sso;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Facebook sign-on extension's example start (see README.md). It does the AIR runtime's part
 * under Robolectric: creates the extension's context, hands it an activity, calls isInstalled and
 * authorize twice, and prints every status event. Between the two calls it opens the activity that
 * authorize started and answers the login with -Dsso.token and -Dsso.expiresIn, or cancels it
 * with -Dsso.cancel=true.
 */
@RunWith(RobolectricTestRunner.class)
public class SsoExample
{
	@Test
	public void run() throws Exception
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FREContext context = new AndroidSSOExtension().createContext("");
		context.setActivity(activity);
		context.setStatusEventListener((code, level) -> System.out.println("status event: " + code + " " + level));
		Map<String, FREFunction> functions = context.getFunctions();

		// isInstalled answers with a string, "1" when the com.facebook.katana package is installed
		// and "0" otherwise.
		FREObject installed = functions.get("isInstalled").call(context, new FREObject[0]);
		System.out.println("isInstalled returned " + installed.getAsString());

		// appId defaults to an empty string and doNativeCheck to true; the same two arguments go
		// to both calls.
		FREObject[] args = { FREObject.newObject(System.getProperty("sso.appId", "")),
				FREObject.newObject(Boolean.parseBoolean(System.getProperty("sso.doNativeCheck", "true"))) };
		for (int call = 1; call <= 2; call++)
		{
			System.out.println("authorize, call " + call);
			functions.get("authorize").call(context, args);
			Intent started = shadowOf(activity).getNextStartedActivity();
			// Nothing started means a stored, unexpired session was reported as authorized.
			if (started == null)
				continue;
			System.out.println("started " + started.getComponent().getClassName());
			// On the second call the started activity is only printed, never opened.
			if (call == 2)
				continue;
			AndroidSSOActivity sso = Robolectric.buildActivity(AndroidSSOActivity.class, started).setup().get();
			Intent login = shadowOf(sso).getNextStartedActivity();
			// With doNativeCheck false, AndroidSSOActivity starts no login, so there is nothing to
			// answer.
			if (login == null)
				continue;
			// A canceled result with no data is reported as canceled. Otherwise sso.token and
			// sso.expiresIn (default 0) go in as the login's access_token and expires_in.
			if (Boolean.parseBoolean(System.getProperty("sso.cancel")))
				shadowOf(sso).receiveResult(login, Activity.RESULT_CANCELED, null);
			else
				shadowOf(sso).receiveResult(login, Activity.RESULT_OK, new Intent()
						.putExtra("access_token", System.getProperty("sso.token"))
						.putExtra("expires_in", Long.parseLong(System.getProperty("sso.expiresIn", "0"))));
		}
	}
}
