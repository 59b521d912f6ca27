/*
 * Serves HTTP requests on the collection of process descriptions. GET returns XML from one of
 * three paths: a title search, a lookup of one owner's description, or a listing. Each path fills
 * a ProcessDescriptionsRepresentation whose class depends on the client's app version. POST parses
 * a description from the body and resolves its owner URL to a JPI. It then either checks roles or
 * defers to a permission check that comes back through createResourceAction, rejects a duplicate
 * for the same owner, and hands creation to the base class. DELETE, HEAD and PUT are refused with
 * 405.
 */
package com.ibm.team.process.internal.authoring.service.resources;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.ServiceException;
import com.ibm.team.process.internal.authoring.common.utils.StringUtils;
import com.ibm.team.process.internal.authoring.common.utils.XMLHelper;
import com.ibm.team.process.internal.authoring.common.utils.XmlUtil;
import com.ibm.team.process.internal.authoring.common.views.ElementView;
import com.ibm.team.process.internal.authoring.common.views.ProcessDescriptionView;
import com.ibm.team.process.internal.authoring.service.operations.AbstractResourceAction;
import com.ibm.team.process.internal.authoring.service.operations.ActionType;
import com.ibm.team.process.internal.authoring.service.representations.OwnerRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.AbstractAuthoringRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.ProcessDescriptionDescriptionRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.ProcessDescriptionsRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.presentation.compatibility.ProcessDescriptionsRepresentation30;
import com.ibm.team.process.internal.authoring.service.utils.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.service.utils.HttpHelper;
import com.ibm.team.process.internal.authoring.service.utils.IURIConverter;
import com.ibm.team.process.internal.authoring.service.utils.JfsClientFactory;
import com.ibm.team.process.internal.authoring.service.utils.MigrationHelper;
import com.ibm.team.process.internal.authoring.service.utils.PermissionHelper;
import com.ibm.team.process.internal.authoring.service.utils.PracticeElement;
import com.ibm.team.process.internal.authoring.service.utils.ProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.service.utils.ProcessDescription;
import com.ibm.team.process.internal.authoring.service.utils.QueryHelper;
import com.ibm.team.process.internal.common.query.BaseProcessAreaQueryModel;
import com.ibm.team.process.internal.service.rest.IServiceContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IUUID;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IItemServiceIterator;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ItemServiceIteratorFactory;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpResponse;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;

/**
 * Resource for the collection of process descriptions.
 * 
 */
public class ProcessDescriptionsResource extends BaseResource {
	
	/**
	 * Query parameter name. When "true", GET lists private descriptions and skips the shared-read
	 * license check.
	 */
	public static final String IS_PRIVATE = "private";
	/**
	 * Query parameter name. When "true", GET lists library descriptions with owner and shared
	 * flag, and this takes precedence over the private parameter for the query itself.
	 */
	public static final String INCLUDE_PRIVATE = "includePrivate";
	/**
	 * Value of the "view" parameter that makes an owner lookup return only the description's
	 * front-side URI instead of content generated by ProcessDescription.
	 */
	public static final String REFERENCE_VIEW = "reference";
	
	/**
	 * Initializes the resource and provides the factory class for the client to access the data source.
	 */
	public ProcessDescriptionsResource() {
		// Hands the shared factory instance to BaseResource. The class keeps no instance fields,
		// so one instance can serve every request.
		super(JfsClientFactory.INSTANCE);
	}

    /* (non-Javadoc)
	 * @see com.ibm.team.process.internal.authoring.service.resources.BaseResource
	 * #doDelete(java.lang.String, javax.servlet.http.HttpServletRequest,
	 * javax.servlet.http.HttpServletResponse, java.lang.Object)
	 */
	@Override
	public void doDelete(final String relativeUri, final HttpServletRequest request,
			final HttpServletResponse response, final Object context) throws ProcessAuthoringException {
		// The collection cannot be deleted, replaced or probed with HEAD. These handlers answer
		// 405 without creating a client or touching the data source.
		response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.authoring.service.resources.BaseResource
	 *   #doHead(java.lang.String, javax.servlet.http.HttpServletRequest,
	 *    javax.servlet.http.HttpServletResponse, java.lang.Object)
	 */
	@Override
	public void doHead(final String relativeUri, final HttpServletRequest request, final HttpServletResponse response,
			final Object context) throws ProcessAuthoringException {
		response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.authoring.service.resources.BaseResource
	 *   #doPut(java.lang.String, javax.servlet.http.HttpServletRequest,
	 *   javax.servlet.http.HttpServletResponse, java.lang.Object)
	 */
	@Override
	public void doPut(final String relativeUri, final HttpServletRequest request, final HttpServletResponse response,
			final Object context) throws ProcessAuthoringException {
		response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.authoring.service.resources.BaseResource
	 * #doGet(java.lang.String, javax.servlet.http.HttpServletRequest,
	 *   javax.servlet.http.HttpServletResponse, java.lang.Object)
	 */
	@Override
	public void doGet(final String relativeUri, final HttpServletRequest request, final HttpServletResponse response,
			final Object context) throws ProcessAuthoringException {
		// Create the client for the data source.
		AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
		
		// Each branch below returns a complete XML string, so serialization errors surface before
		// any status is set.
		String descriptions;
		// A searchString parameter, even an empty one, selects the title search and overrides
		// owner, private and includePrivate. Only when it is absent does the query-criteria path
		// run.
		String searchString = request.getParameter("searchString");
		if (searchString != null) {
			descriptions = searchByTitle(searchString, jfsClient);
		} else {
			// Get the process descriptions based on the query criteria
			descriptions = getProcessDescriptions(request, response, context, jfsClient);
		}
		// Only writing the response is guarded here. A ProcessAuthoringException from the search
		// or query propagates to the caller before the 200 status is set.
		try {
			// Serialize the description(s)
			response.setStatus(HttpServletResponse.SC_OK);
	        preventCache(request, response);
			doWriteXmlResponse(response, descriptions);
		} catch (ServiceException e) {
			handleException(e, request, response);
		}
	}

