/*
 * Serves remote clients of the repository in five ways: describing the server, listing an item's
 * states, serializing dynamic EMF packages to XMI text, fetching or refreshing batches of items or
 * states, and turning location URIs into item handles. The batch entry points first check their
 * input: 1 to 1024 elements, no null elements, no duplicate ids and no unmanaged types. They then
 * call the repository item service. fetchOrRefreshItems and fetchHandlesByLocation run their work
 * through the internal transaction service. fetchStates fetches one group per item type, merges
 * the groups into a map keyed by item id and state id, and rebuilds a single result in the
 * caller's order.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.IVirtualType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.IRepositoryRemoteService;
import com.ibm.team.repository.common.model.FetchResult;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.RepositoryRoot;
import com.ibm.team.repository.common.model.ServerDescription;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.ICrudService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.internal.crud.CrudServiceRegistry;
import com.ibm.team.repository.service.internal.crud.CrudUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLHelper;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMIHelperImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

/**
 * Remote repository service
 * 
 * <p>This service is used to implement the remote data transfer protocol.
 */
public class RepositoryRemoteService extends AbstractService implements IRepositoryRemoteService, IServerDescriptionService {

	/**
	 * Configuration key read by getPublicUriRoot; the property validator checks the same literal
	 * key.
	 */
	static final String PUBLIC_URI_ROOT = "server.webapp.url"; //$NON-NLS-1$
	
    /**
     * Each part is looked up through getService on every call, so each description reflects the
     * repository at the time of the call.
     */
    public ServerDescription describe() throws TeamRepositoryException {
    	ServerDescription desc = RepositoryFactory.eINSTANCE.createServerDescription();
    	// Authenticated contributor
    	desc.setAuthenticatedContributor(getCompleteAuthenticatedContributor());
    	// Repository root
    	RepositoryRoot repositoryRoot = (RepositoryRoot)getService(IRepositoryItemService.class).getRepositoryRoot();
    	// Remove license state information
    	repositoryRoot.unsetLicenseState();
    	desc.setRepositoryRoot(repositoryRoot);
    	// Dynamic packages
    	desc.getPackageDescriptions().addAll(Arrays.asList(getService(IComponentService.class).listPackageDescriptions()));
    	// Public URI root for repository
    	desc.setPublicUriRoot(getPublicUriRoot());
    	return desc;
	}

    /**
     * Fetches the authenticated contributor with COMPLETE properties, so the description carries
     * the full contributor item rather than what getAuthenticatedContributor returns.
     */
    private IContributor getCompleteAuthenticatedContributor() throws TeamRepositoryException {
    	return (IContributor)getService(IRepositoryItemService.class).fetchItem(
    			getAuthenticatedContributor(), COMPLETE);
    }
    
	public IAuditableHandle[] fetchAllStates(IAuditableHandle itemHandle) throws TeamRepositoryException {
		return getService(IRepositoryItemService.class).fetchAllStates(itemHandle);
	}
	
    /**
     * Returns an array parallel to packageURIs: element i holds the XMI text of the package
     * registered under packageURIs[i]. A null element throws before that package is looked up, and
     * an IOException from marshalling is rethrown as a TeamRepositoryException.
     */
    public String[] fetchDynamicPackages(String[] packageURIs) throws TeamRepositoryException {
      	if (packageURIs == null || packageURIs.length == 0)
    		throw new IllegalArgumentException("Package URIs must not be null or empty"); //$NON-NLS-1$
    	
      	String[] dynamicPackageContents = new String[packageURIs.length];
    	for (int i = 0; i < dynamicPackageContents.length; i++) {
    		if (packageURIs[i] == null)
    			throw new IllegalArgumentException("Package URI must not be null");

    	    EPackage ePackage = getService(IComponentService.class).getPackage(packageURIs[i]);
    		// TODO: Handle packages missing
       		try {
   				dynamicPackageContents[i] = marshal(ePackage);
			} catch (IOException e) {
				throw new TeamRepositoryException(e);
			}
    	}
    	
    	return dynamicPackageContents;
    }
    
