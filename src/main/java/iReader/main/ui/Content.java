/*
 * Shows one menu's content items for one tab type, filled from a local database and refreshed from
 * a network endpoint on a background thread. Thread_RequstContent decides whether to fetch, posts
 * MSG_START, calls RequestContent to parse the JSON into mlistdata_fromnetwork, then posts
 * MSG_END; the UI-thread handler then runs UpdateContent to merge that list through the database
 * into mlistdata and re-sort it. The same handler is registered with app, so download progress,
 * success, error, pause and restart messages update single rows, found through FindViewbyTag and
 * cached in mapViewHolder. onMore pages in more rows from the database, onResume reconciles with
 * refresh flags on the parent tabmain, and a long-press dialog deletes an item's files and
 * database rows.
 */
package iReader.main.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import iReader.main.adapter.contentadapter;
import iReader.main.ctrl.PullDownView;
import iReader.main.dataclass.Config;
import iReader.main.dataclass.Content_Data;
import iReader.main.db.ContentDalHelper;
import iReader.main.utiltity.FileAccess;
import iReader.main.utiltity.Nethelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Content extends TPage implements PullDownView.OnPullDownListener,
		AdapterView.OnItemClickListener {
	// message defined
	public final static int MSG_PROGRESS = 2;
	public final static int MSG_SUCCESS = 3;
	public final static int MSG_ERROR = 4;
	public final static int MSG_PAUSE = 5;
	public final static int MSG_RESTART = 6;
	public final static int MSG_NORESULT = 7;
	public final static int MSG_REFRESHERR = 8;

	/**
	 * Sent only by Thread_RequstContent and bracket a refresh: MSG_START hides the list and
	 * refresh button behind the body progress bar, MSG_END restores them and merges the fetched
	 * rows.
	 */
	private final int MSG_START = 0;
	private final int MSG_END = 1;

	private PullDownView mPullDownView = null;
	private ListView m_listContent_auto = null;

	private String sMenuname;
	/**
	 * Rows behind contentAdapter, kept sorted by spider id, highest first; onResume relies on that
	 * order to read the newest and oldest ids from the two ends. Every change to it happens on the
	 * UI thread.
	 */
	private List<Content_Data> mlistdata = null;
	/**
	 * Written by the background thread in RequestContent and read on the UI thread in
	 * UpdateContent after MSG_END. A failed fetch leaves the previous value in place, so the next
	 * MSG_END merges that earlier list again.
	 */
	private List<Content_Data> mlistdata_fromnetwork = null;

	/**
	 * Keys read from each decoded "post" object in ParseContentJson.
	 */
	final String ENTRY_TID = "TID";
	final String ENTRY_UPDATE = "CUpdate";
	final String ENTRY_CTitle = "CTitle";
	final String ENTRY_CSUBTITLE = "CSubTitle";
	final String ENTRY_CSize = "CSize";
	final String ENTRY_CURL = "CURL";
	final String ENTRY_CONTENT = "Content";
	final String ENTRY_SPIDERID = "Spiderid";
	final String ENTRY_CURLPurefont = "CURLPurefont";
	final String ENTRY_CURLHD = "CURLHD";
	final String ENTRY_CSizePurefont = "CSizePurefont";
	final String ENTRY_CSizeHD = "CSizeHD";


	private int iMenuid = 0;
	private int iTabType = 0;

	private contentadapter contentAdapter;

	/**
	 * Set just before a thread is started so it fetches from the network even when the database
	 * already holds rows; the thread clears it as soon as it decides to fetch.
	 */
	private boolean bForceNetwork = false;
	private Thread_RequstContent thread_requestdata = null;
	private Handler handler_contentUpdate = null;

	/**
	 * Spider id to row views, filled by FindViewbyTag. It is cleared on every scroll callback
	 * because a recycled row may then show a different item.
	 */
	private Map<Integer , contentadapter.ViewHolder> mapViewHolder = new HashMap<Integer, contentadapter.ViewHolder>();


	/**
	 * List position of the last long press, read later by the delete dialog's positive button.
	 */
	private int iDelIndex = 0;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentViewEx(R.layout.menu_auto);

		mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		mPullDownView.setOnPullDownListener(this);

		m_listContent_auto = mPullDownView.getListView();
		m_listContent_auto.setOnItemClickListener(this);

		// Extras: MID is the menu id, MenuName the title, NewID the newest spider id known to the
		// caller, and tabtype picks which of the HD, PUREFONT or COMPRESS variants this page shows
		// and downloads.
		Bundle bunde = getIntent().getExtras();
		iMenuid = bunde.getInt("MID");
		sMenuname = bunde.getString("MenuName");
		int iNewstID = bunde.getInt("NewID");
		iTabType = bunde.getInt("tabtype");

		SetViewTitle(sMenuname, iTabType);

		handler_contentUpdate = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// MSG_START hides the list and the refresh button while a fetch runs, so the user
				// cannot start a second refresh from the header.
				if (msg.what == MSG_START) {
					header_refresh_btn.setVisibility(View.GONE);
					m_listContent_auto.setVisibility(View.GONE);
					mPullDownView.setVisibility(View.GONE);
					Body_progressBar_win.setVisibility(View.VISIBLE);

				} else if (msg.what == MSG_END) {
					header_refresh_btn.setVisibility(View.VISIBLE);
					m_listContent_auto.setVisibility(View.VISIBLE);
					Body_progressBar_win.setVisibility(View.GONE);
					mPullDownView.setVisibility(View.VISIBLE);

					// Merges whatever the thread fetched; notifyDidLoad ends the pull-down refresh
					// state even when nothing was fetched.
					UpdateContent();

					mPullDownView.notifyDidLoad();

				} else if (msg.what == MSG_PROGRESS) {
					contentadapter.ViewHolder viewHolder = FindViewbyTag(Integer
							.valueOf(msg.obj.toString()));
					if (viewHolder != null) {
						// The first progress message for a hidden bar shows it with max 1000, so
						// arg1 of 500 draws it half full.
						if (viewHolder.progressbar.getVisibility() == View.INVISIBLE
								|| viewHolder.progressbar.getVisibility() == View.GONE) {
							viewHolder.progressbar.setVisibility(View.VISIBLE);
							viewHolder.progressbar.setMax(1000);
						}
						viewHolder.progressbar.setVisibility(View.VISIBLE);
						viewHolder.progressbar.setProgress(msg.arg1);

					} else {
						Log.i("error", "can't find object :" + msg.obj.toString());
					}
				} else if (msg.what == MSG_SUCCESS) {
					// Removes the finished download from app, marks the matching item downloaded
					// for this tab type, then swaps the row's progress bar for the thumbnail, or
					// the download icon when no thumbnail file exists. If no item matches,
					// sFilename stays empty and the thumbnail path is derived from it.
					int id = Integer.valueOf(msg.obj.toString());
					app.RemoveDownload(id, iTabType);
					String sFilename = "";
					// Returns when the list has not been built; the download has already been
					// removed from app, but the row is left unchanged.
					if (mlistdata == null) {
						return;
					}
					for (int i = 0; i < mlistdata.size(); i++) {
						Content_Data conData = mlistdata.get(i);
						if (conData.GetSpiderID() == id) {
							ShowText(conData.GetTitle() + "\t\t【下载完毕】");
							sFilename = conData.GetLocalPath(iTabType);
							conData.SetIsDownload(true,iTabType);
							break;
						}
					}
					contentadapter.ViewHolder viewHolder = FindViewbyTag(Integer
							.valueOf(msg.obj.toString()));
					if (viewHolder != null) {
						viewHolder.progressbar.setVisibility(View.GONE);

						String sThumbPath = Config.Getthumbpath(sFilename);
						viewHolder.lasttitle.setTextColor(Color.rgb(30, 30, 30));
						if (FileAccess.IsfileExist(sThumbPath)) {
							Bitmap bitmap = BitmapFactory
									.decodeFile(sThumbPath);
							viewHolder.imageIcon.setImageBitmap(bitmap);
						}else{
							viewHolder.imageIcon
							.setImageResource(R.drawable.download);
						}
					}
				} else if (msg.what == MSG_ERROR) {
					// A failed download is removed from app and its row shows the pause icon, so
					// the user can tap it to start again.
					int id = Integer.valueOf(msg.obj.toString());
					app.RemoveDownload(id, iTabType);

					contentadapter.ViewHolder viewHolder = FindViewbyTag(Integer
							.valueOf(msg.obj.toString()));
					if (viewHolder != null) {
						viewHolder.progressbar.setVisibility(View.GONE);
						viewHolder.imageIcon
								.setImageResource(R.drawable.pause);
					}
					ShowText("网络读取失败,请点击刷新后重试.");
				} else if (msg.what == MSG_PAUSE) {
					// Pause and restart only flip the item's pause flag and switch the row icon
					// between the pause and downloading images; the download itself is driven
					// elsewhere.
					int id = Integer.valueOf(msg.obj.toString());
					for (int i = 0; i < mlistdata.size(); i++) {
						Content_Data conData = mlistdata.get(i);
						if (conData.GetSpiderID() == id) {
							conData.SetPause(true);
							break;
						}
					}

					contentadapter.ViewHolder viewHolder = FindViewbyTag(Integer
							.valueOf(msg.obj.toString()));
					if (viewHolder != null) {
						viewHolder.imageIcon
								.setImageResource(R.drawable.pause);
					}
				} else if (msg.what == MSG_RESTART) {
					int id = Integer.valueOf(msg.obj.toString());
					for (int i = 0; i < mlistdata.size(); i++) {
						Content_Data conData = mlistdata.get(i);
						if (conData.GetSpiderID() == id) {
							conData.SetPause(false);
							break;
						}
					}

					contentadapter.ViewHolder viewHolder = FindViewbyTag(Integer
							.valueOf(msg.obj.toString()));
					if (viewHolder != null) {
						viewHolder.imageIcon
								.setImageResource(R.drawable.downloading);
					}
				} else if(msg.what == MSG_NORESULT){
					ShowText("没有更新的内容.");
				}else if(msg.what == MSG_REFRESHERR){
					ShowText("网络读取失败,请点击刷新后重试.");
				}
			}
		};

		
		// Replaces the running thread with one forced to use the network. Interrupting only sets
		// the old thread's flag; it finishes its fetch and then skips MSG_END. Nothing happens
		// while thread_requestdata is null, which is only after onDestroy.
		header_refresh_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewRequestDate();
				if (thread_requestdata != null) {
					thread_requestdata.interrupt();
					bForceNetwork = true;
					thread_requestdata = new Thread_RequstContent();
					thread_requestdata.start();
				}
			}

		});
		

		// Compares the newest spider id stored for this menu with NewID from the caller; for
		// example, a stored 120 against a NewID of 125 forces the first thread to fetch.
		ContentDalHelper conDB = new ContentDalHelper(this);
		int iMaxGetfromDB = conDB.GetNewstContentSpiderid(iMenuid, false);
		conDB.Close();
		if (iMaxGetfromDB != iNewstID) { // 重新从网络获取数据.
			bForceNetwork = true;
		}

		// Starts the first load before mlistdata is filled below. The handler runs on the UI
		// thread, so MSG_END is handled only after onCreate returns and mlistdata exists.
		thread_requestdata = new Thread_RequstContent();
		thread_requestdata.start();

		// Registers this page's handler with app for its tab type; onPause and onDestroy clear it
		// and onResume sets it again.
		app.SetMsgtoActivityA(handler_contentUpdate, iTabType );
		
		m_listContent_auto
				.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						 // cached view holders are stale once rows get recycled
						 mapViewHolder.clear();
					}
				});

		
		mlistdata = new ArrayList<Content_Data>();
		ContentDalHelper content = new ContentDalHelper(this);
		content.GetContents(iMenuid, iCurrentPage, mlistdata, iTabType,app);
		content.Close();

		contentAdapter = new contentadapter(getApplicationContext(), mlistdata,m_listContent_auto, iTabType);
		m_listContent_auto.setAdapter(contentAdapter);

		mPullDownView.enableAutoFetchMore(true, 1);

		m_listContent_auto
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						
						// Keeps the position for the dialog; showContextMenu fires the
						// create-context-menu listener below, which opens the delete confirmation.
						iDelIndex = arg2; 
						
						m_listContent_auto.showContextMenu();

						return true;
					}

				});

		m_listContent_auto.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu arg0, View arg1,
					ContextMenu.ContextMenuInfo arg2) {
				
				  
				        // The context menu itself is left empty; the listener only shows a
				        // confirmation dialog.
				        AlertDialog alertDialog = new AlertDialog.Builder(Content.this)
				        			.setTitle("删除内容 ")  
				        			.setMessage("确定要删除么?删除后将不能恢复内容.")  
				        			.setPositiveButton("删除", new DialogInterface.OnClickListener(){
				        				@Override
				        				public void onClick(DialogInterface dialog, int which) {
				        					// Bound check because the list can change between the
				        					// long press and the button press.
				        					if (iDelIndex  < mlistdata.size()){
											Content_Data conData = mlistdata.get(iDelIndex);
											if ( conData != null ){ //删除数据
												// Cancels downloads for all three variants and
												// deletes each variant's folder, then the database
												// row, then the list row, so no other tab still
												// points at deleted files.
												app.RemoveDownloadAndDeleteFile(conData.GetSpiderID(), Content_Data.HD);
												app.RemoveDownloadAndDeleteFile(conData.GetSpiderID(), Content_Data.PUREFONT);
												app.RemoveDownloadAndDeleteFile(conData.GetSpiderID(), Content_Data.COMPRESS);
												
												String sCompress = conData.GetLocalPathCompress();
												String sPurefont = conData.GetLocalPathPurefont();
												String sHD = conData.GetLocalPathHD();
												
												FileAccess.DelFloder(sCompress);
												FileAccess.DelFloder(sPurefont);
												FileAccess.DelFloder(sHD);
												
												ContentDalHelper con = new ContentDalHelper(Content.this);
												con.DeleContent(conData.GetSpiderID(), conData.GetMID());
												con.Close();
												
												mlistdata.remove(iDelIndex);
												contentAdapter.notifyDataSetChanged();
												
												// Flags the two other tabs so their onResume reloads
												// from the database; this tab's flag is left alone
												// because its list was just updated.
												tabmain tb = (tabmain) getParent();
												if (tb != null) {
													if (iTabType == Content_Data.HD) {
														tb.bPureRefreshData = true;
														tb.bCompressRefreshData = true;
													}else if (iTabType == Content_Data.PUREFONT) {
														tb.bHdRefreshData = true;
														tb.bCompressRefreshData = true;
													}else if (iTabType == Content_Data.COMPRESS) {
														tb.bPureRefreshData = true;
														tb.bHdRefreshData = true;
													}
												}
												
												ShowText("删除 "+conData.GetTitle()+" 成功");
											}
				        					}
				        				}
				        				
				        			})
				        			.setNegativeButton("取消", new DialogInterface.OnClickListener(){
				        				@Override
				        				public void onClick(DialogInterface dialog, int which) {
				        				}
				        			}).create();
				       alertDialog.show();
			}
		});
	}

	
	/**
	 * Does nothing without fetched rows. Otherwise the list from SychornyData2DB is appended to
	 * mlistdata when non-empty, or the current page is reloaded from the database when it is
	 * empty; the list is then re-sorted highest spider id first.
	 */
	private void UpdateContent() {
		if (mlistdata_fromnetwork == null) {
			return;
		}
		if (mlistdata_fromnetwork.size() == 0) {
			return;
		}

		ContentDalHelper content = new ContentDalHelper(this);

		List<Content_Data> listNew = content
				.SychornyData2DB(mlistdata_fromnetwork);
		if (listNew.size() > 0) {
			int size = listNew.size();
			for (int i = 0; i < size; i++) {
				mlistdata.add(listNew.get(i));
			}
		} else {
			mlistdata.clear();
			content.GetContents(iMenuid, iCurrentPage, mlistdata, iTabType,app);
		}
		content.Close();
		Collections.sort(mlistdata, new ComparatorValus());

		contentAdapter.notifyDataSetChanged();

		mPullDownView.notifyDidLoad();
	}

	/**
	 * Runs on the background thread. Asks for page 1 of 30 items of this menu, passing the newest
	 * stored spider id as "new". An empty response counts as a failure and posts MSG_REFRESHERR,
	 * leaving mlistdata_fromnetwork as it was.
	 */
	private void RequestContent() {

		String sURL = "http://reader.example/reader.php";

		ContentDalHelper db = new ContentDalHelper(this);
		int iNewid = db.GetNewstContentSpiderid(iMenuid, false);
		db.Close();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String sID = String.valueOf(iMenuid);
		String sPageSize = String.valueOf(30);
		String sStartPage = String.valueOf(1);
		params.add(new BasicNameValuePair("type", "content"));
		params.add(new BasicNameValuePair("tid", sID));
		params.add(new BasicNameValuePair("size", sPageSize));
		params.add(new BasicNameValuePair("page", sStartPage));
		params.add(new BasicNameValuePair("new", String.valueOf(iNewid)));

		String s = Nethelper.GetnetworkContent(sURL, params);
		if (s.equalsIgnoreCase("")) {
			Message msg_end = new Message();
			if (handler_contentUpdate != null) {
				msg_end.what = MSG_REFRESHERR;
				handler_contentUpdate.sendMessage(msg_end);
			}
			return;
		}

		mlistdata_fromnetwork = ParseContentJson(s);
	}

	/**
	 * Checks the cache first, then scans only the list's visible children and compares each
	 * item_logo tag, parsed as an integer, with the spider id. A match builds and caches a
	 * ViewHolder; an off-screen item returns null, so handlers skip its row update.
	 */
	private contentadapter.ViewHolder FindViewbyTag(int iTag) {
		
		contentadapter.ViewHolder viewHolder = mapViewHolder.get(iTag);
		if (viewHolder == null) {
			
			ListView listView = mPullDownView.getListView();
			if (listView == null) {
				return null;
			}
			int len = listView.getChildCount();

			for (int i = 0; i < len; i++) {
				View convertView = listView.getChildAt(i);
				ImageView imgview = (ImageView) convertView
						.findViewById(R.id.item_logo);
				if (  convertView != null && imgview != null &&
						Integer.valueOf(imgview.getTag().toString()).intValue() == (iTag)) {
					
					viewHolder = new contentadapter.ViewHolder();
					viewHolder.lasttitle = (TextView) convertView
							.findViewById(R.id.item_title);
					viewHolder.updatetime = (TextView) convertView
							.findViewById(R.id.item_updatetime);
					viewHolder.imageIcon = (ImageView) convertView
							.findViewById(R.id.item_logo);
					viewHolder.leftlayout = (LinearLayout) convertView
							.findViewById(R.id.l_left);

					viewHolder.progressbar = (ProgressBar) convertView
							.findViewById(R.id.progress_bars);
					
					mapViewHolder.put(iTag, viewHolder);
					
					return viewHolder;
				}
			}
		}
		return viewHolder;
	}

	/**
	 * @param sResult
	 */
	private ArrayList<Content_Data> ParseContentJson(String sResult) {

		// Expects an object whose "posts" array holds entries with a "post" field that is itself a
		// JSON string, so each entry is parsed twice. An exception ends the loop but keeps the
		// items parsed before it, and an empty result also posts MSG_NORESULT.
		ArrayList<Content_Data> array = new ArrayList<Content_Data>();
		try {

			JSONObject jsonObject = new JSONObject(sResult);
			JSONArray jArray = jsonObject.getJSONArray("posts");
			int count = jArray.length();

			for (int i = 0; i < count; i++) {
				Content_Data content_Data = new Content_Data();
				JSONObject json1 = jArray.getJSONObject(i);
				String s = json1.getString("post");
				JSONObject jObject = new JSONObject(s);
				 content_Data.SetMID(Integer.valueOf(jObject
				 .getString(ENTRY_TID)));
				 content_Data.SetUpdate(jObject.getString(ENTRY_UPDATE));
				 content_Data.SetTitle(jObject.getString(ENTRY_CTitle));
				 content_Data.SetSubTitle(jObject.getString(ENTRY_CSUBTITLE));
				 
				 content_Data.SetURLCompress(jObject.getString( ENTRY_CURL ));
				 String sTemp = jObject.getString(ENTRY_CSize);
				 if ( sTemp != null ){
					 content_Data.SetSizeCompress(Integer.valueOf(sTemp));
				 }
				 content_Data.SetContent(jObject.getString(ENTRY_CONTENT));
				 
				 content_Data.SetSpiderID( jObject.getInt(ENTRY_SPIDERID));
				 content_Data.SetURLHD(jObject.getString(ENTRY_CURLHD));
				 content_Data.SetURLPurefont(jObject.getString(ENTRY_CURLPurefont));
				 content_Data.SetSizeHD(jObject.getInt(ENTRY_CSizeHD));
				 content_Data.SetSizePurefont( jObject.getInt(ENTRY_CSizePurefont));
				 content_Data.SetPause(false);
				 array.add(content_Data);
			}

		} catch (Exception e) {
			String serror = e.getMessage();
			Log.i("error", String.valueOf(serror));
		}
		if ( array.size() == 0 ){
			Message msg_end = new Message();
			if (handler_contentUpdate != null) {
				msg_end.what = MSG_NORESULT;
				handler_contentUpdate.sendMessage(msg_end);
			}
		}
		return array;
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupting makes the running thread skip MSG_END; the handler is then unregistered
		// from app.
		if (thread_requestdata != null) {
			thread_requestdata.interrupt();
			thread_requestdata = null;
		}
		app.SetMsgtoActivityA(null, iTabType );
	}

	/**
	 * Fetches only when the database has no rows for this menu or bForceNetwork is set; MSG_END is
	 * posted either way unless the thread was interrupted.
	 */
	public class Thread_RequstContent extends Thread {
		@Override
		public void run() {
			super.run();

			ContentDalHelper conDB = new ContentDalHelper(Content.this);
			int iSize = conDB.GetContentsize(iMenuid);
			conDB.Close();

			if (iSize <= 0 || bForceNetwork == true) {
				bForceNetwork = false;
				Message msg_begin = new Message();
				if (handler_contentUpdate != null) {
					msg_begin.what = MSG_START;
					handler_contentUpdate.sendMessage(msg_begin);
				}

				RequestContent();
			}

			if (isInterrupted()) return; // replaced by a newer refresh thread, or the screen closed
			// Otherwise MSG_END is sent, so the list and refresh button become visible again
			// even when no fetch happened.
			Message msg_end = new Message();
			if (handler_contentUpdate != null) {
				msg_end.what = MSG_END;
				handler_contentUpdate.sendMessage(msg_end);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// A file already on disk for this tab type marks the item read in the database and in
		// memory, then opens ViewContent; otherwise a download is started with this page's
		// handler, which then receives its progress messages.
		Content_Data conData = mlistdata.get(arg2);

		String sFileName = Config.Getfilerealpath(conData.GetLocalPath(iTabType) ,iTabType);

		boolean bExist = FileAccess.IsfileExist(sFileName);
		if (bExist == true) {
			// 启动页面。
			// 更新状态
			ContentDalHelper db = new ContentDalHelper(this);
			db.UpdateReadinfo(conData.GetSpiderID(), conData.GetMID(), iTabType);
			conData.SetIsRead(1,iTabType);
			db.Close();

			Intent intent = new Intent();
			intent.setClass(this, ViewContent.class);
			intent.putExtra("id", conData.GetSpiderID());
			intent.putExtra("filepath", conData.GetLocalPath(iTabType));
			intent.putExtra("tabtype", iTabType);
			startActivity(intent);

			contentAdapter.UpdateView();
		} else {
			// 启动下载.
			app.AddDownloadThread(handler_contentUpdate, conData.GetSpiderID(),
					iMenuid, iTabType, conData.GetTitle());
		}

	}

	// pull-down refresh from network
	@Override
	public void onRefresh() {

		// Same replacement as the refresh button: the old thread is interrupted and a
		// forced-network thread started.
		if (thread_requestdata != null) {
			thread_requestdata.interrupt();
			bForceNetwork = true;
			thread_requestdata = new Thread_RequstContent();
			thread_requestdata.start();
		}
	}

	// load the next page from the database
	@Override
	public void onMore() {

		// Database pages hold 8 rows. Worked values: 8 rows give (7)/8 = 0, plus 1, page 1; 16
		// rows give 15/8 = 1, plus 1, page 2; 5 rows give page 0 again; 0 rows give -1/8 = 0 by
		// truncation, page 0.
		int iCurrentSize = mlistdata.size();

		int iPageTemp = (iCurrentSize - 1) / (8);
		if (iCurrentSize >= (8)) {
			iPageTemp++;
		}

		ContentDalHelper content = new ContentDalHelper(this);
		List<Content_Data> listContent = new ArrayList<Content_Data>();
		content.GetContents(iMenuid, iPageTemp, listContent, iTabType,app);

		content.Close();
		// An empty page shows the last-page toast and ends the load-more state.
		if (listContent.size() <= 0) {
			ShowText("已经是最后一页");
			mPullDownView.notifyDidMore();
			return;
		}

		// Skips rows already present by spider id, so re-reading a partly loaded page adds only
		// the missing rows; iCurrentPage advances only when at least one row is added.
		if (mlistdata != null) {
			int size = listContent.size();
			for (int i = 0; i < size; i++) {
				boolean bfind = false;
				int jsize = mlistdata.size();
				for (int j = 0; j < jsize; j++) {
					if (mlistdata.get(j).GetSpiderID() == listContent.get(i)
							.GetSpiderID()) {
						bfind = true;
						break;
					}
				}
				if (bfind == false) {
					mlistdata.add(listContent.get(i));
					iCurrentPage = iPageTemp;
				}
			}
			Collections.sort(mlistdata, new ComparatorValus());
			if (contentAdapter != null) {
				contentAdapter.notifyDataSetChanged();
			}

			mPullDownView.notifyDidMore();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		ContentDalHelper content = new ContentDalHelper(this);
		//判断是否需要更新下载内容.
		tabmain tb = (tabmain) this.getParent();
		if ( tb != null){
			if ( iTabType == Content_Data.HD && tb.bHdRefreshData == true){
				tb.bHdRefreshData = false;
				mlistdata.clear();
				iCurrentPage = 0;
				content.GetContents(iMenuid, iCurrentPage, mlistdata, iTabType, app);
			}else if ( iTabType == Content_Data.PUREFONT && tb.bPureRefreshData == true){
				tb.bPureRefreshData = false;
				mlistdata.clear();
				iCurrentPage = 0;
				content.GetContents(iMenuid, iCurrentPage, mlistdata, iTabType, app);
			}else if ( iTabType == Content_Data.COMPRESS && tb.bCompressRefreshData == true){
				tb.bCompressRefreshData = false;
				mlistdata.clear();
				iCurrentPage = 0;
				content.GetContents(iMenuid, iCurrentPage, mlistdata, iTabType, app);
			}
		}
		
		
		
		
		// With the list sorted highest first, the first row holds the largest spider id and the
		// last the smallest; both stay 0 for an empty list.
		int iMaxspiderid = 0,iMinspiderid = 0;
		if ( mlistdata!= null && mlistdata.size() > 0 ){
			
			Content_Data conMaxData = mlistdata.get(0);
			Content_Data conMinData = mlistdata.get(mlistdata.size() - 1);
			if ( conMaxData != null ){
				iMaxspiderid = conMaxData.GetSpiderID();
			}
			if ( conMinData != null ){
				iMinspiderid = conMinData.GetSpiderID();
			}
		}
		
		// A newer id in the database than the top of the list reloads the current page. Otherwise
		// rows in the shown id range are read back only to copy their download lengths for all
		// three variants onto the matching rows.
		int iMaxspideridFromdb = content.GetNewstContentSpiderid(iMenuid, true);
		if ( iMaxspideridFromdb > iMaxspiderid ){
			mlistdata.clear();
			content.GetContents(iMenuid, iCurrentPage, mlistdata, iTabType, app);
		}else{
			List<Content_Data> listDataTemp = new ArrayList<Content_Data>();
			content.GetContentsBetween(iMenuid, listDataTemp, iTabType, app,iMinspiderid,iMaxspiderid);
			
			int size = listDataTemp.size();
			for (int i = 0; i < size ; i++){
				Content_Data conDataTemp= listDataTemp.get(i);
				int jsize = mlistdata.size();
				for ( int j = 0; j < jsize; j++ ){
					Content_Data conDataview = mlistdata.get(j);
					
					//更新下载信息.
					if ( conDataTemp.GetSpiderID() == conDataview.GetSpiderID() ){
						conDataview.SetDownloadLen(conDataTemp.GetDownloadLen(Content_Data.PUREFONT), Content_Data.PUREFONT);
						conDataview.SetDownloadLen(conDataTemp.GetDownloadLen(Content_Data.COMPRESS), Content_Data.COMPRESS);
						conDataview.SetDownloadLen(conDataTemp.GetDownloadLen(Content_Data.HD), Content_Data.HD);
						break;
					}
				}
			}
			
		}
		
		content.Close();
		
		app.SetMsgtoActivityA(handler_contentUpdate, iTabType );

		if (contentAdapter != null) {
			contentAdapter.notifyDataSetChanged();
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the handler registered with app for this tab type; onResume registers it again.
		app.SetMsgtoActivityA(null, iTabType );
	}

	/**
	 * sort by spider id, highest first
	 */
	public static final class ComparatorValus implements Comparator<Content_Data> {
		@Override
		public int compare(Content_Data object1, Content_Data object2) {

			int m1 = object1.GetSpiderID();
			int m2 = object2.GetSpiderID();
			int iResult = 1;
			if (m1 > m2) {
				iResult = -1;
			} else {
				iResult = 1;
			}
			return iResult;
		}
	}

}
