/*
 * Starts and stops the application's shared resources: init creates the common initializer from
 * the startup params and static context and runs it, and destroy closes the context's HTTP client
 * connections before handing teardown to that same common initializer.
 */
package com.ibm.team.lpa;

import com.ibm.team.jfs.app.IAppInitializer;
import com.ibm.team.jfs.app.IAppStaticContext;
import com.ibm.team.jfs.app.InitializationException;
import com.ibm.team.lpa.common.CommonContextUtil;
import com.ibm.team.lpa.common.CommonInitializer;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public class
    LPAInitializer
    implements IAppInitializer
{
    private static final long serialVersionUID = 1L;

    protected static final Log logger = LogFactory.getLog( LPAInitializer.class );


	public void
	init( HttpParams params, IAppStaticContext context )
			throws InitializationException, IOException
	{
        // Initialize common parts of application
        CommonInitializer.instance( params, context ).initialize();
	}


	public void destroy( HttpParams params, HttpContext context )
	{
		HttpClient client = CommonContextUtil.getHttpClient( context );
		// A context without a client is skipped; shutting the connection manager closes its pooled
		// connections before the common parts are released.
		if( client != null ) {
			client.getConnectionManager().shutdown();
		}

		CommonInitializer.instance().destroy( params, context );
	}
}
