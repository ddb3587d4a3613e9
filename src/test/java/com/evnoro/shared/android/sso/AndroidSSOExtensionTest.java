/*
 * Drives the sign-on extension under Robolectric as the AIR runtime would, recording each status
 * event as "code level". Sessions live in the facebook-session preferences as access_token and
 * access_expires. An unexpired session is reported as authorized at once. Otherwise authorize
 * dispatches noSession and starts AndroidSSOActivity, and the login result, answered through
 * Robolectric's shadows, picks the next event and whether a session is stored.
 */
package com.evnoro.shared.android.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AndroidSSOExtensionTest
{
	private Activity host;
	private FREContext context;
	/**
	 * Filled at once, since the stub's dispatchStatusEventAsync calls the listener on the calling
	 * thread, so asserts can read it straight after a call.
	 */
	private final List<String> events = new ArrayList<String>();

	@Before
	public void createContextAsTheRuntimeDoes()
	{
		host = Robolectric.buildActivity(Activity.class).setup().get();
		context = new AndroidSSOExtension().createContext("");
		context.setActivity(host);
		context.setStatusEventListener((code, level) -> events.add(code + " " + level));
	}

	private FREObject call(String function, FREObject... args)
	{
		// An unknown name gives null from the map and a NullPointerException here.
		return context.getFunctions().get(function).call(context, args);
	}

	private void authorize(boolean doNativeCheck) throws Exception
	{
		call("authorize", FREObject.newObject("app-id"), FREObject.newObject(doNativeCheck));
	}

	private SharedPreferences session()
	{
		return host.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
	}

	/** Opens the AndroidSSOActivity that authorize started, as Android would. */
	private AndroidSSOActivity openLogin()
	{
		// Robolectric records started intents rather than launching them, so the target is checked
		// and the activity is built here.
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(AndroidSSOActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(AndroidSSOActivity.class, started).setup().get();
	}

	/** Answers the login that the activity started for a result. */
	private void answerLogin(AndroidSSOActivity login, int resultCode, Intent data)
	{
		ShadowActivity shadow = shadowOf(login);
		// Delivers the result to the login request that the activity itself started.
		shadow.receiveResult(shadow.getNextStartedActivity(), resultCode, data);
	}

	@Test
	public void isInstalledTellsWhetherTheFacebookAppIsThere() throws Exception
	{
		assertEquals("0", call("isInstalled").getAsString());

		PackageInfo facebookApp = new PackageInfo();
		facebookApp.packageName = "com.facebook.katana";
		facebookApp.applicationInfo = new ApplicationInfo();
		facebookApp.applicationInfo.packageName = facebookApp.packageName;
		// Installing the package in the shadow package manager flips the answer from "0" to "1".
		// Each call also dispatches facebookInstalledCheckComplete with that digit as level.
		shadowOf(host.getPackageManager()).installPackage(facebookApp);

		assertEquals("1", call("isInstalled").getAsString());
		assertEquals(List.of("facebookInstalledCheckComplete 0", "facebookInstalledCheckComplete 1"), events);
	}

	@Test
	public void storedSessionIsAuthorizedWithoutLogin() throws Exception
	{
		long expires = System.currentTimeMillis() + 3600000;
		session().edit().putString("access_token", "stored").putLong("access_expires", expires).commit();

		authorize(true);

		// Token and expiry are joined in the level with no separator, the expiry in milliseconds.
		assertEquals(List.of("authorized token:storedexpiration:" + expires), events);
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void loginStoresTheSessionForTheNextCall() throws Exception
	{
		authorize(true);
		AndroidSSOActivity login = openLogin();
		answerLogin(login, Activity.RESULT_OK,
				new Intent().putExtra("access_token", "fresh").putExtra("expires_in", 3600L));

		// Read back because the expiry is set when the login returns, so the test can't know it in
		// advance.
		long expires = session().getLong("access_expires", 0);
		assertEquals("fresh", session().getString("access_token", null));
		assertTrue(expires > System.currentTimeMillis());
		assertEquals("noSession", events.get(0).split(" ")[0]);
		assertEquals("authorized token:freshexpiration:" + expires, events.get(1));
		assertTrue(login.isFinishing());

		// The second call finds the stored session, repeats events[1] exactly and starts nothing.
		authorize(true);
		assertEquals(events.get(1), events.get(2));
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void expiredSessionOpensTheLogin() throws Exception
	{
		// 1000 ms after the epoch is long past, so this session counts as expired.
		session().edit().putString("access_token", "old").putLong("access_expires", 1000).commit();

		authorize(true);

		openLogin();
		assertEquals("noSession", events.get(0).split(" ")[0]);
	}

	@Test
	public void withoutNativeCheckNoLoginIsRun() throws Exception
	{
		authorize(false);

		AndroidSSOActivity login = openLogin();
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(1, events.size());
		assertTrue(login.isFinishing());
	}

	@Test
	public void failedLoginsAreReportedAndCloseTheActivity() throws Exception
	{
		// Each round adds two events, a first one and then the outcome, so the outcomes sit at
		// indexes 1, 3 and 5.
		Intent[] results = { null, new Intent().putExtra("error", "refused"), new Intent().putExtra("error", "no page") };
		int[] resultCodes = { Activity.RESULT_CANCELED, Activity.RESULT_OK, Activity.RESULT_CANCELED };
		for (int i = 0; i < results.length; i++)
		{
			authorize(true);
			AndroidSSOActivity login = openLogin();
			answerLogin(login, resultCodes[i], results[i]);
			assertTrue(login.isFinishing());
		}
		// Cancel without data, an error with RESULT_OK and an error with RESULT_CANCELED give
		// canceled, facebookError with the error text, and dialogError with a fixed text.
		assertEquals("canceled User canceled.", events.get(1));
		assertEquals("facebookError refused", events.get(3));
		assertEquals("dialogError Something is wrong in fb UI.", events.get(5));
		assertNull(session().getString("access_token", null));
	}
}
