package com.evrotia.advsdk.adcommon.Net;

import android.os.Environment;

import com.evrotia.core.net.response.BasicResponse;
import com.pellanex.goweather.samsung.net.THttpRequest;
import com.pellanex.goweather.samsung.net.inter.IHttpOperator;
import com.pellanex.goweather.samsung.net.inter.IResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * Saves the body of a download (an ad's "download and install" file) into the public Download
 * folder, named after the last part of the address path, and returns that File as response
 * type 3.
 */
public class AdDownHttpOperator implements IHttpOperator {

	/** response type of a downloaded File */
	public static final int RESPONSE_TYPE_FILE = 3;

	@Override
	public IResponse operateHttpResponse(THttpRequest request, HttpResponse httpResponse)
			throws IllegalStateException, IOException {
		HttpEntity entity = httpResponse.getEntity();
		if (entity == null) {
			throw new IOException("no body");
		}
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
			throw new IOException("no download folder");
		}
		String path = request.getUrl().getPath();
		String name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
		if (name.length() == 0) {
			name = "download_" + System.currentTimeMillis();
		}
		File file = new File(dir, name);
		InputStream in = entity.getContent();
		FileOutputStream out;
		try {
			out = new FileOutputStream(file);
		} catch (IOException e) {
			in.close();
			throw e;
		}
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			out.close();
			in.close();
		}
		return new BasicResponse(RESPONSE_TYPE_FILE, file);
	}
}
