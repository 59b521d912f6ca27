/*
 * Checks that a base URL points at a server publishing root services: it appends '/rootservices',
 * asks RootServicesUtil for that document, and reports any failure as an InvalidConfigException.
 */
package com.ibm.team.lpa;

import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.lpa.common.IConfigValidator;
import com.ibm.team.lpa.common.InvalidConfigException;
import com.ibm.team.lpa.internal.nls.Messages;

import java.net.URI;

import org.apache.http.protocol.HttpContext;
import org.eclipse.osgi.util.NLS;

public class BaseUrlValidator
    implements IConfigValidator
{

    @Override
    public void validate( String input, HttpContext context ) throws InvalidConfigException
    {
        URI rootServicesUri = null;
        try
        {
            rootServicesUri = URI.create( input + "/rootservices"); //$NON-NLS-1$
            RootServicesUtil rsu = RootServicesUtil.instance( rootServicesUri.toString() );
            // A null URL from the utility counts as root services being unavailable.
            if( rsu.getUrl() == null ) {
                throw new InvalidConfigException( NLS.bind( Messages.getServerString( "BaseUrlValidator.RootServicesError" ), rootServicesUri ) ); //$NON-NLS-1$
            }
        }
        catch( Exception e )
        {
            // The check's own exception passes through without being wrapped again.
            if( e instanceof InvalidConfigException ) {
                throw (InvalidConfigException) e;
            }
            // A null URI means URI.create itself rejected the input, so there is no address to
            // name and the cause is wrapped as is.
            if( rootServicesUri != null ) {
                throw new InvalidConfigException( NLS.bind( Messages.getServerString( "BaseUrlValidator.RootServicesError" ), rootServicesUri ), e ); //$NON-NLS-1$
            }
            throw new InvalidConfigException( e );
        }
    }

}