    /**
     * Serializes a copy of ePackage. References to classifiers in other packages, except Ecore's
     * own, become proxies, so the text contains only this package's content plus URI references to
     * the rest.
     */
    private String marshal(EPackage ePackage) throws IOException {
    	Set referencedEPackages = new HashSet();
    	for (Iterator contents = ePackage.eAllContents(); contents.hasNext();) {
    		EObject eObject = (EObject)contents.next();
    		for (Iterator crossRefs = eObject.eCrossReferences().iterator(); crossRefs.hasNext();) {
    			EObject referencedObject = (EObject)crossRefs.next();
    			EPackage referencedEPackage = null;
    			// Walks up the containment chain to the nearest enclosing EPackage; for a nested
    			// package this stops at the innermost one.
    			for (EObject container = referencedObject; container != null; container = container.eContainer()) {
    				if (container instanceof EPackage) {
    					referencedEPackage = (EPackage)container;
    					break;
    				}
    			}
    			// The Ecore package and ePackage itself are never collected, and the set keeps
    			// each referenced package once however many references point into it.
    			if (referencedEPackage != null && referencedEPackage != EcorePackage.eINSTANCE && referencedEPackage != ePackage) {
    				referencedEPackages.add(referencedEPackage);
    			}
    		}
    	}
    	
    	List allPackages = new ArrayList(referencedEPackages.size() + 1);
    	// ePackage goes first so that the first element of the copied collection is its copy.
    	// copyAll copies the packages together, so references among them point at the copies, not
    	// the originals.
    	allPackages.add(ePackage);
    	allPackages.addAll(referencedEPackages);
    	Collection allCopiedPackages = EcoreUtil.copyAll(allPackages);
    	EPackage copiedPackage = (EPackage)allCopiedPackages.iterator().next();
		
		// Strip implementation detail and generate proxies.
    	Map proxies = new HashMap();
    	for (Iterator copiedContents = copiedPackage.eAllContents(); copiedContents.hasNext();) {
    		EObject eObject = (EObject)copiedContents.next();
    		// Only the copy is changed, so clearing the instance class name here leaves the
    		// registered package untouched.
    		if (eObject instanceof EClassifier) {
	    		((EClassifier) eObject).setInstanceClassName(null);
    		}
    		for (Iterator copiedCrossRefs = eObject.eCrossReferences().iterator(); copiedCrossRefs.hasNext();) {
    			EObject referencedObject = (EObject)copiedCrossRefs.next();
    			if (referencedObject instanceof EClassifier) {
					EClassifier referencedClassifier = (EClassifier)referencedObject;    				
					// A classifier referenced from several places gets one proxy URI and is
					// handled once.
					if (proxies.containsKey(referencedClassifier))
						continue;	        			
	    			EPackage referencedEPackage = null;
	    			for (EObject container = referencedClassifier; container != null; container = container.eContainer()) {
	    				if (container instanceof EPackage) {
	    					referencedEPackage = (EPackage)container;
	    					break;
	    				}
	    			}
	    			if (referencedEPackage != null && referencedEPackage != EcorePackage.eINSTANCE && referencedEPackage != copiedPackage) {
	    				URI uri = URI.createURI(referencedEPackage.getNsURI());
	    				StringBuffer fragment = new StringBuffer();    				    				
	    				fragment.append("//").append(referencedClassifier.getName()); //$NON-NLS-1$
	    				uri = uri.appendFragment(fragment.toString());
	    				proxies.put(referencedClassifier, uri);
	    			}
    			}
    		}
    	}
    	
    	// Proxies are applied only after every reference has been collected. Each classifier is
    	// detached from its copied package and given its proxy URI, so on save it is written as a
    	// reference to that URI instead of as content.
    	for (Iterator i = proxies.entrySet().iterator(); i.hasNext();) {
    		Map.Entry entry = (Map.Entry)i.next();
    		EClassifier referencedClassifier = (EClassifier)entry.getKey();
    		URI uri = (URI)entry.getValue();
    		referencedClassifier.getEPackage().getEClassifiers().remove(referencedClassifier);
    		((InternalEObject)referencedClassifier).eSetProxyURI(uri);
    	}
		
	    // The resource URI is the package's nsURI. The overridden helper keeps proxy URIs absolute
	    // instead of making them relative to this URI.
	    XMLResource resource = new XMIResourceImpl(URI.createURI(copiedPackage.getNsURI())) {
	    	protected boolean useIDs() {
	    		// Always maintain IDs between calls to save
	    		return eObjectToIDMap != null || idToEObjectMap != null;
	    	}
			protected XMLHelper createXMLHelper() {
				return new XMIHelperImpl(this) {
					public URI deresolve(URI uri) {
						// Leave full URI in proxy
						return uri;
					}
				};					
			}
		};
	    
	    resource.setEncoding("UTF-8"); //$NON-NLS-1$
	    // Writes references in encoded attribute form and wraps output lines at 80 characters.
	    resource.getDefaultSaveOptions().put(XMLResource.OPTION_USE_ENCODED_ATTRIBUTE_STYLE, Boolean.TRUE);
	    resource.getDefaultSaveOptions().put(XMLResource.OPTION_LINE_WIDTH, new Integer(80));
	    resource.getContents().add(copiedPackage);
	    	    
	    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	    
    	// save the resource to the output stream
	    resource.save(outputStream, new HashMap());
	    
	    // The whole XMI document is built in memory and returned as one String.
	    return outputStream.toString();
    }

