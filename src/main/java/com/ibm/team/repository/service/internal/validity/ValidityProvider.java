/*
 * Serves the /validity REST resource, which records whether a typed link between a source concept
 * and a target concept is valid for particular source and target content hashes, and answers
 * questions about those records. Almost every public operation first asks
 * IValidityProviderServices whether this server is the local provider. If it is, the operation
 * reads or writes repository items: validity records, the named contexts they belong to, and
 * mappings from content hashes to version ids. If it is not, the operation forwards the same
 * payload by POST to the shared provider URI, using a RestClient fetched lazily and cached in a
 * field, and turns call failures into RestException or TeamRepositoryException. Writes run one
 * transaction per record. Each transaction resolves or creates the context and the version
 * mappings before saving, and can save under another user's identity. Read endpoints turn stored
 * items and their state histories into transfer objects or into RDF/XML.
 */
package com.ibm.team.repository.service.internal.validity;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;
import com.hp.hpl.jena.vocabulary.XSD;
import com.ibm.juno.client.RestCallException;
import com.ibm.juno.client.RestClient;
import com.ibm.juno.core.jena.RdfSerializer;
import com.ibm.juno.core.json.JsonParser;
import com.ibm.juno.core.json.JsonSerializer;
import com.ibm.juno.server.RestException;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.RestResponse;
import com.ibm.juno.server.annotation.Attr;
import com.ibm.juno.server.annotation.Content;
import com.ibm.juno.server.annotation.Header;
import com.ibm.juno.server.annotation.Inherit;
import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.QParam;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.juno.server.labels.ResourceOptions;
import com.ibm.team.jfs.app.http.util.DateFormatterUtil;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IImpersonationService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerModeService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.JazzDefaultRestResource;
import com.ibm.team.repository.service.Messages;
import com.ibm.team.repository.service.annotation.FilteredService;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.counters.rest.CountersRestService;
import com.ibm.team.repository.service.internal.validitymodel.IContentHashToVersionMapping;
import com.ibm.team.repository.service.internal.validitymodel.IValidityContextHandle;
import com.ibm.team.repository.service.internal.validitymodel.ValidityStatus;
import com.ibm.team.repository.service.internal.validitymodel.ValiditymodelPackage;
import com.ibm.team.repository.service.internal.validitymodel.impl.ContentHashToVersionMappingImpl;
import com.ibm.team.repository.service.internal.validitymodel.impl.ValidityContextImpl;
import com.ibm.team.repository.service.internal.validitymodel.impl.ValidityInfoImpl;
import com.ibm.team.repository.service.mapping.IServerRenameProgressService;
import com.ibm.team.repository.service.rest.JazzDebugGuard;
import com.ibm.team.repository.service.rest.dto.StatusDto;
import com.ibm.team.repository.service.validity.IContentHashProvider;
import com.ibm.team.repository.service.validity.IValidityClientService;
import com.ibm.team.repository.service.validity.IValidityInfo;
import com.ibm.team.repository.service.validity.IValidityProviderServices;
import com.ibm.team.repository.service.validity.IValidityRestService;

import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.osgi.util.NLS;

/**
 * REST service listening to the /validity URL.
 * 
 */
@RestResource(
path = "/validity", messages = "nls/messages", properties = { 
@Property(name = "HtmlDocSerializer.links", value = "{up:'$R{requestParentURI}', options:'?method=OPTIONS', debugOn:'$R{servletURI}/debug/true?method=POST',debugOff:'$R{servletURI}/debug/false?method=POST'}"),
@Property(name = "RestServlet.allowMethodParam", value = "true"),
@Property(name = "BeanContext.beanClassVisibility", value = "DEFAULT")
},
filters = { StatusDto.class, CountersRestService.LongFilter.class, CountersRestService.DoubleFilter.class }
)
@Service(
requiredServices={IValidityProviderServices.class, IImpersonationService.class, IServerQueryService.class,IQueryService.class, IContributorService.class, IRepositoryItemService.class, ITransactionService.class, IServerDescriptionService.class },

requiredFilteredServices={@FilteredService(
filter="(inProgress=false)",
service=IServerRenameProgressService.class), @FilteredService(service=IServerModeService.class, filter="(|(serverMode=jts)(serverMode=standalone))") 
})
@SuppressWarnings("nls")
public class ValidityProvider extends JazzDefaultRestResource implements IValidityClientService, IValidityRestService {

    // Namespace strings that only getItem uses to build RDF statements. The type URIs below and
    // the status URIs further down are formed by appending a local name to the validity namespace.
    private static String DCTERMNS = "http://purl.org/dc/terms/";
    private static String VALIDITYNS = "http://galbenia.net/ns/validity#";
    private static String VALIDITY_SHAPES                  = "http://galbenia.net/shapes/validity#";
    private static String OSLC_CORE                        = "http://open-services.net/ns/core#";
    private static String VALIDITY_LINK_TYPE = VALIDITYNS + "LinkValidity";
    private static String VALIDITY_PROFILE_TYPE = VALIDITYNS + "ValidityProfile";

    // Status resources that getItem emits for stored status values 1, 2 and 3, in that order.
    private static String STATUS_VALID_RES = VALIDITYNS + "Valid";
    private static String STATUS_INVALID_RES = VALIDITYNS + "Invalid";
    private static String STATUS_UNKNOWN_RES = VALIDITYNS + "Unknown";

	// Client used to forward calls to the shared provider. getRestClient fills it on the first
	// remote call and reuses it afterwards. It is volatile so that a client stored by one request
	// thread is seen by the others.
	private volatile RestClient client;
    private final static String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$
    private static Messages msgs = Messages.getMessages(ValidityProvider.class);
    // Page size for each paged repository query in this class: viewAll, deleteAll and both
    // by-types lookups.
    private static int QUERY_PAGE_SIZE = 200;
    
    // Sub-paths under /validity. The same constants build both the @RestMethod paths and the
    // forwarding URLs, so changing one changes what local clients call and what the shared
    // provider is asked for.
    public static final String ADD_VALIDITY_PATH = "/addValidity";
    public static final String SYNCHRONIZE_SHARED_PROVIDER = "/synchronizeSharedProvider";
    public static final String IS_VALID_PATH = "/isValid";
    public static final String VALID_TARGET_VERSIONS_PATH = "/validTargetVersions";
    public static final String VALID_SOURCE_VERSIONS_PATH = "/validSourceVersions";
	public static final String VALIDITY_BY_SOURCE_BY_TYPES_PATH = "/validityBySourceConceptAndTypes";
	public static final String VALIDITY_BY_TARGET_BY_TYPES_PATH = "/validityByTargetConceptAndTypes";
	public static final String ADD_VERSIONS_MAPPING = "/addVersionsMapping";
	public static final String VALID_RELATION_PATH = "/validityRelation";
	public static final String CONTENTHASH = "/contentHash";
	public static final String GET_VALIDITY_INFO = "/getValiditity";
	public static final String GET_VALIDITY_STATUS = "/getValidityStatus";

	public static final String VALIDITY_INVERSE_RELATION_PATH = "/validityInverseRelation";
	public static final String VALID_LINKS_IN_CONF_PATH = "/validLinksInConf";



    @Override
    @RestMethod(
    name = "OPTIONS",
    path = "/*",
    serializersInherit = Inherit.SERIALIZERS
    )
    public ResourceOptions getOptions( RestRequest req ) {
        return new ResourceOptions( this, req );
    }


    @Override
    @RestMethod(
    name="POST",
    path = ADD_VALIDITY_PATH,
    serializers=JsonSerializer.class, parsers=JsonParser.class        
    )
    public void addValidityInfo(@Content ValidityInfo info[])  throws TeamRepositoryException {
    	if (isLocalProvider()) {
    		internalUpdateValidityInfo(info, null);
    	} else {

    		try {
    			String user = TeamServiceContext.getCurrent().getUserid();
    			// UTF-8 URL encoding keeps ids that contain spaces, '&' or '=' intact as a single
    			// query value.
    			String encodedUser = user != null ? URLEncoder.encode(user, "UTF-8") : null;
    			// For a user id such as user1, the request path ends in
    			// /addValidityuser?user=user1 and the array of records is the body. execute()
    			// sends the request without reading a result.
    			this.getRestClient().doPost(getValidityServiceProverUri() + ADD_VALIDITY_PATH + "user?user=" + encodedUser , info).execute();
    		} catch (RestCallException e) {
                // if a RestCallException occurs, we can just reverse-wrap it as a RestException 
                throw new RestException(e.getResponseCode(),e);
            }catch (RestException e) {
                // a RestException already carries its HTTP status code, rethrow it unchanged
                throw e;
            }catch (Exception e) {
                // Any other failure, including the checked encoding exception, reaches the caller
                // as TeamRepositoryException.
                throw new TeamRepositoryException(e);
            }
    	}

    }
    
    @RestMethod(
    name="POST",
    path = ADD_VALIDITY_PATH+"user",
    serializers=JsonSerializer.class, parsers=JsonParser.class        
    )
    public void addValidityInfoUser(@Content ValidityInfo info[], @QParam("user") String user) throws Exception {
    	if (TeamServiceContext.getCurrent().isAuthenticatedAsFunctionalUser())
    		internalUpdateValidityInfo(info, user);
    	else
    		internalUpdateValidityInfo(info, null);
    }
    
