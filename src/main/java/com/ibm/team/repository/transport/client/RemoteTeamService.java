package com.ibm.team.repository.transport.client;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.DateUtils;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.miberel.schemas.soap.envelope.Body;
import org.miberel.schemas.soap.envelope.Envelope;
import org.miberel.schemas.soap.envelope.Fault;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.impl.WebServicesMarshaller;
import com.ibm.team.repository.common.internal.marshal.util.MarshallerUtil;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.IAbortableHttpRequest;
import com.ibm.team.repository.common.transport.ITeamContentService;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.common.transport.ITeamService;
import com.ibm.team.repository.common.transport.ServiceNotAvailableException;
import com.ibm.team.repository.common.transport.TeamContent;
import com.ibm.team.repository.common.transport.TeamServiceCallContextImpl;
import com.ibm.team.repository.common.transport.TeamServiceException;

/**
 * A service of a {@link RemoteTeamServer}: each call of a method of its interface is sent to the
 * server and answered there.
 * <ul>
 * <li>A content service ({@link ITeamContentService}) gets its contents with a GET of
 * <code>service/&lt;interface&gt;/&lt;uri&gt;</code> and puts them with a PUT there.</li>
 * <li>A modelled REST service ({@link ITeamModelledRestService}) is called with the HTTP method
 * that starts the name of the Java method and the rest of the name as the path below the service
 * (<code>getCurrentContributor</code> is a GET of <code>currentContributor</code>); the public fields
 * of its parameter go as request parameters.</li>
 * <li>Any other service gets the call posted as a SOAP envelope the {@link WebServicesMarshaller}
 * writes.</li>
 * </ul>
 * The answer is read with the same marshaller; a fault in it is thrown as the exception it carries.
 * While a call is under way, the HTTP request is aborted when the operation of the current
 * {@link TeamServiceCallContextImpl} is canceled.
 */
public class RemoteTeamService implements ITeamService {

	/**
	 * The header by which the server knows the calls of this class: it answers their failures
	 * with a fault.
	 */
	public static final String USER_AGENT_HEADER = "http.useragent"; //$NON-NLS-1$

	/** The header that carries the version of the service the client knows. */
	public static final String SERVICE_VERSION_HEADER = "X-com-ibm-team-service-version"; //$NON-NLS-1$

	private static final String CONTENT_TYPE_TEXT_XML_UTF8 = "text/xml; charset=utf-8"; //$NON-NLS-1$

	private static final String LAST_MODIFIED_HEADER = "Last-Modified"; //$NON-NLS-1$

