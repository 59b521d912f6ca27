/*
 * Exposes REST operations that connect repository link types to external OSLC providers. They list
 * service providers for link types, resolve picker dialogs from a provider's service document, and
 * read and update linked resources. They also fetch RDF as XML, assert licenses, post back links
 * and run resource tests. Most operations check their params, look up descriptions in registries
 * (CALM link type information, OSLC resource descriptions), get an HTTP client from IHttpService,
 * and convert the results into DTOs made by RestFactory. No state is kept between calls; the only
 * fields are constant JSON keys, which getResource uses to write link entries and readLinkProperty
 * uses to read posted link changes.
 */
package com.ibm.team.calm.foundation.server.internal.rest;

import com.ibm.team.calm.foundation.common.ContentType;
import com.ibm.team.calm.foundation.common.IHttpClient;
import com.ibm.team.calm.foundation.common.ServiceProvider;
import com.ibm.team.calm.foundation.common.UnsupportedVersionException;
import com.ibm.team.calm.foundation.common.XMLHelper;
import com.ibm.team.calm.foundation.common.internal.OSLCResource;
import com.ibm.team.calm.foundation.common.internal.OSLCResourceAccess;
import com.ibm.team.calm.foundation.common.internal.RDFUtils;
import com.ibm.team.calm.foundation.common.internal.RDFUtils.RDFParseException;
import com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO;
import com.ibm.team.calm.foundation.common.internal.rest.dto.ResourceResultDTO;
import com.ibm.team.calm.foundation.common.internal.rest.dto.RestFactory;
import com.ibm.team.calm.foundation.common.internal.rest.dto.ServiceProviderDTO;
import com.ibm.team.calm.foundation.common.linking.CALMBackLinkUpdater;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformation;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformationRegistry;
import com.ibm.team.calm.foundation.common.linking.IProjectLinkingContext;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription.PickerType;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription.PropertyType;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription.ResourcePropertyDescription;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescriptionRegistry;
import com.ibm.team.calm.foundation.common.linking.PickerDescription;
import com.ibm.team.calm.foundation.common.linking.ResourceUpdater;
import com.ibm.team.calm.foundation.common.linking.ResourceUpdater.LinkProperty;
import com.ibm.team.calm.foundation.common.linking.ResourceUpdater.SimpleProperty;
import com.ibm.team.calm.foundation.common.oslc.OSLCCoreIdentifiers;
import com.ibm.team.calm.foundation.server.IHttpService;
import com.ibm.team.calm.foundation.server.internal.CALMFoundationServerPlugin;
import com.ibm.team.calm.foundation.server.internal.Messages;
import com.ibm.team.calm.foundation.server.internal.tester.ResourceTester;
import com.ibm.team.calm.foundation.server.linking.ProjectLinkingContext;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;

public class CALMFoundationRestService extends AbstractService implements ICALMFoundationRestService {

	/**
	 * Key for a link's comment text, both in the JSON that getResource emits for LINK properties
	 * and in posted link changes, where it may be absent or null.
	 */
	public static final String LABEL_PROPERTY = "label";
	/**
	 * Key for a link's target URI; readLinkProperty requires it to be a string in every posted
	 * change.
	 */
	public static final String URI_PROPERTY = "uri";
	/**
	 * Key naming the property a posted link change applies to; only readLinkProperty reads it,
	 * since getResource uses the property id itself as the JSON key.
	 */
	public static final String PROPERTY_ID_PROPERTY = "propertyID";

