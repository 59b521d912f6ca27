package com.ibm.team.lpa;

import com.ibm.team.jfs.app.IDestroyer;
import com.ibm.team.jfs.app.IRestServiceInitializer;
import com.ibm.team.jfs.app.InitializationException;
import com.ibm.team.lpa.common.CommonContextUtil;
import com.ibm.team.lpa.common.CommonInitializer;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * Application context initializer. Nothing is set up on init;
 * {@link #destroy(HttpParams, HttpContext)} shuts down the context's
 * HTTP client and releases the common application resources.
 */
public class
    LPAContextInitializer
    implements IRestServiceInitializer, IDestroyer
{
	protected static final Log logger = LogFactory.getLog( LPAContextInitializer.class );

	public void init( HttpParams params, HttpContext context ) throws InitializationException, IOException {

	}

	public void destroy( HttpParams params, HttpContext context )
	{
		HttpClient client = CommonContextUtil.getHttpClient( context );
		if( client != null ) {
			client.getConnectionManager().shutdown();
		}

		CommonInitializer.instance().destroy( params, context );
	}
}
