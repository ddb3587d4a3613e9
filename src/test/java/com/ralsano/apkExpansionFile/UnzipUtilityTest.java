/*
 * Feeds UnzipUtility a file of plain text instead of a zip and checks that unzip throws an
 * IOException and leaves no destination folder.
 */
package com.ralsano.apkExpansionFile;

import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UnzipUtilityTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void unreadableZipThrowsAndLeavesNoDeliveredFolder() throws Exception
	{
		File zip = folder.newFile("playboypsrhd.zip");
		Files.write(zip.toPath(), "not a zip".getBytes());
		File dest = new File(folder.getRoot(), "playboypsrhd");
		try
		{
			new UnzipUtility().unzip(zip.getPath(), dest.getPath());
			// Reached only if unzip returns normally, which fails the test.
			throw new AssertionError("unzip of a broken file returned");
		}
		catch (IOException expected)
		{
		}
		assertFalse(dest.exists());
	}
}