    @RestMethod(
    name="POST",
    path = SYNCHRONIZE_SHARED_PROVIDER,
    serializers=JsonSerializer.class, parsers=JsonParser.class        
    )
    public void synchronizeSharedProvider(@Content ValidityInfoWithMetadata info[]) throws Exception {
    	internalSyncValidityInfo(info);
    }    

    @Override
    @RestMethod(
    name="POST",
    path = IS_VALID_PATH,
    serializers=JsonSerializer.class, parsers=JsonParser.class        
    )
    public boolean isValid(@Content IsValidQuery info) throws TeamRepositoryException, RestException  {
    	if (isLocalProvider()) {
    		IItemHandle handle = getItemHandle(info.linkType, info.sourceConceptId, info.sourceContentHash, info.targetConceptId, info.targetContentHash,info.contextName);
    		
    		if (handle != null ) {
    			ValidityInfoImpl infoD = (ValidityInfoImpl) getService(IRepositoryItemService.class).fetchItem(handle, null);
    			addMissingVersion(info.sourceVersions, infoD.getSourceContentHash());
    			addMissingVersion(info.targetVersions, infoD.getTargetContentHash());
    			if (infoD.getStatus() == ValidityStatus.VALID_LITERAL) {
    				return true;
    			} else {
    				return false;
    			}
    		} else {
    			throw new RestException(HttpServletResponse.SC_NOT_FOUND,  
    	                msgs.getClientString("ValidityProvider.noValidityLink")); //$NON-NLS-1$
    		}
    	} else {
    		try {
    			// The shared provider's response body is parsed into a Boolean and then unboxed.
    			return ((Boolean) getRestClient().doPost(getValidityServiceProverUri() + IS_VALID_PATH, info).getResponse(Boolean.class)).booleanValue();
    		} catch (RestCallException e) {
                // if a RestCallException occurs, we can just reverse-wrap it as a RestException 
                throw new RestException(e.getResponseCode(),e);
            }catch (RestException e) {
                // a RestException already carries its HTTP status code, rethrow it unchanged
                throw e;
            }catch (Exception e) {
                throw new TeamRepositoryException(e);
            } 
    	}
    }
    	
    @RestMethod(
    		name="POST",
    		path = "/resyncValidityProvider",
    		serializers=JsonSerializer.class, parsers=JsonParser.class        
    )
    public void resyncSharedProvider() throws TeamRepositoryException {
        this.getService(IValidityProviderServices.class).resyncSharedProvider();
    }

	@RestMethod(
    name="GET",
    path="/status"
    )
    public MultiStatus getStatus() {
        return new MultiStatus(PLUGIN_ID, 0, 
                new IStatus[] { getService(IValidityProviderServices.class).getStatus() }, 
                msgs.getClientString("ValidityProvider.globalStatus"), 
                null);
    }

	
	@Override
	@RestMethod(
    name="POST",
    path = VALID_TARGET_VERSIONS_PATH,
    serializers=JsonSerializer.class, parsers=JsonParser.class        
    )
    @SuppressWarnings("unchecked")
	public List<String> validTargetVersions(@Content QueryValidTargetVersions info) throws TeamRepositoryException, RestException {
    	if (isLocalProvider()) {
    		List<String> list = new ArrayList<String>();

    		IDataQueryResult queryResult = getService(IServerQueryService.class).queryData(ValidityQueries.queryValidTargetVersions(info.linkType, info.sourceConceptId, info.sourceContentHash, info.targetConceptId, info.contextName), new Object[0]); //$NON-NLS-1$
    		// A 404 is returned only when the query itself matches nothing. A match whose hash has
    		// no mapped versions still returns an empty list.
    		if (!queryResult.hasNext())
    			throw new RestException(HttpServletResponse.SC_NOT_FOUND,  
    	                msgs.getClientString("ValidityProvider.noValidityLink")); //$NON-NLS-1$

    		while (queryResult.hasNext()) {
    			IDataRow row = queryResult.nextDataRow();
    			list.addAll(Arrays.asList(getAllVersion(row.getString(0))));
    		}

    		return list;
    	} else {
    		try {
    			// The cast to List<String> is unchecked, and the elements are not checked at
    			// runtime until they are read as strings.
    			return (List<String>) this.getRestClient().doPost(getValidityServiceProverUri() + VALID_TARGET_VERSIONS_PATH, info).getResponse(List.class);
    		} catch (RestCallException e) {
                // if a RestCallException occurs, we can just reverse-wrap it as a RestException 
                throw new RestException(e.getResponseCode(),e);
            }catch (RestException e) {
                // a RestException already carries its HTTP status code, rethrow it unchanged
                throw e;
            }catch (Exception e) {
                throw new TeamRepositoryException(e);
            }
    	}
    }
	
	@Override
	@RestMethod(
    name="POST",
    path = VALID_SOURCE_VERSIONS_PATH,
    serializers=JsonSerializer.class, parsers=JsonParser.class        
    )
    @SuppressWarnings("unchecked")
	public List<String> validSourceVersions(@Content QueryValidSourceVersions info) throws TeamRepositoryException, RestException {
    	if (isLocalProvider()) {
    		List<String> list = new ArrayList<String>();

    		IDataQueryResult queryResult = getService(IServerQueryService.class).queryData(ValidityQueries.queryValidSourceVersions(info.linkType, info.sourceConceptId, info.targetConceptId, info.targetContentHash, info.contextName), new Object[0]); //$NON-NLS-1$
    		if (!queryResult.hasNext())
    			throw new RestException(HttpServletResponse.SC_NOT_FOUND,  
    	                msgs.getClientString("ValidityProvider.noValidityLink")); //$NON-NLS-1$

    		while (queryResult.hasNext()) {
    			IDataRow row = queryResult.nextDataRow();
    			list.addAll(Arrays.asList(getAllVersion(row.getString(0))));
    		}

    		return list;
    	} else {
    		try {
    			return (List<String>) this.getRestClient().doPost(getValidityServiceProverUri() + VALID_SOURCE_VERSIONS_PATH, info).getResponse(List.class);
    		} catch (RestCallException e) {
                // if a RestCallException occurs, we can just reverse-wrap it as a RestException 
                throw new RestException(e.getResponseCode(),e);
            }catch (RestException e) {
                // a RestException already carries its HTTP status code, rethrow it unchanged
                throw e;
            }catch (Exception e) {
                throw new TeamRepositoryException(e);
            }
    	}
    }
	
	@RestMethod(
    name="GET",
    path = "/",
    guards= {JazzDebugGuard.class}
    )
    public ValidityInfo[] viewAllRecords() throws Exception {
    	return viewAll();
    }
    
	// Holds a content hash and a version id as public fields, both set by the constructor.
	public static final class Mapping {
		public String hash;
		public String version;
		
	    
		public Mapping(String hash, String version) {
			this.version = version;
			this.hash = hash;
		}
	}
	