	/**
	 * @param searchString the text to search for.
	 * @param jfsClient the process authoring JFS server client.
	 * @return the XML response with the matching descriptions.
	 * @throws ProcessAuthoringException 
	 */
	private String searchByTitle(String searchString, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
        // A title search always needs the shared-read license, unlike the listing path, which
        // waives it for private listings.
        jfsClient.getLicenseHelper().assertLicense("com.ibm.team.processauthoring.readShared");

		List<ElementView> list = QueryHelper.searchProcessDescriptions(searchString, jfsClient);
		// Casts to the concrete client because only it exposes getAppVersion, so a different
		// AbstractProcessAuthoringJfsClient subclass would fail here with ClassCastException.
		ProcessDescriptionsRepresentation processDescriptionsRepresentation = createRepresentation(jfsClient.getRequest(), (ProcessAuthoringJfsClient) jfsClient);
		// When nothing matches, descriptions keeps the representation's default, and an empty
		// collection is serialized rather than an error.
		if (!list.isEmpty()) {
			int size = list.size();
			processDescriptionsRepresentation.descriptions = new Object[size];
			for (int i = 0; i < size; i++) {
				ElementView view = list.get(i);
				ProcessDescriptionDescriptionRepresentation processDescriptionDescriptionRepresentation = new ProcessDescriptionDescriptionRepresentation();
				// Storage URIs are turned into front-side form, and text fields are XML-escaped
				// because they are placed into the XML string. Search entries carry a language but
				// no owner or shared flag.
				processDescriptionDescriptionRepresentation.about = jfsClient.getURIConverter().toFrontSideURI(view.getUri());
				processDescriptionDescriptionRepresentation.title = XMLHelper.escapeXML(view.getTitle());
				processDescriptionDescriptionRepresentation.description = XMLHelper.escapeXML(view.getDescription());
				processDescriptionDescriptionRepresentation.lang = XMLHelper.escapeXML(view.getLanguage());
				processDescriptionsRepresentation.descriptions[i] = processDescriptionDescriptionRepresentation;
			}
		}
		// A TeamRepositoryException from serialization is wrapped, so callers see only
		// ProcessAuthoringException.
		try {
			return processDescriptionsRepresentation.toXmlString();
		} catch (TeamRepositoryException e) {
			throw new ProcessAuthoringException(e);
		}
	}

	
	private ProcessDescriptionsRepresentation createRepresentation(
			HttpServletRequest request, ProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		// The compatibility representation is chosen when MigrationHelper reports the client's app
		// version as one version older; otherwise the current one is used. Every GET path builds
		// its container through here, except a header override in getProcessDescription.
		String version = jfsClient.getAppVersion(request);
		return MigrationHelper.isOneVersionOlder(version) ? new ProcessDescriptionsRepresentation30() : new ProcessDescriptionsRepresentation();
	}

	/**
	 * For GET requests, the request may specify the following query criteria with a query parameter:
	 *  - owner=ownerUrl
	 * 
	 * @param request the HttpServletRequest was passed to the handleGetRequest() method.
	 * @param response the HttpServletResponse was passed to the handleGetRequest() method.
	 * @param context the server context that was passed to the handleGetRequest() method.
	 * @param jfsClient the process authoring JFS server client.
	 * 
	 * @return the XML response with the description(s).
	 * @throws ProcessAuthoringException for any error.
	 */
	private String getProcessDescriptions(final HttpServletRequest request, final HttpServletResponse response,
			final Object context, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		// The owner parameter selects the single-description lookup. includeArchived goes through
		// Boolean.valueOf, so a missing value or any value other than "true" (case ignored) gives
		// false.
		String ownerUrl = request.getParameter("owner");
		if (ownerUrl != null)
		    return getProcessDescription(ownerUrl, jfsClient, Boolean.valueOf(request.getParameter("includeArchived")));
		
		return getProcessDescriptionList(request, jfsClient);
	}

