/*
 * Handles logout by GET, branching on the inbound authentication type read from the config store.
 * For JSA it revokes the signed-in principal's token at the authorization server's revocation
 * endpoint. Then, in a finally block that runs even when revocation throws, it expires the
 * lqe.authIdentifier cookie and redirects to the return parameter if isLocalLocation accepts it,
 * otherwise to the application root plus /web. For JTS it expires the same cookie and renders the
 * logout page in place. For CONTAINER it overwrites the cookie with a logout marker and redirects
 * to /web; any other auth type gets no cookie change and no redirect.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.auth.jlip.IJlipAuthServerDiscoveryHelper;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig;
import com.ibm.team.jis.lqe.auth.inbound.jlipdelegated.JlipDelegatedAuthPrincipal;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.wink.json4j.JSONException;

public class LogoutServlet extends AbstractServlet {

    private static final long serialVersionUID = 1L;

    @Override
    public void doGet( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException {
        final ServletContext sc = request.getServletContext();

        final IInboundAuthConfig inboundAuthConfig;
        try {
            // The auth type is read from the config store on every request, and a stored config
            // that cannot be parsed fails the whole request as an IOException before any cookie is
            // touched.
            inboundAuthConfig = ConfigUtil.getInboundAuthConfig( SCUtil.lookupReaderByName( sc, StoreIdFactory.Config ) );
        }
        catch ( final JSONException e ) {
            throw new IOException( e );
        }
        final IInboundAuthConfig.AuthType authType = inboundAuthConfig.getAuthType();
        if ( IInboundAuthConfig.AuthType.JSA == authType ) {

            try {
                final IJlipAuthServerDiscoveryHelper dh = (IJlipAuthServerDiscoveryHelper)sc
                    .getAttribute( "lqe.jlip.asDiscoveryHelper" ); //$NON-NLS-1$
                // With no signed-in principal the revocation call is skipped, and only the cookie
                // clearing and redirect in the finally block run.
                final JlipDelegatedAuthPrincipal p = (JlipDelegatedAuthPrincipal)request.getUserPrincipal();
                if ( p != null ) {
                    final String tokenRevokationEndpoint = dh.getTokenRevokationEndpoint();

                    final HttpPost post = new HttpPost( tokenRevokationEndpoint );
                    post.setHeader( "Content-Type", "application/x-www-form-urlencoded" ); //$NON-NLS-1$//$NON-NLS-2$
                    // Client credentials go as HTTP Basic: id and secret joined by a colon, UTF-8
                    // encoded, then Base64, so id a and secret b give the header Basic YTpi.
                    post.setHeader(
                        "Authorization", //$NON-NLS-1$
                        MessageFormat.format(
                            "Basic {0}", //$NON-NLS-1$
                            Base64.encodeBase64String( MessageFormat
                                .format(
                                    "{0}:{1}", inboundAuthConfig.getJsaAuthServerClientId(), inboundAuthConfig //$NON-NLS-1$
                                        .getJsaAuthServerClientSecret() )
                                .getBytes( Consts.UTF_8 ) ) ) );
                    // The token is sent as a form body, token=<value>, to match the form content
                    // type set above.
                    final Map<String, String> params = Collections.singletonMap( "token", p.getToken() ); //$NON-NLS-1$
                    post.setEntity( new StringEntity( HttpRequestUtil.toQueryString( params ), Consts.UTF_8 ) );

                    final HttpClient httpClient = HttpClientManager.getAdminHttpClient();
                    HttpResponse resp = null;
                    try {
                        resp = httpClient.execute( post );
                    }
                    finally {
                        try {
                            // The response entity is drained so the admin client can reuse the
                            // connection. The revocation status is never checked, and any error
                            // while draining is swallowed so that logout still completes.
                            EntityUtils.consume( resp.getEntity() );
                        }
                        catch ( final Exception e ) {
                            // ignore
                        }
                    }
                }
            }
            finally {
                final String contextPath = request.getContextPath();
                final Cookie authCookie = new Cookie( "lqe.authIdentifier", "" ); //$NON-NLS-1$ //$NON-NLS-2$
                // A max age of zero on a cookie with the same name and the context path as its
                // path tells the browser to delete its stored auth cookie.
                authCookie.setMaxAge( 0 );
                authCookie.setHttpOnly( true ); // for most modern browsers this prevents JavaScript access of the cookie
                authCookie
                    .setPath( contextPath );
                // Secure is set only on HTTPS requests, so over plain HTTP the deleting cookie can
                // still be accepted by the browser.
                if ( request.isSecure() ) {
                    authCookie.setSecure( true );
                }
                response.addCookie( authCookie );

                final String returnLoc = request.getParameter( "return" ); //$NON-NLS-1$
                // The return target is followed only when it is relative or points at the same
                // host and port as the application; anything else falls back to /web.
                if ( null != returnLoc && isLocalLocation( returnLoc, request ) ) {
                    response.sendRedirect( returnLoc );
                }
                else {
                    response.sendRedirect( HttpRequestUtil.getAppRootUrl( request ) + "/web" ); //$NON-NLS-1$
                }
            }
        } // JTS use - show integrated logout page
        else if ( IInboundAuthConfig.AuthType.JTS == authType ) {
            final Cookie authCookie = new Cookie( "lqe.authIdentifier", "" ); //$NON-NLS-1$ //$NON-NLS-2$
            authCookie.setMaxAge( 0 );
            authCookie.setHttpOnly( true ); // for most modern browsers this prevents JavaScript access of the cookie
            authCookie.setPath( request.getContextPath() );
            if ( request.isSecure() ) {
                authCookie.setSecure( request.isSecure() );
            }
            response.addCookie( authCookie );

            // Unlike the other branches, this one does not redirect: it writes the logout page
            // into the current response.
            final RequestDispatcher rd = getServletContext().getRequestDispatcher( "/WEB-INF/web/logout.jsp" ); //$NON-NLS-1$
            rd.include( request, response );
        }
        else if ( IInboundAuthConfig.AuthType.CONTAINER == authType ) {
            // Instead of deleting the cookie, this branch replaces its value with a
            // logout-requested marker and sets no max age, so the cookie lasts for the browser
            // session.
            final Cookie authCookie = new Cookie( "lqe.authIdentifier", //$NON-NLS-1$
                "lqe.auth.inbound.cba.logoutRequested" ); //$NON-NLS-1$
            authCookie.setHttpOnly( true ); // for most modern browsers this prevents JavaScript access of the cookie
            authCookie.setPath( request.getContextPath() );
            response.addCookie( authCookie );
            response.sendRedirect( HttpRequestUtil.getAppRootUrl( request ) + "/web" ); //$NON-NLS-1$
        }
    }

    /**
     * Accepts a target that has neither a scheme nor an authority, such as /web/x. It also accepts
     * an http or https target whose host matches the application root's host, ignoring case, and
     * whose port is the same. A scheme-relative //other/x has an authority, so it goes on to the
     * host check. javascript:x fails the scheme test, and an unparsable URI returns false.
     */
    private static boolean isLocalLocation( final String location, final HttpServletRequest request ) {
        try {
            final URI target = new URI( location );
            if ( null == target.getScheme() && null == target.getRawAuthority() ) {
                return true;
            }
            final URI appRoot = new URI( HttpRequestUtil.getAppRootUrl( request ) );
            final String scheme = target.getScheme();
            if ( null != scheme && !"http".equalsIgnoreCase( scheme ) && !"https".equalsIgnoreCase( scheme ) ) { //$NON-NLS-1$ //$NON-NLS-2$
                return false;
            }
            return null != target.getHost() && target.getHost().equalsIgnoreCase( appRoot.getHost() )
                && portOf( target ) == portOf( appRoot );
        }
        catch ( final URISyntaxException e ) {
            return false;
        }
    }

    /**
     * Returns the explicit port, or the scheme default: 443 for https and 80 for anything else,
     * including a missing scheme.
     */
    private static int portOf( final URI uri ) {
        if ( uri.getPort() != -1 ) {
            return uri.getPort();
        }
        return "https".equalsIgnoreCase( uri.getScheme() ) ? 443 : 80; //$NON-NLS-1$
    }

    @Override
    protected String[] getAllowedMethods() {
        return new String[] { "GET" };
    }
}
