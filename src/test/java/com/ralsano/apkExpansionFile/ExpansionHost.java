package com.ralsano.apkExpansionFile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.adobe.fre.FREContext;

import java.io.File;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import org.eclipse.jetty.http.HttpFields;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.UriCompliance;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.resource.ResourceFactory;
import org.robolectric.Robolectric;

/**
 * Does the AIR runtime's part for the expansion extension (creates its context, hands it an
 * activity, calls its functions and collects its status events), and serves the asset host of the
 * zip URLs from a folder on this machine, reached through the JVM's HTTP proxy settings.
 */
class ExpansionHost
{
	/**
	 * Thread-safe, as Jetty adds to it on its own threads while the test reads it.
	 */
	final List<HttpFields> requests = new CopyOnWriteArrayList<HttpFields>();
	final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final FREContext context = new ApkExpansionFileExtension().createContext("");
	/** When set, the host answers as a server without Range support: 200 and the whole file. */
	volatile boolean ignoreRange;
	private final Server server = new Server();

	ExpansionHost(File assets) throws Exception
	{
		HttpConfiguration config = new HttpConfiguration();
		// the zip URLs hold an empty path segment ("psrpb//1280x720")
		config.setUriCompliance(UriCompliance.DEFAULT.with("zip URLs", UriCompliance.Violation.AMBIGUOUS_EMPTY_SEGMENT));
		ServerConnector connector = new ServerConnector(server, new HttpConnectionFactory(config));
		// No port is set, so Jetty binds a free one, which getLocalPort reads back after start.
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		ResourceHandler files = new ResourceHandler();
		files.setBaseResource(ResourceFactory.of(files).newResource(assets.toPath()));
		server.setHandler(new Handler.Wrapper(files)
		{
			@Override
			public boolean handle(Request request, Response response, Callback callback) throws Exception
			{
				// Headers are recorded before serving, so a request for a missing file is counted
				// too.
				requests.add(request.getHeaders());
				if (!ignoreRange)
					return super.handle(request, response, callback);
				// A copy of the headers without Range, which the wrapped request reports, so
				// ResourceHandler answers 200 with the whole file.
				HttpFields withoutRange = HttpFields.build(request.getHeaders()).remove(HttpHeader.RANGE).asImmutable();
				return super.handle(new Request.Wrapper(request)
				{
					@Override
					public HttpFields getHeaders()
					{
						return withoutRange;
					}
				}, response, callback);
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(connector.getLocalPort()));
		// a device's external storage has this folder
		new File(Environment.getExternalStorageDirectory(), DownloaderActivity.EXP_PATH).mkdirs();
		// ApkExpansionFile.call uses getActivity, so the activity must be set before download.
		context.setActivity(activity);
		context.setStatusEventListener((code, level) -> events.add(code + " " + level));
	}

	/** Calls "download" and launches the activity it started, as Android would. */
	DownloaderActivity download()
	{
		context.getFunctions().get("download").call(context, null);
		// Takes the intent that call just started and runs it through create, start and resume.
		return Robolectric.buildActivity(DownloaderActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
	}

	/** Waits for the next status event, running the main thread's work meanwhile. */
	String nextEvent() throws InterruptedException
	{
		idleUntil("status event", () -> !events.isEmpty());
		return events.poll();
	}

	/** Runs the main thread's work until done holds, for 30 s at most. */
	void idleUntil(String what, BooleanSupplier done) throws InterruptedException
	{
		for (int i = 0; i < 600; i++)
		{
			// Idled before each check, so main-thread work posted meanwhile runs and can satisfy
			// done; 600 rounds of 50 ms make the 30 s.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("no " + what + " in 30 s");
	}

	void stop() throws Exception
	{
		server.stop();
	}
}
