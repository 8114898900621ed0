/*
 * Stores and reads chapter rows in the Contentlist table and URL-to-local-path pairs in
 * ContentImage, all through one writable SQLiteDatabase opened in the constructor. A chapter row
 * is identified by its menu id (MID) plus spider id, and carries three parallel column sets
 * (compress, HD, purefont), picked by an iTabType argument compared against Content_Data.COMPRESS,
 * HD and PUREFONT. SychornyData2DB inserts incoming chapters not yet stored and returns them. The
 * Update methods record download progress, completion and read state. GetContents and
 * GetContentsBetween turn rows back into Content_Data objects. Writers hold the static _writeLock
 * while queries run without it, and Close releases the connection.
 */
package iReader.main.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import iReader.main.db.DBHelper.DatabaseHelper;
import iReader.main.dataclass.Content_Data;
import iReader.main.utiltity.AppManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A Contentlist row is never removed here; DeleContent only hides it, so a pair of ids stays
 * claimed once inserted.
 */
public class ContentDalHelper {

	/**
	 * Owns the connection; the db handle below comes from it, and Close shuts it through this
	 * helper.
	 */
	private DBHelper.DatabaseHelper dbHelper;
	/**
	 * Writable handle opened once in the constructor; every method below runs its SQL on it.
	 */
	private SQLiteDatabase db;
	/**
	 * Static, so all ContentDalHelper instances serialize their writes on this one monitor; it is
	 * a different object from DBHelper._writeLock, so the two classes do not block each other.
	 */
	public static final byte[] _writeLock = new byte[0];
	Context context;

	/**
	 * Opening the writable database may run DatabaseHelper.onCreate or onUpgrade before the
	 * constructor returns.
	 */
	public ContentDalHelper(Context c) {
		dbHelper = new DBHelper.DatabaseHelper(c);
		db = dbHelper.getWritableDatabase();
	}
	
	/**
	 * Closes the helper and so its database; the db field must not be used after this call.
	 */
	public void Close()
	{
		dbHelper.close();
	}

	/**
	 * True when at least one row has this MID and spider id, whatever its Visiable flag, so rows
	 * hidden by DeleContent still count as existing.
	 */
	public boolean ExistContent(int iMenuid, int iSpiderid) {
		String where = DBHelper.DatabaseHelper.Contentlist_MID + "=? and "
				+ DBHelper.DatabaseHelper.Contentlist_Spiderid + "=?";
		String[] whereValue = { String.valueOf(iMenuid), String.valueOf(iSpiderid) };
		Cursor cursor = db.query(DatabaseHelper.TABLE_Contents, null, where, whereValue, null, null, null);
		boolean bres = false;
		// Only the first matching row is looked at; duplicates do not change the result.
		if (cursor != null && cursor.moveToNext()) {
			bres = true;
		}
		cursor.close();
		return bres;
	}
	
	/**
	 * Returns the local path of the first row with this exact URL, or the empty string when no row
	 * matches.
	 */
	public String GetImagepath(String sUrl)
	{
		String where = DBHelper.DatabaseHelper.ContentImage_URL + "=?";
		String[] whereValue = { sUrl };
		Cursor cursor = db.query(DatabaseHelper.TABLE_ContentImage, null, where, whereValue, null, null, null);
		
		// The empty string doubles as the not-found result, so callers cannot tell it apart from a
		// stored empty path.
		String sPath="";
		if (cursor != null && cursor.moveToNext()) {
			sPath = cursor.getString(cursor.getColumnIndex( DBHelper.DatabaseHelper.ContentImage_Local_PATH));
		}
		cursor.close();
		return sPath;
	}
	/**
	 * 获得最新数据的Spiderid
	 * @param iMID   栏目ID
	 * @param bVisiable 可显示的？
	 * @return
	 */
	public int  GetNewstContentSpiderid(int iMID,Boolean bVisiable)
	{
		// iMID is an int, so concatenating it yields a plain number literal in the SQL text.
		String sql="";
		// When true, rows hidden by DeleContent (Visiable=0) are skipped; when false every row of
		// the menu is considered.
		if(bVisiable)
		{
			sql="select "+DatabaseHelper.Contentlist_Spiderid+" from "+DatabaseHelper.TABLE_Contents+" where "+DatabaseHelper.Contentlist_MID+"="+String.valueOf(iMID)+" and "+DatabaseHelper.Contentlist_Visiable +"=1 order by "+DatabaseHelper.Contentlist_Spiderid+" desc limit 1";
		}else
		{
			sql="select "+DatabaseHelper.Contentlist_Spiderid+" from "+DatabaseHelper.TABLE_Contents+" where "+DatabaseHelper.Contentlist_MID+"="+String.valueOf(iMID)+" order by "+DatabaseHelper.Contentlist_Spiderid+" desc limit 1";
		}
	
		// Stays 0 when the menu has no matching rows; for stored spider ids 5, 9 and 12 the
		// descending order with limit 1 returns 12.
		int iNewiestID=0;
		Cursor c=db.rawQuery(sql, null);
		if(c!=null&&c.moveToNext())
		{
			iNewiestID=c.getInt(0);
		}
		c.close();
		return iNewiestID;
	}

