package com.ibm.team.social.common.win32;

import com.ibm.team.social.common.Activator;
import com.ibm.team.social.common.contentlibrary.SiteCredentials;
import com.ibm.team.social.common.contentlibrary.SiteNetworkCredential;
import com.ibm.team.social.common.contentlibrary.SiteWebProxyData;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.net.proxy.IProxyData;

public class WebProxySettings
{
    public static SiteWebProxyData GetProxyData(final String url) 
    {
    	try
    	{
    		URL                      uri       = new URL(url);
    		final IProxyData         proxyData = Activator.getProxyData(uri.getHost(), uri.getProtocol());
    		final String             proxyHost;
    		
    		// To profile the messages between the client and the server,
    		// the use.fiddler system property can be specified on the command line as 
    		// "-vmargs ... -Duse.fiddler=true ..." (without quotes). 
    		// Collect the Fiddler trace from localhost:8888 by enabling its "decrypt HTTPS traffic" setting.
    		final boolean            enableFiddler    = Boolean.parseBoolean(System.getProperty("use.fiddler")); //$NON-NLS-1$
    		// When both are present, platform proxy data wins over the debugging proxy.
    		if (enableFiddler || proxyData != null)
    		{
    			// proxyHost is final so that the anonymous class below can return it from
    			// getAddress.
    			proxyHost = (proxyData != null ? getHostUri(proxyData) : "https://127.0.0.1:8888"); //$NON-NLS-1$
    			LOG.fine("Found proxy " + proxyHost + " for host " + uri); //$NON-NLS-1$ //$NON-NLS-2$
    			SiteWebProxyData proxySettings = new SiteWebProxyData()
				{
					@Override
					public String getHost()
					{
						return proxyData != null ? proxyData.getHost() : "127.0.0.1"; //$NON-NLS-1$
					}

					@Override
					public int getPort()
					{
					    return proxyData != null ? proxyData.getPort() : 8888;
					}
					
					@Override
					public SiteCredentials getCredentials()
					{
						// Credentials are offered only when both the user ID and the password are
						// set.
						if (proxyData == null || (proxyData.getUserId() == null || proxyData.getPassword() == null))
							return null;
						return new SiteCredentials()
						{
							public SiteNetworkCredential getCredential(String host, String realm) 
							{
								String username = proxyData.getUserId();
								String password = proxyData.getPassword();
								String domain = null;
								int    bsIndex = username.indexOf('\\');
								if (bsIndex > 0)
								{
									domain = username.substring(0, bsIndex);
									username = username.substring(bsIndex + 1);
								}
						        
						        return new SiteNetworkCredential(username, password, domain);
							}
						};							
					}
					
					@Override
					public String getAddress()
					{
						return proxyHost;
					}
				};
				return proxySettings;
    		} else {
    			LOG.fine("No proxy needed for host " + uri); //$NON-NLS-1$
    		}
    	}
    	catch (Throwable t)
    	{
            // Any failure, including a malformed URL, is logged here and falls through to return
            // null.
            LOG.log(Level.SEVERE, t.getMessage(), t);
    	}
    	    	    	
		return null;
    }

	private static String getHostUri(IProxyData proxyData) throws UnsupportedEncodingException 
    {
        String hostUri = "http://" + proxyData.getHost(); //$NON-NLS-1$
        if (proxyData.getPort() != -1)
            hostUri += ":" + proxyData.getPort(); //$NON-NLS-1$

        // Decode any percent-encoded sequences in the proxy address.
        return URLDecoder.decode(hostUri, "UTF-8"); //$NON-NLS-1$
    }

	public final static Logger LOG = Logger.getLogger(WebProxySettings.class.getName());
}
