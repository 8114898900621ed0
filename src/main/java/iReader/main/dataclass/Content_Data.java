/*
 * Holds one chapter, with per-version state kept in parallel arrays of length three indexed by
 * COMPRESS, PUREFONT and HD. Each version has its own size, URL, local archive name, downloaded
 * length, finished flag, read mark and started flag; the named getters and setters are shortcuts
 * for one index. A local path that was never set falls back to the file name at the end of that
 * version's URL.
 */
package iReader.main.dataclass;

import iReader.main.utiltity.FileAccess;

/**
 * 章节(内容)数据. 每章有三种版本, 按 tab 类型存放: 0 Compress(微缩), 1 Purefont(无图), 2 HD(高清)
 */
public class Content_Data {
	/**
	 * These index every per-version array, so any iTabType passed in must be 0, 1 or 2, or the
	 * access throws ArrayIndexOutOfBoundsException.
	 */
	public static final int COMPRESS = 0;
	public static final int PUREFONT = 1;
	public static final int HD = 2;

	/**
	 * Scalars start as 0, empty string or false, so a chapter built without a value keeps these
	 * defaults.
	 */
	private int iMID = 0;
	private int iSpiderID = 0;
	private int iThreadID = 0;
	private String sUpdate = "";
	private String sTitle = "";
	private String sSubTitle = "";
	private String sContent = "";
	private boolean bPause = false;
	private int iProgress = 0;

	/**
	 * The arrays are allocated once and never replaced; string entries start null, so a version's
	 * URL is null until set.
	 */
	private int[] iSize = new int[3];
	private String[] sURL = new String[3];
	private String[] sLocalPath = new String[3];
	private int[] iDownloadLen = new int[3];
	private boolean[] bIsDownload = new boolean[3];
	private int[] iIsRead = new int[3];
	private boolean[] bStartdownload = new boolean[3];

	/**
	 * 由下载地址得到本地文件名, 如 pack/1001_hd.zip 得到 1001_hd.zip; 地址为空时返回 null
	 */
	public static String GetFilepathFromURL(String sURL) {
		// A URL with no slash comes back whole, since Filterfilename only cuts after the last
		// slash.
		if (sURL == null || sURL.trim().length() == 0) {
			return null;
		}
		return FileAccess.Filterfilename(sURL);
	}

	public void SetMID(int i) { iMID = i; }
	public int GetMID() { return iMID; }

	public void SetSpiderID(int i) { iSpiderID = i; }
	public int GetSpiderID() { return iSpiderID; }

	public void SetThreadID(int i) { iThreadID = i; }
	public int GetThreadID() { return iThreadID; }

	public void SetUpdate(String s) { sUpdate = s; }
	public String GetUpDate() { return sUpdate; }

	public void SetTitle(String s) { sTitle = s; }
	public String GetTitle() { return sTitle; }

	public void SetSubTitle(String s) { sSubTitle = s; }
	public String GetSubTitle() { return sSubTitle; }

	public void SetContent(String s) { sContent = s; }
	public String GetContent() { return sContent; }

	public void SetPause(boolean b) { bPause = b; }
	public boolean GetPause() { return bPause; }

	public void SetProgress(int i) { iProgress = i; }

	public void SetStartdownload(boolean b, int iTabType) { bStartdownload[iTabType] = b; }

	// 大小
	public int GetSize(int iTabType) { return iSize[iTabType]; }
	public void SetSizeCompress(int i) { iSize[COMPRESS] = i; }
	public int GetSizeCompress() { return iSize[COMPRESS]; }
	public void SetSizePurefont(int i) { iSize[PUREFONT] = i; }
	public int GetSizePurefont() { return iSize[PUREFONT]; }
	public void SetSizeHD(int i) { iSize[HD] = i; }
	public int GetSizeHD() { return iSize[HD]; }

	// 下载地址
	public void SetURLCompress(String s) { sURL[COMPRESS] = s; }
	public String GetURLCompress() { return sURL[COMPRESS]; }
	public void SetURLPurefont(String s) { sURL[PUREFONT] = s; }
	public String GetURLPurefont() { return sURL[PUREFONT]; }
	public void SetURLHD(String s) { sURL[HD] = s; }
	public String GetURLHD() { return sURL[HD]; }

	// 本地路径: 没有保存时由下载地址得到
	public String GetLocalPath(int iTabType) {
		// A stored path wins even if the URL changes later. A null entry is recomputed on each
		// call from the current URL, so it stays null while that URL is null or blank.
		if (sLocalPath[iTabType] == null) {
			return GetFilepathFromURL(sURL[iTabType]);
		}
		return sLocalPath[iTabType];
	}
	public void SetLocalPathCompress(String s) { sLocalPath[COMPRESS] = s; }
	public String GetLocalPathCompress() { return GetLocalPath(COMPRESS); }
	public void SetLocalPathPurefont(String s) { sLocalPath[PUREFONT] = s; }
	public String GetLocalPathPurefont() { return GetLocalPath(PUREFONT); }
	public void SetLocalPathHD(String s) { sLocalPath[HD] = s; }
	public String GetLocalPathHD() { return GetLocalPath(HD); }

	// 已下载长度
	public void SetDownloadLen(int i, int iTabType) { iDownloadLen[iTabType] = i; }
	public int GetDownloadLen(int iTabType) { return iDownloadLen[iTabType]; }
	public void SetDownloadLenCompress(int i) { iDownloadLen[COMPRESS] = i; }
	public int GetDownloadLenCompress() { return iDownloadLen[COMPRESS]; }
	public void SetDownloadLenPurefont(int i) { iDownloadLen[PUREFONT] = i; }
	public int GetDownloadLenPurefont() { return iDownloadLen[PUREFONT]; }
	public void SetDownloadLenHD(int i) { iDownloadLen[HD] = i; }
	public int GetDownloadLenHD() { return iDownloadLen[HD]; }

	// 是否下载完毕
	public void SetIsDownload(boolean b, int iTabType) { bIsDownload[iTabType] = b; }
	public boolean GetIsDownload(int iTabType) { return bIsDownload[iTabType]; }
	public void SetIsDownloadCompress(boolean b) { bIsDownload[COMPRESS] = b; }
	public boolean GetIsDownloadCompress() { return bIsDownload[COMPRESS]; }
	public void SetIsDownloadPurefont(boolean b) { bIsDownload[PUREFONT] = b; }
	public boolean GetIsDownloadPurefont() { return bIsDownload[PUREFONT]; }
	public void SetIsDownloadHD(boolean b) { bIsDownload[HD] = b; }
	public boolean GetIsDownloadHD() { return bIsDownload[HD]; }

	// 是否已读
	public void SetIsRead(int i, int iTabType) { iIsRead[iTabType] = i; }
	public int GetIsRead(int iTabType) { return iIsRead[iTabType]; }
	public void SetIsReadCompress(int i) { iIsRead[COMPRESS] = i; }
	public int GetIsReadCompress() { return iIsRead[COMPRESS]; }
	public void SetIsReadPurefont(int i) { iIsRead[PUREFONT] = i; }
	public int GetIsReadPurefont() { return iIsRead[PUREFONT]; }
	public void SetIsReadHD(int i) { iIsRead[HD] = i; }
	public int GetIsReadHD() { return iIsRead[HD]; }
}
