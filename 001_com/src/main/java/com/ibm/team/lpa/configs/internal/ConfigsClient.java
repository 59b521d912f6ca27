/*
 * HTTP client for config resources whose create, update and delete methods pass a Config straight
 * to the inherited resource-client operations. Fetching goes through the inherited getResource
 * with the inner response handler, which checks the status, parses the body as XML and builds the
 * Config. The three URL getters delegate to the base class without change.
 */
package com.ibm.team.lpa.configs.internal;

import com.ibm.team.lpa.clients.internal.LastModifiedHelper;
import com.ibm.team.lpa.common.jfs.clients.AbstractResourceClient;
import com.ibm.team.lpa.common.jfs.clients.QueryClient;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.w3c.dom.Document;

import unnamed.HttpContext;
import unnamed.HttpException;
import unnamed.HttpParams;
import unnamed.HttpResponse;

public class ConfigsClient extends AbstractResourceClient
{	
    private QueryClient _queryClient;
	
	public ConfigsClient(HttpParams params, HttpContext context)
	{
		super(params, context, HTTP.JSON_CONTENT_TYPE, HTTP.JSON_CONTENT_TYPE);

        _queryClient = new QueryClient(params, context, this);
	}
	
	@Override
	public String getStorageUrl(HttpParams params, HttpContext context, String resourceName)
	{		
		return super.getStorageUrl(params, context, resourceName);		
	}
	
	@Override
	public String getFrontsideUrl(HttpParams params, HttpContext context, String resourceName)
	{
		return super.getFrontsideUrl(params, context, resourceName);		
	}
	
	@Override
	public String getPostUrl(HttpParams params, HttpContext context)
	{
		return super.getPostUrl(params, context);
	}
	
    /**
     * Like deleteConfig and updateConfig, returns the raw HttpResponse; callers such as
     * ConfigsService check its status themselves.
     */
    public HttpResponse createConfig(Config config, HttpParams params, HttpContext context) throws HttpException, IOException
    {
    	return create(config, params, context);
    }
    
    public HttpResponse deleteConfig(Config config, HttpParams params, HttpContext context) throws HttpException, IOException
    {
    	return delete(config, params, context);
    }

    public HttpResponse updateConfig(Config config, HttpParams params, HttpContext context) throws HttpException, IOException
    {
    	return update(config, params, context);
    }

	/**
	 * Gives the path part of a URI; getConfig uses it as the id of the fetched Config.
	 */
	protected String getPath(String uri)
	{
		return HTTP.getPath(uri);
	}
    
    /**
     * The handler below either reports an error or returns a Config whose id is the path of uri,
     * not the full uri.
     */
    public Config getConfig(String uri, HttpParams params, HttpContext context) throws HttpException, IOException
    {
    	return this.getResource(uri, new ConfigRecordResponseHandler(uri, getPath(uri)), params, context);        	
    	
    }    

	/**
	 * Keeps the requested URI and the derived resource name, both used in error reports and the
	 * name used for the Config.
	 */
	protected class ConfigRecordResponseHandler implements ResponseHandler<Config>
	{
		protected String _resourceName;
		protected String _about;
		
		public ConfigRecordResponseHandler(String about, String resourceName)
		{
			_about = about;
			_resourceName = resourceName;
		}
		
		@Override
		public Config handleResponse(HttpResponse response) throws ClientProtocolException, IOException
		{			
            int code = response.getStatusLine().getStatusCode();
        	
        	// 301 is accepted as success alongside 200, and the body is parsed as XML in both
        	// cases; any other status is reported through throwErrorBlock with 200 given as the
        	// expected code.
        	if ((code != HttpStatus.SC_OK)&& (code != HttpStatus.SC_MOVED_PERMANENTLY))
        	{            	
            	ErrorUtils.throwErrorBlock(_resourceName, _about, response, HttpStatus.SC_OK);
        	}          
                   
        	Document content = HttpResponseUtil.extractXML(response);
            
        	// Config.create runs validate, so a returned Config has passed it.
        	return Config.create(_resourceName, content);
		}
	}
	
	public boolean isConfigAdmin(Config config, String userUri, List<String> userRoles ,HttpContext httpContext){
		//TODO: Remove this stub implementation
		return true;
	}

	private static LastModifiedHelper lastModifiedHelper = new LastModifiedHelper();  	
	
}
