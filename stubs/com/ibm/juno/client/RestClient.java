// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.client;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

import com.ibm.juno.core.parser.Parser;
import com.ibm.juno.core.serializer.Serializer;

/**
 * A client of REST resources: the input of a call is written by its serialiser, the response read by
 * its parser. The HTTP work is handed to Apache HttpClient; a subclass can send requests its own way
 * by overriding {@link #execute(HttpUriRequest)}.
 */
public class RestClient implements Closeable {

	private Serializer<?> serializer;
	private Parser<?> parser;
	private final Map<String,String> headers = new LinkedHashMap<String,String>();
	private final List<RestCallInterceptor> interceptors = new ArrayList<RestCallInterceptor>();
	private boolean pooled;
	private CloseableHttpClient httpClient;

	public RestClient(Serializer<?> serializer, Parser<?> parser) {
		this.serializer = serializer;
		this.parser = parser;
		setDefaultTypes();
	}

	public RestClient(Class<? extends Serializer<?>> serializer, Class<? extends Parser<?>> parser) throws InstantiationException, IllegalAccessException {
		this(serializer.newInstance(), parser.newInstance());
	}

	private void setDefaultTypes() {
		if (serializer != null && serializer.getMediaTypes().length > 0 && !headers.containsKey("Content-Type"))
			headers.put("Content-Type", serializer.getResponseContentType());
		if (parser != null && parser.getMediaTypes().length > 0 && !headers.containsKey("Accept"))
			headers.put("Accept", parser.getMediaTypes()[0]);
	}

	public Serializer<?> getSerializer() {
		return serializer;
	}

	public Parser<?> getParser() {
		return parser;
	}

	public RestClient setSerializer(Serializer<?> serializer) {
		this.serializer = serializer;
		headers.remove("Content-Type");
		setDefaultTypes();
		return this;
	}

	public RestClient setSerializer(Class<? extends Serializer<?>> serializer) throws InstantiationException, IllegalAccessException {
		return setSerializer(serializer.newInstance());
	}

	public RestClient setParser(Parser<?> parser) {
		this.parser = parser;
		headers.remove("Accept");
		setDefaultTypes();
		return this;
	}

	public RestClient setParser(Class<? extends Parser<?>> parser) throws InstantiationException, IllegalAccessException {
		return setParser(parser.newInstance());
	}

	/** Sets a property on the serialiser and the parser. */
	public RestClient setProperty(String name, Object value) {
		if (serializer != null)
			serializer.setProperty(name, value);
		if (parser != null)
			parser.setProperty(name, value);
		return this;
	}

	/** A header sent with every call. */
	public RestClient setHeader(String name, String value) {
		headers.put(name, value);
		return this;
	}

	public RestClient setAccept(String value) {
		return setHeader("Accept", value);
	}

	public RestClient setContentType(String value) {
		return setHeader("Content-Type", value);
	}

	Map<String,String> getHeaders() {
		return headers;
	}

	/** Makes the HTTP client keep a pool of connections, for use from several threads. */
	public synchronized RestClient setPooled() {
		if (httpClient != null)
			throw new IllegalStateException("The HTTP client has already been created");
		pooled = true;
		return this;
	}

	public RestClient addInterceptor(RestCallInterceptor i) {
		interceptors.add(i);
		return this;
	}

	List<RestCallInterceptor> getInterceptors() {
		return interceptors;
	}

	/** The HTTP client that calls go through, created when first needed. */
	public synchronized CloseableHttpClient getHttpClient() {
		if (httpClient == null) {
			HttpClientBuilder b = createHttpClientBuilder();
			if (pooled)
				b.setConnectionManager(new PoolingHttpClientConnectionManager());
			httpClient = b.build();
		}
		return httpClient;
	}

	/** The builder of the HTTP client; subclasses add credentials and the like. */
	protected HttpClientBuilder createHttpClientBuilder() {
		return HttpClientBuilder.create().useSystemProperties();
	}

	/** Sends a request and returns the response. */
	protected HttpResponse execute(HttpUriRequest req) throws Exception {
		return getHttpClient().execute(req);
	}

	public RestCall doGet(Object url) throws RestCallException {
		return doCall("GET", url, false);
	}

	public RestCall doDelete(Object url) throws RestCallException {
		return doCall("DELETE", url, false);
	}

	/** A POST of the input, written by the serialiser (an HttpEntity, a stream, a reader or bytes as they are). */
	public RestCall doPost(Object url, Object input) throws RestCallException {
		return doCall("POST", url, true).setInput(input);
	}

	public RestCall doPut(Object url, Object input) throws RestCallException {
		return doCall("PUT", url, true).setInput(input);
	}

	/** A call of any HTTP method to a URL (a string, URI or URL); its input is set on the call. */
	public RestCall doCall(String method, Object url, boolean hasContent) throws RestCallException {
		return new RestCall(this, method, String.valueOf(url), hasContent);
	}

	@Override
	public synchronized void close() throws IOException {
		if (httpClient != null) {
			httpClient.close();
			httpClient = null;
		}
	}
}
