/*
 * Builds server URLs from a base held in static state, and caches the OAuth provider endpoints,
 * the bulk service URL and an HTTP client. The base is the repository location when one is set, or
 * else scheme, host and port, which default to https, localhost and 9443. The singleton works out
 * its provider and bulk URLs through getAbsoluteURL the first time each is asked for and keeps
 * them. So the location must be set before that first call, or the cached URLs keep the earlier
 * base.
 */
package com.ibm.team.enterprise.jfs.commons;

import com.ibm.team.jfs.app.http.client.HttpClientBuilder;
import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.oauth.OAuthProviderProperties;

public class Config 
{
	private static Config _INSTANCE = null;
	public static final String _DEFAULT_SCHEME = "https";
	public static final String _DEFAULT_HOST = "localhost";
	public static final int _DEFAULT_PORT = 9443;
	private static final String _OAUTH_REQUEST_TOKEN_URL = "oauth-request-token";
	private static final String _OAUTH_AUTHORIZE_URL = "oauth-authorize";
	private static final String _OAUTH_ACCESS_TOKEN_URL = "oauth-access-token";
	private static String _scheme = _DEFAULT_SCHEME;
	private static String _host = _DEFAULT_HOST;
	private static int _port = _DEFAULT_PORT;
	private static String _repositoryLocation;
	private static JazzHttpClient _jazzHttpClient = null;
	private OAuthProviderProperties _provider = null;
	private String _bulkServiceURL;
	
	@Deprecated
	public static void setServerProperties(String scheme, String host, int port)
	{
		_scheme = scheme;
		_host = host;
		_port = port;
	}
	public static void setRespositoryLocation(String location)
	{
		_repositoryLocation = location;
		if(!_repositoryLocation.endsWith("/"))
		{
			_repositoryLocation += "/";
		}
	}
	
	public static String getAbsoluteURL(String relativePath)
	{
		//if the path starts with a /, strip it as _repositoryLocation ends with a path
		if(relativePath.startsWith("/"))
		{
			relativePath = relativePath.substring(1);
		}
		if(_repositoryLocation != null)
		{
			return _repositoryLocation + relativePath;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(_scheme).append("://");
		sb.append(_host);
		sb.append(":").append(_port).append("/jazz/");
		sb.append(relativePath);
		return sb.toString();
	}
	public static String getHostPortURL()
	{
		String url = null;
		if(_repositoryLocation != null)
		{
			//We need to strip off everything but the scheme / host and port
			//if '://' is not in the repo location, it won't be used as a repo location
			int schemaIndex = _repositoryLocation.indexOf("://");
			if(schemaIndex > -1)
			{
				int index = _repositoryLocation.indexOf("/", schemaIndex + 3);
				if(index == -1)
				{
					// '/' not found, we assume the location is scheme://host:port
					url = _repositoryLocation;
				}
				else
				{
					url= _repositoryLocation.substring(0, index);
				}
			}
		}
		// This is reached when no location is set, or when the location has no "://".
		if(url == null)
		{
			StringBuilder sb = new StringBuilder();
			sb.append(_scheme).append("://");
			sb.append(_host).append(":").append(_port);
			url = sb.toString();
		}
		return url;
	}
	public static synchronized Config getInstance()
	{
		if(_INSTANCE == null)
		{
			_INSTANCE = new Config();
		}
		return _INSTANCE;
	}
	public OAuthProviderProperties getProvider()
	{
		// The three endpoint URLs come from whatever base is in effect on the first call. Later
		// location changes do not update them.
		if(_provider == null)
		{
			String oauthRequestTokenUrl = getAbsoluteURL(_OAUTH_REQUEST_TOKEN_URL);
			String oauthAuthorizeUrl = getAbsoluteURL(_OAUTH_AUTHORIZE_URL);
			String oauthAccessTokenUrl = getAbsoluteURL(_OAUTH_ACCESS_TOKEN_URL);
			_provider = new OAuthProviderProperties(oauthRequestTokenUrl, oauthAuthorizeUrl, oauthAccessTokenUrl);		}
		return _provider;
	}
	public String getBulkServiceURL()
	{
		if(_bulkServiceURL == null)
		{
			_bulkServiceURL = getAbsoluteURL("bulk");
		}
		return _bulkServiceURL;
	}	
	/**
	 * Build and cache a Jazz Http Client
	 */
	public static JazzHttpClient getJazzHttpClient()
	{
		// The client is built on the first call and then shared by every caller.
		if(_jazzHttpClient == null)
		{
			_jazzHttpClient = HttpClientBuilder.buildOAuthProviderClient();
		}
		return _jazzHttpClient;
	}
}
