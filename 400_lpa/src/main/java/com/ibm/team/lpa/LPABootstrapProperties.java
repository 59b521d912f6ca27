package com.ibm.team.lpa;

import com.ibm.team.lpa.common.clients.LpaPropertiesClient;
import com.ibm.team.lpa.internal.nls.Messages;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;

import net.galbenia.ajax.AbstractBootstrapProperties;

/**
 * LPA application's bootstrap properties. This class provides application's related information,
 * such as application name, version, description, etc. In addition, this class provides the
 * URl to the discovery service from which additional application related information can be
 * obtained.
 */
public class
    LPABootstrapProperties
    extends AbstractBootstrapProperties
{
    public
    LPABootstrapProperties()
    {}

    /* (non-Javadoc)
     * @see net.galbenia.ajax.AbstractBootstrapProperties#getDiscoveryServiceUrl()
     */
    @Override
    public
    String
    getDiscoveryServiceUrl( String contextPath )
    {
        try {
            if( LpaPropertiesClient.instance().getLpaProperties() == null ) {
                return null;
            }
            return LpaPropertiesClient.instance().getLpaProperties().getProperty( "com.ibm.team.lpa.app.jtsDiscoveryUrl" ); //$NON-NLS-1$
        } catch( IOException ex ) {
            // Ignore
        }
        return null;
    }

    /* (non-Javadoc)
     * @see net.galbenia.ajax.AbstractBootstrapProperties#getApplicationName()
     */
    @Override
    public
    String
    getApplicationName(
        Locale locale )
    {
        return Messages.getClientString( "LpaApplication_Label", createLocalesEnumeration( locale ) ); //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see net.galbenia.ajax.AbstractBootstrapProperties#getApplicationIdentifier()
     */
    @Override
    public
    String
    getApplicationIdentifier()
    {
        return "http://galbenia.net/application/lpa"; //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see net.galbenia.ajax.AbstractBootstrapProperties#getApplicationVersion()
     */
    @Override
    public
    String
    getApplicationVersion(
        Locale locale )
    {
        return "5.0"; //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see net.galbenia.ajax.AbstractBootstrapProperties#getApplicationDescription()
     */
    @Override
    public
    String
    getApplicationDescription(
        Locale locale )
    {
        return Messages.getClientString( "LpaApplication_Description", createLocalesEnumeration( locale ) ); //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see net.galbenia.ajax.AbstractBootstrapProperties#getApplicationIconUrl()
     */
    @Override
    public
    String
    getApplicationIconUrl()
    {
        String frontsideUrl = getFrontsideUrl();
        if(null != frontsideUrl) {
            return frontsideUrl + "/web/com.ibm.team.lpa.app/ui/graphics/icons/lpa_obj.png";
        } else {
            return ""; //$NON-NLS-1$
        }
    }

    public
    String
    getFrontsideUrl()
    {
        try {
            return LpaPropertiesClient.instance().getLpaProperties().getProperty( "com.ibm.team.jfs.app.context.frontside.url" ); //$NON-NLS-1$
        } catch( IOException e ) {
        }
        return null;
    }

    // creates an enumeration to be used for obtaining localized strings.
    private
    static
    Enumeration<Locale>
    createLocalesEnumeration(
        Locale locale )
    {
        final Locale finalLocale = locale;

        Enumeration<Locale> locales = new Enumeration<Locale>() {

            boolean hasMore = true;

            @Override
            public boolean
            hasMoreElements()
            {
                return hasMore;
            }

            @Override
            public Locale
            nextElement()
            {
                if(hasMore) {
                    hasMore = false;
                    return finalLocale;
                } else {
                    return null;
                }
            }
        };

        return locales;
    }
}
