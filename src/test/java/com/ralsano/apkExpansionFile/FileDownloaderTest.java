/*
 * Exercises FileDownloader against ExpansionHost serving 300,000 random bytes, with 100,000-byte
 * chunks and a Recorder as its NetworkListener. The cases cover resuming from a partial file, a
 * complete file, a server ignoring Range, percent progress, the remote size, custom headers,
 * cancel and pause, and failures reported through networkNotAvailable.
 */
package com.ralsano.apkExpansionFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest
{
	/**
	 * Its host is never resolved: ExpansionHost's proxy settings send the request to the local
	 * server, which serves /files/remote.bin from the assets folder.
	 */
	private static final String URL = "http://assets.example/files/remote.bin";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final byte[] remote = new byte[300000];
	private ExpansionHost host;
	private File local;
	private FileDownloader downloader;
	private final Recorder recorder = new Recorder();

	/** Records what the downloader tells its listener; it can cancel or pause on a progress value. */
	private class Recorder implements NetworkListener
	{
		final List<Long> progress = new ArrayList<Long>();
		int completes, networkNotAvailable;
		Runnable onProgress = () -> { };

		public void onDataRecieved(byte[] data) { }
		public void onFileDownloadComplete(String fileName) { completes++; }
		public void onFileDownloadComplete(String fileName, Object fd) { completes++; }
		public void onMemoryExceed() { }
		public void onErrorRecieved(byte[] data) { }
		public void setProgress(long downloaded) { progress.add(downloaded); onProgress.run(); }
		public void setLoadingMessage(String msg) { }
		public void networkNotAvailable() { networkNotAvailable++; }
	}

	@Before
	public void serveTheFile() throws Exception
	{
		new Random(3).nextBytes(remote);
		File served = new File(folder.newFolder("assets", "files"), "remote.bin");
		Files.write(served.toPath(), remote);
		host = new ExpansionHost(new File(folder.getRoot(), "assets"));
		local = new File(folder.getRoot(), "local.bin");
		// The 100000 is the chunk size, as the resume test's first Range, 100000 bytes from offset
		// 50000, shows.
		downloader = new FileDownloader(URL, local.getPath(), 0, 100000, host.activity);
		downloader.setNetworkListener(recorder);
	}

	@After
	public void stopServer() throws Exception
	{
		host.stop();
	}

	private void assertWhole() throws Exception
	{
		assertArrayEquals(remote, Files.readAllBytes(local.toPath()));
		// Two complete callbacks in all, counting both overloads.
		assertEquals(2, recorder.completes);
	}

	@Test
	public void downloadResumesFromThePartialFileChunkByChunk() throws Exception
	{
		// With 50,000 bytes on disk the chunks start at 50000, 150000 and 250000, the last ending
		// at 299999, hence three requests. Without the flag, progress counts bytes and ends at
		// 300000.
		Files.write(local.toPath(), Arrays.copyOf(remote, 50000));

		downloader.download();

		assertWhole();
		assertEquals("bytes=50000-149999", host.requests.get(0).get("Range"));
		assertEquals(3, host.requests.size());
		assertEquals(Long.valueOf(300000), recorder.progress.get(recorder.progress.size() - 1));
	}

	@Test
	public void completeFileIsReportedCompleteWithoutABody() throws Exception
	{
		Files.write(local.toPath(), remote);

		downloader.download();

		assertWhole();
		// One request finds the file complete, and with no body there is no progress.
		assertEquals(1, host.requests.size());
		assertTrue(recorder.progress.isEmpty());
	}

	@Test
	public void serverWithoutRangeSupportStartsThePartialFileOver() throws Exception
	{
		// The first download must still end whole though the server sends the full file with 200;
		// the second, with the flag, leaves isResume false.
		host.ignoreRange = true;
		Files.write(local.toPath(), Arrays.copyOf(remote, 50000));
		downloader.download();
		assertWhole();

		Files.write(local.toPath(), Arrays.copyOf(remote, 50000));
		downloader.intialize(URL, local.getPath(), 0, 100000);
		downloader.download(true);
		assertArrayEquals(remote, Files.readAllBytes(local.toPath()));
		assertFalse(downloader.isResume);
	}

	@Test
	public void downloadWithFlagReportsPercentages() throws Exception
	{
		downloader.download(true);

		assertWhole();
		// isResume is true after a normal ranged run, unlike the Range-ignoring server case.
		assertTrue(downloader.isResume);
		assertEquals(Long.valueOf(100), recorder.progress.get(recorder.progress.size() - 1));
		// With the flag, progress is a percentage ending at 100.
		for (long percent : recorder.progress)
			assertTrue(percent >= 0 && percent <= 100);
	}

	@Test
	public void remoteSizeComesFromTheServerAndIsZeroOnFailure() throws Exception
	{
		assertEquals(300000, downloader.downloadFileSize(URL));
		// A missing file gives 0 rather than an exception.
		assertEquals(0, downloader.downloadFileSize("http://assets.example/files/missing.bin"));
	}

	@Test
	public void headersGoWithEveryRequestAndCancelOrPauseKeepThePartialFile() throws Exception
	{
		downloader.setHeaders("X-Session", "s1");
		// Cancel on the first progress report stops the download and leaves a partial file, which
		// the next download resumes.
		recorder.onProgress = () -> downloader.setCancelRequest(true);
		downloader.download();
		long canceledAt = local.length();
		assertTrue(canceledAt > 0 && canceledAt < remote.length);

		downloader.setCancelRequest(false);
		// Pause on progress also keeps what arrived, and the next run continues from it.
		recorder.onProgress = () -> downloader.pauseDownloading();
		downloader.download();
		assertTrue(local.length() > canceledAt && local.length() < remote.length);

		recorder.onProgress = () -> { };
		downloader.download();
		assertWhole();
		for (int i = 0; i < host.requests.size(); i++)
			assertEquals("s1", host.requests.get(i).get("X-Session"));
	}

	@Test
	public void failuresCallNetworkNotAvailableAndAreLogged() throws Exception
	{
		// With the server stopped, the proxy connection is refused; the failure is logged and
		// reported once.
		host.stop();
		downloader.download();
		assertEquals(1, recorder.networkNotAvailable);
		String log = downloader.getLog();
		assertTrue(log, log.contains("Connection refused"));

		ConnectivityManager connectivity = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, networkNotAvailable is called again, but the unchanged log shows
		// that no connection was tried.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		downloader.download();
		assertEquals(2, recorder.networkNotAvailable);
		assertEquals(log, downloader.getLog());
		assertFalse(recorder.completes > 0);
	}

	@Test
	public void missingRemoteFileIsReported() throws Exception
	{
		downloader.intialize("http://assets.example/files/missing.bin", local.getPath(), 0, 100000);
		downloader.download();
		// Both the byte and the percent modes report the missing file through networkNotAvailable,
		// never as complete.
		downloader.download(true);
		assertEquals(2, recorder.networkNotAvailable);
		assertEquals(0, recorder.completes);
	}
}
