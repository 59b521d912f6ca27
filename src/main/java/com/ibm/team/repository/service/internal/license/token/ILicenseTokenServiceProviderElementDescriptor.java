package com.ibm.team.repository.service.internal.license.token;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.ILicenseTokenProviderService;

public interface ILicenseTokenServiceProviderElementDescriptor {




    
    /**
     * Name of the extension element that declares a token service provider.
     */
    public static final String ELEMENT = "licenseTokenServiceProvider"; //$NON-NLS-1$
    /**
     * Attribute names read from that element.
     */
    public static final String ID = "id"; //$NON-NLS-1$
    public static final String NAME = "name"; //$NON-NLS-1$
    public static final String DESCRIPTION = "description"; //$NON-NLS-1$


    /**
     * Descriptor through which this provider's ILicenseTokenProviderService instance is obtained.
     */
    public IExtensionServiceElementDescriptor<ILicenseTokenProviderService> getServiceExtensionElementDescriptor();


    
    /**
     * The id for this provider, it is defined as the Java class name of the type that implements the
     * ILicenseTokenProviderService implementation of this provider.
     * @return
     */
    public String getId();

    /**
     * The name of this provider
     * @return
     */
    public String getName();
    /**
     * The description of this provider
     * @return
     */
    public String getDescription();
    


}
