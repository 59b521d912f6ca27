package com.ibm.team.calm.foundation.web.client;

/**
 * This class defines the resource ID, Property ID, and other data that is used by the 
 * OSLC server part and client part.
 */
public interface CALMResourceProperties {

	/**
	 * This class defines resource properties for Service Provider role.
	 */
	public interface OslcServiceProviderProperties {
		// the resource ID for the OSLC service provider
		public static final String ID = "oslcServiceProvider"; //$NON-NLS-1$
	
		// "oslc:supportLinkDiscoveryViaLinkIndexProvider" property defined in the OSLC CALM core specification.
		public static final String PROPERTY_SUPPORT_LINK_DISCOVERY_VIA_LINK_INDEX_PROVIDER = "supportLinkDiscoveryViaLinkIndexProvider";
	}

	/**
	 * This class defines resource properties for Requirement Collection.
	 */
	public interface RequirementCollectionProperties {
		// the resource ID for "rmRequirementCollection" defined in calm_basics.rdf
		public static final String ID = "rmRequirementCollection"; //$NON-NLS-1$

		// "calm:uses" property defined in the OSLC CALM core specification.
		public static final String PROPERTY_USES = "uses";

		// "calm:implementedBy" property defined in the OSLC CALM core specification.
		public static final String PROPERTY_IMPLELEMTED_BY = "implementedBy";
	}

	/**
	 * This class defines resource properties for Resource Preview.
	 */
	public interface ResourcePreviewProperties {
		/**
		 * Preview keys use a "cr_" prefix, unlike the plain property IDs elsewhere in this file.
		 */
		public static final String PREVIEW_PROPERTY_TITLE = "cr_title"; //$NON-NLS-1$
		public static final String PREVIEW_PROPERTY_SHORT_TITLE = "cr_shortTitle"; //$NON-NLS-1$
	}

	/**
	 * PROPERTY_IMPLEMENTED_BY here holds the same string as
	 * RequirementCollectionProperties.PROPERTY_IMPLELEMTED_BY, so both name one property.
	 */
	public interface RequirementProperties {
		// the resource ID for "rmRequirement" defined in calm_basics.rdf
		public static final String ID = "rmRequirement"; //$NON-NLS-1$

		/**
		 * Property IDs are bare names with no namespace prefix, matching the other PROPERTY_
		 * constants.
		 */
		public static final String PROPERTY_TITLE = "title";

		public static final String PROPERTY_DESCRIPTION = "description";

		// "calm: implementedBy" property defined in the OSLC CALM core specification.
		public static final String PROPERTY_IMPLEMENTED_BY = "implementedBy";

		// "calm:serviceProvider" property defined in the OSLC CALM core specification.  The resource value must be a URL reference.
		public static final String PROPERTY_SERVICE_PROVIDER = "serviceProvider";
	}

	/**
	 * Keys for one link entry: the target URI and its display label.
	 */
	public interface LinkProperties {
		public static final String PROPERTY_URI = "uri"; //$NON-NLS-1$
		public static final String PROPERTY_LABEL = "label"; //$NON-NLS-1$
	}

	/**
	 * Only a resource ID is defined; there are no property keys for queries.
	 */
	public interface OslcQueryProperties {
		public static final String ID = "oslcQuery"; //$NON-NLS-1$

	}
}
