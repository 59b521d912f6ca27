/*
 * Builds a process-wide map from OSLC resource id to OSLCResourceDescription by reading the
 * oslcResourceDescriptions extension point when getInstance is first called. The inner reader
 * turns each contributed extension into an OSLCResourceDescriptor, whose processChild handles that
 * extension's children. An ns element fills a prefix-to-URI map, and each oslcResource element
 * becomes a description with per-version ServiceDescription and ResourceVersion entries, sorted
 * newest first and stored through addResourceDescription. Prefixes are resolved against the map as
 * it stands when an oslcResource is processed, so ns entries must come before the resources that
 * use them in the same extension. Duplicated or malformed configuration is logged; the first
 * duplicate or the remaining valid entries are kept.
 */
package com.ibm.team.calm.foundation.common.linking;

import com.ibm.team.calm.foundation.common.CustomNamespaceContext;
import com.ibm.team.calm.foundation.common.Property;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription.AbstractResourceVersion;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription.FilterServiceDescription;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription.PickerServiceDescription;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription.PickerType;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription.PropertyType;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription.ResourcePropertyDescription;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription.ResourceVersion;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription.ServiceDescription;
import com.ibm.team.foundation.common.util.FoundationLog;
import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Central registry for all resource descriptions exposed by OSLC providers.
 */
public class OSLCResourceDescriptionRegistry {
	
	/**
	 * Domain prefixes for OSLC resources; PickerDescription compares its result namespace against
	 * these to choose which built-in label list to search.
	 */
	public static final String CORE_DOMAIN = "oslc"; //$NON-NLS-1$
	public static final String AM_DOMAIN = "oslc_am"; //$NON-NLS-1$
	public static final String CM_DOMAIN = "oslc_cm"; //$NON-NLS-1$
	public static final String QM_DOMAIN = "oslc_qm"; //$NON-NLS-1$
	public static final String RM_DOMAIN = "oslc_rm"; //$NON-NLS-1$
	public static final String SCM_DOMAIN = "oslc_scm"; //$NON-NLS-1$
	
	/**
	 * Inner reader tied to this registry instance, so the descriptors it creates can add to this
	 * registry's map.
	 */
	private class OSLCResourceExtensionRegistryReader extends ExtensionRegistryReader<OSLCResourceDescriptor>
	{
		private static final String EXTENSION_POINT_ID = "oslcResourceDescriptions"; //$NON-NLS-1$
		
		OSLCResourceExtensionRegistryReader()
		{
			super("com.ibm.team.calm.foundation.common", EXTENSION_POINT_ID); //$NON-NLS-1$
		}

		@Override
		protected OSLCResourceDescriptor handleExtensionAdded(IConfigurationElement element) throws TeamServiceRegistryException {
			return new OSLCResourceDescriptor(element);
		}

		@Override
		protected void handleExtensionRemoved(IConfigurationElement element, OSLCResourceDescriptor descriptor) throws TeamServiceRegistryException {
			descriptor.remove();
		}
		
	} // class OSLCResourceExtensionRegistryReader
	
	private static final FoundationLog LOGGER = FoundationLog.getLog(ExtensionRegistryReader.class);

	/**
	 * Keyed by resource id; a later description with the same id replaces the earlier one, and
	 * looking up an id nobody registered returns null.
	 */
	private final Map<String, OSLCResourceDescription> fResourceDescriptions = new HashMap<String, OSLCResourceDescription>();
	
	/**
	 * Created lazily; access is guarded by the class lock taken in getInstance.
	 */
	private static OSLCResourceDescriptionRegistry fgInstance;
	
	/**
	 * @return The singleton instance of the OSLC resource description registry
	 */
	public synchronized static OSLCResourceDescriptionRegistry getInstance() {
		// Creation and initialize both run under the class lock, so concurrent first callers share
		// one instance and no other caller gets it before initialize has returned.
		if(fgInstance == null) {
			fgInstance = new OSLCResourceDescriptionRegistry();
			fgInstance.initialize();
		}
		return fgInstance;
	}
	
	/**
	 * Private singleton constructor.
	 */
	private OSLCResourceDescriptionRegistry() {
		// intentionally left blank for singleton initialization
	}
	
	/**
	 * @param resourceId
	 * @return The resource description that is registered for the given resource id
	 */
	public OSLCResourceDescription getResourceDescription(String resourceId) {
		return fResourceDescriptions.get(resourceId);
	}
	