	/**
	 * 向数据库插入图片地址
	 * 
	 * @param sUrl
	 *            图片地址
	 * @param sLocalpath预留本地存储地址
	 *            ，
	 */
	public void InsertImages(String sUrl, String sLocalpath) {
		// Plain insert with no existence check: calling twice with one URL adds two rows, and
		// GetImagepath then reads whichever comes first.
		ContentValues con = new ContentValues();
		con.put(DatabaseHelper.ContentImage_URL, sUrl);
		con.put(DatabaseHelper.ContentImage_Local_PATH, sLocalpath);
		db.insert(DatabaseHelper.TABLE_ContentImage, null, con);
	}

	/**
	 * 检查某章是否存在，
	 * 如果存在，设置下载进度，下载路径，文件大小等等
	 * 
	 * @param iMid栏目ID
	 *            ，Spiderid章节ID，iTabType三种不同版本（1 Purefont，2 HD，0 Compress）
	 * @return
	 */
	public DownInfo GetDownloadInfo(int iMid, int Spiderid, int iTabType) {
		// With no matching row the method returns a DownInfo with bExist false and default values,
		// even for an unknown iTabType; null is returned only when the row exists and iTabType
		// matches none of the three versions.
		String where = DBHelper.DatabaseHelper.Contentlist_MID + "=? and "
				+ DBHelper.DatabaseHelper.Contentlist_Spiderid + "=?";
		String[] whereValue = { String.valueOf(iMid), String.valueOf(Spiderid) };
		Cursor cursor = db.query(DBHelper.DatabaseHelper.TABLE_Contents, null, where, whereValue, null, null, null);

		DownInfo dinfo = new DownInfo();

		// The first matching row is used; its version-specific columns fill progress, size and
		// paths.
		if (cursor != null && cursor.moveToNext()) {// 存在 
			dinfo.bExist = true;
			if (iTabType == Content_Data.PUREFONT) {
				// The stored value is read as text and parsed back into an int.
				dinfo.iDownloadLen = Integer.valueOf(cursor
						.getString(cursor
								.getColumnIndex(DBHelper.DatabaseHelper.Contentlist_DownloadLen_Purefont_COMPILE)));

				dinfo.iSize = Integer.valueOf(cursor
						.getString(cursor.getColumnIndex(DBHelper.DatabaseHelper.Contentlist_CSize_Purefont_COMPILE)));

				// The path derived from the URL is computed first but only used when the stored
				// local path column is NULL.
				String sLocalfilePath = Content_Data.GetFilepathFromURL(cursor
						.getString(cursor.getColumnIndex(DBHelper.DatabaseHelper.Contentlist_CURL_Purefont_COMPILE)));

				dinfo.sLocalpath = cursor.getString(cursor
						.getColumnIndex(DBHelper.DatabaseHelper.Contentlist_LocalPath_Purefont_COMPILE));
				// NULL means no local path was ever stored; an empty string is kept as it is.
				if (dinfo.sLocalpath == null) {
					dinfo.sLocalpath = sLocalfilePath;
				}
				dinfo.sWebpath = cursor
						.getString(cursor.getColumnIndex(DBHelper.DatabaseHelper.Contentlist_CURL_Purefont_COMPILE));

			} else if (iTabType == Content_Data.HD) {
				// Same steps as the purefont branch, reading the HD column set.
				dinfo.iDownloadLen = Integer.valueOf(cursor
						.getString(cursor.getColumnIndex(DBHelper.DatabaseHelper.Contentlist_DownloadLen_HD)));

				dinfo.iSize = Integer.valueOf(cursor
						.getString(cursor.getColumnIndex(DBHelper.DatabaseHelper.Contentlist_CSize_HD)));

				String sLocalfilePath = Content_Data.GetFilepathFromURL(cursor
						.getString(cursor.getColumnIndex(DBHelper.DatabaseHelper.Contentlist_CURL_HD)));

				dinfo.sLocalpath = cursor
						.getString(cursor.getColumnIndex(DBHelper.DatabaseHelper.Contentlist_LocalPath_HD));
				if (dinfo.sLocalpath == null) {
					dinfo.sLocalpath = sLocalfilePath;
				}
				dinfo.sWebpath = cursor.getString(cursor.getColumnIndex(DBHelper.DatabaseHelper.Contentlist_CURL_HD));

			} else if (iTabType == Content_Data.COMPRESS) {
				// Same steps again, reading the compress column set.
				dinfo.iDownloadLen = Integer.valueOf(cursor
						.getString(cursor.getColumnIndex(DBHelper.DatabaseHelper.Contentlist_DownloadLen_COMPILE)));

				dinfo.iSize = Integer.valueOf(cursor
						.getString(cursor.getColumnIndex(DBHelper.DatabaseHelper.Contentlist_CSize_COMPILE)));

				String sLocalfilePath = Content_Data.GetFilepathFromURL(cursor
						.getString(cursor.getColumnIndex(DBHelper.DatabaseHelper.Contentlist_CURL_COMPILE)));

				dinfo.sLocalpath = cursor
						.getString(cursor.getColumnIndex(DBHelper.DatabaseHelper.Contentlist_LocalPath_COMPILE));
				if (dinfo.sLocalpath == null) {
					dinfo.sLocalpath = sLocalfilePath;
				}
				dinfo.sWebpath = cursor
						.getString(cursor.getColumnIndex(DBHelper.DatabaseHelper.Contentlist_CURL_COMPILE));

			} else {
				// Closed here because this early return skips the close below.
				cursor.close();
				return null;
			}
		}
		cursor.close();
		return dinfo;
	}

