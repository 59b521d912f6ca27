/*
 * Holds shared resource-type constants, most in the OSLC core namespace and one in the JP
 * namespace. Each constant is created once when the class loads, and resources such as
 * ServiceResource, PreviewResource and JazzCompactRenderingResource pass these instances to their
 * superclass. The class is only a constant holder and cannot be instantiated.
 */
package com.ibm.team.rtc.service.oslc.resources;

import com.ibm.team.rtc.service.oslc.IOslcResourceType;
import com.ibm.team.rtc.service.oslc.Namespaces;
import com.ibm.team.rtc.service.oslc.ResourceType;

public final class ResourceTypes {

    public static final IOslcResourceType SERVICE_TYPE = ResourceType.create( "Service", Namespaces.OSLC_CORE ); //$NON-NLS-1$
    public static final IOslcResourceType SERVICE_PROVIDER_TYPE = ResourceType.create( "ServiceProvider", Namespaces.OSLC_CORE ); //$NON-NLS-1$
    public static final IOslcResourceType SERVICE_PROVIDER_CATALOG_TYPE = ResourceType.create( "ServiceProviderCatalog", Namespaces.OSLC_CORE ); //$NON-NLS-1$
    public static final IOslcResourceType DIALOG_TYPE = ResourceType.create( "Dialog", Namespaces.OSLC_CORE ); //$NON-NLS-1$
    public static final IOslcResourceType CREATION_FACTORY_TYPE = ResourceType.create( "CreationFactory", Namespaces.OSLC_CORE ); //$NON-NLS-1$
    public static final IOslcResourceType QUERY_CAPIBILITY_TYPE = ResourceType.create( "QueryCapibility", Namespaces.OSLC_CORE ); //$NON-NLS-1$
    public static final IOslcResourceType PUBLISHER_TYPE = ResourceType.create( "Publisher", Namespaces.OSLC_CORE ); //$NON-NLS-1$
    public static final IOslcResourceType PREFIX_DEFINITION_TYPE = ResourceType.create( "PrefixDefinition", Namespaces.OSLC_CORE ); //$NON-NLS-1$
    public static final IOslcResourceType OAUTH_CONFIGURATION_TYPE = ResourceType.create( "OAuthConfiguration", Namespaces.OSLC_CORE ); //$NON-NLS-1$
	public static final IOslcResourceType COMPACT_TYPE = ResourceType.create( "Compact", Namespaces.OSLC_CORE ); //$NON-NLS-1$
	public static final IOslcResourceType PREVIEW_TYPE = ResourceType.create( "Preview", Namespaces.OSLC_CORE ); //$NON-NLS-1$
	
	/**
	 * Differs from COMPACT_TYPE in both namespace and local name, so the two are distinct types.
	 */
	public static final IOslcResourceType JP_COMPACT_RENDERING_TYPE = ResourceType.create( "CompactRendering", Namespaces.JP ); //$NON-NLS-1$

    /**
     * Private, so only reflection can reach it; throwing ensures that even then no instance is
     * created.
     */
    private ResourceTypes() {
    	throw new RuntimeException( "Do not create instances of " + getClass().getName() ); //$NON-NLS-1$
    }

}
