package com.ibm.team.jis.lqe.web;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.Property;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig;
import com.ibm.team.jis.lqe.discovery.jts.JtsDiscoveryHelper;
import com.ibm.team.jis.lqe.discovery.jts.RootServicesHelper;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.binary.Base64;
import org.apache.wink.json4j.JSONException;

/**
 * Various Utility functions needed throughout the LQE jazz integration service web UI.
 * 
 */
public class LQEUtil {

    /**
     * Supported locales. If the server is configured with a locale that is not listed here, then
     * {@link Locale#ENGLISH} will be the locale used by the service.
     */
    private static final Locale[] SUPPORTED_LOCALES = { Locale.ENGLISH, Locale.GERMAN,
            Locale.JAPANESE, Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE, Locale.ITALIAN,
            Locale.FRENCH, Locale.KOREAN, new Locale("cs"), new Locale("hu"), new Locale("pl"),
            new Locale("pt", "br"), new Locale("ru"), new Locale("es"), new Locale("tr"),
            new Locale("en", "zz"), new Locale("en", "rr"), new Locale("en", "aa") };


    /**
     * @return the context path for the js and css resources, depending on if a debug parameter is
     *         specified in the URL
     */
    public static String getResourcesPath(HttpServletRequest request) {
        String resourcesPath;
        // Any value of the debug parameter, even an empty one, selects the _resources path; only
        // its absence selects resources/js. With context "/lqe" and "?debug", the result is
        // "/lqe/_resources".
        if (request.getParameter("debug") != null) {
            resourcesPath = MessageFormat.format("{0}/_resources", request.getContextPath());
        } else {
            resourcesPath = MessageFormat.format("{0}/resources/js", request.getContextPath());
        }
        return resourcesPath;
    }

    /**
     * Given a request, iterates over the preferred locales and returns the first of those locales
     * that is supported by the service.
     * 
     * @param request the originating request
     */
    public static Locale getBestSupportedLocale(HttpServletRequest request) {
        return getBestSupportedLocale(request.getLocales());
    }


    /**
     * @param locales the preferred locales (in order of preference.
     */
    public static Locale getBestSupportedLocale(Enumeration<Locale> locales) {
        if (locales != null) {
            while (locales.hasMoreElements()) {
                Locale curLocale = locales.nextElement();

                // Preferred locales are tried in the client's order, and the first supported entry
                // that passes the test wins. Only the language must match, unless the client
                // country is ZZ, AA or RR, in which case the country must match too. For example,
                // "de_AT" gives GERMAN, and "en_ZZ" passes over ENGLISH to reach the en/zz entry,
                // because the Locale constructor stores the country as upper-case "ZZ".
                for (Locale supportedLocale : SUPPORTED_LOCALES) {
                    /*
                     * If the languages are the same. And if the country code is the Controlled
                     * English "ZZ", "RR", or "AA", then we need to compare the country code since
                     * ZZ, RR, or AA clients are expecting a matching country code such as "en_ZZ"
                     * instead of just "en".
                     */
                    if (supportedLocale.getLanguage().equals(curLocale.getLanguage())
                            && (!(curLocale.getCountry().equals("ZZ")
                                    || curLocale.getCountry().equals("AA")
                                    || curLocale.getCountry().equals("RR"))
                                    || supportedLocale.getCountry()
                                            .equals(curLocale.getCountry()))) {

                        /*
                         * We actually don't support many of the Chinese locale variations, and so
                         * matching the country code is very important to get the correct language.
                         */
                        if (curLocale.getLanguage().equals("zh")) {
                            // SIMPLIFIED_CHINESE (zh_CN) and TRADITIONAL_CHINESE (zh_TW) both pass
                            // the language test, so the client country alone picks between them. A
                            // zh locale with any other country matches neither and moves on to the
                            // next preferred locale.
                            String curCountry = curLocale.getCountry();
                            String supportedCountry = supportedLocale.getCountry();

                            /*
                             * If the client is simplified chinese, or we don't have a country set,
                             * we can default to the simplified chinese supported locale
                             */
                            if ((curCountry.equals("") || curCountry.equals("SG")
                                    || curCountry.equals("CN")) && supportedCountry.equals("CN")) {
                                return supportedLocale;
                            }
                            /*
                             * If the client is traditional chinese, then we want to use the
                             * traditional chinese supported locale
                             */
                            if ((curCountry.equals("TW") || curCountry.equals("HK"))
                                    && supportedCountry.equals("TW")) {
                                return supportedLocale;
                            }
                        } else {
                            return supportedLocale;
                        }
                    }
                }
            }
        }
        // Reached when the enumeration is null or empty, or when none of its locales matched.
        return Locale.ENGLISH;
    }


