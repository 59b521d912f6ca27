/*
 * Serves and replaces RDF that describes LPA connections and accounts for friend servers. GET
 * builds its body from the FriendsConfig held by FriendsClient. It includes connection and account
 * descriptions when the config flags allow them and ConnectionService returns some. When both
 * lists are empty it returns the stored RDF content unchanged. PUT replaces that stored content
 * with the request body, which GET then serves whenever there are no connections or accounts. Both
 * methods are marked for anonymous access.
 */
package com.ibm.team.lpa.common.services;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.List;

import unnamed.FriendsConfig;
import unnamed.HTTP;
import unnamed.HttpContext;
import unnamed.HttpEntity;
import unnamed.HttpEntityEnclosingRequest;
import unnamed.HttpException;
import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.HttpStatus;
import unnamed.StringEntity;

/**
 * Service to allow friends to access LPA data.
 *
 */
@SuppressWarnings("deprecation")
public class FriendsService extends AbstractLpaRestHandler {

    // Content type of the served friends content
    private static String CONTENT_TYPE;

    /*
     * Content returned when there are no accounts to describe.
     */
    private static final String EMPTY_FRIENDS_CONTENT = "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"></rdf:RDF>";

    public FriendsService() { }

    @Override
    @AllowAnonymousAccess
    public void doGet(HttpRequest request, HttpResponse response, HttpContext context)
            throws HttpException, IOException {
        final String friendContent = getFriendsContent();
        // The body is encoded as UTF-8 and labelled with CONTENT_TYPE.
        final StringEntity entity = new StringEntity(friendContent, HTTP.UTF_8);
        entity.setContentType(CONTENT_TYPE);
        response.setStatusCode(HttpStatus.SC_OK);
        response.setEntity(entity);
    }

    @Override
    @AllowAnonymousAccess
    public void doPut(HttpRequest request, HttpResponse response, HttpContext context)
            throws HttpException, IOException {
        StringBuilder buf = new StringBuilder();
        // A request without an entity leaves the buffer empty, so the stored content becomes the
        // empty string.
        if (request instanceof HttpEntityEnclosingRequest) {
            HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
            BufferedReader in = new BufferedReader(new InputStreamReader(entity.getContent()));
            String line = null;
            // The reader uses the platform default charset, and readLine drops line terminators,
            // so lines are joined with no separator; "a\nb" is stored as "ab".
            while ((line = in.readLine()) != null) {
                buf.append(line);
            }
        }
        String content = buf.toString();
        // Replaces the shared config content that the next GET returns when it finds no
        // connections or accounts.
        FriendsClient.getInstance().getFriendsConfig().setRdfContent(content);
        response.setStatusCode(HttpStatus.SC_OK);
    }

