/*
 * Turns a list of Content_Data items into list rows for one tab type, picking each row's icon,
 * title colour, progress bar and size text from that item's download state in the tab. The owner
 * supplies the list, list view and tab type to the constructor, may swap the list with setData,
 * and pushes download progress through SetprogressInfo or forces a redraw with UpdateView; each
 * notification makes the list view call getView again. Rows reuse their child views through a
 * ViewHolder stored as the row's tag.
 */
package iReader.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import iReader.main.dataclass.Config;
import iReader.main.dataclass.Content_Data;
import iReader.main.ui.R;
import iReader.main.utiltity.FileAccess;

import java.util.List;

//内容数据显示
public class contentadapter extends BaseAdapter {	
	private List<Content_Data> listdata;
	private ListView    listview;
	private Context context;
	private LayoutInflater       mInflater;
	
	/**
	 * Passed to every per-tab getter and setter of Content_Data, so one adapter shows one tab's
	 * state; Content_Data.PUREFONT selects the icon-only branch in getView.
	 */
	private int     iTabType    = 0;
	
	public contentadapter(Context con,List<Content_Data> cdata,ListView lview,int iTType){
		context     = con;
		listview    = lview;
		listdata    = cdata;
		iTabType    = iTType;
		mInflater   = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	//设置显示数据源
	public void setData(List<Content_Data> data){
		listdata = data;
	}
	
	@Override
	public int getCount() {
		return listdata.size();
	}

	@Override
	public Object getItem(int position) {
		return listdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	//设置进度信息
	public void SetprogressInfo(int iCID,int iProgress){

		Log.i("progress",String.valueOf(iProgress));
		// Every item whose spider id equals iCID gets the progress value, is marked as started for
		// this tab and triggers its own notifyDataSetChanged; with no match nothing is redrawn.
		int len = listdata.size();
		for(int i=0;i<len;i++){
			Content_Data con = listdata.get(i);
			if(con.GetSpiderID() == iCID){
				con.SetProgress(iProgress);
				con.SetStartdownload(true,iTabType);
				notifyDataSetChanged();
			}
		}
	}
	
	//强制更新界面
	public void UpdateView(){
		notifyDataSetChanged();
	}
	
	
	@Override
	public   View getView(int position, View convertView, ViewGroup parent) {
		Content_Data data = listdata.get(position);
		//意味着View未被初始化
		 ViewHolder viewHolder;
		 // A fresh row is inflated unless the recycled view's id is menu_list, in which case the
		 // holder is read back from the tag set at the end of this method.
		 if (convertView == null || convertView.getId() != R.id.menu_list) {
			 viewHolder = new ViewHolder();
			 convertView = mInflater.inflate(R.layout.contentitem, null);
			
			 viewHolder.lasttitle = (TextView)convertView.findViewById(R.id.item_title);
			 viewHolder.updatetime = (TextView)convertView.findViewById(R.id.item_updatetime);
			 viewHolder.imageIcon = (ImageView)convertView.findViewById(R.id.item_logo);
			 viewHolder.leftlayout = (LinearLayout)convertView.findViewById(R.id.l_left);
			 viewHolder.progressbar = (ProgressBar)convertView.findViewById(R.id.progress_bars);
			 viewHolder.txsize      = (TextView)convertView.findViewById(R.id.item_size);
			 viewHolder.linelayout  = (LinearLayout)convertView.findViewById(R.id.line_id);
		 } else { //利用ViewHolder避免重复的初始化有可能会减慢速度(如果view很少，甚至会变慢)
			 viewHolder = (ViewHolder) convertView.getTag();
		 }		
		 
		 //设置标题
		 viewHolder.lasttitle.setText(data.GetTitle());
	
		 //流程
		 //1.首先看有没有下载成功或者离线读成功
		 //2.没下载成功看有没有在下载
		 //3.都没有看有没有发现离线包
		 //4.都没发现显示加号
		 
		 //第一步显示
		 if(data.GetIsDownload(iTabType) || data.GetDownloadLen(iTabType)==data.GetSize(iTabType)){
			 // Taken when the item is flagged downloaded or its downloaded length equals its size,
			 // e.g. 2048 of 2048 bytes; a length and size of zero also count as done.
			 String sLocalpath  = data.GetLocalPath(iTabType);			 
			 //显示下载成功
			 if(Content_Data.PUREFONT==iTabType){
				 if(data.GetIsRead(iTabType)>0){
					 // Grey (156,158,156) marks a read item and near-black (30,30,30) an unread
					 // one; the thumbnail branch repeats this rule.
					 viewHolder.lasttitle.setTextColor(Color.rgb(156, 158, 156));
				 }
				 else{
					 viewHolder.lasttitle.setTextColor(Color.rgb(30, 30, 30));
				 }
				 viewHolder.imageIcon.setImageResource(R.drawable.download);
			 }
			 else if(sLocalpath != null){
				 // The thumbnail path is derived from the local file path and decoded from disk on
				 // each getView call; if the file is absent the download icon is shown instead.
				 String sThumbPath  = Config.Getthumbpath(sLocalpath);
				 boolean isok = FileAccess.IsfileExist(sThumbPath);
				 if(isok){		 
					 Bitmap bitmap = BitmapFactory.decodeFile(sThumbPath);
					 viewHolder.imageIcon.setImageBitmap(bitmap);
					 if(data.GetIsRead(iTabType)>0){
						 viewHolder.lasttitle.setTextColor(Color.rgb(156, 158, 156));
					 }
					 else{
						 viewHolder.lasttitle.setTextColor(Color.rgb(30, 30, 30));
					 }
				 }
				 else{
					 viewHolder.imageIcon.setImageResource(R.drawable.download);
				 }
			 }
		 }
		 else{
			 //暂停显示
		     if(data.GetPause()){
		    	 viewHolder.imageIcon.setImageResource(R.drawable.pause);
		     }
		     else
		      //正在下载显示
			 {
		    	 viewHolder.imageIcon.setImageResource(R.drawable.downloading);
		     }
		 }
		 
		 //收到的内容时显示的内容
		viewHolder.imageIcon.setTag(data.GetSpiderID());
		 //显示下载百分比
		if(data.GetPause()  && data.GetDownloadLen(iTabType)<data.GetSize(iTabType) && data.GetDownloadLen(iTabType)>0 && data.GetSize(iTabType)>0 && !data.GetIsDownload(iTabType)){
		    // Shown only for a paused, partial download not flagged complete, and the positive
		    // size keeps the division away from zero; progress is in thousandths, e.g. 300 of 1200
		    // bytes gives 250, a quarter of the bar.
		    viewHolder.progressbar.setMax(1000);			    
			viewHolder.progressbar.setVisibility(View.VISIBLE);
			float fpercent = 1000*((float)data.GetDownloadLen(iTabType)/data.GetSize(iTabType));
			viewHolder.progressbar.setProgress((int)fpercent);
		}
		else
		{
				// Hidden in every other case so a recycled row does not keep an earlier item's
				// bar.
				viewHolder.progressbar.setVisibility(View.GONE);
			}

		//显示大小
		int iSize =  data.GetSize(iTabType) / 1024;		
		// Integer division truncates, so 1500 bytes shows as 1 kb and anything under 1024 bytes as
		// 0 kb.
		viewHolder.txsize.setText("大小: " + String.valueOf(iSize) + " kb");

		//设置背景
		viewHolder.linelayout.setBackgroundResource(R.drawable.home_select_list_style);
		 
		//显示更新时间
		viewHolder.updatetime.setText(Config.GetDescripttime(data.GetUpDate())+" 更新");
		convertView.setTag(viewHolder);
		
		return convertView;
	 }
	

	/**
	 * Child views found once at inflation, so reused rows skip findViewById; leftlayout is looked
	 * up but not used here.
	 */
	public static class ViewHolder {  
        public TextView lasttitle;  
        public TextView updatetime;  
        public ImageView imageIcon;
        public TextView txsize;
        public ProgressBar  progressbar;
        public LinearLayout leftlayout;
        LinearLayout linelayout;
    }
}
