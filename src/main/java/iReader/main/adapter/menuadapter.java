/*
 * Builds list rows for menu entries from Menu_Data: last title, menu name, update time, a
 * new-items marker and a logo loaded through AsyncImageLoader. The logo path doubles as the icon's
 * tag, which lets the load callback find the matching ImageView in the list view later and drop
 * results for rows since reused for another entry. Rows reuse child views through a ViewHolder
 * kept in the row tag.
 */
package iReader.main.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import iReader.main.dataclass.Config;
import iReader.main.dataclass.Menu_Data;
import iReader.main.ui.R;
import iReader.main.utiltity.AsyncImageLoader;

import java.util.List;

//栏目显示
public class menuadapter extends BaseAdapter {
	private List<Menu_Data> list;
	private LayoutInflater mInflater;
	private ListView    listview;
	/**
	 * Created once per adapter from the constructor's context and shared by every logo request in
	 * getView.
	 */
	private AsyncImageLoader asyncImageLoader;
	
	public menuadapter(Context context,List<Menu_Data> dlist,ListView lView){
		listview    = lView;
		asyncImageLoader = new AsyncImageLoader(context);
		list        = dlist;
		mInflater   = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public   View getView(int position, View convertView, ViewGroup parent) {
		
		//数据初始化
		Menu_Data   data= list.get(position);
		 ViewHolder viewHolder;
		 // Inflates menuitem unless the recycled view's id is menu_list; in that case the holder
		 // is taken from its tag.
		 if (convertView == null || convertView.getId() != R.id.menu_list) {
			 viewHolder = new ViewHolder();
			 convertView = mInflater.inflate(R.layout.menuitem, null);
			 viewHolder.lasttitle = (TextView)convertView.findViewById(R.id.item_title);
			 viewHolder.typename = (TextView)convertView.findViewById(R.id.item_typename);
			 viewHolder.imageIcon = (ImageView)convertView.findViewById(R.id.item_logo);
			 viewHolder.updatetime = (TextView)convertView.findViewById(R.id.item_updatetime);
			 viewHolder.linelayout = (LinearLayout)convertView.findViewById(R.id.line_id);
			 viewHolder.imageNew   = (ImageView)convertView.findViewById(R.id.img_news);
		 } else { //利用ViewHolder避免重复的初始化有可能会减慢速度(如果view很少，甚至会变慢)
			 viewHolder = (ViewHolder) convertView.getTag();
		 }
		 
		 //显示Logo图片
		 if(data.GetLogo()!=null){
		    String strMenuLogo =data.GetLogo();
		    // The tag is the key the callback searches for with findViewWithTag, so it is set
		    // before the load is requested.
		    viewHolder.imageIcon.setTag(strMenuLogo); 
			Drawable cachedImage = asyncImageLoader.LoadDrawable(AsyncImageLoader.EnumImageType.Menu,strMenuLogo, new AsyncImageLoader.ImageCallback() {
                 @Override
                 public void imageLoaded(Drawable imageDrawable,
						String imageUrl) {
                 	// Looks the icon up by path instead of keeping viewHolder, so if the row now
                 	// shows another logo the lookup returns null and the result is dropped; a null
                 	// drawable becomes the sample_face placeholder.
                 	ImageView imageViewbyTag = (ImageView) listview
							.findViewWithTag(imageUrl);
                 	if (imageViewbyTag != null) {
					if (imageDrawable != null) {
						imageViewbyTag.setImageDrawable(imageDrawable);
					} else {
						imageViewbyTag.setImageResource(R.drawable.sample_face);
					}
				   }
                 
             }
             });
		    // A drawable returned at once is shown immediately; when null, the icon keeps its
		    // current image until the callback sets one.
		    if (cachedImage != null) {
			   viewHolder.imageIcon.setImageDrawable(cachedImage);
		    }
		 }
		
		 
		 //最后一条标题
		 viewHolder.lasttitle.setText(data.GetLastTitle());
		 
		 //栏目名称
		 viewHolder.typename.setText(data.GetMenuname());
		 
		 //更新时间
		 viewHolder.updatetime.setText(Config.GetDescripttime(data.GetUpdate()));
		 
		//设置背景
		viewHolder.linelayout.setBackgroundResource(R.drawable.home_select_list_style);
		
		//设置new是否显示
		if(data.GetHaveNews()){
			viewHolder.imageNew.setVisibility(View.VISIBLE);
		}
		 
		//view的重用
		 convertView.setTag(viewHolder);		
		 return convertView;
	}
	 
	/**
	 * Non-static inner class, so each holder keeps a reference to its adapter; its fields are
	 * filled once at inflation and reused through the row tag.
	 */
	public class ViewHolder {  
        TextView lasttitle;  
        TextView updatetime;
        TextView typename;
        ImageView imageIcon;
        ImageView imageNew;
        LinearLayout linelayout;
	}
}
