package com.ibm.team.calm.foundation.common.linking;

import com.ibm.team.calm.foundation.common.CALMDocument;
import com.ibm.team.calm.foundation.common.CALMDocument.DocumentParseException;
import com.ibm.team.calm.foundation.common.IHttpClient;
import com.ibm.team.calm.foundation.common.Namespaces;
import com.ibm.team.calm.foundation.common.Property;
import com.ibm.team.calm.foundation.common.UnsupportedVersionException;
import com.ibm.team.calm.foundation.common.XMLHelper;
import com.ibm.team.calm.foundation.common.internal.CALMFoundationCommonPlugin;
import com.ibm.team.calm.foundation.common.internal.Messages;
import com.ibm.team.calm.foundation.common.internal.OSLCResource;
import com.ibm.team.calm.foundation.common.internal.OSLCResourceAccess;
import com.ibm.team.calm.foundation.common.internal.RDFUtils;
import com.ibm.team.calm.foundation.common.internal.linking.CALMBackLinkOperation;
import com.ibm.team.calm.foundation.common.internal.linking.CoreVersion2ResourceUpdater;
import com.ibm.team.calm.foundation.common.internal.linking.HttpClientWrapper;
import com.ibm.team.calm.foundation.common.internal.linking.IHttpAccess;
import com.ibm.team.calm.foundation.common.oslc.OSLCCoreIdentifiers;
import com.ibm.team.calm.foundation.common.oslc.Version;
import com.ibm.team.foundation.common.util.FoundationLog;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>
 * This object describes an OSLC resources and all its involved capabilities.
 * </p>
 * 
 */
public class OSLCResourceDescription {
    
    /* Consts for picker types */
	public enum PickerType {
		SELECTION, CREATION
	};

    public enum PropertyType {
        LINK, SIMPLE
    }

	//Domain identifiers
	public static String ID_CM_CHANGE_REQUEST = "cmChangeRequest"; //$NON-NLS-1$
    public static String ID_CM_PLAN = "cmPlan";//$NON-NLS-1$
	public static String ID_RM_REQUIREMENT = "rmRequirement"; //$NON-NLS-1$
	public static String ID_RM_REQUIREMENT_COLLECTION = "rmRequirementCollection"; //$NON-NLS-1$
	public static String ID_QM_TEST_CASE = "qmTestCase"; //$NON-NLS-1$
	public static String ID_QM_TEST_SCRIPT = "qmTestScript"; //$NON-NLS-1$
	public static String ID_QM_TEST_SUITE = "qmTestSuite"; //$NON-NLS-1$
    public static String ID_QM_TEST_PLAN = "qmTestPlan"; //$NON-NLS-1$
    public static String ID_QM_TEST_EXECUTION_RECORD = "qmTestExecutionRecord"; //$NON-NLS-1$
    public static String ID_QM_TEST_EXECUTION_RESULT = "qmTestExecutionResult"; //$NON-NLS-1$
    public static String ID_AM_ARCHITECHTURE_ELEMENT = "amArchitectureElement"; //$NON-NLS-1$
    public static String ID_SCM_CHANGE_SET = "scmChangeSet"; //$NON-NLS-1$	
    
    /* The resourceId uniquely identifies a resource description in the OSLC domain */
    private final String fResourceId;

    /* The label for display only */
    private final String fResourceLabel;

    /* domain id of OSLC domain that this resource is defined in, eg. rmRequirement */
    private final String fOslcDomain;

    /* Service description for this resource, ie. information how a service document is read */
    private final List<ServiceDescription> fServiceDescriptions;
    
    private final List<ResourceVersion> fResourceVersions;

    private final NamespaceContext fNamespaceContext;

    /**
     * The lists are stored as given, not copied, so later changes made by the caller show through
     * the getters. All arguments must be non-null.
     */
    OSLCResourceDescription(String resourceId, String resourceLabel, String oslcDomain,
            List<ServiceDescription> serviceDescriptions,
            List<ResourceVersion> resourceVersions, NamespaceContext namespaceContext) {
        Assert.isNotNull(resourceId);
        Assert.isNotNull(resourceLabel);
        Assert.isNotNull(oslcDomain);
        Assert.isNotNull(serviceDescriptions);
        Assert.isNotNull(resourceVersions);
        Assert.isNotNull(namespaceContext);

        fResourceId = resourceId;
        fResourceLabel = resourceLabel;
        fOslcDomain = oslcDomain;
        fNamespaceContext = namespaceContext;
        fServiceDescriptions = serviceDescriptions;
        fResourceVersions = resourceVersions;
    }

    public String getOSLCDomain() {
        return fOslcDomain;
    }

    /**
     * @return Returns the ID, this field is package private, because (a) there
     *         are no API's working on it and it does not need to be exported
     *         and (b) the IDs are only fixed as long as the extension
     *         descriptions define them.
     * 
     */
    String getResourceId() {
        return fResourceId;
    }

    public String getResourceLabel() {
        return fResourceLabel;
    }

    public NamespaceContext getNamespaceContext() {
        return fNamespaceContext;
    }