	@SuppressWarnings({ "nls", "null" })
	@RestMethod(
    name="GET",
    path = "/{uuid}"
    )
    public void getItem(@Attr UUID uuid, RestRequest req, RestResponse resp) throws Exception {
		// The handle is built with the validity-record item type. The catch block below retries
		// the same UUID with the mapping item type.
		IItemHandle handle = IValidityInfo.ITEM_TYPE.createItemHandle(uuid, null);
		IItem item = null;
		try {
			item = getService(IRepositoryItemService.class).fetchItem(handle, null);
		} catch (ItemNotFoundException e) {
			try {
				handle = IContentHashToVersionMapping.ITEM_TYPE.createItemHandle(uuid, null);
				item = getService(IRepositoryItemService.class).fetchItem(handle, null);
			} catch (ItemNotFoundException e1) {
		        resp.setStatus(HttpServletResponse.SC_NOT_FOUND); 
		        return;
			}
		} catch (PermissionDeniedException e) {
			// A permission failure on the first lookup maps to HTTP 401. The retry has no such
			// mapping, so its PermissionDeniedException propagates as it is.
			throw new RestException(HttpServletResponse.SC_UNAUTHORIZED, e);
		}
		
		if (item instanceof ValidityContextImpl) {
	        String publicUrl = getService(IServerDescriptionService.class).getPublicUriRoot();
	        // Only protocol, host and port are taken from the public root, and the request URI
	        // replaces the path. For example, a root on host h, port 9443, together with request
	        // path /ctx/validity/abc gives /ctx/validity/abc on h:9443. The RDF subject is
	        // therefore the public form of the URL that was requested.
	        URL about = new URL(publicUrl);
	        Model m = ModelFactory.createDefaultModel();

	        m.setNsPrefix("validity", VALIDITYNS);
	        m.setNsPrefix("dcterm", DCTERMNS);
	        m.setNsPrefix("oslc", OSLC_CORE);
			// build the resource URL
			about = new URL(about.getProtocol(), about.getHost(), about.getPort(), req.getRequestURI());
	        
			// The subject is typed as a validity profile. A title is always added, and a
			// description only when the context has one.
			Resource r = m.createResource(about.toString(), new ResourceImpl(VALIDITY_PROFILE_TYPE));
			
			m.add(m.createStatement(r, m.createProperty(DCTERMNS, "title"), m.createTypedLiteral(((ValidityContextImpl) item).getName())));
			if (((ValidityContextImpl) item).getDescription() != null)
				m.add(m.createStatement(r, m.createProperty(DCTERMNS, "description"), m.createLiteral(((ValidityContextImpl) item).getDescription())));
			
			m.add(m.createStatement(r,  m.createProperty(OSLC_CORE, "instanceShape"), 
					new ResourceImpl(VALIDITY_SHAPES + "ValidityProfileShape")));
		
			// The content type is set before the body is written to the output stream.
			resp.setContentType("application/rdf+xml");
			m.write(resp.getOutputStream(), "RDF/XML", " ");
			// Closing releases the in-memory model once it has been serialized.
			m.close();	
		} else if (item instanceof ContentHashToVersionMappingImpl) {
			Model m = ModelFactory.createDefaultModel();
	        m.setNsPrefix("validity", VALIDITYNS);
	        m.setNsPrefix("dcterm", DCTERMNS);
	        m.setNsPrefix("oslc", OSLC_CORE);
	        // The mapping's version id is used directly as the subject URI, and its content hash
	        // is the only property.
	        Resource r = m.createResource(((ContentHashToVersionMappingImpl) item).getVersion());

	        m.add(m.createStatement(r, m.createProperty(VALIDITYNS, "contentHash"), m.createTypedLiteral(((ContentHashToVersionMappingImpl) item).getContentHash())));
	        resp.setContentType("application/rdf+xml");
			m.write(resp.getOutputStream(), "RDF/XML", " ");
			m.close();	

		} else if (item instanceof ValidityInfoImpl) {
			Model m = ModelFactory.createDefaultModel();
			m.setNsPrefix("validity", VALIDITYNS);
			m.setNsPrefix("dcterm", DCTERMNS);
			m.setNsPrefix("oslc", OSLC_CORE);

			ValidityInfoImpl info = (ValidityInfoImpl) item;

			// The record's context is loaded in full so that its item UUID can form the profile
			// link below.
			ValidityContextImpl context = (ValidityContextImpl) getService(IRepositoryItemService.class).fetchItem(info.getValidityContext(), IRepositoryItemService.COMPLETE);
			String publicUrl = getService(IServerDescriptionService.class).getPublicUriRoot();
			URL about = new URL(publicUrl);
			about = new URL(about.getProtocol(), about.getHost(), about.getPort(), req.getRequestURI());

			// Builds the profile URL from the same host and port as the subject, with the
			// servlet's path plus '/' plus the context UUID as its path. getItem itself can then
			// serve that URL as a profile.
			URL aboutContext = new URL(about.getProtocol(), about.getHost(), about.getPort(), new URL(req.getServletURI()).getPath() + "/" + context.getItemId().getUuidValue());

			Resource r = m.createResource(about.toString(), new ResourceImpl(VALIDITY_LINK_TYPE));

			if (info.getValidityDescription() != null)
				m.add(m.createStatement(r, m.createProperty(DCTERMNS, "description"), m.createTypedLiteral(info.getValidityDescription())));

			// The link type string is used as the URI of the dcterms type resource.
			m.add(m.createStatement(r, m.createProperty(DCTERMNS, "type"), m.createResource(info.getLinktype())));

			m.add(m.createStatement(r, m.createProperty(VALIDITYNS, "validateSourceHash"), m.createTypedLiteral(info.getSourceContentHash()))); //$NON-NLS-1$
			m.add(m.createStatement(r, m.createProperty(VALIDITYNS, "validateTargetHash"), m.createTypedLiteral(info.getTargetContentHash()))); //$NON-NLS-1$

			// status values: 1 = valid, 2 = invalid, 3 = unknown
			if (info.getStatus().getValue() == 1) {
				m.add(m.createStatement(r, m.createProperty(VALIDITYNS, "status"), m.createResource(STATUS_VALID_RES)));
			}
			if (info.getStatus().getValue() == 2) {
				m.add(m.createStatement(r, m.createProperty(VALIDITYNS, "status"), m.createResource(STATUS_INVALID_RES)));
			}
			if (info.getStatus().getValue() == 3) {
				m.add(m.createStatement(r, m.createProperty(VALIDITYNS, "status"), m.createResource(STATUS_UNKNOWN_RES)));
			}

			// The modification time is formatted by DateFormatterUtil and typed as an XSD dateTime
			// literal.
			m.add(m.createStatement(r, m.createProperty(DCTERMNS, "modified"), m.createTypedLiteral(DateFormatterUtil.formatTimeXSD(info.modified()), XSD.dateTime.getURI()))); //$NON-NLS-1$
			m.add(m.createStatement(r, m.createProperty(OSLC_CORE, "instanceShape"), 
					new ResourceImpl(VALIDITY_SHAPES + "ValidityResourceShape")));
			
			// The last modifier is loaded in full to get its user id. The contributor service
			// turns that id into the URI given as modifiedBy.
			IContributor user = (IContributor) getService(IRepositoryItemService.class).fetchItem(info.getModifiedBy(), IRepositoryItemService.COMPLETE);
			String userUri = getService(IContributorService.class).getURIForUserId(user.getUserId());
			m.add(m.createStatement(r, m.createProperty(OSLC_CORE, "modifiedBy"), m.createResource(userUri)));
			
			
			// Links the record to its context, using the profile URL built above.
			m.add(m.createStatement(r,  m.createProperty(VALIDITYNS, "profile"),  new ResourceImpl(aboutContext.toString())));

			resp.setContentType("application/rdf+xml");
			m.write(resp.getOutputStream(), "RDF/XML", " ");
			m.close();	


		}
		
	}

    
    
    @RestMethod(
    name="DELETE",
    path = "/",
    guards= {JazzDebugGuard.class}
    )
    public void deleteAllRecords() throws Exception {
    	deleteAll();
    }
        
    
    @Override
    protected Class[] getDebugClasses() {
        return new Class[] { ValidityClientService.class, ValidityProvider.class};
    }

    // Pages through every validity record, QUERY_PAGE_SIZE at a time, and fetches each page's
    // items in one call. For each record it also loads every stored state. For each state it
    // resolves the modifier and the context, because these can differ between states. Each record
    // becomes a ValidityInfoWithMetadata holding its state list and all versions mapped to its
    // current source and target hashes. States keep the order fetchAllStates returns; unlike
    // getValidityInfo, they are not sorted.
    public ValidityInfo[] viewAll() throws TeamRepositoryException {
    	List<ValidityInfo> results = new ArrayList<ValidityInfo>();
    	
        IItemQueryPage queryResult = getService(IQueryService.class).queryItems(ValidityQueries.queryAllValidityInfo(), new Object[0], QUERY_PAGE_SIZE);

         // An empty first page skips the loop and returns an empty array. After each page, hasNext
         // decides whether fetchPage continues from getNextStartPosition under the same query
         // token.
         while (queryResult.getSize() > 0 ) {
         	IItemHandle[] validityHandles = queryResult.handlesAsArray();
        	IItem[] validityItems = getService(IRepositoryItemService.class).fetchItems(validityHandles,
                    IRepositoryItemService.COMPLETE);
        	
        	for (IItem validityItem: validityItems) {
        		List<ValidityInfoStates> states = new ArrayList<ValidityInfoStates>();
        		ValidityInfoImpl validityInfo = (ValidityInfoImpl)validityItem;
        		//Fetch all states
        		for (IItemHandle validityStateHandle : getService(IRepositoryItemService.class).fetchAllStates((IAuditableHandle) validityItem)) {
        			IItem validityStateItem = getService(IRepositoryItemService.class).fetchState((IAuditableHandle) validityStateHandle, IRepositoryItemService.COMPLETE);
        			ValidityInfoImpl stateRecord = (ValidityInfoImpl) validityStateItem;
        			IContributor user = (IContributor) getService(IRepositoryItemService.class).fetchItem(stateRecord.getModifiedBy(), IRepositoryItemService.COMPLETE);
        			ValidityContextImpl context = (ValidityContextImpl) getService(IRepositoryItemService.class).fetchItem(stateRecord.getValidityContext(), IRepositoryItemService.COMPLETE);

        			ValidityInfoStates state = new ValidityInfoStates(stateRecord.getLinktype(), 
        					stateRecord.getValidityDescription(), stateRecord.getSourceConceptId(), 
        					stateRecord.getSourceContentHash(), stateRecord.getTargetConceptId(), stateRecord.getTargetContentHash(), 
        					stateRecord.getStatus().getValue(), context.getName(), context.getDescription(), 
        					stateRecord.getModified(), user.getName(), getAllVersion(stateRecord.getSourceContentHash()), getAllVersion(stateRecord.getTargetContentHash()));
        			states.add(state);
        		}
        		
        		IContributor user = (IContributor) getService(IRepositoryItemService.class).fetchItem(validityInfo.getModifiedBy(), IRepositoryItemService.COMPLETE);
    			ValidityContextImpl context = (ValidityContextImpl) getService(IRepositoryItemService.class).fetchItem(validityInfo.getValidityContext(), IRepositoryItemService.COMPLETE);

    			ValidityInfoWithMetadata validity = new ValidityInfoWithMetadata(validityInfo.getLinktype(), 
    					validityInfo.getValidityDescription(), validityInfo.getSourceConceptId(), 
    					validityInfo.getSourceContentHash(), validityInfo.getTargetConceptId(), validityInfo.getTargetContentHash(), 
    					validityInfo.getStatus().getValue(), context.getName(), context.getDescription(), 
    					validityInfo.getModified(), user.getName(), states.toArray(new ValidityInfoStates[0]), getAllVersion(validityInfo.getSourceContentHash()), getAllVersion(validityInfo.getTargetContentHash()));
    			results.add(validity);
        		
        	}
        	
        	if (!queryResult.hasNext())
        		break;
        	
        	queryResult = (IItemQueryPage) getService(IQueryService.class).fetchPage(queryResult.getToken(), queryResult.getNextStartPosition(), QUERY_PAGE_SIZE);
        	
         }
        
         return results.toArray(new ValidityInfo[0]);
    }