    public static String encode(String input) throws UnsupportedEncodingException {
        // Uses the URL-safe alphabet without padding, so the result can go into a URL unescaped.
        // "hi" encodes to "aGk".
        byte[] encoded = Base64.encodeBase64URLSafe(input.getBytes("UTF-8"));
        return new String(encoded);
    }


    public static String decode(String input) throws UnsupportedEncodingException {
        // decodeBase64 accepts both the standard and the URL-safe alphabet, with or without
        // padding, so it reverses encode.
        byte[] decoded = Base64.decodeBase64(input.getBytes("UTF-8"));
        return new String(decoded);
    }


    /**
     * Returns the complete jtsUrl that should be used as the value for the jas url rewrite
     * configuration attribute in liberty
     * 
     * @param dh
     * @throws IOException
     */
    public static String getJtsProxyRewritePattern(JtsDiscoveryHelper dh) throws IOException {
        // The {0} and {1} are kept as literal MessageFormat-style placeholders for the url and
        // callback_uri values. A null proxy URL becomes the text "null".
        return new StringBuilder(String.valueOf(dh.getJfamProxyUrl())).append("?url={0}&callback_uri={1}")
                .toString();

    }


    /**
     * The authentication is treated as delegated to jts if the trs url lies under one of the
     * application context roots known to jts and the oauth urls from that application's root
     * services are the same as the configured ones.
     *
     * 
     * @param jtsDiscoveryHelper - jts discoveryhelper
     * @param jtsProps - configured oauth urls
     * @param trsUrl - trs url
     * @throws IOException
     */
    public static boolean isAuthDelegatedToJTS(JtsDiscoveryHelper jtsDiscoveryHelper,
            Map<String, String> jtsProps, String trsUrl) throws IOException {
        // Every context root that prefixes trsUrl is tried, and the first whose three OAuth URLs
        // all equal the configured ones returns true. A missing rootservices entry or any failure
        // while reading one is treated as no match for that root.
        Map<String, String> rootServicesMap = jtsDiscoveryHelper.getAppRootServicesMap();
        for (String contextRoot : rootServicesMap.keySet()) {
            if (trsUrl.startsWith(contextRoot)) {
                final String rootservices = rootServicesMap.get(contextRoot);
                if (rootservices != null) {
                    try {
                        final Model rsModel = RootServicesHelper
                                .getModelFromRootServices(rootservices);

                        Property prop;
                        String reqTokenUrl = null;
                        // Only the first object of each property is read. An absent property
                        // leaves its URL null, which cannot equal a configured value, so that root
                        // cannot match.
                        prop = rsModel.getProperty("http://galbenia.net/xmlns/prod/jazz/jfs/1.0/",
                                "oauthRequestTokenUrl");
                        NodeIterator listObjectsOfProperty = rsModel.listObjectsOfProperty(prop);
                        if (listObjectsOfProperty.hasNext()) {
                            reqTokenUrl = listObjectsOfProperty.next().asResource().getURI();
                        }

                        String authUrl = null;
                        prop = rsModel.getProperty("http://galbenia.net/xmlns/prod/jazz/jfs/1.0/",
                                "oauthUserAuthorizationUrl");
                        listObjectsOfProperty = rsModel.listObjectsOfProperty(prop);
                        if (listObjectsOfProperty.hasNext()) {
                            authUrl = listObjectsOfProperty.next().asResource().getURI();
                        }

                        String accessTokenUrl = null;
                        prop = rsModel.getProperty("http://galbenia.net/xmlns/prod/jazz/jfs/1.0/",
                                "oauthAccessTokenUrl");
                        listObjectsOfProperty = rsModel.listObjectsOfProperty(prop);
                        if (listObjectsOfProperty.hasNext()) {
                            accessTokenUrl = listObjectsOfProperty.next().asResource().getURI();
                        }

                        // All three configured URLs must be equal; a partial match does not count
                        // as delegation.
                        if (jtsProps.get("oAuth.requestTokenURL").equals(reqTokenUrl)
                                && jtsProps.get("oAuth.userAuthorizationURL").equals(authUrl)
                                && jtsProps.get("oAuth.accessTokenURL").equals(accessTokenUrl)) {
                            return true;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        return false;
    }

    public static IInboundAuthConfig.AuthType getAuthType(ServletContext sc) throws JSONException {

        // The auth type comes from the inbound auth config held in the Config store.
        IInboundAuthConfig inboundAuthConfig = ConfigUtil.getInboundAuthConfig(SCUtil
                .lookupReaderByName(sc, StoreIdFactory.Config));
        return inboundAuthConfig.getAuthType();
    }

}
