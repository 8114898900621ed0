/*
 * Builds every storage path under the external storage root and creates the root and data
 * directories on each lookup. It maps an archive name to its unzip folder, page and thumbnail. It
 * also turns a timestamp into a relative age for display.
 */
package iReader.main.dataclass;

import android.os.Environment;

import iReader.main.utiltity.FileAccess;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 存储位置与文件命名规则. 所有数据放在 SD 卡的 iReader 目录下:
 * data/ 下载的章节压缩包及其解压目录, images/ 图片缓存, update.apk 升级包
 */
public class Config {
	// 解压后的章节页面与缩略图
	private static final String HTML_PAGE = "index.html";
	private static final String THUMB_IMAGE = "thumb.png";

	// 目录不存在时建立, 下载和升级直接往里面写文件
	private static String MakeDir(String sPath) {
		// mkdirs returns false when the directory already exists; the result is ignored, so
		// repeated calls are harmless.
		new File(sPath).mkdirs();
		return sPath;
	}

	public static String get_ROOT_LOCATION() {
		return MakeDir(Environment.getExternalStorageDirectory().getPath() + "/iReader/");
	}

	public static String get_TEMP_DATA_LOCATION() {
		return MakeDir(get_ROOT_LOCATION() + "data/");
	}

	public static String get_TEMP_CONTENTIMG_LOCATION() {
		return get_ROOT_LOCATION() + "images/";
	}

	public static String get_TEMP_UPDATE_LOCATION() {
		return get_ROOT_LOCATION() + "update.apk";
	}

	/**
	 * 压缩包解压的目录, 如 1001_hd.zip 解压到 data/1001_hd/
	 */
	public static String GetUnzipfolder(String sLocalpath) {
		String s = FileAccess.Filterfilename(sLocalpath);
		// Only the last extension is cut and a leading dot is kept: a.b.zip gives a.b, while .zip
		// stays .zip because iDot is 0.
		int iDot = s.lastIndexOf(".");
		if (iDot > 0) {
			s = s.substring(0, iDot);
		}
		return get_TEMP_DATA_LOCATION() + s + "/";
	}

	/**
	 * 解压后要显示的页面文件. 三种版本的压缩包名字不同, 解压在各自的目录里
	 */
	public static String Getfilerealpath(String sLocalpath, int iTabType) {
		// The result depends only on the archive name; iTabType is not read.
		return GetUnzipfolder(sLocalpath) + HTML_PAGE;
	}

	public static String Gethtmlviewpath(String sLocalpath, int iTabType) {
		return "file://" + Getfilerealpath(sLocalpath, iTabType);
	}

	public static String Getthumbpath(String sLocalpath) {
		return GetUnzipfolder(sLocalpath) + THUMB_IMAGE;
	}

	/**
	 * 网络图片在本地缓存的文件名
	 */
	public static String GetImagefileNameByurl(String sURL) {
		// The name is the hex of String.hashCode, so the same URL always gives the same cache
		// file.
		return Integer.toHexString(sURL.hashCode()) + ".png";
	}

	/**
	 * 把 "yyyy-MM-dd HH:mm:ss" 的时间转为 "刚刚", "N分钟前", "N小时前", "N天前", 一个月以上显示日期
	 */
	public static String GetDescripttime(String sTime) {
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sTime);
			// Whole minutes elapsed; a future time gives a negative count and so shows 刚刚.
			// Example: 90 minutes gives 1小时前, 2000 minutes gives 1天前.
			long lMinutes = (System.currentTimeMillis() - date.getTime()) / 60000;
			if (lMinutes < 1) {
				return "刚刚";
			} else if (lMinutes < 60) {
				return lMinutes + "分钟前";
			} else if (lMinutes < 24 * 60) {
				return (lMinutes / 60) + "小时前";
			} else if (lMinutes < 30 * 24 * 60) {
				return (lMinutes / (24 * 60)) + "天前";
			}
			return sTime.substring(0, 10);
		} catch (ParseException e) {
			return sTime;
		} catch (NullPointerException e) {
			return "";
		}
	}
}
