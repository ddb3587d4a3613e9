/*
 * Example run of the expansion extension. It sets the Robolectric screen from expansion.screen,
 * default 1280x720, before ExpansionHost builds its activity. It then downloads once and lists the
 * unzipped tree, downloads again, and prints the request count, which
 * deliveredFolderCompletesAtOnce expects to stay unchanged.
 */
package com.ralsano.apkExpansionFile;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The expansion zip extension's example start (see README.md). It does the AIR runtime's part
 * under Robolectric on a screen of -Dexpansion.screen (WIDTHxHEIGHT), serves the folder
 * -Dexpansion.assets as the asset host, calls download, prints every status event and the
 * unzipped files, then calls download again.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpansionExample
{
	@Test
	public void run() throws Exception
	{
		String[] screen = System.getProperty("expansion.screen", "1280x720").split("x");
		// WIDTHxHEIGHT such as 1280x720 becomes the qualifiers w1280dp-h720dp.
		RuntimeEnvironment.setQualifiers("w" + screen[0] + "dp-h" + screen[1] + "dp");
		ExpansionHost host = new ExpansionHost(new File(System.getProperty("expansion.assets", "assets")));
		try
		{
			host.download();
			System.out.println("status event: " + host.nextEvent());
			// Files.walk holds open directory handles, hence try-with-resources.
			try (Stream<Path> files = Files.walk(new File(DownloaderActivity.destinationUnzippedFolder).toPath()))
			{
				files.forEach(file -> System.out.println("unzipped: " + file));
			}
			System.out.println("requests to the asset host: " + host.requests.size() + "; download again");
			host.download();
			System.out.println("status event: " + host.nextEvent());
			System.out.println("requests to the asset host: " + host.requests.size());
		}
		finally
		{
			// Stops the server even when nextEvent gives up after 30 s.
			host.stop();
		}
	}
}
