/*
 * Forwards a POST request to a repository REST service on behalf of a named Git user and relays
 * the answer back to the caller. A subclass maps the request path to a relative service path
 * through getServiceURL; perform_POST reads and decodes the body into a parameter map, checks it,
 * and calls invokeService. invokeService picks an OAuth token for the user in a fixed order: the
 * user's own token, then one found by email, then the admin token with an impersonateAs parameter
 * added. The target's status and body are copied into the servlet response, and the body is also
 * put into the result header.
 */
package com.ibm.team.git.auth.internal.service.impl;

import com.ibm.team.git.auth.internal.Config;
import com.ibm.team.git.auth.internal.GitOAuthHelper;
import com.ibm.team.git.auth.internal.HttpTransformUtil;
import com.ibm.team.git.auth.internal.TokenManager;
import com.ibm.team.git.common.GitCommonPlugin;
import com.ibm.team.git.common.internal.util.StringUtils;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.dto.OAuthConsumerRegistrationDTO;
import com.ibm.team.repository.service.internal.oauth.IOAuthRestService;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public abstract class AbstractGitInvokeService extends TeamRawService {

    /**
     * One logger shared by every instance and subclass; debug output is guarded so the format
     * strings are built only when debug is on.
     */
    private static final Log _trace = GitCommonPlugin.getComponentLogger();

    public AbstractGitInvokeService() {
        super();
    }

    public void perform_POST(String uri, HttpServletRequest request,
                             HttpServletResponse response) throws IOException {

        String serviceURL = null;
        // The assignment inside the condition sets serviceURL, so an empty path or one the
        // subclass does not map both take the else branch to http501return.
        if( uri!=null && uri.length()>0 && (serviceURL=this.getServiceURL(uri))!=null ) {

            // The whole form-encoded body is read and used as the parameter source, not the
            // servlet's own parameter parsing.
            String queryString = HttpTransformUtil.readAll(request.getInputStream());
            if( _trace.isDebugEnabled()) {
                _trace.debug(String.format("AbstractGitInvokeService.perform_POST(): uri = %s, service url = %s" , uri, serviceURL) );
                if( queryString!=null ) {
                    _trace.debug(String.format("AbstractGitInvokeService.perform_POST(): query string = %s" , queryString) );
                }
            }
            // The entire body is URL-decoded with the request's character encoding before it is
            // split into a map of name to value arrays.
            HashMap<String, String[]> queryMap = HttpTransformUtil.parseQueryString(URLDecoder.decode(queryString, request.getCharacterEncoding()));
            response.setCharacterEncoding(HttpUtil.CharsetEncoding.UTF8.toString());
            // Both overloads must pass, the single gitUser value and the invoke-service header;
            // otherwise the caller gets a 400 with the localized message.
            if( this.validate(queryMap) && this.validate(request)) {
                // An empty mapped path passes the check above but is skipped here, so this method
                // then sets neither a status nor a body.
                if( !StringUtils.IsNullOrEmpty(serviceURL) ) {
                    ArrayList<Map.Entry<String, String>> headers = new ArrayList<Map.Entry<String, String>>();
                    String value = request.getHeader("Accept");
                    // The caller's Accept header is passed on to the target, or JSON when the
                    // caller sent none.
                    HttpTransformUtil.addHeader(headers, "Accept",
                            value==null ? HttpUtil.MediaType.JSON.toString(): value);
                    try{

                        HttpResponse resultStatus = this.invokeService(this.getPublicRepositoryURL(), serviceURL, queryMap, headers);
                        // The target's HTTP status is mirrored to the caller even when the body
                        // below cannot be read.
                        response.setStatus(resultStatus.getStatusLine().getStatusCode());
                        String responseStr = getResultContent(resultStatus);
                        if( null!=responseStr ) {
                            if( _trace.isDebugEnabled()) {
                                _trace.debug(String.format("AbstractGitInvokeService.perform_POST(): response = %s" , responseStr) );
                            }
                            response.setCharacterEncoding("UTF-8");
                            response.setContentType("text/json");
                            // The same text is sent both as a header and as the body, so a client
                            // can read the result from either one.
                            response.setHeader(ServiceConstants.HEADER_INVOKE_RESULT, responseStr);
                            response.getWriter().write(responseStr);
                        }

                    }catch(TeamRepositoryException e){
                        _trace.error("AbstractGitInvokeService.perform_POST(): exception", e);
                        // The status comes from the exception's data; invokeService puts 403 there
                        // when it has no token or consumer key.
                        response.setStatus((Integer)e.getData());
                        response.setHeader(ServiceConstants.HEADER_INVOKE_RESULT, e.getMessage());
                        if( null!=e.getMessage() )
                            response.getWriter().write(e.getMessage());
                    }
                }
            } else {
                _trace.error("AbstractGitInvokeService.perform_POST(): invalid request");
                response.setStatus(400);
                response.setHeader(ServiceConstants.HEADER_INVOKE_RESULT, Messages.GitInvokeService_0);
                response.getWriter().write(Messages.GitInvokeService_0);
            }

        } else {
            _trace.error( String.format("AbstractGitInvokeService.perform_POST(): invalid uri %s", uri) );
            this.http501return(request, response);
        }

    }

    /**
     * Reads the target's body as UTF-8 text. It returns null when there is no response or entity,
     * or when reading fails; failures are only logged, and perform_POST then writes no body.
     */
    private String getResultContent(HttpResponse response) {
        String responseStr = null;
        if( null!=response ) {
            HttpEntity entity = response.getEntity();
            if( null!=entity ) {
                try {
                    responseStr = EntityUtils.toString(entity, "UTF-8");
                } catch (ParseException e) {
                    _trace.error("AbstractGitInvokeService.getResultContent(): parse exception", e);
                } catch (IOException e) {
                    _trace.error("AbstractGitInvokeService.getResultContent(): IO exception", e);
                }
            }
        }
        return responseStr;
    }

    /**
     * Maps a request path to a service path relative to the repository URL, or null when the path
     * is not supported.
     */
    abstract String getServiceURL(String uri);

    /**
     * Only the presence of the header is checked, so any value, even an empty one, passes.
     */
    protected boolean validate(HttpServletRequest request) {
        String invokeServiceHeader = request.getHeader(ServiceConstants.HEADER_INVOKE_SERVICE);
        if( null!=invokeServiceHeader ) {
            return true;
        }

        return false;
    }

    /**
     * Sends an OAuth-signed POST to baseURL plus serviceURL and returns the target's response. It
     * throws TeamRepositoryException with data 403 when no token or consumer key is found.
     */
    protected HttpResponse invokeService(String baseURL, String serviceURL, HashMap<String, String[]> queryMap, ArrayList<Map.Entry<String, String>> headers) throws TeamRepositoryException{
        // The two parts are joined as they are, with no separator added between them.
        serviceURL = baseURL + serviceURL;

        // Indexing [0] relies on validate(HashMap) having already confirmed exactly one gitUser
        // value.
        String user = queryMap.get(ServiceConstants.KEY_USER)[0];
        OAuthAccessToken token = TokenManager.getInstance().fetchUserToken(user);
        // Example: a gitUser value containing '@' that has no stored token is then looked up as an
        // email address; a value without '@' skips this step.
        if( token==null && user.contains("@") )
            token = TokenManager.getInstance().fetchTokenFromEmail(user);
        if( token==null ) {
            token = TokenManager.getInstance().fetchAdminToken();
            // With the admin token the call runs as the admin, and the caller's map gains
            // impersonateAs set to the requested user, so that parameter is forwarded too.
            queryMap.put(ServiceConstants.PARAM_IMPERSONATE_AS, new String[]{user});
        }
        if( token!=null ) {
            String consumerKey = getConsumerKey();
            if( consumerKey!=null ) {
                // The OAuth configuration points at the repository's root services document and
                // the registered Git consumer key.
                Config config = new Config(baseURL + ServiceConstants.CONST_ROOT_SERVICES, consumerKey);
                return GitOAuthHelper.executeAsUser(token, config, serviceURL, "POST",
                        queryMap.entrySet(), headers);
            }
        }
        // Reached when even the admin token is missing, or when the Git consumer is not
        // registered.
        _trace.error("AbstractGitInvokeService.invokeService(): invalid token or consumer key");
        TeamRepositoryException ex = new TeamRepositoryException(Messages.GitInvokeService_1);
        ex.setData(403);
        throw ex;
    }

    /**
     * Passes only when gitUser is present exactly once; a missing or repeated gitUser makes
     * perform_POST answer 400.
     */
    protected boolean validate(HashMap<String, String[]> queryMap) {
        String[] matchedKey = queryMap.get(ServiceConstants.KEY_USER);
        if( null!=matchedKey && matchedKey.length==1 ) {
            return true;
        }
        return false;
    }

    /**
     * Returns the key of the first registered OAuth consumer whose name matches the Git consumer
     * name, or null when none matches.
     */
    protected String getConsumerKey() throws TeamRepositoryException {
        IOAuthRestService oauthRestService = (IOAuthRestService) getService(IOAuthRestService.class);
        for( OAuthConsumerRegistrationDTO consumer : oauthRestService.getConsumers() ) {
            if( Config.GIT_CONSUMER_KEY_NAME.equals(consumer.getName())) {
                return consumer.getKey();
            }
        }
        _trace.error("AbstractGitInvokeService.getConsumerKey(): could not get consumer key");
        return null;
    }

}
