/*
 * Full-screen activity that makes sure a resource zip has been unpacked into a folder under
 * app-private storage, and downloads it first if it has not. onCreate reads the display size,
 * picks the expected byte size and the remote zip URL for that size, and builds one FileDownloader
 * that writes to external storage. If the unpacked folder already exists, the activity finishes
 * and sends a COMPLETE status event with the folder path through ApkExpansionFile.divExtContext.
 * Otherwise it downloads on a background thread, shows progress in MB, unzips, deletes the zip and
 * sends the same event. A network loss or a failed unzip shows a Retry dialog that starts the
 * download again.
 */
package com.ralsano.apkExpansionFile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;

@SuppressLint("NewApi")
public class DownloaderActivity extends Activity
{	
	/**
	 * Built once in onCreate, so every Retry reuses the same URL and target path.
	 */
	FileDownloader fileDownloader;
	ProgressDialog progressBar;
	/**
	 * Static so that static helpers and background callbacks can reach the last created instance;
	 * set in onCreate before anything uses them.
	 */
	public static Context context;
	public static Activity activity;
	private String savePath = "path";
	public int fullScreenWidth, fullScreenHeight;
	/**
	 * Appended to the external storage root both for the download target and in getSaveFilePath,
	 * so the unzip step reads the same file that was downloaded.
	 */
	public static final String EXP_PATH = File.separator +"Android" + File.separator + "data" + File.separator;
	String remotePath = null;
	String path;
	/**
	 * Expected zip size in bytes for this screen, set by setFileSize; used only for the progress
	 * maximum.
	 */
	long fileSize=0;      
	AlertDialog alertDialog;
	/**
	 * Folder name under getFilesDir; whether this folder exists is the only test of whether the
	 * resources are delivered.
	 */
	public static String destDirectory = "playboypsrhd/";
	/**
	 * Filled in before every COMPLETE event, whose payload carries it.
	 */
	public static String destinationUnzippedFolder = null;
	AlertDialog.Builder alertDialogBuilder;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		// context must be set before the dialog builder below and before expansionFilesDelivered,
		// which both read it.
		context = this;
		activity = this;

		alertDialogBuilder = new AlertDialog.Builder(context);

		progressBar = new ProgressDialog(this);
		progressBar.setCancelable(false);
		progressBar.setTitle("Downloading Resources...");
		progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Both numbers are whole megabytes, because progress and max are set through integer MB
		// conversions.
		progressBar.setProgressNumberFormat("%1d MB / %2d MB");

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		fullScreenWidth = displaymetrics.widthPixels;
		fullScreenHeight = displaymetrics.heightPixels;

		// Must run after the display metrics are read, since it compares width and height. For
		// example, 25712819 / 1048576 truncates to a maximum of 24.
		setFileSize();

		progressBar.setMax((int)(this.fileSize / 1048576L));

		// The URL chosen below is held only in this local variable and is passed straight to
		// FileDownloader.
		String remotePath = null;

		// Each branch accepts both orientations by swapping width and height. For example, a
		// 720x1280 portrait screen picks the 1280x720 zip. These tests match the ones in
		// setFileSize, so the URL and the size agree.
		if((fullScreenWidth ==  1280 && fullScreenHeight == 720) || (fullScreenWidth ==  720 && fullScreenHeight == 1280))
		{
			//1280x720
			remotePath = "http://assets.example/psrpb//1280x720/playboypsrhd.zip";
		}
		else if((fullScreenWidth ==  1280 && fullScreenHeight == 752) || (fullScreenWidth ==  752 && fullScreenHeight == 1280))
		{
			//1280x720
			remotePath = "http://assets.example/psrpb//1280x720/playboypsrhd.zip";
		}
		else if((fullScreenWidth ==  960 && fullScreenHeight == 540) || (fullScreenWidth ==  540 && fullScreenHeight == 960))
		{
			//960x540
			remotePath = "http://assets.example/psrpb//960x540/playboypsrhd.zip";
		}
		else if(((fullScreenWidth <=  1024 && fullScreenWidth >=  976) && (fullScreenHeight >=  552 && fullScreenHeight <= 600)) || ((fullScreenWidth >=  552 && fullScreenWidth <= 600) && (fullScreenHeight <=  1024 && fullScreenHeight >= 976)))
		{
			//1024x600
			if(((fullScreenWidth ==  600) || (fullScreenHeight ==  600)) && ((fullScreenWidth ==  1024) || (fullScreenHeight ==  1024)))
			{
				// The outer test accepts widths 976 to 1024 with heights 552 to 600, or the same
				// swapped, so 1000x580 qualifies. This inner test catches exactly 1024 by 600, and
				// both branches use the same zip.
				remotePath = "http://assets.example/psrpb//1024x600/playboypsrhd.zip";
			}
			else{
				remotePath = "http://assets.example/psrpb//1024x600/playboypsrhd.zip";
			}
		}
		else if((fullScreenWidth ==  800 && fullScreenHeight == 480) || (fullScreenWidth ==  480 && fullScreenHeight == 800))
		{
			//800x480
			remotePath = "http://assets.example/psrpb//800x480/playboypsrhd.zip";
		}
		else if((fullScreenWidth ==  1920 && fullScreenHeight == 1080) || (fullScreenWidth ==  1080 && fullScreenHeight == 1920))
		{
			//1920x1080
			remotePath = "http://assets.example/psrpb//1920x1080/playboypsrhd.zip";
		}
		else if((fullScreenWidth ==  1280 && fullScreenHeight == 800) || (fullScreenWidth ==  800 && fullScreenHeight == 1280))
		{
			//1280x720
			remotePath = "http://assets.example/psrpb//1280x720/playboypsrhd.zip";
		}
		else
		{
			//any other size gets the 1280x720 zip
			remotePath = "http://assets.example/psrpb//1280x720/playboypsrhd.zip";
		}