    /**
     * @param request the HttpServletRequest of the GET request.
     * @param jfsClient the process authoring JFS server client.
     * @return the XML response with the descriptions.
     * @throws ProcessAuthoringException
     */
    private String getProcessDescriptionList(final HttpServletRequest request, AbstractProcessAuthoringJfsClient jfsClient)
            throws ProcessAuthoringException {
        // Boolean.parseBoolean treats null and anything but "true" (case ignored) as false, so
        // "TRUE" counts as private. The shared-read license is asserted only for non-private
        // listings.
        String strPrivate = request.getParameter(IS_PRIVATE);
        boolean isPrivate = Boolean.parseBoolean(strPrivate);
        if (!isPrivate) {
            jfsClient.getLicenseHelper().assertLicense("com.ibm.team.processauthoring.readShared");
        }
		String includePrivateStr = request.getParameter(INCLUDE_PRIVATE);
		boolean includePrivate = Boolean.parseBoolean(includePrivateStr);
		// With includePrivate the library query runs and isPrivate is not passed on. The private
		// flag then only decided whether the license was checked.
		if (includePrivate) {
			// The If-Modified-Since header is passed as raw text, possibly null, and is left to
			// the query helper to interpret.
			String modifiedSince = request.getHeader("If-Modified-Since");
			List<ProcessDescriptionView> list = QueryHelper.getLibraryProcessDescriptionViews(jfsClient, modifiedSince);
			ProcessDescriptionsRepresentation processDescriptionsRepresentation = createRepresentation(request, (ProcessAuthoringJfsClient) jfsClient);
			if (!list.isEmpty()) {
				int size = list.size();
				processDescriptionsRepresentation.descriptions = new Object[size];
				for (int i = 0; i < size; i++) {
					ProcessDescriptionView view = list.get(i);
					ProcessDescriptionDescriptionRepresentation processDescriptionDescriptionRepresentation = new ProcessDescriptionDescriptionRepresentation();
					processDescriptionDescriptionRepresentation.about = jfsClient.getURIConverter().toFrontSideURI(view.getUri());
					processDescriptionDescriptionRepresentation.title = XMLHelper.escapeXML(view.getTitle());
					processDescriptionDescriptionRepresentation.description = XMLHelper.escapeXML(view.getDescription());
					// Library entries carry the owner resource and shared flag but no owner label;
					// labels are only resolved on the private listing path.
					processDescriptionDescriptionRepresentation.owner = new OwnerRepresentation();
					processDescriptionDescriptionRepresentation.owner.resource = view.getOwnerURL();
					processDescriptionDescriptionRepresentation.shared = view.isShared();
					processDescriptionsRepresentation.descriptions[i] = processDescriptionDescriptionRepresentation;
				}
			}
			try {
				return processDescriptionsRepresentation.toXmlString();
			} catch (TeamRepositoryException e) {
				throw new ProcessAuthoringException(e);
			}
		} else {
			// Listing without includePrivate delegates to retrieveAllProcessDescriptions, which
			// also handles owner labels for private listings.
			String modifiedSince = request.getHeader("If-Modified-Since");
			return retrieveAllProcessDescriptions(jfsClient, modifiedSince, isPrivate);
		}
    }

	
	
	/**
	 * Get the description of a process. This method returns the description resource details depending on requested resource type.
	 * 
	 * The X-com-ibm-team-configuration-versions header is taken into account
	 * to choose the representation format.
	 * 
	 * @param ownerUrl the URL of the owner (process area or process team area) 
	 * @param jfsClient the JFS client.
	 * @param includeArchived archived flag
	 * @return the serialized XML for the description resource.
	 * @throws ProcessAuthoringException for any error.
	 */
	private String getProcessDescription(String ownerUrl, AbstractProcessAuthoringJfsClient jfsClient, boolean includeArchived) throws ProcessAuthoringException {
			ProcessDescriptionsRepresentation representation = null;
			// A request header equal to the component version, together with an app version that
			// is one version older, forces the current representation. createRepresentation alone
			// would pick the compatibility class for that same app version. Every other
			// combination falls through to createRepresentation.
			String requestVersion = jfsClient.getRequest().getHeader("X-com-ibm-team-configuration-versions"); //$NON-NLS-1$
			String appVersion = ((ProcessAuthoringJfsClient) jfsClient).getAppVersion(jfsClient.getRequest());

			if (requestVersion != null && requestVersion.equals(ProcessAuthoringJfsClient.getComponentVersion())) {	
				if (appVersion != null && MigrationHelper.isOneVersionOlder(appVersion)) {
					representation = new ProcessDescriptionsRepresentation();
				} else {
					representation = createRepresentation(jfsClient.getRequest(), (ProcessAuthoringJfsClient) jfsClient);	
				}
			} else {
				representation = createRepresentation(jfsClient.getRequest(), (ProcessAuthoringJfsClient) jfsClient);
			}

			IURIConverter uriConverter = jfsClient.getURIConverter();
			// The owner URL arrives in front-side form and is converted to storage form, because
			// the description query matches on storage URLs.
			String ownerStorageUrl = uriConverter.toStorageURI(ownerUrl);
	
			// Run the query to get the URL for the description
			String descriptionUrl = QueryHelper.getProcessDescriptionURL(ownerStorageUrl, jfsClient, null, includeArchived);
			// When no description is found, descriptions stays unset and an empty collection is
			// returned instead of a 404.
			if (descriptionUrl != null) {
			    representation.descriptions = new Object[] {createProcessDescriptionRepresentation(descriptionUrl, jfsClient)};
			}
		try {
			// The try covers only serialization; the earlier conversion and query errors already
			// arrive as ProcessAuthoringException.
			return representation.toXmlString();
		} catch (TeamRepositoryException e) {
			throw new ProcessAuthoringException(e);
		}
	}