    /**
     * Loads the service document from the server that contains the concrete
     * description of the services and their capabilities.
     * 
     * @param serviceProviderUrl
     *            The URL linking to the service provider catalog
     * @param httpAccess
     *            The HTTP access that is used to load the document
     * @return The ServiceDocument representing the loaded service document.
     * @throws TeamRepositoryException
     *             If the service document could not be loaded or can not be
     *             interpreted in any known way (eg, a document with the right
     *             content type is loaded from a URL which actually points to a
     *             HTML or PNG file).
     */
    public ServiceDocument loadServiceDocument(String serviceProviderUrl, IHttpAccess httpAccess)
            throws TeamRepositoryException {
        return loadServiceDocument(serviceProviderUrl, new HttpClientWrapper(httpAccess));
    }

    /**
     * Loads the service document from the server that contains the concrete
     * description of the services and their capabilities.
     * 
     * @param serviceProviderUrl
     *            The URL linking to the service provider catalog
     * @param httpClient
     *            The HTTP client that is used to load the document
     * @return The ServiceDocument representing the loaded service document.
     * @throws TeamRepositoryException
     *             If the service document could not be loaded or can not be
     *             interpreted in any known way (eg, a document with the right
     *             content type is loaded from a URL which actually points to a
     *             HTML or PNG file).
     */
    public ServiceDocument loadServiceDocument(String serviceProviderUrl, IHttpClient httpClient)
            throws TeamRepositoryException {
        // Service descriptions are tried in list order, and the first one that loads and parses
        // wins. An RDF conversion failure or an unsupported version moves on to the next
        // description. When the list is empty, or every entry fails that way, the method ends in
        // the same TeamRepositoryException.
        List<ServiceDescription> available = getServiceDescriptions();
        Iterator<ServiceDescription> it = available.iterator();
        while (it.hasNext()) {
            ServiceDescription serviceDesc = it.next();
            try {
                OSLCResource resource = OSLCResource.loadResource(httpClient, serviceProviderUrl,
                        null, serviceDesc);
                String content;
                // The Core 2.0 check compares the description's "OSLC-Core-Version" HTTP header
                // with the version identifier. A description without headers is therefore read as
                // plain XML.
                if (serviceDesc.isOSLCCoreVersion(OSLCCoreIdentifiers.VERSION_OSLC_CORE_20) ) {
                    // OSLC Core 2.0 documents are RDF/XML and are converted
                    // to plain XML before they are read.
                    try {
                        content = RDFUtils.toXML(resource.getContentStream(), resource.getURL());
                    } catch (XMLHelper.XMLSerializeException e) {
                        CALMFoundationCommonPlugin.log("Problem parsing RDF document:" + resource.getURL(), e);//$NON-NLS-1$
                        // Something went wrong in converting the RDF/XML
                        // resource so try the next one
                        continue;
                    } catch (RDFUtils.RDFParseException e) {
                        CALMFoundationCommonPlugin.log("Problem parsing RDF document:" + resource.getURL(), e);//$NON-NLS-1$
                        // Something went wrong in parsing the RDF/XML
                        // resource so try the next one
                        continue;
                    }
                } else {
                    content = resource.getContent();
                }
                return new ServiceDocument(new CALMDocument(content), serviceDesc, getNamespaceContext());
            } catch (UnsupportedVersionException e) {
                // On the last description the loop cannot continue, so the failure is reported
                // here rather than falling through to the throw below.
                if (it.hasNext()) {
                    // Try the next one
                    continue;
                } else 
                    throw new TeamRepositoryException(
                            Messages.getString("OSLCResourceAccess.ERROR_FAILED_TO_LOAD_SERVICE_DOCUMENT")); //$NON-NLS-1$
            }

        }
        throw new TeamRepositoryException(
                Messages.getString("OSLCResourceAccess.ERROR_FAILED_TO_LOAD_SERVICE_DOCUMENT")); //$NON-NLS-1$
    }

    /**
     * Loads the resource from the server.
     * 
     * This method will try all available resource versions to load the resource
     * until a load was successful.
     * 
     * The implementation will try all available resource descriptions to load
     * the data until one works.
     * 
     * @param resourceUrl
     *            The URL of the resource that should be loaded
     * @param preferredVersion 
     * 			  The preferred version to load. null is interpreted as all versions
     * @param httpAccess
     *            The HTTP access to use to access the data
     * @throws TeamRepositoryException
     */
	public OSLCResource loadResource(String resourceUrl, String preferredVersion,
			IHttpAccess httpAccess) throws TeamRepositoryException {
		return loadResource(resourceUrl, preferredVersion, new HttpClientWrapper(httpAccess));
	}

    /**
     * Loads the resource from the server.
     * 
     * This method will try all available resource versions to load the resource
     * until a load was successful.
	 * @throws TeamRepositoryException 
     * 
     */
	public OSLCResource loadResource(String resourceUrl, String preferredVersion, IHttpClient httpAccess) throws TeamRepositoryException {
        // A null preferredVersion tries every version in list order. A non-null one restricts
        // loading to versions equal to it. Returns null when nothing loads, and only
        // UnsupportedVersionException is swallowed.
        List<ResourceVersion> available = getResourceVersions();
        for (ResourceVersion desc : available) {
        	if (preferredVersion != null && !preferredVersion.equals(desc.getVersion())) {
        		continue;
        	}
            try {
                return OSLCResource.loadResource(httpAccess, resourceUrl, null, desc);
            } catch (UnsupportedVersionException e) {
                // ignore and try the next version.
            }
        }
        return null;
    }
    