		// Same location that getSaveFilePath plus the file name gives, which unzipFileFromFolder
		// reads.
		path = Environment.getExternalStorageDirectory()+EXP_PATH+"playboypsrhd.zip";

		System.out.println("path : " + path);
		

		// Created before the delivered check, so it exists for any later Retry.
		fileDownloader = new FileDownloader(remotePath, path, 0, 1048576, this);

		// Delivered means the unpacked folder exists, not that the zip is present.
		if(expansionFilesDelivered())
		{   	
			// finish only schedules the close; the path and event below still run.
			finish();
			File fileDir = new File(context.getFilesDir(),destDirectory);
			destinationUnzippedFolder= fileDir.toString();
			ApkExpansionFile.divExtContext.dispatchStatusEventAsync("COMPLETE", "getExternalStorageDirectory="+destinationUnzippedFolder);
		}
		else
		{
			// With no network the Retry dialog appears, and Retry checks the network again in
			// downloadZipFile.
			if(isNetworkAvailable(this))
			{
				zipFileDownload();
			}
			else 
			if(!isNetworkAvailable(this))
			{
				showAlertDialogBox();
			}
		}
	}

	
	
	/**
	 * Byte count per screen size, using the same size tests as the URL choice in onCreate; any
	 * other size falls back to the 1280x720 value.
	 */
	private void setFileSize() {
		if(fullScreenWidth ==  1280 && fullScreenHeight == 720 || fullScreenWidth ==  720 && fullScreenHeight == 1280)
		{
			//1280x720 25712819L
			this.fileSize = 25712819L;
		}
		else if(fullScreenWidth ==  1280 && fullScreenHeight == 752 || fullScreenWidth ==  752 && fullScreenHeight == 1280)
		{
			//1280x720 25712819L
			this.fileSize = 25712819L;
		}
		else if(fullScreenWidth ==  960 && fullScreenHeight == 540 || fullScreenWidth ==  540 && fullScreenHeight == 960)
		{
			//960x540 18372613L
			this.fileSize = 18372613L;
		}
		else if((fullScreenWidth <=  1024 && fullScreenWidth >=  976) && (fullScreenHeight >=  552 && fullScreenHeight <= 600) || (fullScreenWidth >=  552 && fullScreenWidth <= 600) && (fullScreenHeight <=  1024 && fullScreenHeight >= 976))
		{
			//1024x600 17858653L
			if((fullScreenWidth ==  600  || fullScreenHeight ==  600) && (fullScreenWidth ==  1024  || fullScreenHeight ==  1024))
			{
				//1024x600
				this.fileSize = 17858653L;
			}
			else{
				//1024x600
				this.fileSize = 17858653L;
			}
		}
		else if(fullScreenWidth ==  800 && fullScreenHeight == 480 || fullScreenWidth ==  480 && fullScreenHeight == 800)
		{
			//800x480 12884957L
			this.fileSize = 12884957L;
		}
		else if(fullScreenWidth ==  1920 && fullScreenHeight == 1080 || fullScreenWidth ==  1080 && fullScreenHeight == 1920)
		{
			//1920x1080 39643979L
			this.fileSize = 39643979L;
		}
		else if(fullScreenWidth ==  1280 && fullScreenHeight == 800 || fullScreenWidth ==  800 && fullScreenHeight == 1280)
		{
			//1280x720 25712819L
			this.fileSize = 25712819L;
		}
		else
		{
			//any other size: 1280x720 25712819L
			this.fileSize = 25712819L;
		}

	}

	/**
	 * Checks delivery again, shows the progress dialog on the UI thread, starts the download on a
	 * new thread, then attaches the listener.
	 */
	private void zipFileDownload()
	{
		if(!expansionFilesDelivered())
		{
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					progressBar.show();
				}
			});	
			try
			{
				new Thread(new Runnable() {
					public void run() {
						fileDownloader.download();
					}
				}).start();

				fileDownloader.setNetworkListener(new NetworkListener()
				{
					
					@Override
					public void setLoadingMessage(String loadingMessage)
					{
					}
					
					@Override
					public void setProgress(long value)
					{
						// Bytes become whole MB by truncation, so 5,000,000 bytes shows as 4.
						progressBar.setProgress((int)byteToMB(value));
					}
					
					@Override
					public void onMemoryExceed()
					{
					}
					
					@Override
					public void onFileDownloadComplete(String newFilePath, Object destFile)
					{
					}
					
					@Override
					public void onFileDownloadComplete(String newFilePath)
					{
						// The unzip runs on its own thread so this callback returns at once.
						new Thread(new Runnable() {
							public void run() {
								try
								{
									// The unzip comes first because it sets
									// destinationUnzippedFolder, and finish and COMPLETE are
									// reached only if it succeeds.
									unzipFileFromFolder();
									finish();
									ApkExpansionFile.divExtContext.dispatchStatusEventAsync("COMPLETE", "getExternalStorageDirectory="+ destinationUnzippedFolder);

								} catch (Exception e)
								{
									System.out.println("exception onFileDownloadComplete : "+e.getMessage());
									// showAlertDialogBox posts its dialog to the UI thread, so
									// calling it from this worker thread works.
									showAlertDialogBox();
								}
							}
						}).start();
					}
					
					@Override
					public void onErrorRecieved(byte[] errorMsg)
					{
					}
					
					@Override
					public void onDataRecieved(byte[] data)
					{
					}
					
					@Override
					public void networkNotAvailable()
					{
						// The dialog appears only if the downloader itself also reports no
						// network.
						if(!fileDownloader.isNetworkAvailable())
						{
							showAlertDialogBox();
						}
					}
				});

			} catch (Exception e) {
				System.out.println("exception download file  :"+e.getMessage());
			}
		}
		else
		{
			finish();
			File fileDir = new File(context.getFilesDir(),destDirectory);
			destinationUnzippedFolder= fileDir.toString();
			ApkExpansionFile.divExtContext.dispatchStatusEventAsync("COMPLETE", "getExternalStorageDirectory="+destinationUnzippedFolder);
		}
	}

	public long byteToMB(long byteTransform)
	{
		// Integer division, so 1048575 bytes gives 0.
		final long MEGABYTE = 1024L * 1024L; //1048576
		return byteTransform / MEGABYTE;
	}
	
	/**
	 * Reads the zip from getSaveFilePath, sets destinationUnzippedFolder, unpacks, and deletes the
	 * zip only after a successful unzip.
	 */
	public void unzipFileFromFolder() throws IOException
	{
		String  savedPath =getSaveFilePath();
		String zipFile = savedPath + "playboypsrhd.zip";

		File fileDir = new File(context.getFilesDir(),destDirectory);
		destinationUnzippedFolder= fileDir.toString();
			
		UnzipUtility unzipper = new UnzipUtility();
		try
		{
			unzipper.unzip(zipFile, destinationUnzippedFolder);
		} catch (Exception ex)
		{
			// the zip stays for a Retry, and no COMPLETE is sent
			ex.printStackTrace();
			throw ex;
		}
		File myFile = new File(zipFile);
		if(myFile.exists())
		{
			myFile.delete();
		}		
	}

	/**
	 * Gives the same answer as expansionFilesDelivered: whether the unpacked folder exists.
	 */
	public boolean doesFileExist(String mFileName, long mFileSize, boolean deleteFileOnMismatch) {
		
		File fileForNewFile = new File(context.getFilesDir(), destDirectory);
		return fileForNewFile.exists();
		
	}
	public static String generateSaveFileName(String fileName) {
		System.out.println("generateSaveFileName");
		String path = getSaveFilePath() + File.separator+fileName;
		System.out.println("path : "+path);
		return path;	

	}

	/**
	 * Ends with a separator, because EXP_PATH does, so unzipFileFromFolder appends a bare file
	 * name.
	 */
	public static String getSaveFilePath() {
		File root = Environment.getExternalStorageDirectory();
		String path = root.toString() + EXP_PATH;
		return path;
	}	
	/**
	 * Checked in onCreate and again in zipFileDownload.
	 */
	boolean expansionFilesDelivered() {

		File fileForNewFile = new File(context.getFilesDir(),destDirectory);
		return fileForNewFile.exists();
	}
	/**
	 * True as soon as any network reports CONNECTED; a null manager or a null info array gives
	 * false.
	 */
	public static boolean isNetworkAvailable(Activity ac)
	{
		ConnectivityManager connection = (ConnectivityManager)ac.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connection == null) {
			return false;
		} else {
			NetworkInfo[] info = connection.getAllNetworkInfo();
			if (info != null) {
				for(int index=0; index<info.length; index++) {
					if (info[index].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity and returns true, so the default key handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			finish();
			progressBar.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sets up the builder on the calling thread and posts create and show to the UI thread, so
	 * callers on worker threads can use it. The dialog cannot be cancelled, and Retry leads to
	 * downloadZipFile.
	 */
	public void showAlertDialogBox()
	{
		try
		{
			alertDialogBuilder.setTitle("Downloading Failed");
			alertDialogBuilder.setMessage("An error occurred while downloading. Please check your Network connection or Try Again!!!");
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.setPositiveButton("Retry",new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog,int id)
				{
					downloadZipFile();
				}
			  });
			activity.runOnUiThread(new Runnable() 
			{
				public void run() 
				{	
					alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
			});
		}catch(Exception e)
		{
			System.out.println("error"+e.getMessage());
		}
	}

	/**
	 * Same flow as zipFileDownload without the delivered check: it reuses fileDownloader and sets
	 * a new listener on it.
	 */
	private void downloadZipFile()
	{
		if(isNetworkAvailable(activity))
		{
			try
			{
				activity.runOnUiThread(new Runnable() 
				{
					public void run() 
					{
						progressBar.show();
					}
				});
				new Thread(new Runnable() {
					public void run() {
						fileDownloader.download();
					}
				}).start();

				fileDownloader.setNetworkListener(new NetworkListener() {
					
					@Override
					public void setLoadingMessage(String loadingMessage)
					{
					}
					
					@Override
					public void setProgress(long value) {
						progressBar.setProgress((int)byteToMB(value));
					}
					
					@Override
					public void onMemoryExceed()
					{
					}
					
					@Override
					public void onFileDownloadComplete(String newFilePath, Object destFile)
					{
					}
					
					@Override
					public void onFileDownloadComplete(String newFilePath)
					{
						
						new Thread(new Runnable() {
							public void run() {
								try 
								{
									unzipFileFromFolder();
									finish();
									ApkExpansionFile.divExtContext.dispatchStatusEventAsync("COMPLETE", "getExternalStorageDirectory="+destinationUnzippedFolder);

								} catch (Exception e) {
									System.out.println("Exception.... :"+e.getMessage());
									showAlertDialogBox();
								}
								
							}
						}).start();
					}
					
					@Override
					public void onErrorRecieved(byte[] errorMsg)
					{	
					}
					
					@Override
					public void onDataRecieved(byte[] data)
					{
					}
					
					@Override
					public void networkNotAvailable()
					{
						if(!fileDownloader.isNetworkAvailable())
						{
							showAlertDialogBox();
						}
					}
				});

			} catch (Exception e) {
				System.out.println("Exception showAlertDialogBox :"+e.getMessage());
			}
		}else
		{
			// Without a network the dialog opens again only if the downloader agrees, so each
			// Retry pressed offline shows it once more.
			if(!fileDownloader.isNetworkAvailable())
			{
				showAlertDialogBox();
			}
		}	
	}
	
	/**
	 * Only calls the superclass; the download state is not paused or saved.
	 */
	@Override
	protected void onPause()
	{
	    super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		
	    super.onResume();
	}
}
