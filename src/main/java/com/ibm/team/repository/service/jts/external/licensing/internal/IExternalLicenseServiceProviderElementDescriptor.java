/*
 * Describes one contributed license service provider: its attributes, whether it issues tokens,
 * and its service extension. adaptProvider returns the provider implementation cast to a requested
 * class, or null when it is not an instance of that class.
 */
package com.ibm.team.repository.service.jts.external.licensing.internal;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;

public interface IExternalLicenseServiceProviderElementDescriptor {

    public static final String ELEMENT = "externalLicenseServiceProvider"; //$NON-NLS-1$
    /**
     * Attribute names read from the configuration element; id, name and type are required by the
     * registry's element check.
     */
    public static final String ID = "id"; //$NON-NLS-1$
    public static final String NAME = "name"; //$NON-NLS-1$
    public static final String DESCRIPTION = "description"; //$NON-NLS-1$
    public static final String TYPE = "type"; //$NON-NLS-1$

    String getId();

    String getName();

    String getDescription();

    String getType();

    boolean isTokenProvider();

    <T> T adaptProvider(Class<T> adapter) throws TeamServiceRegistryException;

    IExtensionServiceElementDescriptor<?> getServiceExtension();
}
