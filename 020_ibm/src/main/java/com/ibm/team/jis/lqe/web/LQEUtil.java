package com.ibm.team.jis.lqe.web;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.jis.lqe.SetupTrsServlet;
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
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;

public class LQEUtil {


    public static final Log logger=LogFactory.getLog(LQEUtil.class);
	
    /**
     * Order matters, because the first entry whose language matches wins. Plain ENGLISH comes
     * before the en variants, so en_US resolves to ENGLISH. Locale stores country codes in upper
     * case, so ("en","zz") has country "ZZ".
     */
    private static final Locale[] SUPPORTED_LOCALES={ 
		Locale.ENGLISH,
		Locale.GERMAN,
		Locale.JAPANESE,
		Locale.SIMPLIFIED_CHINESE, //cn-simplified
		Locale.TRADITIONAL_CHINESE, //cn-traditional
		Locale.ITALIAN,
		Locale.FRENCH,
		Locale.KOREAN,
		new Locale("cs"), // czech
		new Locale("hu"), // hungarian
		new Locale("pl"), // polish
		new Locale("pt", "br"), // brazilian portuguese
		new Locale("ru"), // russian
		new Locale("es"), // castillian
		new Locale("tr"), // turkish
		new Locale("en","zz"),
		new Locale("en","rr"),
		new Locale("en","aa")
    };

    public static String getResourcesPath(HttpServletRequest request) {
        return MessageFormat.format("{0}/resources/js", request.getContextPath());
    }

    
    /**
     * This method returns any of the supported locales that is the closet match 
     * to any of the locales in the http requests locale list.
     * It cycles through the http request locale list in priority order, finding a supported locale
     * that has the same language as the currently processed http request locale in the same list 
     * order.
     * For zh-XX locales, the client may send zh-XX locales where "XX" indicates the country of 
     * if the user, and is not the locale of the currently selected language.
     * For instance, the client may send zh-SG which indicates that the user is a simplified chinese 
     * speaking user located in Singapore, but is actually using a version of the client installed 
     * in a different locale, say English.
     * Therefore, any zh-XX locale sent from the client where "XX" is 'SG' or 'CN' (or no country) 
     * is matched to zh_CN, and where "XX" is 'TW' or 'HK' to zh_TW.
     * @param request :<code>HttpServletRequest</code> from which the locale list enumeration is obtained
     * @return :<code>Locale</code> the closest match to any of the locales in the http requests 
     * locale list
     */
    public static Locale getBestSupportedLocale(HttpServletRequest request) {

    	return getBestSupportedLocale(request.getLocales());
    	
    }
    
    /**
     * This method returns any of the supported locales that is the closet match 
     * to any of the locales in the http requests locale list.
     * It cycles through the http request locale list in priority order, finding a supported locale
     * that has the same language as the currently processed http request locale in the same list 
     * order.
     * For zh-XX locales, the client may send zh-XX locales where "XX" indicates the country of 
     * if the user, and is not the locale of the currently selected language.
     * For instance, the client may send zh-SG which indicates that the user is a simplified chinese 
     * speaking user located in Singapore, but is actually using a version of the client installed 
     * in a different locale, say English.
     * Therefore, any zh-XX locale sent from the client where "XX" is 'SG' or 'CN' (or no country) 
     * is matched to zh_CN, and where "XX" is 'TW' or 'HK' to zh_TW.
     * @param locales: <code>Enumeration</code> of <code>Locale</code> to match to supported locales
     * @return :<code>Locale</code> the closest match to any of the locales in the locale enumeration
     */
    public static Locale getBestSupportedLocale(Enumeration<Locale> locales) {

    	// English is returned when the enumeration is null or empty, or when no request locale
    	// matches.
    	Locale result=Locale.ENGLISH;
        if (locales!=null) {
            while(locales.hasMoreElements()) {
                Locale curLocale=locales.nextElement();
                for (Locale supportedLocale: SUPPORTED_LOCALES) {
                	if (supportedLocale.getLanguage().equals(curLocale.getLanguage())) {
                	    // A request locale with country ZZ, AA or RR matches only a supported
                	    // entry with that exact country. For example, fr_ZZ matches nothing, and
                	    // the loop moves on to the next request locale.
                	    if ((curLocale.getCountry().equals("ZZ")) || 
                            (curLocale.getCountry().equals("AA")) ||
                            (curLocale.getCountry().equals("RR"))) {
                	        if (supportedLocale.getCountry().equals(curLocale.getCountry())) {
                	            result=supportedLocale;
                	            return result;
                	        }
                	    } else {
                    		// For every language except Chinese, the country is ignored. So de_AT
                    		// gives GERMAN and pt_PT gives pt_BR.
                    		if (!curLocale.getLanguage().equals("zh")) {
                    			result=supportedLocale;
                    			return result;
                    		} else {
                    			// special handling for zh_CN, zh_TW, and zh_HK here
                    			String curCountry=curLocale.getCountry();
                    			String supportedCountry=supportedLocale.getCountry();
                    			// zh, zh_SG and zh_CN map to SIMPLIFIED_CHINESE, while zh_TW and
                    			// zh_HK map to TRADITIONAL_CHINESE. Any other zh country, such as
                    			// zh_MO, matches neither and falls through to the next request
                    			// locale.
                    			if ( (curCountry.equals("")  || curCountry.equals("SG") || curCountry.equals("CN") )
                    				&& supportedCountry.equals("CN") ) {
                    					result=supportedLocale;
            							return result;
                    			} else if ( (curCountry.equals("TW")|| curCountry.equals("HK") )
                    				&& supportedCountry.equals("TW")) {
                    					result=supportedLocale;
            							return result;
                    				}
                    		}
                    	}
                    }
                }
            }
        }
        return result;
    }

    
    /**
     * Produces URL-safe Base64 with no padding. For example, "hi" encodes to "aGk". The output is
     * ASCII, so the default charset in new String does not change it.
     */
    public static String encode(String input) throws UnsupportedEncodingException {
        byte[] encoded=Base64.encodeBase64URLSafe(input.getBytes("UTF-8"));
        return new String(encoded);
    }

