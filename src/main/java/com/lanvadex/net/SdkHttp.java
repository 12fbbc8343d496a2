/*
 * Sends form posts in two ways. postForm blocks on the calling thread and then ends the whole
 * process whatever the outcome. sendRequest posts asynchronously and reports back as a Message to
 * the given Handler. The static client is replaced on each sendRequest call.
 */
package com.lanvadex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class SdkHttp {
	private static AsyncHttpClient client;

	public static void postForm(final Context context,final String url,HashMap<String, String> formParams){
		try {

			//创建HttpPost对象
			System.out.println("请求："+url);
			HttpPost httpPost = new HttpPost(url);
			//创建远程请求HttpClient
			HttpClient httpClient = new DefaultHttpClient();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			  // Each map entry becomes one form field; an empty map posts an empty body.
			  for (Entry<String, String> entry : formParams.entrySet()) {
				  
				  String key = entry.getKey();
				  
				  String value = entry.getValue();
				  
				  params.add(new BasicNameValuePair(key,value));
	                
	            }

			//设置请求编码
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// Timeouts go on the client parameters before execute: 10000 ms to connect, 15000 ms
			// waiting for data.
			HttpParams httpParams = httpClient.getParams();
			//连接超时
			httpParams.setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			//请求超时
			httpParams.setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 15000);

			//发送请求并接收响应
			HttpResponse response = httpClient.execute(httpPost);
			int statusCode = response.getStatusLine().getStatusCode();
			System.out.println("返回Code："+statusCode);
			if (statusCode == HttpStatus.SC_OK) {
				String content = EntityUtils.toString(response.getEntity());
				System.err.println("--- SQ 请求成功 ----,content: "+content);
				
				// The 200 branch and the other-status branch both kill the current process, so the
				// response content is only logged and never returned.
				android.os.Process.killProcess(android.os.Process.myPid());
			} else{
				System.err.println("--- SQ 请求失败 ----，statusCode:"+statusCode);
				
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			// A further exit step after killProcess, with status 0 whatever the outcome.
			System.exit(0);//退出APP
		} catch (Exception e) {
			System.err.println("--- SQ 请求出错 ----");
			e.printStackTrace();
			
			android.os.Process.killProcess(android.os.Process.myPid());//退出APP
			System.exit(0);
		}


	}

	public static void sendRequest(String url, RequestParams params,
			final Handler callbackHandler) {
		// A new client on each call, with 80 and 443 as the HTTP and HTTPS ports.
		client = new AsyncHttpClient(true,80,443);
		// Up to 3 retries with 5000 ms between them; the next line sets a 15000 ms timeout.
		client.setMaxRetriesAndTimeout(3, 5000);
		client.setTimeout(15000);

		// Binding the handler to the main looper delivers these callbacks on the main thread.
		client.post(url, params, new AsyncHttpResponseHandler(Looper.getMainLooper()) {

			@Override
			public void onStart() {

				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// what is 1 on success and -1 on failure; obj is a String in both cases, empty
				// when no body came back, decoded with the platform default charset.
				Message m = new Message();
				m.what = 1;
				m.obj = responseBody == null ? "" : new String(responseBody);
				// With a null handler the result is dropped.
				if (callbackHandler != null) {
					callbackHandler.sendMessage(m);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (error != null) {
					error.printStackTrace();
				}
				Message m = new Message();
				m.what = -1;
				String errStr = "";
				if (responseBody != null) {
					errStr = new String(responseBody);
					System.err.println("ZS requestError:"+ errStr);
				}
				m.obj = errStr;
				if (callbackHandler != null) {
					callbackHandler.sendMessage(m);
				}
			}

			@Override
			public void onFinish() {

				super.onFinish();

			}

		});
	}
}