	/**
	 * @param descriptionUrl
	 * @param jfsClient
	 * @return the representation of the description for the requested view.
	 * @throws ProcessAuthoringException 
	 */
    private AbstractAuthoringRepresentation createProcessDescriptionRepresentation(String descriptionUrl, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
        // The resource id comes from the description URL and the language from the request. The
        // ProcessDescription is built before the view is examined, so its constructor runs even
        // for the reference view, whose result uses only the URL.
        String resourceId = HttpHelper.getResourceId(descriptionUrl);
		String lang = getLanguage(jfsClient.getRequest());

		ProcessDescription pd = new ProcessDescription(resourceId, jfsClient, lang);
		AbstractAuthoringRepresentation processDescriptionRepresentation;
		String presentationType = jfsClient.getRequest().getParameter("view");
		// view=reference yields a bare reference carrying only the front-side URI. A missing view
		// defaults to "description", and any other value is passed to generatePublicRepresentation
		// as given.
		if (REFERENCE_VIEW.equals(presentationType)) {
			processDescriptionRepresentation = new ProcessDescriptionDescriptionRepresentation();
			processDescriptionRepresentation.about = jfsClient.getURIConverter().toFrontSideURI(descriptionUrl);
		} else {
			if (presentationType == null) {
				presentationType = "description";
			}
			processDescriptionRepresentation = pd.generatePublicRepresentation(presentationType);
		}
		return processDescriptionRepresentation;
	}

    /**
     * Given a list of ProcessDescriptionView objects, return a mapping of each owner UUID
     * to its corresponding process area name. The process areas are queried by item id
     * and fetched page by page from the repository.
     * 
     * @param list
     * @param jfsClient
     * @return the map, or null if the lookup failed.
     */
    protected Map<String, String> getOwnerNameMap(List<ProcessDescriptionView> list, AbstractProcessAuthoringJfsClient jfsClient) {
        // The cast requires the concrete client. A repository failure becomes null, which
        // retrieveAllProcessDescriptions reads as "no labels" rather than as an error.
        ProcessAuthoringJfsClient internalJfsClient = (ProcessAuthoringJfsClient) jfsClient;
        try {
            return doGetOwnerNameMap(list, internalJfsClient);
        } catch (TeamRepositoryException e) {
            return null;
        }
    }

    /**
     * @param list
     * @param internalJfsClient
     * @return
     * @throws TeamRepositoryException
     */
    private Map<String, String> doGetOwnerNameMap(List<ProcessDescriptionView> list, ProcessAuthoringJfsClient internalJfsClient)
            throws TeamRepositoryException {
        List<UUID> uuidList = new ArrayList<UUID>();
        // Only owners under the process-area prefix are collected, so template owners get no
        // entry. The id is the last path segment: ".../project-areas/X" gives "X". Ids that are
        // not well-formed UUIDs are skipped.
        for (ProcessDescriptionView view : list) {
            String url = view.getOwnerURL();
            if (isProcessAreaURL(url, internalJfsClient.getServiceContext())) {
                String uuid = url.substring(url.lastIndexOf('/') + 1);
                try {
                    uuidList.add(UUID.valueOf(uuid));
                } catch (IllegalArgumentException e) {
                    // ignore... if the uuid isn't well-formed, we don't want to do anything other than skip
                }
            }
        }

        // With no process-area owners the query is skipped and an immutable empty map is returned;
        // callers then fall back to the owner URL as label.
        if (uuidList.isEmpty())
            return Collections.emptyMap();
        
        // Query the process areas by their item ids.
        Map<String, String> uuidToNameMap=new HashMap<String, String>();
        BaseProcessAreaQueryModel.ProcessAreaQueryModel model = BaseProcessAreaQueryModel.ProcessAreaQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(model);
        int size = uuidList.size();
        // One UUID placeholder is created per id, and queryItems binds them in list order. A
        // duplicated owner yields a repeated argument, while map keys still collapse to one entry
        // per area.
        IUUID[] uuidArglist = new IUUID[size];  
        for (int i=0;i<size;i++)  
            uuidArglist[i] = query.newUUIDArg();  
        IPredicate filter = model.itemId()._in(uuidArglist);
        query.filter(filter);
        IQueryService qs = (IQueryService) 
                            internalJfsClient.getServiceContext().getPeerService(IQueryService.class);
        // Results come back in pages of 100. The first page is handled here and later pages are
        // fetched with the page token and next start position, so 250 owners arrive as 100, 100
        // and 50.
        IItemQueryPage page = qs.queryItems(query, uuidList.toArray(new UUID[]{}), 100);
        if (page.getResultSize() > 0) {
            IRepositoryItemService itemService = (IRepositoryItemService)
                                                 internalJfsClient.getServiceContext().getPeerService(IRepositoryItemService.class);
            List<?> handles = page.getItemHandles();
            IItemServiceIterator iter = ItemServiceIteratorFactory.INSTANCE.
                createFetchItemsIterator(itemService, handles.toArray(new IItemHandle[handles.size()]), IRepositoryItemService.COMPLETE);
            while (iter.hasNext()) {
                IItem nextItem = iter.next();
                // Items are fetched completely and only IProcessArea results are kept, keyed by
                // UUID string value so the keys match the path segments used when building the
                // list.
                if (nextItem instanceof IProcessArea)
                    uuidToNameMap.put(nextItem.getItemId().getUuidValue(), ((IProcessArea) nextItem).getName());
            }
            // Each further page repeats the same fetch-and-record step. Areas not returned, for
            // example ones that no longer exist, simply have no key.
            while (page.hasNext()) {
                page = (IItemQueryPage) qs.fetchPage(page.getToken(), page.getNextStartPosition(), 100);
                handles = page.getItemHandles();
                iter = ItemServiceIteratorFactory.INSTANCE.
    		                createFetchItemsIterator(itemService, handles.toArray(new IItemHandle[handles.size()]), IRepositoryItemService.COMPLETE);
                while (iter.hasNext()) {
                    IItem nextItem = iter.next();
                    if (nextItem instanceof IProcessArea)
                        uuidToNameMap.put(nextItem.getItemId().getUuidValue(), ((IProcessArea) nextItem).getName());
                }
            }
            return uuidToNameMap;
        }
        // The same mutable map is returned on both paths; it is empty when the query matched
        // nothing.
        return uuidToNameMap;
    }

