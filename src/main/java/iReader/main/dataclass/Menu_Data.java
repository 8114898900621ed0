/*
 * Plain value holder for one catalog entry: its identity and text, a summary of its newest
 * chapter, the pack to fetch and display flags. Every field has a default, so an entry built from
 * a partial record is still usable.
 */
package iReader.main.dataclass;

/**
 * 目录(栏目)数据
 */
public class Menu_Data {
	private int iTID = 0;
	private String sMenuname = "";
	private String sCopyRight = "";
	private String sUpdate = "";
	private int iLastSpiderID = 0;
	private String sLastTitle = "";
	private String sLastSubTitle = "";
	private int iPacksize = 0;
	private String sPackURL = "";
	/**
	 * Unlike the other strings, the logo starts null, so callers must handle an entry that never
	 * received one.
	 */
	private String sLogo = null;
	private int iType = 0;
	private int iComplete = 0;
	/**
	 * Starts false, so a new entry reports no news until SetHavenews is called.
	 */
	private boolean bHaveNews = false;

	public void SetTID(int i) { iTID = i; }
	public int GetTID() { return iTID; }

	public void SetMenuname(String s) { sMenuname = s; }
	public String GetMenuname() { return sMenuname; }

	public void SetCopyRight(String s) { sCopyRight = s; }
	public String GetCopyRight() { return sCopyRight; }

	public void SetUpdate(String s) { sUpdate = s; }
	public String GetUpdate() { return sUpdate; }

	public void SetLastSpiderID(int i) { iLastSpiderID = i; }
	public int GetLastSpiderID() { return iLastSpiderID; }

	public void SetLastTitle(String s) { sLastTitle = s; }
	public String GetLastTitle() { return sLastTitle; }

	public void SetLastSubTitle(String s) { sLastSubTitle = s; }
	public String GetLastSubTitle() { return sLastSubTitle; }

	public void SetPacksize(int i) { iPacksize = i; }

	public void SetPackURL(String s) { sPackURL = s; }
	public String GetPackURL() { return sPackURL; }

	// 网络数据与数据库中保存的都是完整的Logo地址
	public void SetLogo(String s) { sLogo = s; }
	public void SetFullLogo(String s) { sLogo = s; }
	public String GetLogo() { return sLogo; }

	public void SetType(int i) { iType = i; }
	public int GetType() { return iType; }

	public void SetComplete(int i) { iComplete = i; }
	public int GetComplete() { return iComplete; }

	public void SetHavenews(boolean b) { bHaveNews = b; }
	public boolean GetHaveNews() { return bHaveNews; }
}
