/*
 * Fetches an ad description from a server, caches its image in the app's cache directory and shows
 * it in a full-screen dialog whose image opens a redirect link. start runs ThreadAd, whose
 * background step posts display and device details and parses the JSON reply into user, ad name,
 * image URL and version. Unless a file with the derived name is already cached, it then downloads
 * the image, and the UI step builds the dialog from that file. The dialog is kept in a static
 * field shared by all instances, so end and the close button dismiss the one shown most recently.
 */
package com.pelvotec.Presto.SDK;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ad{

	/** The ad server; a run points it elsewhere. */
	public static String serverUrl = "http://192.168.0.6:8888";

	Context mContext;
	/**
	 * Static, so each finished run replaces it and end acts on the dialog from the latest run of
	 * any instance; it stays null until a first run reaches onPostExecute.
	 */
	static Dialog dialog;
	
	public Ad(Context context){
		mContext = context;
	}
	
	public void start() {
		
		// ThreadAd accepts the option argument but does not store it; the task runs on AsyncTask's
		// default executor.
		new ThreadAd(mContext, 0).execute();
		
	}

	public void end() {
		dialog.dismiss();
	}
	
	private class ThreadAd extends AsyncTask<Integer, String, String> {

		/**
		 * Attempt counter for doInBackground; with its limit of 1, the server is contacted at most
		 * once per task.
		 */
		private int count = 0;
		private Context mContext;
		private String cachePath = "";
		private String user_id = null;
		private String adversting_name = null;
		/**
		 * Cache file name derived from the ad reply; it stays null unless a reply with an ad URL
		 * is parsed, and then no image is shown.
		 */
		private String saved_file_name = null;

		public ThreadAd(Context context, int _option) {
			mContext = context;
		}

		protected void onPreExecute() {
			cachePath = mContext.getCacheDir().getPath();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {

			// The finally block raises count after the first pass, so the body runs once. A false
			// result only adds a 5-second sleep before returning. An exception, such as one from
			// an ad URL whose file name has no dot, ends the attempt without a retry.
			while (count < 1) {
				boolean result;

				try {
					result = ConnectToServer();

					if (!result) {
						Thread.sleep(5000);

						continue;
					}

					break;
				} catch (Exception e) {

					continue;
				} finally {
					count++;
				}
			}

			return null;
		}

		/**
		 * Runs whether or not the fetch succeeded; the dialog always opens, with an empty image
		 * view when no cached file matches.
		 */
		protected void onPostExecute(String data) {

			RelativeLayout rl = new RelativeLayout(mContext);
			LayoutParams params = new LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			rl.setLayoutParams(params);

			// Make 'X' button
			Button topButton = new Button(mContext);
			topButton.setId(1);
			topButton.setText("X");
			topButton.setTextSize(20);
			topButton.setBackgroundColor(Color.TRANSPARENT);
			RelativeLayout.LayoutParams topButtonParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			topButton.setLayoutParams(topButtonParams);

			Button middleButton = new Button(mContext);
			middleButton.setId(2);
			middleButton.setText("중간 버튼 입니다");
			RelativeLayout.LayoutParams middleButtonParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			middleButtonParams.addRule(RelativeLayout.BELOW, 1);
			middleButton.setLayoutParams(middleButtonParams);

			// ImageView
			ImageView iv = new ImageView(mContext);
			Bitmap bmImg = null;
			// The file is decoded only if its canonical path lies inside the cache directory, so a
			// user id or name containing path segments is not read from elsewhere.
			if (saved_file_name != null
					&& isInDirectory(new File(cachePath), new File(cachePath, saved_file_name))) {
				bmImg = BitmapFactory.decodeFile(cachePath + "/"
						+ saved_file_name);
			}
			iv.setImageBitmap(bmImg);
			iv.setScaleType(ScaleType.FIT_XY);
			iv.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					Log.i("Presto", "ImageView Clicked");

					Intent intent;
					// The redirect carries the user id and ad name from the last reply, plus the
					// same device fields the fetch sent.
					String url = serverUrl + "/ADRedirectController";

					String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID); 
					// The device id is an MD5 of the Android ID and the build fingerprint joined
					// by an underscore, matching the one sent in the fetch.
					String uuid = Utils.getMD5Hash(android_id+"_"+Build.FINGERPRINT);
					String package_name = mContext.getPackageName();
					String country = Locale.getDefault().getCountry();		
					// android os define 0
					url += ("?user_id="+user_id+"&adversting_name="+adversting_name+"&uuid="+uuid+"&package_name="+package_name+"&os="+0+"&country="+country);

					intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					mContext.startActivity(intent);
				}

			});
			
			// The image is added first, so the close button, added second, draws on top of it.
			rl.addView(iv);
			rl.addView(topButton);

			dialog = new Dialog(mContext);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(rl);
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			dialog.show();

			topButton.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					dialog.dismiss();
				}

			});

		}

		private boolean ConnectToServer() {

			try {

				String sendData;
				String data;
				String ad_url = null;
				String img_version = "";
				
				DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
				int widthPixels = dm.widthPixels;
				int heightPixels = dm.heightPixels;
				int densityDpi = dm.densityDpi;
				int orientation = mContext.getResources().getConfiguration().orientation;
				String strOrient = null;
				if(orientation == Configuration.ORIENTATION_LANDSCAPE){
					strOrient = "LANDSCAPE";
				}else{
					strOrient = "PORTRAIT";
				}
				
				String android_id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID); 
				String uuid = Utils.getMD5Hash(android_id+"_"+Build.FINGERPRINT);
				String package_name = mContext.getPackageName();
				String country = Locale.getDefault().getCountry();		

				// Form-encoded body; for example, a 1080 by 1920 portrait screen at 420 dpi sends
				// width=1080&height=1920&densityDpi=420&orientation=PORTRAIT, followed by the id,
				// package, os and country fields.
				sendData = "width="+widthPixels+"&height="+heightPixels+"&densityDpi="+densityDpi+"&orientation="+strOrient+"&uuid="+uuid+"&package_name="+package_name+"&os="+0+"&country="+country;
				Log.i("Presto", "sendData = " + sendData);
				
				data = ReceiveAdInfo(sendData); // Receive json
				Log.i("Presto", "ReceiveAdInfo = " + data);

				JSONArray jarray = new JSONArray(data);
				// Every element overwrites the same fields, so only the last entry of the array
				// takes effect; an empty array leaves ad_url null and nothing is downloaded.
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject jObject = jarray.getJSONObject(i);
					user_id = jObject.getString("user_id");
					adversting_name = jObject.getString("adversting_name");
					ad_url = jObject.getString("ad_url");
					img_version = jObject.getString("img_version");
				}

				if (ad_url != null && !ad_url.isEmpty()) {

					// parse url name
					String file_name = ad_url.substring(ad_url.lastIndexOf(
							"/") + 1);
					String File_extension = file_name.substring(file_name
							.lastIndexOf("."));

					Log.i("Presto", "file extension = " + File_extension);
					Log.i("Presto", "file name = " + file_name);

					// For example, an ad_url ending in /img/banner.png with user_id u7 and
					// img_version 3 gives file_name banner.png, extension .png and saved name
					// u7_banner_3.png; a new version gives a new name and forces a fresh download.
					saved_file_name = user_id + "_"
							+ file_name.substring(0, file_name.lastIndexOf("."))
							+ "_" + img_version + File_extension;

					File cache_Path = new File(cachePath);

					// Only an exact name match in the cache counts as cached; files from older
					// versions are left in place.
					if (!searchAllFile(cache_Path)) {
						if (!DownloadFile(ad_url, "")) {
							Log.i("Presto", "DownloadFile = false");
							return false;
						}
					}

				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// An error above is printed and the fetch still counts as done, so the dialog shows
			// without an image, as it also does after a failed download.
			return true;
		}
		

		private boolean DownloadFile(String addr, String fileName) throws MalformedURLException, FileNotFoundException,IOException {

			HttpURLConnection connection = null;
			FileOutputStream fileOut = null;
			InputStream inStream = null;
			int len = 0;
			byte[] buffer = new byte[8192];

			
			try {
				// The caller passes the full image URL and an empty fileName, so addr alone is
				// requested.
				URL url = new URL(addr + fileName);

				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("POST");
				connection.setConnectTimeout(2000);
				connection.setReadTimeout(2000);
				connection.setDoOutput(true);
				connection.setInstanceFollowRedirects(true);
				connection.setRequestProperty("Connection", "close");
				
				// Reading the length sends the request; if the server reports no length (-1), the
				// download counts as failed and no file is written.
				long filesize = connection.getContentLength();

				Log.i("Presto", "DownLoad filesize = " + filesize);

				if (filesize < 0)
					return false;

				File dataPath = mContext.getCacheDir();
				Log.i("Presto", "cachedir = " + dataPath);

				File targetFile = new File(dataPath, saved_file_name);
				// Same containment check as the display step, applied before any file is created.
				if (!isInDirectory(dataPath, targetFile))
					return false;

				fileOut = new FileOutputStream(targetFile);

				inStream = connection.getInputStream();

				while (true) {
					len = inStream.read(buffer);
					if (len == -1)
						break;
					fileOut.write(buffer, 0, len);
					fileOut.flush();
				}

				Log.i("Presto", "DownLoad Success_" + fileName);

				return true;
			} catch (Exception e) {
				// A cut-off download leaves no partial file that a later start would take as cached.
				if (fileOut != null)
					new File(mContext.getCacheDir(), saved_file_name).delete();
				return false;
			} finally {
				if (connection != null)
					connection.disconnect();
				if (fileOut != null)
					fileOut.close();
				if (inStream != null)
					inStream.close();
			}
		}
		
		private String ReceiveAdInfo(String addr) throws MalformedURLException, FileNotFoundException,IOException {

			int fileOpened = 0;
			HttpURLConnection connection = null;
			FileOutputStream fileOut = null;
			InputStream inStream = null;
			int len = 0;
			byte[] buffer = new byte[8192];
			String receiveData;

			try {
				// serverUrl is read at call time, so a change to it made before start takes effect
				// here.
				URL url = new URL(serverUrl + "/ADController");

				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("POST");
				connection.setConnectTimeout(2000);
				connection.setReadTimeout(2000);
				connection.setDoOutput(true);
				connection.setInstanceFollowRedirects(true);
				connection.setRequestProperty("Connection", "close");

				OutputStream oStream = connection.getOutputStream();
				// The form body is encoded as EUC-KR.
				oStream.write(addr.getBytes("euc-kr"));
				oStream.flush();
				oStream.close();
				
				// With no reported content length, null is returned in place of the reply;
				// otherwise the read buffer starts at that size.
				long filesize = connection.getContentLength();

				if (filesize < 0)
					return null;

				ByteArrayBuffer mReadBuffer = new ByteArrayBuffer((int) filesize);
				inStream = connection.getInputStream();

				while (true) {

					len = inStream.read(buffer);
					if (len == -1)
						break;
					mReadBuffer.append(buffer, 0, len);
				}

				// The collected bytes are decoded with the platform's default charset.
				receiveData = new String(mReadBuffer.buffer());

				return receiveData;
			} catch (Exception e) {
				// Any failure, including a connect or read timeout after 2 seconds, yields null
				// instead of an exception.
				return null;
			} finally {
				if (connection != null)
					connection.disconnect();
				if (fileOpened != 0)
					fileOut.close();
				if (inStream != null)
					inStream.close();
			}

		}

		/**
		 * Compares canonical paths, so symbolic links and .. segments are resolved first.
		 * Appending the separator to the base keeps a sibling such as /cache2/x from matching
		 * /cache. An IOException while resolving counts as outside.
		 */
		private boolean isInDirectory(File dir, File target) {
			try {
				String base = dir.getCanonicalPath();
				String path = target.getCanonicalPath();
				return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
			} catch (IOException e) {
				return false;
			}
		}

		/**
		 * Copies srcFile to desFile through a 1 KB buffer; errors are printed and both streams
		 * closed, and any partial copy is left in place.
		 */
		private void CopyFile(String srcFile, String desFile) {
		    File inFile = new File(srcFile);
		    File outFile = new File(desFile);

		    InputStream in = null;
		    OutputStream out = null;   

		    try {  
		        in = new FileInputStream(inFile);
		        out = new FileOutputStream(outFile);

		        byte[] buf = new byte[1024];
		        int len;
		        while((len = in.read(buf)) > 0) {
		        	out.write(buf, 0, len);
		        }
		    }catch(Exception e){
		    	e.printStackTrace();
		    }finally {
		    	try {
		            if(in != null) in.close();
		            if(out != null) out.close(); 
		        } catch (IOException e) {
		            e.printStackTrace();
		        }    
		    }            
		}

		/**
		 * Checks only the direct children of the given directory for an exact match with
		 * saved_file_name; a missing or unreadable directory gives false.
		 */
		public boolean searchAllFile(File fileList) {
			File[] list = fileList.listFiles();
			if (list != null) {
				for (File file : list) {
					if (file.getName().equals(saved_file_name)) {
						Log.i("Presto", "File exists. " + file.getName());
						return true;
					}
				}
			}
			return false;
		}

	}	
	
	
}
