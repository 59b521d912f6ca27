// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.client.jazz;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import com.ibm.juno.client.RestClient;
import com.ibm.juno.core.json.JsonParser;
import com.ibm.juno.core.json.JsonSerializer;
import com.ibm.juno.core.parser.Parser;
import com.ibm.juno.core.serializer.Serializer;

/**
 * A REST client of a team server that signs in as a user: with HTTP basic authentication where the
 * server asks for it, and with a form login where the server answers that authentication is required.
 * The session cookie is kept for later calls.
 */
public class JazzRestClient extends RestClient {

	private static final String AUTH_HEADER = "X-com-ibm-team-repository-web-auth-msg";

	private final URI serverUri;
	private final String user, password;
	private final BasicCookieStore cookies = new BasicCookieStore();

	/** A client with JSON in both directions. */
	public JazzRestClient(String serverUrl, String user, String password) throws InstantiationException, IllegalAccessException {
		this(serverUrl, user, password, JsonSerializer.class, JsonParser.class);
	}

	public JazzRestClient(String serverUrl, String user, String password, Class<? extends Serializer<?>> serializer, Class<? extends Parser<?>> parser) throws InstantiationException, IllegalAccessException {
		super(serializer, parser);
		this.serverUri = URI.create(serverUrl.endsWith("/") ? serverUrl : serverUrl + '/');
		this.user = user;
		this.password = password;
	}

	@Override
	protected HttpClientBuilder createHttpClientBuilder() {
		BasicCredentialsProvider cp = new BasicCredentialsProvider();
		cp.setCredentials(new AuthScope(serverUri.getHost(), serverUri.getPort()), new UsernamePasswordCredentials(user, password));
		return super.createHttpClientBuilder().setDefaultCredentialsProvider(cp).setDefaultCookieStore(cookies);
	}

	@Override
	protected HttpResponse execute(HttpUriRequest req) throws Exception {
		HttpResponse res = super.execute(req);
		Header h = res.getFirstHeader(AUTH_HEADER);
		if (h == null || !"authrequired".equalsIgnoreCase(h.getValue()))
			return res;
		// The server wants a form login: sign in, then send the request again.
		EntityUtils.consume(res.getEntity());
		HttpPost login = new HttpPost(serverUri.resolve("j_security_check"));
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("j_username", user));
		form.add(new BasicNameValuePair("j_password", password));
		login.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
		HttpResponse lr = getHttpClient().execute(login);
		EntityUtils.consume(lr.getEntity());
		Header failed = lr.getFirstHeader(AUTH_HEADER);
		if (failed != null && "authfailed".equalsIgnoreCase(failed.getValue()))
			throw new SecurityException("Sign-in to " + serverUri + " as " + user + " failed");
		return super.execute(req);
	}
}