	private static final String[] HTTP_METHODS = { "get", "post", "put", "delete" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private final RemoteTeamServer server;

	private final Class serviceClass;

	private final ClassLoader classLoader;

	private final String version;

	private Object proxy;

	/**
	 * @param classLoader
	 *            the class loader that knows the classes of the exceptions the service throws
	 * @param version
	 *            the version of the service the client knows; <code>null</code> or "" when it
	 *            does not know one (the server then does not compare versions)
	 */
	public RemoteTeamService(RemoteTeamServer server, Class serviceClass, ClassLoader classLoader, String version) {
		this.server = server;
		this.serviceClass = serviceClass;
		this.classLoader = classLoader != null ? classLoader : RemoteTeamService.class.getClassLoader();
		this.version = version;
	}

	public Class getServiceClass() {
		return serviceClass;
	}

	public Method getMethod(String name) {
		for (Method method : serviceClass.getMethods()) {
			if (method.getName().equals(name)) {
				return method;
			}
		}
		return null;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * @return a proxy of the service interface whose calls are sent to the server
	 */
	public synchronized Object getImplementation() {
		if (proxy == null) {
			proxy = Proxy.newProxyInstance(classLoader, new Class[] { serviceClass }, this);
		}
		return proxy;
	}

	public Object invoke(Object proxyObject, Method method, Object[] args) throws Throwable {
		if (method.getDeclaringClass() == Object.class) {
			return invokeObjectMethod(proxyObject, method, args);
		}
		if (args == null) {
			args = new Object[0];
		}
		TeamServiceCallContextImpl.checkCancelable();
		if (ITeamContentService.class.isAssignableFrom(serviceClass)) {
			Class[] types = method.getParameterTypes();
			if (method.getName().equals("get") && types.length == 1 && types[0] == String.class) { //$NON-NLS-1$
				return getContent((String) args[0]);
			}
			if (method.getName().equals("put") && types.length == 1 && types[0] == TeamContent.class) { //$NON-NLS-1$
				putContent((TeamContent) args[0]);
				return null;
			}
		}
		if (ITeamModelledRestService.class.isAssignableFrom(serviceClass)) {
			return invokeModelledRest(method, args);
		}
		return invokeRemote(method, args);
	}

	private Object invokeObjectMethod(Object proxyObject, Method method, Object[] args) {
		String name = method.getName();
		if (name.equals("equals")) { //$NON-NLS-1$
			return Boolean.valueOf(proxyObject == args[0]);
		}
		if (name.equals("hashCode")) { //$NON-NLS-1$
			return Integer.valueOf(System.identityHashCode(proxyObject));
		}
		return serviceClass.getName() + "@" + server.getRepositoryURL(); //$NON-NLS-1$
	}

	private String serviceURL() {
		return server.resolve(RemoteTeamServer.SERVICE_PATH + serviceClass.getName());
	}

	private void addHeaders(HttpRequestBase request) {
		request.addHeader(USER_AGENT_HEADER, RemoteTeamService.class.getName());
		if (version != null && version.length() != 0) {
			request.addHeader(SERVICE_VERSION_HEADER, version);
		}
	}

	/**
	 * Posts the call as a SOAP request and reads the return value from the answer.
	 */
	private Object invokeRemote(Method method, Object[] args) throws Throwable {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		WebServicesMarshaller marshaller = marshaller();
		try {
			marshaller.marshalServiceRequest(method.getName(), serviceClass.getName(), method.getParameterTypes(), args, WebServicesMarshaller.MARSHAL_AS_XML, body,
					HttpUtil.CharsetEncoding.UTF8.toCharset());
		} catch (MarshallingException e) {
			throw new TeamServiceException(MessageFormat.format("The call of {0}.{1} could not be written.", serviceClass.getName(), method.getName()), e); //$NON-NLS-1$
		}
		HttpPost post = new HttpPost(serviceURL());
		addHeaders(post);
		post.setEntity(new ByteArrayEntity(body.toByteArray(), ContentType.parse(CONTENT_TYPE_TEXT_XML_UTF8)));
		return call(post, method);
	}

	/**
	 * Calls a method of a modelled REST service: the name of the method gives the HTTP method and
	 * the path, its one parameter the request parameters.
	 */
	private Object invokeModelledRest(Method method, Object[] args) throws Throwable {
		String name = method.getName();
		String httpMethod = null;
		for (String candidate : HTTP_METHODS) {
			if (name.startsWith(candidate) && name.length() > candidate.length()) {
				httpMethod = candidate;
				break;
			}
		}
		if (httpMethod == null || args.length > 1) {
			throw new IllegalArgumentException(MessageFormat.format("{0}.{1} is not a method of a modelled REST service.", serviceClass.getName(), name)); //$NON-NLS-1$
		}
		String path = name.substring(httpMethod.length());
		path = path.substring(0, 1).toLowerCase(Locale.ENGLISH) + path.substring(1);
		List<NameValuePair> parameters = args.length == 1 ? parametersOf(args[0]) : new ArrayList<NameValuePair>();
		String url = serviceURL() + "/" + path; //$NON-NLS-1$
		HttpRequestBase request;
		if (httpMethod.equals("get") || httpMethod.equals("delete")) { //$NON-NLS-1$ //$NON-NLS-2$
			URIBuilder builder;
			try {
				builder = new URIBuilder(url);
				builder.addParameters(parameters);
				request = httpMethod.equals("get") ? new HttpGet(builder.build()) : new HttpDelete(builder.build()); //$NON-NLS-1$
			} catch (URISyntaxException e) {
				throw new TeamServiceException(e);
			}
		} else {
			HttpPost post = httpMethod.equals("post") ? new HttpPost(url) : null; //$NON-NLS-1$
			HttpPut put = post == null ? new HttpPut(url) : null;
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters, HttpUtil.CharsetEncoding.UTF8.toString());
				if (post != null) {
					post.setEntity(entity);
				} else {
					put.setEntity(entity);
				}
			} catch (UnsupportedEncodingException e) {
				throw new TeamServiceException(e);
			}
			request = post != null ? post : put;
		}
		addHeaders(request);
		return call(request, method);
	}

