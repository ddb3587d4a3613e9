/*
 * Fetches a remote file over HTTP into a local file, resuming from the local file's current length
 * by sending successive Range requests of chunksize bytes and appending each response body. The
 * download methods share the fields url, conn, in and out with pauseDownloading, which may close
 * them from another thread, while setCancelRequest flips a volatile flag that the loops poll. The
 * total size is read from the number after the slash in Content-Range, or from Content-Length when
 * that header is absent. Progress, completion and failure go to the optional NetworkListener;
 * download() reports raw byte counts and download(boolean) reports a percentage.
 */
package com.ralsano.apkExpansionFile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/* 
 Downloads a remote file in ranged chunks, appending to a local file.
 */

@SuppressLint ({ "ParserError", "ShowToast" })
public class FileDownloader
{
	// Volatile so a cancel set from another thread is seen by the read loop without locking; it is
	// checked after each buffer write and again between chunks.
	private volatile boolean cancelRequest;
	// Exception messages from the download methods are appended here with no separator, so the
	// text grows for the life of the instance.
	private String log = "";

	// Number of bytes asked for in each Range request.
	private int chunksize;
	private boolean					isCancel				= false;
	// Overwritten on every accepted chunk response and stays 0 until the first one arrives.
	private long					totalFileSize	= 0;
	// Carries over between download calls on the same instance; only intialize resets it.
	private long					downloadedFileSize		= 0;
	
	private Context context = null;     
	boolean notifyProgress = true; 
	// Request headers sent with every connection
	protected Hashtable <Object, Object>		headers							= new Hashtable <Object, Object>();
	URL url = null;
	HttpURLConnection conn = null;
	InputStream in;
	OutputStream out;
	
	public String remoteName;
	public String localName;
    // Read only by connectionType.
    private int connection;
	NetworkListener listener; 
	public boolean isDownloadCompleted  = false;
	public boolean isResume  = false;
	
	public String getLog(){
		return log;
	}
	
	// The context is kept for isNetworkAvailable, which every download call checks before opening
	// the file.
	public FileDownloader(String rName,String fileName ,int  connect, int chunkSize, Context con)
	{
		intialize(rName,fileName, connect,chunkSize);
		context = con;
	}

	// Resetting both counters lets one instance be pointed at a new file; otherwise leftover
	// counts from an earlier file would feed the completion checks.
	public void intialize(String rName, String fileName, int conn, int chunkSize)
	{
		remoteName = rName;
		localName = fileName;
		connection = conn;
		chunksize = chunkSize;
		totalFileSize = 0;
		downloadedFileSize = 0;
	}

	public void setNetworkListener(NetworkListener listner) {
		this.listener= listner;
		
	}
	
	public long getTotalFileSize(){
		return totalFileSize;
	}
	
	public void setHeaders(String key, String value){
		headers.put(key,value);
	}
	
	public String getHeaders(){
		return headers.toString();
	}
	
	// Empty as written; both download methods and downloadFileSize call it before building
	// requests, so headers added here would reach every connection.
	public void initCMSApiHttpHeaders(){
		
	}
	
