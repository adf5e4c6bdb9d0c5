/*
 * Handles the app's HTTP traffic: it checks connectivity, sends GET or multipart POST requests to
 * a server URL built from a string resource and a system property, and uploads files with progress
 * to a storage bucket. Every request method returns a String array. Slot 0 is "1001" on success
 * and "1002" on failure, and slot 1 holds the response JSON, a URL or a localized error message.
 * Server replies go through checkResponse, which reads the responseStatus field and can exit the
 * app and open the login screen. POST requests send a cookie stored in SP and save any new
 * Set-Cookie value back there, so successive calls share session state.
 */
package cn.galvetor.parent.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import cn.galvetor.parent.R;
import cn.galvetor.parent.ui.activity.LoginActivity;
import cn.galvetor.parent.upyun.UpYunExceptionChange;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class NetUtils {

	private static final String TAG = "<NetUtil>";
	/**
	 * Return codes of getNetworkType; 0 means no usable network.
	 */
	public static final int NETTYPE_WIFI = 0x01;
	public static final int NETTYPE_CMWAP = 0x02;
	public static final int NETTYPE_CMNET = 0x03;
	
	/**
	 * Connection timeout of 10 s and socket read timeout of 50 s, in milliseconds, used by every
	 * client built here.
	 */
	private final static int REQUEST_TIMEOUT = 10 * 1000;
	private final static int SO_TIMEOUT = 50 * 1000;
	/**
	 * Last Set-Cookie value seen by postRequest; it is static, so all callers share it.
	 */
	private static String set_cookie = "";

	/**
	 * 检查当前网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkNetwork(Context context) {
		// Stays false unless a connectivity service exists and reports an active network that is
		// available.
		boolean flag = false;
		ConnectivityManager cwjManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cwjManager != null) {
			NetworkInfo info = cwjManager.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				flag = true;
			}
		}
		return flag;
	}
	
	/**  
     * 获取当前网络类型  
     *   
     * @return 0：没有网络   1：WIFI网络   2：WAP网络    3：NET网络  
     */
    public static int getNetworkType(Context context) {
        int netType = 0;
         
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null) {  
            return netType;  
        }  
        int nType = networkInfo.getType();  
        // Mobile networks are classified by their extra info: "cmnet" in any case gives
        // NETTYPE_CMNET, any other non-empty value gives NETTYPE_CMWAP, and an empty value leaves
        // 0. Transport types other than mobile and Wi-Fi also return 0.
        if (nType == ConnectivityManager.TYPE_MOBILE) {  
            String extraInfo = networkInfo.getExtraInfo();  
            if(!StringUtils.isEmpty(extraInfo)){  
                if (extraInfo.equalsIgnoreCase("cmnet")) {  
                    netType = NETTYPE_CMNET;  
                } else {  
                    netType = NETTYPE_CMWAP;  
                }  
            }  
        } else if (nType == ConnectivityManager.TYPE_WIFI) {  
            netType = NETTYPE_WIFI;  
        }  
        return netType;  
    }

	/**
	 * 解析不同接口返回的数据结果
	 * @param context
	 * @param result
	 * @param jsonStr
	 * @return
	 */
	public static String[] checkResponse(Context context, String[] result, String jsonStr) {
		
		// Defaults to failure so that the early exit and the catch both report "1002". The
		// caller's array is filled in place and also returned, so it must have at least two slots.
		result[0] = "1002";
		if (StringUtils.isEmpty(jsonStr)) {
			result[1] = context.getString(R.string.parse_data_null);
			return result;
		} 
		
		try {
			// A missing or non-integer responseStatus, or a missing responseMsg, throws and is
			// reported as a parse error.
			JSONObject json = new JSONObject(jsonStr);
			int responseStatus = json.getInt("responseStatus");
			Log.d("TTT", "responseStatus----getInt>" + responseStatus);
			if ((responseStatus == 1001)) {
				// On success slot 1 holds the whole raw JSON rather than a parsed field, so
				// callers parse it again.
				result[0] = "1001";
				result[1] = jsonStr;
			}else {
				result[1] = json.getString("responseMsg");
				
				Log.d("TTT", "results[1]-------responseMsg---->" + result[1]);
				
				//标识错误时退出应用并跳转到登录页
				if(result[1] != null && result[1].contains("标识错误")){
					// A message containing the identifier-error text is treated as an invalid
					// session, so the app is exited through AppManager and LoginActivity is
					// started. NEW_TASK is required because context need not be an Activity. The
					// failure result is still returned to the caller.
					AppManager.getAppManager().AppExit(context);
					Intent intent = new Intent(context, LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result[1] = context.getString(R.string.parse_data_error);
		}
		return result;
	}
	
	/**
	 * 从服务器获取数据，get方法
	 * @param context
	 * @param url
	 * @param params
	 * @return
	 */
	
	public static String[] getRequest(Context context, int url, Map<String, String> params) {
		// Starts with the generic network-exception message; each failure path below replaces it.
		String[] result = { "1002", context.getString(R.string.network_exception) };

		// 判断网络
		if (!checkNetwork(context)) {
			result[1] = context.getString(R.string.network_error);
			return result;
		}

		// Each call builds its own client and shuts it down at the end, so connections are never
		// reused between requests.
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
		StringBuilder sb = new StringBuilder();
		// url is a string resource id whose text is a format pattern, and the server base from the
		// galvetor.server system property (or its built-in default) is substituted into it. For
		// example, the pattern "%sapi/list" with base B gives "Bapi/list".
		sb.append(String.format(context.getString(url), System.getProperty("galvetor.server", "http://v2.server.example/")));
		// A non-null but empty map still appends a bare "?".
		if (params != null) {
			sb.append("?");
			int size = 0;
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if(LogUtils.DEBUG){
					LogUtils.d(TAG, entry.getKey() + "--" + entry.getValue());
				}
				try {
					// Null values are dropped entirely, and size counts only the pairs actually
					// appended, so "&" falls only between pairs. In map iteration order, {a=1,
					// b=null, c="x y"} gives "?a=1&c=x+y". Only values are URL-encoded; keys go in
					// as they are.
					if (entry.getValue() != null) {
						if (size != 0) {
							sb.append("&");
						}
						sb.append(entry.getKey()).append("=")
								.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
						size++;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(LogUtils.DEBUG){
				LogUtils.d(TAG, sb.toString());
			}
			
		}
		
		try {
			HttpGet httpGet = new HttpGet(new String(sb));
			HttpResponse httpResponse = httpClient.execute(httpGet);

			if (httpResponse != null) {
				String jsonStr = EntityUtils.toString(httpResponse.getEntity());
				
				if(LogUtils.DEBUG){
					LogUtils.d(TAG, "jsonString----->" + jsonStr);
				}
				
				// The HTTP status is not checked, so any body, including an error page, is judged
				// by checkResponse.
				result = NetUtils.checkResponse(context, result, jsonStr);
			} else {
				result[1] = context.getString(R.string.network_server_error);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			String message = ex.toString();
			// Timeouts are recognized only by the exception's toString containing "Timeout", and
			// they get the slow-network message.
			if (message != null && message.contains("Timeout")) {
				result[1] = context.getString(R.string.network_no_geili);
			} else {
				result[1] = context.getString(R.string.network_exception);
			}
		} finally {
			// Runs on every path once the client exists, releasing its connections.
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	/**
	 * 从服务器获取数据，form表单，post方法
	 * @param context
	 * @param url
	 * @param params
	 * @return
	 */
	public static String[] postRequest(Context context, int url, Map<String, String> params) {
		// This method's result has three slots, but it fills only the first two.
		String[] result = { "1002", context.getString(R.string.network_error), null };
		// 判断网络
		if (!checkNetwork(context)) 
		{
			return result;
		}
		
		result = new String[3];
		result[0] = "1002";
		result[1] = context.getString(R.string.network_exception);
		// 判断网络
		if (context != null && !checkNetwork(context)) 
		{
			result[1] = context.getString(R.string.network_error);
			return result;
		}
		
		HttpClient httpClient = getHttpClient();
		String strUrl = String.format(context.getString(url), System.getProperty("galvetor.server", "http://v2.server.example/"));
		if(LogUtils.DEBUG){
			LogUtils.d(TAG, "url=====>" + strUrl);
		}
		HttpPost httpPost = getHttpPost(strUrl);
		// Sends the saved cookie, or the literal default "123" when none has been saved, so the
		// first request also carries a Cookie header.
		String cookie = SP.getInstance(context).getString("cookie", "123"); 
		
		//发送cookie到服务器端
		httpPost.setHeader("Cookie",cookie); 
		
		// Fields are sent as UTF-8 multipart text parts, not as a URL-encoded form. Null values
		// are skipped, and a null or empty map means no entity is set at all.
		MultipartEntity mpe = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		if (params != null && params.size() > 0) 
		{
			for (Map.Entry<String, String> entry : params.entrySet()) 
			{
				try {
					if (LogUtils.DEBUG) 
					{
						LogUtils.d(TAG, entry.getKey() + "---" + entry.getValue());
					}
					
					if(entry.getValue() != null)
					{
						StringBody sb = new StringBody(entry.getValue(),Charset.forName("utf-8"));
						mpe.addPart(entry.getKey(), sb);
					}
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			httpPost.setEntity(mpe);
		}
		
		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);
			
            // Only the first Set-Cookie header is kept. It replaces the stored cookie and is
            // committed so the next postRequest sends it.
            Header header = httpResponse.getFirstHeader("Set-Cookie"); 
            if (header != null) {
                set_cookie = header.getValue();  
                
                Log.d("cookie", "set_cookie received");
                
                //获取cookie并保存，以便下次发送给服务器端
                SP.getInstance(context).put("cookie",set_cookie).commit(); 
            }
			if (httpResponse != null) 
			{
				
				final String jsonStr = EntityUtils.toString(httpResponse.getEntity());
				if (LogUtils.DEBUG) 
				{
					LogUtils.d(TAG, "jsonString----->" + jsonStr);
				}
				// As in getRequest, the HTTP status is ignored and the body alone decides the
				// outcome.
				result = NetUtils.checkResponse(context, result, jsonStr);
			} 
			else 
			{
				result[1] = context.getString(R.string.network_server_error);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			String message = ex.toString();
			if (message != null && message.contains("Timeout")) 
			{
				result[1] = context.getString(R.string.network_no_geili);
			} 
			else
			{
				result[1] = context.getString(R.string.network_exception);
			}
		} 
		finally 
		{
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	/**
	 * Gives the request a fresh parameter set that holds only a "charset" entry.
	 */
	private static HttpPost getHttpPost(String url) {
		HttpPost httpPost = new HttpPost(url);
		BasicHttpParams params_post = new BasicHttpParams();
		params_post.setParameter("charset", "UTF-8");
		httpPost.setParams(params_post);
		return httpPost;
	}
	
	/**
	 * Uses the same timeouts as getRequest. The caller owns the returned client and shuts down its
	 * connection manager when done.
	 */
	private static HttpClient getHttpClient() {
		BasicHttpParams params_client = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params_client, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params_client, SO_TIMEOUT);
		HttpClient httpclient = new DefaultHttpClient(params_client);
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
		return httpclient;
	}
	
	/**
	 * Checks inputs in the order network, bucket, file, policy, signature and returns the first
	 * failure message. It then posts policy, signature and the file as a multipart form to the
	 * bucket path, reporting progress through listener. On HTTP 200, slot 1 is the "url" field of
	 * the JSON reply; on any other status it is the message UpYunExceptionChange builds from the
	 * body.
	 */
	public static String[] upload(Context context, String policy, String signature, String bucket, String sourcefile, CustomMultiPartEntity.ProgressListener listener) {
		String[] result = { "1002", context.getString(R.string.network_exception) };

		try 
		{
			// 判断网络
			if (!checkNetwork(context)) {
				result[1] = context.getString(R.string.network_error);
				return result;
			}
			
			if (StringUtils.isEmpty(bucket)) {
				result[1] = context.getString(R.string.upyun_bucket_null);
				return result;
			}
			
			if (StringUtils.isEmpty(sourcefile) || (!new File(sourcefile).exists())) {
				result[1] = context.getString(R.string.upyun_file_not_exist);
				return result;
			}
			
			if (StringUtils.isEmpty(policy)) {
				result[1] = context.getString(R.string.upyun_policy_null);
				return result;
			}
			
			if (StringUtils.isEmpty(signature)) {
				result[1] = context.getString(R.string.upyun_signature_null);
				return result;
			}

			HttpClient httpclient = getHttpClient();
			// The base comes from the galvetor.upload system property or its built-in default, and
			// the bucket name is appended as a path segment with a trailing slash.
			String strUrl = System.getProperty("galvetor.upload", "http://v0.api.upyun.com/") + bucket + "/";
			HttpPost httppost = new HttpPost(strUrl);
			BasicHttpParams params_post = new BasicHttpParams();
			params_post.setParameter("charset", "UTF-8");
			httppost.setParams(params_post);
			
			CustomMultiPartEntity mpe = new CustomMultiPartEntity(listener);
			mpe.addPart("policy", new StringBody(policy, Charset.forName("UTF-8")));
			mpe.addPart("signature", new StringBody(signature, Charset.forName("UTF-8")));
			mpe.addPart("file", new FileBody(new File(sourcefile)));
			
			httppost.setEntity(mpe);
			HttpResponse httpResponse = httpclient.execute(httppost);

			//请求是否成功
			StatusLine status = httpResponse.getStatusLine();
			int statusCode = status.getStatusCode();

			// The body is read before the status check so it can serve both the error conversion
			// and the success parse.
			String upyunResponse = EntityUtils.toString(httpResponse.getEntity());

			if (LogUtils.DEBUG) 
			{
				LogUtils.d(TAG, "又拍云响应upyunResponse----->" + upyunResponse);
			}
			
			if (statusCode != HttpStatus.SC_OK) 
			{
				upyunResponse = UpYunExceptionChange.parseException(upyunResponse);
				result[1] = upyunResponse;
				
			} 
			else
			{
				// Slot 0 is set before parsing, but a reply without a "url" field throws, and the
				// catch resets it to "1002".
				result[0] = "1001";
				JSONObject json = new JSONObject(upyunResponse);
				result[1] = json.getString("url");
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			result[0] = "1002";
			// A file that disappears after the existence check fails with FileNotFoundException
			// when the request writes the file part, and it still gets the file-not-found message.
			if (e instanceof FileNotFoundException) 
			{
				result[1] = context.getString(R.string.upyun_file_not_exist);
			} 
			else
			{
				result[1] = context.getString(R.string.network_exception);
			}
			
		}
		
		return result;
	}
	
}