    /**
     * @param jfsClient
     * @param modifiedSince 
     * @param isPrivate
     * @return the XML response with the descriptions.
     * @throws ProcessAuthoringException 
     */
    protected String retrieveAllProcessDescriptions(AbstractProcessAuthoringJfsClient jfsClient, String modifiedSince, boolean isPrivate) throws ProcessAuthoringException {
        // Runs the shared or private listing query with the raw If-Modified-Since value and builds
        // a version-dependent container.
        List<ProcessDescriptionView> list = QueryHelper.getProcessDescriptionViews(jfsClient, modifiedSince, isPrivate);
        ProcessDescriptionsRepresentation processDescriptionsRepresentation = createRepresentation(jfsClient.getRequest(), (ProcessAuthoringJfsClient) jfsClient);
        if (!list.isEmpty()) {
        	Map<String, String> uuidToNameMap = null;
				// Owner names are looked up only for private listings. Shared entries leave
				// owner.label unset, and a failed lookup (null map) does the same.
				if (isPrivate)
					uuidToNameMap = getOwnerNameMap(list, jfsClient);
        	
        	processDescriptionsRepresentation.descriptions = new Object[list.size()];
        	for (int i = 0; i < list.size(); i++) {
        		ProcessDescriptionView view = list.get(i);
        		ProcessDescriptionDescriptionRepresentation processDescriptionDescriptionRepresentation = new ProcessDescriptionDescriptionRepresentation();
        		processDescriptionDescriptionRepresentation.about = jfsClient.getURIConverter().toFrontSideURI(view.getUri());
        		processDescriptionDescriptionRepresentation.title = XMLHelper.escapeXML(view.getTitle());
        		processDescriptionDescriptionRepresentation.description = XMLHelper.escapeXML(view.getDescription());
        		processDescriptionDescriptionRepresentation.owner = new OwnerRepresentation();
        		processDescriptionDescriptionRepresentation.owner.resource = view.getOwnerURL();
        		if (uuidToNameMap != null) {
        			String url = view.getOwnerURL();
        			// Uses the same last-segment key as doGetOwnerNameMap. Owners without a mapped
        			// name, such as templates or skipped ids, get their owner URL as label instead
        			// of nothing.
        			String uuid = url.substring(url.lastIndexOf('/') + 1);
        			String label = uuidToNameMap.get(uuid);
        			if (label == null) {
        				label = view.getOwnerURL();
        			}
        			processDescriptionDescriptionRepresentation.owner.label = label;
        		} 
        		// The shared flag is copied for every entry, whether or not a label was resolved.
        		processDescriptionDescriptionRepresentation.shared = view.isShared();
        		processDescriptionsRepresentation.descriptions[i] = processDescriptionDescriptionRepresentation;
        	}
        }
        try {
			return processDescriptionsRepresentation.toXmlString();
		} catch (TeamRepositoryException e) {
			throw new ProcessAuthoringException(e);
		}
    }

    
	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.authoring.service.resources.BaseResource
	 * #createPracticeElementForPOST(org.w3c.dom.Document, com.ibm.team.process.internal.authoring.service.utils.AbstractProcessAuthoringJfsClient)
	 */
	protected @Override PracticeElement createPracticeElementForPOST(Document doc, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		// Builds the description from the parsed XML body. A ProcessAuthoringException thrown
		// while building is turned into a 400 by doPost.
		return new ProcessDescription(doc, jfsClient);
	}

