/*
 * Defines the SQLite schema of the app database ireader.db and a helper that replaces a table's
 * whole contents. The nested DatabaseHelper, a SQLiteOpenHelper, publishes the table and column
 * names ContentDalHelper queries with. It creates the MenuList, Contentlist and ContentImage
 * tables on first open, and on a version change drops and recreates all three, discarding stored
 * data. The outer DBHelper opens a writable database in its constructor, and Insert swaps a
 * table's rows inside one transaction under its own static lock.
 */
package iReader.main.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public class DBHelper {
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	
	/**
	 * Closes the helper first, then the handle it returned if one was opened.
	 */
	public void Close()
	{
		dbHelper.close();
		if(db!=null)
		{
			db.close();
		}
	}
	public DBHelper(Context contex) {
		dbHelper = new DatabaseHelper(contex);
		db = dbHelper.getWritableDatabase();
	}
	
    /**
     * Static monitor shared by all DBHelper instances; it is a different object from
     * ContentDalHelper._writeLock.
     */
    public static final  byte[]  _writeLock=new byte[0];
	/**
	 * Deletes every row of the table, then inserts each ContentValues in list order; insertOrThrow
	 * throws on a failed row, and endTransaction then rolls back the delete as well, leaving the
	 * old rows. An empty list just empties the table.
	 */
	public  void Insert(List<ContentValues> list,String tablename)
	{
		synchronized(_writeLock){
			db.beginTransaction();
			try {
				db.delete(tablename, null, null);
				int len=list.size();
				for(int i=0;i<len;i++)
				{
					db.insertOrThrow(tablename, null, list.get(i));
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	public static class DatabaseHelper extends SQLiteOpenHelper {

		private static final String DB_NAME = "ireader.db";
		/**
		 * Changing this number makes the next open call onUpgrade, which wipes all three tables.
		 */
		private static final int DB_VERSION = 9;

		// Contentlist
		public static final String TABLE_Contents = "Contentlist";

		public static final String Contentlist_LID = "LID";
		public static final String Contentlist_MID = "MID";
		public static final String Contentlist_Spiderid = "Spiderid";
		public static final String Contentlist_UpDate = "CUpdate";
		public static final String Contentlist_Title = "CTitle";
		public static final String Contentlist_SubTitile = "CSubTitle";

		public static final String Contentlist_CSize_COMPILE = "CSizeCompress";
		public static final String Contentlist_CURL_COMPILE = "CURLCompress";
		public static final String Contentlist_LocalPath_COMPILE = "LocalPathCompress";
		public static final String Contentlist_DownloadLen_COMPILE = "DownloadLenCompress";
		public static final String Contentlist_IsDownload_COMPILE = "IsDownloadCompress";
		public static final String Contentlist_Is_Rread_COMPILE = "IsReadCompress";

		public static final String Contentlist_CSize_HD = "CSizeHD";
		public static final String Contentlist_CURL_HD = "CURLHD";
		public static final String Contentlist_LocalPath_HD = "LocalPathHD";
		public static final String Contentlist_DownloadLen_HD = "DownloadLenHD";
		public static final String Contentlist_IsDownload_HD = "IsDownloadHD";
		public static final String Contentlist_Is_Read_HD = "IsReadHD";

		public static final String Contentlist_CSize_Purefont_COMPILE = "CSizePurefont";
		public static final String Contentlist_CURL_Purefont_COMPILE = "CURLPurefont";
		public static final String Contentlist_LocalPath_Purefont_COMPILE = "LocalPathPurefont";
		public static final String Contentlist_DownloadLen_Purefont_COMPILE = "DownloadLenPurefont";
		public static final String Contentlist_IsDownload_Purefont_COMPILE = "IsDownloadPurefont";
		public static final String Contentlist_Is_Read_Purefont_COMPILE = "IsReadPurefont";

		public static final String Contentlist_Threadid = "Threadid";
		public static final String Contentlist_Content = "Content";

		/**
		 * Defaults to 1 in the schema; DeleContent sets 0 to hide a row.
		 */
		public static final String Contentlist_Visiable = "Visiable";// 是否可见

		// Images
		public static final String TABLE_ContentImage = "ContentImage";
		public static final String ContentImage_URL = "url";
		public static final String ContentImage_Local_PATH = "localpath";

		public DatabaseHelper(Context contex) {
			 
			super(contex, DB_NAME, null, DB_VERSION);
			
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
		 
			super.onOpen(db);
			
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			
			CreateMenuDB(db);
			CreateContentDB(db);
			CreateImagedb(db);
		}

		/**
		 * Ignores both version numbers: every upgrade drops the tables and creates them empty.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			DropTabel(db);
			onCreate(db);
		}

		/**
		 * menu_id is the primary key, so a second row with the same menu_id is rejected.
		 */
		private void CreateMenuDB(SQLiteDatabase db) {
			StringBuilder sb = new StringBuilder();
			sb.append("Create TABLE [MenuList](");
			sb.append("[menu_id] int PRIMARY KEY ");
			sb.append(",[menu_title] varchar(1024)");
			sb.append(",[c_id] int");
			sb.append(",[c_copyright] varchar(1024)");
			sb.append(",[c_lasttitle] varchar(1024)");
			sb.append(",[c_lastsubtitle] varchar(1024)");
			sb.append(",[c_size] int DEFAULT 0");
			sb.append(",[c_download] int DEFAULT 0");
			sb.append(",[c_url] varchar(1024)");
			sb.append(",[c_interunpt] int DEFAULT 0");
			sb.append(",[c_logo] varchar(1024)");
			sb.append(",[c_complite] int DEFAULT 0");
			sb.append(",[c_update] varchar(200)");
			sb.append(",[menu_type] int DEFAULT 0)");
			db.execSQL(sb.toString());
		}

		/**
		 * LID is the only key; nothing in the schema makes MID plus Spiderid unique, so duplicates
		 * are avoided only by SychornyData2DB checking ExistContent before inserting.
		 */
		private void CreateContentDB(SQLiteDatabase db) {
			StringBuilder sb = new StringBuilder();
			sb.append("Create  TABLE [Contentlist](");
			sb.append("[LID]  INTEGER PRIMARY KEY AUTOINCREMENT");
			sb.append(",[MID] int");
			sb.append("\t,[CID] int");
			sb.append(",[Spiderid] int DEFAULT 0");
			sb.append(",[CUpdate] varchar(100)");
			sb.append(",[CTitle] varchar(1024)");
			sb.append(",[CSubTitle] varchar(1024)");

			sb.append(",[CSizeCompress] int");
			sb.append(",[CSizeHD] int DEFAULT 0");
			sb.append(",[CSizePurefont] int DEFAULT 0");
			sb.append(",[CURLCompress] varchar(2048)");
			sb.append(",[CURLHD] varchar(2048)");
			sb.append(",[CURLPurefont] varchar(2048)");
			
			sb.append(",[LocalPathCompress] varchar(1024)");
			sb.append(",[LocalPathHD] varchar(1024)");
			sb.append(",[LocalPathPurefont] varchar(1024)");
			
			sb.append(",[Threadid] int");
			
			sb.append(",[DownloadLenCompress] int");
			sb.append(",[DownloadLenHD] int DEFAULT 0");
			// Declared without a type, as are IsReadPurefont and Visiable, so SQLite applies no
			// type affinity to them.
			sb.append(",[DownloadLenPurefont]  DEFAULT 0");

			sb.append(",[IsDownloadCompress] int");
			sb.append(",[IsDownloadHD] int");
			sb.append(",[IsDownloadPurefont] int");
			
			sb.append(",[Content] text");
			
			sb.append(",[IsReadCompress] int DEFAULT 0");
			sb.append(",[IsReadHD] int DEFAULT 0");
			sb.append(",[IsReadPurefont]  DEFAULT 0");
			sb.append(",[Visiable]  DEFAULT 1");

			sb.append(")");
			db.execSQL(sb.toString());
		}
		
		/**
		 * Maps a web URL to a local path; url carries no unique constraint.
		 */
		private void CreateImagedb(SQLiteDatabase db)
		{
			StringBuilder sb = new StringBuilder();
			sb.append("Create  TABLE [ContentImage](");
			sb.append("[Imageid] INTEGER PRIMARY KEY AUTOINCREMENT");
			sb.append(",[url] varchar(2048)");
			sb.append(",[localpath] varchar(2048)");
			
			sb.append(")");
			db.execSQL(sb.toString());
		}

		/**
		 * IF EXISTS lets this run even when a table was never created.
		 */
		private void DropTabel(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS MenuList");
			db.execSQL("DROP TABLE IF EXISTS Contentlist");
			db.execSQL("DROP TABLE IF EXISTS ContentImage");

		}

	}

}
