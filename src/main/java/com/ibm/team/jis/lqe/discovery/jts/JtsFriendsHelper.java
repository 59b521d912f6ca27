/*
 * Finds OAuth settings for a TRS URL in the JTS friends list. getAuthPropertiesForTrs fetches the
 * friends endpoint with the admin HTTP client and a client-credentials context, and
 * FriendResponseHandler parses each values element into a Friend. The first Friend whose domain
 * list prefixes the TRS URL supplies the consumer key and secret, and the three OAuth endpoint
 * URLs are read from that Friend's root services document. The result is a six-entry map, or null
 * when no Friend matches or any entry is missing.
 */
package com.ibm.team.jis.lqe.discovery.jts;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.ibm.team.integration.lqe.lib.httpcontext.HttpContextConstants;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.utils.XmlUtil;
import com.ibm.team.jis.lqe.http.HttpClientManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class JtsFriendsHelper {

	/**
	 * The full friends request URL, fixed at construction.
	 */
	private final String friendsEndpoint;
	private final IHttpContextFactory jtsHttpContextFactory;

	private static final String FRIENDS_ENDPOINT_PATH = "/service/com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService/friends?includeInternal=true&includeSecrets=true";

	public JtsFriendsHelper(String jtsRootUrl, IHttpContextFactory jtsHttpContextFactory) {
		if (jtsRootUrl == null) {
			throw new IllegalArgumentException("jtsRootUrl must not be null");
		}
		if (jtsHttpContextFactory == null) {
			throw new IllegalArgumentException("jtsHttpContextFactory must not be null");
		}

		// The path is appended verbatim with no separator handling, so a root ending in a slash
		// yields a double slash before the path.
		this.friendsEndpoint = new StringBuilder(jtsRootUrl).append(FRIENDS_ENDPOINT_PATH).toString();
		this.jtsHttpContextFactory = jtsHttpContextFactory;
	}

	/**
	 * This method expects that the trsUrl param will have a domain matching the oAuthDomain of one of the friend responses.
	 */
	public Map<String, String> getAuthPropertiesForTrs(String trsUrl) throws IOException {
		// A new context for the client-credentials user is created on each call.
		HttpClient httpClient = HttpClientManager.getAdminHttpClient();
		HttpContext context = jtsHttpContextFactory.createContext(HttpContextConstants.CLIENT_CREDS_USER);
		Map<String, String> authProps = new HashMap<String, String>();

		// The whole friends list is fetched and parsed on every call; nothing is cached between
		// calls.
		List<Friend> friends = httpClient.execute(new HttpGet(friendsEndpoint), new FriendResponseHandler(), context);
		for (Friend f : friends) {
			// Friends are checked in document order, and the break below means only the first
			// match is used.
			if (f.urlMatchesDomains(trsUrl)) {
				// create and populate an auth properties map, return it
				authProps.put("authType", "jts-preconfigured");
				authProps.put("oAuth.consumerKey", f.getConsumerKey());
				authProps.put("oAuth.consumerSecret", f.getConsumerSecret());

				// to make the request, we need to fetch the OAuth urls from the RS
				Model rsModel = RootServicesHelper.getModelFromRootServices(f.getRootServicesUrl());
				// Only the first object of each property is taken. If the root services document
				// lacks one, its key stays absent and the method returns null.
				NodeIterator ni = rsModel.listObjectsOfProperty(rsModel.getProperty("http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", "oauthRequestTokenUrl"));
				if (ni.hasNext()) {
					authProps.put("oAuth.requestTokenURL", ni.next().asResource().getURI());
				}

				ni = rsModel.listObjectsOfProperty(rsModel.getProperty("http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", "oauthUserAuthorizationUrl"));
				if (ni.hasNext()) {
					authProps.put("oAuth.userAuthorizationURL", ni.next().asResource().getURI());
				}

				ni = rsModel.listObjectsOfProperty(rsModel.getProperty("http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", "oauthAccessTokenUrl"));
				if (ni.hasNext()) {
					authProps.put("oAuth.accessTokenURL", ni.next().asResource().getURI());
				}

				// stop processing at the first matching friend
				break;
			}
		}

		// verify the Map has key values
		if ( authProps.containsKey("authType") &&
			 authProps.containsKey("oAuth.consumerKey") &&
			 authProps.containsKey("oAuth.consumerSecret") &&
			 authProps.containsKey("oAuth.requestTokenURL") &&
			 authProps.containsKey("oAuth.userAuthorizationURL") &&
			 authProps.containsKey("oAuth.accessTokenURL")  ) {
			// Reached only when a matching Friend was found and all three endpoint URLs were
			// present.
			return authProps;
		} else {
			// caller will need to error out
			return null;
		}

	}

	/**
	 * class for holding values.
	 */
	private static class Friend {

		private final String rootServicesUrl;
		private final String oauthConsumerKey;
		private final String oauthConsumerSecret;
		/**
		 * Domain strings are matched as plain prefixes of a URL, not parsed as hosts.
		 */
		private final Set<String> oauthDomains;

		public Friend(String rootServicesUrl, String oauthConsumerKey, String oauthConsumerSecret, Set<String> oauthDomains) {
			this.rootServicesUrl = rootServicesUrl;
			this.oauthConsumerKey = oauthConsumerKey;
			this.oauthConsumerSecret = oauthConsumerSecret;
			// Copies the given set, so later changes to the caller's set do not affect matching.
			this.oauthDomains = new HashSet<String>(oauthDomains);
		}

		public boolean urlMatchesDomains(String url) {
			if (oauthDomains != null) {
				for (String domain : oauthDomains) {
					// Prefix test: for a domain D, both D itself and D followed by any path match,
					// and the first matching domain ends the scan.
					if (url.startsWith(domain)) {
						return true;
					}
				}
			}
			return false;
		}

		public String getRootServicesUrl() {
			return this.rootServicesUrl;
		}

		public String getConsumerKey() {
			return this.oauthConsumerKey;
		}

		public String getConsumerSecret() {
			return this.oauthConsumerSecret;
		}
	}

	private static class FriendResponseHandler implements ResponseHandler<List<Friend>> {

		@Override
		public List<Friend> handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			List<Friend> friends = new ArrayList<Friend>();

			HttpEntity entity = response.getEntity();
			try {
				// getElementsByTagName searches all descendants, so every element named values
				// anywhere in the response becomes a Friend, in document order.
				Document doc = XmlUtil.parse(entity.getContent());
				NodeList friendList = doc.getElementsByTagName("values");
				for (int i = 0; i < friendList.getLength(); i++) {
					Element e = (Element) friendList.item(i);

					// retrieve the values that we care about
					friends.add(createFriend(e));
				}
				return friends;

			} catch (ParserConfigurationException e) {
				// Parser failures are rethrown as IOException to fit the ResponseHandler
				// signature, and the caller receives them from execute.
				throw new IOException(e);
			} catch (SAXException e) {
				throw new IOException(e);
			} finally {
				// The entity is consumed in finally, so the connection is released even when
				// parsing fails.
				EntityUtils.consumeQuietly(entity);
			}
		}

		private static Friend createFriend(Element e) {
			String rootServicesUrl = null;
			String oauthConsumerKey = null;
			String oauthConsumerSecret = null;
			Set<String> oauthDomains = new HashSet<String>();

			// get the root Services URL, there should be 0 or 1
			NodeList rsUrl = e.getElementsByTagName("rootServicesURL");
			// A value is taken only when exactly one matching element exists; zero or several
			// leave the field null.
			if (rsUrl.getLength() == 1) {
				rootServicesUrl = rsUrl.item(0).getTextContent();
			}

			// get the OAuth consumer key, there should be 0 or 1
			NodeList oauthConsKey = e.getElementsByTagName("oAuthConsumerKey");
			if (oauthConsKey.getLength() == 1) {
				oauthConsumerKey = oauthConsKey.item(0).getTextContent();
			}

			// get the OAuth consumer secret, there should be 0 or 1
			NodeList oauthSecret = e.getElementsByTagName("oAuthConsumerSecret");
			if (oauthSecret.getLength() == 1) {
				oauthConsumerSecret = oauthSecret.item(0).getTextContent();
			}

			// get any OAuth domain URIs
			NodeList oauthDomainUris = e.getElementsByTagName("oAuthDomainUris");
			// Every domain element is collected and duplicates collapse in the set; an element
			// with no domains gives an empty set that matches no URL.
			for (int i = 0; i < oauthDomainUris.getLength(); i++) {
				oauthDomains.add(oauthDomainUris.item(i).getTextContent());
			}

			// pass it all to the Friend constructor
			return new Friend(rootServicesUrl, oauthConsumerKey, oauthConsumerSecret, oauthDomains);
		}

	}
}
