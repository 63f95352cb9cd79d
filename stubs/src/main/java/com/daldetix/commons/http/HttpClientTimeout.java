/* Stand-in for the maker's commons library: an HTTP GET whose connect and read each give up after
 * the timeout given in milliseconds. execute answers the body; a failure, or a status of 400 or
 * more, is an IOException. */
package com.daldetix.commons.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class HttpClientTimeout {

	private final String url;
	private final int timeout;

	public HttpClientTimeout(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public StringBuilder execute() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		connection.setRequestMethod("GET");
		int status = connection.getResponseCode();
		if (status >= 400) {
			InputStream error = connection.getErrorStream();
			if (error != null) {
				error.close();
			}
			throw new IOException("HTTP " + status + " from " + url);
		}
		StringBuilder body = new StringBuilder();
		try (Reader reader = new InputStreamReader(connection.getInputStream(), charset(connection.getContentType()))) {
			char[] buffer = new char[4096];
			int read;
			while ((read = reader.read(buffer)) != -1) {
				body.append(buffer, 0, read);
			}
		}
		return body;
	}

	/** The charset named in the Content-Type, UTF-8 when none or an unknown one is named. */
	private static Charset charset(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					try {
						return Charset.forName(part.substring(8).replace("\"", "").trim());
					} catch (Exception e) {
						break;
					}
				}
			}
		}
		return StandardCharsets.UTF_8;
	}
}