	/**
	 * 获取该栏目下的数据量
	 * 
	 * @param MID
	 *            栏目ID
	 * @return
	 */
	public int GetContentsize(int MID) {

		// Counts every row of the menu, hidden rows included, since Visiable is not filtered.
		String sSQL = "select count(" + DBHelper.DatabaseHelper.Contentlist_LID + ") from "
				+ DBHelper.DatabaseHelper.TABLE_Contents + " where " + DBHelper.DatabaseHelper.Contentlist_MID + "="
				+ String.valueOf(MID);

		int iSize = 0;
		Cursor c = db.rawQuery(sSQL, null);
		if (c != null && c.moveToNext()) {
			iSize = c.getInt(0);
		}
		c.close();
		return iSize;

	}

	/**
	 * 更新章节的下载量
	 * 
	 * @param iSpiderid
	 *            唯一的页面ID
	 * @param iMID
	 *            栏目ID
	 * @param iDownloadPos
	 *            下载量
	 * @param iTabType
	 *            三类
	 */
	public void UpdateDownloadInfo(int iSpiderid, int iMID, int iDownloadPos, int iTabType) {
		// Writes iDownloadPos into the download-length column of the chosen version for the row
		// with both ids; for example COMPRESS with position 2048 sets DownloadLenCompress to 2048.
		// An unknown iTabType returns without writing.
		synchronized (_writeLock) {

			String sql = "";
			if (iTabType == Content_Data.COMPRESS) {
				sql = "update " + DBHelper.DatabaseHelper.TABLE_Contents + " set "
						+ DBHelper.DatabaseHelper.Contentlist_DownloadLen_COMPILE + "=? where "
						+ DBHelper.DatabaseHelper.Contentlist_Spiderid + "=? and "
						+ DBHelper.DatabaseHelper.Contentlist_MID + "=?";

			} else if (iTabType == Content_Data.HD) {
				sql = "update " + DBHelper.DatabaseHelper.TABLE_Contents + " set "
						+ DBHelper.DatabaseHelper.Contentlist_DownloadLen_HD + "=? where "
						+ DBHelper.DatabaseHelper.Contentlist_Spiderid + "=? and "
						+ DBHelper.DatabaseHelper.Contentlist_MID + "=?";

			} else if (iTabType == Content_Data.PUREFONT) {
				sql = "update " + DBHelper.DatabaseHelper.TABLE_Contents + " set "
						+ DBHelper.DatabaseHelper.Contentlist_DownloadLen_Purefont_COMPILE + "=? where "
						+ DBHelper.DatabaseHelper.Contentlist_Spiderid + "=? and "
						+ DBHelper.DatabaseHelper.Contentlist_MID + "=?";

			} else {
				return;
			}
			// Order must match the placeholders: new value first, then spider id, then MID.
			String[] args = { String.valueOf(iDownloadPos), String.valueOf(iSpiderid), String.valueOf(iMID) };
			db.execSQL(sql, args);

		}
	}