	/**
	 * @see com.ibm.team.process.internal.authoring.service.resources.BaseResource
	 *   #doPost(java.lang.String, javax.servlet.http.HttpServletRequest,
	 *    javax.servlet.http.HttpServletResponse, java.lang.Object)
	 */
	@Override
	public void doPost(final String relativeUri, final HttpServletRequest request, final HttpServletResponse response,
			final Object context) throws ProcessAuthoringException {
		try {
			// The concrete client is needed later for URI mapping, HEAD requests and the service
			// context.
			ProcessAuthoringJfsClient jfsClient = (ProcessAuthoringJfsClient) createJfsClient(request, response, context);
			
			// Parse the request body, with POST validation
			PracticeElement element = null;
			try {
                // Both XML parsing and description construction sit in this try, so either failure
                // gives a 400 with the error text. An IOException reading the body is wrapped and
                // propagates instead.
                Document doc = XmlUtil.getXmlDocument(request.getInputStream());
                element = createPracticeElementForPOST(doc, jfsClient);
			} catch (ProcessAuthoringException e) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				doWritePlainTextResponse(response, NLS.bind(Messages.getClientString("BaseResource.6"), e.getMessage())); //$NON-NLS-1$
				return;
			} catch (IOException e) {
				throw new ProcessAuthoringException(e);
			}
			
			AbstractAuthoringRepresentation representation = element.getPublicRepresentation();
			
			// A description without an owner resource is rejected with 400 before any mapping or
			// role check takes place.
			if (representation.owner == null || StringUtils.isEmpty(representation.owner.resource)) {
				// Should not be empty, and if not empty, owner URL should be a process area or a process template
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				doWritePlainTextResponse(response, Messages.getClientString("ProcessDescriptionsResource.2"));
				return;
			}
			
			IURIConverter converter = jfsClient.getURIConverter();
			// The owner URL is mapped to a JPI, and both owner-kind checks compare it against
			// prefixes that are also mapped to JPIs, so each comparison is made in JPI form.
			String ownerJpi = converter.getMappingService().urlToJpi(representation.owner.resource);
			IServiceContext serviceContext = (IServiceContext) context;
			if (isProcessAreaURL(ownerJpi, serviceContext)) {
				// JazzAdmins post at once. Other users go through doOperationWithPermissionCheck,
				// whose action type must be one that createResourceAction's switch handles, or
				// nothing gets created.
				if (request.isUserInRole("JazzAdmins")) { //$NON-NLS-1$
		            performPostForProcessArea(relativeUri, request, response, context, element);
				} else {
		            doOperationWithPermissionCheck(relativeUri, request, response, context, null, element, ownerJpi, ActionType.POST_PROCESS_DESCRIPTION_INTO_PROCESS_AREA);
		            return;
				}
			} else if (isProcessTemplateURL(ownerJpi, serviceContext)) {
				// Template descriptions need JazzProjectAdmins or JazzAdmins. Anyone else gets 401
				// with a message, and there is no deferred permission path for templates.
				if (request.isUserInRole("JazzProjectAdmins") || request.isUserInRole("JazzAdmins")) { //$NON-NLS-1$ //$NON-NLS-2$
			          performPostForProcessTemplate(relativeUri, request, response, context, element);
				} else {
					try {
						writeExceptionResponse(response, PermissionHelper.getProcessTemplateDescriptionUnauthMessage(), HttpServletResponse.SC_UNAUTHORIZED);
					} catch (TeamRepositoryException e) {
						throw new ProcessAuthoringException(e);
					}
					return;
				}
			}
			 else {
				// An owner that maps to neither a process area nor a template gives 400. This
				// includes owners whose prefix mapping failed and was only logged.
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				doWritePlainTextResponse(response, Messages.getClientString("ProcessDescriptionsResource.0"));
				return;
			}
		} catch (TeamRepositoryException e) {
			// TeamRepositoryException from mapping, role checks or the post helpers is wrapped for
			// the servlet layer.
			throw new ProcessAuthoringException(e);
		}
	}
	
	private void performPostForProcessTemplate(final String relativeUri, final HttpServletRequest request, final HttpServletResponse response,
			final Object context, PracticeElement element) throws ProcessAuthoringException, TeamRepositoryException {
	
		ProcessAuthoringJfsClient jfsClient = (ProcessAuthoringJfsClient) element.getJfsClient();
		// The owner URL is used as given here and is mapped to a JPI only after the existence
		// check.
		String processTemplateUrl = element.getPublicRepresentation().owner.resource;
		// A missing template gives 404 naming the URL, before any description lookup.
		if (!processTemplateExists(processTemplateUrl, jfsClient.getServiceContext())) {
	        response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			doWritePlainTextResponse(response, NLS.bind(Messages.getClientString("ProcessDescriptionsResource.3"), processTemplateUrl)); //$NON-NLS-1$
			return;
		}
		
		String processTemplateJpi = jfsClient.getURIConverter().getMappingService().urlToJpi(processTemplateUrl);
		// Check whether there is already a description for the process template
		String descriptionURL = QueryHelper.getProcessDescriptionURL(processTemplateJpi, jfsClient, null);
		if (descriptionURL != null) {
			// HEAD request to check resource existence which is light-weight (it doesn't read the resource itself)
			HttpResponse headResponse = jfsClient.headResponse(descriptionURL);
			try {
				if (headResponse.getStatusLine().getStatusCode() == HttpServletResponse.SC_OK) {
        	 		// If the process template description resource exists, we must not allow a POST
					response.setStatus(HttpServletResponse.SC_CONFLICT);
					doWritePlainTextResponse(response, Messages.getClientString("ProcessTemplateResource.0"));
					return;
				}
			} finally {
				// The HEAD response is released in finally, so it is freed on the 409 return as
				// well.
				jfsClient.finalizeResponse(headResponse);
			}
		}
		// Template descriptions are always posted with a null security context.
		performPost(relativeUri, request, response, context, jfsClient, element, null);
	}

	private boolean processTemplateExists(String processTemplateUrl, IServiceContext serviceContext) throws TeamRepositoryException {
		// The template id is the last segment of its URL. Only the item id property is fetched,
		// which is enough to test existence and type.
		String projectTemplateUUID = HttpHelper.getResourceId(processTemplateUrl);
        IItemHandle processTemplateHandle = IProcessDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(projectTemplateUUID),	null);
	        
	    try {
	    	IRepositoryItemService repoItemService = (IRepositoryItemService) serviceContext.getPeerService(IRepositoryItemService.class);
	        IItem processTemplate = repoItemService.fetchItem(processTemplateHandle, new String[] { IItem.ITEM_ID_PROPERTY});
	        // Reports false both for a missing item and for an item that is not a process
	        // definition.
	        return processTemplate instanceof IProcessDefinition;
	    } catch (ItemNotFoundException e) {
	    	return false;
	    }
	}

	private static boolean isProcessAreaURL(String url, IServiceContext serviceContext) {
		// Builds "<repository URL>/process/project-areas/", maps it to a JPI and tests the prefix.
		// Team areas nested under a project area share this prefix and count as well. A null or
		// empty URL, or a mapping failure, gives false.
		if (url != null && !StringUtils.isEmpty(url)) {
			IJPIMappingService mappingService = (IJPIMappingService) serviceContext.getPeerService(IJPIMappingService.class);
		    try { 
		    	String teamRepositoryURL = serviceContext.getTeamRepositoryURL();
		    	// String.valueOf turns a null repository URL into "null", so the prefix is still
		    	// built and simply fails to match.
		    	StringBuilder processAreaJpiPrefixBuffer = new StringBuilder(String.valueOf(teamRepositoryURL));
		    	processAreaJpiPrefixBuffer.append("/process/project-areas/");
		    	String processAreaJpiPrefix = mappingService.urlToJpi(processAreaJpiPrefixBuffer.toString());
		    	return url.startsWith(processAreaJpiPrefix);
		    } catch (TeamRepositoryException ex) {
		    	serviceContext.getLog().error("Error mapping URL to JPI", ex);
		    }
	    }
		return false;
	}

	private static boolean isProcessTemplateURL(String url, IServiceContext serviceContext) {
		// Same test as isProcessAreaURL, using the "/process/templates/" prefix; mapping failures
		// are logged and give false.
		if (url != null && !StringUtils.isEmpty(url)) {
			IJPIMappingService mappingService = (IJPIMappingService) serviceContext.getPeerService(IJPIMappingService.class);
		    try { 
		    	String teamRepositoryURL = serviceContext.getTeamRepositoryURL();
		    	StringBuilder processAreaJpiPrefixBuffer = new StringBuilder(String.valueOf(teamRepositoryURL));
		    	processAreaJpiPrefixBuffer.append("/process/templates/");
		    	String processAreaJpiPrefix = mappingService.urlToJpi(processAreaJpiPrefixBuffer.toString());
		    	return url.startsWith(processAreaJpiPrefix);
		    } catch (TeamRepositoryException ex) {
		    	serviceContext.getLog().error("Error mapping URL to JPI", ex);
		    }
	    }
		return false;
	}