	/**
	 * Rejects null or empty input and more than 1024 handles. groupHandlesByType also rejects null
	 * elements, duplicate item ids and unmanaged types. Several item types are allowed only when
	 * properties is the COMPLETE constant itself.
	 */
	public FetchResult fetchOrRefreshItems(final IItemHandle[] itemHandles, final String[] properties) throws TeamRepositoryException {
		if (itemHandles == null || itemHandles.length == 0)
    		throw new IllegalArgumentException("Item handles should not be null or empty"); //$NON-NLS-1$
		if (itemHandles.length > 1024) {
			String msg = "Item handle array cannot exceed {0} elements."; //$NON-NLS-1$
			throw new IllegalArgumentException(NLS.bind(msg, 1024));
		}

		Map handlesByType = groupHandlesByType(itemHandles, false);
		// The test is by reference, so a different array with the same contents as COMPLETE still
		// counts as specific properties.
		if (properties != COMPLETE && handlesByType.size() > 1) // Specific properties on multiple types
			throw new IllegalArgumentException("Item handles must be of the same type when properties are specified"); // TODO: Test this //$NON-NLS-1$

		// The lookup runs through the internal transaction service, and its return value is cast
		// back to FetchResult.
		FetchResult result = (FetchResult)getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				return doFetchOrRefreshItems(itemHandles, properties);
			}
		});
		
		return result;
	}
	
	private IInternalTransactionService getInternalTransactionService() {
		return getService(IInternalTransactionService.class);
	}

	/**
	 * Drops from the retrieved items every item whose state id equals that of the handle the
	 * caller passed, so only items whose state differs are returned. For example, handles A(s1),
	 * B(s2) with retrieved A(s1), B(s3) leave just B(s3).
	 */
	private IFetchResult doFetchOrRefreshItems(IItemHandle[] itemHandles, String[] properties) throws TeamRepositoryException {

		// Now do the fetch
		IFetchResult result = getService(IRepositoryItemService.class).fetchItemsPermissionAware(itemHandles,properties);
		List<IItem> filterMe = result.getRetrievedItems();

		// properly the current version should match the current StateId in which case we do not return it
		int handlePlace = 0;
		for (Iterator<IItem> it = filterMe.iterator();it.hasNext();) {
			IItem item = it.next();

			// find the handlePlace where this item belongs to
			for ( ; 
				  handlePlace < itemHandles.length && !itemHandles[handlePlace].sameItemId(item); 
				  handlePlace++ );


			if (itemHandles[handlePlace].sameStateId(item)) { // if the state id is the current state id then delete it		
				it.remove();
			}
        }

		return result;
	}

	/**
	 * Returns a map from item type to the handles of that type, in input order. For example, [A:X,
	 * B:Y, C:X] gives {X:[A,C], Y:[B]}. useStateIds chooses whether item ids or state ids must be
	 * unique. Null handles, duplicate ids and unmanaged types throw IllegalArgumentException.
	 */
	private Map groupHandlesByType(IItemHandle[] itemHandles, boolean useStateIds) {
    	// Items must not be duplicated in the array
    	// Group items together according to type
		Set visited = new HashSet(itemHandles.length);
		Map result = new HashMap(5);
		IItemHandle aHandle = null;
		IItemType type = null;
		UUID uuid = null;
		for (int i = 0; i < itemHandles.length; i++) {
    		
			aHandle = itemHandles[i];
			if (aHandle == null)
				throw new IllegalArgumentException("Fetch or Refresh must not contain null values"); //$NON-NLS-1$
			// Ensure that no duplicate ids
			if (useStateIds)
				uuid = aHandle.getStateId();
			else
				uuid = aHandle.getItemId();
			if (visited.contains(uuid))
				throw new IllegalArgumentException("Duplicate " + (useStateIds ? "state" : "item") + " ids must not be fetched: " + aHandle.getItemId()); //$NON-NLS-1$ //$NON-NLS-2$
			visited.add(uuid);

			type = aHandle.getItemType();
			if (type.isUnmanaged())
				throw new IllegalArgumentException("Fetch or Refresh is not applicable to Versionable items"); //$NON-NLS-1$
			
			List likeHandles = (List)result.get(type);
			if (likeHandles == null) {
				likeHandles = new ArrayList();
				result.put(type, likeHandles);
			}
			likeHandles.add(aHandle);
    	}
		return result;
	}
	
	/**
	 * Uniqueness is checked on state ids, so several states of one item may be requested together.
	 * Each type group is fetched separately, and the reply follows the order of handles.
	 */
	public FetchResult fetchStates(IAuditableHandle[] handles, String[] properties) throws TeamRepositoryException {
		if (handles == null || handles.length == 0)
			throw new IllegalArgumentException("State handles should not be null or empty"); //$NON-NLS-1$
		if (handles.length > 1024) {
			String msg = "Item State Handle array cannot exceed {0} elements."; //$NON-NLS-1$
			throw new IllegalArgumentException(NLS.bind(msg, 1024));
		}
		
		Map handlesByType = groupHandlesByType(handles,true);
		if (properties != COMPLETE && handlesByType.size() > 1) // Specific properties on multiple types
			throw new IllegalArgumentException("Item handles must be of the same type when properties are specified"); //$NON-NLS-1$
		
		Map states = new LinkedHashMap(handles.length);
		for (int i = 0; i < handles.length; i++) {
			states.put(handles[i], null);
		}
		
		Map<String, IItemHandle> allResults = new HashMap<String, IItemHandle>(handles.length);
		// One permission-aware fetch per item type; all groups share a single merged map.
		for (Iterator iter = handlesByType.values().iterator(); iter.hasNext(); ) {
			List aList = (List)iter.next();
			
			IAuditableHandle[] likeHandles = (IAuditableHandle[])aList.toArray(new IAuditableHandle[aList.size()]);
			
	    	// Now do the fetch
			IFetchResult fetched = getService(IRepositoryItemService.class).fetchStatesPermissionAware(likeHandles, properties);
			
			mergeResults(allResults, fetched);
    	}
		
		// Handles that no group returned are reported as not found.
		return buildFetchResultFromMap(allResults, handles);
	}
	
	
	/**
	 * Keys are item id plus state id. Retrieved items map to the item, and permission-denied ones
	 * map to null, so buildFetchResultFromMap can tell denied (key present, value null) from not
	 * found (key absent). A later entry with the same key overwrites an earlier one.
	 */
	private void mergeResults(Map<String,IItemHandle> results, IFetchResult result) {
		/*
		 * merge a collection of items into the results
		 */
		for (IItemHandle handle : result.getRetrievedItems()) {
			results.put(buildKey(handle), handle);
		}
		
		for (IItemHandle handle : result.getPermissionDeniedItems())
		{
			results.put(buildKey(handle), null);
		}
	}
	
	/**
	 * Walks origHandles so the lists follow the caller's order. For example, if handle H's key is
	 * absent, H goes to not found; if it maps to null, H goes to permission denied; otherwise the
	 * fetched item, not H, goes to retrieved.
	 */
	private FetchResult buildFetchResultFromMap(Map<String,IItemHandle> results, IItemHandle[] origHandles)
	{
		FetchResult result = RepositoryFactory.eINSTANCE.createFetchResult();
		for (IItemHandle handle : origHandles)
		{
			String key = buildKey( handle);
			if (!results.containsKey(key))
				result.getNotFoundItems().add(handle);
			else
			{
				IItemHandle fetched = results.get(key);
				if (fetched == null)
					result.getPermissionDeniedItems().add(handle);
				else
					result.getRetrievedItems().add(fetched);
			}
		}
		return result;
	}
	
	/**
	 * Key is "itemId#stateId"; if getStateId returns null, StringBuffer appends the text "null".
	 */
	private String buildKey(IItemHandle handle)
	{
		StringBuffer sb = new StringBuffer(75);
		
		sb.append(handle.getItemId());
		sb.append('#');
		sb.append(handle.getStateId());
		return sb.toString();
	}
	
	public String getPublicUriRoot() {
		String uriRoot = getStringConfigProperty(PUBLIC_URI_ROOT);
		if (uriRoot == null)
			return null;
		if(uriRoot.trim().length() == 0)
			return null;
		
		// Trim trailing path separator
		if (!(uriRoot.endsWith("/") || uriRoot.endsWith("\\")))
			return uriRoot;
		
		int len = uriRoot.length();
		if (len > 1)
			return uriRoot.substring(0,len-1);
		
		return null;

	}
	
	/**
	 * Checks input size and null elements before any lookup. The returned array is parallel to
	 * uris, with null wherever a URI does not resolve to a real item.
	 */
	public IItemHandle[] fetchHandlesByLocation(final String[] uris) throws TeamRepositoryException {
		if (uris == null || uris.length == 0)
    		throw new IllegalArgumentException("uris should not be null or empty"); //$NON-NLS-1$
		if (uris.length > 1024) {
			String msg = "URI array cannot exceed {0} elements."; //$NON-NLS-1$
			throw new IllegalArgumentException(NLS.bind(msg, 1024));
		}
		for (String uri : uris) {
			if (uri == null) {
				String msg = "URI array may not contain a null member"; //$NON-NLS-1$
				throw new IllegalArgumentException(msg );
			}
		}
		
		IItemHandle[] handles = (IItemHandle[])getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				return doFetchItemsByLocation(uris);
			}
		});
		
		return handles;
	}
	
	/**
	 * Each string becomes a java.net.URI and then a Location, and CrudUtils picks a CRUD service
	 * for it. ndx advances in every branch, including the catch, so each result keeps its input
	 * position; any exception for one URI yields null only at that position.
	 */
	private Object doFetchItemsByLocation(String[] locations) throws TeamRepositoryException {
		IItemHandle[] handles = new IItemHandle[locations.length];
		
		int ndx = 0;
		for (String locString : locations) {
			try {
			Location loc = Location.location(new java.net.URI(locString));
			
			ICrudService crudService = CrudUtils.getCrudService(loc, getRepoCrudService());
			IType type = crudService.getType(loc);
			
			if (type == null || type instanceof IVirtualType) {
				// location does not appear to represent a proper item
				handles[ndx++] = null;
			} else {
				IItemHandle handle = crudService.getItemHandle(loc);
				handles[ndx++] = handle;
			}
			} catch (Exception e) {
				handles[ndx++] = null;
			}
		}
		return handles;
	}
	/**
	 * Looks up the CRUD service registered for the repository component and throws
	 * IllegalStateException if none is registered.
	 */
	private ICrudService getRepoCrudService() {
		ICrudService crudService = CrudServiceRegistry.INSTANCE.getCrudServiceByComponent("com.ibm.team.repository"); //$NON-NLS-1$
		if (crudService == null) {
			throw new IllegalStateException("Default repository CRUD service unavailable"); //$NON-NLS-1$
		}
		return crudService;
	}

}
