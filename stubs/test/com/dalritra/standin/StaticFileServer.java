package com.dalritra.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the game's CDN, the notice server and the image host: a static-file HTTP server on
 * 127.0.0.1 that serves a folder. GET /a/b.png answers the file root/a/b.png with its
 * Content-Length (the query is ignored), 404 when there is no such file, 405 for other methods.
 * It counts the requests per path, so a run can see which files were fetched.
 */
public class StaticFileServer
{
	private final HttpServer mServer;
	private final File mRoot;
	private final Map<String, AtomicInteger> mRequests = new ConcurrentHashMap<String, AtomicInteger>();

	private StaticFileServer(HttpServer server, File root)
	{
		mServer = server;
		mRoot = root;
	}

	/** Serves root on 127.0.0.1:port (0 = any free port). */
	public static StaticFileServer start(int port, File root) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		final StaticFileServer fs = new StaticFileServer(server, root);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				fs.serve(ex);
			}
		});
		server.start();
		return fs;
	}

	public int port()
	{
		return mServer.getAddress().getPort();
	}

	public void stop()
	{
		mServer.stop(0);
	}

	/** How many requests came for this path (without query), e.g. "/udw/list.json". */
	public int requests(String path)
	{
		AtomicInteger n = mRequests.get(path);
		return n == null ? 0 : n.get();
	}

	private void serve(HttpExchange ex) throws IOException
	{
		try {
			String path = ex.getRequestURI().getPath();
			mRequests.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
			if (!"GET".equals(ex.getRequestMethod())) {
				ex.sendResponseHeaders(405, -1);
				return;
			}
			File file = new File(mRoot, path);
			if (!file.isFile()) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			byte[] body = Files.readAllBytes(file.toPath());
			String type = URLConnection.guessContentTypeFromName(file.getName());
			ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		} finally {
			ex.close();
		}
	}
}