    // Deletes in three paged passes, each paged like viewAll: first all validity records, then all
    // contexts, then all hash-to-version mappings. Records go before the contexts they reference.
    public void deleteAll() throws TeamRepositoryException {
    	IItemQueryPage queryResult = getService(IQueryService.class).queryItems(ValidityQueries.queryAllValidityInfo(), new Object[0], QUERY_PAGE_SIZE);

        while (queryResult.getSize() > 0 ) {
         	IItemHandle[] validityHandles = queryResult.handlesAsArray();
        	IItem[] validityItems = getService(IRepositoryItemService.class).fetchItems(validityHandles,
                    IRepositoryItemService.COMPLETE);
        	
        	for (IItem validityItem: validityItems) {
        		getService(IRepositoryItemService.class).deleteItemInTxn(validityItem);
        	}
        	
        	if (!queryResult.hasNext())
        		break;
        	
        	queryResult = (IItemQueryPage) getService(IQueryService.class).fetchPage(queryResult.getToken(), queryResult.getNextStartPosition(), QUERY_PAGE_SIZE);
         }
    	
    	//Delete  ValidityContext
    	queryResult = getService(IQueryService.class).queryItems(ValidityQueries.queryAllValidityContext(), new Object[0], QUERY_PAGE_SIZE);

        while (queryResult.getSize() > 0 ) {
         	IItemHandle[] validityHandles = queryResult.handlesAsArray();
        	IItem[] validityItems = getService(IRepositoryItemService.class).fetchItems(validityHandles,
                    IRepositoryItemService.COMPLETE);
        	
        	for (IItem validityItem: validityItems) {
        		getService(IRepositoryItemService.class).deleteItemInTxn(validityItem);
        	}
        	
        	if (!queryResult.hasNext())
        		break;
        	
        	queryResult = (IItemQueryPage) getService(IQueryService.class).fetchPage(queryResult.getToken(), queryResult.getNextStartPosition(), QUERY_PAGE_SIZE);
         }
    	
        //Delete ContentHashMapping
    	queryResult = getService(IQueryService.class).queryItems(ValidityQueries.queryAllContentHash(), new Object[0], QUERY_PAGE_SIZE);

        while (queryResult.getSize() > 0 ) {
         	IItemHandle[] validityHandles = queryResult.handlesAsArray();
        	IItem[] validityItems = getService(IRepositoryItemService.class).fetchItems(validityHandles,
                    IRepositoryItemService.COMPLETE);
        	
        	for (IItem validityItem: validityItems) {
        		getService(IRepositoryItemService.class).deleteItemInTxn(validityItem);
        	}
        	
        	if (!queryResult.hasNext())
        		break;
        	
        	queryResult = (IItemQueryPage) getService(IQueryService.class).fetchPage(queryResult.getToken(), queryResult.getNextStartPosition(), QUERY_PAGE_SIZE);
         }
    }

    
	private void checkValidInputArg(ValidityInfo info) throws IllegalArgumentException {
		// Reports only one missing field, the one from the last failing check. For example, with
		// linkType and targetContentHash both null, the message names targetContentHash. The
		// failure is a 400 RestException wrapping an IllegalArgumentException, not a bare
		// IllegalArgumentException.
		String missingField = null;
		if (info.contextName == null)
			missingField = "contextName";
		if (info.linkType == null)
			missingField = "linkType";
		if (info.sourceConceptId == null)
			missingField = "srcConceptId";
		if (info.targetConceptId == null)
			missingField = "targetConceptId";
		if (info.sourceContentHash == null)
			missingField = "srcContentHash";
		if (info.targetContentHash == null)
			missingField = "targetContentHash";
		if (info.contextName == null)
			missingField = "contextName";
		
		if (missingField != null)
	        throw new RestException(HttpServletResponse.SC_BAD_REQUEST, 
	        		new IllegalArgumentException(NLS.bind(msgs.getClientString("ValidityProvider.missingMandatoryParameter"), missingField))); //$NON-NLS-1$

	}

	private void createContentHashtoVersionMappingIfNeeded(String contentHashValue, String version) throws TeamRepositoryException {
		// Creates a mapping only when both values are non-null and no item with exactly this hash
		// and version exists yet. Repeating a call with the same pair therefore adds nothing.
		if (version != null && contentHashValue != null && getContentHashItemHandle(contentHashValue, version) == null ) {
			// The item type is looked up by the model class name in the validity namespace, in the
			// same way as for validity records and contexts elsewhere in this class.
			IItemType type = (IItemType) IItemType.IRegistry.INSTANCE.getItemType(ValiditymodelPackage.eINSTANCE.getContentHashToVersionMapping().getName(), "com.ibm.team.validity"); //$NON-NLS-1$
			ContentHashToVersionMappingImpl contentHashImpl = (ContentHashToVersionMappingImpl) type.createItem();
			// Mappings, records and contexts are all saved in the public context.
			contentHashImpl.setContextId(IContext.PUBLIC);
			contentHashImpl.setContentHash(contentHashValue);
			contentHashImpl.setVersion(version);
			getService(IRepositoryItemService.class).saveItemInTxn(contentHashImpl);
		} 		
	}

	private IItemHandle getContentHashItemHandle(String contentHash, String version) throws TeamRepositoryException {
		// Returns the first matching mapping handle, or null. The finally block closes the query
		// result even if hasNext or nextHandle throws.
		IItemHandle handle = null;
		IItemQueryResult queryResult = null;
		try {
			queryResult = getService(IServerQueryService.class).queryItems(ValidityQueries.queryContentHashItemInfo(contentHash, version), new Object[0]);
			if (queryResult.hasNext()) {
				handle = queryResult.nextHandle();
			}
		} finally {
			if (queryResult != null) {
				queryResult.close();
			}
		}
		return handle;
	}

	private void saveWithImpersonation(final ValidityInfoImpl vInfo, String userId, final IItemHandle[] initialItem) throws TeamRepositoryException {
		// Saves vInfo and puts the returned handle in initialItem[0]. The one-element array lets
		// the anonymous runnable pass the handle back, since it can capture only final variables,
		// and it lets the sync loop reload the item it just saved. If userId resolves to a
		// contributor, the save runs under that contributor's identity. A null id, or one with no
		// contributor, saves as the current caller.
		if (userId == null )
			initialItem[0] = getService(IRepositoryItemService.class).saveItemInTxn(vInfo);
		else {
			IContributorHandle ch = getService(IContributorService.class).fetchContributorByUserId(userId);
			if (ch != null) {
				try {
					getService(IImpersonationService.class).runAs(ch, new IImpersonationService.ImpersonationRunnable() {
						public void run() throws Exception {
							initialItem[0] = getService(IRepositoryItemService.class).saveItemInTxn(vInfo);
						}
					});
				} catch (ExecutionException e) {
					// runAs reports failures of the runnable as ExecutionException, which is
					// turned into TeamRepositoryException here.
					throw new TeamRepositoryException(e);
				}
			} else
				initialItem[0] = getService(IRepositoryItemService.class).saveItemInTxn(vInfo);
		}
	}

	
	private IItemHandle getItemHandle(ValidityInfo info) throws TeamRepositoryException {
		// Finds the record that matches all six identifying fields, running as the current user,
		// and returns the first match or null. The overload below runs the same query inside
		// runAsAdmin.
		IItemHandle handle = null;
		IItemQueryResult queryResult = null;
		try {
			queryResult = getService(IServerQueryService.class).queryItems(ValidityQueries.queryItemInfo(info.linkType, info.sourceConceptId, info.sourceContentHash, info.targetConceptId, info.targetContentHash, info.contextName), new Object[0]);
			if (queryResult.hasNext()) {
				handle = queryResult.nextHandle();
			}
		} finally {
			if (queryResult != null) {
				queryResult.close();
			}
		}
		return handle;
	}
	
