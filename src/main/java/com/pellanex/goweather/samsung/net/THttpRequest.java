package com.pellanex.goweather.samsung.net;

import com.pellanex.goweather.samsung.net.asrfilter.IAsrFilter;
import com.pellanex.goweather.samsung.net.inter.IConnectListener;
import com.pellanex.goweather.samsung.net.inter.IHttpOperator;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * One Http request for HttpConnector: the address, the body (null sends a GET), the headers, the
 * operator that turns the answer into an IResponse and the listener told of the outcome.
 */
public class THttpRequest {
	/** default connect and read timeout, ms */
	private static final int DEFAULT_TIMEOUT = 30000;

	private URI mUrl;
	private byte[] mPostData;
	private IConnectListener mReceiver;
	private List<Header> mHeaders = new ArrayList<Header>();
	private IHttpOperator mOperator;
	private IAsrFilter mAsrFilter;
	private int mTimeoutValue = DEFAULT_TIMEOUT;
	private int mSocketTimeoutValue = DEFAULT_TIMEOUT;
	private int mCurRetryTime = 0;

	/**
	 * @param url absolute http address
	 * @param postData body of a POST, null for a GET
	 * @param receiver told of start, result and failure
	 * @throws URISyntaxException the address is not a URI
	 * @throws IllegalArgumentException the address is null or has no host
	 */
	public THttpRequest(String url, byte[] postData, IConnectListener receiver)
			throws URISyntaxException, IllegalArgumentException {
		if (url == null) {
			throw new IllegalArgumentException("url == null");
		}
		mUrl = new URI(url);
		if (mUrl.getHost() == null) {
			throw new IllegalArgumentException("no host in " + url);
		}
		mPostData = postData;
		mReceiver = receiver;
	}

	public URI getUrl() {
		return mUrl;
	}

	public byte[] getPostData() {
		return mPostData;
	}

	public IConnectListener getReceiver() {
		return mReceiver;
	}

	public void addHeader(String name, String value) {
		mHeaders.add(new BasicHeader(name, value));
	}

	public List<Header> getHeader() {
		return mHeaders;
	}

	public void setOperator(IHttpOperator operator) {
		mOperator = operator;
	}

	public IHttpOperator getOperator() {
		return mOperator;
	}

	public IAsrFilter getAsrFilter() {
		return mAsrFilter;
	}

	public int getTimeoutValue() {
		return mTimeoutValue;
	}

	public void setSocketTimeoutValue(int socketTimeoutValue) {
		mSocketTimeoutValue = socketTimeoutValue;
	}

	public int getSocketTimeoutValue() {
		return mSocketTimeoutValue;
	}

	public int getCurRetryTime() {
		return mCurRetryTime;
	}

	public void setCurRetryTime(int curRetryTime) {
		mCurRetryTime = curRetryTime;
	}
}