	/**
	 * Loads the resource from the server.
	 * 
	 * This method will try all available resource versions to load the resource
	 * until a load was successful.
	 * 
	 * @param resourceUrl
	 *            The URL of the resource that should be loaded
	 * @param preferredVersion
	 *            The preferred resource version that should be loaded. null is
	 *            interpreted as all versions
	 * @param httpAccess
	 *            The HTTP access to use to access the data
	 * @throws TeamRepositoryException
	 */
	public OSLCResource loadResourceWithUpdater(String resourceUrl,
			String preferredVersion, IHttpAccess httpAccess)
			throws TeamRepositoryException {
		return loadResource(resourceUrl, preferredVersion,
				new HttpClientWrapper(httpAccess));
	}
    
    /**
     * Loads the resource from the server.
     * 
     * This method will try the available resource versions in sequence to create a resource
     * updater for this resource until the first of the resource versions can be used and the
     * corresponding resource can be loaded. 
     * 
     * 
     * @param resourceUrl
     *            The URL of the resource that should be loaded
     * @param preferredVersion
     *            The preferredversion to use, use null to ignore version information
     * @param httpAccess
     *            The HTTP access to use to access the data
     * @param requiredProperties
     *            The properties that must be supported by the {@link ResourceUpdater}
     * @return The {@link ResourceUpdater} or <code>null</code> if no resource could be loaded or
     *         no resource descriptions were provided that support the required properties.
     * @throws TeamRepositoryException 
     * 
     */
    public ResourceUpdater loadResourceWithUpdater(String resourceUrl, String preferredVersion, String configurationManagement, IHttpClient httpAccess, String... requiredProperties) throws TeamRepositoryException {
        // A version is used only if it matches preferredVersion (any version when null) and
        // declares every required property. It must also yield an updater whose load does not
        // throw UnsupportedVersionException. Returns null when no version qualifies, rather than
        // throwing.
        List<ResourceVersion> available = getResourceVersions();
        for (ResourceVersion desc : available) {
            if (preferredVersion != null && !preferredVersion.equals(desc.getVersion())) {
                continue;
            }
            // With no required properties this check always passes.
            if (!desc.supportsProperties(requiredProperties)) {
                continue;
            }
            try {
				ResourceUpdater resourceUpdater = desc.createResourceUpdater(resourceUrl, httpAccess, configurationManagement);
				if (resourceUpdater == null) {
					continue;
				}
                resourceUpdater.load(requiredProperties);
                return resourceUpdater;
            } catch (UnsupportedVersionException e) {
                // ignore and try the next version.
            }
        }
        return null;
    }
    
	/**
	 * Loads the resource from the server.
	 * 
	 * This method will try the available resource versions in sequence to
	 * create a resource updater for this resource until the first of the
	 * resource versions can be used and the corresponding resource can be
	 * loaded.
	 * 
	 * 
	 * @param resourceUrl
	 *            The URL of the resource that should be loaded
	 * @param preferredVersion
	 *            The preferred version to use, use null to ignore version
	 *            information
	 * @param httpAccess
	 *            The HTTP access to use to access the data
	 * @param requiredProperties
	 *            The properties that must be supported by the
	 *            {@link ResourceUpdater}
	 * @return The {@link ResourceUpdater} or <code>null</code> if no resource
	 *         could be loaded or no resource descriptions were provided that
	 *         support the required properties.
	 * @throws TeamRepositoryException
	 */
	public ResourceUpdater loadResourceWithUpdater(String resourceUrl,
			String preferredVersion, IHttpClient httpAccess,
			String... requiredProperties) throws TeamRepositoryException {
	    return loadResourceWithUpdater(resourceUrl, preferredVersion, null, httpAccess, requiredProperties);
	}

	/**
	 * Keeps the entries from the first one whose version is exactly "1.0" to the end of the list,
	 * so list order decides what counts as older. For versions [2.0, 1.0, 0.9] the result is [1.0,
	 * 0.9]. If no entry is "1.0", the result is empty. The returned sub list is a view of the list
	 * passed in.
	 */
	private <T extends AbstractResourceVersion> List<T> limitToV1AndOlder(List<T> result) {
		for (int i = 0; i < result.size(); i++) {
			if ("1.0".equals(result.get(i).getVersion())) { //$NON-NLS-1$
				return result.subList(i, result.size());
			}
		}

		return Collections.emptyList();
	}

	/**
	 * The result is read-only. When OSLC version 1 is in force for this resource, only the part
	 * from the "1.0" entry onward is returned.
	 */
	public List<ServiceDescription> getServiceDescriptions() {
		List<ServiceDescription> descriptions = Collections.unmodifiableList(fServiceDescriptions); 
		if ( OSLCResourceAccess.useOslcVersion1(this) ) 
			return limitToV1AndOlder(descriptions);
		else 
			return descriptions;
	}
	
	/**
	 * Returns the first entry with an equal version string, searched within the possibly limited
	 * list, or null if none matches.
	 */
	public ServiceDescription getServiceDescription(String version) {
		for (ServiceDescription curr: getServiceDescriptions()) {
			if (curr.getVersion().equals(version))
				return curr;
		}
		return null;
	}
	