	/**
	 * Reads all registered resource descriptions and initializes this registry.
	 */
	private void initialize() {
		// The reader is started once, from getInstance; descriptions reach the map only through
		// addResourceDescription, which the reader's descriptors call.
		new OSLCResourceExtensionRegistryReader().start();
	}
	
	/**
	 * Adds the given resource description to the registry.
	 * 
	 * @param description
	 * 			The resource description to add
	 */
	private void addResourceDescription(OSLCResourceDescription description) {
		fResourceDescriptions.put(description.getResourceId(), description);
	}
	
	/**
	 * Parses one contributed oslcResources element. fNamespaces is per-descriptor state shared by
	 * processChild and createResourceVersion, so prefixes resolve only against ns entries from the
	 * same extension.
	 */
	private class OSLCResourceDescriptor extends AbstractElementDescriptor {

		private static final String ELEMENT = "oslcResources"; //$NON-NLS-1$
		private static final String NS_ELEMENT = "ns"; //$NON-NLS-1$
		private static final String VERSION_ELEMENT = "version"; //$NON-NLS-1$
		private static final String OSLC_RESOURCE_DESC_ELEMENT = "oslcResource"; //$NON-NLS-1$
		private static final String SERVICE_DESC_ELEMENT = "serviceDescription"; //$NON-NLS-1$
		private static final String RESOURCE_VERSION_ELEMENT = "resourceVersion"; //$NON-NLS-1$
		private static final String PICKER_DESC_ELEMENT = "pickerDescription"; //$NON-NLS-1$
		private static final String FILTER_DESC_ELEMENT = "filterDescription"; //$NON-NLS-1$
		private static final String BACK_LINK_OPERATION_ELEMENT = "backLinkOperation"; //$NON-NLS-1$
		private static final String RESOURCE_UPDATER_ELEMENT = "resourceUpdater"; //$NON-NLS-1$
		private static final String PROPERTY_ELEMENT = "property"; //$NON-NLS-1$

		private static final String ATTR_TYPE = "type"; //$NON-NLS-1$
		private static final String ATTR_BASE_PATH = "basePath"; //$NON-NLS-1$
		private static final String ATTR_PICKER_URL_PATH = "pickerURLPath"; //$NON-NLS-1$
		private static final String ATTR_FILTER_URL_PATH = "filterURLPath"; //$NON-NLS-1$
		private static final String ATTR_DIALOG_TITLE_PATH = "dialogTitlePath"; //$NON-NLS-1$
		private static final String ATTR_TITLE_PATH = "titlePath"; //$NON-NLS-1$
		private static final String ATTR_LABEL_PATH = "labelPath"; //$NON-NLS-1$
		private static final String ATTR_WIDTH_HINT_PATH = "widthHintPath"; //$NON-NLS-1$
		private static final String ATTR_HEIGHT_HINT_PATH = "heightHintPath"; //$NON-NLS-1$
		private static final String ATTR_IS_DEFAULT_PATH = "isDefaultPath"; //$NON-NLS-1$
		private static final String ATTR_ID_PATH = "idPath"; //$NON-NLS-1$
		private static final String ATTR_USAGE_PATH = "usagePath"; //$NON-NLS-1$
		private static final String ATTR_RETURN_PROTOCOL = "returnProtocol"; //$NON-NLS-1$
		private static final String ATTR_ID = "id"; //$NON-NLS-1$
		private static final String ATTR_URI = "uri"; //$NON-NLS-1$
		private static final String ATTR_RESOURCE_ID = "resourceId"; //$NON-NLS-1$
		private static final String ATTR_RESOURCE_LABEL = "resourceLabel"; //$NON-NLS-1$
		private static final String ATTR_RESOURCE_OSLC_DOMAIN = "oslcDomain"; //$NON-NLS-1$
		private static final String ATTR_NAME = "name"; //$NON-NLS-1$
		private static final String ATTR_NS = "ns"; //$NON-NLS-1$
		private static final String ATTR_CONTENT_TYPE = "contentType"; //$NON-NLS-1$
		private static final String ATTR_ELEMENT_NAME = "elementName"; //$NON-NLS-1$
		private static final String ATTR_ELEMENT_NAMESPACE = "elementNamespace"; //$NON-NLS-1$
		private static final String ATTR_HTTP_HEADER = "httpHeader";
		private static final String ATTR_HTTP_HEADER_KEY = "key";
		private static final String ATTR_HTTP_HEADER_VALUE = "value";
		
