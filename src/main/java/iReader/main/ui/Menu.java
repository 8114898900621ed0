/*
 * Shows a list of catalog entries, read from a local database and refreshed from a web service on
 * a background thread when needed. Thread_RequestMenu reads bLoadfromnetwork to decide whether to
 * fetch JSON, then posts MSG_START, MSG_ERROR and MSG_END to handler_update. The handler changes
 * views on the UI thread and, on MSG_END, saves fetched entries to the database and rebuilds the
 * adapter from it. Tapping an entry opens one of two screens depending on its type. A separate
 * flow compares the app's reported latest version with a built-in one, downloads the new package
 * with WSAsyncTask and hands it to the installer.
 */
package iReader.main.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import iReader.main.adapter.menuadapter;
import iReader.main.dataclass.Config;
import iReader.main.dataclass.Menu_Data;
import iReader.main.db.MenuDalHelper;
import iReader.main.utiltity.Nethelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Menu extends TPage {
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	private ProgressDialog mProgressDialog;
	
	/**
	 * Message codes sent from the worker thread; handler_update is created in onCreate, so it
	 * handles them on the UI thread.
	 */
	private final int MSG_START = 0;
	private final int MSG_END = 1;
	private final int MSG_ERROR = 2;
	
	private ListView mlist_menus = null;
	
	//menu
	private List<Menu_Data> mlist_menudata = null;
	/**
	 * Created in onCreate before any worker starts, and shared with every Thread_RequestMenu.
	 */
	private Handler handler_update = null;
	/**
	 * Holds the latest worker so a manual refresh or onDestroy can interrupt it.
	 */
	private Thread_RequestMenu thread_Request = null;
	private Boolean bLoadfromnetwork = false;		//是否需要更新网络的数据
	private menuadapter adapter;					//list数据
	/**
	 * Time of the last Back press in milliseconds; starting at 0 makes the first press always show
	 * the exit hint.
	 */
	private long mExitTime = 0;
	
	/**
	 * Keys for the fields of each entry's inner JSON object, read in RequestMenuJson.
	 */
	final String ENTRY_TAG = "RCatalogData";
    final String ENTRY_TID = "TID";
    final String ENTRY_TTitle = "TTitle";
    final String ENTRY_TCopyright = "TCopyright";
    final String ENTRY_CUpdate = "CUpdate";
    final String ENTRY_CID = "CID";
    final String ENTRY_CTitle = "CTitle";
    final String ENTRY_CSubTitle = "CSubTitle";
    final String ENTRY_CSize = "CSize";
    final String ENTRY_CURL = "CURL";
    final String ENTRY_LOGO = "Logo";
    final String ENTRY_TYPE = "Type";
    Button btn_update;
    /**
     * Set in onCreate only on Wi-Fi, when the built-in version is lower than the app's reported
     * latest one.
     */
    public boolean bNewversion = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     
        setContentViewEx(R.layout.menu);
        mlist_menus = (ListView)findViewById(R.id.menu_list);
        
        //定义消息队列
    	handler_update = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_START)
				{
					header_refresh_btn.setVisibility(View.GONE);
					mlist_menus.setVisibility(View.GONE);
					Body_progressBar_win.setVisibility(View.VISIBLE);
				}
				else if (msg.what == MSG_END)
				{
					
					header_refresh_btn.setVisibility(View.VISIBLE);
					mlist_menus.setVisibility(View.VISIBLE);
					Body_progressBar_win.setVisibility(View.GONE);
					
					// UpdateMenus runs first, so the new flags are checked against the list just
					// reread from the database and shown by the new adapter.
					UpdateMenus();
					UpdateNewFlags();
	            }
				else if (msg.what == MSG_ERROR)
				{
					// Views are not restored here; the worker still sends MSG_END after an error,
					// and that restores them and reloads the list from the database.
					ShowText("更新网络数据失败,请点击刷新重试!");
				}
				super.handleMessage(msg);
			}
    		
    	};
        
        //列表点击
        mlist_menus.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Taps on positions past the loaded data are ignored.
				if (arg2 < mlist_menudata.size())
				{
					Menu_Data menu_data = mlist_menudata.get(arg2);
					
					Intent intent = new Intent();   
	                
					// Types 1 and 3 open the tabbed screen and every other type opens the text
					// screen; the same extras are passed either way.
					if (menu_data.GetType() == 1 || menu_data.GetType() == 3)
					{
						intent.setClass(Menu.this, tabmain.class);
					}
					else
					{
						intent.setClass(Menu.this, ContentText.class);
					}
					Bundle bounlde = new Bundle();
					bounlde.putInt("MID", menu_data.GetTID());
					bounlde.putString("MenuName", menu_data.GetMenuname());
					bounlde.putInt("NewID", menu_data.GetLastSpiderID());
					bounlde.putInt("ttype", menu_data.GetType());
					intent.putExtras(bounlde);
					startActivity(intent);   
				}		
			}
    	});
        
        header_refresh_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (thread_Request != null)
				{
					thread_Request.interrupt();
					thread_Request = null;
				}
				NewRequestDate();
				// Forcing a network load means a manual refresh always fetches, whatever
				// CheckIfneedMenuUpdate said at startup.
				bLoadfromnetwork = true;
				
				thread_Request = new Thread_RequestMenu();
				thread_Request.start();
			}
		});
        
        // The first load fetches from the network if CheckIfneedMenuUpdate asks for it or the
        // local table is empty. Otherwise the worker only posts MSG_END, and the list comes from
        // the database.
        bLoadfromnetwork = CheckIfneedMenuUpdate();
        MenuDalHelper visitDb=new MenuDalHelper(this);  
        List<Menu_Data> menudatatemp = visitDb.GetMenulist();
        if (menudatatemp.size() <= 0)
        {
        	bLoadfromnetwork = true;
        }
        visitDb.Close();    
        thread_Request = new Thread_RequestMenu();
    	thread_Request.start();
    	
    	btn_update = (Button)findViewById(R.id.btn_update);
    	btn_update.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				doUpdate();
			}});
    	
    	
    	if (app.GetWifiStatue())  //wifi网络才去下载新版本
    	{
    		long iNewVer = app.nLastsoftver;  
    		// The same literal is sent in RequestMenuJson and compared in doUpdate as this build's
    		// version.
    		long iCurVer = 20130120L;
    		if (iCurVer < iNewVer)
    		{
    			bNewversion = true;
    			btn_update.setVisibility(View.VISIBLE); 
    			// The prompt opens by itself only if one of the two update addresses exists;
    			// otherwise only the update button is shown.
    			if (Nethelper.CheckNetworkfileExist(app.sLastsofturl1) || Nethelper.CheckNetworkfileExist(app.sLastsofturl2))
    			{
    			    doUpdate();
    			}
    		}
    	}
    	
    	ShowMenuBottom();
    	
    	
    	LinearLayout linear_layout = (LinearLayout)findViewById(R.id.all_linearlayout);
    	linear_layout.setBackgroundColor(Color.rgb(247, 247, 255)); 
    }
    
    
    
    /**
     * Runs on the worker thread. An empty reply or any parse error sends MSG_ERROR and leaves
     * mlist_menudata unchanged. On success the list is replaced only after every entry has parsed,
     * so a partial result never reaches the UI.
     */
    private void RequestMenuJson()
    {
        
		String url = "http://books.example/reader.php";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("type", "menu"));
		//Get version
		nameValuePairs.add(new BasicNameValuePair("version", String.valueOf(20130120)));
		String sResult = Nethelper.GetnetworkContent(url, nameValuePairs);
		if(sResult.equalsIgnoreCase(""))
		{
			Message msg_begin = new Message();
			msg_begin.what = MSG_ERROR;
			handler_update.sendMessage(msg_begin);
			return;
		}
		else
		{
			try{
				JSONObject json = new JSONObject(sResult);  
				JSONArray jArray = json.getJSONArray("posts");
				 ArrayList<Menu_Data> array = new ArrayList<Menu_Data>();
				
				for(int i = 0; i < jArray.length(); i++)
				{
					Menu_Data menu_Data = new Menu_Data();
					
					// Each element of posts holds its fields as a JSON string under post, so that
					// string is parsed a second time.
					String s = jArray.getJSONObject(i).getString("post");  
					JSONObject jObject= new JSONObject(s);  
					menu_Data.SetTID(Integer.valueOf(jObject.getString(ENTRY_TID)));
					menu_Data.SetMenuname(jObject.getString(ENTRY_TTitle));
					menu_Data.SetCopyRight(jObject.getString(ENTRY_TCopyright));
					menu_Data.SetUpdate(jObject.getString(ENTRY_CUpdate));
					menu_Data.SetLastSpiderID(Integer.parseInt(jObject.getString(ENTRY_CID)));
					menu_Data.SetLastTitle(jObject.getString(ENTRY_CTitle));
					menu_Data.SetLastSubTitle(jObject.getString(ENTRY_CSubTitle));
					// A missing or non-numeric size throws, and the catch below fails the whole
					// request.
					String sTemp = jObject.getString(ENTRY_CSize);
					if (sTemp != null)
					{
						menu_Data.SetPacksize(Integer.parseInt(sTemp));
					}
					menu_Data.SetPackURL(jObject.getString(ENTRY_CURL));
					menu_Data.SetLogo(jObject.getString(ENTRY_LOGO));
					menu_Data.SetType(jObject.getInt(ENTRY_TYPE));
			        array.add(menu_Data);
				}
				mlist_menudata = array;
			}
			catch(Exception ex)
			{
				Log.i("error", String.valueOf(ex.getMessage()));
				Message msg_begin = new Message();
				msg_begin.what = MSG_ERROR;
				handler_update.sendMessage(msg_begin);
				return;
			}
		}
    }
   /**
    * Called on the UI thread from MSG_END. Fetched data is written back, with the update time,
    * only after a network load that returned at least one entry. In every case the list is then
    * reread from the database, so the adapter always shows database contents.
    */
   private void UpdateMenus()
   {
	   MenuDalHelper menuDB = new MenuDalHelper(this);
	   
	   if (bLoadfromnetwork)    //将新获得内容更新到数据库
	   {
		   if (mlist_menudata != null && mlist_menudata.size() > 0)
		   {
			   menuDB.SynchornyData2DB(mlist_menudata);  //Sync the new catalog to database 
			   WriteMenuupdatetime();
		   }
	   }
	   
	   mlist_menudata = menuDB.GetMenulist();
       menuDB.Close(); 
       
       ListView list = (ListView) findViewById(R.id.menu_list);
       adapter = new menuadapter(getApplicationContext(),mlist_menudata,list);
       list.setAdapter(adapter);
   }
   
   
   /**
    * Uses the same version comparison as onCreate. Confirming starts the download task; declining
    * does nothing.
    */
   private void doUpdate() 
   {
       long iNewVer = app.nLastsoftver;  
       
       long iCurVer = 20130120L;
       if (iCurVer < iNewVer)
       {
    	   AlertDialog alertDialog = new AlertDialog.Builder(this)
            .setTitle("软件更新")
            .setMessage(app.sLastsoftDes)
            .setPositiveButton("立即更新",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	WSAsyncTask ws=new WSAsyncTask();
                	ws.execute(Menu.this);
                }
            })
            .setNegativeButton("暂不更新",
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) 
                {
                	
                }
            }).create();//创建
            alertDialog.show();//显示
       }
    }
   
   
   /**
    * The activity caches the dialog for each id, so this runs once and later downloads reuse the
    * same mProgressDialog that onProgressUpdate sets. Other ids return null.
    */
   @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

		case DIALOG_DOWNLOAD_PROGRESS: // 进度条
			
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("软件升级中...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
			
			mProgressDialog.show();

			dialog = mProgressDialog;

			break;
		default:
			dialog = null;

		}
		return dialog;

	}
   /**
    * Downloads the update file on a background thread, reports percent progress, and records
    * success in bResult for onPostExecute, which runs on the UI thread. The argument passed to
    * execute is not read.
    */
   class WSAsyncTask extends AsyncTask<Object, Integer, Void>{
		private Boolean bResult=false;
		
		@Override
		protected Void doInBackground(Object... arg0) {
			
			try {
				String sURL1 = app.sLastsofturl1;  
				String sURL2 = app.sLastsofturl2;
				
				URL url = new URL(sURL1);
			
				int iErrorCode;
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setRequestMethod("GET");
				con.connect();
				iErrorCode = con.getResponseCode();
				// A 404 from the first address falls back to the second. A 404 there as well
				// returns with bResult false, which leads to the failure dialog. Any other status
				// goes on to read the body.
				if (iErrorCode == 404)
				{
					 url = new URL(sURL2);
					 con = (HttpURLConnection) url.openConnection();
					 con.setRequestMethod("GET");
					 iErrorCode = con.getResponseCode();
					 if (iErrorCode == 404)
					 {
						 return null;
					 }
				}
				
				int lengthOfFile = con.getContentLength();
				InputStream in = con.getInputStream();
				
				File fileOut = new File(Config.get_TEMP_UPDATE_LOCATION());
				if (!fileOut.exists()) {
					fileOut.createNewFile();
				}
				FileOutputStream out = new FileOutputStream(fileOut);
				byte[] bytes = new byte[1024];
				int c;
				long total = 0;
				while ((c = in.read(bytes)) != -1) {
					// Example: 51200 bytes read of a 204800-byte file gives 51200*100/204800 = 25
					// percent. Because total is a long, the multiplication does not overflow int.
					total += c;
					if (lengthOfFile > 0)   //没有长度时不显示进度
						publishProgress((int) (total * 100 / lengthOfFile));

					out.write(bytes, 0, c);
				}
				in.close();
				out.close();
				// Success is recorded only after the whole body has been written and both streams
				// closed; any exception leaves it false.
				bResult=true;
			} catch (Exception e) {
				e.printStackTrace();
				bResult=false;
			} 
			return null;
		}
		
		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown before doInBackground starts, and onPostExecute dismisses it
			// whatever the result.
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
			
			// On success the saved file is handed to the package installer; on failure a dialog
			// suggests downloading it manually.
			if (bResult) {
				//安装apk文件　
				Intent intent = new Intent("android.intent.action.VIEW");
				String sPath = Config.get_TEMP_UPDATE_LOCATION();
				intent.setDataAndType(Uri.fromFile(new File(sPath)),"application/vnd.android.package-archive");
				startActivity(intent);
			}else {    
				AlertDialog alertDialog = new AlertDialog.Builder(Menu.this) 
						.setTitle("抱歉,更新失败").setMessage("可能是网络问题或找不到SD卡,请到      www.books.example   手动下载最新程序,感谢你的继续支持.")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int whichButton) 
									{
									}
								}).create();// 创建
				alertDialog.show();// 显示
				
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			mProgressDialog.setProgress(values[0]);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}
   
    
    /**
     * Back must be pressed twice within 2000 ms to close the screen. Presses at 0 ms and 1500 ms
     * call finish, but a second press at 2500 ms only shows the hint again and restarts the
     * window. Other keys go to the base class.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			if ((System.currentTimeMillis() - mExitTime) > 2000) 
			{
				ShowText("再按一次退出程序");
				mExitTime = System.currentTimeMillis();

			} else 
			{
				finish();
			}
			result = true;
		}
		else 
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;

	}
    
    /**
     * Fetches the catalog only if bLoadfromnetwork is set. It always ends by posting MSG_END, even
     * after an error, so the list is redrawn from the database.
     */
    public class Thread_RequestMenu extends Thread
    {
    	public void run() 
    	{
    		
				if (bLoadfromnetwork)
				{
					Message msg_begin = new Message();
					if (handler_update != null)
				    {
						msg_begin.what = MSG_START;
						handler_update.sendMessage(msg_begin);
				    }
					RequestMenuJson();
				}
				
				Message msg_end = new Message();
				if (handler_update != null)
				{
					msg_end.what = MSG_END;
					handler_update.sendMessage(msg_end);
				}
    		super.run();
    	}
    }
    
    
    
    /**
     * Interrupts the current worker, then calls exit on the shared app object when it exists.
     */
    protected void onDestroy() 
    {
    	super.onDestroy();
    	if (thread_Request != null)
    	{
    		thread_Request.interrupt();
    	}
    	
    	if (app != null)
    	{
    		app.exit();
    	}
    }
    
    
    
    @Override
    protected void onResume() {
    	super.onResume();
    	ShowMenuBottom();
    	UpdateNewFlags();
    	
    	
    }
    
    /**
     * Called from onResume and after every MSG_END reload. It marks entries that have newer
     * content and redraws through the existing adapter, if there is one.
     */
    public void UpdateNewFlags()
    {
    	//check for news    	
    	MenuDalHelper db = new MenuDalHelper(this);
    	db.Checkfornews(mlist_menudata);
    	db.Close();
    	if (adapter != null)
    	{
    		adapter.notifyDataSetChanged();
    	}
    		
    }
}