	private IItemHandle getItemHandle(final String linkType, final String srcConcept, final String srcContentHash, final String targetConcept, 
			final String targetContentHash, final String contextName) throws TeamRepositoryException {
		
		// The lookup runs with admin rights. The callers' later fetchItem on the returned handle
		// runs as the current user.
		IItemHandle handle = TeamServiceContext.runAsAdmin(new ITransactionRunnable<IItemHandle>() {

			@Override
			public IItemHandle run() throws TeamRepositoryException {
				IItemHandle handle = null;

				IItemQueryResult queryResult = null;
				try {
					queryResult = getService(IServerQueryService.class).queryItems(ValidityQueries.queryItemInfo(linkType, srcConcept, srcContentHash, targetConcept, targetContentHash, contextName), new Object[0]);
					if (queryResult.hasNext()) {
						handle = queryResult.nextHandle();
					}
				} finally {
					if (queryResult != null) {
						queryResult.close();
					}
				}
				
				return handle;
			}
		});
		return handle;
	}
	
	private String[] getAllVersion(String contentHash) throws TeamRepositoryException {
		// Returns every version id mapped to the hash, taken from column 0 of each row. It returns
		// an empty array, never null, when there are none.
		List<String> result = new ArrayList<String>();
		IDataQueryResult queryResult = getService(IServerQueryService.class).queryData(ValidityQueries.queryContentHashVersionItemInfo(contentHash), new Object[0]);
		while (queryResult.hasNext()) {
			IDataRow row = queryResult.nextDataRow();
			result.add(row.getString(0));
		}
		return result.toArray(new String[0]);
	}
	

	private IItemHandle getValidityContextHandle(String name) throws TeamRepositoryException {
		// Returns the first context with this name, or null. Callers create a new context when it
		// is null.
		IItemHandle handle = null;

		IItemQueryResult queryResult = null;
		try {
			queryResult = getService(IServerQueryService.class).queryItems(ValidityQueries.queryValidityContextItemInfo(name), new Object[0]);
			if (queryResult.hasNext()) {
				handle = queryResult.nextHandle();
			}
		} finally {
			if (queryResult != null) {
				queryResult.close();
			}
		}
		return handle;
	}
	
	private RestClient getRestClient() throws TeamRepositoryException {
		// Asks the provider services for a client (passing true) on first use and caches it. The
		// functional-user methods do not use this cache; they fetch their own client on each call.
		if (client == null) {
			client = getService(IValidityProviderServices.class).getRestClient(true);
		}
		return client;
	}

	private boolean isLocalProvider() {
		// Asked on every call rather than cached here.
		return getService(IValidityProviderServices.class).isLocalProvider();
		
	}
	
	private URI getValidityServiceProverUri() throws TeamRepositoryException {
		// Base URI for all forwarded calls; each sub-path constant is appended to its string form.
		return getService(IValidityProviderServices.class).getSharedValidityServiceProverUri();
	}


	@Override
	@RestMethod(
    name="POST",
    path = ADD_VERSIONS_MAPPING,
    serializers=JsonSerializer.class, parsers=JsonParser.class        
    )
	public void addVersionMapping(@Content VersionsMapping mapping) throws TeamRepositoryException {
    	// Locally, maps each listed version to the hash and skips pairs that already exist.
    	// Otherwise the mapping is forwarded unchanged.
    	if (isLocalProvider()) {
    		for (String version: mapping.versionIds)
    			createContentHashtoVersionMappingIfNeeded(mapping.contentHash, version);
    	} else {
    		try {
                this.getRestClient().doPost(getValidityServiceProverUri() + ADD_VERSIONS_MAPPING, mapping).execute();
    		} catch (RestCallException e) {
    			// if a RestCallException occurs, we can just reverse-wrap it as a RestException                 
    			throw new RestException(e.getResponseCode(),e);
    		}catch (RestException e) {
    			// a RestException already carries its HTTP status code, rethrow it unchanged
                throw e;
    		}catch (Exception e) {
    			throw new TeamRepositoryException(e);
    		}
    	}

	}
	// Gives each record its own transaction. If a record fails, for example because a field is
	// missing, the exception leaves the loop, so the records after it are not processed. Each
	// record is updated in place if one with the same six identifying fields exists, and created
	// otherwise.
	private void internalUpdateValidityInfo(ValidityInfo infos[], final String user) throws TeamRepositoryException {
    	
		for (final ValidityInfo info : infos) {
			getService(ITransactionService.class).runInTransaction(false, new ITransactionRunnable<Void>() {
				
				@Override
				public Void run() throws TeamRepositoryException {
					IAuditableHandle handle = (IAuditableHandle) getItemHandle(info);
					ValidityInfoImpl vInfo=null;

					// Validation runs after the lookup and before any change, so an incomplete
					// record is rejected before any item is written.
					checkValidInputArg(info);

					if (handle != null) {
						IValidityInfo infoD = (IValidityInfo) getService(IRepositoryItemService.class).fetchItem(handle, null);
						// Stored items are changed through a working copy.
						vInfo = (ValidityInfoImpl) infoD.getWorkingCopy();
					} else {
						IItemType type = (IItemType) IItemType.IRegistry.INSTANCE.getItemType(ValiditymodelPackage.eINSTANCE.getValidityInfo().getName(), "com.ibm.team.validity"); //$NON-NLS-1$
						vInfo = (ValidityInfoImpl) type.createItem();
					}

					vInfo.setLinktype(info.linkType);
					vInfo.setContextId(IContext.PUBLIC);
					// A null description is stored as the empty string, so this path never leaves
					// the description unset.
					if (info.validityDescription != null)
						vInfo.setValidityDescription(info.validityDescription);
					else
						vInfo.setValidityDescription(""); //$NON-NLS-1$

					// Version ids sent with the record become hash-to-version mappings inside the
					// same transaction. Null lists are skipped.
					if (info.sourceVersionIds != null)
						for (String srcVersionId : info.sourceVersionIds)
							createContentHashtoVersionMappingIfNeeded(info.sourceContentHash, srcVersionId);
					if (info.targetVersionIds != null)
						for (String targetVersionId : info.targetVersionIds)
							createContentHashtoVersionMappingIfNeeded(info.targetContentHash, targetVersionId);

					// Set only for a record found by getItemHandle whose stored source or target
					// hash differs from the incoming one. A newly created record never sets it.
					boolean updatedContentHash = false;

					vInfo.setSourceConceptId(info.sourceConceptId);
					vInfo.setTargetConceptId(info.targetConceptId);
					// detect a changed source/target content hash on an existing link
					if (info.sourceContentHash != null) {
						if (handle != null && !vInfo.getSourceContentHash().equals(info.sourceContentHash)){
							updatedContentHash = true;
						}
						vInfo.setSourceContentHash(info.sourceContentHash);
					}

					if (info.targetContentHash != null) {
						if (handle != null && !vInfo.getTargetContentHash().equals(info.targetContentHash)){
							updatedContentHash = true;
						}
						vInfo.setTargetContentHash(info.targetContentHash);
					}

					// A context is attached only when the record has none, so an existing record
					// keeps its original context. An unknown context name creates a public context
					// with the given description, saved in this transaction.
					if (vInfo.getValidityContext() == null) {
						IItemHandle context = getValidityContextHandle(info.contextName);
						if (context != null) {
							vInfo.setValidityContext((IValidityContextHandle) context);
						} else {
							IItemType type = (IItemType) IItemType.IRegistry.INSTANCE.getItemType(ValiditymodelPackage.eINSTANCE.getValidityContext().getName(), "com.ibm.team.validity"); //$NON-NLS-1$
							ValidityContextImpl validityContext = (ValidityContextImpl) type.createItem();
							validityContext.setName(info.contextName);
							validityContext.setContextId(IContext.PUBLIC);
							validityContext.setDescription(info.contextDescription);
							getService(IRepositoryItemService.class).saveItemInTxn(validityContext);
							vInfo.setValidityContext(validityContext);
						}
					}

					// if the hash values have been changed the link is definitely invalid
					if(updatedContentHash){
						// Overrides whatever status the request carries.
						vInfo.setStatus(ValidityStatus.INVALID_LITERAL);
					// otherwise the requested status is taken
					}else{
						// Otherwise the integer status code from the request is mapped to its
						// ValidityStatus literal.
						vInfo.setStatus(ValidityStatus.get(info.status));
					}
					
					IItemHandle initialItem[] = new IItemHandle[1];
					// user is null for direct local calls and for non-functional callers of the
					// user endpoint, so in those cases the save runs as the caller.
					saveWithImpersonation(vInfo, user, initialItem);
					return null;
				}
			});
		}
	}

