/*
 * Application-wide state shared by every screen. It keeps the list of open activities, a table of
 * running FileDownloader tasks keyed by spider id and then tab type, a weighted pool of download
 * server URLs, and the saved tab index per menu. Server picks are weighted: each server's percent
 * becomes a slice of a cumulative range, and a random number selects the slice. Download progress
 * messages go to a per-task handler; handler_gDetail is the default receiver that shows completion
 * toasts and drops finished or failed tasks. exit() stops every task, finishes every tracked
 * activity and kills the process.
 */
package iReader.main.utiltity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import iReader.main.dataclass.Web_Service;
import iReader.main.ui.Content;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppManager extends Application {
	// 程序管理类
	private List<Activity> activitys = null;
	/**
	 * Outer key is the spider id, inner key the tab type, so one item can have at most one task
	 * per tab type.
	 */
	private Map<Integer, Map<Integer, FileDownloader>> mapDownload = new HashMap<Integer, Map<Integer, FileDownloader>>();
	private Map<Integer, Web_Service> mapDownloadService = new HashMap<Integer, Web_Service>();
	/**
	 * Incremented before use, so the first server gets key 2.
	 */
	private int iDownloadKey = 1;
	public Handler handler_gDetail = null;
	private Boolean bWifiOpen = false;

	// 随机数最大值
	private int iRadommax = 0;

	public int nLastsoftver = 0;
	public String sLastsoftDes = "";
	public String sLastsofturl1 = "";
	public String sLastsofturl2 = "";
	public String sPhoneID = "";
	public String sPhoneInfo = "";

	private Boolean bGetDownloadURL = false;
	/**
	 * Set by the constructor, so the instance the platform creates, which tabmain reaches by
	 * casting getApplication(), is the one getInstance() returns.
	 */
	private static AppManager instance;

	public AppManager() {
		instance = this;
		activitys = new LinkedList<Activity>();
		// A Handler built without a Looper binds to the constructing thread's Looper, so the
		// object must be created on a thread that has one.
		handler_gDetail = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				DetailProcMsg(msg);
			}
		};
	}

	// 设置Wifi状态
	public void SetWifiStatue(Boolean bOpen) {
		bWifiOpen = bOpen;
	}

	// 获取Wifi状况
	public Boolean GetWifiStatue() {
		return bWifiOpen;
	}

	/**
	 * 添加下载服务器
	 * 
	 * @param iPercent
	 *            下载的百分比
	 * @param sWebURL
	 *            下载的URL的地址
	 * */
	public void AddDownloadService(int iPercent, String sWebURL) {
		// A zero percent or a blank URL is ignored; a null URL throws at trim().
		if ((iPercent != 0) && (!sWebURL.trim().equalsIgnoreCase(""))) {
			iDownloadKey++;
			Web_Service wb = new Web_Service();
			wb.ID(iDownloadKey);
			wb.Percent(iPercent);
			wb.URL(sWebURL);
			mapDownloadService.put(iDownloadKey, wb);
			RearraygedownloadService();
		}
	}

	/**
	 * 为下载服务器重新计算随机区间
	 * */
	public void RearraygedownloadService() {
		// Gives each server a half-open slice in map iteration order. With percents 30 and 70 the
		// slices are [0,30) and [30,100), and iRadommax becomes 100.
		int iStartRange = 0;
		Iterator<Map.Entry<Integer, Web_Service>> it_ouside = mapDownloadService
				.entrySet().iterator();
		while (it_ouside.hasNext()) {
			Map.Entry<Integer, Web_Service> item = it_ouside.next();
			Web_Service wb = item.getValue();
			if (wb != null) {
				wb.SetRangemin(iStartRange);
				iStartRange = iStartRange + wb.Percent();
				wb.SetRangemax(iStartRange);
			}
		}
		iRadommax = iStartRange;
	}

	/**
	 * 删除下载服务器
	 * 
	 * @param s
	 *            URL地址
	 * */
	public void RemovedownloadService(String s) {
		Iterator<Map.Entry<Integer, Web_Service>> itor = mapDownloadService
				.entrySet().iterator();
		// 服务器地址
		while (itor.hasNext()) {
			Map.Entry<Integer, Web_Service> item = itor.next();
			Web_Service wb = item.getValue();
			if (wb != null) {
				if (wb.URL().equals(s)) {
					// The loop breaks right after removing, since advancing this iterator after
					// the map itself changed would throw ConcurrentModificationException. Only the
					// first server with a matching URL is removed.
					mapDownloadService.remove(item.getKey());
					RearraygedownloadService();
					break;
				}
			}
		}
	}

	/**
	 * 获取随机地址
	 * 
	 * @return URL的地址
	 * */
	public String GetRandwebServiceURL() {
		double iRand = Math.random() * 10000;
		int iRandfind = 0;
		if (iRadommax != 0) {
			// A random value in 0..9999 is reduced modulo the total weight: with a total of 100,
			// 4567 gives 67, which falls in [30,100) and picks the second server. With no servers
			// the total is 0, so modulo 100 is used, no slice matches, and the fixed URL below is
			// returned.
			iRandfind = (int) iRand % iRadommax;
		} else {
			iRandfind = (int) iRand % 100;
		}
		// 从服务器地址中找到对应的URL地址
		Iterator<Map.Entry<Integer, Web_Service>> itor = mapDownloadService
				.entrySet().iterator();
		while (itor.hasNext()) {
			Map.Entry<Integer, Web_Service> item = itor.next();
			Web_Service wb = item.getValue();
			if (wb != null) {
				if ((wb.RangeMin() <= iRandfind)
						&& (wb.RangeMax() > iRandfind)) {
					return wb.URL();
				}
			}
		}
		return "http://downloads.example/";
	}

	// 获取服务器总数目
	public int GetServiceNums() {
		return mapDownloadService.size();
	}

	/**
	 * 获取手机的识别码
	 * 
	 * @return 数字标识
	 * */
	public String GetDeviceID() {
		String sDeviceID = "";
		TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			final String tmDevice, tmSerial, androidId;
			// Concatenating with "" turns a null result into the text "null", so the hash codes
			// below never hit null.
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
			androidId = ""
					+ android.provider.Settings.Secure.getString(
							getContentResolver(),
							android.provider.Settings.Secure.ANDROID_ID);
			// The UUID mixes three hash codes: the ANDROID_ID hash is the high half; the device id
			// hash fills the upper 32 bits of the low half and the SIM serial hash is OR-ed into
			// it. A negative serial hash sign-extends and sets those upper bits too.
			UUID deviceUuid = new UUID(androidId.hashCode(),
					((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			sDeviceID = deviceUuid.toString();
		} else
			return "unget";
		return sDeviceID;
	}

	public void DetailProcMsg(Message msg) {
		// MSG_SUCCESS means finished and MSG_ERROR means stop tracking. msg.obj must hold an
		// integer string, and arg2 is the tab type.
		if (msg.what == Content.MSG_SUCCESS) // 说明下载完了
		{
			// A non-numeric obj makes Integer.valueOf throw NumberFormatException.
			int id = Integer.valueOf(msg.obj.toString());
			int iTabTypeTemp = msg.arg2;
			FileDownloader fileTemp = GetDownloadObject(id, iTabTypeTemp);
			if (fileTemp != null) {
				Toast.makeText(this,
						fileTemp.GetTitle() + "\r\n 下载完毕",
						Toast.LENGTH_SHORT).show();
			}
			// The title is read first because RemoveDownload calls Exit on the task and drops it
			// from the table.
			RemoveDownload(id, iTabTypeTemp);
		} else if (msg.what == Content.MSG_ERROR) { // 不再监听该消息
			int id = Integer.valueOf(msg.obj.toString());
			int iTabTypeTemp = msg.arg2;
			RemoveDownload(id, iTabTypeTemp);
		}
	}

	public void AddDownloadThread(Handler handler, int iSpiderid, int iMID,
			int iTabType, String sTitle) {
		Map<Integer, FileDownloader> mapType = mapDownload.get(iSpiderid);
		// 获取下载类型
		if (mapType == null) {
			mapType = new HashMap<Integer, FileDownloader>();
			mapDownload.put(iSpiderid, mapType);
		}
		// The inner map created above is kept even if it later becomes empty.
		FileDownloader filedownload = mapType.get(iTabType);
		// 获取下载类型为iTabType
		// 如果下载队列中没有该任务，则添加并发送消息提示用户去下载
		if (filedownload == null) {
			filedownload = new FileDownloader(iSpiderid, iMID, iTabType,
					getApplicationContext(), handler, sTitle, this);
			// 发送消息提示用户去下载
			Message msg = new Message();
			// MSG_RESTART announces a new download before it starts. MSG_PAUSE tells the existing
			// task's handler that it is a duplicate.
			msg.what = Content.MSG_RESTART;
			msg.obj = iSpiderid;
			handler.sendMessage(msg);
			filedownload.StartDownload();
			// The task is stored only after MSG_RESTART is sent and StartDownload is called, so
			// the handler hears about the new task first.
			mapType.put(iTabType, filedownload);
		}
		// 如果该任务已经在下载队列中，则提示不可重复下载
		else { // 该章节在下载队列中
			// A second call for the same spider id and tab type does not start another task. It
			// sends MSG_PAUSE to the running task's handler, then stops and removes that task, so
			// a third call starts it anew.
			Handler handleNotify = filedownload.Gethandler();
			if (handleNotify != null) {
				// 向用户提示不需要重复下载
				Message msg = new Message();
				msg.what = Content.MSG_PAUSE;
				msg.obj = iSpiderid;
				handleNotify.sendMessage(msg);
			}
			// 从下载队列中删除该任务
			RemoveDownload(iSpiderid, iTabType);
		}
	}

	/**
	 * 获取下载
	 * 
	 * @param iSpiderid
	 *            下载任务的Id
	 * @param iTabType
	 *            下载的类型
	 * */
	public FileDownloader GetDownloadObject(int iSpiderid, int iTabType) {
		// Returns null when either the spider id or the tab type has no task.
		Map<Integer, FileDownloader> mapType = mapDownload.get(iSpiderid);
		if (mapType != null) {
			return mapType.get(iTabType);
		}
		return null;
	}

	/**
	 * 删除下载任务
	 * 
	 * @param iSpiderid
	 *            Spiderid
	 * @param iTabType
	 *            下载的类型
	 * */
	public void RemoveDownload(int iSpiderid, int iTabType) {
		Map<Integer, FileDownloader> mapType = mapDownload.get(iSpiderid);
		// 获取下载类型
		if (mapType != null) {
			// 获取下载类型为iTabType
			FileDownloader fileDOwnload = mapType.get(iTabType);
			if (fileDOwnload != null) {
				// 找到下载任务，则停止该下载任务
				fileDOwnload.Exit();
				// Exit is called before removal so the task is stopped and not just forgotten.
				mapType.remove(iTabType);
			}
		}
	}

	/**
	 * 删除下载任务，并删除该文件
	 * 
	 * @param iSpiderid
	 *            Spiderid
	 * @param iTabType
	 *            下载的类型
	 * */
	public void RemoveDownloadAndDeleteFile(int iSpiderid, int iTabType) {
		Map<Integer, FileDownloader> mapType = mapDownload.get(iSpiderid);
		// 获取下载类型
		if (mapType != null) {
			// 获取下载类型为iTabType
			FileDownloader fileDOwnload = mapType.get(iTabType);
			if (fileDOwnload != null) {
				// 找到下载任务，则停止该下载任务
				fileDOwnload.Exit();
				mapType.remove(iTabType);
				// 删除文件
				String sLocalfilename = FileAccess
						.GetFileSavepath(fileDOwnload.file_downinfos.sLocalpath);
				// The file path is taken from the task after it has been stopped and removed; only
				// the file, not the table, depends on it.
				FileAccess.Deletefile(sLocalfilename);
			}
		}
	}

	/**
	 * 是否正在下载
	 * 
	 * @param iSpiderid
	 *            Spiderid
	 * @param iMid
	 *            找到该资源
	 * @param iTabType
	 *            下载的类型
	 * */
	public boolean GetIsDownloading(int iSpiderid, int iMid, int iTabType) {
		Map<Integer, FileDownloader> mapType = mapDownload.get(iSpiderid);
		// 获取下载类型
		if (mapType != null) {
			// 获取下载类型为iTabType
			FileDownloader filedownload = mapType.get(iTabType);
			if (filedownload != null) {
				// A task under the same spider id and tab type but for a different menu id counts
				// as not downloading.
				if (filedownload.GetMID() == iMid) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 设置消息句柄
	 * 
	 * @param iSpiderid
	 *            Spiderid
	 * @param iTabType
	 *            下载的类型
	 * @param handler
	 *            设置handler句柄
	 * */
	public void SetUpdateHandler(int iSpiderid, int iTabType, Handler handler) {
		Map<Integer, FileDownloader> mapType = mapDownload.get(iSpiderid);
		// 获取下载类型
		if (mapType != null) {
			// 获取下载类型为iTabType
			FileDownloader fileDownload = mapType.get(iTabType);
			if (fileDownload != null) {
				// Has no effect if no task exists yet, so it must follow AddDownloadThread.
				fileDownload.SetHandler(handler);
			}
		}
	}

	/**
	 * 发送消息给Activity A
	 * */
	public void SetMsgtoActivityA(Handler hander, int iTabType) {
		// 如果传入的句柄为空，则监听默认的句柄
		if (hander == null) {
			// Passing null sends every matching task's messages to handler_gDetail, the default
			// receiver that shows toasts and removes finished tasks.
			hander = handler_gDetail;
		}
		Iterator<Map.Entry<Integer, Map<Integer, FileDownloader>>> it_ouside = mapDownload
				.entrySet().iterator();

		while (it_ouside.hasNext()) {
			Map.Entry<Integer, Map<Integer, FileDownloader>> entry_outside = it_ouside
					.next();
			Map<Integer, FileDownloader> realdown = entry_outside.getValue();
			Iterator<Map.Entry<Integer, FileDownloader>> it_inside = realdown
					.entrySet().iterator();
			while (it_inside.hasNext()) {
				Map.Entry<Integer, FileDownloader> entry_inside = it_inside
						.next();
				FileDownloader file = entry_inside.getValue();
				if (file != null) {
					// Only tasks stored under the given tab type keep a handler; all others get
					// null. With iTabType 2, the tasks for tab type 2 report to the handler and
					// the rest report to no one.
					if (iTabType == entry_inside.getKey())
						file.SetHandler(hander);
					else
						file.SetHandler(null);
				}
			}
		}
	}

	public void setPhoneInfo(String pid, String pinfo) {
		sPhoneID = pid;
		sPhoneInfo = pinfo;
	}

	public void setHaveDownloadurl(Boolean b) {
		bGetDownloadURL = b;
	}

	public Boolean getHaveDownloadurl() {
		return bGetDownloadURL;
	}

	// 单例模式中获取唯一的AppManager实例
	public static AppManager getInstance() {
		// Only builds a new instance when none exists yet; once the platform has created the
		// Application, that object is returned.
		if (null == instance)
			instance = new AppManager();
		return instance;
	}

	// 添加Activity到容器中
	public void addActivity(Activity activity) {
		// The contains check keeps the list free of duplicates; an empty list takes the activity
		// directly.
		if (activitys != null && activitys.size() > 0) {
			if (!activitys.contains(activity)) {
				activitys.add(activity);
			}
		} else {
			activitys.add(activity);
		}

	}

	// 停止所有下载，遍历所有Activity并finish
	public void exit() {
		Iterator<Map.Entry<Integer, Map<Integer, FileDownloader>>> it_outside = mapDownload
				.entrySet().iterator();

		while (it_outside.hasNext()) {
			Map.Entry<Integer, Map<Integer, FileDownloader>> entry_outside = it_outside
					.next();
			Iterator<Map.Entry<Integer, FileDownloader>> it_inside = entry_outside
					.getValue().entrySet().iterator();
			while (it_inside.hasNext()) {
				Map.Entry<Integer, FileDownloader> entry_inside = it_inside
						.next();
				FileDownloader file = entry_inside.getValue();
				if (file != null) {
					file.Exit();
				}
			}
		}
		// The table is set to null, so no download method may be used after this; System.exit
		// below ends the process anyway.
		mapDownload.clear();
		mapDownload = null;
		if (null != activitys && activitys.size() > 0) {
			for (Activity activity : activitys) {
				activity.finish();
			}
		}
		System.exit(0);
	}

	/*
	 * 获取Tab窗口的index
	 */
	public int GetTabIndex(int iMenid) {
		int iTabIndex = 0;
		// Preferences file "tabindex" stores the index as a string under "<menuid>_index"; menu 7
		// on tab 2 is stored as "7_index" = "2". A missing key gives 0.
		SharedPreferences shareData = getSharedPreferences("tabindex", 0);
		if (shareData != null) {
			String sTabTitle = String.valueOf(iMenid) + "_index";
			String sIndex = shareData.getString(sTabTitle, null);
			if (sIndex != null) {
				iTabIndex = Integer.valueOf(sIndex);
			}
		}
		return iTabIndex;
	}

	/*
	 * 设置Tab窗口的index
	 */
	public void SetTabIndex(int iMenuid, int iTabIndex) {
		SharedPreferences.Editor shareData = getSharedPreferences("tabindex", 0)
				.edit();
		String sTabTitle = String.valueOf(iMenuid) + "_index";
		// commit() writes synchronously, so GetTabIndex sees the new value right away.
		shareData.putString(sTabTitle, String.valueOf(iTabIndex));
		shareData.commit();
	}
}