	/**
	 * Chooses the link types in one of two ways: the explicit itemLinkTypeIds, where each id must
	 * resolve, or all registered types whose source end point references the given item type. Each
	 * type that has CALM link type information contributes its service providers, resolved within
	 * a linking context for the project area. Results are concatenated without removing
	 * duplicates, and types without CALM information add nothing, so the array can be empty.
	 */
	@Override
	public ServiceProviderDTO[] getServiceProviders(ServiceProviderParams params) throws TeamRepositoryException {
		IProjectAreaHandle projectAreaHandle = RestUtils.getProjectArea(params.projectAreaItemId);
		Collection<ILinkType> linkTypes;
		// An empty id array is handled like a null one, falling back to matching by item type.
		if (params.itemLinkTypeIds == null || params.itemLinkTypeIds.length <= 0) {
			linkTypes = getLinkTypesForItem(params.itemType);
		} else {
			linkTypes = new ArrayList<ILinkType>(params.itemLinkTypeIds.length);
			for (String linkTypeId : params.itemLinkTypeIds) {
				ILinkType linkType = ILinkTypeRegistry.INSTANCE.getLinkType(linkTypeId);
				if (linkType == null) {
					// A single unknown id fails the whole request instead of being skipped.
					throw new IllegalArgumentException(MessageFormat.format("Can not find a link type for {0}", linkTypeId));
				}
				linkTypes.add(linkType);
			}
		}
		IRepositoryItemService service = (IRepositoryItemService) getService(IRepositoryItemService.class);
		// One linking context is built and shared by every link type in the loop.
		IProjectLinkingContext linkingContext = new ProjectLinkingContext(projectAreaHandle, service);
		ArrayList<ServiceProviderDTO> result = new ArrayList<ServiceProviderDTO>();
		for (ILinkType linkType : linkTypes) {
			CALMLinkTypeInformation calmLinkType = CALMLinkTypeInformationRegistry
					.getLinkTypeInformation(linkType);
			if (calmLinkType != null) {
				Collection<ServiceProvider> serviceProviders = calmLinkType.getServiceProviders(linkingContext);
				for (ServiceProvider serviceProvider : serviceProviders) {
					ServiceProviderDTO calmServiceProvider = convertCALMServiceProvider(serviceProvider);
					result.add(calmServiceProvider);
				}
			}
		}
		return (ServiceProviderDTO[]) result.toArray(new ServiceProviderDTO[result.size()]);
	}

	/**
	 * Keeps only link types whose source end point references an item type; those with no
	 * referenced item type are always dropped. A null itemTypeId keeps all remaining types, and
	 * otherwise the id must equal the composite form built by getItemTypeId.
	 */
	private Collection<ILinkType> getLinkTypesForItem(String itemTypeId) {
		Collection<ILinkType> linkTypes = ILinkTypeRegistry.INSTANCE.allEntries();
		Collection<ILinkType> result = new ArrayList<ILinkType>();
		for (ILinkType linkType : linkTypes) {
			IItemType source = linkType.getSourceEndPointDescriptor().getReferencedItemType();
			if (source != null) {
				if (itemTypeId == null || itemTypeId.equals(getItemTypeId(source))) {
					result.add(linkType);
				}
			}
		}
		return result;
	}

	/**
	 * Builds the "namespace.name" id; for namespace "ns" and name "Item" this gives "ns.Item", and
	 * String.valueOf turns a null namespace into the text "null".
	 */
	private String getItemTypeId(IItemType type) {
		return new StringBuilder(String.valueOf(type.getNamespaceURI())).append('.').append(type.getName()).toString();
	}

	/**
	 * Returns every evaluated description in evaluation order; pickerType is left as sent, so a
	 * null type yields pickers of all types.
	 */
	@Override
	public PickerDescriptionDTO[] getAllPickerDescriptions(ParmsGetPickerDescription params)
			throws TeamRepositoryException {
		List<PickerDescription> descriptions = evaluatePickerDescriptions(params);
		PickerDescriptionDTO[] result = new PickerDescriptionDTO[descriptions.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = convertPickerDescription(descriptions.get(i));
		}
		return result;
	}

	@Override
	public PickerDescriptionDTO getPickerDescription(ParmsGetPickerDescription params)
			throws TeamRepositoryException {
		// The default is set before evaluation so that only selection pickers are considered when
		// no type is named. It writes into the caller's params object.
		if (params.pickerType == null) {
			params.pickerType = PickerType.SELECTION.name();
		}
		List<PickerDescription> descriptions = evaluatePickerDescriptions(params);
		// The first description flagged as default wins; without one, the first in the list is
		// used, and an empty list gives null.
		for (PickerDescription desc : descriptions) {
			if (desc.isDefault()) {
				return convertPickerDescription(desc);
			}
		}
		if (descriptions.size() > 0) {
			return convertPickerDescription(descriptions.get(0));
		} else {
			return null;
		}
	}