	/**
	 * Returns the first resource version with an equal version string, within the possibly limited
	 * list, or null if none matches.
	 */
	public ResourceVersion getResourceVersion(String version) {
		for (ResourceVersion curr : getResourceVersions()) {
			if (curr.getVersion().equals(version))
				return curr;
		}
		return null;
	}

	/**
	 * Same filtering as getServiceDescriptions, applied to resource versions.
	 */
	public List<ResourceVersion> getResourceVersions() {
		List<ResourceVersion> resourceVersions = Collections.unmodifiableList(fResourceVersions);
		if ( OSLCResourceAccess.useOslcVersion1(this) ) 
			return limitToV1AndOlder(resourceVersions);
		else 
			return resourceVersions;
	}
	
	/**
	 * Iterates the stored list directly, so the version 1 limit in getServiceDescriptions does not
	 * apply here.
	 */
	public boolean hasPickerServiceDescription() {
		for (ServiceDescription cur: fServiceDescriptions) {
			if (cur.hasPickerDescription())
				return true;
		}
		return false;
	}
	
	public boolean hasPickerServiceDescription(PickerType pickerType) {
		for (ServiceDescription cur: fServiceDescriptions) {
			if (cur.getPickerDescription(pickerType) != null)
				return true;
		}
		return false;
	}
	
	/**
	 * True only if one stored version has a back link element for it in the link type and also
	 * configures a back link class. A null link type gives false.
	 */
	public boolean hasLinkUpdater(CALMLinkTypeInformation linkType) {
		if (linkType != null) {
			for (ResourceVersion curr: fResourceVersions) {
				if (linkType.hasBackLinkElement(curr.getVersion()) && curr.hasCALMBackLinkOperation())
					return true;
			}
		}
		return false;
	}

	/**
	 * Uses the first stored version with an equal version string, ignoring the version 1 limit. A
	 * new operation is created on each call, and it may be null.
	 */
	public CALMBackLinkOperation getLinkUpdater(CALMLinkTypeInformation linkType, String version) {
		if (linkType != null && linkType.hasBackLinkElement(version)) {
			for (ResourceVersion curr: fResourceVersions) {
				if (curr.getVersion().equals(version))
					return curr.createCALMBackLinkOperation();
			}
		}
		return null;
	}
	
	// Nested Classes

	public static class ServiceEntry {

	}

	/**
	 * Description of the filter entries that this resource description 
	 * contains in a ServiceDocument. Filter entries are representations of 
	 * filters or filter dimensions that can be shown in the filter UI.
	 * 
	 */
	static class FilterServiceDescription {

		private final String fId;

		// The basepath that is used as a starting point.
		private final String fBasePath;

		// The path where the url to the filter is located
		private final String fFilterURLPath;

		// The path where a title for the filter is located
		private final String fTitlePath;

		/**
		 * Constructs a new filter service description object.
		 * 
		 * @param id
		 * @param basePath
		 * @param filterURLPath
		 * @param titlePath
		 */
		public FilterServiceDescription(String id, String basePath,
				String filterURLPath, String titlePath) {
			fId = id;
			fBasePath = basePath;
			fFilterURLPath = filterURLPath;
			fTitlePath = titlePath;
		}

		public String getId() {
			return fId;
		}

		public String getBasePath() {
			return fBasePath;
		}

		public String getFilterURLPath() {
			return fFilterURLPath;
		}

		public String getTitlePath() {
			return fTitlePath;
		}
	}

	/**
	 * Description of the picker entries that this resource description
	 * contains in a ServiceDocument. Picker entries are representations of
	 * pickers that can be shown in the selection dialog for resources.
	 * 
	 */
	static class PickerServiceDescription {
		// The basepath that is used as a starting point.
		private final String fBasePath;
		// The path where the url to the picker dialog is located
		private final String fPickerURLPath;
		/**
		 * Passed unchanged to each PickerDescription built from this picker.
		 */
		private final String fResultNamespace;
		// The path where a title for the picker dialog is located
		private final String fTitlePath;
		/**
		 * Optional, and null when the picker has no label.
		 */
		private final String fLabelPath;
		// An optional path where the height hint is located. Might be null
		private final String fHeightHintPath;
		// An optional path where the width hint is located. Might be null
		private final String fWidthHintPath;

		/**
		 * Read only when no usage path is set.
		 */
		private final String fIdentifierPath;

		/**
		 * Read only when no usage path is set. The text there is parsed as a boolean.
		 */
		private final String fIsDefaultPath;

		/**
		 * When set, the values here replace both the identifier path and the isDefault path.
		 */
		private final String fUsagePath;

		/**
		 * Constructs a new picker service description object.
		 * 
		 * @param basePath
		 * @param pickerURLPath
		 * @param heightHintPath
		 * @param widthHintPath
		 * @param resultNamespace
		 */
		PickerServiceDescription(String basePath, String pickerURLPath, String titlePath,
				String labelPath, String widthHintPath, String heightHintPath, String resultNamespace, 
				String identifierPath, String isDefaultPath, String usagePath) {
			fBasePath = basePath;
			fPickerURLPath = pickerURLPath;
			fTitlePath = titlePath;
			fLabelPath = labelPath;
			fWidthHintPath = widthHintPath;
			fHeightHintPath = heightHintPath;
			fResultNamespace = resultNamespace;
			fIdentifierPath = identifierPath;
			fIsDefaultPath = isDefaultPath;
			fUsagePath = usagePath;
		}