	// Returns true at the first network found in the CONNECTED state, and false when the system
	// service is missing or no network is connected.
	public boolean isNetworkAvailable() {
		boolean available = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null == connectivityManager)
			return available;
		android.net.NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
		if (netInfo != null)
			for (int i = 0; i < netInfo.length; i++)
				if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
					available = true;
					return available;

				}
		return available;
	}
	
	// Probes the size with one request that carries the stored headers but no Range. Any
	// exception, including a missing or non-numeric length header, is swallowed and 0 is returned,
	// as it is for any status other than 200, 206 or 416.
	public int downloadFileSize(String filePath){
		int remoteFileSize = 0;
    try {
			
            initCMSApiHttpHeaders();
			url = new URL(filePath);
			conn = (HttpURLConnection) url.openConnection();
			Enumeration <Object> enu = headers.keys();
			while (enu.hasMoreElements()) {
				String key = enu.nextElement().toString();
				conn.setRequestProperty(key, headers.get(key).toString());
			}
			conn.connect();
			
			// Get a content length value if a server supports the content length method
			int r = conn.getResponseCode();
			if (r == HttpURLConnection.HTTP_OK || r == HttpURLConnection.HTTP_PARTIAL || r == 416)
			{
				// For a header of "bytes 0-99/5000" the text after the slash, 5000, is taken as
				// the total.
				String headerRange = conn.getHeaderField("Content-Range");
				if(headerRange!= null){
					int inx = headerRange.indexOf('/');
					String len1 = headerRange.substring(inx+1);
					remoteFileSize = Integer.parseInt(len1);
				}else{
					remoteFileSize = Integer.parseInt(conn.getHeaderField("Content-Length"));
				}
				
				conn.disconnect();
			}
			else
			{
				conn.disconnect();
			}
		}catch(Exception ex){

		
		}
       
    return remoteFileSize;
		
	}
	
	/**
	 * Downloads the remote file in chunks, appending to the local file and reporting the downloaded byte count.
	 */
	@SuppressLint ({ "NewApi", "ParserError" })
	public void download()
	{
		try
		{   
			if (isNetworkAvailable()) {
				

					File file = new File(localName);
					System.out.println("FileDownloader.download()file "+file);
					// A newly created file has length 0, so a fresh download starts its first
					// Range at byte 0.
					if(!file.exists()){
						file.createNewFile();	
					}
					FileOutputStream outFiles;
					// Append mode keeps the bytes already on disk, which is what lets a later call
					// resume.
					outFiles = new FileOutputStream(file,true);
					
					out = outFiles;
					
					int i=0;
					long bufferSize = 0;
					// Resume offset; every Range in this call is computed from this length, which
					// is not re-read inside the loop.
					int start = (int)file.length();
					long downloadedLength=start;

					int maxBufferSize = chunksize;
					String remoteNameTemp = remoteName;
					initCMSApiHttpHeaders();

					
					
					do{
							
							url = new URL(remoteNameTemp);
							conn = (HttpURLConnection) url.openConnection();
							Enumeration <Object> enu = headers.keys();
							while (enu.hasMoreElements())
							{
								String key = enu.nextElement().toString();
								conn.setRequestProperty(key, headers.get(key).toString());
							}
							// With start 1000 and chunksize 500, chunk i=2 asks for
							// bytes=2000-2499; the index only advances after a chunk ends short of
							// the total.
							int start1 = start+maxBufferSize*i;
							int end = start + maxBufferSize*i + maxBufferSize-1;
							conn.setRequestProperty("Range", "bytes="+start1+"-"+end);	
							conn.connect();
							
							// Get a content length value if a server supports the content length method
							int r = conn.getResponseCode();
							if (r == HttpURLConnection.HTTP_OK || r == HttpURLConnection.HTTP_PARTIAL || r == 416)
							{
								String headerRange = conn.getHeaderField("Content-Range");
								if(headerRange!= null){
									int inx = headerRange.indexOf('/');
									String len1 = headerRange.substring(inx+1);
									totalFileSize = Integer.parseInt(len1);
								}else{
									totalFileSize = Integer.parseInt(conn.getHeaderField("Content-Length"));
								}
								
								 
								
								// Completion is judged by the running count rather than the file
								// size, so calling again on the same instance after a finished
								// download stops here.
								if(downloadedFileSize >= totalFileSize){
									if(listener != null){
										listener.onFileDownloadComplete(localName);
										listener.onFileDownloadComplete(localName, this);
										isDownloadCompleted = true;
									}
									break;
								}
								
								
								// A local file already as long as the total is complete, and the
								// else branch reports completion without reading.
								if(totalFileSize != file.length())
								{
									// A 200 carries the whole file, not the asked range, so the
									// file starts over.
									if(r == HttpURLConnection.HTTP_OK){
										outFiles.getChannel().truncate(0);
										// Resetting the base offset makes the running count start
										// from zero again, matching the truncated file.
										downloadedLength = 0;
										bufferSize = 0;
									}
									in = conn.getInputStream();
									int bufferLength = 0;
									byte[] data = new byte[131072];
									// The 128 KiB buffer is independent of chunksize; the loop
									// drains whatever body the server sends.
									while ((bufferLength = in.read(data)) != -1)
									{	
										out.write(data, 0, bufferLength);
										if(listener != null && notifyProgress){
											// The count passed here is the value from before this
											// buffer is added.
											listener.setProgress(downloadedFileSize);
										}
										// Yielding gives other threads, such as one calling
										// pauseDownloading, a turn between buffers.
										Thread.currentThread().yield();
										if(cancelRequest){
											System.out.println("cancelRequest111111");
											break;
										}
										bufferSize += bufferLength;
										downloadedFileSize = downloadedLength+bufferSize;
									}
									downloadedFileSize = downloadedLength+bufferSize;
									
									if(listener != null && notifyProgress){
										
										listener.setProgress(downloadedFileSize);
										
									} 
									// Reaching the total ends the loop; otherwise the index
									// advances and the next Range goes out on a fresh connection.
									if(downloadedFileSize >= totalFileSize){
										in.close();
										conn.disconnect();
										isDownloadCompleted = true;
										if (listener != null) {
											listener.onFileDownloadComplete(localName);
											listener.onFileDownloadComplete(localName, this);
										}
										
										break;
									}
									else
									{
										i++;
										System.out.println("chunkIndex : "+i);
                                        in.close();
										conn.disconnect();
										in = null;
										conn = null;
										// A cancel seen inside the read loop ends the whole
										// download here, after the current connection is closed.
										if(cancelRequest){
											System.out.println("cancelRequest2222222");
											break;
										}
										continue;
									}
									
									  
									
								}
								else
								{
									if (listener != null)
									{
										listener.onFileDownloadComplete(localName);
										listener.onFileDownloadComplete(localName, this);
									}
									break;
								}
								
							}
							else
							{
								// Only a 404 is reported; other rejected statuses end the loop
								// silently and out is closed below.
								if (r == HttpURLConnection.HTTP_NOT_FOUND) {
									if (listener != null) {
										listener.networkNotAvailable();
									}
								}
								break;
							}
						}
						while(true);
						out.close();

			}
			else
			{
				if(listener != null){
					listener.networkNotAvailable();
				}
			}
			
		}
		catch (Exception e)
		{
			// The close is wrapped so a failing close, or out never having been opened, cannot
			// mask the original error; every exception, including writes to a stream closed by
			// pauseDownloading, is reported as a network loss.
			try{ out.close(); }catch(Exception closeError){}
			if(listener != null){
				listener.networkNotAvailable();
			}
			log(e.getMessage());
		}
	
	}
	
	// Same chunked resume as download(), but progress is a whole percentage of the total and
	// isResume records whether the server answered with Content-Range.
	@SuppressLint ({ "NewApi", "ParserError" })
	public void download(boolean flag) 
	{
		
		try{
			if(isNetworkAvailable())
			{
				
				File file;
				file = new File(localName);
				if(!file.exists()){
					file.createNewFile();	
				}
				FileOutputStream outFiles = new FileOutputStream(file,true);
				out = outFiles;
				
				String remoteNameTemp = remoteName;
				int start = (int)file.length();
				long downloadedLength = start;
				long bufferSize=0;
				int maxBufferSize = chunksize;
				initCMSApiHttpHeaders();
				int i=0;
				
				do{	
						url = new URL(remoteNameTemp);
						conn = (HttpURLConnection) url.openConnection();
						
						Enumeration <Object> enu = headers.keys();
						while (enu.hasMoreElements())
						{
							String key = enu.nextElement().toString();
							conn.setRequestProperty(key, headers.get(key).toString());
						}
						
						int start1 = start+maxBufferSize*i;
						int end = start + maxBufferSize*i + maxBufferSize-1;
						conn.setRequestProperty("Range", "bytes="+start1+"-"+end);	
						
						conn.connect();
						
						int r = conn.getResponseCode();
						
						if (r == HttpURLConnection.HTTP_OK || r == HttpURLConnection.HTTP_PARTIAL || r == 416)
						{
							String contRange = conn.getHeaderField("Content-Range");
							long fileTotal=0;
							// A Content-Range header means the server honoured the Range, so the
							// download is marked as a resume.
							if(contRange!= null){
									int len =	contRange.indexOf('/');
									String len1 = contRange.substring(len+1);
									fileTotal = Integer.parseInt(len1);
									isResume = true;
									
							}else{
									
									String blockSize	= conn.getHeaderField("Content-Length");
									fileTotal = Integer.parseInt(blockSize);
									isResume = false;
							}
							
							totalFileSize = fileTotal;
							
							if(downloadedFileSize >= fileTotal){
								if(listener != null){
									listener.onFileDownloadComplete(localName);
									listener.onFileDownloadComplete(localName, this);
								}
								break;
							}
							if(fileTotal != file.length()){
								if(r == HttpURLConnection.HTTP_OK){
									outFiles.getChannel().truncate(0);
									downloadedLength = 0;
									bufferSize = 0;
								}
								in = conn.getInputStream();
								int bufferLength = 0;
								byte[] data = new byte[128*1024];
								while ((bufferLength = in.read(data)) != -1)
								{	
									out.write(data, 0, bufferLength);
									if(listener != null ){
										long  downnload = (downloadedFileSize*100);
										// With 250 of 1000 bytes downloaded, 25000 / 1000 gives
										// 25; fileTotal is above downloadedFileSize here because
										// of the check before, so it is never zero.
										long val = downnload/fileTotal;
										if( notifyProgress){
											listener.setProgress(val);
										}
									}
									Thread.currentThread().yield();
									if(cancelRequest){
										System.out.println("cancelRequest3333333");
										break;
									}
									bufferSize += bufferLength;
									downloadedFileSize = downloadedLength+bufferSize;
								}	
								downloadedFileSize = downloadedLength+bufferSize;
								
								if(listener != null){
									long  downnload = (downloadedFileSize*100);
									long val = downnload/fileTotal;
									if(notifyProgress){
										listener.setProgress(val);
									}
								}

								
								if(downloadedFileSize >= fileTotal){
									in.close();
									conn.disconnect();
									isDownloadCompleted = true;
									if (listener != null) {
										listener.onFileDownloadComplete(localName);
										listener.onFileDownloadComplete(localName, this);	
									}
									break;
								}
								else
								{
									i++;
									in.close();
									conn.disconnect();
									in = null;
									conn = null;
									if(cancelRequest){
										System.out.println("cancelRequest444444");
										break;
									}
									continue;
								}
							}
							else
							{
								// The local file is already at full length, so completion is
								// reported without a read and isDownloadCompleted is left
								// unchanged.
								if (listener != null)
								{
									listener.onFileDownloadComplete(localName);
									listener.onFileDownloadComplete(localName, this);
								}
								break;
							}
						}
						else
						{
							if (r == HttpURLConnection.HTTP_NOT_FOUND) {
								if (listener != null) {
									listener.networkNotAvailable();
								}
							}
							break;
						}
					}
					while(true);
				
				out.close();
				
			}else{
				if(listener != null){
					listener.networkNotAvailable();
				}
			}
		}catch(Exception ex){
			try{ out.close(); }catch(Exception closeError){}
			if(listener != null){
				listener.networkNotAvailable();
			}
			log(ex.getMessage());
		
		}
		
	}
	
	public boolean getNotifyProgress() {	
		return notifyProgress;
	}

	public void setNotifyProgress(boolean notifyProgress) {		
		this.notifyProgress = notifyProgress;		
	}

	// Acts only when both streams are open; after out is closed, a running download's next write
	// throws and ends in its catch block reporting a network loss, while the file keeps its bytes
	// so the next download call resumes from its length.
	public void pauseDownloading() {

		try{
			if(in != null && out != null){
				in.close();
				out.close();
	
				conn.disconnect();
				in = null;
				conn = null;
			}
			
		}catch(Exception ex){}
	}
	
	public void log(String str)
	{
		log += str;
	}

	/**
	 * Returns the connection parameter suffix for the configured connection type.
	 * @return String Connection parameters to access the network.
	 */
	private String connectionType()
	{
		String siparms = "";
		// Maps connection 1 and 2 to their own suffixes; any other value, including 0, falls into
		// the default.
		switch(connection)
		{
			case 1:
				siparms = ";deviceside=false";
				break;
			case 2:
				siparms = ";deviceside=true;interface=wifi";
				break;
			default:
				siparms = ";deviceside=true";
				break;
		}
		return siparms;
	}
	 
	public boolean isCancelRequest() {
		return cancelRequest;
	}
	
	public void setCancelRequest(boolean cancelRequest) {
		this.cancelRequest = cancelRequest;
	}
	
	// Divides by 1024 cubed, so 1073741824 bytes gives 1.0.
	public double getFileSizeInGB(long fileLength){
		double gbsize = fileLength/(1024.0*1024*1024);
		return gbsize;
	}
	
}