    private String getFriendsContent() throws IOException {
        final String retval;
        final FriendsConfig friendsConfig = FriendsClient.getInstance().getFriendsConfig();
        // A cleared flag substitutes an empty list, so ConnectionService is not queried for that
        // kind.
        final List<ConnectionTO> connections = friendsConfig.isIncludeConnections() ? ConnectionService.getConnections() : Collections.<ConnectionTO> emptyList();
        final List<AccountTO> accounts = friendsConfig.isIncludeAccounts() ? ConnectionService.getAccounts() : Collections.<AccountTO> emptyList();
        // Picks one of three outcomes: with nothing to describe, the stored RDF is returned; with
        // accounts only, just the account descriptions; with connections, the connection
        // descriptions followed by the account content.
        if (connections.isEmpty()) {
            if(accounts.isEmpty()) {
                retval = friendsConfig.getRdfContent();
            } else {
                retval = constructAccountContent(friendsConfig, ConnectionService.getAccounts());
            }
        } else {
            StringBuilder buf = new StringBuilder();
            final String ccmContext = ConnectionDescription.Domain.CCM.getUri();
            for (ConnectionTO connection : connections) {
                ConnectionDescription connDescription = null;
                try {
                    // A FriendConfigException leaves connDescription null, so that connection is
                    // skipped and the loop carries on with the rest.
                    connDescription = connection.createConnectionDescription();
                } catch (FriendConfigException e) {
                    // connections without a valid description are skipped
                }
                if (connDescription != null) {
                    // The opening element is either the description's own header or a generated
                    // rdf:Description with rdf:about, and both are closed by the same closing tag
                    // below.
                    if (connDescription.hasHeader()) {
                        buf.append(connDescription.getHeader());
                    } else {
                        buf.append("<rdf:Description rdf:about=\"").append(connDescription.getAbout()).append("\">");
                    }
                    final String type = connDescription.getType();
                    if (type != null) {
                        buf.append("<rdf:type rdf:resource=\"").append(type).append("\"/>");
                    }
                    buf.append("<dns:title>").append(connDescription.getTitle()).append("</dns:title>");
                    if (connDescription.hasContext()) {
                        String context = connDescription.getContext();
                        // Hints are written only for connections whose context equals the CCM
                        // domain URI, and only when they are non-empty; the domain element is
                        // written for every connection that has a context.
                        if (ccmContext.equals(context)) {
                            String hints = connDescription.getParms();
                            if (hints != null && !hints.isEmpty()) {
                                buf.append("<provider:hints><![CDATA[").append(hints).append("]]></provider:hints>");
                            }
                        }
                        buf.append("<provider:domain rdf:resource=\"").append(context).append("\"/>");
                    }
                    // Only a root-relative icon path is used, prefixed with the gateway URL, so
                    // "/img/p.png" becomes the gateway URL + "/img/p.png"; empty or absolute paths
                    // are left out.
                    if (connDescription.providerIconUrl != null && connDescription.providerIconUrl.length() != 0 && connDescription.providerIconUrl.startsWith("/")) {
                        buf.append("<icon:16x16 rdf:resource=\"").append(ConnectionService.getGatewayUrl(null)).append(connDescription.providerIconUrl).append("\"/>");
                    }
                    buf.append("</rdf:Description>");
                }
            }
            // With an empty account list this appends EMPTY_FRIENDS_CONTENT after the connection
            // descriptions.
            buf.append(constructAccountContent(friendsConfig, accounts));
            retval = buf.toString();
        }
        return retval;
    }

    private String constructAccountContent(final FriendsConfig friendsConfig, List<AccountTO> accounts) {
        final String retval;
        if(accounts.isEmpty()) {
            retval = EMPTY_FRIENDS_CONTENT;
        } else {
            StringBuilder buf = new StringBuilder();
            // A server URL of "SELF" means this gateway's own base path; any other value is used
            // as the base directly.
            String urlBase = "SELF".equals(friendsConfig.getServerUrl()) ? ConnectionService.getGatewayUrl(null) + ConnectionService.BASE_PATH : friendsConfig.getServerUrl();
            String pathPrefix = urlBase + ConnectionService.ACCOUNT_SERVICE_PATH;
            for(final AccountTO account : accounts) {
                // Each resource is pathPrefix + "/" + id, and rdf:about adds ".rdf", so id 42
                // gives pathPrefix + "/42.rdf".
                final String accountResource = pathPrefix + "/" + account.getId();
                buf.append("<rdf:Description rdf:about=\"").append(accountResource).append(".rdf").append("\">");
                buf.append("<dns:title>").append("").append("</dns:title>");
                buf.append("<provider:provider>").append("connection").append("</provider:provider>");
                String serviceUrl = account.getServiceProvider();
                // Keeps the text after the last '/', so "a/b/abc" gives "abc"; a value with no '/'
                // is kept whole, because lastIndexOf returns -1 and substring starts at 0.
                String serviceId = serviceUrl.substring(serviceUrl.lastIndexOf("/")+1);
                buf.append("<provider:resource>").append(serviceId).append("</provider:resource>");
                buf.append("<provider:uri>").append(pathPrefix).append("</provider:uri>");
                // The cookie prefix is the account's connection id.
                buf.append("<provider:cookiePrefix>").append(account.getConnectionId()).append("</provider:cookiePrefix>");
                buf.append("<provider:bundle>").append(account.getBundle()).append("</provider:bundle>");
                buf.append("</rdf:Description>");
            }
            retval = buf.toString();
        }
        return retval;
    }
}
