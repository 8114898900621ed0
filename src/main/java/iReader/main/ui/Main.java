/*
 * Splash screen that plays a frame animation, sends a version request in the background and
 * switches to Menu once the shared flag bThreadOver is true. onPostExecute of WSynctaskupdate sets
 * the flag, and onCreate sets it at once when Wi-Fi is not connected. Thread_CheckStatus polls the
 * flag every 100 ms and then posts to handler_loadComplite, which stops both threads, starts Menu
 * and finishes this activity. The fields parsed from the response are stored on the AppManager
 * application object.
 */
package iReader.main.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import iReader.main.ctrl.Loading;
import iReader.main.utiltity.AppManager;
import iReader.main.utiltity.Nethelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Main extends Activity
{
	private Loading main_loadding;                     //动画显示控件 
	
	private Thread_Loading thread_loading = null;      //动画显示线程
	private Thread_CheckStatus thread_LoadData = null; //等待数据加载完成的线程
	
	private Handler handler_loadComplite = null;       //读取数据完成，发消息到界面切换页面
	AppManager app = null;
	
	public String sPhoneInfo = "none";
	public String sPhoneID = "none";
	
	/**
	 * Shared between the UI thread, the AsyncTask and the polling thread, which leaves its loop
	 * only once this becomes true.
	 */
	public Boolean bThreadOver = false;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        //请求进度条特性
        requestWindowFeature(Window.FEATURE_PROGRESS);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        
        setContentView(R.layout.main_splash);
        
        app = (AppManager)getApplication();   //得到全局数据类
        
        main_loadding = (Loading)findViewById(R.id.main_imageview);
        initLoadingImages();                    //初始化动画中要显示的ICON图片列表
        
        
        thread_loading = new Thread_Loading();  //新建动画显示线程
        thread_loading.start();
        
        thread_LoadData = new Thread_CheckStatus();             //新建等待数据加载完成的线程
        thread_LoadData.start();
        
        /**
         * 定义切换页面Handler
         */
        handler_loadComplite = new Handler()
        {
        	 @Override
        	 public void handleMessage(Message msg) 
        	 {
        		 // Stops the animation and polling threads before leaving the splash screen.
        		 InteruptThread();  //中断线程
        		 
        		 //跳转到菜单页面
        		 Intent intent = new Intent();
        		 intent.setClass(Main.this,Menu.class);
        		 startActivity(intent);
        		 Main.this.finish();
         	};
         };
         
         // Both values are filled before execute below because doInBackground sends them;
         // sPhoneInfo ends up as PRODUCT, SDK and RELEASE joined by "|".
         sPhoneID = app.GetDeviceID();
         sPhoneInfo = android.os.Build.PRODUCT;
         sPhoneInfo += "|"+android.os.Build.VERSION.SDK;
         sPhoneInfo += "|"+android.os.Build.VERSION.RELEASE;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        
       //启动异步通讯控件，定义URL
 	 	
 	 	WSynctaskupdate updatetask = new WSynctaskupdate();
 	 	updatetask.execute();
 	 	
        
      // getNetworkInfo is checked for null before its state is read.
      if(cm != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)
      {
    	  //wify 可用
    	  app.SetWifiStatue(true);
      }
      else  //如果网络连不上,就不再继续升级信息了。
      {
    	  // Without Wi-Fi the splash moves on at once, while the version request started above
    	  // still runs.
    	  bThreadOver = true;
      }
      
      app.setPhoneInfo(sPhoneID, sPhoneInfo);
      
        
    }
    
    /**
     * Setting the fields to null makes the second call from onDestroy, after the handler has
     * already run, do nothing.
     */
    private void InteruptThread()
    {
    	if(thread_loading != null)
    	{
    		thread_loading.interrupt();
    		thread_loading = null;
    	}
    	
    	if(thread_LoadData != null)
    	{
    		thread_LoadData.interrupt();
    		thread_LoadData = null;
    	}
    }
    
    /**
	 * 初始化 loading的动画资源ID
	 */
	private void initLoadingImages() 
	{
		int[] imageIds = 
		{
				R.drawable.loader_frame_1, 
				R.drawable.loader_frame_2,
				R.drawable.loader_frame_3,				
				R.drawable.loader_frame_4,
				R.drawable.loader_frame_5,
				R.drawable.loader_frame_6,
		};
		main_loadding.SetImages(imageIds);
	}
	
	@Override
	protected void onDestroy() 
	{
		InteruptThread();
		super.onDestroy();
	}
    
	
	
    /**
     * 定义显示动画 的线程
     */
    private class Thread_Loading extends Thread
    {    	
    	@Override
    	public void run() 
    	{    
    		main_loadding.StartAnim();
    	}
    }
    
    
    private class Thread_CheckStatus extends Thread
    {
    	@Override
    	public void run() 
    	{    
    		
    		try 
    		{
    			
    			// An interrupt during sleep ends the thread without posting, so a closed splash
    			// never starts Menu.
    			while(!bThreadOver)
    			{
    				sleep(100);
    			}
    		} 
    		catch (InterruptedException e) 
    		{
    			e.printStackTrace();
    			return;    //启动页已关闭，不再切换页面
    		}
    		
    		Message msg = new Message();
    		// The message carries no data, and the handler acts on any message it receives.
    		handler_loadComplite.sendMessage(msg);

    		super.run();
    	}
    }
   
    class WSynctaskupdate  extends AsyncTask<Object, Integer, Void>{
 		
 		@Override
 		protected Void doInBackground(Object... params) 
 		{
 			//取程序的版本好
 			int iversion = 20130120;
 			// A fixed version number is sent as softver.
 			String sSoftVer =String.valueOf(iversion); 			
 			
 			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
 			//定义访问接口类
 			nameValuePairs.add(new BasicNameValuePair("type", "version"));
 			nameValuePairs.add(new BasicNameValuePair("softver", sSoftVer));
 			nameValuePairs.add(new BasicNameValuePair("androidver", sPhoneInfo));
 			nameValuePairs.add(new BasicNameValuePair("others1", sPhoneID));
 			nameValuePairs.add(new BasicNameValuePair("others2", ""));
 			
 			String url = "http://reader.example/reader.php";
 			String sResult = Nethelper.GetnetworkContent(url,nameValuePairs);
 
 			// Any missing key or wrong type throws JSONException and sets the download flag to
 			// false, even if earlier fields were already stored. For example, if URL3 is missing,
 			// two download services are added but setHaveDownloadurl(false) is called.
 			try 
 			{
 				// 解析Json
 				JSONObject json = new JSONObject(sResult);
 				app.sLastsoftDes = json.getString("lastsoftdes");
 				app.nLastsoftver = Integer.valueOf(json.getString("lastsoftversion"));
 				
 				app.sLastsofturl1 = json.getString("packurl1");
 				app.sLastsofturl2 = json.getString("packurl2");
 				
 				
 				String sURL1  = json.getString("URL1");
 				int  iPer1  = json.getInt("PER1");
 				app.AddDownloadService(iPer1, sURL1);
 				 				
 				String sURL2  = json.getString("URL2");
 				int  iPer2  = json.getInt("PER2");
 				app.AddDownloadService(iPer2, sURL2);
 				
 				String sURL3  = json.getString("URL3");
 				int  iPer3  = json.getInt("PER3");
 				app.AddDownloadService(iPer3, sURL3);
 				
 				app.setHaveDownloadurl(true);
 			} 
 			catch (JSONException e) 
 			{			
 				e.printStackTrace();
 				app.setHaveDownloadurl(false);
 			}
 			
 			
 			return null;
 		}
 		
 		@Override
 		protected void onPostExecute(Void result) 
 		{
 			super.onPostExecute(result);
 			// Runs on the UI thread after doInBackground, whether or not parsing succeeded, so the
 			// splash always gets past this wait.
 			bThreadOver = true;
 		}
 	}
}