		private static final String TYPE_SELECTION = "selection"; //$NON-NLS-1$
		private static final String TYPE_CREATION = "creation"; //$NON-NLS-1$
		
		/**
		 * Null until the first ns child is seen; maps prefix id to namespace URI, and a repeated
		 * id keeps the last URI.
		 */
		private Map<String, String> fNamespaces;
		
		protected OSLCResourceDescriptor(IConfigurationElement element) {
			super(element, ELEMENT);
		}
		
		/* package */ void remove() throws TeamServiceRegistryException {
		}
		
		@Override
		protected void processChild(IConfigurationElement ce) {
			String elementName = ce.getName();
			// ns child: record the prefix mapping for use by later oslcResource and property
			// lookups.
			if(elementName.equals(NS_ELEMENT)) {
				String id = ce.getAttribute(ATTR_ID);
				String uri = ce.getAttribute(ATTR_URI);
				if(fNamespaces == null) {
					fNamespaces = new HashMap<String, String>();
				}
				fNamespaces.put(id, uri);
			} else if(elementName.equals(OSLC_RESOURCE_DESC_ELEMENT)) {
				String resourceId = ce.getAttribute(ATTR_RESOURCE_ID);
				String oslcDomain = ce.getAttribute(ATTR_RESOURCE_OSLC_DOMAIN);
				String resourceLabel = ce.getAttribute(ATTR_RESOURCE_LABEL);
				IConfigurationElement[] versionConfs = ce.getChildren(VERSION_ELEMENT);
				// Both lists are sized for at most one entry per version element, since each
				// version adds no more than one of each.
				List<ServiceDescription> serviceDescriptions = new ArrayList<ServiceDescription>(versionConfs.length);
				List<ResourceVersion> resourceVersions = new ArrayList<ResourceVersion>(versionConfs.length);
				// The description is created before its versions so each ResourceVersion and
				// ServiceDescription can be given it as their first argument; the namespace
				// context is built from fNamespaces as it stands now, which may still be null.
				OSLCResourceDescription oslcResource = new OSLCResourceDescription(resourceId, resourceLabel, oslcDomain, serviceDescriptions, resourceVersions, new CustomNamespaceContext(fNamespaces));
				for(IConfigurationElement currVersionConf : versionConfs) {
					// The version name is stored on each entry built for it, used in log messages,
					// and later serves as the sort key.
					String version = currVersionConf.getAttribute(ATTR_NAME);
					ResourceVersion currResourceVersion = null;
					IConfigurationElement[] resourceConfs = currVersionConf.getChildren(RESOURCE_VERSION_ELEMENT);
					// A version may lack a resourceVersion child; then nothing is added for it, so
					// the resource list can be shorter than the service list.
					if(resourceConfs.length > 0) {
						if(resourceConfs.length > 1)
							LOGGER.error(MessageFormat.format("More than one resource version registered for {0} ({1}). Will take first instance.", resourceId, version), null); //$NON-NLS-1$
						currResourceVersion = createResourceVersion(oslcResource, resourceConfs[0], version, resourceId);
						resourceVersions.add(currResourceVersion);
					}
					IConfigurationElement[] serviceConfs = currVersionConf.getChildren(SERVICE_DESC_ELEMENT);
					// Only the first serviceDescription per version is used; its picker and filter
					// maps are built from that element's own children.
					if(serviceConfs.length > 0) {
						if(serviceConfs.length > 1)
							LOGGER.error(MessageFormat.format("More than one service description registered for {0} ({1}). Will take first instance.", resourceId, version), null);
						IConfigurationElement serviceConf = serviceConfs[0];
						ServiceDescription curServiceDesc = new ServiceDescription(oslcResource, version, serviceConf.getAttribute(ATTR_CONTENT_TYPE), getHTTPHeaders(serviceConf));
						curServiceDesc.setPickerDescriptions(processPickerDescriptions(serviceConf));
						curServiceDesc.setFilterServiceDescriptions(processFilterDescriptions(serviceConf));
						serviceDescriptions.add(curServiceDesc);
					}
				}
				// newest version first
				Comparator<AbstractResourceVersion> comparator = new Comparator<AbstractResourceVersion>() {
					// Compares d2 to d1, reversing the natural order of getVersion(), so the
					// greatest version sorts first; one comparator serves both lists because both
					// element types are AbstractResourceVersion.
					public int compare(AbstractResourceVersion d1, AbstractResourceVersion d2) {
						return d2.getVersion().compareTo(d1.getVersion());
					}
				};
				
				Collections.sort(serviceDescriptions, comparator);
				Collections.sort(resourceVersions, comparator);
				// Registered only after both lists are sorted, replacing any earlier description
				// with the same resource id.
				addResourceDescription(oslcResource);
			} else {
				// Any other child name is left to the base descriptor.
				super.processChild(ce);
			}
		}
		