	/**
	 * 更新某文字已读的信息
	 * 
	 * @param iSpiderid
	 * @param iMID
	 * @param iTabType
	 */
	public void UpdateReadinfo(int iSpiderid, int iMID, int iTabType) {
		// Sets the chosen version's read flag to 1; nothing in this class sets it back to 0.
		synchronized (_writeLock) {
	
			String sql = "";
			if (iTabType == Content_Data.COMPRESS) {
				sql = "update " + DBHelper.DatabaseHelper.TABLE_Contents + " set "
						+ DBHelper.DatabaseHelper.Contentlist_Is_Rread_COMPILE + "=1" + " where "
						+ DBHelper.DatabaseHelper.Contentlist_Spiderid + "=? and "
						+ DBHelper.DatabaseHelper.Contentlist_MID + "=?";
	
			} else if (iTabType == Content_Data.HD) {
				sql = "update " + DBHelper.DatabaseHelper.TABLE_Contents + " set "
						+ DBHelper.DatabaseHelper.Contentlist_Is_Read_HD + "=1" + " where "
						+ DBHelper.DatabaseHelper.Contentlist_Spiderid + "=? and "
						+ DBHelper.DatabaseHelper.Contentlist_MID + "=?";
	
			} else if (iTabType == Content_Data.PUREFONT) {
				sql = "update " + DBHelper.DatabaseHelper.TABLE_Contents + " set "
						+ DBHelper.DatabaseHelper.Contentlist_Is_Read_Purefont_COMPILE + "=1" + " where "
						+ DBHelper.DatabaseHelper.Contentlist_Spiderid + "=? and "
						+ DBHelper.DatabaseHelper.Contentlist_MID + "=?";
	
			} else {
				return;
			}
	
			// Spider id binds to the first placeholder and MID to the second.
			String[] args = { String.valueOf(iSpiderid), String.valueOf(iMID) };
			db.execSQL(sql, args);
	
		}
	}

	/**
	 * Soft delete: sets Visiable to 0 and keeps the row, so ExistContent still finds it and
	 * SychornyData2DB will not insert it again, while GetContents and the visible-only newest
	 * query skip it.
	 */
	public void DeleContent(int iSpideid, int iMID) {
		synchronized (_writeLock) {
			String sql = "update " + DBHelper.DatabaseHelper.TABLE_Contents + " set "
					+ DBHelper.DatabaseHelper.Contentlist_Visiable + "=0" + " where "
					+ DBHelper.DatabaseHelper.Contentlist_Spiderid + "=? and "
					+ DBHelper.DatabaseHelper.Contentlist_MID + "=?";

			String[] args = { String.valueOf(iSpideid), String.valueOf(iMID) };
			db.execSQL(sql, args);

		}
	}

	/**
	 * 下载章节结束后，更新标志
	 * 
	 * @param iSpiderid
	 *            页面ID
	 * @param iMID
	 *            栏目ID--章节ID
	 * @param bResult
	 *            下载结果
	 * @param iTabType
	 *            三种版本
	 */
	public   void UpdateDownloadSuccess(int iSpiderid, int iMID, boolean bResult, int iTabType) {

		synchronized (_writeLock) {
			
			String sql = "";
			// The boolean is stored as 1 for success and 0 otherwise; readers treat any value
			// above 0 as downloaded.
			int iResult = 0;
			if (bResult) {
				iResult = 1;
			}

			if (iTabType == Content_Data.COMPRESS) {
				sql = "update " + DBHelper.DatabaseHelper.TABLE_Contents + " set "
						+ DBHelper.DatabaseHelper.Contentlist_IsDownload_COMPILE + "=? where "
						+ DBHelper.DatabaseHelper.Contentlist_Spiderid + "=? and "
						+ DBHelper.DatabaseHelper.Contentlist_MID + "=?";

			} else if (iTabType == Content_Data.HD) {
				sql = "update " + DBHelper.DatabaseHelper.TABLE_Contents + " set "
						+ DBHelper.DatabaseHelper.Contentlist_IsDownload_HD + "=? where "
						+ DBHelper.DatabaseHelper.Contentlist_Spiderid + "=? and "
						+ DBHelper.DatabaseHelper.Contentlist_MID + "=?";

			} else if (iTabType == Content_Data.PUREFONT) {
				sql = "update " + DBHelper.DatabaseHelper.TABLE_Contents + " set "
						+ DBHelper.DatabaseHelper.Contentlist_IsDownload_Purefont_COMPILE + "=? where "
						+ DBHelper.DatabaseHelper.Contentlist_Spiderid + "=? and "
						+ DBHelper.DatabaseHelper.Contentlist_MID + "=?";

			} else {
				return;
			}
			// Result flag binds first, then spider id, then MID.
			String[] args = { String.valueOf(iResult), String.valueOf(iSpiderid), String.valueOf(iMID) };
			db.execSQL(sql, args); 

		}
	}

