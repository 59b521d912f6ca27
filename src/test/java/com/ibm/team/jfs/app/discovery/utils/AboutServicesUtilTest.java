package com.ibm.team.jfs.app.discovery.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.team.jfs.app.http.HttpServiceUnavailableException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AboutServicesUtilTest {

	private static final String ABOUT = "<?xml version=\"1.0\"?>"
			+ "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\""
			+ " xmlns:dc=\"http://purl.org/dc/terms/\" xmlns:jfs=\"http://galbenia.net/xmlns/prod/jazz/jfs/1.0/\""
			+ " xmlns:oslc=\"http://open-services.net/ns/core#\">"
			+ "<oslc:Publisher rdf:about=\"http://h/app/application-about\">"
			+ "<dc:title>Query Engine</dc:title><dc:identifier>http://h/application/qe</dc:identifier>"
			+ "<jfs:version>7.0.1</jfs:version><jfs:instanceName>QE</jfs:instanceName>"
			+ "</oslc:Publisher></rdf:RDF>";

	private HttpServer server;

	private String url(String path) {
		return "http://localhost:" + server.getAddress().getPort() + path;
	}

	@Before
	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/about", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = ABOUT.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.createContext("/down", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(503, -1);
				exchange.close();
			}
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void readsTheAboutDocument() throws Exception {
		AboutServicesUtil about = AboutServicesUtil.instance(url("/about"));
		assertEquals("Query Engine", about.getTitle());
		assertNull(AboutServicesUtil.instance(null));
	}

	@Test
	public void missingDocumentReadsAsNull() throws Exception {
		assertNull(AboutServicesUtil.instance(url("/missing")).getTitle());
	}

	@Test(expected = HttpServiceUnavailableException.class)
	public void unavailableApplicationFails() throws Exception {
		AboutServicesUtil.instance(url("/down"));
	}
}
