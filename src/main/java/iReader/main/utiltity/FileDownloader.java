/*
 * Downloads one archive for a content item on a background thread, resuming from a byte offset
 * kept through ContentDalHelper, then unzips it into the temp data location and records success.
 * The constructor loads the saved download record, StartDownload launches a DownloadThread, and
 * Exit interrupts that thread and closes the database helper. The thread probes service URLs from
 * AppManager, reconciles any partial local file with the server's content length, and streams the
 * rest with an HTTP Range request. Progress, success and error go to the Handler as messages with
 * the spider id in obj and per-mille progress in arg1.
 */
package iReader.main.utiltity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import iReader.main.dataclass.Config;
import iReader.main.db.ContentDalHelper;
import iReader.main.ui.Content;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
	private static final int INIT = 1;
	private static final int DOWNLOADING = 2;
	/**
	 * iRetryTime is reset to 0 after every chunk written, so this limit counts consecutive failed
	 * attempts that made no progress.
	 */
	private static final int MAXRETRYTIME=5;
	private Handler mHandler=null;
	private int 	iRetryTime=0;
	private int 	iTabType = 0;
	private int 	iState=INIT;
	private DownloadThread downThread=null;
	/**
	 * Saved download record for this item; run does nothing when it is null.
	 */
	ContentDalHelper. DownInfo file_downinfos=null;
	private ContentDalHelper contentDB;
	private int iMID;
	private int iSpiderid;
	private String sDownloadContentTitle;
	private AppManager app=null;
	public FileDownloader(int spiderid,int mid,int iTType,Context context,Handler handler,String sTitle,AppManager appinfor){
	  	mHandler=handler;
	  	iSpiderid=spiderid;
	  	iMID = mid;
	  	iTabType = iTType;
	  	contentDB= new ContentDalHelper(context);
	  	file_downinfos=contentDB.GetDownloadInfo(iMID,iSpiderid,iTabType);
	  	sDownloadContentTitle=sTitle;
	  	app=appinfor;
	}
	
	
	public String GetTitle()
	{
		return sDownloadContentTitle;
	}
	public int GetMID()
	{
		return iMID;
	}
	/**
	 * A thread that ended leaves iState at DOWNLOADING, so the isAlive check is what lets
	 * StartDownload start a fresh thread afterwards.
	 */
	public boolean isDownloading() {
		return (iState==DOWNLOADING && downThread!=null && downThread.isAlive());
	}
	
	public  void SetHandler(Handler handler)
	{
		mHandler=handler;
	}
	public Handler Gethandler()
	{
		return mHandler;
	}
	public  void StartDownload()
	{
		if(!isDownloading())
		{
			// The retry path calls this from inside the running thread, after setting iState to
			// INIT; that thread is then interrupted here, replaced, and returns.
			iState=DOWNLOADING;
			if(downThread!=null)
			{
				downThread.interrupt();
				downThread=null;
			}
			downThread=new DownloadThread();
			downThread.start();
		}
	}
	public int GetdownloadSize()
	{
	    return file_downinfos.iDownloadLen;
	}
	
	
	
	/**
	 * Interrupting only sets a flag; the copy loop checks it once per chunk and the catch block
	 * then returns without a retry.
	 */
	public void Exit()
	{
		if(downThread!=null)
		{
			downThread.interrupt();
			downThread=null;
		}
		if(contentDB!=null)
		{
			contentDB.Close();
			contentDB=null;
		}
	}
	public class DownloadThread extends Thread
	{
        @Override
		public void run() {
			super.run();
			boolean bSuccess=false;
			if(file_downinfos!=null)
			{
				HttpURLConnection connection =null;
				RandomAccessFile randomFile=null;
				InputStream is=null;
				boolean bStartopenfile=false;
				int iProgress=0;
				int iFilesize=0;
				URL url=null;
				// 获得文件名;
				String sfile=file_downinfos.sLocalpath;
				sfile=FileAccess.Filterfilename(sfile);
				// An already unpacked file means nothing to do; no message is sent in this case.
				if(FileAccess.IsfileExist(Config.Getfilerealpath(sfile,iTabType)))
				{
					//file alreay exist
					return;
				}
				
					if(file_downinfos!=null&&file_downinfos.iSize>0)
					{
						// Per-mille progress: 300 of 1200 bytes gives 0.25, sent as 250.
						float f=(float)file_downinfos.iDownloadLen/(float)file_downinfos.iSize;
						iProgress=(int)(f*1000);
					}
					Message msg=Message.obtain();
					msg.what=Content.MSG_PROGRESS;
					msg.obj=iSpiderid;
					msg.arg1=iProgress;
					if(mHandler!=null)
						mHandler.sendMessage(msg);
					boolean bFindFile=false;
					// Each failed probe removes that service from AppManager and tries another
					// while any remain; when none remain the loop ends with bFindFile false.
					while(true){
						String sURLService=app.GetRandwebServiceURL();
						String sRandURL=sURLService+"/";
						Log.i("DURL",sRandURL);
						try{
							url = new URL(sRandURL+file_downinfos.sWebpath);
							connection = (HttpURLConnection) url.openConnection();
							connection.setConnectTimeout(10 * 1000);
							connection.setRequestMethod("GET");
							// The server's length is the reference for deciding whether the local
							// file is complete; it is -1 when the server gives none.
							iFilesize = connection.getContentLength();
							connection.getInputStream();
							connection.disconnect();
							bFindFile=true;
							break;
						}catch(Exception e){
							app.RemovedownloadService(sURLService);
							if(app.GetServiceNums()>0)
							{
							   continue;
							} 
						}
						break;
					}
					if(!bFindFile)
					{
						SendMessage(Content.MSG_ERROR,iSpiderid,0,iTabType);
						return;
					}
				
				try{
				// With no partial file on disk the saved offset is stale, so the download restarts
				// from byte 0.
				if(!FileAccess.IsfileExist(FileAccess.GetFileSavepath(file_downinfos.sLocalpath)))
				{
					file_downinfos.iDownloadLen=0;
				}
				else
				{
					long filelen=FileAccess.GetfileLen(FileAccess.GetFileSavepath(file_downinfos.sLocalpath));
					if(filelen!=iFilesize)
					{
						
					   // Sizes differ: the file is discarded only if it is shorter than the saved
					   // offset or the offset exceeds the server size. Server 1000, local 600,
					   // saved 500 resumes at 500, overwriting bytes 500 to 599.
					   if(filelen<file_downinfos.iDownloadLen||file_downinfos.iDownloadLen>iFilesize)
					   {
						    FileAccess.Deletefile(FileAccess.GetFileSavepath(file_downinfos.sLocalpath));
							file_downinfos.iDownloadLen=0;
							contentDB.UpdateDownloadSuccess(iSpiderid,iMID,false,iTabType);
					   }
					}
					else
					{
						//file alreay exist
						String s=file_downinfos.sLocalpath;
						s=FileAccess.Filterfilename(s);
						// The name without its last extension becomes the folder the archive is
						// unpacked into.
						String sUnzip=s.substring(0, s.lastIndexOf("."));
						String spath=Config.get_TEMP_DATA_LOCATION();
						String sFullpath=spath+s;
						String sZippath=spath+sUnzip+"/";
						FileAccess.MakeDir(sZippath);
						if(!FileAccess.IsfileExist(Config.Getfilerealpath(s,iTabType)))
						{
							try {
								FileAccess.XZip.UnZipFolder(sFullpath, sZippath);
								FileAccess.Deletefile(sFullpath);
							} catch (Exception e) {
								e.printStackTrace();
								FileAccess.Deletefile(sFullpath);   //压缩包已损坏，删掉以便重新下载
								FileAccess.DelFloder(s);
								SendMessage(Content.MSG_ERROR,iSpiderid,0,iTabType);
								return;
							}
						}
						contentDB.UpdateDownloadSuccess(iSpiderid,iMID,true,iTabType);
						bSuccess=true;
						SendMessage(Content.MSG_SUCCESS,iSpiderid,0,iTabType);
						return;
					}
				}
				// Reuses the URL of the service whose probe succeeded.
				connection = (HttpURLConnection) url.openConnection();
				connection.setReadTimeout(10 * 1000);
				// resume from the already downloaded length
				connection.setRequestProperty("Range", "bytes="+file_downinfos.iDownloadLen + "-" + iFilesize);
				bStartopenfile=true;
				// Mode "rwd" writes file content synchronously, and the seek places new bytes
				// right after those already counted.
				randomFile = new RandomAccessFile(	FileAccess.GetFileSavepath(file_downinfos.sLocalpath), "rwd");
				randomFile.seek(file_downinfos.iDownloadLen);
				
				is = connection.getInputStream();
				byte[] buffer = new byte[1024 * 8];
				int length = -1;
				while((length= is.read(buffer)) != -1) {
					if(isInterrupted()) throw new InterruptedIOException(); // stopped by Exit (pause or delete)
					randomFile.write(buffer, 0, length);
					file_downinfos.iDownloadLen += length;
					// The offset is saved after every chunk of up to 8 KB so a later run resumes
					// close to where this one stopped.
					contentDB.UpdateDownloadInfo(iSpiderid,iMID,file_downinfos.iDownloadLen,iTabType);
					if(mHandler!=null)
					{
						iProgress=0;
						if(iFilesize>0)
						{
							float f=(float)file_downinfos.iDownloadLen/(float)iFilesize;
							iProgress=(int)(f*1000);
						}
						SendMessage(Content.MSG_PROGRESS,iSpiderid,iProgress,iTabType);
					}
					iRetryTime=0;
				}
				String s=file_downinfos.sLocalpath;
				s=FileAccess.Filterfilename(s);
				String sUnzip=s.substring(0, s.lastIndexOf("."));
				String spath=Config.get_TEMP_DATA_LOCATION();
				String sFullpath=spath+s;
				String sZippath=spath+sUnzip+"/";
				FileAccess.MakeDir(sZippath);
				if(!FileAccess.IsfileExist(Config.Getfilerealpath(s,iTabType)))
				{
					try {
						FileAccess.XZip.UnZipFolder(sFullpath, sZippath);
						FileAccess.Deletefile(sFullpath);
					} catch (Exception e) {
						e.printStackTrace();
						FileAccess.Deletefile(sFullpath);   //压缩包已损坏，删掉以便重新下载
						FileAccess.DelFloder(s);
						SendMessage(Content.MSG_ERROR,iSpiderid,0,iTabType);
						return;
					}
				}
				
				contentDB.UpdateDownloadSuccess(iSpiderid,iMID,true,iTabType);
				bSuccess=true;
			}catch(FileNotFoundException e){
				SendMessage(Content.MSG_ERROR,iSpiderid,0,iTabType);
				return;
			}catch (Exception e) {
				if(is!=null)
				{
					try {
						is.close();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}
				if(randomFile!=null)
				{
					try {
						randomFile.close();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}
				e.printStackTrace();
				if(isInterrupted()) return; // stopped by Exit (pause or delete): no retry
				iRetryTime++;
				if(iRetryTime<MAXRETRYTIME)
				{
					Log.i("filedownload","retry download:"+file_downinfos.sWebpath);
					// Resetting the state makes isDownloading false so StartDownload really
					// launches a new thread.
					iState=INIT;
					StartDownload();
				}
				else
				{
					Log.i("Data Recv failed","id:"+iSpiderid);
					SendMessage(Content.MSG_ERROR,iSpiderid,0,iTabType);
				}
			}finally{
				try {
					// Streams are closed here only on success; the failure path closed them in the
					// catch. The already-complete path returned before bStartopenfile was set, so
					// it does not get a second success message.
					if(bSuccess&&bStartopenfile)
					{
						is.close();
						randomFile.close();
						connection.disconnect();
						SendMessage(Content.MSG_SUCCESS,iSpiderid,0,iTabType);
					}
				} catch (Exception e) {
					e.printStackTrace();
					SendMessage(Content.MSG_ERROR,iSpiderid,0,iTabType);
				}
				
			}
			}  
		}
	}
	
	/**
	 * Unlike the first progress message in run, this one also carries the tab type in arg2.
	 */
	public void SendMessage(int type,int spiderId,int progress,int tabType)
	{
		Message message = new Message();
		message.what = type;
		message.obj = spiderId;
		message.arg1 = progress;
		message.arg2 = tabType;
		if(mHandler != null)
			mHandler.sendMessage(message);
	}
}
