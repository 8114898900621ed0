/*
 * Shows the content entries of one menu as a pull-down list, filled first from the local database
 * and then merged with entries fetched from the network. onCreate reads the intent extras, decides
 * whether a network fetch is forced, starts a Thread_RequstContent and loads the current database
 * page into the adapter. The worker posts MSG_START before fetching and MSG_END afterwards, and
 * the handler on the UI thread toggles the progress views and calls UpdateContent to store and
 * merge the fetched entries. Pull-down refresh and the header button share one path that replaces
 * the worker, while scrolling to the end calls onMore for the next database page.
 */
package iReader.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import iReader.main.adapter.contenttextadapter;
import iReader.main.ctrl.PullDownView;
import iReader.main.dataclass.Content_Data;
import iReader.main.db.ContentDalHelper;
import iReader.main.utiltity.Nethelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ContentText extends TPage 
					implements PullDownView.OnPullDownListener,AdapterView.OnItemClickListener {
	
	public static final int MSG_PROGRESS = 2;
	public static final int MSG_SUCCESS  = 3;
	public static final int MSG_ERROR    = 4;
	private final int MSG_START = 0;
	private final int MSG_END	= 1;
	private PullDownView mPullDownView;     
	private ListView m_listContent_auto = null;
	/**
	 * Keys of the inner "post" JSON object read by ParseContentJson.
	 */
	final String ENTRY_CID = "ID";
	final String ENTRY_TID = "TID";
	final String ENTRY_UPDATE = "CUpdate";
	final String ENTRY_CTitle = "CTitle";
	final String ENTRY_CSUBTITLE = "CSubTitle";
	final String ENTRY_CSize = "CSize";
	final String ENTRY_CURL = "CURL";
	
	final String ENTRY_CONTENT = "Content";
	final String ENTRY_SPIDERID = "Spiderid";
	final int iTabType = 1;  //目录列表表示 0,内容表示为 1
	
	private int iMenuid = 0;  //当前菜单的id
	private String sMenuname;
	
	
	private contenttextadapter contentAdapter;
	private List<Content_Data> mlistdata = null;
	/**
	 * Written on the UI thread by onCreate and the refresh button, then read and cleared by the
	 * worker thread.
	 */
	private boolean bForceNetwork = false;   //是否强制从网络请求数据
	private Thread_RequstContent thread_requestdata = null;    //请求数据的线程
	private Handler handler_contentUpdate = null;
	
	private int  iPageSize = 1;
	/**
	 * Filled by RequestContent on the worker thread and read by UpdateContent on the UI thread
	 * once MSG_END arrives.
	 */
	private List<Content_Data> mlistdata_fromnetwork = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewEx(R.layout.menu_auto);
		
		mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);  //找到对象，设置监听
        mPullDownView.setOnPullDownListener(this);
        
        //得到listview控件实例
        m_listContent_auto= mPullDownView.getListView();
        m_listContent_auto.setOnItemClickListener(this);
        
        mlistdata = new ArrayList<Content_Data>();
        
        
        //从前一个页面得到要显示的菜单ID
        Bundle bunde = getIntent().getExtras();
        // The caller must supply the MID, MenuName and NewID extras, and getInt yields 0 for a
        // missing key.
        iMenuid = bunde.getInt("MID");
        sMenuname = bunde.getString("MenuName");
        int iNewstID = bunde.getInt("NewID");
        
        SetViewTitle(sMenuname,100);
        
        // Built in onCreate so it runs on the main thread, which lets the worker thread change
        // views only through these messages.
        handler_contentUpdate = new Handler()
    	{

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int iType = msg.what;
				if(iType == MSG_START)
				{
					
					// MSG_START hides the list and refresh button while a network fetch runs;
					// MSG_END shows them again and merges the fetched data.
					header_refresh_btn.setVisibility(View.GONE);
					mPullDownView.setVisibility(View.GONE);
					Body_progressBar_win.setVisibility(View.VISIBLE);
				}
				else if(iType == MSG_END)
				{
					header_refresh_btn.setVisibility(View.VISIBLE);
					mPullDownView.setVisibility(View.VISIBLE);
					Body_progressBar_win.setVisibility(View.GONE);
					UpdateContent();
					mPullDownView.notifyDidLoad();
				}
			}
    		
    	};
		
		//设置右边的刷新按钮点击事。直接从网络刷新数据
		header_refresh_btn.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				// The old worker is only flagged as interrupted; it checks that flag before
				// sending MSG_END, so a replaced worker does not post a second update.
				if(thread_requestdata != null)
				{
					thread_requestdata.interrupt();//设置线程打断
					bForceNetwork = true;          //设置强制从网络刷新
					thread_requestdata = new Thread_RequstContent();
					thread_requestdata.start();
				}
			}
		});
        
      //开始一进来就启动线程
		ContentDalHelper conDB = new ContentDalHelper(this);
		iMaxCount = conDB.GetContentsize(iMenuid);
		int iMaxGetfromDB = conDB.GetNewstContentSpiderid(iMenuid,false);
		conDB.Close();
		
		// For example, if the newest locally stored spider id is 120 and the menu page reported
		// 125, the worker must fetch from the network even though local rows exist.
		if(iMaxGetfromDB != iNewstID)
		{
			bForceNetwork = true;
		}
		
		// Starting the worker before the adapter exists is harmless, because its messages are
		// handled on this same main thread only after onCreate returns.
		thread_requestdata = new Thread_RequstContent();
		thread_requestdata.start();
		
		//加载本地已有的数据缓存
		mlistdata = new ArrayList<Content_Data>();    
		ContentDalHelper content = new ContentDalHelper(this); 
		//得到已有的数据后，按照分页显示控制，得到要显示的数据
		content.GetContents(iMenuid, iCurrentPage, mlistdata,iTabType,app);
		content.Close();
		
		//将读入的列表数据，填充到Adapter中，然后显示到listview上。
		contentAdapter= new contenttextadapter(
				getApplicationContext(),mlistdata,m_listContent_auto,iTabType);
		
		//把adapter填充到主界面的listview控件上。
		m_listContent_auto.setAdapter(contentAdapter);
		
		//启动自动分页
		mPullDownView.enableAutoFetchMore(true, 1);
		
		ShowMenuBottom();
	}
	
	/**
	 * Does nothing when the last fetch produced no entries; otherwise it hands them to
	 * SychornyData2DB, appends every entry that call returns to the shown list, re-sorts it and
	 * refreshes the adapter.
	 */
	private void UpdateContent()
	{
		if(mlistdata_fromnetwork == null)
			return;
		if(mlistdata_fromnetwork.size() == 0)
			return;
		
		ContentDalHelper content = new ContentDalHelper(this);
		List<Content_Data> listNew = content.SychornyData2DB(mlistdata_fromnetwork);
		content.Close();
		
		int size = listNew.size();
		for(int i=0; i<size; i++)
			mlistdata.add(listNew.get(i));
		//目录按照SPIDERID的顺序来进行排列
		Collections.sort(mlistdata,new Content.ComparatorValus()); 
		contentAdapter.notifyDataSetChanged();
		mPullDownView.notifyDidLoad();
	}
	
	
	/**
	 * Runs on the worker thread and sends the menu id as tid, a fixed size of 30 and the newest
	 * locally stored spider id as new. The parsed result replaces mlistdata_fromnetwork, and a
	 * failed parse leaves it empty, which UpdateContent ignores.
	 */
	private void RequestContent()
	{
		String sURL = "http://reader.example/reader.php";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		ContentDalHelper db = new ContentDalHelper(this);
		int iNewid = db.GetNewstContentSpiderid(iMenuid, false);
		db.Close();
		
		String sID = String.valueOf(iMenuid);
		String sPageSize = String.valueOf(30);  //请求网络数据，多一些，保障页面显示的
		String sStartPage = String.valueOf(0);
		
		params.add(new BasicNameValuePair("type", "content"));
		params.add(new BasicNameValuePair("tid", sID));
		params.add(new BasicNameValuePair("size", sPageSize));
		params.add(new BasicNameValuePair("page", String.valueOf(sStartPage)+(1)));
		params.add(new BasicNameValuePair("new", String.valueOf(iNewid)));
		String s = Nethelper.GetnetworkContent(sURL, params);
		
		mlistdata_fromnetwork = ParseContentJson(s);
		
	}
	
	/**
	 * 
	 * @param sResult   JSON 数据
	 * @return			内容对象列表 
	 */
	private ArrayList<Content_Data> ParseContentJson(String sResult)
	{
		//数据定义
		ArrayList<Content_Data> array = new ArrayList<Content_Data>();
		// One try surrounds the whole loop, so a missing key or non-numeric value stops parsing at
		// that post. For example, with three posts where the second lacks CSize, the list returned
		// holds only the first.
		try 
		{
			
			//解析后的对象定义
			JSONObject jObject = new JSONObject(sResult);  
			JSONArray jArray = jObject.getJSONArray("posts");  //得到文章列表
			Content_Data post1 = null;
			
			for(int i=0; i<jArray.length(); i++)   //对文章循环得到每篇文章
			{
				post1 = new Content_Data();
				jObject = jArray.getJSONObject(i);
				// Each array element carries its fields as a string under "post", which is parsed
				// again as its own JSON object.
				String s = jObject.getString("post");
				JSONObject json_data = new JSONObject(s);
				post1.SetMID(Integer.valueOf(json_data.getString(ENTRY_TID)));
				post1.SetUpdate(json_data.getString(ENTRY_UPDATE));
				post1.SetTitle(json_data.getString(ENTRY_CTitle));
				post1.SetSubTitle(json_data.getString(ENTRY_CSUBTITLE));
				post1.SetURLPurefont(json_data.getString(ENTRY_CURL));
				post1.SetSizePurefont(Integer.valueOf(json_data.getString(ENTRY_CSize)));
				post1.SetContent(json_data.getString(ENTRY_CONTENT));

				post1.SetSpiderID(json_data.getInt(ENTRY_SPIDERID));
				array.add(post1);
			}	
		} 
		catch (Exception e) 
		{
			Log.i("error", String.valueOf(e.getMessage()));
		}
		
		return array;
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		if(thread_requestdata != null)
		{
			// Interrupting before dropping the reference makes a worker that is still running skip
			// its MSG_END after the activity is gone.
			thread_requestdata.interrupt();
			thread_requestdata = null;
		}
		app.SetMsgtoActivityA(null, 0);
	}

	/**
	 * 内容列表的单击监听
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
	{
		// The adapter was built over this same list, so the clicked row position indexes it
		// directly.
		Content_Data conData = mlistdata.get(arg2);
		
		//调度到内容显示页面去
		Intent intent = new Intent();
		intent.setClass(this,ViewTextContent.class);
		intent.putExtra("title", conData.GetTitle());
		intent.putExtra("updatetime", conData.GetUpDate());
		intent.putExtra("content", conData.GetContent());
		startActivity(intent); 

		//在数据库中标记此目录已经被阅读
		ContentDalHelper db = new ContentDalHelper(this);
		// The read flag is written to the database and to the in-memory entry, so UpdateView can
		// redraw without reloading.
		db.UpdateReadinfo(conData.GetSpiderID(), conData.GetMID(), iTabType);
		conData.SetIsRead(1, iTabType);
		db.Close();
		
		contentAdapter.UpdateView();
		
	}

	@Override
	public void onRefresh() {
		header_refresh_btn.performClick();   //下拉刷新与刷新按钮相同，从网络刷新数据
	}

	@Override
	public void onMore() 
	{
		// The next page is read into a temporary number; if that page turns out empty,
		// iCurrentPage stays unchanged and the next scroll asks for the same page again.
		int iPageTemp = iCurrentPage;
		++iPageTemp;
		
		//加载本地已有的数据缓存
		ContentDalHelper  content = new ContentDalHelper(this); 
		
		
		List<Content_Data> listContent = new ArrayList<Content_Data>();
		
		
		//得到已有的数据后，按照分页显示控制，得到要显示的数据
		content.GetContents(iMenuid, iPageTemp, listContent,iTabType,app);
		content.Close();
		
		//如果没有读到菜单，说明所有的菜单已经读完,直接返回完毕
		if(listContent.size() <= 0)
		{
			ShowText("已经是最后一页");
			mPullDownView.notifyDidMore();
			return;
		}
		else
		{
			if(mlistdata != null)    //这种情况就是本地有数据，缓存到listview的情况下，
			{
				int size = listContent.size();
				
				//每次请求到的网络数据，只需要把没有请求到的数据，填充到列表后面，而已经读取到是浪费
				for(int i=0; i<size; i++)
				{
					// Duplicates are matched by spider id; for example, if ids 5 and 6 are shown
					// and the page holds 6 and 7, only 7 is added.
					boolean bfind = false;
					int jsize = mlistdata.size();
					for(int j=0; j<jsize; j++)
					{
						if( mlistdata.get(j).GetSpiderID() ==  listContent.get(i).GetSpiderID() )
						{
							bfind = true;
							break;
						}
					}
					
					if(bfind == false)   //没有找到重复的记录添加到filter中。
					{
						mlistdata.add(listContent.get(i));
					}
				}
				iCurrentPage = iPageTemp;    //当前页码的更新，即使本页都已显示过。
				
				//目录按照SPIDERID的顺序来进行排列
				Collections.sort(mlistdata,new Content.ComparatorValus()); 
				
				if(contentAdapter != null)
					contentAdapter.notifyDataSetChanged();
				mPullDownView.notifyDidMore();
				
				return;
			}
		}
	}
	
	/**
	 * 内容列表的刷新网络线程：本地数据库没有数据或需要强制刷新时，
	 * 从网络请求数据，完成后通知界面更新
	 */
	public class Thread_RequstContent extends Thread
	{
		public Thread_RequstContent() 
		{}
		
		@Override
		public void run() 
		{
			super.run();
			
			/*先从本地数据库读，如果为空，就强制从网络读了*/
			ContentDalHelper conDB = new ContentDalHelper(ContentText.this);
			
			// The worker checks the local row count again, so an empty cache triggers a fetch even
			// without a forced refresh.
			int iSize = conDB.GetContentsize(iMenuid);
			conDB.Close();
			
			if(iSize <= 0 || bForceNetwork )//本地数据已经读完，就需要从网络读数据了
			{
				// The flag is cleared before fetching, so a later worker that was not forced uses
				// local data.
				bForceNetwork = false;
				Message msg_begin = new Message();
				if(handler_contentUpdate != null)
				{
					msg_begin.what = MSG_START;
					handler_contentUpdate.sendMessage(msg_begin);
				}
				
				//从网络读一遍到本地缓存，然后从
				//本地缓存读入到屏幕显示。
				RequestContent();
			}
			
			if(isInterrupted()) return;    //已被新的刷新线程取代或页面已关闭
			Message msg_end = new Message();
			if(handler_contentUpdate != null)
			{
				msg_end.what = MSG_END;
				handler_contentUpdate.sendMessage(msg_end);
			}
			
		}
	
	}
	
}
