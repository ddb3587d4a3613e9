/*
 * Unpacks a zip file into a folder. unzip walks the entries with java.util.zip.ZipFile, makes
 * folders itself and streams each file entry through extractFile in 8 KiB blocks. On a failure,
 * delete removes the whole destination tree, depth first, before the exception is rethrown.
 */
package com.ralsano.apkExpansionFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnzipUtility
{
	/**
	 * Extracts every entry of zipFilePath, sub-folders included, under destDirectory, which is
	 * created when absent. Throws when the zip can't be read or written out, and then removes
	 * destDirectory, as a folder that is there counts as delivered.
	 */
	public void unzip(String zipFilePath, String destDirectory) throws IOException
	{
		File destDir = new File(destDirectory);
		// Opened before the try, so a file that is no zip throws here, before mkdirs, and leaves
		// no folder to delete.
		ZipFile zip = new ZipFile(zipFilePath);
		try
		{
			destDir.mkdirs();
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements())
			{
				ZipEntry entry = entries.nextElement();
				File file = new File(destDir, entry.getName());
				if(entry.isDirectory())
				{
					file.mkdirs();
				}
				else
				{
					// Needed because an entry such as data/big.bin may come without a data/ entry
					// of its own.
					file.getParentFile().mkdirs();
					extractFile(zip.getInputStream(entry), file);
				}
			}
		}
		catch (IOException e)
		{
			delete(destDir);
			throw e;
		}
		finally
		{
			zip.close();
		}
	}

	private void delete(File file)
	{
		// listFiles gives null for a plain file, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}

	private void extractFile(InputStream in, File file) throws IOException
	{
		OutputStream out = new FileOutputStream(file);
		try
		{
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, read);
			}
		}
		finally
		{
			in.close();
			out.close();
		}
	}
}