	/**
	 * The public fields of a parameter wrapper as request parameters; an array field gives one
	 * parameter for each element.
	 */
	private static List<NameValuePair> parametersOf(Object wrapper) throws IllegalAccessException {
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		if (wrapper == null) {
			return parameters;
		}
		for (Field field : wrapper.getClass().getFields()) {
			int modifiers = field.getModifiers();
			if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
				continue;
			}
			Object value = field.get(wrapper);
			if (value == null) {
				continue;
			}
			if (value.getClass().isArray()) {
				int length = java.lang.reflect.Array.getLength(value);
				for (int i = 0; i < length; i++) {
					Object element = java.lang.reflect.Array.get(value, i);
					if (element != null) {
						parameters.add(new BasicNameValuePair(field.getName(), parameterValue(element)));
					}
				}
			} else {
				parameters.add(new BasicNameValuePair(field.getName(), parameterValue(value)));
			}
		}
		return parameters;
	}

	private static String parameterValue(Object value) {
		if (value instanceof UUID) {
			return ((UUID) value).getUuidValue();
		}
		return String.valueOf(value);
	}

	/**
	 * Sends the request and reads the return value of the method from the SOAP answer.
	 */
	private Object call(HttpRequestBase request, Method method) throws Throwable {
		RequestResponsePair pair = new RequestResponsePair(request);
		setUpCall(request);
		try {
			int status = server.executeMethod(pair);
			CloseableHttpResponse response = pair.getResponse();
			HttpEntity entity = response.getEntity();
			if (status != HttpStatus.SC_OK) {
				throw failure(response, status);
			}
			if (entity == null) {
				return null;
			}
			Envelope envelope = readEnvelope(entity);
			Body body = envelope == null ? null : envelope.getBody();
			if (body == null) {
				throw new TeamServiceException(MessageFormat.format("The server gave no answer to the call of {0}.{1}.", serviceClass.getName(), method.getName()), status); //$NON-NLS-1$
			}
			if (body.getFault() != null) {
				throw exceptionOf(body.getFault(), status);
			}
			if (method.getReturnType() == void.class || body.getResponse() == null) {
				return null;
			}
			return marshaller().getResponseReturnValue(body.getResponse(), method.getReturnType());
		} catch (IOException e) {
			TeamServiceCallContextImpl.checkCancelable();
			throw new TeamServiceException(MessageFormat.format("The answer to the call of {0}.{1} could not be read: {2}", serviceClass.getName(), method.getName(), e.getMessage()), e); //$NON-NLS-1$
		} finally {
			TeamServiceCallContextImpl.tearDownCall();
			HttpClientUtils.closeQuietly(pair.getResponse());
		}
	}

	/**
	 * Gets a content from the content service: <code>null</code> when the service has none at the
	 * URI.
	 */
	private TeamContent getContent(String uri) throws Throwable {
		HttpGet get = new HttpGet(serviceURL() + "/" + uri); //$NON-NLS-1$
		addHeaders(get);
		RequestResponsePair pair = new RequestResponsePair(get);
		setUpCall(get);
		boolean keepOpen = false;
		try {
			int status = server.executeMethod(pair);
			final CloseableHttpResponse response = pair.getResponse();
			if (status == HttpStatus.SC_NOT_FOUND && !isXml(response.getEntity())) {
				return null;
			}
			if (status != HttpStatus.SC_OK) {
				throw failure(response, status);
			}
			HttpEntity entity = response.getEntity();
			TeamContent content = new TeamContent(uri);
			if (entity != null) {
				if (entity.getContentType() != null) {
					content.setContentType(entity.getContentType().getValue());
				}
				content.setSize((int) entity.getContentLength());
				content.setInputStream(new FilterInputStream(entity.getContent()) {
					@Override
					public void close() throws IOException {
						try {
							super.close();
						} finally {
							response.close();
						}
					}
				});
				keepOpen = true;
			} else {
				content.setSize(0);
			}
			Header lastModified = response.getFirstHeader(LAST_MODIFIED_HEADER);
			if (lastModified != null && DateUtils.parseDate(lastModified.getValue()) != null) {
				content.setLastModified(new Timestamp(DateUtils.parseDate(lastModified.getValue()).getTime()));
			}
			return content;
		} catch (IOException e) {
			TeamServiceCallContextImpl.checkCancelable();
			throw new TeamServiceException(MessageFormat.format("The content {0} could not be read: {1}", uri, e.getMessage()), e); //$NON-NLS-1$
		} finally {
			TeamServiceCallContextImpl.tearDownCall();
			if (!keepOpen) {
				HttpClientUtils.closeQuietly(pair.getResponse());
			}
		}
	}

	/**
	 * Puts a content to the content service, at its URI or, where it has none, at its content id.
	 */
	private void putContent(TeamContent content) throws Throwable {
		String uri = content.getURI();
		if (uri == null && content.getContentId() != null) {
			uri = content.getContentId().getUuidValue();
		}
		if (uri == null) {
			throw new IllegalArgumentException("The content has neither a URI nor a content id"); //$NON-NLS-1$
		}
		HttpPut put = new HttpPut(serviceURL() + "/" + uri); //$NON-NLS-1$
		addHeaders(put);
		ContentType contentType = content.getContentType() == null ? ContentType.DEFAULT_BINARY : ContentType.parse(content.getContentType());
		InputStream stream = content.getInputStream();
		long size = content.getSize() > 0 ? content.getSize() : -1;
		put.setEntity(new InputStreamEntity(stream, size, contentType));
		if (content.getLastModified() != null) {
			put.addHeader(LAST_MODIFIED_HEADER, DateUtils.formatDate(content.getLastModified()));
		}
		RequestResponsePair pair = new RequestResponsePair(put);
		setUpCall(put);
		try {
			int status = server.executeMethod(pair);
			if (status < 200 || status >= 300) {
				throw failure(pair.getResponse(), status);
			}
		} catch (IOException e) {
			TeamServiceCallContextImpl.checkCancelable();
			throw new TeamServiceException(MessageFormat.format("The content {0} could not be stored: {1}", uri, e.getMessage()), e); //$NON-NLS-1$
		} finally {
			TeamServiceCallContextImpl.tearDownCall();
			HttpClientUtils.closeQuietly(pair.getResponse());
		}
	}

	private static void setUpCall(final HttpRequestBase request) {
		TeamServiceCallContextImpl.setUpCall(new IAbortableHttpRequest() {
			public String getURI() {
				return request.getURI().toString();
			}

			public void abort() {
				request.abort();
			}
		});
	}

	/**
	 * The exception for an answer that is not a success: the one its fault carries, or one that
	 * tells the status.
	 */
	private Throwable failure(CloseableHttpResponse response, int status) throws IOException {
		HttpEntity entity = response.getEntity();
		if (entity != null && isXml(entity)) {
			Envelope envelope;
			try {
				envelope = readEnvelope(entity);
			} catch (TeamServiceException e) {
				envelope = null;
			}
			if (envelope != null && envelope.getBody() != null && envelope.getBody().getFault() != null) {
				return exceptionOf(envelope.getBody().getFault(), status);
			}
		} else {
			EntityUtils.consumeQuietly(entity);
		}
		String message = MessageFormat.format("The server answered the call of {0} with the status {1} {2}.", serviceClass.getName(), //$NON-NLS-1$
				String.valueOf(status), response.getStatusLine().getReasonPhrase());
		if (status == HttpStatus.SC_SERVICE_UNAVAILABLE || status == HttpStatus.SC_NOT_IMPLEMENTED) {
			return new ServiceNotAvailableException(message, status);
		}
		return new TeamServiceException(message, status);
	}

	/**
	 * The exception a fault carries. An exception that a caller of a service can't be given as is
	 * (a checked one other than a TeamRepositoryException) comes as the cause of a
	 * TeamServiceException.
	 */
	private Throwable exceptionOf(Fault fault, int status) {
		Throwable throwable = MarshallerUtil.decodeFault(fault, classLoader);
		if (throwable == null) {
			return new TeamServiceException(fault.getFaultstring(), status);
		}
		if (throwable instanceof TeamRepositoryException || throwable instanceof RuntimeException || throwable instanceof Error) {
			return throwable;
		}
		return new TeamServiceException(throwable.getMessage(), throwable, status);
	}

	private static boolean isXml(HttpEntity entity) {
		if (entity == null || entity.getContentType() == null) {
			return false;
		}
		return entity.getContentType().getValue().toLowerCase(Locale.ENGLISH).indexOf("xml") != -1; //$NON-NLS-1$
	}

	private Envelope readEnvelope(HttpEntity entity) throws IOException, TeamServiceException {
		Charset charset = HttpUtil.CharsetEncoding.UTF8.toCharset();
		ContentType contentType = ContentType.get(entity);
		if (contentType != null && contentType.getCharset() != null) {
			charset = contentType.getCharset();
		}
		InputStream stream = entity.getContent();
		try {
			Object object = marshaller().demarshalInputStreamToObject(stream, charset);
			return object instanceof Envelope ? (Envelope) object : null;
		} catch (MarshallingException e) {
			throw new TeamServiceException(MessageFormat.format("The answer of the service {0} could not be read.", serviceClass.getName()), e); //$NON-NLS-1$
		} finally {
			stream.close();
		}
	}

	private static WebServicesMarshaller marshaller() {
		return (WebServicesMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.WEB_SERVICES_LITERAL);
	}
}
