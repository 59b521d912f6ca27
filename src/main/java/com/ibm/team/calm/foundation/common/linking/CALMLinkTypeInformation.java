package com.ibm.team.calm.foundation.common.linking;

import com.ibm.team.calm.foundation.common.Property;
import com.ibm.team.calm.foundation.common.ServiceProvider;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription.ResourcePropertyDescription;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription.ResourceVersion;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.process.common.IProjectLink;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * Information relating to specific link types that are used with CALM
 * 
 * 
 */
public class CALMLinkTypeInformation {

	/**
	 * Structure for describing back-links tracked on an OSLC provider resource
	 */
	public static class BackLinkElement {

		/**
		 * The property is kept as namespace and name and turned back into a QName on demand.
		 */
		private final Property fProperty;
		private final String fVersion;

		/**
		 * Creates a back link element definition
		 * 
		 * @param property
		 *            the property (qualified name)
		 * @param version
		 *            the resource version
		 */
		BackLinkElement(Property property, String version) {
			this.fProperty = property;
			this.fVersion = version;
		}

		/**
		 * Creates a back link element from a qualified name
		 * 
		 * @param qualifiedName
		 * @param version
		 */
		public BackLinkElement(QName qualifiedName, String version) {
			// Only namespace URI and local part are kept; a prefix on the given QName is not
			// retained.
			this(new Property(qualifiedName.getNamespaceURI(), qualifiedName.getLocalPart()), version);
		}

		/**
		 * Returns the qualified name of the property representing this
		 * back-link
		 * 
		 * @return the qualified name
		 */
		public QName getQualifiedName() {
			// A new QName is built on each call, with no prefix.
			return new QName(fProperty.getNamespaceURI(), fProperty.getName());
		}

		/**
		 * Returns the name of the property representing this
		 * back-link
		 * 
		 * @return the type id
		 */
		public String getTypeId() {
			// The local name alone, without namespace, serves as the type id.
			return fProperty.getName();
		}

		/**
		 * Returns the namespace URI of the property representing this
		 * back-link
		 * 
		 * @return the namespace URI
		 */
		public String getNamespaceURI() {
			return fProperty.getNamespaceURI();
		}

		/**
		 * Returns the resource version where this back-link is defined
		 * 
		 * @return the resource version
		 */
		public String getVersion() {
			return fVersion;
		}

	}

	// Our data
	private final ILinkType fItemLinkType;
	private final String fProjectLinkType;
	private final String fTargetResourceId;
	private final String fTargetResourceBackLinkProperty;
	private final boolean fSupportsLocalLinks;
	/**
	 * An empty picker list means only default pickers apply, and "*" in it accepts any picker.
	 */
	private final List<String> fSelectionPickerIds;
	private final List<String> fCreationPickerIds;

	/**
	 * Creates a new link type information object
	 * 
	 * @param itemLinkType
	 * @param projectLinkType
	 * @param targetResource
	 * @param targetResourceBackLinkProperty
	 * @param selectionPickerIds
	 * @param creationPickerIds
	 * @param supportsLocalLinks
	 */
	CALMLinkTypeInformation(ILinkType itemLinkType, String projectLinkType, String targetResource, String targetResourceBackLinkProperty,
			List<String> selectionPickerIds, List<String> creationPickerIds, boolean supportsLocalLinks) {
		this.fItemLinkType = itemLinkType;
		this.fProjectLinkType = projectLinkType;
		this.fTargetResourceId = targetResource;
		this.fTargetResourceBackLinkProperty = targetResourceBackLinkProperty;
		this.fSelectionPickerIds = selectionPickerIds;
		this.fCreationPickerIds = creationPickerIds;
		this.fSupportsLocalLinks = supportsLocalLinks;
	}

	/**
	 * Returns the link type Id of the traceability link
	 * 
	 * @return the link type id
	 */
	public String getItemLinkTypeId() {
		return fItemLinkType.getLinkTypeId();
	}

	/**
	 * Returns the item link type definition
	 * 
	 * @return the item link type
	 */
	public ILinkType getItemLinkType() {
		return fItemLinkType;
	}