	// replays the given states of each validity record that are not stored yet, keeping their original dates and users
	private void internalSyncValidityInfo(ValidityInfoWithMetadata infos[]) throws TeamRepositoryException {
    	
		// Read once, before the loop. A state's recorded user is used for impersonation only when
		// the caller is the functional user.
		final boolean functionalUser = TeamServiceContext.getCurrent().isAuthenticatedAsFunctionalUser();
		for (final ValidityInfoWithMetadata info : infos) {
			getService(ITransactionService.class).runInTransaction(false, new ITransactionRunnable<Void>() {
				
				@Override
				public Void run() throws TeamRepositoryException {
					IAuditableHandle handle = (IAuditableHandle) getItemHandle(info);
					List<ValidityInfoImpl> previousStates = new ArrayList<ValidityInfoImpl>();

					// As in internalUpdateValidityInfo, an incomplete record is rejected before
					// any item is written.
					checkValidInputArg(info);

					ValidityInfoImpl vInfo=null;
					// For an existing record, all stored states are loaded so that incoming states
					// already present can be recognised by their date.
					if (handle != null) {
						//Fetch all states
			        	for (IItemHandle validityStateHandle : getService(IRepositoryItemService.class).fetchAllStates(handle)) {
			    			IItem validityStateItem = getService(IRepositoryItemService.class).fetchState((IAuditableHandle) validityStateHandle, IRepositoryItemService.COMPLETE);
			    			previousStates.add((ValidityInfoImpl) validityStateItem);    			
			        	}
						IValidityInfo infoD = (IValidityInfo) getService(IRepositoryItemService.class).fetchItem(handle, null);
						vInfo = (ValidityInfoImpl) infoD.getWorkingCopy();
					} else {
						IItemType type = (IItemType) IItemType.IRegistry.INSTANCE.getItemType(ValiditymodelPackage.eINSTANCE.getValidityInfo().getName(), "com.ibm.team.validity"); //$NON-NLS-1$
						vInfo = (ValidityInfoImpl) type.createItem();
					}


					ValidityInfoStates[] states = info.states;
					// Incoming states are sorted by date, in place, so that they are replayed
					// oldest first and each saved state follows the previous one. For example,
					// dates t3, t1, t2 are applied as t1, t2, t3.
					Arrays.sort(states, new Comparator<ValidityInfoStates>() {
						@Override
						public int compare(ValidityInfoStates object1, ValidityInfoStates object2) {
							return object1.date.compareTo(object2.date);
						}
					});
					
					final IItemHandle initialItem[] = new IItemHandle[1];
					//Create States
					for (final ValidityInfoStates  state : states) {
						// A state counts as present when any stored state has an equal modified
						// date; no other field is compared.
						boolean exist = false;
						for (ValidityInfoImpl previousState : previousStates) {
							if (previousState.getModified().equals(state.date)) {
								exist = true;
								break;
							}
						}
						if (! exist) {
							// Version lists of states are iterated without a null check, so each
							// replayed state must carry both lists.
							for (String srcVersionId : state.sourceVersionIds) 
								createContentHashtoVersionMappingIfNeeded(state.sourceContentHash, srcVersionId);
							for (String targetVersionId : state.targetVersionIds) 
								createContentHashtoVersionMappingIfNeeded(state.targetContentHash, targetVersionId);
							
							// After the first save in this loop, each following state starts from
							// a fresh working copy of the item just saved rather than from the
							// vInfo already saved.
							if (initialItem[0] != null ) {
								vInfo = (ValidityInfoImpl) getService(IRepositoryItemService.class).fetchItem(initialItem[0], null);
								vInfo = (ValidityInfoImpl) vInfo.getWorkingCopy();
							}
							
							//Set new data
							vInfo.setLinktype(info.linkType);
							vInfo.setContextId(IContext.PUBLIC);
							// A null description keeps whatever the working copy already holds.
							// internalUpdateValidityInfo instead stores an empty string.
							if (info.validityDescription != null)
								vInfo.setValidityDescription(info.validityDescription);

							// Hashes, concepts and status come from the record-level fields of
							// info. Only the date and the user come from the individual state.
							vInfo.setSourceConceptId(info.sourceConceptId);
							vInfo.setSourceContentHash(info.sourceContentHash);

							vInfo.setTargetConceptId(info.targetConceptId);
							vInfo.setTargetContentHash(info.targetContentHash);
							vInfo.setStatus(ValidityStatus.get(info.status));

							// The context is looked up by name for each replayed state and, when
							// missing, created as a public context in this transaction.
							IItemHandle context = getValidityContextHandle(info.contextName);
							if (context != null) {
								vInfo.setValidityContext((IValidityContextHandle) context);
							} else {
								IItemType type = (IItemType) IItemType.IRegistry.INSTANCE.getItemType(ValiditymodelPackage.eINSTANCE.getValidityContext().getName(), "com.ibm.team.validity"); //$NON-NLS-1$
								ValidityContextImpl validityContext = (ValidityContextImpl) type.createItem();
								validityContext.setName(info.contextName);
								validityContext.setContextId(IContext.PUBLIC);
								validityContext.setDescription(info.contextDescription);
								getService(IRepositoryItemService.class).saveItemInTxn(validityContext);
								vInfo.setValidityContext(validityContext);
							}
							// modified and requested modified both take the synchronized state date
							vInfo.setModified(state.date);
							vInfo.setRequestedModified(state.date);
							// The save runs as the state's user only for a functional caller;
							// otherwise it runs as the caller.
							saveWithImpersonation(vInfo, functionalUser ? state.user : null, initialItem);
						}
					}
					return null;
				}
			});
		}
	}
	// RDF serializer set up for RDF/XML with typed literals. It reports application/rdf+xml both
	// as its media type and as its response content type. The two namespace properties set
	// prefixes for the serializer's own namespaces.
	public static class RdfXmlSerializer extends RdfSerializer.Xml {
		public String[] getMediaTypes() { return new String[] {"application/rdf+xml"}; }
		public RdfXmlSerializer() {
			this.setProperty("Rdf.language", "RDF/XML" );
			this.setProperty("RdfSerializer.addLiteralTypes", true);
			this.setProperty("Rdf.junoNs", "{validity:'http://www.ibm.com/validity'}");
			this.setProperty("Rdf.junoBpNs", "{validityp:'http://www.ibm.com/validityp'}");
		}
		public String getResponseContentType() {
			return "application/rdf+xml";
		}
	}


	@Override
	@RestMethod(
    name="GET",
    path = CONTENTHASH + "/{conceptId}",
	serializers = JsonSerializer.class, parsers = JsonParser.class
    )
	public IContentHashProvider.HashAndVersions getContentHashAndVersion(@Attr String conceptId, @Header("X-OSLC-Configuration-Context") String configURL)  throws TeamRepositoryException, RestException {
		List<IContentHashProvider> providers = getService(IValidityProviderServices.class).getContentHashProviders();
		if (providers.size() == 0)
			throw new TeamRepositoryException("No providers registered");
		if (providers.size() > 1)
			throw new TeamRepositoryException("Multiple providers registered");
		
		IContentHashProvider.HashAndVersions result = getService(IValidityProviderServices.class).getContentHashProviders().get(0).getContentHashAndVersion(conceptId, configURL);
		if (result == null)
			result = new IContentHashProvider.HashAndVersionsWithError(null, null, conceptId, configURL, HttpServletResponse.SC_NOT_FOUND,  
    	                NLS.bind(msgs.getClientString("ValidityProvider.noContentHash"), conceptId, configURL));
		return result;
	}

	@Override
	@RestMethod(
    name="POST",
    path = CONTENTHASH ,
	serializers = JsonSerializer.class, parsers = JsonParser.class
    )
	public IContentHashProvider.HashAndVersions[] getBulkContentHashAndVersion(@Content QueryContentHash[] query)  throws TeamRepositoryException, RestException {
		List<IContentHashProvider> providers = getService(IValidityProviderServices.class).getContentHashProviders();
		if (providers.size() == 0)
			throw new TeamRepositoryException("No providers registered");
		if (providers.size() > 1)
			throw new TeamRepositoryException("Multiple providers registered");
		
		List<IContentHashProvider.HashAndVersions> resultList = new ArrayList<IContentHashProvider.HashAndVersions>();
		
		for (QueryContentHash one : query) {
			IContentHashProvider.HashAndVersions result = getService(IValidityProviderServices.class).getContentHashProviders().get(0).getContentHashAndVersion(one.conceptId, one.configurationUrl);
			if (result == null)
				result = new IContentHashProvider.HashAndVersionsWithError(null, null, one.conceptId, one.configurationUrl, HttpServletResponse.SC_NOT_FOUND,  
	    	                NLS.bind(msgs.getClientString("ValidityProvider.noContentHash"), one.conceptId, one.configurationUrl));
			resultList.add(result);
		}
		return resultList.toArray(new IContentHashProvider.HashAndVersions[0]);
	}


	@Override
	public IContentHashProvider.HashAndVersions[] getBulkExternalContentHashAndVersion(String appUrl, QueryContentHash[] query)  throws TeamRepositoryException {
    	try {
    		// Targets another application: "/validity" is appended to appUrl and the URI is
    		// normalized. CONTENTHASH is then appended, so an appUrl ending in /app posts to
    		// /app/validity/contentHash.
    		URI target = new URI(appUrl + "/validity").normalize();
    		// Uses the cached client of this class, so the call runs with whatever identity that
    		// client carries.
    		return (IContentHashProvider.HashAndVersions[])this.getRestClient().doPost(target +  CONTENTHASH, query).getResponse(IContentHashProvider.HashAndVersions[].class);
    	}catch (RestCallException e) {
            // if a RestCallException occurs, we can just reverse-wrap it as a RestException 
            throw new RestException(e.getResponseCode(),e);
        }catch (Exception e) {
            throw new TeamRepositoryException(e);
        }    	
    }
	
