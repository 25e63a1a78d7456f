package com.melnenix.android.cnr.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the CNR servers, which can't be reached from here: it serves the delta data feed
 * (stubs/data/feed.json) at the path that RootParser asks for, and the RSS news feed
 * (stubs/data/news.xml) that ContainerData reads, on 127.0.0.1. Bodies are gzipped when the
 * request accepts it; any other path, or a delta path without a dd-MM-yyyy date, answers 404.
 * start() points the app at it through the system properties cnr.data.url and cnr.news.url.
 */
public class CnrStubServer {

	public static final String DELTA_PATH = "/index.php/DataIphone/data/delta/";
	public static final String NEWS_PATH = "/mobile/rss";

	private final HttpServer server;
	private final File dataDir;

	public CnrStubServer(File dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
	}

	/** The folder of stubs/ as Maven passes it to tests, or as seen from the project root. */
	public static File defaultDataDir() {
		return new File(System.getProperty("cnr.stubs.dir", "stubs"), "data");
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public CnrStubServer start() {
		server.start();
		System.setProperty("cnr.data.url", baseUrl() + DELTA_PATH);
		System.setProperty("cnr.news.url", baseUrl() + NEWS_PATH);
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith(DELTA_PATH) && isDate(path.substring(DELTA_PATH.length()))) {
			send(exchange, "application/json", new File(dataDir, "feed.json"));
		} else if (path.equals(NEWS_PATH)) {
			send(exchange, "application/rss+xml", new File(dataDir, "news.xml"));
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		}
	}

	private static boolean isDate(String text) {
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
		format.setLenient(false);
		try {
			return text.length() == 10 && format.parse(text) != null;
		} catch (ParseException e) {
			return false;
		}
	}

	private static void send(HttpExchange exchange, String type, File file) throws IOException {
		byte[] body = Files.readAllBytes(file.toPath());
		String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
		if (accepted != null && accepted.contains("gzip")) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
				gzip.write(body);
			}
			body = zipped.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