	/**
	 * Checks whether the given back-link feature of the inverse link is present
	 * on the OSLC resource for the given resource version
	 * 
	 * @param version
	 *            the resource version to consider
	 * @return whether there there is a back-link feature
	 */
	public boolean hasBackLinkElement(String version) {
		// A null back-link property means the link type keeps no back-links, for every version.
		if (fTargetResourceBackLinkProperty == null)
			return false;

		// Get the resource description
		ResourceVersion resourceDescription = getTargetResourceDescription().getResourceVersion(version);
		// An unknown version has no description and so no back-link.
		if(resourceDescription != null) {
			if(resourceDescription.getResourcePropertyDescription(fTargetResourceBackLinkProperty) != null) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Check whether any of the versions specifies the given property as back-link
	 * 
	 * @return
	 */
	public boolean hasBackLinkElement() {
		if (fTargetResourceBackLinkProperty == null)
			return false;

		// Get the resource description
		List<ResourceVersion> resourceVersions = getTargetResourceDescription().getResourceVersions();
		for(ResourceVersion resourceVersion : resourceVersions) {
			if(resourceVersion.getResourcePropertyDescription(fTargetResourceBackLinkProperty) != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the back-link property definition (a qualified name) for inverse
	 * traceability links in the OSLC resource for the given resource version
	 * 
	 * @param version
	 *            the resource version to consider
	 * @return the back-link element or null if none is defined
	 */
	public BackLinkElement getBackLinkElement(String version) {
		// Null rather than an exception when there is no property or the version is unknown.
		if (fTargetResourceBackLinkProperty == null)
			return null;
		
		ResourceVersion resourceVersion = getTargetResourceDescription().getResourceVersion(version);
		if(resourceVersion != null) {
			ResourcePropertyDescription propertyDesc = resourceVersion.getResourcePropertyDescription(fTargetResourceBackLinkProperty);
			if(propertyDesc != null) {
				// The version is taken from the matching resource version, not from the argument.
				return new BackLinkElement(propertyDesc.getProperty(), resourceVersion.getVersion());
			}
		}
		return null;
	}

	/**
	 * Returns the back-link property definition(s) (a qualified name) for
	 * inverse traceability links in the OSLC tracked resource(s). There is one
	 * entry for each version which defines the property.
	 * 
	 * @return the back-link elements (possibly empty if none available)
	 */
	public List<BackLinkElement> getBackLinkElements() {
		// The shared empty list is immutable; callers must not add to it.
		if (fTargetResourceBackLinkProperty == null)
			return Collections.emptyList();

		// Get the resource description
		List<ResourceVersion> resourceVersions = getTargetResourceDescription().getResourceVersions();
		// One entry per version that defines the property; versions without it are left out.
		ArrayList<BackLinkElement> res = new ArrayList<BackLinkElement>(resourceVersions.size());
		for(ResourceVersion resourceVersion : resourceVersions) {
			ResourcePropertyDescription propertyDesc = resourceVersion.getResourcePropertyDescription(fTargetResourceBackLinkProperty);
			if(propertyDesc != null) {
				res.add(new BackLinkElement(propertyDesc.getProperty(), resourceVersion.getVersion()));
			}
		}
		return res;
	}

	/**
	 * Returns the identifier of the RTC project link type used to store the
	 * traceability information
	 * 
	 * @return the project link type id
	 */
	public String getProjectLinkType() {
		return fProjectLinkType;
	}

	/**
	 * Returns the identifier of the CALM resource description of the provider
	 * resource to link to
	 * 
	 * @return the target resource id
	 */
	public String getTargetResourceId() {
		return fTargetResourceId;
	}

	/**
	 * Returns the back-link property that is maintained for inverse
	 * link on the tracked OSLC resource (may be null if back-links not
	 * supported)
	 * 
	 * @return the target resource back-link property
	 */
	public String getTargetResourceBackLinkProperty() {
		return fTargetResourceBackLinkProperty;
	}

	/**
	 * Returns whether the provider supports local links.
	 * 
	 * @return whether local provider links are supported
	 */
	public boolean supportsLocalLinks() {
		return fSupportsLocalLinks;
	}

	/**
	 * Returns the OSLC domain identifying the tool protocol.
	 * 
	 * @return the protocol
	 */
	public String getProtocolId() {
		return getTargetResourceDescription().getOSLCDomain();
	}

	/**
	 * Returns the target resource description. This is the description
	 * of the OSLC tracked resource.
	 * 
	 * @return the resource description
	 */
	public OSLCResourceDescription getTargetResourceDescription() {
		// Looked up in the registry on every call, not cached.
		return OSLCResourceDescriptionRegistry.getInstance().getResourceDescription(getTargetResourceId());
	}

	/**
	 * Returns the type of source item which this link type can be used on
	 * 
	 * @return the source item type
	 */
	public IItemType getSourceItemType() {
		return getItemLinkType().getSourceEndPointDescriptor().getReferencedItemType();
	}

	/**
	 * Tests whether this link type information supports the given picker
	 * description.
	 * 
	 * @param pickerDescription
	 *            the picker description to check
	 * @return whether the given picker can be used with this link type
	 * information
	 */
	public boolean supportsPicker(final PickerDescription pickerDescription) {
		
		// Retrieve the extension-provided picker ids supported
		List<String> pickerIds = getPickerIds(pickerDescription.getPickerType());
		// Without configured ids only the default picker is accepted.
		if(pickerIds.isEmpty()) {
			// Just check for default
			return pickerDescription.isDefault();
		}

		// check for wildcard match
		if(pickerIds.contains("*")) { //$NON-NLS-1$
			return true;
		}
		
		// Check for match
		for(String identifier : pickerDescription.getIdentifiers()) {
			// Any one identifier of the picker matching a configured id is enough.
			if(pickerIds.contains(identifier)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tests whether this link type information supports a OSLC picker service
	 * description for their target resource.
	 * 
	 * @return whether a CALM picker service description can be loaded for this
	 * target resource.
	 */
	public boolean hasPickerServiceDescriptionForTarget() {
		OSLCResourceDescription description = getTargetResourceDescription();
		// The registry may yield no description for the target id.
		if(description != null && description.hasPickerServiceDescription()) {
			return true;
		}
		return false;
	}

	/**
	 * Tests whether this link type has picker configurations registered in an
	 * extension for the given type
	 * 
	 * @param pickerType
	 *            the picker type to test
	 * @return whether a configuration for the requested picker type exists
	 */
	public boolean hasPickerConfiguration(OSLCResourceDescription.PickerType pickerType) {
		return !getPickerIds(pickerType).isEmpty();
	}

	/* Returns the picker extension point identifiers for the given picker type */
	public List<String> getPickerIds(OSLCResourceDescription.PickerType pickerType) {
		// Switching on a null picker type throws a NullPointerException.
		switch (pickerType) {
		case SELECTION:
			return fSelectionPickerIds;
		case CREATION:
			return fCreationPickerIds;
		default:
			// Any picker type besides SELECTION and CREATION is rejected.
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Returns the collection of service providers registered for this link type. 
	 * This includes both local and remote service providers which are 
	 * configured for this link type.
	 * 
	 * @param linkingContext the linking context to use
	 * @return a collection of service providers ( will be empty, but never null).
	 * @throws TeamRepositoryException 
	 */
	public Collection<ServiceProvider> getServiceProviders(final IProjectLinkingContext linkingContext) throws TeamRepositoryException {
		// Build list
		ArrayList<ServiceProvider> result = new ArrayList<ServiceProvider>();
		
		// Iterate over project linking context to add service providers
		for(IProjectLink projectLink : linkingContext.getActiveProjectLinks()) {
			// A project link becomes a provider only when its link type equals this one's project
			// link type.
			if(projectLink.getLinkType().equals(getProjectLinkType())) {
				result.add(new ServiceProvider(this, projectLink));
			}
		}
	
		// Add service provider for local project link where available
		if(supportsLocalLinks()) {
			// Get the current project itself
			final ILocalProjectLink localProjectLink = linkingContext.getLocalProjectLink(getProtocolId());
			// The local provider is added only when the context has a local project link for this
			// protocol, and always after the remote ones.
			if (localProjectLink != null) {
				result.add(new ServiceProvider(this, localProjectLink));
			}
		}

		return result;
	}

	/**
	 * Returns the collection of service providers registered for this link type
	 * among the given active project links. Local service providers are not
	 * included.
	 * 
	 * @param activeProjectLinks the active project links to use (allows for faster determination of service providers)
	 * @return a collection of service providers ( will be empty, but never null).
	 */
	public Collection<ServiceProvider> getServiceProviders(final Collection<IProjectLink> activeProjectLinks) {
		// Build list
		ArrayList<ServiceProvider> result = new ArrayList<ServiceProvider>();
		
		// Iterate over the given project links to add service providers
		for(IProjectLink projectLink : activeProjectLinks) {
			// Unlike the context-based overload, the local provider is never added here.
			if(projectLink.getLinkType().equals(getProjectLinkType())) {
				result.add(new ServiceProvider(this, projectLink));
			}
		}
	
		return result;
	}

	/**
	 * Checks whether at least one service provider is registered. In comparison to 
	 * getServiceProviders(..) this call is more efficient as it stops the service 
	 * provider search once one has been found.
	 * 
	 * @param activeProjectLinks the active project links to use (allows for faster determination of service providers)
	 * @return whether local links are supported or at least one project link matches this link type
	 */
	public boolean hasServiceProviders(final Collection<IProjectLink> activeProjectLinks) {
		// True whenever local links are supported, without checking for an actual local project
		// link, so it can be true while getServiceProviders returns an empty list.
		if(supportsLocalLinks()) {
			return true;
		}
		for(IProjectLink projectLink : activeProjectLinks) {
			if(projectLink.getLinkType().equals(getProjectLinkType())) {
				return true;
			}
		}
		return false;
	}
}
