/*
 * Reads the friends list at the application's own front-side URL as namespace-aware XML and keeps
 * each non-internal friend that has both a title and a root-services URL, optionally only those
 * under a given server prefix. It then fetches each kept root-services document and maps the
 * friend's title to its configuration service-provider URL, rewritten from "/oslc_config" to
 * "/globalConfigurations". If the friends list cannot be loaded, the call throws; if one friend
 * fails, it is logged and skipped. Each HTTP response entity is consumed in a finally block.
 */
package com.ibm.team.vvc.server.core.services.query;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.core.internal.clm.CALMHttpClientWrapperService;
import com.ibm.team.vvc.server.core.services.indexer.ConfigurationUpdater;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FriendServerLoader {
    
    private static String jd_ns = "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/";
    private static String jd_friend = "Friend";
    private static String rdf_ns = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
    private static String rdf_resource = "resource";
    private static String jd_root_services = "rootServices";
    private static String dc_ns = "http://purl.org/dc/terms/";
    private static String dc_title = "title";
    private static String jazz_ns = "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/";
    private static String jazz_internal = "internal";
    /**
     * The logger takes ConfigurationUpdater's class name, so its messages appear under that
     * category rather than this class's.
     */
    public static final Logger logger = Logger.getLogger(ConfigurationUpdater.class); 
    
    //friendLabel to configuration_management service provider
    public Map<String, String> load(RequestContext context, String server) {
        

        CALMHttpClientWrapperService httpClient = new CALMHttpClientWrapperService(context, null);
        HttpResponse response = null;
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Namespace awareness is required because every match below compares getNamespaceURI and
        // getLocalName, which return null on a non-namespace-aware DOM.
        dbf.setNamespaceAware(true);
        DocumentBuilder db = null;
        try {
            // Do not resolve external entities of remotely loaded documents
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            db = dbf.newDocumentBuilder();
            // String.valueOf turns a null front-side URL into the text "null" instead of failing
            // here.
            final String friendsUrl = new StringBuilder(String.valueOf(context.getConfigService().getAppFrontSideUrl())).append("/friends").toString();
            response = httpClient.getResource(friendsUrl, null);
            doc = db.parse(response.getEntity().getContent());            

        } catch (Exception e) {
            // Any failure to build the parser, fetch or parse ends the call here, so doc is
            // non-null once control passes the try block.
            throw new ServerRuntimeException(new StringBuilder("Unable to load ").append(context.getConfigService().getAppFrontSideUrl()).append("/friends").toString(), e);
        } finally {
            // Runs on success and on failure; response is still null if getResource threw, and the
            // helper tolerates that.
            entityUtilsConsumeEntity(response);
        }
        
        final Element root = doc.getDocumentElement();
        NodeList children = root.getChildNodes();
        // Keyed by dc:title, so a later friend with the same title replaces an earlier one.
        Map<String, String> friendServices = new HashMap(4); //label to root_services
        for (int i = 0; i < children.getLength(); i++) {
            
            final Node n = children.item(i);
            // Only direct children of the root are checked; text and whitespace nodes have no
            // namespace and fall through.
            if (jd_ns.equals(n.getNamespaceURI()) && jd_friend.equals(n.getLocalName())) {
                String title = null;
                String rootservices = null;
                boolean internal = false;
                
                final NodeList gchildren = n.getChildNodes();
                for (int j = 0; j < gchildren.getLength(); j++) {
                    
                    final Node gn = gchildren.item(j);
                    if (jd_ns.equals(gn.getNamespaceURI()) && jd_root_services.equals(gn.getLocalName())) {
                        final NamedNodeMap attrs = gn.getAttributes();
                            for (int k = 0; k < attrs.getLength(); k++) {
                                final Node attr = attrs.item(k);
                                if (rdf_ns.equals(attr.getNamespaceURI()) && rdf_resource.equals(attr.getLocalName())) {
                                    rootservices = attr.getNodeValue();
                                }
                            }    
                    } else if (dc_ns.equals(gn.getNamespaceURI()) && dc_title.equals(gn.getLocalName())) {
                            title = gn.getTextContent();
                    }else if (jazz_ns.equals(gn.getNamespaceURI()) && jazz_internal.equals(gn.getLocalName())) {
                        // The text is trimmed first; any value other than a case-insensitive
                        // "true" leaves the friend non-internal.
                        internal = Boolean.parseBoolean(gn.getTextContent().trim());
                    }
                }
                
                //Only keep friends whose root services belong to the server passed as a parameter
                if (!internal && title != null && rootservices != null && (server == null || rootservices.startsWith(server))) {
                    friendServices.put(title, rootservices);
                }
            }
        }
        
        // Holds only friends whose root-services document has a matching cmServiceProviders
        // element, so it can be smaller than friendServices.
        Map<String, String> res = new HashMap<>(friendServices.size());
        for (Map.Entry<String, String> e : friendServices.entrySet()) {
            try {
                // Reuses the same client and parser in sequence; response is overwritten, so the
                // finally block below releases this friend's entity.
                response = httpClient.getResource(e.getValue(), null);
                doc = db.parse(response.getEntity().getContent());   
                final Element rootelem = doc.getDocumentElement();
                children = rootelem.getChildNodes();
                for (int i = 0; i < children.getLength(); i++) {
                    
                    final Node n = children.item(i);
                    if ("http://open-services.net/ns/config#".equals(n.getNamespaceURI()) && "cmServiceProviders".equals(n.getLocalName())) {
                        final NamedNodeMap atts = n.getAttributes();
                        for (int j = 0; j < atts.getLength(); j++) {
                            final Node attr = atts.item(j);
                            if (rdf_ns.equals(attr.getNamespaceURI()) && rdf_resource.equals(attr.getLocalName())) {
                                // String.replace rewrites every occurrence, e.g. ".../oslc_config"
                                // becomes ".../globalConfigurations"; a later cmServiceProviders
                                // element would overwrite this entry.
                                res.put(e.getKey(), attr.getNodeValue().replace("/oslc_config", "/globalConfigurations"));
                                break;
                            }
                        }
                    }
                    
                }
                
                
            } catch (Exception e1) {
                // The friend is left out of the result and the loop goes on with the next one.
                logger.error(new StringBuilder("Unable to load friend ").append(e.getValue()).toString(), e1);
            } finally {
                entityUtilsConsumeEntity(response);
            }
        }
        return res;
        
    }
    

    /**
     * The IOException is only logged, so cleanup never replaces the exception or result of the
     * caller.
     */
    private void entityUtilsConsumeEntity(HttpResponse response) {
        
        if (response != null) {
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                try {
                    EntityUtils.consume(entity);
                } catch (IOException e) {
                    logger.error("Unable to clean up on error", e);
                }
            }
        }
    }
}