	/**
	 * Requires a service document URL and a valid CALM link type id, and throws
	 * IllegalArgumentException otherwise. Loads the service document of the link's target resource
	 * description over HTTP. Collects the picker descriptions for each PickerType whose name
	 * equals params.pickerType, or for all types when it is null, in the enum's declared order.
	 */
	private List<PickerDescription> evaluatePickerDescriptions(ParmsGetPickerDescription params)
			throws TeamRepositoryException {
		List<PickerDescription> descriptions = new ArrayList<PickerDescription>();
		String serviceDocumentUrl = params.serviceDocumentUrl;
		if (serviceDocumentUrl == null) {
			throw new IllegalArgumentException("The serviceDocumentUrl is not set");
		}
		CALMLinkTypeInformation link = CALMLinkTypeInformationRegistry.getLinkTypeInformation(params.itemLinkType);
		if (link == null) {
			throw new IllegalArgumentException("The itemLinkType is not a valid calm link  type id");
		}

		IHttpService httpService = (IHttpService) getService(IHttpService.class);
		IHttpClient httpAccess = httpService.getHttpClient(true);

		try {
			OSLCResourceDescription resourceDescription = link.getTargetResourceDescription();
			// A link type without a target resource description has no service document to load,
			// so the request is rejected.
			if (resourceDescription == null) {
				throw new IllegalArgumentException(
						NLS.bind("No OSLC service descriptor defined for {0}",
								link.getItemLinkTypeId(), new Object[0]));
			}
			OSLCResourceDescription.ServiceDocument serviceDocument = resourceDescription.loadServiceDocument(
					serviceDocumentUrl, httpAccess);
			for (PickerType pickerType : OSLCResourceDescription.PickerType.values()) {
				if (params.pickerType == null || params.pickerType.equals(pickerType.name())) {
					List<PickerDescription> pickerDescriptions = serviceDocument.getPickerDescriptions(
							pickerType, link);
					descriptions.addAll(pickerDescriptions);
				}
			}
			return descriptions;
		} catch (NotLoggedInException e) {
			throw e;
		} catch (TeamRepositoryException e) {
			String message = NLS.bind(Messages.getClientString("CALMFoundationRestService.ERROR_PROBLEM_ACQUIRING_SERVICE_DOCUMENT"), //$NON-NLS-1$
					e.getMessage(), new Object[0]);
			CALMFoundationServerPlugin.getDefault().log(message, e);
			throw new TeamRepositoryException(message, e);
		}
	}

	/**
	 * Copies the picker's display and sizing fields into a new DTO. The picker type is stored as
	 * the enum name, which is the same form that evaluatePickerDescriptions compares against.
	 */
	private PickerDescriptionDTO convertPickerDescription(PickerDescription pickerDescription) {
		PickerDescriptionDTO dto = RestFactory.eINSTANCE.createPickerDescriptionDTO();

		dto.setTitle(pickerDescription.getTitle());
		dto.setLabel(pickerDescription.getLabel());

		// Rewrite the legacy RDM creator picker URL
		String pickerUrl = pickerDescription.getPickerURL();
		// replace changes every occurrence of the old class name, not only the first; a null URL
		// is passed to the DTO unchanged.
		if (pickerUrl != null && pickerUrl.contains("com.ibm.rdm.web.picker.RequirementCreatorPicker")) {
			pickerUrl = pickerUrl.replace("com.ibm.rdm.web.picker.RequirementCreatorPicker",
					"com.ibm.rdm.web.RequirementCreatorPicker");
		}
		dto.setUrl(pickerUrl);

		dto.setHeightHint(pickerDescription.getHeightHintString());
		dto.setWidthHint(pickerDescription.getWidthHintString());
		dto.setNamespace(pickerDescription.getResultNamespace());
		dto.setPickerType(pickerDescription.getPickerType().name());
		return dto;
	}

