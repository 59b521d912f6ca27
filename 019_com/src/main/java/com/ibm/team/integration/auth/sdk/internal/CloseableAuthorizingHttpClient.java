/*
 * Adapts an AuthorizingHttpClient to the CloseableHttpClient API. Every request goes through
 * doExecute to an authorizing client built from the constructor arguments, and its response comes
 * back as a CloseableHttpResponse. Params, the connection manager and close are delegated to the
 * vanilla client that was passed in. That same vanilla client is also handed to the authorizing
 * client, so both share it. A response that is not already closeable is wrapped in a dynamic proxy
 * whose close does nothing.
 */
package com.ibm.team.integration.auth.sdk.internal;

import com.ibm.team.integration.auth.sdk.IJsaPrincipal;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.servlet.ServletContext;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public final class CloseableAuthorizingHttpClient extends CloseableHttpClient
{

	private final AuthorizingHttpClient	    authorizingHttpClient;

	private final CloseableHttpClient	    vanillaHttpClient;

	public CloseableAuthorizingHttpClient(final ServletContext servletContext, final IJsaPrincipal jsaPrincipal, final String userId, final CloseableHttpClient vanillaHttpClient,
		    final HttpClient fallBackHttpClient, final String proxyUrl)
	{
		// The vanilla client given here is also kept below, so closing this object closes the
		// client the authorizing client uses.
		authorizingHttpClient = new AuthorizingHttpClient(servletContext, jsaPrincipal, userId, vanillaHttpClient, fallBackHttpClient, proxyUrl);

		this.vanillaHttpClient = vanillaHttpClient;
	}

	@Override
	public HttpParams getParams()
	{
		return vanillaHttpClient.getParams();
	}

	@Override
	public ClientConnectionManager getConnectionManager()
	{
		return vanillaHttpClient.getConnectionManager();
	}

	public static class ResponseInvocationHandler implements InvocationHandler
	{

		private final HttpResponse	original;

		/**
		 * close() calls on the proxy are matched against this Method, and Method.equals compares
		 * declaring class, name and parameter types.
		 */
		private static final Method	CLOSE_METHOD;

		static
		{
			try
			{
				CLOSE_METHOD = Closeable.class.getMethod("close");
			}
			catch (final NoSuchMethodException ex)
			{
				// Static initializers cannot throw checked exceptions, so the lookup failure is
				// rethrown as an Error.
				throw new Error(ex);
			}
		}

		public ResponseInvocationHandler(final HttpResponse original)
		{
			this.original = original;
		}

		@Override
		public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable
		{
			// Closing the wrapper is a no-op, so the original response is never closed through it.
			if (method.equals(CLOSE_METHOD))
			{
				return null;
			}

			try
			{
				return method.invoke(original, args);
			}
			catch (final InvocationTargetException ex)
			{
				// Rethrows the response's own exception, such as an IOException, instead of the
				// reflection wrapper; the wrapper itself is thrown only when it carries no cause.
				final Throwable cause = ex.getCause();
				if (cause != null)
				{
					throw cause;
				}
				else
				{
					throw ex;
				}
			}
		}
	}

	@Override
	protected CloseableHttpResponse doExecute(final HttpHost target, final HttpRequest request, final HttpContext context) throws IOException, ClientProtocolException
	{
		final HttpResponse oldResponse = authorizingHttpClient.execute(target, request, context);
		// Responses that are already closeable are passed through unwrapped.
		if (oldResponse instanceof CloseableHttpResponse) {
			return (CloseableHttpResponse)oldResponse;
		}
		return (CloseableHttpResponse) Proxy.newProxyInstance(
				ResponseInvocationHandler.class.getClassLoader(),
				new Class[] { CloseableHttpResponse.class }, new ResponseInvocationHandler(oldResponse));
	}

	@Override
	public void close() throws IOException
	{
		// Only the shared vanilla client is closed here; the authorizing client is not closed
		// separately.
		vanillaHttpClient.close();
	}

}