	/**
	 * 获取章节的相关信息
	 * 
	 * @param menuid
	 *            栏目ID
	 * @param iTabType
	 * @param app
	 * @param iMin
	 *            Spiderid 下限
	 * @param iMax
	 *            Spiderid 上限
	 * @return
	 */
	public boolean GetContentsBetween(int menuid, List<Content_Data> listContent, int iTabType, AppManager app,int iMin,int iMax) {

		// A null list returns false; otherwise rows are appended to what the list already holds
		// and true is returned even when none match.
		if (listContent == null) {
			return false;
		}

		// Both bounds are inclusive and Visiable is not filtered, unlike GetContents; with no
		// ORDER BY the row order is left to SQLite.
		String sSQL = "select * from " + DBHelper.DatabaseHelper.TABLE_Contents + " where "
				+ DBHelper.DatabaseHelper.Contentlist_MID + "=? and  "
				+ DBHelper.DatabaseHelper.Contentlist_Spiderid+ ">=? and  "
				+ DBHelper.DatabaseHelper.Contentlist_Spiderid + "<=?";
		String[] sValue = { String.valueOf(menuid),String.valueOf(iMin),String.valueOf(iMax) };

		Cursor c = db.rawQuery(sSQL, sValue);

		while (c != null && c.moveToNext()) {
			Content_Data content = new Content_Data();

			// Some integer columns are read as text and parsed, others with getInt; both give the
			// stored number.
			content.SetMID(Integer.valueOf(c.getString(c.getColumnIndex(DatabaseHelper.Contentlist_MID))));

			content.SetUpdate(c.getString(c.getColumnIndex(DatabaseHelper.Contentlist_UpDate)));

			content.SetTitle(c.getString(c.getColumnIndex(DatabaseHelper.Contentlist_Title)));

			content.SetSubTitle(c.getString(c.getColumnIndex(DatabaseHelper.Contentlist_SubTitile)));

			content.SetSizeCompress(Integer.valueOf(c.getString(c.getColumnIndex(DatabaseHelper.Contentlist_CSize_COMPILE))));

			content.SetSizeHD(c.getInt(c.getColumnIndex(DatabaseHelper.Contentlist_CSize_HD)));

			content.SetSizePurefont(c.getInt(c.getColumnIndex(DatabaseHelper.Contentlist_CSize_Purefont_COMPILE)));

			content.SetURLCompress(c.getString(c.getColumnIndex(DatabaseHelper.Contentlist_CURL_COMPILE)));

			content.SetURLHD(c.getString(c.getColumnIndex(DatabaseHelper.Contentlist_CURL_HD)));

			content.SetURLPurefont(c.getString(c.getColumnIndex(DatabaseHelper.Contentlist_CURL_Purefont_COMPILE)));

			content.SetThreadID(Integer.valueOf(c.getString(c.getColumnIndex(DatabaseHelper.Contentlist_Threadid))));

			content.SetDownloadLenCompress(Integer.valueOf(c.getString(c
					.getColumnIndex(DatabaseHelper.Contentlist_DownloadLen_COMPILE))));

			content.SetDownloadLenHD(c.getInt(c.getColumnIndex(DatabaseHelper.Contentlist_DownloadLen_HD)));

			content.SetDownloadLenPurefont(c.getInt(c.getColumnIndex(DatabaseHelper.Contentlist_DownloadLen_Purefont_COMPILE)));

			content.SetIsDownloadCompress(Integer.valueOf(c.getString(c
					.getColumnIndex(DatabaseHelper.Contentlist_IsDownload_COMPILE))) > 0);

			content.SetIsDownloadHD(Integer
					.valueOf(c.getString(c.getColumnIndex(DatabaseHelper.Contentlist_IsDownload_HD))) > 0);

			content.SetIsDownloadPurefont(Integer.valueOf(c.getString(c
					.getColumnIndex(DatabaseHelper.Contentlist_IsDownload_Purefont_COMPILE))) > 0);

			content.SetContent(c.getString(c.getColumnIndex(DatabaseHelper.Contentlist_Content)));

			content.SetIsReadCompress(c.getInt(c.getColumnIndex(DatabaseHelper.Contentlist_Is_Rread_COMPILE)));

			content.SetIsReadHD(c.getInt(c.getColumnIndex(DatabaseHelper.Contentlist_Is_Read_HD)));

			content.SetIsReadPurefont(c.getInt(c.getColumnIndex(DatabaseHelper.Contentlist_Is_Read_Purefont_COMPILE)));

			content.SetSpiderID(c.getInt(c.getColumnIndex(DatabaseHelper.Contentlist_Spiderid)));

			content.SetLocalPathCompress(c.getString(c
					.getColumnIndex(DatabaseHelper.Contentlist_LocalPath_COMPILE)));

			content.SetLocalPathHD(c.getString(c.getColumnIndex(DatabaseHelper.Contentlist_LocalPath_HD)));

			content.SetLocalPathPurefont(c.getString(c
					.getColumnIndex(DatabaseHelper.Contentlist_LocalPath_Purefont_COMPILE)));

			// 设置是否暂停
			int iLen = content.GetDownloadLen(iTabType);
			if (iLen > 0) {
				if (app != null && app.GetIsDownloading(content.GetSpiderID(), content.GetMID(), iTabType)) {
					content.SetPause(false);
				} else {
					content.SetPause(true);
				}
			}

			listContent.add(content);
		}
		c.close();
		return true;
	}

	
	/*
	 * 获取部分数据
	 */
	public boolean GetContents(int menuid, int iPage, List<Content_Data> listContent, int iTabType, AppManager app) {
		if (listContent == null) {
			return false;
		}
		// Set by exactly one of the two branches below.
		Cursor c;
		// Menu id 0 selects the three visible rows with the highest spider ids across all menus,
		// and iPage is ignored.
		if (menuid == 0)// 只获取最新的3条
		{
			String sSQL = "select * from " + DBHelper.DatabaseHelper.TABLE_Contents + " where "
					+DBHelper.DatabaseHelper.Contentlist_Visiable +"=1 order by " 
					+ DBHelper.DatabaseHelper.Contentlist_Spiderid + " desc limit 3" ;

			c = db.rawQuery(sSQL, null);

		} else {
			// Pages hold 8 rows and start at 0: iPage 2 gives offset 16, so rows 17 to 24 in
			// descending spider id order.
			int iPagePagesize=8;
			String sSQL = "select * from " + DBHelper.DatabaseHelper.TABLE_Contents + " where "
			+ DBHelper.DatabaseHelper.Contentlist_Visiable + "=1 and "+DBHelper.DatabaseHelper.Contentlist_MID + "=? order by "
					+ DBHelper.DatabaseHelper.Contentlist_Spiderid + " desc limit "+String.valueOf(iPagePagesize)+" offset "+ String.valueOf(iPage*iPagePagesize) ;
			String[] sValue = { String.valueOf(menuid) };

			c = db.rawQuery(sSQL, sValue);
		}

		// Same row-to-object mapping and pause rule as GetContentsBetween.
		while (c != null && c.moveToNext()) {
			Content_Data content = new Content_Data();

			content.SetMID(Integer.valueOf(c.getString(c.getColumnIndex(DatabaseHelper.Contentlist_MID))));

			content.SetUpdate(c.getString(c.getColumnIndex(DatabaseHelper.Contentlist_UpDate)));

			content.SetTitle(c.getString(c.getColumnIndex(DatabaseHelper.Contentlist_Title)));

			content.SetSubTitle(c.getString(c.getColumnIndex(DatabaseHelper.Contentlist_SubTitile)));

			content.SetSizeCompress(Integer.valueOf(c.getString(c.getColumnIndex(DatabaseHelper.Contentlist_CSize_COMPILE))));

			content.SetSizeHD(c.getInt(c.getColumnIndex(DatabaseHelper.Contentlist_CSize_HD)));

			content.SetSizePurefont(c.getInt(c.getColumnIndex(DatabaseHelper.Contentlist_CSize_Purefont_COMPILE)));

			content.SetURLCompress(c.getString(c.getColumnIndex(DatabaseHelper.Contentlist_CURL_COMPILE)));

			content.SetURLHD(c.getString(c.getColumnIndex(DatabaseHelper.Contentlist_CURL_HD)));

			content.SetURLPurefont(c.getString(c.getColumnIndex(DatabaseHelper.Contentlist_CURL_Purefont_COMPILE)));

			content.SetThreadID(Integer.valueOf(c.getString(c.getColumnIndex(DatabaseHelper.Contentlist_Threadid))));

			content.SetDownloadLenCompress(Integer.valueOf(c.getString(c
					.getColumnIndex(DatabaseHelper.Contentlist_DownloadLen_COMPILE))));

			content.SetDownloadLenHD(c.getInt(c.getColumnIndex(DatabaseHelper.Contentlist_DownloadLen_HD)));

			content.SetDownloadLenPurefont(c.getInt(c.getColumnIndex(DatabaseHelper.Contentlist_DownloadLen_Purefont_COMPILE)));

			content.SetIsDownloadCompress(Integer.valueOf(c.getString(c
					.getColumnIndex(DatabaseHelper.Contentlist_IsDownload_COMPILE))) > 0);

			content.SetIsDownloadHD(Integer
					.valueOf(c.getString(c.getColumnIndex(DatabaseHelper.Contentlist_IsDownload_HD))) > 0);

			content.SetIsDownloadPurefont(Integer.valueOf(c.getString(c
					.getColumnIndex(DatabaseHelper.Contentlist_IsDownload_Purefont_COMPILE))) > 0);

			content.SetContent(c.getString(c.getColumnIndex(DatabaseHelper.Contentlist_Content)));

			content.SetIsReadCompress(c.getInt(c.getColumnIndex(DatabaseHelper.Contentlist_Is_Rread_COMPILE)));

			content.SetIsReadHD(c.getInt(c.getColumnIndex(DatabaseHelper.Contentlist_Is_Read_HD)));

			content.SetIsReadPurefont(c.getInt(c.getColumnIndex(DatabaseHelper.Contentlist_Is_Read_Purefont_COMPILE)));

			content.SetSpiderID(c.getInt(c.getColumnIndex(DatabaseHelper.Contentlist_Spiderid)));

			content.SetLocalPathCompress(c.getString(c
					.getColumnIndex(DatabaseHelper.Contentlist_LocalPath_COMPILE)));

			content.SetLocalPathHD(c.getString(c.getColumnIndex(DatabaseHelper.Contentlist_LocalPath_HD)));

			content.SetLocalPathPurefont(c.getString(c
					.getColumnIndex(DatabaseHelper.Contentlist_LocalPath_Purefont_COMPILE)));
			
			// 设置是否暂停
			int iLen = content.GetDownloadLen(iTabType);
			if (iLen > 0) {
				if (app != null && app.GetIsDownloading(content.GetSpiderID(), content.GetMID(), iTabType)) {
					content.SetPause(false);
				} else {
					content.SetPause(true);
				}
			}

			listContent.add(content);
		}
		c.close();

		// True whenever the list was non-null, including when no rows matched.
		return true;
	}