    /**
     * The commons-codec decoder accepts both the URL-safe and the standard alphabet, so it
     * reverses encode.
     */
    public static String decode(String input) throws UnsupportedEncodingException {
        byte[] decoded=Base64.decodeBase64(input.getBytes("UTF-8"));
        return new String(decoded, "UTF-8");
    }

    /**
     * Returns the JTS proxy URL pattern, with the target url as {0} and the callback uri as {1}.
     * @throws IOException 
     */
    public static String getJtsProxyRewritePattern(JtsDiscoveryHelper dh) throws IOException {
    	// Placeholders {0} and {1} are left for the caller to fill with the target URL and the
    	// callback URI.
    	return dh.getJfamProxyUrl()+"?url={0}&callback_uri={1}";
    }

    /**
     * Checks only root-services documents whose context root is a prefix of trsUrl. Returns true
     * only when all three OAuth URLs in a document equal the configured ones in jtsProps.
     */
    public static boolean isAuthDelegatedToJTS(JtsDiscoveryHelper jtsDiscoveryHelper, Map<String, String> jtsProps, String trsUrl)throws IOException {
        Map<String,String> rootServicesMap = jtsDiscoveryHelper.getAppRootServicesMap();
        
        for (String contextRoot:rootServicesMap.keySet()) {
            if (trsUrl.startsWith(contextRoot)) {
                String rootservices = rootServicesMap.get(contextRoot);
                if (rootservices != null) {
                    try {
                        Model rsModel = RootServicesHelper.getModelFromRootServices(rootservices);
     
                        String reqTokenUrl = null;
                        String authUrl = null; 
                        String accessTokenUrl = null;
                        NodeIterator reqTokenIterator = rsModel.listObjectsOfProperty(rsModel.getProperty("http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", "oauthRequestTokenUrl"));
                        if(reqTokenIterator.hasNext()) {
                            reqTokenUrl = reqTokenIterator.next()
                                    .asResource().getURI();
                        }
                        
                        NodeIterator userAuthIterator = rsModel.listObjectsOfProperty(rsModel.getProperty("http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", "oauthUserAuthorizationUrl"));
                        if(userAuthIterator.hasNext()) {
                            authUrl = userAuthIterator.next()
                                    .asResource().getURI();
                        }
                        
                        NodeIterator accessTokenIterator = rsModel.listObjectsOfProperty(rsModel.getProperty("http://galbenia.net/xmlns/prod/jazz/jfs/1.0/", "oauthAccessTokenUrl"));
                        if(accessTokenIterator.hasNext()) {
                            accessTokenUrl = accessTokenIterator.next()
                                    .asResource().getURI();
                        }
                        
                        // A missing jtsProps entry throws here, and a missing root-services URL
                        // stays null and fails equals. Either way, this context root does not
                        // count as a match.
                        if(jtsProps.get("oAuth.requestTokenURL").equals(reqTokenUrl) 
                                && jtsProps.get("oAuth.userAuthorizationURL").equals(authUrl)  
                                && jtsProps.get("oAuth.accessTokenURL").equals(accessTokenUrl) ){
                            //delegating to JTS for OAuth
                            return true;
                        }
                        
                    } catch (Exception e) {
                        // ignore
                    } 
                }
            }
        }
        
        return false;     
    }

    /**
     * Helper method to ensure we get the appropriate authType (custom header based or not) that LQE was configured for
     */
    public static IInboundAuthConfig.AuthType getAuthType(ServletContext sc) throws JSONException {
        IInboundAuthConfig inboundAuthConfig = ConfigUtil.getInboundAuthConfig(SCUtil.lookupReaderByName(sc, StoreIdFactory.Config));
        return inboundAuthConfig.get(IInboundAuthConfig.LQE_AUTH_TYPE);        
    }
    
    /**
     * Helper method to check whether the LQE setup has been finalized
     */
    public static boolean isFinalized(ServletContext sc) {
        if (sc.getAttribute("lqe.jdbcDataSource") == null) {
            return false;
        }
        IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
        try {
            if (lqeConfigStore.get(SetupTrsServlet.SETUP_KEY) == null) { // not done trs setup from jazz
                return false;
            }
        } catch (KeyNotFoundException e) {
            return false;
        } catch (KeyValueStoreException e) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Logs the given throwable as an error.
     * @param e The throwable to log as an exception
     */
    public static void logException(Throwable e) {
        logger.error("Exception thrown",e); //$NON-NLS-1$
    }
    
   
}
