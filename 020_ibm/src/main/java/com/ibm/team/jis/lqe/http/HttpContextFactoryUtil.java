/*
 * Builds the HTTP context factory used to reach a TRS data source, choosing its kind from the
 * "authType" entry of the source's auth properties. Both OAuth kinds take their consumer key and
 * secret from those properties but use different token providers, and some pieces come from
 * servlet context state rather than the properties. Any other value falls back to a basic factory.
 */
package com.ibm.team.jis.lqe.http;

import com.ibm.team.integration.auth.sdk.BearerTokenProviderFactory;
import com.ibm.team.integration.lqe.lib.httpcontext.BasicHttpContextFactory;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.httpcontext.jsa.JsaHttpContextFactory;
import com.ibm.team.integration.lqe.lib.httpcontext.oauth.OAuthHttpContextFactory;
import com.ibm.team.integration.lqe.lib.httpcontext.oauth.impl.OAuthConsumerProperties;
import com.ibm.team.integration.lqe.lib.indexer.ITrsDescription;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstore.id.UserPrefsStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.reader.IKVStoreReader;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.util.Map;

import javax.servlet.ServletContext;

public class HttpContextFactoryUtil {

	public static IHttpContextFactory createFactory(ITrsDescription trs, ServletContext sc) {
		Map<String, String> authProps = trs.getAuthProperties();
		// The literal is on the left of equals, so a missing authType (null) matches no branch and
		// ends in the basic factory; the property map itself must be non-null.
		String type = authProps.get("authType");
		if ("jts-preconfigured".equals(type)){
			return new OAuthHttpContextFactory(new OAuthConsumerProperties(authProps.get("oAuth.consumerKey"), authProps.get("oAuth.consumerSecret")),
					new JtsOAuthAccessTokenProvider(), authProps.get("rewrite-pattern"));
		} else if ("oauth10a".equals(type)){
			IKVStoreReader<UserPrefsStoreId> userprefconfig = SCUtil.lookupReaderByName(sc,StoreIdFactory.UserPrefs);
			return new OAuthHttpContextFactory(new OAuthConsumerProperties(authProps.get("oAuth.consumerKey"), authProps.get("oAuth.consumerSecret")),
					new DataSourceOAuthAccessTokenProvider(trs.getUrl(),userprefconfig), null);
		} else if ("jsa-sso".equals(type)){
			return new JsaHttpContextFactory((BearerTokenProviderFactory)sc.getAttribute("lqe.jsa.tokenProviderFactory"));
		} else if ("noauth".equals(type)){
			return new BasicHttpContextFactory();
		}
		return new BasicHttpContextFactory();
	}
	
}
