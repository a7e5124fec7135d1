// Stands in for the servers the code names (license-server.example, sms.service.example and
// channel-server.example, port 9090, prefix /lcservice): one JDK HTTPS server on 127.0.0.1:9090
// with the certificate in stubs/server/standin-server.p12. The version check answers the version
// and URL in stubs/server/appinfo.properties (read on every request; a test may name another
// file with setAppInfo); channel-info uploads are stored in a folder and
// checks look for them there; every registration, verification and licence request is refused.
package com.soldalio.dtv.player.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
	private static final String DIR = "stubs/server/";
	private static final char[] PASSWORD = "standin-pass".toCharArray();

	private final HttpsServer mServer;
	private final File mUploadDir;
	private File mAppInfo = new File(DIR + "appinfo.properties");

	/**
	 * Starts serving at once (paths are relative to the project folder); uploads are kept in
	 * uploadDir.
	 */
	public StandInServer(File uploadDir) throws Exception {
		mUploadDir = uploadDir;
		mUploadDir.mkdirs();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(DIR + "standin-server.p12")) {
			keyStore.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 9090), 0);
		mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
		mServer.createContext("/lcservice/v1/customer/appinfo", this::appInfo);
		mServer.createContext("/lcservice/v1/chinfo/chkfreq", this::checkChannelInfo);
		mServer.createContext("/lcservice/v1/chinfo/uplfreq", this::uploadChannelInfo);
		mServer.createContext("/lcservice/v1/register/", this::refuse);
		mServer.createContext("/lcservice/v1/license/", this::refuse);
		mServer.start();
	}

	/** The version record the version check answers from now on. */
	public void setAppInfo(File appInfo) {
		mAppInfo = appInfo;
	}

	public void stop() {
		mServer.stop(0);
	}

	private void appInfo(HttpExchange exchange) throws IOException {
		Properties info = new Properties();
		try (InputStream in = new FileInputStream(mAppInfo)) {
			info.load(in);
		}
		answer(exchange, 200, "{\"AppInfo\":[{\"Ver\":\"" + info.getProperty("ver") + "\",\"Url\":\""
				+ info.getProperty("url") + "\"}]}");
	}

	/** Upload "true" asks for the data, "false" says it is stored already. */
	private void checkChannelInfo(HttpExchange exchange) throws IOException {
		File stored = storedUpload(fields(exchange.getRequestURI().getRawQuery()));
		if (stored == null) {
			answer(exchange, 400, "{\"ErrCode\":\"-1\",\"ErrString\":\"Missing fields\"}");
		} else {
			answer(exchange, 200, "{\"ErrCode\":\"0\",\"ErrString\":\"OK\",\"Upload\":\"" + !stored.exists() + "\"}");
		}
	}

	/** Stores the zip when its MD5 is the md5_zip sent with it. */
	private void uploadChannelInfo(HttpExchange exchange) throws IOException {
		Map<String, String> parts = multipart(exchange);
		File stored = storedUpload(parts);
		String zip = parts.get("file");
		if (stored == null || zip == null
				|| !md5(zip.getBytes(StandardCharsets.ISO_8859_1)).equalsIgnoreCase(parts.get("md5_zip"))) {
			answer(exchange, 400, "{\"ErrCode\":\"-1\",\"ErrString\":\"Bad upload\"}");
		} else {
			Files.write(stored.toPath(), zip.getBytes(StandardCharsets.ISO_8859_1));
			answer(exchange, 200, "{\"ErrCode\":\"0\",\"ErrString\":\"OK\"}");
		}
	}

	private void refuse(HttpExchange exchange) throws IOException {
		readAll(exchange.getRequestBody());
		answer(exchange, 403, "{\"ErrCode\":\"-3\",\"ErrString\":\"Refused\"}");
	}

	/** The file for one standard, city, frequency and content MD5, or null when one is missing. */
	private File storedUpload(Map<String, String> f) {
		if (f.get("std") == null || f.get("freq") == null || f.get("md5") == null) {
			return null;
		}
		String key = f.get("std") + "|" + f.getOrDefault("city", "") + "|" + f.get("freq") + "|" + f.get("md5");
		return new File(mUploadDir, md5(key.getBytes(StandardCharsets.UTF_8)) + ".zip");
	}

	private static Map<String, String> fields(String query) {
		Map<String, String> fields = new HashMap<>();
		for (String pair : (query != null ? query : "").split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				fields.put(kv[0], kv[1].trim());
			}
		}
		return fields;
	}

	/** Part name to content; contents are bytes as ISO-8859-1 characters. */
	private static Map<String, String> multipart(HttpExchange exchange) throws IOException {
		Map<String, String> parts = new HashMap<>();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
		if (type == null || !type.contains("boundary=")) {
			return parts;
		}
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		for (String part : body.split(Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			int name = part.indexOf("; name=\"");
			if (head > 0 && name > 0 && name < head) {
				String value = part.substring(head + 4);
				parts.put(part.substring(name + 8, part.indexOf('"', name + 8)),
						value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
			}
		}
		return parts;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static String md5(byte[] data) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void answer(HttpExchange exchange, int status, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