/**
	 * @param relativeUri
	 * @param request
	 * @param response
	 * @param context
	 * @param element
	 * @throws ProcessAuthoringException
	 * @throws TeamRepositoryException
	 */
	private void performPostForProcessArea(final String relativeUri,
			final HttpServletRequest request, final HttpServletResponse response, final Object context,
			PracticeElement element) throws ProcessAuthoringException, TeamRepositoryException {
		
		ProcessAuthoringJfsClient jfsClient = (ProcessAuthoringJfsClient) element.getJfsClient();
		// The owner is mapped to a JPI and then resolved to its project area. Null means the area
		// does not exist or its URL does not match the real hierarchy, and the client gets 404.
		String processAreaJpi = jfsClient.getURIConverter().getMappingService().urlToJpi(element.getPublicRepresentation().owner.resource);
		String projectAreaJpi = getProjectAreaURI(processAreaJpi, jfsClient);
		
		if (projectAreaJpi == null) {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			doWritePlainTextResponse(response, NLS.bind(Messages.getClientString("ProcessDescriptionsResource.1"), processAreaJpi)); //$NON-NLS-1$
			return;
		}
		
		// Check whether there is already a description for the process area.
		String descriptionURL = QueryHelper.getProcessDescriptionURL(processAreaJpi, jfsClient, null);
		if (descriptionURL != null) {
			// HEAD request to check resource existence which is light-weight (it doesn't read the resource itself)
			HttpResponse headResponse = jfsClient.headResponse(descriptionURL);
			try {
				if (headResponse.getStatusLine().getStatusCode() == HttpServletResponse.SC_OK) {
        	 		// If the process area description resource exists, we must not allow a POST
					response.setStatus(HttpServletResponse.SC_CONFLICT);
					doWritePlainTextResponse(response, Messages.getClientString("ProcessAreaResource.0"));
					return;
				}
			} finally {
				jfsClient.finalizeResponse(headResponse);
			}
		}
		
		// The project area JPI is mapped back to a URL and used as security context only if it
		// lies under the JTS public root plus '/'. With root ".../jts", ".../jts/..." matches but
		// ".../jts2/..." does not.
		String securityContextUrl = jfsClient.getURIConverter().getMappingService().jpiToUrl(projectAreaJpi);
		if (securityContextUrl.startsWith(jfsClient.getURIConverterImpl().getJtsPublicUriRoot() + '/'))
			performPost(relativeUri, request, response, context, jfsClient, element, securityContextUrl);
		else
			performPost(relativeUri, request, response, context, jfsClient, element, null);
	}

	/**
	 * @param relativeUri
	 * @param request
	 * @param response
	 * @param context
	 * @param jfsClient
	 * @param element
	 * @param securityContextUrl 
	 */
	private void performPost(final String relativeUri,
			final HttpServletRequest request, final HttpServletResponse response,
			final Object context, AbstractProcessAuthoringJfsClient jfsClient, PracticeElement element,
			String securityContextUrl) throws ProcessAuthoringException {
        // The base class creates the resource. When it returns null, no status or Location header
        // is set here.
        List<ResourceInfo> createdResourceInfos = doPost(relativeUri,
        		request, response, context, jfsClient, element, securityContextUrl);

		if (createdResourceInfos != null) {
			// Only the first created resource is used. The wait on the index for its last-modified
			// time happens before the 201 and the front-side Location header are set.
			ResourceInfo resourceInfo = createdResourceInfos.get(0);
			String descriptionURL = resourceInfo.getUrl();
	
			QueryHelper.doWaitForIndexUpdate(descriptionURL, jfsClient, resourceInfo.getLastModified());
			
			response.setStatus(HttpServletResponse.SC_CREATED);
			response.setHeader("Location", jfsClient.getURIConverter().toFrontSideURI(descriptionURL));
		}

	}

	private static String getProjectAreaURI(String processAreaUrl, ProcessAuthoringJfsClient jfsClient) throws TeamRepositoryException {
		// Example: ".../project-areas/A/team-areas/B" gives id B and, because the second-to-last
		// segment is "team-areas" and there are more than three segments, a team-area handle.
		String[] segments = processAreaUrl.split("/"); //$NON-NLS-1$
		String processAreaUUID = segments[segments.length - 1];
		
		boolean isTeamArea = segments.length > 3 && segments[segments.length - 2].equals("team-areas"); //$NON-NLS-1$
		IItemType itemType = isTeamArea ? ITeamArea.ITEM_TYPE : IProjectArea.ITEM_TYPE;
		IItemHandle extendedItem = itemType.createItemHandle(UUID.valueOf(processAreaUUID),	null);
		
		IRepositoryItemService repoItemService = (IRepositoryItemService) jfsClient.getServiceContext().getPeerService(IRepositoryItemService.class);
		IItem item;
		try {
			// Only the projectArea property is fetched. A missing team or project area gives null
			// instead of an exception.
			item = repoItemService.fetchItem(extendedItem, new String[] {"projectArea"}); //$NON-NLS-1$
		} catch (ItemNotFoundException ex) {
			// If Team Area or Project area does not exist the process area does not exist either
			return null;
		}

		if (isTeamArea) {
			ITeamArea teamArea = (ITeamArea) item;
			String projectAreaUUID = teamArea.getProjectArea().getItemId().getUuidValue();
			// The project area holding the team must be A, the segment before "team-areas";
			// otherwise null. On a match the storage URL of that project area is returned, and a
			// plain project-area URL is returned unchanged.
			if (!segments[segments.length - 3].equals(projectAreaUUID))
				// The url does not match the hierarchy of process areas so the process area does not exist
				return null;
			else
				return jfsClient.getURIConverterImpl().getTeamRepositoryURLForStorage() + "/process/project-areas/" + projectAreaUUID;
		} else {
			return processAreaUrl;
		}
	}

	/**
	 * Runs the operations that were deferred until after the permission check.
	 */
	@Override
	protected AbstractResourceAction createResourceAction() {
		// Runs deferred work once the permission check has passed, using the relative URI,
		// request, response, context and element that the action holds.
		return new AbstractResourceAction() {
			@Override
			public void run() throws TeamRepositoryException {
				try {
					// Only posting into a process area is deferred; any other action type does
					// nothing.
					switch (actionType) {
					case POST_PROCESS_DESCRIPTION_INTO_PROCESS_AREA:
			            performPostForProcessArea(relativeUri, 
				            		request, 
				            		response, 
				            		context, 
				            		element);
						break;
					default:
						break;
					}
				} catch (ProcessAuthoringException e) {
					// Wrapped because run may only throw TeamRepositoryException.
					throw new TeamRepositoryException(e);
				}
			}
		};
	}
	
}