	/**
	 * The item link name is set only when the CALM information resolves to a registered link type.
	 * Both dialog flags are false when there is no target resource description; otherwise each
	 * reflects whether a picker service of that kind is described.
	 */
	private ServiceProviderDTO convertCALMServiceProvider(ServiceProvider serviceProvider) {
		CALMLinkTypeInformation calmLinkType = serviceProvider.getLinkTypeInfo();
		ServiceProviderDTO calmServiceDTO = RestFactory.eINSTANCE.createServiceProviderDTO();
		calmServiceDTO.setName(serviceProvider.getProviderName());
		calmServiceDTO.setServiceDocumentUrl(serviceProvider.getProviderServiceUrl());
		calmServiceDTO.setItemLinkType(calmLinkType.getItemLinkTypeId());
		ILinkType linkType = calmLinkType.getItemLinkType();
		if (linkType != null) {
			calmServiceDTO.setItemLinkName(linkType.getTargetEndPointDescriptor().getDisplayName());
		}
		OSLCResourceDescription targetDesc = calmLinkType.getTargetResourceDescription();
		calmServiceDTO.setHasCreationDialog((targetDesc != null)
				&& targetDesc.hasPickerServiceDescription(OSLCResourceDescription.PickerType.CREATION));
		calmServiceDTO.setHasSelectionDialog((targetDesc != null)
				&& targetDesc.hasPickerServiceDescription(OSLCResourceDescription.PickerType.SELECTION));
		return calmServiceDTO;
	}

	/**
	 * Works in two modes. With property ids, it loads the resource through a ResourceUpdater and
	 * returns a JSON object keyed by property id: LINK properties become arrays of {label, uri}
	 * objects and other properties their simple value. For example, ids ["p"] where p is a link
	 * with two targets give {"p":[{"label":...,"uri":...},{...}]}. Without property ids, it
	 * returns the full resource content. In either mode a loader returning null ends in a
	 * TeamRepositoryException.
	 */
	@Override
	public ResourceResultDTO getResource(GetResourceParams parms) throws TeamRepositoryException {
		if (parms.oslcResourceID == null) {
			throw new IllegalArgumentException("A oslcResourceID must be provided");
		}
		if (parms.resourceURL == null) {
			throw new IllegalArgumentException("A resource URL must be provided");
		}
		OSLCResourceDescription resourceDescription = OSLCResourceDescriptionRegistry.getInstance()
				.getResourceDescription(parms.oslcResourceID);
		if (resourceDescription == null) {
			throw new IllegalArgumentException(
					NLS.bind("The oslcResourceID {0} is not a known oslc resource type",
							parms.oslcResourceID, new Object[0]));
		}

		String preferredVersion = parms.version;

		String[] propertyIds = parms.propertyIDs;
		IHttpService httpService = (IHttpService) getService(IHttpService.class);
		IHttpClient httpClient = httpService.getHttpClient(true);
		// An empty property id array selects full-resource mode, the same as null.
		if (propertyIds != null && propertyIds.length != 0) {
			ResourceUpdater resourceUpdater = resourceDescription.loadResourceWithUpdater(
					parms.resourceURL, preferredVersion, httpClient, propertyIds);
			if (resourceUpdater != null) {
				JSONObject result = new JSONObject();
				for (String propertyId : propertyIds) {
					// The description comes from the loaded resource version, so an id unknown to
					// that version is left out of the result rather than reported.
					ResourcePropertyDescription description = resourceUpdater.getResourceVersion()
							.getResourcePropertyDescription(propertyId);
					if (description != null) {
						if (description.getType() == PropertyType.LINK) {
							List<LinkProperty> links = resourceUpdater.getLinks(propertyId);
							JSONArray linksResult = new JSONArray(links.size());
							for (LinkProperty link : links) {
								JSONObject linkResult = new JSONObject();
								linkResult.put(LABEL_PROPERTY, link.getLinkComment());
								linkResult.put(URI_PROPERTY, link.getLinkUri());
								linksResult.add(linkResult);
							}
							result.put(propertyId, linksResult);
						} else {
							SimpleProperty property = resourceUpdater.getSimpleProperty(propertyId);
							// A simple property with no value object is omitted, so the caller
							// cannot tell it apart from an unknown property.
							if (property != null) {
								result.put(propertyId, property.getValue());
							}
						}
					}
				}
				ResourceResultDTO resultDTO = RestFactory.eINSTANCE.createResourceResultDTO();
				resultDTO.setContent(result.toString(false));
				// The version reported is the one of the resource actually loaded, not an echo of
				// the requested one.
				resultDTO.setVersion(resourceUpdater.getLoadedResource().getVersion());
				return resultDTO;
			}
		} else {
			OSLCResource loadedResource = resourceDescription.loadResource(parms.resourceURL, preferredVersion, httpClient);
			if (loadedResource != null) {
				ResourceResultDTO resultDTO = RestFactory.eINSTANCE.createResourceResultDTO();
				resultDTO.setContent(loadedResource.getContent());
				resultDTO.setVersion(loadedResource.getVersion());
				// For OSLC Core 2.0 responses, the raw content set above is replaced by an XML
				// serialization of the parsed RDF. If parsing or serialization fails, the raw
				// content stays and the error text is attached instead of the call failing.
				if (loadedResource.hasOSLCCoreVersionHeader(OSLCCoreIdentifiers.VERSION_OSLC_CORE_20)) {
					try {
						String content = RDFUtils.toXML(loadedResource.getContentStream(), parms.resourceURL);
						resultDTO.setContent(content);
					} catch (RDFUtils.RDFParseException e) {
						resultDTO.setErrorMessage(e.getMessage());
					} catch (XMLHelper.XMLSerializeException e) {
						resultDTO.setErrorMessage(e.getMessage());
					}
				}
				return resultDTO;
			}
		}
		// Reached only when the loader returned null in either branch.
		throw new TeamRepositoryException(
				NLS.bind(com.ibm.team.calm.foundation.common.internal.Messages
						.getString("OSLCResourceAccess.ERROR_FAILED_TO_LOAD_RESOURCE_FROM_SERVER"), //$NON-NLS-1$
						parms.resourceURL, new Object[0]));
	}
	
