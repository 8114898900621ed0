/*
 * Provides static helpers for network access and remote images: a connectivity check, an HTTP GET
 * that appends name/value pairs as a query string, a form-encoded POST, a check of whether a URL
 * answers with a 2xx status, and image loaders that download bytes and return a Drawable. Two
 * loaders first save the image as a PNG under a folder and decode the returned Drawable from that
 * file. Those two share readInputStream to buffer a whole response in memory. The methods catch
 * their own exceptions and mostly report failure as an empty string, null or false, so callers
 * must check the result. GET and POST build a new DefaultHttpClient on every call, and no state is
 * kept between calls.
 */
package iReader.main.utiltity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import iReader.main.dataclass.Config;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class Nethelper {
	
	//check network available
    public static boolean networkIsAvailable(Context context) {  
        // getActiveNetworkInfo gives null when there is no default network, so the null check must
        // come before isConnected.
        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo info = cManager.getActiveNetworkInfo();  
        if (info != null && info.isConnected()) {  
            return true;  
        }  
        return false;  
    } 
	
	//return string from URL
	//sURL is base URL,listparams is Parameter list
	public  static String GetnetworkContent(String sURL,List<NameValuePair> listparams){
		//new HTTP connection and set timeout
		HttpParams httpParams = new BasicHttpParams();
		// Connect and read timeouts are each 5000 ms, half of what the POST uses.
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);
		String sFinalurl = sURL;
		boolean bFirst=true;
		// listparams must be non-null. An empty list leaves the URL unchanged.
		int len=listparams.size();
		//construct final URL
		for (int i=0;i<len;i++){
			NameValuePair param = listparams.get(i);
			if (bFirst)
				sFinalurl = sFinalurl+"?"+param.getName()+"="+URLEncoder.encode(param.getValue());
			else
				sFinalurl = sFinalurl+"&"+param.getName()+"="+URLEncoder.encode(param.getValue());
			bFirst=false;
		}
		// The result stays "" on a non-200 status or a network error, so an empty body cannot be
		// told apart from a failure.
		String sResult="";
		HttpGet httpRequest =new HttpGet(sFinalurl); 
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams); 
		try 
	         {
				HttpResponse httpResponse =httpClient.execute(httpRequest); 
	            // Only exactly 200 counts. Other 2xx codes also yield "".
	            if(httpResponse.getStatusLine().getStatusCode()==200) 
	            {
	            	//get result
	                sResult= EntityUtils.toString(httpResponse.getEntity(),"UTF-8"); 
	            }  
	         } catch (ClientProtocolException e) { 
	             e.printStackTrace(); 
	         } catch (IOException e) { 
	             e.printStackTrace(); 
	         } 
		return sResult;
	}
	
	
	//use post method,sURL is base URL
	//listparams: Parameter List
	public  static String PostnetworkContent(String sURL,List<NameValuePair> listparams){
		String sResult="";
        HttpPost httpPost =new HttpPost(sURL); 
        // Turning off Expect: 100-continue sends the body with the headers instead of waiting for
        // the server's go-ahead.
        httpPost.getParams().setBooleanParameter("http.protocol.expect-continue", false);
        final HttpResponse httpResponse;
        try { 
        	//add parameter list
        	httpPost.setEntity(new UrlEncodedFormEntity(listparams,HTTP.UTF_8)); 
        	
        	try{
        		//use default connection and set timeout to 10 sec
        		DefaultHttpClient httpClient =new DefaultHttpClient();            
 	            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000); 
 	            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000); 
        		// httpResponse is final and assigned only here. Both catches return early, so it
        		// is definitely assigned below.
        		httpResponse =httpClient.execute(httpPost);
        	} catch (ClientProtocolException e) { 
                e.printStackTrace();
                return sResult;
            } catch (IOException e) { 
                e.printStackTrace();
                return sResult;
            } 
        	
        	if(httpResponse!=null ) 
            {
        		int iCode=httpResponse.getStatusLine().getStatusCode();
        		Log.i("httpResponse", String.valueOf(iCode));
        		// Any status except 404 has its body read, so for example a 500 error page is
        		// returned as the result.
        		if (iCode!=HttpStatus.SC_NOT_FOUND){
                    try {
                    	//get result
                        sResult= EntityUtils.toString(httpResponse.getEntity());
                    } catch (ParseException e) { 
                        e.printStackTrace(); 
                        return sResult;
                    } catch (IOException e) { 
                        e.printStackTrace(); 
                        return sResult;
                    } 
        		}
         } 
         } catch (UnsupportedEncodingException e) { 
             e.printStackTrace(); 
         } 
        return sResult;
	}
	
	//load image from url
	//folder is temp image save location,url is image url
	public static Drawable LoadImagefromurlwithStore(String folder, String url){
		try {
			// Only the text after the last slash is URL-encoded, e.g. "b c.png" becomes "b%20c.png".
			// replace() swaps every occurrence of that text in the URL, and the unencoded name is
			// used for the local file.
			String filename =url.substring(url.lastIndexOf("/") + 1);
			String encodefile=URLEncoder.encode(filename).replace("+", "%20");
			url=url.replace(filename, encodefile);			
            // 构建图片的url地址  
            URL mImageUrl = new URL(url);  
            // The whole image is held in memory as a byte array before decoding.
            byte[] data = readInputStream(mImageUrl.openStream());  
            // 生成位图   
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);  
            //make folder
            FileAccess.MakeDir(folder);
            // folder is concatenated directly, so it must end with a path separator. The saved
            // file uses the unencoded last URL segment as its name.
            String outFilename = folder+filename;            
            //store bitmap
            FileOutputStream out = new FileOutputStream(outFilename);
            // The bitmap is re-encoded as PNG whatever the source format was. The quality value
            // does not matter for lossless PNG, and the file keeps the original extension.
            bitmap.compress(CompressFormat.PNG, 100, out);
            out.close();
            // A payload that is not an image makes decodeByteArray return null. The resulting
            // NullPointerException at compress is caught below, and the method returns null.
            Bitmap bitmapCompress=BitmapFactory.decodeFile(outFilename);//得到初始图像
            return new BitmapDrawable(bitmapCompress);			
        } catch (IOException e) {  
            e.printStackTrace();  
        }catch (Exception e) {
            e.printStackTrace();
        }		
		// Reached on any failure, so callers get null rather than an exception.
		return null;
	}
	
	//load content image from url
	//screenwidth is screen width ,screen height is screen height
	public static Drawable LoadContentImages(String surl,int iScreenWidth,int iScreenHeight){
        try {  
        	// Config derives the local file name from the URL. surl is opened as given, without
        	// the last-segment encoding the other loaders apply.
        	String sFilename = Config.GetImagefileNameByurl(surl);
            // 构建图片的url地址  
            URL mImageUrl = new URL(surl);  
            byte[] data = readInputStream(mImageUrl.openStream());  
            // 生成位图   
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);  
            // new folder
            String sFolder=Config.get_TEMP_CONTENTIMG_LOCATION();
            FileAccess.MakeDir(sFolder);
            String outFilename = sFolder+sFilename;
            //store bitmap
            FileOutputStream out = new FileOutputStream(outFilename);
            bitmap.compress(CompressFormat.PNG, 100, out);
            out.close();
            // The width and height are taken from the downloaded bitmap and later used to crop the
            // decoded file. They match because the PNG round trip is lossless.
            int iwidth=bitmap.getWidth();
            int iheight=bitmap.getHeight();
            BitmapDrawable mydrawable=null;
            // This guards the division below against a zero width.
            if (iwidth==0)
            	return mydrawable;
            //zoom image
            float scalewidth=(float)iScreenWidth/iwidth;
            // The scale is screen width over image width, plus 0.6. For a 480-wide screen, an
            // 800-wide image gives 0.6 + 0.6 = 1.2 and a 480-wide image gives 1.6.
            scalewidth=(float) (scalewidth+0.6);
            Matrix matrix=new Matrix();  
            matrix.postScale(scalewidth, scalewidth);
            Bitmap bitmapCompress=BitmapFactory.decodeFile(outFilename);//得到初始图像
            // The same factor is used on both axes, so the aspect ratio is kept. Passing true
            // filters the result for smoother scaling, so an 800x600 image at 1.2 becomes 960x720.
            Bitmap bitmapMatrix=	Bitmap.createBitmap(bitmapCompress, 0, 0, iwidth, iheight, matrix , true);//得到变化后的图像         
            mydrawable=new BitmapDrawable(bitmapMatrix);
            return mydrawable;
        } catch (IOException e) {  
            e.printStackTrace();  
        }catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	} 
	
	
	//read whole stream into a byte array
	public static byte[] readInputStream(InputStream inStream)  
		      throws Exception {  
       ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
       byte[] buffer = new byte[4096];  
       int len = 0;  
       // read can return fewer than 4096 bytes, so only len bytes are written each pass. -1 marks
       // the end of the stream.
       while ((len = inStream.read(buffer)) != -1) {  
          outStream.write(buffer, 0, len);  
       }  
       outStream.close();  
       // The caller's stream is closed here, so it must not be reused after this call.
       inStream.close();  
       return outStream.toByteArray();  
	 }
	 
	//load image from url
	public static Drawable loadImagefromURL(String url){
		InputStream input = null;
		String filename=null;
		try{
			filename =url.substring(url.lastIndexOf("/") + 1);
			String encodefile=URLEncoder.encode(filename).replace("+", "%20");
			url=url.replace(filename, encodefile);
			URL imageUrl = new URL(url);
			// getContent is cast to InputStream. If the cast or the URL fails, input stays null
			// and that null is still handed to createFromStream.
			input = (InputStream) imageUrl.getContent();			
		} catch(Exception e){
			e.printStackTrace();
		}
		Drawable d = Drawable.createFromStream(input, "src");
		// The stream is closed only after the Drawable has been fully decoded from it.
		try {
			if (input != null)
				input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return d;
	}
	
	public static Boolean CheckNetworkfileExist(String surl){
		Boolean bResult=false;
		try {
			URL ImgUrl=new URL(surl);
	        HttpURLConnection con=(HttpURLConnection) ImgUrl.openConnection();
	        // The check sends a full GET rather than HEAD, so the server may start sending the
	        // body.
	        con.setRequestMethod("GET");
	        con.connect();
	        int iErrorCode=con.getResponseCode();
	        // Codes from 200 through 298 count as the file existing.
	        if (iErrorCode>=200&&iErrorCode<299){
	        	bResult=true;
	        }
	        con.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		// The result is false on a malformed URL, an I/O failure or any non-2xx status.
		return bResult;
	}

}