		private Map<PickerType, PickerServiceDescription> processPickerDescriptions(IConfigurationElement serviceDescElem) {
			// At most one entry per picker type; a later pickerDescription of the same type
			// replaces an earlier one.
			Map<PickerType, PickerServiceDescription> result = new HashMap<PickerType, PickerServiceDescription>(2);
			
			for (IConfigurationElement attr : serviceDescElem.getChildren(PICKER_DESC_ELEMENT)) {
				String type = attr.getAttribute(ATTR_TYPE);
				PickerType pickerType;
				// The type must be exactly creation or selection; any other value is logged and
				// that picker is skipped.
				if (type.equals(TYPE_CREATION)) {
					pickerType = PickerType.CREATION;
				} else if (type.equals(TYPE_SELECTION)) {
					pickerType = PickerType.SELECTION;
				} else {
					LOGGER.error(MessageFormat.format(
							"Invalid picker description type ''{0}''", type),
							null);
					continue;
				}
				// The remaining attributes are passed through as given; any that are absent stay
				// null.
				String basePath = attr.getAttribute(ATTR_BASE_PATH);
				String pickerURLPath = attr.getAttribute(ATTR_PICKER_URL_PATH);
				String dialogTitlePath = attr.getAttribute(ATTR_DIALOG_TITLE_PATH);
				String labelPath = attr.getAttribute(ATTR_LABEL_PATH);
				String widthHintPath = attr.getAttribute(ATTR_WIDTH_HINT_PATH);
				String heightHintPath = attr.getAttribute(ATTR_HEIGHT_HINT_PATH);
				String returnProtocol = attr.getAttribute(ATTR_RETURN_PROTOCOL);
				String identifierPath = attr.getAttribute(ATTR_ID_PATH);
				String isDefaultPath = attr.getAttribute(ATTR_IS_DEFAULT_PATH);
				String usagePath = attr.getAttribute(ATTR_USAGE_PATH);
				result.put(pickerType, new PickerServiceDescription(basePath,
						pickerURLPath, dialogTitlePath, labelPath,
						widthHintPath, heightHintPath, returnProtocol,
						identifierPath, isDefaultPath, usagePath));
			}
			
			return result;
		}
		
		private Map<String, FilterServiceDescription> processFilterDescriptions(IConfigurationElement serviceDescElem) {
			// Keyed by filter id; duplicate ids keep the last filterDescription, and a service
			// with no filterDescription children yields an empty map.
			Map<String, FilterServiceDescription> result = new HashMap<String, FilterServiceDescription>(2);
			
			for (IConfigurationElement attr : serviceDescElem.getChildren(FILTER_DESC_ELEMENT)) {
				String id = attr.getAttribute(ATTR_ID);
				String basePath = attr.getAttribute(ATTR_BASE_PATH);
				String filterURLPath = attr.getAttribute(ATTR_FILTER_URL_PATH);
				String titlePath = attr.getAttribute(ATTR_TITLE_PATH);
				result.put(id, new FilterServiceDescription(id, basePath,
						filterURLPath, titlePath));
			}
			
			return result;
		}
		