	/*
	 * 把数据库中还没有的数据插入数据库，返回新插入的数据
	 */
	public List<Content_Data>  SychornyData2DB(List<Content_Data> listContent) {
	    // Holds only the items actually inserted, in input order; a null input yields this empty
	    // list.
	    List<Content_Data> listNew=new ArrayList<Content_Data>();
		if (listContent != null ) {

			synchronized (_writeLock) {

				// All inserts run in one transaction; ExistContent uses the same connection, so it
				// sees rows inserted earlier in this loop and a pair repeated in the input is
				// stored only once.
				db.beginTransaction();
				try {
					int len = listContent.size();
					for (int i = 0; i < len; i++) {
						//判断是否存在，不存在插入，存在不勇于插入。
						Content_Data  conData=listContent.get(i);
						ContentValues con = new ContentValues();
						con.put(DBHelper.DatabaseHelper.Contentlist_MID, listContent.get(i).GetMID());// 栏目ID

						con.put(DBHelper.DatabaseHelper.Contentlist_UpDate, listContent.get(i).GetUpDate());// 更新日期

						con.put(DBHelper.DatabaseHelper.Contentlist_Title, listContent.get(i).GetTitle());// 标题

						con.put(DBHelper.DatabaseHelper.Contentlist_SubTitile, listContent.get(i).GetSubTitle());// 次标题

						con.put(DBHelper.DatabaseHelper.Contentlist_CSize_COMPILE, listContent.get(i).GetSizeCompress());

						con.put(DBHelper.DatabaseHelper.Contentlist_CSize_HD, listContent.get(i).GetSizeHD());

						con.put(DBHelper.DatabaseHelper.Contentlist_CSize_Purefont_COMPILE, listContent.get(i).GetSizePurefont());

						con.put(DBHelper.DatabaseHelper.Contentlist_CURL_COMPILE, listContent.get(i).GetURLCompress());// 下载地址

						con.put(DBHelper.DatabaseHelper.Contentlist_CURL_HD, listContent.get(i).GetURLHD());// 下载地址

						con.put(DBHelper.DatabaseHelper.Contentlist_CURL_Purefont_COMPILE, listContent.get(i).GetURLPurefont());// 下载地址

						con.put(DBHelper.DatabaseHelper.Contentlist_LocalPath_COMPILE, listContent.get(i).GetLocalPathCompress());// 本地路径

						con.put(DBHelper.DatabaseHelper.Contentlist_LocalPath_HD, listContent.get(i).GetLocalPathHD());// 本地路径

						con.put(DBHelper.DatabaseHelper.Contentlist_LocalPath_Purefont_COMPILE,
								listContent.get(i).GetLocalPathPurefont());// 本地路径
						
						con.put(DBHelper.DatabaseHelper.Contentlist_Threadid, listContent.get(i).GetThreadID());

						con.put(DBHelper.DatabaseHelper.Contentlist_DownloadLen_COMPILE,
								listContent.get(i).GetDownloadLenCompress());

						con.put(DBHelper.DatabaseHelper.Contentlist_DownloadLen_HD, listContent.get(i).GetDownloadLenHD());

						con.put(DBHelper.DatabaseHelper.Contentlist_DownloadLen_Purefont_COMPILE,
								listContent.get(i).GetDownloadLenPurefont());

						con.put(DBHelper.DatabaseHelper.Contentlist_IsDownload_COMPILE, listContent.get(i)
								.GetIsDownloadCompress());

						con.put(DBHelper.DatabaseHelper.Contentlist_IsDownload_HD, listContent.get(i).GetIsDownloadHD());

						con.put(DBHelper.DatabaseHelper.Contentlist_IsDownload_Purefont_COMPILE, listContent.get(i)
								.GetIsDownloadPurefont());

						con.put(DBHelper.DatabaseHelper.Contentlist_Content, listContent.get(i).GetContent());

						con.put(DBHelper.DatabaseHelper.Contentlist_Is_Rread_COMPILE, listContent.get(i).GetIsReadCompress());

						con.put(DBHelper.DatabaseHelper.Contentlist_Is_Read_HD, listContent.get(i).GetIsReadHD());

						con.put(DBHelper.DatabaseHelper.Contentlist_Is_Read_Purefont_COMPILE, listContent.get(i)
								.GetIsReadPurefont());

						con.put(DBHelper.DatabaseHelper.Contentlist_Spiderid, listContent.get(i).GetSpiderID());

						// Reads back the ids just put, as ints, for the existence check.
						int imenuid = con.getAsInteger(DBHelper.DatabaseHelper.Contentlist_MID);
						int iSpiderid = con.getAsInteger(DBHelper.DatabaseHelper.Contentlist_Spiderid);

						boolean bExist = ExistContent(
								imenuid,iSpiderid );
						// Existing rows are skipped, not updated, so their stored progress, read
						// flags and visibility stay as they were.
						if (bExist != true) {
							db.insert(DBHelper.DatabaseHelper.TABLE_Contents, null, con);
							//那此新添的数据(这里是内容数据)到另外的列表中
							listNew.add(conData);
						}
					}
					
					// Reached only when the loop finishes without throwing; otherwise
					// endTransaction in the finally block rolls back every insert of this call.
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}

			}
		}
		return listNew;
	}

	/**
	 * Non-static inner class, so each instance is tied to a ContentDalHelper; GetDownloadInfo
	 * leaves sTitle at its empty default.
	 */
	public class DownInfo {
		public boolean bExist = false;
		public int iDownloadLen = 0;
		public int iSize = 0;
		public String sLocalpath = "";
		public String sWebpath = "";
		public String sTitle = "";
	}
}