		public String getBasePath() {
			return fBasePath;
		}

		public String getPickerURLPath() {
			return fPickerURLPath;
		}

		public String getResultNamespace() {
			return fResultNamespace;
		}

		public String getTitlePath() {
			return fTitlePath;
		}

		public String getLabelPath() {
			return fLabelPath;
		}

		public String getHeightHintPath() {
			return fHeightHintPath;
		}

		public String getWidthHintPath() {
			return fWidthHintPath;
		}
		
		/**
		 * @return the path
		 */
		public String getIdentifierPath() {
		        return fIdentifierPath;
		}
		
		/**
		 * @return the path
		 */
		public String getUsagePath() {
		        return fUsagePath;
		}

		/**
		 * @return the isDefaultPath
		 */
		public String getIsDefaultPath() {
		        return fIsDefaultPath;
		}
	}

	/**
	 * The ServiceDocument object assembles another object with a reference to a 
	 * PickerServiceDescription in order to navigate through the content. Given
	 * that the PickerServiceDescription contains XPath queries the necessary
	 * namespaces also need to be available.
	 */
	public static class ServiceDocument {
		private final CALMDocument fDocument;
		private final ServiceDescription fServiceDescription;
		private final NamespaceContext fNamespaceContext;

		/**
		 * The namespace context is used for the picker and filter XPath queries on this document.
		 */
		public ServiceDocument(CALMDocument document,
				ServiceDescription serviceDescription,
				NamespaceContext namespaceContext) {
			fDocument = document;
			fServiceDescription = serviceDescription;
			fNamespaceContext = namespaceContext;
		}
		
		public PickerDescription getPickerDescription(PickerType pickerType) throws DocumentParseException {
			// No configuration parameter is appended here. The result is the default picker, or
			// null when none is described.
			List<PickerDescription> descriptions = getPickerDescriptions(pickerType, (String) null);
			return getDefaultPicker(descriptions);
		}
		
		/**
		 * Get a list of {@link PickerDescription}s that support the specified link type for the pickerType.
		 * 
		 * @param pickerType
		 * @param linkType
		 * @return List of applicable {@link PickerDescription}s or an empty list
		 * @throws DocumentParseException 
		 */
		public List<PickerDescription> getPickerDescriptions(PickerType pickerType, CALMLinkTypeInformation linkType) throws DocumentParseException {
			return getPickerDescriptions(pickerType, linkType, null);
		}

	    /**
	     * Get a list of {@link PickerDescription}s that support the specified link type for the pickerType.
	     * 
	     * @param pickerType
	     * @param linkType
	     * @return List of applicable {@link PickerDescription}s or an empty list
	     * @throws DocumentParseException 
	     */
		public List<PickerDescription> getPickerDescriptions(PickerType pickerType, CALMLinkTypeInformation linkType, String globalConfigurationParameter) throws DocumentParseException {
			// linkType is dereferenced, so it must not be null. If the link type has no picker
			// configuration for this picker type, the result holds at most the default picker.
			// Otherwise it holds every picker the link type accepts, which may be none.
			List<PickerDescription> descriptions = getPickerDescriptions(pickerType, globalConfigurationParameter);
			if (!linkType.hasPickerConfiguration(pickerType)) {
				PickerDescription defaultPicker = getDefaultPicker(descriptions);
				return defaultPicker == null ? Collections.<PickerDescription>emptyList() : Collections.singletonList(defaultPicker);
			}
			List<PickerDescription> applicablePickers = new ArrayList<PickerDescription>(1); //Usually there is just one that applies
			for (PickerDescription description : descriptions) {
				if (linkType.supportsPicker(description)) {
					applicablePickers.add(description);
				}
			}
			return applicablePickers;
		}

		/**
		 * Returns the first picker flagged as default, else the first picker in document order. It
		 * returns null only for an empty list.
		 */
		private PickerDescription getDefaultPicker(List<PickerDescription> descriptions) {
			for (PickerDescription pickerDescription : descriptions) {
			        if (pickerDescription.isDefault()) {
			                return pickerDescription;
			        }
			}
			// Just return the first picker in the case where default is not specified.
			return descriptions.isEmpty() ? null : descriptions.get(0);
		}
	    
		// check global configuration aware
		private boolean isGlobalConfigurationAware() throws DocumentParseException {
		    CALMDocument document = fDocument;
		    
		    final String NS_KEY = "jfs_proc"; //$NON-NLS-1$
		    final String GC_AWARE = "globalConfigurationAware"; //$NON-NLS-1$
		    String xPathQuery = "//" + NS_KEY + ":" + GC_AWARE; //$NON-NLS-1$ //$NON-NLS-2$
  
		    NodeList nodes = document.getNodes(xPathQuery, Namespaces.createDefaultContext());
            if (nodes != null) {
                for (int i=0; i<nodes.getLength(); i++) {
                    Node node = nodes.item(i);
                    String text = document.getText(node);
                    if ("yes".equalsIgnoreCase(text)) { //$NON-NLS-1$
                        return true;
                    }
                }
            }
		    return false;
		}
		    