	/**
	 * Parses one posted change, for example {"propertyID":"p","uri":"u","label":"c"}. propertyID
	 * and uri must be strings, and label may be a string or missing. Any other shape, or an
	 * IOException while parsing, becomes an IllegalArgumentException that fails the whole post
	 * before any remote call.
	 */
	private ResourceUpdater.LinkProperty readLinkProperty(String json) {
		try {
			JSONObject change = JSONObject.parse(new StringReader(json));
			Object propertyId = change.get(PROPERTY_ID_PROPERTY);
			Object uri = change.get(URI_PROPERTY);
			Object label = change.get(LABEL_PROPERTY);
			if (propertyId instanceof String && uri instanceof String &&
						((label instanceof String) || label == null)) {
				return new ResourceUpdater.LinkProperty((String)propertyId, (String)uri, (String)label);
			} else {
				throw new IllegalArgumentException("Added or removed links are missing an attribute.");
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("added or removed links can not be parsed");
		}
	}
	
	/**
	 * Parses all added and removed link changes first. It then loads the resource once, through an
	 * updater limited to the set of property ids those changes touch. Removals are applied, then
	 * additions, and everything is written in a single write call. At least one change is
	 * required.
	 */
	@Override
	public void postResource(PostResourceParams parms) throws TeamRepositoryException {
		if (parms.oslcResourceID == null) {
			throw new IllegalArgumentException("A oslcResourceID must be provided");
		}
		if (parms.resourceURL == null) {
			throw new IllegalArgumentException("A resource URL must be provided");
		}
		OSLCResourceDescription resourceDescription = OSLCResourceDescriptionRegistry.getInstance()
				.getResourceDescription(parms.oslcResourceID);
		if (resourceDescription == null) {
			throw new IllegalArgumentException(
					NLS.bind("The oslcResourceID {0} is not a known oslc resource type",
							parms.oslcResourceID, new Object[0]));
		}
		
		String resourceURL = parms.resourceURL;
		String preferredVersion = parms.version;
		List<LinkProperty> addedProperties = new ArrayList<LinkProperty>();
		List<LinkProperty> removedProperties = new ArrayList<LinkProperty>();
		// A set keeps each property id once, so several changes to the same property still load it
		// only once.
		HashSet<String> propertyIds = new HashSet<String>();
		if (parms.addedLinks != null) {
			for (String linkJson : parms.addedLinks) {
				LinkProperty linkProperty = readLinkProperty(linkJson);
				addedProperties.add(linkProperty);
				propertyIds.add(linkProperty.getPropertyId());
			}
		}
		if (parms.removedLinks != null) {
			for (String linkJson : parms.removedLinks) {
				LinkProperty linkProperty = readLinkProperty(linkJson);
				removedProperties.add(linkProperty);
				propertyIds.add(linkProperty.getPropertyId());
			}
		}
		// Both missing lists and empty lists end up here.
		if (propertyIds.isEmpty()) {
			throw new IllegalArgumentException("At least one change must be provided");
		}
		String[] allPropertyIds = propertyIds.toArray(new String[propertyIds.size()]);

		IHttpService httpService = (IHttpService) getService(IHttpService.class);
		IHttpClient httpClient = httpService.getHttpClient(true);
		ResourceUpdater resourceUpdater = resourceDescription.loadResourceWithUpdater(resourceURL, preferredVersion, httpClient, allPropertyIds);

		if (resourceUpdater == null) {
			throw new TeamRepositoryException(
					NLS.bind(com.ibm.team.calm.foundation.common.internal.Messages
							.getString("OSLCResourceAccess.ERROR_FAILED_TO_LOAD_RESOURCE_FROM_SERVER"), //$NON-NLS-1$
							resourceURL, new Object[0]));
		}

		// Removals run before additions, so when a request removes and adds the same URI on one
		// property, the add is applied last.
		for (LinkProperty prop : removedProperties) {
			resourceUpdater.removeLink(prop.getPropertyId(), prop.getLinkUri());
		}
		for (LinkProperty prop : addedProperties) {
			resourceUpdater.addLink(prop.getPropertyId(), prop.getLinkUri(), prop.getLinkComment());
		}
		// A single write follows all edits, so the updater sees the complete set of changes before
		// anything is sent.
		resourceUpdater.write();
	}

	
	/**
	 * Fetches the resource as RDF, sending an OSLC-Core-Version header only when a version is
	 * given, and converts it to XML. It returns a DTO carrying an error message instead of
	 * throwing in three cases: the resource type is configured for OSLC version 1, the RDF cannot
	 * be parsed, or the version is unsupported. Only XML serialization errors raise an exception.
	 */
	@Override
	public ResourceResultDTO getRDFResource(GetRDFResourceParams oslcResource) throws TeamRepositoryException {
		ResourceResultDTO resultDTO = RestFactory.eINSTANCE.createResourceResultDTO();
		OSLCResourceDescription resourceDescription = null;
		if (oslcResource != null) {
			// An unknown resource id leaves the description null; the version check is then
			// skipped and null is passed on to the loader.
			resourceDescription = OSLCResourceDescriptionRegistry.getInstance().getResourceDescription(oslcResource.oslcResourceID);
			if (resourceDescription != null && OSLCResourceAccess.useOslcVersion1(resourceDescription)) {
				resultDTO.setErrorMessage("Consuming OSLC Core 2 is disabled.");
				return resultDTO;
			}
		}
		IHttpService httpService = (IHttpService) getService(IHttpService.class);
		IHttpClient httpClient = httpService.getHttpClient(true);
		String oslcCoreVersion = oslcResource.oslcCoreVersion;
		Map<String, String> headers = new HashMap<String, String>();
		if (oslcCoreVersion != null) {
			headers.put("OSLC-Core-Version", oslcCoreVersion);
		}
		try {
			OSLCResource resource = OSLCResource.loadResource(httpClient, oslcResource.resourceURL, null, ContentType.RDF.getValue(), headers,
					resourceDescription, oslcCoreVersion);
			String content = RDFUtils.toXML(resource.getContentStream(), oslcResource.resourceURL);
			resultDTO.setContent(content);
		} catch (RDFParseException e) {
			resultDTO.setErrorMessage(e.getMessage());
			return resultDTO;
		} catch (UnsupportedVersionException e) {
			resultDTO.setErrorMessage(e.getMessage());
			return resultDTO;
		} catch (XMLHelper.XMLSerializeException e) {
			throw new TeamRepositoryException(e);
		}
		return resultDTO;
	}

	/**
	 * Delegates the check for the given license id to the repository license service and returns
	 * nothing itself.
	 */
	@Override
	public void getAssertLicense(PostAssertLicenseParms parms) throws TeamRepositoryException {
		ILicenseService licenseService = (ILicenseService) getService(ILicenseService.class);
		licenseService.assertLicense(parms.id);
	}

	/**
	 * Reads a JSON array of entries, each with linkTypeId, resourceUrl, comment and operation, and
	 * turns every entry into a back-link change. All changes are handed together to one
	 * CALMBackLinkUpdater built for params.resourceUrl. A null serialization does nothing at all.
	 */
	@Override
	public void postBackLinks(PostBackLinksParams params) throws TeamRepositoryException {
		if (params.serializedBackLinks != null) {
			Collection<CALMBackLinkUpdater.BackLinkChange> changes = new ArrayList<CALMBackLinkUpdater.BackLinkChange>();
			JSONArray modifiedPlanLinks = RestUtils.getArray(params.serializedBackLinks);
			for (int i = 0; i < modifiedPlanLinks.size(); i++) {
				JSONObject entry = (JSONObject) modifiedPlanLinks.get(i);
				String linkTypeId = RestUtils.getString(entry, "linkTypeId");
				String linkURI = RestUtils.getString(entry, "resourceUrl");
				String comment = RestUtils.getString(entry, "comment");
				// comment is required even though it is not stored in the change. Any missing
				// field fails the whole batch before any HTTP call is made.
				if (linkTypeId == null || linkURI == null || comment == null) {
					throw new TeamRepositoryException("Invalid reference parameters for postPlanModel");
				}
				ILinkType linkType = ILinkTypeRegistry.INSTANCE.getLinkType(linkTypeId);
				if (linkType == null) {
					throw new TeamRepositoryException(NLS.bind("Invalid link type: {0}", linkTypeId, new Object[0]));
				}
				String operation = RestUtils.getString(entry, "operation");
				if (operation == null) {
					throw new TeamRepositoryException(NLS.bind("Invalid operation type: {0}", operation, new Object[0]));
				}
				CALMBackLinkUpdater.OperationType operationType;
				// Only the exact string "add" maps to ADD; any other value, for example "delete",
				// is treated as REMOVE.
				if (operation.equals("add")) {
					operationType = CALMBackLinkUpdater.OperationType.ADD;
				} else {
					operationType = CALMBackLinkUpdater.OperationType.REMOVE;
				}
				changes.add(new CALMBackLinkUpdater.BackLinkChange(linkURI, linkTypeId, operationType));
			}

			CALMBackLinkUpdater updater = new CALMBackLinkUpdater(params.resourceUrl, params.resourceName);
			IHttpClient httpClient = ((IHttpService)getService(IHttpService.class)).getHttpClient(true);
			IStatus status = updater.updateBacklinks(httpClient, changes, false);
			// Only a status that matches mask 4 is raised as an exception carrying its message;
			// any other outcome returns normally.
			if (status.matches(4)) {
				TeamRepositoryException exception = new TeamRepositoryException(status.getMessage());
				throw exception;
			}
		}
	}

	/**
	 * Builds a ResourceTester from the id, version, URL and HTTP service, and returns its run()
	 * result unchanged.
	 */
	@Override
	public String getResourceTestResults(GetResourceTestResultsParams params) throws TeamRepositoryException {
		IHttpService httpService = (IHttpService) getService(IHttpService.class);
		ResourceTester tester = new ResourceTester(params.oslcResourceID, params.version, params.resourceURL, httpService);
		return tester.run();
	}

}
