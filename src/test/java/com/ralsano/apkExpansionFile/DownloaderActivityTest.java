/*
 * Runs DownloaderActivity end to end under Robolectric against ExpansionHost, which serves a zip
 * built in a temporary folder at the 1280x720 path. The tests check that the zip arrives in 1 MiB
 * ranged requests, is unzipped into a folder under getFilesDir() and then deleted, and that
 * COMPLETE carries that folder. A broken zip, an already delivered folder and a missing network
 * each take their own path.
 */
package com.ralsano.apkExpansionFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp")
public class DownloaderActivityTest
{
	@Rule
	public TemporaryFolder assets = new TemporaryFolder();

	/**
	 * 1,500,000 random bytes barely shrink under deflate, so the zip passes 1 MiB and needs a
	 * second ranged request; the fixed seed keeps the zip the same on every run.
	 */
	private final byte[] big = new byte[1500000];
	private ExpansionHost host;
	private File unzipped;

	@Before
	public void serveTheZip() throws Exception
	{
		new Random(7).nextBytes(big);
		File zip = new File(assets.getRoot(), "psrpb/1280x720/playboypsrhd.zip");
		zip.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("readme.txt"));
		out.write("hello".getBytes());
		out.putNextEntry(new ZipEntry("data/"));
		out.putNextEntry(new ZipEntry("data/big.bin"));
		out.write(big);
		out.close();
		host = new ExpansionHost(assets.getRoot());
		// The existence of this folder is what the activity treats as already delivered, as
		// deliveredFolderCompletesAtOnce shows.
		unzipped = new File(host.activity.getFilesDir(), "playboypsrhd");
	}

	@After
	public void stopServer() throws Exception
	{
		host.stop();
	}

	private void assertDownloadedAndUnzipped(DownloaderActivity downloader) throws Exception
	{
		// The level carries the unzipped folder's path after getExternalStorageDirectory=.
		assertEquals("COMPLETE getExternalStorageDirectory=" + unzipped, host.nextEvent());
		assertEquals("hello", new String(Files.readAllBytes(new File(unzipped, "readme.txt").toPath())));
		assertArrayEquals(big, Files.readAllBytes(new File(unzipped, "data/big.bin").toPath()));
		// The downloaded zip at downloader.path is removed once it is unzipped.
		assertFalse(new File(downloader.path).exists());
		assertTrue(downloader.isFinishing());
	}

	@Test
	public void downloadFetchesTheZipInRangesAndUnzipsIt() throws Exception
	{
		DownloaderActivity downloader = host.download();

		ViewGroup content = downloader.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof FrameLayout);
		assertEquals("Downloading Resources...", shadowOf(downloader.progressBar).getTitle());
		assertDownloadedAndUnzipped(downloader);
		assertEquals(2, host.requests.size());
		// The second request asks for bytes 1048576 to 2097151, a second 1 MiB block, which covers
		// the rest of the roughly 1.5 MB zip; there is no third request.
		assertEquals("bytes=1048576-2097151", host.requests.get(1).get("Range"));
		assertEquals(24, downloader.progressBar.getMax());
	}

	@Test
	@Config(qualifiers = "w1920dp-h1200dp")
	public void unlistedScreenSizeGetsThe1280x720Zip() throws Exception
	{
		// Only the 1280x720 zip exists on the host, so passing here shows that a 1920x1200 screen
		// falls back to it.
		DownloaderActivity downloader = host.download();

		assertDownloadedAndUnzipped(downloader);
		assertEquals(24, downloader.progressBar.getMax());
	}

	@Test
	public void brokenZipIsNotDeliveredAndRetryIsOffered() throws Exception
	{
		File zip = new File(assets.getRoot(), "psrpb/1280x720/playboypsrhd.zip");
		byte[] bytes = Files.readAllBytes(zip.toPath());
		// the second file's local header loses its signature, so unzip stops after the first file
		bytes[new String(bytes, "ISO-8859-1").indexOf("data/big.bin") - 30] ^= 1;
		Files.write(zip.toPath(), bytes);

		DownloaderActivity downloader = host.download();

		host.idleUntil("failure dialog", () -> downloader.alertDialog != null);
		assertEquals("Downloading Failed", shadowOf(downloader.alertDialog).getTitle());
		assertTrue(host.events.isEmpty());
		// UnzipUtility wrote readme.txt before failing and then deleted the whole folder, so
		// nothing counts as delivered; the zip stays for a retry.
		assertFalse(unzipped.exists());
		assertTrue(new File(downloader.path).exists());
	}

	@Test
	public void deliveredFolderCompletesAtOnce() throws Exception
	{
		unzipped.mkdirs();

		DownloaderActivity downloader = host.download();

		// poll, not nextEvent: COMPLETE is already there when setup returns, and no request was
		// made.
		assertEquals("COMPLETE getExternalStorageDirectory=" + unzipped, host.events.poll());
		assertTrue(downloader.isFinishing());
		assertTrue(host.requests.isEmpty());
	}

	@Test
	public void withoutNetworkRetryDownloadsOnceItIsBack() throws Exception
	{
		ConnectivityManager connectivity = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network makes the activity show the failure dialog before any request.
		shadowOf(connectivity).setActiveNetworkInfo(null);

		DownloaderActivity downloader = host.download();

		AlertDialog failed = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Downloading Failed", shadowOf(failed).getTitle());
		assertTrue(host.requests.isEmpty());

		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Retry with the network back; idling the main looper lets the click's work run.
		failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertDownloadedAndUnzipped(downloader);
	}
}
