/*
 * Test support that loads settings from a properties file and uses them to build authenticated
 * HTTP clients and contexts and to drive the server's trs-config and stats endpoints. Every
 * settings-based helper calls getTestConfiguration, which reparses the file on each call, so edits
 * to the file show up on the next call. A typical test first gets an authenticated client or
 * context. It then registers a feed with addTRS, optionally calls preAuthorize, and polls
 * waitForInitialIndexing until getState reports an end state. The remaining helpers resolve test
 * directories, build URLs and delete files.
 */
package com.ibm.team.jis.lqe.testutils;

import com.ibm.team.jis.lqe.http.client.LQEHttpClient;
import com.ibm.team.jis.lqe.jazz.discovery.Discovery;
import com.ibm.team.jis.lqe.jazz.discovery.IDiscoveryHelper;
import com.ibm.team.jis.lqe.jazz.discovery.JazzDiscoveryUtil;
import com.ibm.team.jis.lqe.oauth.OAuthAccessToken;
import com.ibm.team.jis.lqe.oauth.OAuthConsumerProperties;
import com.ibm.team.jis.lqe.oauth.OAuthContextUtil;
import com.ibm.team.jis.lqe.oauth.OAuthHelper;
import com.ibm.team.jis.lqe.oauth.OAuthProviderProperties;
import com.ibm.team.jis.lqe.oauth.OAuthRequestToken;
import com.ibm.team.jis.lqe.resource.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Holds only static helpers, and the class is final; the public static String fields are mostly
 * keys looked up in the test configuration.
 */
public final class TestUtils {

	static public String LQE_USER_NAME_PROP_NAME = "lqe.username";
	static public String LQE_USER_PASSWORD_PROP_NAME = "lqe.password";
	static public String LQE_ROOT_PROP_NAME = "lqe.rootUrl";
	static public String JTS_ROOT_PROP_NAME = "jts.rootUrl";
	static public String MOCHA_ROOT_PROP_NAME = "mocha.rootUrl";
	/**
	 * getLqeLog reads this key, and it holds the same key as JTS_SVR_PROP_NAME.
	 */
	static public String LQE_SVR_PROP_NAME = "jts.server";
	static public String JTS_SVR_PROP_NAME = "jts.server";
	static public String LQE_DIR_PROP_NAME = "lqe.dir";
	/**
	 * Unlike the other fields, this holds a value and not a key: the properties file path from the
	 * lqe.test.properties system property, read once at class initialisation. When it is null,
	 * getTestConfiguration falls back to the default path under the working directory.
	 */
	static public String LQE_PROPS_PROP_NAME = System
			.getProperty("lqe.test.properties");
	static public String TRS_URL_PROP_NAME = "test.trs.url";

	static public String CCM_TRS_URL_PROP_NAME = "test.ccm.trs.url";
	static public String CCM_USERNAME_PROP_NAME = "ccm.username";
	static public String CCM_PASSWORD_PROP_NAME = "ccm.password";

	static public String RRC_TRS_URL_PROP_NAME = "test.rrc.trs.url";
	static public String RRC_USERNAME_PROP_NAME = "rm.username";
	static public String RRC_PASSWORD_PROP_NAME = "rm.password";

	static public String RQM_TRS_URL_PROP_NAME = "test.rqm.trs.url";
	static public String RQM_USERNAME_PROP_NAME = "qm.username";
	static public String RQM_PASSWORD_PROP_NAME = "qm.password";

	/**
	 * Also read once at class load from the lqe.output.dir system property, so getOuputDir returns
	 * null if that property was unset then.
	 */
	static public String OUT_PROP_NAME = System.getProperty("lqe.output.dir");

	static public String AB_PROP_NAME = "abexec";

	static public String LQE_DISCOVERY_SERVICE = "lqe.discovery.service";

	static public String LQE_CLIENT_CONSUMER_KEY = "lqeclient.oauth.consumer.key";

	static public String LQE_CLIENT_CONSUMER_SECRET = "lqeclient.oauth.consumer.secret";

	/**
	 * Uses the user name and password stored in the test configuration and delegates to the
	 * two-argument overload.
	 */
	public static LQEHttpClient getAuthenticatedHttpClient()
			throws ClientProtocolException, IOException, HttpException,
			ConfigurationException {

		Configuration configuration = TestUtils.getTestConfiguration();

		return getAuthenticatedHttpClient(
				configuration.getString(LQE_USER_NAME_PROP_NAME),
				configuration.getString(LQE_USER_PASSWORD_PROP_NAME));
	}