		private ResourceVersion createResourceVersion(OSLCResourceDescription oslcResource, IConfigurationElement resourceConf, String version, String resourceId) {
			// Null when there is no backLinkOperation child; with several, only the first is kept
			// and the duplication is logged.
			IConfigurationElement backLinkOperationConf = null;
			IConfigurationElement[] backLinkOperationConfs = resourceConf.getChildren(BACK_LINK_OPERATION_ELEMENT);
			if(backLinkOperationConfs.length > 0) {
				if(backLinkOperationConfs.length > 1)
					LOGGER.error(MessageFormat.format("More than one back link operation registered for {0}. Will take first instance.", resourceId), null); //$NON-NLS-1$
				backLinkOperationConf = backLinkOperationConfs[0];
			}
			
			QName qualifiedName;
			String elementNSPrefix = resourceConf.getAttribute(ATTR_ELEMENT_NAMESPACE);
			String elementNamespace = fNamespaces.get(elementNSPrefix);
			String elementName = resourceConf.getAttribute(ATTR_ELEMENT_NAME);
			// Accepted when both attributes are present and the prefix is empty or maps to a URI.
			// Example: elementNamespace dc with an ns entry for dc gives QName(thatUri,
			// elementName); an empty prefix with no entry gives a name in no namespace; an
			// unmapped prefix leaves qualifiedName null and logs.
			if(elementName != null && elementNSPrefix != null && (isNullOrEmpty(elementNSPrefix) || elementNamespace != null)) {
				qualifiedName = new QName(elementNamespace, elementName);
			} else {
				qualifiedName = null;
				LOGGER.error(MessageFormat.format("Invalid resource element name or namespace in {0} ({1})", resourceId, version), null); //$NON-NLS-1$
			}
			
			// Same first-wins rule as for the back link operation; null when absent.
			IConfigurationElement resourceUpdaterConf = null;
			IConfigurationElement[] resourceUpdaterConfs = resourceConf.getChildren(RESOURCE_UPDATER_ELEMENT);
			if(resourceUpdaterConfs.length > 0) {
				if(resourceUpdaterConfs.length > 1)
					LOGGER.error(MessageFormat.format("More than one resource updater registered for {0}. Will take first instance.", resourceId), null); //$NON-NLS-1$
				resourceUpdaterConf = resourceUpdaterConfs[0];
			}
			
			List<ResourcePropertyDescription> propertyDescriptions = new ArrayList<ResourcePropertyDescription>();
			for (IConfigurationElement currConf : resourceConf.getChildren(PROPERTY_ELEMENT)) {
				String id = currConf.getAttribute(ATTR_ID);
				String type = currConf.getAttribute(ATTR_TYPE);
				String name = currConf.getAttribute(ATTR_NAME);
				String nsPrefix = currConf.getAttribute(ATTR_NS);
				String namespace = fNamespaces.get(nsPrefix);
				// A property is kept only when id, name and a resolved, non-empty namespace URI
				// are all present; otherwise it is logged and dropped without stopping the loop.
				if(!(isNullOrEmpty(id) || isNullOrEmpty(name) || isNullOrEmpty(namespace))) {
					// Only the exact value simple gives SIMPLE; any other value, or a missing
					// type, is treated as LINK.
					PropertyType propertyType = "simple".equals(type) ? PropertyType.SIMPLE : PropertyType.LINK; //$NON-NLS-1$
					propertyDescriptions.add(new ResourcePropertyDescription(id, propertyType, new Property(namespace, name), nsPrefix));
				} else {
					LOGGER.error(MessageFormat.format("Invalid property defined for {0} ({1}).", resourceId, version), null); //$NON-NLS-1$
				}
			}
			// Every resource version also gets the title and short title preview properties,
			// appended after its configured ones.
			propertyDescriptions.addAll(OSLCResourcePreviewProperties.getInstance().getAllProperties());
			// The backLinkOperation and resourceUpdater configuration elements are passed on
			// unparsed and may be null.
			return new ResourceVersion(oslcResource, version, resourceConf.getAttribute(ATTR_CONTENT_TYPE), getHTTPHeaders(resourceConf), qualifiedName, backLinkOperationConf, resourceUpdaterConf, propertyDescriptions);
		}
		
		private boolean isNullOrEmpty(String str) {
			// Null and empty are both treated as missing, since attribute lookups return null when
			// an attribute is absent.
			return (str == null || str.length() == 0);
		}
		
		private Map<String, String> getHTTPHeaders(IConfigurationElement configElem) {
			// Each httpHeader child maps key to value; a repeated key keeps the last value, and an
			// element with no such children gives an empty map.
			Map<String, String> headers = new HashMap<String, String>();
			for (IConfigurationElement cur : configElem.getChildren(ATTR_HTTP_HEADER)) {
				headers.put(cur.getAttribute(ATTR_HTTP_HEADER_KEY), cur.getAttribute(ATTR_HTTP_HEADER_VALUE));
			}
			return headers;
		}

	}

}
