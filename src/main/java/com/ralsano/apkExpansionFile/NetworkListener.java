/*
 * Callbacks FileDownloader drives: setProgress with bytes or percent, both onFileDownloadComplete
 * overloads on finish, networkNotAvailable on failure.
 */
package com.ralsano.apkExpansionFile;

public interface NetworkListener
{
	public void onDataRecieved(byte[] data);
	public void onFileDownloadComplete(String fileName);
	public void onFileDownloadComplete(String fileName, Object fd);
	public void onMemoryExceed();
	public void onErrorRecieved(byte[] data);
	public void setProgress(long downloaded);
	public void setLoadingMessage(String msg);
	public void networkNotAvailable();
}
