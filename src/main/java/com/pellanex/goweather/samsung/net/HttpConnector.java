/*
 * Sends one THttpRequest through Apache HttpClient on a background thread and reports to an
 * IConnectListener. connectAsynchronous starts a thread whose run calls onStart, then
 * connectSynchronous, then onFinish with the result; any thrown exception goes to onException with
 * flag 0 instead. connectSynchronous builds a fresh client, applies proxy and timeouts from the
 * network state, and sends GET or POST. It hands a 200 response to the request's operator,
 * resending while the request's filter flags the response and retries remain.
 */
package com.pellanex.goweather.samsung.net;

import android.content.Context;

import com.pellanex.goweather.samsung.net.asrfilter.IAsrFilter;
import com.pellanex.goweather.samsung.net.inter.IConnectListener;
import com.pellanex.goweather.samsung.net.inter.IResponse;

import java.io.IOException;
import java.net.URI;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * Http链接
 */
public class HttpConnector implements Runnable{
    /**
     * 请求
     */
	private THttpRequest mRequest;
	
	/**
	 * 回调
	 */
	private IConnectListener mConnectObserver;
	/**
	 * 异步请求使用的线程
	 */
	private Thread mConnectThread;
	
	private Context mContext;
	
	
	/**
	 * http连接
	 * @param httpRequest
	 * @param context
	 */
	public HttpConnector(THttpRequest httpRequest, Context context)throws IllegalArgumentException{
		if(httpRequest == null || context == null){
			throw new IllegalArgumentException("httpRequest==null");
		}
		this.mRequest = httpRequest;
		this.mContext = context;
		// The listener defaults to the one the request carries; the three-argument constructor
		// replaces it.
		this.mConnectObserver = httpRequest.getReceiver();
	}
	/**
	 * 构造方法
	 * @param httpRequest http请求
	 * @param connectObserver http回调
	 * @param context 上下文
	 */
	public HttpConnector(THttpRequest httpRequest, IConnectListener connectObserver, Context context)throws IllegalArgumentException{
		this(httpRequest, context);
		this.mConnectObserver = connectObserver;
	}
	
	/**
     * 异步请求
     * 通过请求初始化参数的不同来处理不同的情况。
     */
	public void connectAsynchronous() {
	    // Only the first call starts a thread, so each connector sends at most one asynchronous
	    // request and later calls do nothing.
	    if (mConnectThread == null) {
            mConnectThread = new Thread(this);
            mConnectThread.start();
        }
    }
	
	@Override
	public void run() {
		// All listener callbacks run on this worker thread, not on the thread that called
		// connectAsynchronous.
		try {
			//onStart 
			mConnectObserver.onStart(mRequest);
			// Can be null, when the status is not 200 or when connectSynchronous swallowed an
			// exception, and onFinish then receives null.
			IResponse response = connectSynchronous(mRequest);
			//onFinish
			mConnectObserver.onFinish(mRequest, response);
		} catch (ClientProtocolException e) {
			//onExcection
			e.printStackTrace();
			// Every failure path passes flag 0, so the flag does not tell a missing network apart
			// from an I/O error.
			mConnectObserver.onException(mRequest, 0);
		} catch (IOException e) {
			//onExcection
			e.printStackTrace();
			mConnectObserver.onException(mRequest, 0);
		} catch (IllegalAccessException e){
			//onException
			e.printStackTrace();
			mConnectObserver.onException(mRequest, 0);
		}
		catch (Exception e){
			e.printStackTrace();
			mConnectObserver.onException(mRequest, 0);
		}
		
	}
	
	/**
	 * 配置http头
	 * @param httpRequestBase Get或者Post
	 */
	private void configHttpHeader(HttpRequestBase httpRequestBase){
		// addHeader appends, so on POST a Content-Type in this list is sent in addition to the one
		// already added.
		List<Header> headers = mRequest.getHeader();
		if(headers != null){
			int length = headers.size();
			for(int i=0; i<length; i++){
				httpRequestBase.addHeader(headers.get(i));
			}
		}
	}

