/*
 * Runs an HTTP GET, POST or DELETE built from a list of name-value pairs whose first entry holds
 * the URL, either on an AsyncTask or directly on the calling thread. load starts the request.
 * doRequest builds it with prepareRequest and sends it through a local client, or through
 * SIHttpsLoader after setToHttps. On status 200 it keeps the body stream and, by default, parses
 * it into JSON with createJSONFromStream. The subclass judges success in isResponseSucceed, and
 * processRequestResult then calls finishLoading or failLoading.
 */
package com.si.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class SIURLConnection extends SIModel {
	private static final String TAG = "SIURLConnection";

	public enum SIRequestType {
		Get, Post, Delete
	};
	
	/**
	 * The list itself is never changed here; doRequest takes the first pair as the URL, and the
	 * rest become query or form parameters.
	 */
	private List<NameValuePair> _requestParams;
	private SIRequestType _requestType;
	private JSONObject _parsedData;
	private InputStream _data;
	/**
	 * When true, a 200 body is parsed into _parsedData and the client is shut down afterwards;
	 * when false, the stream stays open in _data for the caller to read.
	 */
	private boolean _parseDataAfterReceive = true;
	private boolean _useAsyncTask = true;
	private boolean _cancelled = false;
	private DoRequestTask _asyncTask;
	/**
	 * Milliseconds used for both the connect and the socket timeout of the local client; zero or
	 * less leaves the client defaults.
	 */
	private int _connectionTimeout = -1;
	
	/**
	 * Set only by setToHttps; when true, doRequest sends the request through SIHttpsLoader with
	 * these credentials instead of the local client.
	 */
	private boolean _isHttps;
	private String _login;
	private String _password;
	
	
	
	public SIURLConnection(List<NameValuePair> requestParams) {
		_requestParams = requestParams;
		_requestType = SIRequestType.Get;
	}
	
	
	public SIURLConnection(List<NameValuePair> requestParams, SIRequestType requestType)
	{
		_requestParams = requestParams;
		_requestType = requestType;
	}
	
	public void setToHttps(String login, String password)
	{
		_isHttps  = true;
		_login = login;
		_password = password;
	}
	
	/**
	 * Returns false without starting anything if the base load refuses; otherwise returns true as
	 * soon as the request is started, so in async mode the outcome arrives later through
	 * processRequestResult.
	 */
	@Override
	public boolean load() {
		if (!super.load())
			return false;
        _cancelled = false;

		if (_useAsyncTask)
		{
            Log.d(TAG, "load _useAsyncTask");
			//Use AsyncTask for request
			_asyncTask = new DoRequestTask();
			_asyncTask.execute();
		}
		else
		{
            Log.d(TAG, "load no AsyncTask");
			//Do request now
			InputStream istream = doRequest();
			processRequestResult(istream);
		}
		return true;
	}
	/**
	 * An AsyncTask cancelled here does not run onPostExecute, so neither finishLoading nor
	 * failLoading is called for that request.
	 */
	@Override
	public void cleanup() {
		if (_asyncTask != null)
		{
			_asyncTask.cancel(true);
			_asyncTask = null;
		}
		
		_cancelled = true;
		_data = null;
		_parsedData = null;
	}

	public void setTimeout(int timeoutMillis)
	{
		_connectionTimeout =timeoutMillis;
	}
	
	/**
	 * Returns null if building the request throws, and doRequest treats that as a failed load.
	 * Parameters a=1 and b=2 give url + "?a=1&b=2" for GET and DELETE, but POST sends them as a
	 * UTF-8 form body instead.
	 */
	private static HttpUriRequest prepareRequest (String url, ArrayList<NameValuePair> params, SIRequestType requestType)
	{
		HttpUriRequest result = null;
		switch (requestType)
		{
		case Post: 
			{
				HttpPost httppost = new HttpPost(url);
				result =  httppost;
				try {
					httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
					result = null;
				}
			}
			break;
		case Delete:
			{
				try {
					String query = URLEncodedUtils.format(params, "utf-8");
					// Unlike GET, the "?" is appended even when there are no parameters.
					HttpDelete httpdelete = new HttpDelete(url + "?" + query);
					result = httpdelete;
				} catch (Exception e) {
					e.printStackTrace();
					result = null;
				}
			}
			break;
		default:
			try {
				String query = URLEncodedUtils.format(params, "utf-8");
				if (query.length() > 0)
					query = "?" + query;
				HttpGet httpget = new HttpGet(url + query);
				result = httpget;
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
			break;
		}
		
		return result;
	}
	
	/**
	 * readLine drops line terminators and the lines are joined without them, so a body "a\nb"
	 * becomes "ab". The reader, and with it the stream, is closed on every path.
	 */
	public static String InputStreamToString(InputStream isX) {
		BufferedReader br = null;
		String str = "";
		try {
			br = new BufferedReader(new InputStreamReader(isX, "UTF-8"));
		    String line = "";
		    while ((line = br.readLine()) != null) {
		      str += line;
		    }
		}
		catch (Exception e) {
			e.printStackTrace();
			// A read that broke off gives no text rather than a part of it.
			str = null;
		}
		finally {
			try {
				if (br != null)
					br.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	    return str;
	}
	
	public static JSONObject createJSONFromStream(InputStream istream)
	{
		JSONObject result = null;

       try {
			String strJSON = InputStreamToString(istream);
			Log.d(TAG,"Got JSON str:" + strJSON);
			// A top-level array is wrapped into an object under "data"
	        if (strJSON.indexOf("[") != -1 && (strJSON.indexOf("{") == -1 || strJSON.indexOf("{") > strJSON.indexOf("[")))
	        {
	        	result = new JSONObject();
				JSONArray data = new JSONArray(strJSON);
				result.put("data",data);
	        }
	        else
	        	result = new JSONObject(strJSON);
       }
       catch (Exception e) {
			e.printStackTrace();
			result = null;
       }
		return result;
	}
	
	/**
	 * Set only after a 200; if parsing was on, this stream has already been read and closed, so it
	 * is of use mainly with setParseDataAfterReceive(false).
	 */
	public InputStream getData() {
		return _data;
	}

	public boolean isParseDataAfterReceive() {
		return _parseDataAfterReceive;
	}

	public void setParseDataAfterReceive(boolean parse) {
		_parseDataAfterReceive = parse;
	}
	
	public void setUseAsyncTask(boolean use) {
		_useAsyncTask = use;
	}

	public JSONObject getParsedData() {
		return _parsedData;
	}
	
	/**
	 * doInBackground does the network call off the main thread, and onPostExecute passes the
	 * stream to processRequestResult on the main thread.
	 */
	private class DoRequestTask extends AsyncTask<Void,Void,InputStream>
	{

		@Override
		protected InputStream doInBackground(Void... params) {
			return  doRequest();		
		}
		@Override
		protected void onPostExecute(InputStream processResult) {
			processRequestResult(processResult);
		}
	}
	
	private InputStream doRequest()
	{
		Log.d(TAG, "doRequest -" + _requestParams);
		String urlStr = "";
		// Copying means that removing the URL pair leaves _requestParams intact for a later load;
		// with an empty list, urlStr stays empty.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(_requestParams);
		// The first parameter holds the request URL
		if (params.size() > 0)
		{
			NameValuePair uri =  params.remove(0);
			urlStr = uri.getValue();
		}
		Log.d(TAG, "doRequest, url-" + urlStr);

				
		HttpUriRequest request = prepareRequest(urlStr, params, _requestType);
		if (request == null)
		{
			return null;
		}
            
        Log.d(TAG, "Before connection -" + request.getURI().toASCIIString());           
        BasicHttpParams httpParameters = new BasicHttpParams();
        if (_connectionTimeout > 0)
        {
        	HttpConnectionParams.setConnectionTimeout(httpParameters, _connectionTimeout);
            HttpConnectionParams.setSoTimeout(httpParameters, _connectionTimeout);
        }
        HttpClient httpclient = new DefaultHttpClient(httpParameters);
        InputStream result = null;
		try {
			HttpResponse response;
			if (_isHttps)
			{
				response = SIHttpsLoader.secureLoadData(request, _login, _password, _connectionTimeout);
			}
			else
				response = httpclient.execute(request);
            
            // A response that arrives after cancellation is ignored, and result stays null.
            if (response != null && !isCancelled())
            {
	            InputStream istream = response.getEntity().getContent();
	            int resultCode = response.getStatusLine().getStatusCode();
	            // Other status codes are neither stored nor parsed, so isResponseSucceed gets
	            // whatever _parsedData already holds, which is null after cleanup.
	            if (resultCode == 200)
	            {
	            	_data = istream;
	            	if (_parseDataAfterReceive)
	                    _parsedData = createJSONFromStream(istream);
	            }
	            if (!isResponseSucceed(response, resultCode, _parsedData))
	            {
	            	Log.d("IDPUrlConnection", "Http error:" + resultCode + " - " + response.getStatusLine().getReasonPhrase());
	            	// Throwing sends control to the catch, so result stays null and the load
	            	// counts as failed.
	            	throw new Exception();
	            }
	            // The stream may already be consumed by parsing; callers only test it for null.
	            result = istream;
            }
        } catch (Exception e) {
            e.printStackTrace();
        	Log.d(getClass().getName(), "Failed to load data from " + urlStr);
        }
        // Frees the connection unless its body is handed on unread through getData().
        if (result == null || _parseDataAfterReceive)
        	httpclient.getConnectionManager().shutdown();
        
		return result;
	}
	
	/**
	 * Hook for the subclass: returning false or throwing makes doRequest return null and the load
	 * fail.
	 */
	abstract protected boolean isResponseSucceed(HttpResponse response, int resultCode, JSONObject parsedData) throws Exception;
	
	private void processRequestResult(InputStream istream)
	{
		if (istream != null)
		{
       		Log.d(TAG, "Data loaded!");
       		finishLoading();
		}
		else
		{
    		Log.d(TAG, "Got error!");
            failLoading();
		}
	}
	/**
	 * In async mode this reports the task's own cancel state; otherwise it reports the flag that
	 * cleanup sets.
	 */
	private boolean isCancelled()
	{
		if (_useAsyncTask)
			return _asyncTask.isCancelled();
		else
			return _cancelled;
	}

}