	@Override
	public IContentHashProvider.HashAndVersions[] functionalUserGetBulkExternalContentHashAndVersion(String appUrl, QueryContentHash[] query)  throws TeamRepositoryException {
    	try {
    		URI target = new URI(appUrl + "/validity").normalize();
    		return (IContentHashProvider.HashAndVersions[])this.getService(IValidityProviderServices.class).getRestFunctionalClient().doPost(target +  CONTENTHASH, query).getResponse(IContentHashProvider.HashAndVersions[].class);
       	}catch (RestCallException e) {
            // if a RestCallException occurs, we can just reverse-wrap it as a RestException 
            throw new RestException(e.getResponseCode(),e);
        }catch (Exception e) {
            throw new TeamRepositoryException(e);
        }    	
    }
	

	@Override
	@RestMethod(
    name="POST",
    path = GET_VALIDITY_INFO,
    serializers=JsonSerializer.class, parsers=JsonParser.class        
    )
    public ValidityInfoWithMetadata[] getValidityInfo(@Content IsValidQuery infos[]) throws TeamRepositoryException  {
    	if (isLocalProvider()) {
    		// The list is typed as ValidityInfo but holds only ValidityInfoWithMetadata, so the
    		// toArray into that subtype's array below succeeds.
    		List<ValidityInfo> results = new ArrayList<ValidityInfo>();
    		
    		for (IsValidQuery oneQuery : infos) {
    			IItemHandle handle = getItemHandle(oneQuery.linkType, oneQuery.sourceConceptId, oneQuery.sourceContentHash, oneQuery.targetConceptId, oneQuery.targetContentHash, oneQuery.contextName);
    			if (handle != null) {
    	    		List<ValidityInfoStates> states = new ArrayList<ValidityInfoStates>();
    	    		ValidityInfoImpl validityInfo = (ValidityInfoImpl) getService(IRepositoryItemService.class).fetchItem(handle, null);
        			addMissingVersion(oneQuery.sourceVersions, validityInfo.getSourceContentHash());
        			addMissingVersion(oneQuery.targetVersions, validityInfo.getTargetContentHash());

    	    		
    	    		// Each stored state gets its own modifier and context lookup, because these
    	    		// may differ from the current ones.
    	    		for (IItemHandle validityStateHandle : getService(IRepositoryItemService.class).fetchAllStates((IAuditableHandle) handle)) {
    				IItem validityStateItem = getService(IRepositoryItemService.class).fetchState((IAuditableHandle) validityStateHandle, IRepositoryItemService.COMPLETE);
    				ValidityInfoImpl stateRecord = (ValidityInfoImpl) validityStateItem;
    				IContributor user = (IContributor) getService(IRepositoryItemService.class).fetchItem(stateRecord.getModifiedBy(), IRepositoryItemService.COMPLETE);
    				ValidityContextImpl context = (ValidityContextImpl) getService(IRepositoryItemService.class).fetchItem(stateRecord.getValidityContext(), IRepositoryItemService.COMPLETE);

    				ValidityInfoStates state = new ValidityInfoStates(stateRecord.getLinktype(), 
    						stateRecord.getValidityDescription(), stateRecord.getSourceConceptId(), 
    						stateRecord.getSourceContentHash(), stateRecord.getTargetConceptId(), stateRecord.getTargetContentHash(), 
    						stateRecord.getStatus().getValue(), context.getName(), context.getDescription(), 
    						stateRecord.getModified(), user.getName(), getAllVersion(stateRecord.getSourceContentHash()), getAllVersion(stateRecord.getTargetContentHash()));
    				states.add(state);
    			}
    			
    			ValidityInfoStates[] statesArray = states.toArray(new ValidityInfoStates[0]);
				// Sorting by date puts the history oldest first regardless of the order
				// fetchAllStates returns.
				Arrays.sort(statesArray, new Comparator<ValidityInfoStates>() {
					@Override
					public int compare(ValidityInfoStates object1, ValidityInfoStates object2) {
						return object1.date.compareTo(object2.date);
					}
				});
				
        		// The top-level fields describe the record's current state, with that state's
        		// modifier and context.
        		IContributor user = (IContributor) getService(IRepositoryItemService.class).fetchItem(validityInfo.getModifiedBy(), IRepositoryItemService.COMPLETE);
    			ValidityContextImpl context = (ValidityContextImpl) getService(IRepositoryItemService.class).fetchItem(validityInfo.getValidityContext(), IRepositoryItemService.COMPLETE);

    			ValidityInfoWithMetadata validity = new ValidityInfoWithMetadata(validityInfo.getLinktype(), 
    				   	validityInfo.getValidityDescription(), validityInfo.getSourceConceptId(), 
    					validityInfo.getSourceContentHash(), validityInfo.getTargetConceptId(), validityInfo.getTargetContentHash(), 
    					validityInfo.getStatus().getValue(), context.getName(), context.getDescription(), 
    					validityInfo.getModified(), user.getName(), statesArray, getAllVersion(validityInfo.getSourceContentHash()), getAllVersion(validityInfo.getTargetContentHash()));

    			results.add(validity);
    			
    		}
    		}
    		return results.toArray(new ValidityInfoWithMetadata[0]);
    	} else {
    		try {
    			// Forwards the whole query array in one call and parses the answer into the same
    			// array type.
    			return (ValidityInfoWithMetadata[])this.getRestClient().doPost(getValidityServiceProverUri() + GET_VALIDITY_INFO, infos).getResponse(ValidityInfoWithMetadata[].class);
    		} catch (RestCallException e) {
                // if a RestCallException occurs, we can just reverse-wrap it as a RestException 
                throw new RestException(e.getResponseCode(),e);
            }catch (RestException e) {
                // a RestException already carries its HTTP status code, rethrow it unchanged
                throw e;
            }catch (Exception e) {
                throw new TeamRepositoryException(e);
            }
    	}
    }    
    
    
	@Override
	@RestMethod(
    name="POST",
    path = GET_VALIDITY_STATUS,
    serializers=JsonSerializer.class, parsers=JsonParser.class        
    )
    public int getValidityStatus(@Content IsValidQuery info) throws TeamRepositoryException  {
    	if (isLocalProvider()) {
    		IItemHandle handle = getItemHandle(info.linkType, info.sourceConceptId, info.sourceContentHash, info.targetConceptId, info.targetContentHash,info.contextName);
    		
    		if (handle != null ) {
    			ValidityInfoImpl infoD = (ValidityInfoImpl) getService(IRepositoryItemService.class).fetchItem(handle, null);
    			addMissingVersion(info.sourceVersions, infoD.getSourceContentHash());
    			addMissingVersion(info.targetVersions, infoD.getTargetContentHash());
    			return infoD.getStatus().getValue();
    		} else {
    			throw new RestException(HttpServletResponse.SC_NOT_FOUND,  
    	                msgs.getClientString("ValidityProvider.noValidityLink")); //$NON-NLS-1$
    		}
    	} else {
    		try {
    			return ((Integer) getRestClient().doPost(getValidityServiceProverUri() + GET_VALIDITY_STATUS, info).getResponse(Integer.class)).intValue();
    		} catch (RestCallException e) {
                // if a RestCallException occurs, we can just reverse-wrap it as a RestException 
                throw new RestException(e.getResponseCode(),e);
            }catch (RestException e) {
                // a RestException already carries its HTTP status code, rethrow it unchanged
                throw e;
            }catch (Exception e) {
                throw new TeamRepositoryException(e);
            } 
    	}
    }

	@Override
	public void functionalUserAddValidityInfo(ValidityInfo[] info) throws TeamRepositoryException {
		try {
			// Always forwards to the shared provider with the functional-user client, even when
			// this server is itself the provider. If the RestCallException was caused by a
			// TeamRepositoryException, that cause is rethrown; any other RestCallException is
			// wrapped.
			this.getService(IValidityProviderServices.class).getRestFunctionalClient().doPost(getValidityServiceProverUri() + ADD_VALIDITY_PATH, info).execute();
		} catch (RestCallException e) {
    			// rethrow a TeamRepositoryException cause, otherwise wrap the RestCallException
    			if (e.getCause() instanceof TeamRepositoryException)
    				throw (TeamRepositoryException)e.getCause();
    			else
    				throw new TeamRepositoryException(e);
    		}

	}

	@Override
	public int functionalUserGetValidityStatus(IsValidQuery info) throws TeamRepositoryException {
		   	try {
	    		// Asks the shared provider for the status code with the functional-user client.
	    		// HTTP failures keep their response code as RestException, and anything else
	    		// becomes TeamRepositoryException.
	    		return ((Integer) this.getService(IValidityProviderServices.class).getRestFunctionalClient().doPost(getValidityServiceProverUri() + GET_VALIDITY_STATUS, info).getResponse(Integer.class)).intValue();
	    	} catch (RestCallException e) {
	            // if a RestCallException occurs, we can just reverse-wrap it as a RestException    			
	            throw new RestException(e.getResponseCode(),e);
	        }catch (Exception e) {
	            throw new TeamRepositoryException(e);
	        }
	}


