/*
 * Reads an HTTP response body fully into a byte array and wraps it in a BasicResponse with type 1.
 * Chunked bodies are read until the stream ends. Other bodies are read for exactly their declared
 * Content-Length.
 */
package com.evrotia.goads.net.operator;

import com.evrotia.goads.net.response.BasicResponse;
import com.pellanex.goweather.samsung.net.THttpRequest;
import com.pellanex.goweather.samsung.net.inter.IHttpOperator;
import com.pellanex.goweather.samsung.net.inter.IResponse;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * http请求的操作适配器，将获取到的响应数据转换成byte[]
 * 
 */
public class ByteArrayHttpOperatror implements IHttpOperator {

	@Override
	public IResponse operateHttpResponse(THttpRequest request,
			HttpResponse response) throws IOException {
		// 数据流读取
		IResponse result = null;
		byte[] res;
		HttpEntity entity = response.getEntity();
		InputStream inputStream = entity.getContent();
		DataInputStream dis = new DataInputStream(inputStream);
		// A chunked entity has no known length, so the stream is drained until read returns -1.
		if (entity.isChunked()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			byte[] temp = new byte[1024];
			int l = -1;
			while ((l = dis.read(temp)) != -1) {
				b.write(temp, 0, l);
			}
			res = b.toByteArray();
		} else {
			long size = entity.getContentLength();
			// Content length is -1 when unknown and 0 for an empty body, and both give null
			// instead of a response.
			if (size <= 0){// 没有数据被读取
				return null;
			}
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			byte[] temp = new byte[1024];
			long remaining = size;
			while (remaining > 0) {
				// Each read is capped at the bytes still owed, so nothing past the declared length
				// is consumed; for example, 2500 bytes are read as 1024, 1024 and 452.
				int l = dis.read(temp, 0, (int) Math.min(temp.length, remaining));
				// The stream ended before the declared length was reached.
				if (l == -1) {
					throw new EOFException();
				}
				b.write(temp, 0, l);
				remaining -= l;
			}
			// 将数据流转换成Byte[]
			res = b.toByteArray();
		}
		result = new BasicResponse(1, res);
		return result;
	}
}
