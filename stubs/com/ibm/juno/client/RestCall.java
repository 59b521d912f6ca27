// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.util.EntityUtils;

import com.ibm.juno.core.parser.ParseException;
import com.ibm.juno.core.serializer.OutputStreamSerializer;
import com.ibm.juno.core.serializer.SerializeException;
import com.ibm.juno.core.serializer.WriterSerializer;
import com.ibm.juno.core.utils.IOUtils;

/**
 * One HTTP call of a {@link RestClient}. It is sent when its response is first asked for; a status
 * of 400 or more ends in a {@link RestCallException}.
 */
public class RestCall {

	private final RestClient client;
	private final HttpRequestBase request;
	private Object input;
	private boolean hasInput;
	private HttpResponse response;
	private byte[] body;

	RestCall(RestClient client, final String method, String url, final boolean hasContent) throws RestCallException {
		this.client = client;
		try {
			if (hasContent) {
				org.apache.http.client.methods.HttpEntityEnclosingRequestBase r = new org.apache.http.client.methods.HttpEntityEnclosingRequestBase() {
					@Override
					public String getMethod() {
						return method.toUpperCase();
					}
				};
				request = r;
			} else {
				request = new HttpRequestBase() {
					@Override
					public String getMethod() {
						return method.toUpperCase();
					}
				};
			}
			request.setURI(new URI(url));
		} catch (java.net.URISyntaxException e) {
			throw new RestCallException(e);
		}
		for (java.util.Map.Entry<String,String> h : client.getHeaders().entrySet())
			if (hasContent || !h.getKey().equalsIgnoreCase("Content-Type"))
				request.setHeader(h.getKey(), h.getValue());
	}

	/** The body of the call: an HttpEntity, a stream, a reader, a string or bytes as they are, anything else through the client's serialiser. */
	public RestCall setInput(Object input) {
		this.input = input;
		this.hasInput = true;
		return this;
	}

	public RestCall setHeader(String name, String value) {
		request.setHeader(name, value);
		return this;
	}

	public RestCall setHeader(Header header) {
		request.setHeader(header);
		return this;
	}

	private HttpEntity entity() throws RestCallException {
		if (!hasInput || input == null && client.getSerializer() == null)
			return null;
		Header ct = request.getFirstHeader("Content-Type");
		ContentType type = ct == null ? ContentType.APPLICATION_JSON : ContentType.parse(ct.getValue());
		if (type.getCharset() == null)
			type = type.withCharset(StandardCharsets.UTF_8);
		if (input instanceof HttpEntity)
			return (HttpEntity)input;
		if (input instanceof byte[])
			return new ByteArrayEntity((byte[])input, type);
		if (input instanceof InputStream)
			return new InputStreamEntity((InputStream)input, type);
		try {
			if (input instanceof Reader)
				return new ByteArrayEntity(IOUtils.read((Reader)input).getBytes(type.getCharset()), type);
			if (client.getSerializer() instanceof WriterSerializer) {
				StringWriter w = new StringWriter();
				((WriterSerializer)client.getSerializer()).serialize(input, w);
				return new ByteArrayEntity(w.toString().getBytes(type.getCharset()), type);
			}
			if (client.getSerializer() instanceof OutputStreamSerializer) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				((OutputStreamSerializer)client.getSerializer()).serialize(input, out);
				return new ByteArrayEntity(out.toByteArray(), type);
			}
		} catch (IOException e) {
			throw new RestCallException(e);
		} catch (SerializeException e) {
			throw new RestCallException(e);
		}
		return new ByteArrayEntity(String.valueOf(input).getBytes(type.getCharset()), type);
	}

	/** Sends the call (once) and returns its status; a status of 400 or more throws. */
	public int execute() throws RestCallException {
		return getResponse().getStatusLine().getStatusCode();
	}

	/** The HTTP response, the call being sent first if it has not been; a status of 400 or more throws. */
	public HttpResponse getResponse() throws RestCallException {
		if (response != null)
			return response;
		try {
			HttpEntity e = entity();
			if (e != null && request instanceof HttpEntityEnclosingRequest)
				((HttpEntityEnclosingRequest)request).setEntity(e);
			response = client.execute(request);
		} catch (RestCallException e) {
			throw e;
		} catch (Exception e) {
			throw new RestCallException(e);
		}
		int status = response.getStatusLine().getStatusCode();
		for (RestCallInterceptor i : client.getInterceptors())
			i.onConnect(this, status, request, response);
		if (status >= 400) {
			String msg;
			try {
				msg = new String(body(), charset());
			} catch (IOException x) {
				msg = null;
			}
			throw new RestCallException(status, response.getStatusLine().getReasonPhrase(), msg, request.getMethod(), request.getURI());
		}
		return response;
	}

	private byte[] body() throws IOException {
		if (body == null) {
			HttpEntity e = response.getEntity();
			body = e == null ? new byte[0] : EntityUtils.toByteArray(e);
		}
		return body;
	}

	private Charset charset() {
		HttpEntity e = response.getEntity();
		ContentType t = e == null ? null : ContentType.get(e);
		return t == null || t.getCharset() == null ? StandardCharsets.UTF_8 : t.getCharset();
	}

	/** The body of the response as a stream. */
	public InputStream getResponseStream() throws RestCallException {
		getResponse();
		try {
			return new ByteArrayInputStream(body());
		} catch (IOException e) {
			throw new RestCallException(e);
		}
	}

	/** The body of the response as text. */
	public String getResponseAsString() throws RestCallException {
		getResponse();
		try {
			return new String(body(), charset());
		} catch (IOException e) {
			throw new RestCallException(e);
		}
	}

	/** The value of a response header, or null. */
	public String getResponseHeader(String name) throws RestCallException {
		Header h = getResponse().getFirstHeader(name);
		return h == null ? null : h.getValue();
	}

	/** The body of the response as the given type: bytes or text as they are, anything else through the client's parser. */
	@SuppressWarnings("unchecked")
	public <T> T getResponse(Class<T> type) throws RestCallException, ParseException {
		getResponse();
		try {
			if (type == byte[].class)
				return (T)body();
			if (type == InputStream.class)
				return (T)new ByteArrayInputStream(body());
			String s = new String(body(), charset());
			if (type == Reader.class)
				return (T)new StringReader(s);
			if (client.getParser() == null)
				throw new ParseException("No parser is set on the REST client");
			return client.getParser().parse(new InputStreamReader(new ByteArrayInputStream(body()), charset()), type);
		} catch (IOException e) {
			throw new RestCallException(e);
		}
	}

	/** Releases the connection of the call. */
	public void close() throws RestCallException {
		try {
			if (response != null && response.getEntity() != null)
				EntityUtils.consume(response.getEntity());
		} catch (IOException e) {
			throw new RestCallException(e);
		} finally {
			request.releaseConnection();
		}
	}

	@Override
	public String toString() {
		return request.getMethod() + " " + request.getURI() + (response == null ? "" : " -> " + response.getStatusLine());
	}
}