	@Override
	public ValidityInfoWithMetadata[] functionalUserGetValidityInfo(IsValidQuery[] info) throws TeamRepositoryException {
		   	try {
	    		// Forwards the queries with the functional-user client and returns the shared
	    		// provider's array as it is. Errors are handled as in
	    		// functionalUserAddValidityInfo.
	    		return (ValidityInfoWithMetadata[]) this.getService(IValidityProviderServices.class).getRestFunctionalClient().doPost(getValidityServiceProverUri() + GET_VALIDITY_INFO, info).getResponse(ValidityInfoWithMetadata[].class);
	    	} catch (RestCallException e) {
	            // rethrow a TeamRepositoryException cause, otherwise wrap the RestCallException
	    		if (e.getCause() instanceof TeamRepositoryException)
    				throw (TeamRepositoryException)e.getCause();
	    		else
	    			throw new TeamRepositoryException(e);
	        }catch (Exception e) {
	            throw new TeamRepositoryException(e);
	        }
	}


	@Override
	@RestMethod(
	    name="POST",
	    path = VALIDITY_BY_SOURCE_BY_TYPES_PATH,
	    serializers=JsonSerializer.class, parsers=JsonParser.class        
	    )
	public ValidityByConceptAndTypesResult[] getValidityForSrcConceptAndTypes(@Content QueryValidityByConceptAndTypes query[])
		throws TeamRepositoryException,	RestException {
		    	
		// For each query, pages through the records whose source is the given concept, limited to
		// the given link types and context. It returns plain ValidityInfo objects without history,
		// each with the versions mapped to its hashes. Results come in query order.
		if (isLocalProvider()) {
			List<ValidityByConceptAndTypesResult> results = new ArrayList<ValidityByConceptAndTypesResult>();
			for (QueryValidityByConceptAndTypes oneParam : query) {
				IItemQueryPage queryResult = getService(IQueryService.class).queryItems(ValidityQueries.queryItemInfoForSrcContextAndTypes(oneParam.types, oneParam.conceptId, oneParam.contextName), new Object[0],QUERY_PAGE_SIZE);
				
				// An empty first page needs this explicit empty result, because the while loop
				// below would not run and so would add nothing for this concept.
				if (queryResult.getSize() == 0)
					results.add(new ValidityByConceptAndTypesResult(oneParam.conceptId,new ValidityInfo[0]));
				while (queryResult.getSize() > 0 ) {
					IItemHandle[] validityHandles = queryResult.handlesAsArray();
					List<ValidityInfo> infos = new ArrayList<ValidityInfo>();
					IItem[] validityItems = getService(IRepositoryItemService.class).fetchItems(validityHandles, IRepositoryItemService.COMPLETE);
					for (IItem validityItem : validityItems) {
						ValidityInfoImpl validityInfo = (ValidityInfoImpl)validityItem;
						// The context is loaded for each item to fill in the context name and
						// description.
						ValidityContextImpl context = (ValidityContextImpl) getService(IRepositoryItemService.class).fetchItem(validityInfo.getValidityContext(), IRepositoryItemService.COMPLETE);

						ValidityInfo validity = new ValidityInfo(validityInfo.getLinktype(), 
								validityInfo.getValidityDescription(), validityInfo.getSourceConceptId(), 
								validityInfo.getSourceContentHash(), validityInfo.getTargetConceptId(), validityInfo.getTargetContentHash(), 
								validityInfo.getStatus().getValue(), context.getName(), context.getDescription(), getAllVersion(validityInfo.getSourceContentHash()), getAllVersion(validityInfo.getTargetContentHash()));
						infos.add(validity);
					}
						
					// A result for the concept is added once hasNext reports no further page;
					// otherwise the next page is fetched under the same token.
					if (!queryResult.hasNext()) {
						results.add(new ValidityByConceptAndTypesResult(oneParam.conceptId,infos.toArray(new ValidityInfo[0])));
						break;
					}
					queryResult = (IItemQueryPage) getService(IQueryService.class).fetchPage(queryResult.getToken(), queryResult.getNextStartPosition(), QUERY_PAGE_SIZE);
		         }
			}
			return results.toArray(new ValidityByConceptAndTypesResult[0]);
		} else {
    		try {
    			return (ValidityByConceptAndTypesResult[]) this.getRestClient().doPost(getValidityServiceProverUri() + VALIDITY_BY_SOURCE_BY_TYPES_PATH, query).getResponse(ValidityByConceptAndTypesResult[].class);
    		} catch (RestCallException e) {
                // if a RestCallException occurs, we can just reverse-wrap it as a RestException 
                throw new RestException(e.getResponseCode(),e);
            }catch (RestException e) {
                // a RestException already carries its HTTP status code, rethrow it unchanged
                throw e;
            }catch (Exception e) {
                throw new TeamRepositoryException(e);
            }
    	}
		
	}

	@Override
	@RestMethod(
	    name="POST",
	    path = VALIDITY_BY_TARGET_BY_TYPES_PATH,
	    serializers=JsonSerializer.class, parsers=JsonParser.class        
	    )
	public ValidityByConceptAndTypesResult[] getValidityForTgtConceptAndTypes(@Content QueryValidityByConceptAndTypes query[])
			throws TeamRepositoryException, RestException {
		    	
		// Same as getValidityForSrcConceptAndTypes, except that records are matched on their
		// target concept.
		if (isLocalProvider()) {
			List<ValidityByConceptAndTypesResult> results = new ArrayList<ValidityByConceptAndTypesResult>();
			for (QueryValidityByConceptAndTypes oneParam : query) {
				IItemQueryPage queryResult = getService(IQueryService.class).queryItems(ValidityQueries.queryItemInfoForTgtContextAndTypes(oneParam.types, oneParam.conceptId, oneParam.contextName), new Object[0],QUERY_PAGE_SIZE);
				// As in the source variant, an empty first page adds an empty result before the
				// loop is skipped.
				if (queryResult.getSize() == 0)
					results.add(new ValidityByConceptAndTypesResult(oneParam.conceptId,new ValidityInfo[0]));

				while (queryResult.getSize() > 0 ) {
					IItemHandle[] validityHandles = queryResult.handlesAsArray();
					List<ValidityInfo> infos = new ArrayList<ValidityInfo>();
					IItem[] validityItems = getService(IRepositoryItemService.class).fetchItems(validityHandles, IRepositoryItemService.COMPLETE);
					for (IItem validityItem : validityItems) {
						ValidityInfoImpl validityInfo = (ValidityInfoImpl)validityItem;
						ValidityContextImpl context = (ValidityContextImpl) getService(IRepositoryItemService.class).fetchItem(validityInfo.getValidityContext(), IRepositoryItemService.COMPLETE);
						ValidityInfo validity = new ValidityInfo(validityInfo.getLinktype(), 
								validityInfo.getValidityDescription(), validityInfo.getSourceConceptId(), 
								validityInfo.getSourceContentHash(), validityInfo.getTargetConceptId(), validityInfo.getTargetContentHash(), 
								validityInfo.getStatus().getValue(), context.getName(), context.getDescription(), getAllVersion(validityInfo.getSourceContentHash()), getAllVersion(validityInfo.getTargetContentHash()));
						infos.add(validity);
					}
						
					if (!queryResult.hasNext()) {
						results.add(new ValidityByConceptAndTypesResult(oneParam.conceptId,infos.toArray(new ValidityInfo[0])));
						break;
					}
					
					queryResult = (IItemQueryPage) getService(IQueryService.class).fetchPage(queryResult.getToken(), queryResult.getNextStartPosition(), QUERY_PAGE_SIZE);
		         }
			}
			
			return results.toArray(new ValidityByConceptAndTypesResult[0]);
		} else {
    		try {
    			return (ValidityByConceptAndTypesResult[]) this.getRestClient().doPost(getValidityServiceProverUri() + VALIDITY_BY_TARGET_BY_TYPES_PATH, query).getResponse(ValidityByConceptAndTypesResult[].class);
    		} catch (RestCallException e) {
                // if a RestCallException occurs, we can just reverse-wrap it as a RestException 
                throw new RestException(e.getResponseCode(),e);
            }catch (RestException e) {
                // a RestException already carries its HTTP status code, rethrow it unchanged
                throw e;
            }catch (Exception e) {
                throw new TeamRepositoryException(e);
            }
    	}
		
	}


	private void addMissingVersion(String providedVersions[], String contentHash) throws TeamRepositoryException {
		// Does nothing when the hash or the list of provided versions is null.
		if (contentHash == null || providedVersions == null )
			return;
		
		// Loaded once so that each provided version is checked against the same snapshot of known
		// versions.
		String[] tempVersions = getAllVersion(contentHash);
		if (tempVersions == null)
			return;
		List<String> knownVersion = Arrays.asList(tempVersions);
		
		// Creates a mapping for each provided version that is not yet known for the hash. For
		// example, known [v1] and provided [v1, v2] create only the v2 mapping. The callers are
		// read endpoints, so reading can add mappings.
		for (String version: providedVersions) {
			if (!knownVersion.contains(version)) {
				createContentHashtoVersionMappingIfNeeded(contentHash, version);
			}
		}
	}


}
