package com.ibm.team.repository.service.compatibility;

import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.compatibility.util.http.ICrossServerHttpClientService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * This class provides some simple shared implementations
 *
 */
public abstract class AbstractCompatibilityService extends AbstractService {

    /**
     * Convenience method to build an http request and include oauth credentials and validate response.
     * @param request
     * @param expectedReturnType
     * @return
     * @throws TeamRepositoryException
     */
    protected <T> T send(HttpRequestBase request, Class<T> expectedReturnType) throws TeamRepositoryException {
        return getXServerHttpClientService().sendAndDeserialize(request, expectedReturnType);
    }

    /**
     * Support for Oauth authorize api which uses common auth as well as oauth
     * @param request
     * @param expectedReturnType
     * @return
     * @throws TeamRepositoryException
     */
    protected <T> T send3Legged(HttpRequestBase request, Class<T> expectedReturnType) throws TeamRepositoryException {
        return getXServerHttpClientService().send3LeggedAndDeserialize(request, expectedReturnType);
    }

    /**
     * Send a simple request and obtain the response if there were no errors
     * @param request
     * @return
     * @throws TeamRepositoryException
     */
    protected HttpResponse send(HttpRequest request) throws TeamRepositoryException {
        return getXServerHttpClientService().send(request);
    }

    /*
     * Send with explicit oauth props.
     */
    protected HttpResponse send(HttpRequest request, OAuthConsumerProperties props) throws TeamRepositoryException {
        return getXServerHttpClientService().sendWithOauth(request, props);
    }

    /**
     * The service is looked up on every call rather than held in a field.
     */
    protected ICrossServerHttpClientService getXServerHttpClientService() {
        return (ICrossServerHttpClientService) getService(ICrossServerHttpClientService.class);
    }
    
    private IServerDescriptionService getServerDescriptionService() {
    	return (IServerDescriptionService)getService(IServerDescriptionService.class);
    }

    /**
     * Given a URL and list of request parameters, produce
     * a fully encoded URL
     * @param baseUrl
     * @param params
     * @return
     */
    protected String encodeURL(String baseUrl, List<? extends NameValuePair> params){
        
        // URLEncodedUtils.format joins the pairs as name=value with '&' and form-encodes spaces as
        // '+'. A literal plus is already escaped as %2B at this point, so the replace below only
        // changes spaces. For example [(q,"a b"),(x,"1+2")] becomes "q=a%20b&x=1%2B2".
        String encodedString = URLEncodedUtils.format(params, "UTF-8");
        // spaces are encoded as %20 rather than +
        encodedString = encodedString.replace("+", "%20");
        
        // The query is always appended after a '?', so baseUrl must not already carry a query
        // string. An empty list gives a trailing bare "?".
        return baseUrl + "?" + encodedString;
    }

    /**
     * Encode a simple value
     *
     * @param value
     * @return
     * @throws TeamRepositoryException
     */
    protected String encode(String value) throws TeamRepositoryException  {
        try{
        
	        // The JVM always supports UTF-8, so the catch below only satisfies the checked
	        // exception. The '+' replacement is safe for the same reason as in encodeURL, since a
	        // literal plus comes out as %2B.
	        String encodedString = URLEncoder.encode(value, "UTF-8");
	        // spaces are encoded as %20 rather than +
	        encodedString = encodedString.replace("+", "%20");
	        return encodedString;
        
        }catch (UnsupportedEncodingException ex){
            throw new TeamRepositoryException(ex);
        }
    }
    
    /**
     * Close down the response objects, and the underlying stream
     * @param resp
     */
    protected static void finalizeResponse(HttpResponse resp){
        HttpResponseUtil.finalize(resp);
    }
    
    /**
     * Identify requests that are cachable via the caching http client
     * @param request
     */
    protected void enableCachingOnRequest(HttpRequestBase request){
        HttpParams params = request.getParams();
        // Without existing params a new BasicHttpParams is created, and line 130 attaches it.
        // Otherwise the existing object is modified in place, so its other parameters are kept.
        if (params == null){
            params = new BasicHttpParams();
        }
        // Only this parameter name links the request to the caching client, so it must match
        // exactly.
        params.setParameter("com.ibm.team.jfs.app.http.client.cachingEnabled", Boolean.TRUE);
        request.setParams(params);
    }
    
    /**
     * Shortcut to the server's configured JTS url
     * @return
     */
    protected String getJtsUrl() {
    	return getServerDescriptionService().getJazzTeamServerURI();
    }
    
    /*
     * Obtain Oauth props for a given url.  
     */
    public OAuthConsumerProperties getOauthConsumerProperties(String url) throws TeamRepositoryException{
        return getXServerHttpClientService().getOauthConsumerProperties(url);
    }
}
