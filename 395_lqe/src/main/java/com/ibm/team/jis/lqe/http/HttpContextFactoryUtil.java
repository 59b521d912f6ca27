/*
 * Chooses how outbound requests to a TRS data source are authenticated, based on the "authType"
 * entry in its auth properties. "jts-preconfigured" gets OAuth with tokens from the JTS provider.
 * "oauth10a" gets OAuth with per-user tokens read from the user-preferences store. "jlip-sso" and
 * "jlip-proxy" get a JLIP factory built from the inbound auth configuration. "noauth", a missing
 * type and any unknown type all get a BasicHttpContextFactory.
 */
package com.ibm.team.jis.lqe.http;

import com.ibm.team.integration.lqe.lib.auth.jlip.IJlipAuthServerDiscoveryHelper;
import com.ibm.team.integration.lqe.lib.auth.oauth.OAuthConsumerProperties;
import com.ibm.team.integration.lqe.lib.httpcontext.BasicHttpContextFactory;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.httpcontext.jlip.JlipHttpContextFactory;
import com.ibm.team.integration.lqe.lib.httpcontext.oauth.OAuthHttpContextFactory;
import com.ibm.team.integration.lqe.lib.indexer.ITrsDescription;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstore.id.UserPrefsStoreId;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.wink.json4j.JSONException;

public class HttpContextFactoryUtil
{

    public static IHttpContextFactory createFactory(ITrsDescription trs, ServletContext sc)
            throws JSONException
    {
        Map<String, String> authProps = trs.getAuthProperties();
        // The property may be absent, in which case type is null. The constant-first equals calls
        // then simply fail and fall through to the final else.
        String type = authProps.get("authType");
        if ("jts-preconfigured".equals(type))
        {
            // The consumer key and secret come from the TRS's own properties. The rewrite-pattern
            // value is passed through unchanged and is null when the property is absent.
            return new OAuthHttpContextFactory(
                    new OAuthConsumerProperties(authProps.get("oAuth.consumerKey"), authProps
                            .get("oAuth.consumerSecret")), new JtsOAuthAccessTokenProvider(),
                    authProps.get("rewrite-pattern"));
        }
        else if ("oauth10a".equals(type))
        {
            // Tokens are keyed by the TRS URL, so each data source keeps its own per-user tokens.
            // This branch passes null instead of a rewrite pattern.
            IKVStoreReader<UserPrefsStoreId> userprefconfig = SCUtil.lookupReaderByName(sc,StoreIdFactory.UserPrefs);
            return new OAuthHttpContextFactory(
                    new OAuthConsumerProperties(authProps.get("oAuth.consumerKey"), authProps
                            .get("oAuth.consumerSecret")), new DataSourceOAuthAccessTokenProvider(
                    trs.getUrl(),userprefconfig),null);
        }
        else if ("jlip-sso".equals(type) || "jlip-proxy".equals(type))
        {
            // The client id and secret come from the application config store rather than the TRS
            // properties. The discovery helper must already be stored under the servlet context
            // attribute "lqe.jlip.asDiscoveryHelper"; an object of another type fails the cast
            // with ClassCastException.
            IInboundAuthConfig inboundAuthConfig = ConfigUtil.getInboundAuthConfig(SCUtil.lookupReaderByName(sc,StoreIdFactory.Config));
            return new JlipHttpContextFactory(inboundAuthConfig.getJsaAuthServerClientId(), inboundAuthConfig.getJsaAuthServerClientSecret(), 
                    (IJlipAuthServerDiscoveryHelper)sc.getAttribute("lqe.jlip.asDiscoveryHelper"),
                    new JlipTokenProvider(), authProps.get("rewrite-pattern"));
        }
        else if ("noauth".equals(type))
        {
            // An explicit "noauth" gives the same result as the default branch below.
            return new BasicHttpContextFactory();
        }
        else
        {
            // any other type gets no authentication
            return new BasicHttpContextFactory();
        }
    }
}
