/*
 * Turns a list of Content_Data items into text-only rows showing title, content text and update
 * time, greying the title once the item is read in the adapter's tab. It offers the same setData,
 * SetprogressInfo and UpdateView calls as the download adapter, and rows reuse child views through
 * a ViewHolder kept in the row tag.
 */
package iReader.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import iReader.main.dataclass.Config;
import iReader.main.dataclass.Content_Data;
import iReader.main.ui.R;

import java.util.List;

//内容数据显示
public class contenttextadapter extends BaseAdapter {	
	private List<Content_Data> listdata;
	private ListView    listview;
	private Context context;
	private LayoutInflater       mInflater;
	/**
	 * Selects which tab's read state and started flag are read and written on Content_Data.
	 */
	private int                  iTabType;
	
	public contenttextadapter(Context con,List<Content_Data> cdata,ListView lview,int iTType){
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
	public void SetprogressInfo(int iSpiderid,int iProgress){
		Log.i("progress",String.valueOf(iProgress));
		// Every item with a matching spider id gets the progress and a started flag for this tab,
		// each match requesting a redraw; getView here displays neither value.
		int len = listdata.size();
		for(int i=0;i<len;i++){
			Content_Data con = listdata.get(i);
			if(con.GetSpiderID() == iSpiderid){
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
		 // Inflates contenttextitem unless the recycled view's id is menu_list, in which case the
		 // holder comes from its tag.
		 if (convertView == null || convertView.getId() != R.id.menu_list) {
			 viewHolder = new ViewHolder();
			 convertView = mInflater.inflate(R.layout.contenttextitem, null);			
			 viewHolder.item_title = (TextView)convertView.findViewById(R.id.item_title);
			 viewHolder.item_updatetime = (TextView)convertView.findViewById(R.id.item_updatetime);
			 viewHolder.item_descript  = (TextView)convertView.findViewById(R.id.item_descript);
			 viewHolder.linelayout  = (LinearLayout)convertView.findViewById(R.id.line_id);
		 } else { //利用ViewHolder避免重复的初始化有可能会减慢速度(如果view很少，甚至会变慢)
			 viewHolder = (ViewHolder) convertView.getTag();
		 }	
		 
		 //标题
		 viewHolder.item_title.setText(data.GetTitle());
		 //描述
		 viewHolder.item_descript.setText(data.GetContent());
		 //时间
		 viewHolder.item_updatetime.setText(Config.GetDescripttime(data.GetUpDate()));
		 //设置背景
		viewHolder.linelayout.setBackgroundResource(R.drawable.home_select_list_style);
		// Both colours are set explicitly so a recycled row never keeps the previous item's read
		// colour: grey (156,158,156) for read, (30,30,30) for unread.
		if(data.GetIsRead(iTabType)>0){
			 viewHolder.item_title.setTextColor(Color.rgb(156, 158, 156));
		 }
		 else{
			 viewHolder.item_title.setTextColor(Color.rgb(30, 30, 30));
		 }		 
		 // Refreshed on every call so the reused view always carries its holder.
		 convertView.setTag(viewHolder);		
		return convertView;
	 }

	public static class ViewHolder {  
        public TextView item_title;  
        public TextView item_updatetime;  
        public TextView item_descript;
        LinearLayout linelayout;
    }
}
