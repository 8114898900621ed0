/*
 * Keeps the local MenuList table of catalogue entries in step with Menu_Data objects, and decides
 * whether each entry has new content. One writable database handle is opened in the constructor
 * and used by every method until Close. SynchornyData2DB rewrites the table from a list, using
 * Exist and SynchronyContent2DB for each row. GetMenulist reads the rows back into Menu_Data
 * objects. Like Checkfornews, it sets each entry's news flag through CheckNews, which compares the
 * stored last content ID with the newest Contentlist row for that menu.
 */
package iReader.main.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import iReader.main.dataclass.Menu_Data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MenuDalHelper {
    private DBHelper.DatabaseHelper dbHelper;
    private SQLiteDatabase db;
    Context context;

    /**
     * Static and public, so every instance, and any other code that locks on it, shares one
     * monitor. The empty byte array serves only as the lock object. In this class only
     * SynchornyData2DB takes the lock, around its transaction.
     */
    public static final byte[] _writeLock = new byte[0];

    public MenuDalHelper(Context context) {

        dbHelper = new DBHelper.DatabaseHelper(context);
        // The writable handle is opened once here and reused by every method. Close releases it
        // through dbHelper, so any calls must come before Close.
        db = dbHelper.getWritableDatabase();

    }

    public void Close() {
        dbHelper.close();
    }

    public boolean Exist(int Menuid) {
        boolean bExist = false;
        String where = "menu_id=?";
        String[] whereValue = {String.valueOf(Menuid)};
        Cursor cs = db.query("MenuList", null, where, whereValue, null, null, null);
        // One matching row is enough; the cursor is only checked for a first row and never read.
        if (cs != null && cs.moveToNext())
            bExist = true;
        cs.close();
        return bExist;
    }

    /**
     * 从数据库读取目录列表
     * @return 目录列表
     */
    public List<Menu_Data> GetMenulist() {
        List<Menu_Data> listMenu = new ArrayList<Menu_Data>();
        Cursor cs = db.query("MenuList", null, null, null, null, null, null);

        // 将游标对象转换为列表
        while (cs != null && cs.moveToNext()) {
            Menu_Data menu = new Menu_Data();
            // Numeric columns are read as strings and parsed with Integer.valueOf. A stored value
            // that is not a plain integer throws NumberFormatException and aborts the whole read.
            menu.SetTID(Integer.valueOf(cs.getString(cs.getColumnIndex("menu_id"))));
            menu.SetMenuname(cs.getString(cs.getColumnIndex("menu_title")));
            menu.SetLastSpiderID(Integer.valueOf(cs.getString(cs.getColumnIndex("c_id"))));
            menu.SetCopyRight(cs.getString(cs.getColumnIndex("c_copyright")));
            menu.SetLastTitle(cs.getString(cs.getColumnIndex("c_lasttitle")));
            menu.SetLastSubTitle(cs.getString(cs.getColumnIndex("c_lastsubtitle")));
            menu.SetPackURL(cs.getString(cs.getColumnIndex("c_url")));
            menu.SetFullLogo(cs.getString(cs.getColumnIndex("c_logo")));
            menu.SetComplete(Integer.valueOf(cs.getString(cs.getColumnIndex("c_complite"))));
            menu.SetUpdate(cs.getString(cs.getColumnIndex("c_update")));
            menu.SetType(cs.getInt(cs.getColumnIndex("menu_type")));

            listMenu.add(menu);
        }
        cs.close();


        // News flags are set in a second pass, once the MenuList cursor is closed; each entry
        // costs one Contentlist query through CheckNews.
        for (int i = 0; i < listMenu.size(); i++) {
            Menu_Data menu = listMenu.get(i);
            if (menu != null) {
                menu.GetUpdate().trim().equalsIgnoreCase("");
                menu.SetHavenews(CheckNews(menu.GetTID(), menu.GetLastSpiderID(), menu.GetType()));
            }
        }

        return listMenu;

    }

    /**
     * 检查目录是否有更新
     * @param listData 要检查的目录列表
     */
    public void Checkfornews(List<Menu_Data> listData) {
        // A null list is ignored and null elements are skipped. The flags are written into the
        // given objects only, and nothing is stored in the database.
        if (listData != null)
            for (int i = 0; i < listData.size(); i++) {
                Menu_Data menuData = listData.get(i);
                if (menuData != null) {
                    menuData.SetHavenews(CheckNews(menuData.GetTID(), menuData.GetLastSpiderID(), menuData.GetType()));
                }
            }
    }

    /**
     * 检查指定目录是否有更新
     * @param iMID           目录 ID
     * @param iLastSpiderid 目录最新的内容的ID（即表中的c_id）
     * @param iType         目录内容类型
     * @return 是否有更新
     */
    public boolean CheckNews(int iMID, int iLastSpiderid, int iType) {
        boolean bNew = false;

        // 类型 2 从不提示更新
        if (iType == 2) {
            return bNew;
        }

        // Only the row with the highest Spiderid for this menu is fetched. iMID is an int, so
        // concatenating it cannot change the shape of the statement.
        String sql = "select Spiderid,DownloadLenCompress,DownloadLenHD,DownloadLenPurefont, CUpdate from Contentlist where MID=" + String.valueOf(iMID) + " order by Spiderid desc limit 1";

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long lrecordtime = 0L;
        long curTime = System.currentTimeMillis();
        Cursor cs = db.rawQuery(sql, null);
        if (cs != null && cs.moveToNext()) {
            int iNewiestID = cs.getInt(0);
            int iCompress = cs.getInt(1);
            int iHD = cs.getInt(2);
            int iText = cs.getInt(3);
            String sUpdate = cs.getString(4);

            try {
                // If CUpdate cannot be parsed, the stack trace is printed and lrecordtime stays 0.
                // The age test below then treats the content as far older than a day.
                lrecordtime = dateFormat.parse(sUpdate).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Example: iLastSpiderid 12 against a newest ID of 10 gives true. With both at 10, all
            // three download lengths 0 and CUpdate five hours old, 18,000,000 ms / 1000 = 18,000 <
            // 86,400, so the result is true. The same case with any length above 0 gives false.
            if (iLastSpiderid > iNewiestID) {//说明目录有更新
                bNew = true;
            } else if (iLastSpiderid == iNewiestID) {//说明内容有更新
                if (iCompress > 0 || iHD > 0 || iText > 0)
                    bNew = false;
                else if ((curTime - lrecordtime) / 1000 < 24 * 3600) {//下载一天以内的是新的
                    bNew = true;
                }
            }
        } else {//没有记录，新目录？
            bNew = true;
        }

        cs.close();
        return bNew;


    }

    /**
     * 将同步数据目录列表到本地数库里
     * @param menuList 同步数据的目录列表
     */
    public void SynchornyData2DB(List<Menu_Data> menuList) {
        // The delete runs under the lock and in the transaction of the inserts, so a write that throws
        // rolls it back too. A null menuList leaves the table empty.
        String sqldel = "DELETE FROM [MenuList]";
        // Rows are built before the lock is taken, so _writeLock is held only for the database
        // work.
        List<ContentValues> list = new ArrayList<ContentValues>();
        if (menuList != null) {
            int len = menuList.size();
            for (int i = 0; i < len; i++) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("menu_id", menuList.get(i).GetTID());
                contentValues.put("menu_title", menuList.get(i).GetMenuname());
                contentValues.put("c_copyright", menuList.get(i).GetCopyRight());
                contentValues.put("c_id", menuList.get(i).GetLastSpiderID());
                contentValues.put("c_lasttitle", menuList.get(i).GetLastTitle());
                contentValues.put("c_lastsubtitle", menuList.get(i).GetLastSubTitle());
                contentValues.put("c_url", menuList.get(i).GetPackURL());
                contentValues.put("c_logo", menuList.get(i).GetLogo());
                contentValues.put("c_complite", menuList.get(i).GetComplete());
                contentValues.put("c_update", menuList.get(i).GetUpdate());
                contentValues.put("menu_type", menuList.get(i).GetType());
                list.add(contentValues);
            }
        }

        synchronized (_writeLock) {
            //写数据库
            db.beginTransaction();
            try {
                db.execSQL(sqldel);
                for (int i = 0, len = list.size(); i < len; i++) {
                    int menuid = list.get(i).getAsInteger("menu_id");
                    // Because the table was just emptied, Exist is true only when an earlier entry
                    // in menuList had the same menu_id. That later entry then overwrites the row
                    // through SynchronyContent2DB, which keeps c_copyright and c_complite from the
                    // first entry.
                    boolean isExist = Exist(menuid);
                    if (!isExist) {//不存在就插入
                        db.insert("MenuList", null, list.get(i));
                    } else {
                        //如果该目录已经存在，更新该目录节点
                        SynchronyContent2DB(menuid, list.get(i).getAsString("menu_title"), list.get(i).getAsString("c_lasttitle")
                                , list.get(i).getAsString("c_lastsubtitle"), list.get(i).getAsInteger("c_id"), list.get(i).getAsString("c_logo"), list.get(i).getAsString("c_url")
                                , list.get(i).getAsString("c_update"), list.get(i).getAsInteger("menu_type"));
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }


    }

    /**
     * Updates one MenuList row, matched by menu_id, with bound parameters; c_copyright and
     * c_complite are left unchanged. It runs inside SynchornyData2DB's transaction, but it takes
     * no lock when called on its own.
     */
    public void SynchronyContent2DB(int menuID, String sMenuname, String lasttitle, String lastsubtitle, int lastid, String slogo, String surl, String sUpdate, int iType) {
        String sql = "update MenuList set c_id=? " + ",menu_title=? " + ",c_lasttitle=? " + ",c_lastsubtitle=?" + ", c_url=?" + " , c_logo=?" + " ,c_update=?" + ",menu_type=?" + " where menu_id=?";
        // Values must follow the placeholder order in sql: c_id, title, last title, subtitle, url,
        // logo, update and type, then menu_id for the where clause.
        String[] whereValue = {String.valueOf(lastid), sMenuname, lasttitle, lastsubtitle, surl, slogo, sUpdate, String.valueOf(iType), String.valueOf(menuID)};
        db.execSQL(sql, whereValue);
    }
}