        /**
         * Returns an empty list when the service description has no picker of this type. Otherwise
         * there is one entry per node under the base path that has a URL.
         */
        private List<PickerDescription> getPickerDescriptions(PickerType pickerType, String globalConfigurationParameter) throws DocumentParseException {
			CALMDocument document = fDocument;
			List<PickerDescription> result = new ArrayList<PickerDescription>();

			PickerServiceDescription picker = fServiceDescription
					.getPickerDescription(pickerType);
			if (picker != null) {
				NodeList nodes = document.getNodes(picker.getBasePath(),
						fNamespaceContext);
				for (int idx = 0; idx < nodes.getLength(); idx++) {
					Node node = nodes.item(idx);
					String url = document.getText(picker.getPickerURLPath(), node, fNamespaceContext);
					String title = document.getText(picker.getTitlePath(),
							node, fNamespaceContext);
					// The label path is optional, and without it the label is null.
					String label = picker.getLabelPath() != null ? document
							.getText(picker.getLabelPath(), node,
									fNamespaceContext) : null;
					String widthHint = document.getText(
							picker.getWidthHintPath(), node, fNamespaceContext);
					String heightHint = document.getText(
							picker.getHeightHintPath(), node,
							fNamespaceContext);

				    // A set, so duplicate usage values collapse to one identifier.
				    Set<String> identifiers = new HashSet<String>();
	                boolean isDefault = false;

	                // A usage path, when present, takes precedence over the identifier and
	                // isDefault paths. Every usage value becomes an identifier, and the picker is
	                // the default only if one usage value equals the OSLC core "default" URI.
	                if (picker.getUsagePath() != null) {
	                        // usage values found at the usage path
	                        NodeList usageNodes = document.getNodes(
	                                        picker.getUsagePath(), node, fNamespaceContext);
	                        for (int i = 0; i < usageNodes.getLength(); i++) {
	                                String nodeValue = document.getText(usageNodes.item(i));
	                                identifiers.add(nodeValue);
	                                if (nodeValue
	                                                .equals("http://open-services.net/ns/core#default")) { //$NON-NLS-1$
	                                        isDefault = true;
	                                }
	                        }
	                } else {
	                        if (picker.getIdentifierPath() != null) {
	                                // identifier found at the identifier path
	                                identifiers.add(document.getText(picker.getIdentifierPath(),
	                                                node, fNamespaceContext));
	                        }
	                        // Boolean.valueOf yields true only for the text "true", ignoring case.
	                        // An absent or unreadable value therefore means not default.
	                        isDefault = picker.getIsDefaultPath() == null ? false
	                                        : Boolean.valueOf(
	                                                        document.getText(picker.getIsDefaultPath(),
	                                                                        node, fNamespaceContext)).booleanValue();
	                }

					// Context-less paths might return null so its best to always make sure that
					// we do have a url
					if (url != null && url.length()>0) {
					    url = appendGlobalConfigurationParameter(url, globalConfigurationParameter);
						result.add(new PickerDescription(title, label, url,
								widthHint, heightHint,
								picker.getResultNamespace(), pickerType, identifiers, isDefault));
					}
				}
			}
			return result;
		}

        /**
         * Appends the parameter as given, without encoding. The separator is '?' if the URI has
         * none yet and '&' otherwise. For example, "/picker" with "gc=1" becomes "/picker?gc=1",
         * and "/picker?a=1" becomes "/picker?a=1&gc=1". A null or empty parameter leaves the URI
         * unchanged.
         */
        private static String appendGlobalConfigurationParameter(String baseURI, String configurationParameter) {
            String resultURI = baseURI;
            if (configurationParameter!=null && configurationParameter.length()>0) {
                int questionIdx = resultURI.indexOf('?');
                final char parmSeparatorChar = questionIdx==-1?'?':'&';
                resultURI = resultURI + parmSeparatorChar + configurationParameter;
            }
            return resultURI;
        }
        
		/**
		 * Returns an empty list for an unknown filter id. Filter nodes without a URL are skipped.
		 */
		public List<FilterDescription> getFilterDescription(String filterId) throws DocumentParseException {
			CALMDocument document = fDocument;

			List<FilterDescription> result = new ArrayList<FilterDescription>();

			FilterServiceDescription filter = fServiceDescription.getFilterServiceDescription(filterId);
			if (filter != null) {
				NodeList nodes = document.getNodes(filter.getBasePath(), fNamespaceContext);
				for (int idx = 0; idx < nodes.getLength(); idx++) {
					Node node = nodes.item(idx);
					String url = document.getText(filter.getFilterURLPath(), node, fNamespaceContext);
					String title = document.getText(filter.getTitlePath(), node, fNamespaceContext);

					// Context-less paths might return null so its best to always make sure that
					// we do have a url
					if (url != null && url.length()>0) {
						// The awareness flag applies to the whole document and is recomputed for
						// each filter that is added.
						result.add(new FilterDescription(filterId, title, url, isGlobalConfigurationAware()));
					}
				}
			}
			return result;
		}
	}
	
	/**
	 * This is the base class of a versioned object that might be loaded from 
	 * different locations with different HTTP headers and content types. Thus, such
	 * objects need to keep track of the version of the object and all relevant 
	 * HTTP information in order to work correctly.
	 * 
	 */
	public static abstract class AbstractResourceVersion{

		private final String fVersion;