	/**
	 * Builds a client and sends an unredirected GET to <lqe root>/account. If the reply is an
	 * OAuth challenge, either the direct kind or the proxied kind, the helper answers it with the
	 * given credentials. The listener then copies the resulting cookie store into the client, so
	 * later requests on the returned client carry the session.
	 */
	public static LQEHttpClient getAuthenticatedHttpClient(
			final String username, final String password)
			throws ClientProtocolException, IOException, HttpException,
			ConfigurationException {

		final Configuration configuration = TestUtils.getTestConfiguration();

		final LQEHttpClient httpClient = new LQEHttpClient(configuration);
		// make a simple account call to intiate the authentication context
		HttpGet get = new HttpGet(configuration.getString(LQE_ROOT_PROP_NAME)
				+ "/account");

		// The anonymous listener supplies the username and password captured from this method's
		// parameters. onComplete rethrows any failure as a RuntimeException, which makes a
		// cookie-store failure abort the call.
		OAuthConsumerClientHelper consumerClientHelper = new OAuthConsumerClientHelper();
		consumerClientHelper
				.setListener(new AbstractOAuthConsumerClientListener() {

					protected ILoginInfo getLoginInfo() {
						return new ILoginInfo() {
							public String getUserId() {
								return username;
							}

							public String getPassword() {
								return password;
							}
						};
					}

					public void onComplete(URI destination, CookieStore store) {
						try {
							httpClient.setCookieStore(store);
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					}
				});

		// Redirects are turned off so the challenge response itself reaches
		// isResponseOAuthChallenge rather than the page it would redirect to.
		HttpClientParams.setRedirecting(get.getParams(), false);
		HttpResponse response = httpClient.execute(get);

		if (consumerClientHelper.isResponseOAuthChallenge(response)
				|| consumerClientHelper
						.isResponseOAuthChallengeForJFSProxy(response)) {
			consumerClientHelper.performOAuthChallenge(response,
					httpClient.getCookieStore());
		}

		return httpClient;
	}

	/**
	 * Performs a three-legged OAuth exchange without a browser. It gets a request token from the
	 * provider named by the discovery setting, fakes the provider's 302 redirect to the
	 * authorization URL, and lets the helper log in with the configured user. It then trades the
	 * authorized request token for an access token and stores that token and the consumer
	 * properties in a fresh context.
	 */
	public static HttpContext getAuthenticatedHttpContext()
			throws ConfigurationException, IOException,
			ClientProtocolException, URISyntaxException {
		final Configuration configuration = TestUtils.getTestConfiguration();

		final LQEHttpClient httpClient = new LQEHttpClient(configuration);
		HttpContext httpContext = new BasicHttpContext();

		// here we have to log in the user using OAuth - it's a nuisance
		// 1. Go get the request token
		OAuthProviderProperties provider = JazzDiscoveryUtil
				.getOAuthProviderProperties(null,
						configuration.getString(LQE_DISCOVERY_SERVICE));
		// The request token must come before buildAuthorizationRedirectURL, which embeds it; the
		// same token is exchanged later for the access token.
		OAuthRequestToken requestToken = OAuthHelper
				.getNewRequestTokenFromProvider(null, provider,
						getConsumerProperties(), "http://xyz.com/testapp");

		String authUrl = OAuthHelper.buildAuthorizationRedirectURL(provider,
				"http://xyz.com/testapp", requestToken);

		// At this point the test framework must fake the log in
		HttpResponse response = new DefaultHttpResponseFactory()
				.newHttpResponse(new BasicStatusLine(new ProtocolVersion(
						"HTTP", 1, 1), 302, "Redirect"), null);
		// The synthetic 302 carries the authorization URL in its Location header, which is what
		// isResponseOAuthChallenge inspects below.
		response.addHeader("Location", authUrl);

		OAuthConsumerClientHelper clientHelper = new OAuthConsumerClientHelper();
		clientHelper.setListener(new AbstractOAuthConsumerClientListener() {

			protected ILoginInfo getLoginInfo() {
				return new ILoginInfo() {
					public String getUserId() {
						return configuration
								.getString(TestUtils.LQE_USER_NAME_PROP_NAME);
					}

					public String getPassword() {
						return configuration
								.getString(TestUtils.LQE_USER_PASSWORD_PROP_NAME);
					}
				};
			}

			public void onComplete(URI destination, CookieStore store) {
				System.out.println("Auth complete. Happy.");
			}
		});

		// This will (should!) 'log in' the user.
		if (clientHelper.isResponseOAuthChallenge(response)) {
			// An HttpException here is only printed, so the method still goes on to the token
			// exchange even if the login failed.
			try {
				clientHelper.performOAuthChallenge(response,
						httpClient.getCookieStore());
			} catch (HttpException e) {
				e.printStackTrace();
			}
		}

		// The exchange only succeeds if the faked login above authorized the request token.
		OAuthAccessToken accessToken = OAuthHelper
				.exchangeRequestTokenForAccessToken(null, provider,
						getConsumerProperties(), requestToken);

		// Both the access token and the consumer properties are stored, since requests made with
		// this context need both.
		OAuthContextUtil.setOAuthAccessToken(httpContext, accessToken);
		OAuthContextUtil.setOAuthConsumerProperties(httpContext,
				getConsumerProperties());
		return httpContext;
	}

	/**
	 * Builds the consumer from the key and secret in the test configuration; each call rereads the
	 * file.
	 */
	public static OAuthConsumerProperties getConsumerProperties()
			throws MalformedURLException, ConfigurationException {
		final Configuration conf = TestUtils.getTestConfiguration();

		return new OAuthConsumerProperties(
				conf.getString(LQE_CLIENT_CONSUMER_KEY),
				conf.getString(LQE_CLIENT_CONSUMER_SECRET));
	}

	/**
	 * Resolves logs/lqe.log under the directory named by jts.server, for example /opt/server
	 * becomes /opt/server/logs/lqe.log, and returns the absolute path.
	 */
	public static String getLqeLog() throws MalformedURLException,
			ConfigurationException {
		File jts = new File(getTestConfiguration()
				.getString(LQE_SVR_PROP_NAME));
		File log = new File(jts, "logs/lqe.log");
		return log.getAbsolutePath();
	}

	public static String getTrsUrl() throws MalformedURLException,
			ConfigurationException {
		return getTestConfiguration().getString(TRS_URL_PROP_NAME);
	}

	public static String getLqeSparlUrl() throws MalformedURLException,
			ConfigurationException {
		return getTestConfiguration().getString(LQE_ROOT_PROP_NAME)
				+ "/sparql";
	}

	public static String getOuputDir() {
		return OUT_PROP_NAME;
	}

	public static String getABExec() throws MalformedURLException,
			ConfigurationException {
		return getTestConfiguration().getString(AB_PROP_NAME);
	}

	public static String getLqeRootUrl() throws MalformedURLException,
			ConfigurationException {
		return getTestConfiguration().getString(LQE_ROOT_PROP_NAME);
	}

	public static String getMochaRootUrl() {
		if (System.getProperty("lqe.port.http") != null)
			return "http://localhost:" + System.getProperty("lqe.port.http")
					+ "/mocha";

		try {
			return getTestConfiguration().getString(MOCHA_ROOT_PROP_NAME);
		} catch (Exception e) {
			throw new IllegalStateException(
					"test runtime not configured for mocha");
		}
	}

	/**
	 * Appends the path as is, so the caller supplies any leading slash.
	 */
	public static String getMochaUrl(String path) {
		return getMochaRootUrl() + path;
	}

	public static String getJtsRootUrl() throws MalformedURLException,
			ConfigurationException {
		return getTestConfiguration().getString(JTS_ROOT_PROP_NAME);
	}

	/**
	 * Falls back to the JVM working directory when lqe.dir is not set; every directory helper
	 * below builds on this root.
	 */
	private static String getLqeDir() {
		String dir = System.getProperty(LQE_DIR_PROP_NAME);
		if (dir == null)
			dir = System.getProperty("user.dir");
		return dir;
	}

	/**
	 * A new PropertiesConfiguration is parsed from disk on every call, so callers that call this
	 * repeatedly each get an independent object.
	 */
	public static Configuration getTestConfiguration()
			throws MalformedURLException, ConfigurationException {
		String propFile = (LQE_PROPS_PROP_NAME == null) ? getLqeDir()
				+ "/src/test/config/testenv.properties" : LQE_PROPS_PROP_NAME;

		URL testPropsUri = new File(propFile).toURI().toURL();
		PropertiesConfiguration configuration = new PropertiesConfiguration(
				testPropsUri);
		return configuration;
	}

	public static File getTestPkgDir() {
		return new File(
				getLqeDir()
						+ "/src/test/java/com/ibm/team/jis/lqe/perf");
	}

	public static File getTestConfigDir() {
		return new File(getLqeDir() + "/src/test/config");
	}

	public static File getTestTempDir() {
		return new File(getLqeDir() + "/src/test/config/temp");
	}

	/**
	 * Deletes depth-first, removing children before their directory, because File.delete refuses a
	 * non-empty directory. A null or missing file is a no-op, and any delete that returns false
	 * throws IllegalStateException.
	 */
	static public void deleteFileOrDir(File file) {
		if ((file == null) || (!file.exists())) {
			// nothing to do
		} else {
			if (file.isDirectory()) {
				for (File child : file.listFiles()) {
					deleteFileOrDir(child);
				}
			}

			if (!file.delete())
				throw new IllegalStateException("Failed to delete file: "
						+ file.getAbsolutePath());
		}
	}

	/**
	 * Sets the system property log4j reads for its config file, as a file URI ending in
	 * /src/test/config/log4j.properties; it only affects log4j if set before log4j initialises.
	 */
	static public void enableTestLogging() {
		String configDirUri = new File(getLqeDir() + "/src/test/config")
				.toURI().toString();
		System.setProperty("log4j.configuration", configDirUri
				+ "/log4j.properties");
	}

	/**
	 * Looks up the helper for the discovery service URL in the test configuration.
	 */
	public static IDiscoveryHelper getDiscoveryHelper()
			throws MalformedURLException, ConfigurationException {
		final Configuration configuration = TestUtils.getTestConfiguration();
		return Discovery.getHelper(null,
				configuration.getString(LQE_DISCOVERY_SERVICE));
	}

	/**
	 * POSTs a JSON registration of the feed to <lqe root>/trs-config with a 60 refresh rate and
	 * zero change-log fetcher threads, and returns the raw response for the caller to check.
	 */
	public static HttpResponse addTRS(HttpClient client, HttpContext context,
			int threads, String label, String trsUrl)
			throws ClientProtocolException, ConfigurationException, IOException,
			HttpException {
		HttpPost req = new HttpPost(getLqeRootUrl() + "/trs-config");
		req.addHeader("Content-Type", "text/json");
		JSONObject json = new JSONObject();

		json.put("trsUrl", trsUrl);
		json.put("label", label);
		json.put("refreshRate", "60");
		json.put("changeLogMaxFetcherThreads", "0");
		// A non-positive thread count selects the default: threads 0 sends "4", while 8 sends "8".
		json.put(
				"baseMaxFetcherThreads",
				(threads <= 0) ? "4" : Integer.toString(threads));

		req.setEntity(new StringEntity(json.toString()));
		return client.execute(req, context);
	}

	/**
	 * GETs <lqe root>/stats and copies the body line by line to out, returning true only on 200.
	 * The lqeUrl argument is not used to build the request.
	 */
	public static boolean getStats(HttpClient httpClient, HttpContext context,
			String lqeUrl, Writer out) throws ConfigurationException,
			ClientProtocolException, IOException {
		HttpGet req;
		HttpResponse resp;

		req = new HttpGet(getLqeRootUrl() + "/stats");

		req.addHeader("Content-Type", "RDF/XML");
		resp = httpClient.execute(req, context);
		if (resp.getStatusLine().getStatusCode() == 200) {
			HttpEntity entity = resp.getEntity();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					entity.getContent()));
			String line;
			while ((line = br.readLine()) != null) {
				out.write(line);
			}
			return true;
		}
		return false;
	}

	/**
	 * Queries trs-config for one feed, URL-encoding the feed URL as the url parameter. On 200 it
	 * returns operation.status from the JSON reply; otherwise it prints the body to stdout and
	 * returns null.
	 */
	public static String getState(HttpClient httpClient, HttpContext context,
			String lqeUrl) throws ConfigurationException,
			ClientProtocolException, IOException {
		HttpGet req;
		HttpResponse resp;

		req = new HttpGet(getLqeRootUrl() + "/trs-config?url="
				+ URLEncoder.encode(lqeUrl, "UTF-8"));

		req.addHeader("Content-Type", "text/json");
		resp = httpClient.execute(req, context);
		if (resp.getStatusLine().getStatusCode() == 200) {
			HttpEntity entity = resp.getEntity();
			JSONObject json = com.ibm.team.jis.lqe.resource.json.JSONObject
					.parse(new InputStreamReader(entity.getContent()));
			JSONObject op = (JSONObject) json.get("operation");
			return (String) op.get("status");
		} else {
			HttpEntity entity = resp.getEntity();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					entity.getContent()));
			String line;
			while ((line = br.readLine()) != null) {
				System.out.print(line);
			}
			return null;
		}
	}

	/**
	 * Sleeps a full minute before each poll, so even an already finished feed takes at least 60
	 * seconds. It loops until isDone accepts the state and returns that final state.
	 */
	public static final String waitForInitialIndexing(LQEHttpClient httpClient,
			HttpContext context, String trsUrl) throws InterruptedException,
			ConfigurationException, ClientProtocolException, IOException {
		String state = null;
		do {
			Thread.sleep(60000);
			state = getState(httpClient, context, trsUrl);
		} while (!isDone(state));
		return state;
	}

	/**
	 * Only four statuses count as finished: the two COMPLETED and the two ABORTED variants; any
	 * other string keeps the poll running.
	 */
	private static boolean isDone(String state) {
		if (state.equals("COMPLETED"))
			return true;
		if (state.equals("COMPLETED_WITH_ERRORS"))
			return true;
		if (state.equals("ABORTED"))
			return true;
		if (state.equals("ABORTED_UNRECOVERABLE"))
			return true;

		return false;
	}

	/**
	 * Asks trs-config whether the feed needs pre-authorization. A reply flagged error or ignored
	 * yields false, and an empty challenge means it is already authorized. Otherwise the private
	 * overload visits the challenge URL and then repeats the same query.
	 */
	public static boolean preAuthorize(HttpClient httpClient,
			HttpContext context, String trsUrl)
			throws ClientProtocolException, IOException,
			ConfigurationException {
		String url = getLqeRootUrl() + "/trs-config?preauth=true&url="
				+ URLEncoder.encode(trsUrl, "UTF-8");

		HttpGet req = new HttpGet(url);
		req.addHeader("Content-Type", "text/json");
		HttpResponse resp = httpClient.execute(req, context);
		if (resp.getStatusLine().getStatusCode() == 200) {
			HttpEntity entity = resp.getEntity();
			JSONObject json = com.ibm.team.jis.lqe.resource.json.JSONObject
					.parse(new InputStreamReader(entity.getContent()));
			Boolean error = (Boolean) json.get("error");
			if (error)
				return false;

			Boolean ignored = (Boolean) json.get("ignored");
			if (ignored)
				return false;

			String challenge = (String) json.get("challenge");
			if (challenge.isEmpty())
				return true;
			// Passes the full preauth query URL, with its encoded feed URL, so the overload can
			// reissue exactly the same check.
			return preAuthorize(httpClient, context, url, challenge);
		}
		return false;
	}

	/**
	 * Fetches the challenge URL with redirects off, follows at most one 302 by hand, and requires
	 * a final 200 before retrying the preauth query. It succeeds only if that second answer has no
	 * error, is not ignored and has an empty challenge; it never recurses again.
	 */
	private static boolean preAuthorize(HttpClient httpClient,
			HttpContext context, String preAuthUrl, String challengUrl)
			throws ClientProtocolException, IOException {
		HttpGet get = new HttpGet(challengUrl);
		// Disable redirection for this challenge get...
		HttpClientParams.setRedirecting(get.getParams(), false);
		get.setHeader("Accept", "text/html");
		get.setHeader("Accept", "application/xhtml+xml");
		get.setHeader("Accept", "application/xml");
		HttpResponse response = httpClient.execute(get, context);

		// Following the Location manually keeps the same context, and its cookies, for the
		// redirected request.
		if (response.getStatusLine().getStatusCode() == 302) {
			Header locationHeader = response.getFirstHeader("Location");
			response = httpClient.execute(
					new HttpGet(locationHeader.getValue()), context);
		}

		if (response.getStatusLine().getStatusCode() != 200)
			return false;

		// The retry reuses the preauth URL built by the public overload, so it asks the same
		// question after the challenge step.
		response = httpClient.execute(new HttpGet(preAuthUrl), context);
		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity entity = response.getEntity();
			JSONObject json = com.ibm.team.jis.lqe.resource.json.JSONObject
					.parse(new InputStreamReader(entity.getContent()));
			Boolean error = (Boolean) json.get("error");
			if (error)
				return false;

			Boolean ignored = (Boolean) json.get("ignored");
			if (ignored)
				return false;

			String challenge = (String) json.get("challenge");
			if (challenge.isEmpty())
				return true;
		}
		return false;
	}
}