	/**
	 * 配置http请求
	 * @param httpClient
	 */
	private void configClient(HttpClient httpClient) throws IllegalAccessException{
		// Type 2 routes through the proxy and -1 aborts with IllegalAccessException, which run
		// reports via onException; any other value connects directly.
		int netWorkType = NetUtil.getNetWorkType(mContext);
		// 2: 需要代理的网络, -1: 网络不可用
		if(2 == netWorkType){
			HttpHost proxy = NetUtil.getProxy(mContext);
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		else if(-1 == netWorkType){
			throw new IllegalAccessException();
		}
		
		//设置读取参数的超时时间
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 
		        mRequest.getSocketTimeoutValue());
		// SO_TIMEOUT limits waits for data and CONNECTION_TIMEOUT limits connection setup;
		// HttpClient reads both as milliseconds.
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 
		        mRequest.getTimeoutValue());
	}
	
	/**
	 * 关闭客户端Client
	 * @param client 客户端
	 */
	private void shutDown(DefaultHttpClient client) {
		if(null != client){
			// Called from finally, so every attempt, retries included, shuts down its own client's
			// connections.
			client.getConnectionManager().shutdown();
		}
	}
	
	/**
     * 同步http发送请求
     * @param request http访问请求
     * @return 访问结果
     * @throws IllegalAccessException 当前网络不可用
     * @throws ClientProtocolException
     * @throws IOException
     */
    private IResponse connectSynchronous(THttpRequest request) throws ClientProtocolException, IOException, IllegalAccessException {
    	// A new client per call keeps each retry's connections separate; it is never reused after
    	// this method returns.
    	DefaultHttpClient client = new DefaultHttpClient();
    	try {
            URI url =  request.getUrl();
            HttpRequest httpRequest;
            // A URI without an explicit port gives -1, which HttpHost treats as the scheme's
            // default port.
            HttpHost host = new HttpHost(url.getHost(), url.getPort(), url.getScheme());
            //配置请求
            configClient(client);
            HttpResponse response;
            // Only null selects GET; any array, even an empty one, is sent as a POST body.
            if(request.getPostData()==null){
                httpRequest = new HttpGet(url);
                configHttpHeader((HttpGet)httpRequest);
                response = client.execute(host, (HttpGet)httpRequest);
            }
            else{
                httpRequest = new HttpPost(url);
                ((HttpPost)httpRequest).addHeader("Content-Type", "application/x-www-form-urlencoded");
                configHttpHeader((HttpPost)httpRequest);
                ByteArrayEntity entity = new ByteArrayEntity(request.getPostData());
                // A non-chunked entity makes the body go out with a Content-Length header.
                entity.setChunked(false);
                ((HttpPost)httpRequest).setEntity(entity);
                response = client.execute(host, (HttpPost)httpRequest);
            }
            //读取请求返回的数据
            if (response.getStatusLine().getStatusCode() == 200) {
                IAsrFilter filter = request.getAsrFilter();
                if (filter != null) {
                    // With a retry count of 2, flagged replies lower it to 1, then 0, and a third
                    // flagged reply throws IOException, so at most three requests are sent.
                    if (filter.isAsrResponse(response)) {
                        int curRetry = request.getCurRetryTime();
                        if (curRetry <= 0) {
                            throw new IOException();
                        } else {
                            curRetry = curRetry - 1;
                            request.setCurRetryTime(curRetry);
                            // The recursive call uses and shuts down its own client; this call's
                            // finally then closes the outer one.
                            return connectSynchronous(request);
                        }
                    }
                }
                // The operator must read the body here, before finally shuts the client down;
                // StreamHttpOperator copies it into memory for that reason.
                return request.getOperator().operateHttpResponse(request, response);
            } 
        }catch(IOException | IllegalAccessException e){
        	e.printStackTrace();
        	// I/O and no-network errors are rethrown for run to report, while other exceptions,
        	// such as runtime errors from the operator, end in return null.
        	throw e;
        }catch(Exception e){
        	e.printStackTrace();
        }finally{
            shutDown(client);//关闭Client释放资源
        }
        return null;
    }
}