        private final String fContentType;

        private final Map<String, String> fHttpHeaders;
		
		private final OSLCResourceDescription fOslcResource;

		/**
		 * Instantiates a new resource version.
		 * 
		 * @param oslcResource the OSLC resource
		 * @param version
		 * @param contentType
		 * @param headers
		 */
		AbstractResourceVersion(OSLCResourceDescription oslcResource,
				String version, String contentType, Map<String, String> headers) {
			fOslcResource = oslcResource;
			fVersion = version;
			fContentType = contentType;
			fHttpHeaders = headers;
		}

		public OSLCResourceDescription getOslcResource() {
			return fOslcResource;
		}

		public String getVersion() {
			return fVersion;
		}

		public String getContentType() {
			return fContentType;
		}

		public Map<String, String> getHttpHeaders() {
			return fHttpHeaders;
		}

		/**
		 * A null header map, or a missing header, gives false.
		 */
		public boolean isOSLCCoreVersion(Version version) {
			if (fHttpHeaders != null && version.getIdentifier().equals(fHttpHeaders.get("OSLC-Core-Version"))){ //$NON-NLS-1$
			        return true;
			}
			return false;
		}
	}

	/**
	 * The picker and filter maps are set after construction. hasPickerDescription,
	 * getPickerDescription and getFilterServiceDescription dereference them, so both setters must
	 * run before these are used.
	 */
	public static class ServiceDescription extends AbstractResourceVersion {
		
		/* The details required to access a provider catalog (OSLC Service Document) */
		private Map<PickerType, PickerServiceDescription> fPickerDescriptions;
		
		/* The details required to access an OSLC Filter from the service catalog */
		private Map<String, FilterServiceDescription> fFilterServiceDescriptions;

		/**
		 * Constructor
		 * 
		 * @param oslcResource
		 * @param version
		 * @param contentType
		 * @param headers
		 */
		ServiceDescription(OSLCResourceDescription oslcResource,
				String version, String contentType, Map<String, String> headers) {
			super(oslcResource, version, contentType, headers);
		}
		
		void setPickerDescriptions(
				Map<PickerType, PickerServiceDescription> pickerDescriptions) {
			fPickerDescriptions = pickerDescriptions;
		}

		void setFilterServiceDescriptions(
				Map<String, FilterServiceDescription> filterServiceDescriptions) {
			fFilterServiceDescriptions = filterServiceDescriptions;
		}
		
		public boolean hasPickerDescription() {
			return !fPickerDescriptions.isEmpty();
		}

		public PickerServiceDescription getPickerDescription(PickerType type) {
			return fPickerDescriptions.get(type);
		}

		public FilterServiceDescription getFilterServiceDescription(String id) {
			return fFilterServiceDescriptions.get(id);
		}
		
		/**
		 * Needs a resource version with the same version string on the owning description. It
		 * returns a new back link operation, or null.
		 */
		public CALMBackLinkOperation getLinkUpdateOperation() {
			return getOslcResource().getResourceVersion(getVersion()).createCALMBackLinkOperation();
		}
	}

	/**
	 * Binds one version of a resource to its element name, its optional back link and updater
	 * extensions, and the property descriptions an updater can rely on.
	 */
	public static class ResourceVersion extends AbstractResourceVersion {
		
		private static final String ATTR_CLASS = "class"; //$NON-NLS-1$

		/* The known element for updating OSLC links for the version defined in this instance */
		private final IConfigurationElement fBackLinkOperationConfig;

        private final QName fElementName;

        private final IConfigurationElement fResourceUpdaterConfig;
		
		private final List<ResourcePropertyDescription> fResourceProperties;

		/**
		 * Instantiates a new resource version.
		 * 
		 * @param resource  the OSLC resource
		 * @param version
		 * @param contentType
		 * @param elementName
		 */
		ResourceVersion(OSLCResourceDescription resource, String version,
				String contentType, Map<String, String> headers, QName elementName, 
                IConfigurationElement backLinkOperationConfig,
                IConfigurationElement resourceUpdaterConfig,
                List<ResourcePropertyDescription> resourceProperties) {
			super(resource, version, contentType, headers);
			fBackLinkOperationConfig = backLinkOperationConfig;
			fElementName = elementName;
			fResourceUpdaterConfig = resourceUpdaterConfig;
			fResourceProperties = resourceProperties;
		}

		public QName getElementName() {
			return fElementName;
		}

        /**
         * Only checks that a class is configured and does not instantiate it.
         * createCALMBackLinkOperation can still return null.
         */
        public boolean hasCALMBackLinkOperation() {
            if (fBackLinkOperationConfig != null && fBackLinkOperationConfig.getAttribute(ATTR_CLASS) != null) 
                return true;
            return false;
        }

