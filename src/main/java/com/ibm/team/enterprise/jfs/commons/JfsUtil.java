package com.ibm.team.enterprise.jfs.commons;

import com.ibm.team.jfs.app.oauth.IOAuthImplicitKeyService;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.app.oauth.OAuthRequestToken;
import com.ibm.team.repository.service.AbstractService;

import java.lang.ref.SoftReference;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility class for dealing with JFS. This is intended to be a base class.
 */
public class JfsUtil {

	/**
	 * Environment variable / system property for controlling whether the direct
	 * or the HTTP storage interface is used.
	 */
	protected static final String JFS_HTTP_ENV_OPTION = "com.ibm.team.enterprise.storage.useHTTPforJfs";

	/**
	 * SimpleDateFormat is not thread-safe, so every use locks on this shared instance.
	 */
	protected static SimpleDateFormat dateFormatter = new SimpleDateFormat(
			"EEE, dd MMM yyyy HH:mm:ss.SSS z", Locale.ENGLISH);

	public static Log logger = LogFactory.getLog(JfsUtil.class);

	private final String oauthComponentId;

	private SoftReference<AbstractService> service = null;

	/**
	 * The input must match the pattern, including the zone name, or ParseException is thrown.
	 */
	public static Timestamp parseTime(String time) throws ParseException {
		synchronized (dateFormatter) {
			return new Timestamp(dateFormatter.parse(time).getTime());
		}
	}

	public static String formatTime(Date time) {
		synchronized (dateFormatter) {
			// The zone is set inside the lock each call, so output is always in GMT.
			dateFormatter.setTimeZone(new SimpleTimeZone(0, "GMT"));
			return dateFormatter.format(time);
		}
	}

	/**
	 * <code>JfsUtil</code> constructor
	 * 
	 * @param service
	 *            The service for the API implementation
	 */
	public JfsUtil(AbstractService service, String oauthComponentId) {
		super();
		// Soft reference, so getService can return null once the service has been collected.
		this.service = new SoftReference<AbstractService>(service);
		this.oauthComponentId = oauthComponentId;
	}

	protected final AbstractService getService() {
		return service.get();
	}

	/**
	 * Return the OAuth component ID of the bundle we want to run as.
	 */
	protected String getOAuthComponentID() {
		return oauthComponentId;
	}

	/**
	 * Acquire an OAuth token to use when performing REST requests to other
	 * components, and return it together with its consumer.
	 */
	protected static OAuthInfo setupOAuth(AbstractService service, String oauthComponentId) {
		OAuthInfo oauthInfo = new OAuthInfo();
		try {
			// Get the repository URL
			String repoURLString = service.getPublicRepositoryURL();
			// This must precede getProvider so the OAuth URLs use this location. They stay fixed
			// if the provider was already cached.
			Config.setRespositoryLocation(repoURLString);
			Config config = Config.getInstance();

			// Both the key and the request token are obtained for this fixed user id.
			String userId = "ADMIN";		

			// Get an implicit key and secret for our bundle
			IOAuthImplicitKeyService oAuthImplicitKeyService = (IOAuthImplicitKeyService) service
					.getService(IOAuthImplicitKeyService.class);
			IOAuthImplicitKeyService.KeyAndSecret keyAndSecret = oAuthImplicitKeyService
					.getKeyAndSecret(oauthComponentId, userId);
			OAuthConsumerProperties consumerProperties = new OAuthConsumerProperties(
					keyAndSecret.key, keyAndSecret.secret);
			oauthInfo.setConsumer(consumerProperties);

			// Get an OAUTH access token for the specific user:
			String token = oAuthImplicitKeyService
					.getAuthorizedRequestToken(consumerProperties.consumerKey,
							userId);
			// The request token is paired with the consumer secret for the exchange.
			OAuthRequestToken requestToken = new OAuthRequestToken(token,
					consumerProperties.consumerSecret);
			OAuthAccessToken accessToken = OAuthHelper
					.exchangeRequestTokenForAccessToken(config.getProvider(),
							oauthInfo.getConsumer(), requestToken);
			oauthInfo.setAccessToken(accessToken);

		} catch (Exception e) {
			logger.warn("failed to obtain access token");
			logger.warn(e.getMessage());
		}
		return oauthInfo;
	}

}