        /**
         * Each call creates a new operation and hands it this version's version, content type,
         * element name and headers. It returns null after logging when the class has the wrong
         * type or cannot be created.
         */
        public CALMBackLinkOperation createCALMBackLinkOperation() {
            if (fBackLinkOperationConfig != null) {
                try {
                    Object operationObj = fBackLinkOperationConfig.createExecutableExtension(ATTR_CLASS);
                    if (operationObj instanceof CALMBackLinkOperation) {
                        CALMBackLinkOperation operation = (CALMBackLinkOperation)operationObj;
	                    operation.setVersion(getVersion());
	                    operation.setContentType(getContentType());
	                    operation.setElementName(getElementName());
	                    operation.setHttpHeaders(getHttpHeaders());
	                    return operation;
                    } else {
                        FoundationLog logger = FoundationLog.getLog(ExtensionRegistryReader.class);
                        logger.error(MessageFormat.format("Back link operation not of type CALMBackLinkOperation. {0}", //$NON-NLS-1$
                                        fBackLinkOperationConfig.getAttribute(ATTR_CLASS)), null);
                    }
                } catch (CoreException e) {
                    final FoundationLog logger = FoundationLog.getLog(ExtensionRegistryReader.class);
                    logger.error(MessageFormat.format("Can not create back link operation {0}", fBackLinkOperationConfig.getAttribute(ATTR_CLASS)), e); //$NON-NLS-1$
                }
            }
            return null;
        }
        
        public ResourceUpdater createResourceUpdater(String resourceURL, IHttpClient httpClient) {
        	return createResourceUpdater(resourceURL, httpClient, null);
        }

		/**
		 * A new extension instance is created on each call. The method returns null when no
		 * updater is configured, when the class has the wrong type, or when creation fails, and
		 * the failure is logged. loadResourceWithUpdater treats that null as "try the next
		 * version".
		 */
		public ResourceUpdater createResourceUpdater(String resourceURL,
				IHttpClient httpClient, String configurationManagementHeader) {
			if (fResourceUpdaterConfig != null) {
				try {
					Object operationObj = fResourceUpdaterConfig
							.createExecutableExtension(ATTR_CLASS);
					// This check must stay before the plain ResourceUpdater check, because a
					// CoreVersion2ResourceUpdater is also a ResourceUpdater and would otherwise
					// miss its header. The header is set after init, and it may be null.
					if (operationObj instanceof CoreVersion2ResourceUpdater) {
						ResourceUpdater updater = (ResourceUpdater)operationObj;
						updater.init(this, httpClient, resourceURL);
						((CoreVersion2ResourceUpdater)operationObj).setConfigurationManagementHeader(configurationManagementHeader);
						return updater;
					} else if (operationObj instanceof ResourceUpdater) {
						ResourceUpdater updater = (ResourceUpdater)operationObj;
						updater.init(this, httpClient, resourceURL);
						return updater;
					} else {
						FoundationLog logger = FoundationLog.getLog(ExtensionRegistryReader.class);
						logger.error(
								MessageFormat.format("Resource updater not of type ResourceUpdater. {0}", //$NON-NLS-1$
										fResourceUpdaterConfig.getAttribute(ATTR_CLASS)), null);
					}
				} catch (CoreException e) {
					final FoundationLog logger = FoundationLog.getLog(ExtensionRegistryReader.class);
					logger.error(
							MessageFormat.format(
									"Resource updater not of type ResourceUpdater. {0}", //$NON-NLS-1$
									fResourceUpdaterConfig.getAttribute(ATTR_CLASS)), e);
				}
			}
			return null;
		}

		public List<ResourcePropertyDescription> getResourcePropertyDescriptions() {
			return fResourceProperties;
		}
		
		public ResourcePropertyDescription getResourcePropertyDescription(String id) {
			for (ResourcePropertyDescription desc: fResourceProperties) {
				if (desc.getId().equals(id))
					return desc;
			}
			return null;
		}
		
		/**
		 * Every id must match a property description by equals. An empty array is supported.
		 */
		public boolean supportsProperties(String[] properties) {
			for (String property: properties) {
				if (getResourcePropertyDescription(property) == null)
					return false;
			}
			return true;
		}
	}
	
	/**
	 * Equality and hashing cover id, type, property and namespace prefix together.
	 */
	public static class ResourcePropertyDescription {

		private final String fId;

		private final Property fProperty;

		private final String fPreferredNSPrefix;

		private final PropertyType fType;

		ResourcePropertyDescription(String id, PropertyType type, Property property, String preferredNSPrefix) {
			fId = id;
			fType = type;
			fProperty = property;
			fPreferredNSPrefix = preferredNSPrefix;
		}

		public String getId() {
			return fId;
		}

		/**
		 * @return the type
		 */
		public PropertyType getType() {
		        return fType;
		}

		public Property getProperty() {
			return fProperty;
		}

		/**
		 * @return the preferredNSPrefix
		 */
		public String getPreferredNamespacePrefix() {
		        return fPreferredNSPrefix;
		}

		/**
		 * Uses the same four fields as equals, so equal descriptions hash alike.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((fId == null) ? 0 : fId.hashCode());
			result = prime * result
					+ ((fProperty == null) ? 0 : fProperty.hashCode());
			result = prime
					* result
					+ ((fPreferredNSPrefix == null) ? 0 : fPreferredNSPrefix
							.hashCode());
			result = prime * result + ((fType == null) ? 0 : fType.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ResourcePropertyDescription other = (ResourcePropertyDescription) obj;
			if (!fId.equals(other.fId))
				return false;
			if (!fProperty.equals(other.fProperty))
				return false;
			if (!fPreferredNSPrefix.equals(other.fPreferredNSPrefix))
				return false;
			if (!fType.equals(other.fType))
				return false;
			return true;
		}
	}

}
