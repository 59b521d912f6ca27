/*
 * Answers remote repository requests: describing the server, exporting dynamic EMF packages as XMI
 * text, fetching or refreshing items and auditable states in batches, and resolving location URIs
 * to item handles. The batch entry points first check their arrays (not null, not empty, at most
 * 1024 entries). They then group handles by item type through groupHandlesByType, call the
 * repository item service once per type, and pair the results back to their handles through
 * mapItemResults. fetchOrRefreshItems and fetchHandlesByLocation do this work inside
 * runInTransaction of the internal transaction service, while fetchStates calls the item service
 * directly. marshal works on copies of a package and the packages it references, so it can turn
 * references into proxies without altering the package the component service returned.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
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
 * Holds no instance fields; every method looks up the services it needs through getService on each
 * call.
 */
public class RepositoryRemoteService extends AbstractService implements IRepositoryRemoteService, IServerDescriptionService {
	
	/**
	 * Configuration key read by getPublicUriRoot; its value, minus one trailing separator, becomes
	 * the public URI root placed in the server description.
	 */
	private static final String REPO_WEBAPP_URL = "server.webapp.url"; //$NON-NLS-1$

	/**
	 * Builds the description from four sources: the fully fetched authenticated contributor, the
	 * repository root, the component service's package descriptions and the public URI root.
	 */
	public ServerDescription describe() throws TeamRepositoryException {
		
		ServerDescription desc = RepositoryFactory.eINSTANCE.createServerDescription();
		desc.setAuthenticatedContributor(getCompleteAuthenticatedContributor());

		RepositoryRoot repositoryRoot = (RepositoryRoot) getService(IRepositoryItemService.class).getRepositoryRoot();
		// The license state is unset on the object returned by getRepositoryRoot before it is
		// stored, so the description never carries it.
		repositoryRoot.unsetLicenseState(); // trim license state from description
		desc.setRepositoryRoot(repositoryRoot);
		desc.getPackageDescriptions().addAll(Arrays.asList(getService(IComponentService.class).listPackageDescriptions()));
		desc.setPublicUriRoot(getPublicUriRoot());
		
		return desc;
	}
	
	/**
	 * Fetches the COMPLETE state for the handle from getAuthenticatedContributor, so the
	 * description holds all contributor properties rather than a bare handle.
	 */
	private IContributor getCompleteAuthenticatedContributor() throws TeamRepositoryException {
		return (IContributor) getService(IRepositoryItemService.class).fetchItem(getAuthenticatedContributor(), COMPLETE);
	}

	public IAuditableHandle[] fetchAllStates(IAuditableHandle itemHandle)
			throws TeamRepositoryException {
		return getService(IRepositoryItemService.class).fetchAllStates(itemHandle);
	}
	
	/**
	 * Returns one XMI string per URI, in input order. A null or empty array or a null element
	 * raises IllegalArgumentException, and an IOException from marshal aborts the whole call
	 * wrapped in TeamRepositoryException.
	 */
	public String[] fetchDynamicPackages(String[] packageURIs) throws TeamRepositoryException {
		if (packageURIs == null || packageURIs.length == 0) {
			throw new IllegalArgumentException("Package URIs must not be null or empty"); //$NON-NLS-1$
		}
		String[] dynamicPackageContents = new String[packageURIs.length];
		for (int i = 0; i < dynamicPackageContents.length; ++i) {
			if (packageURIs[i] == null) {
				throw new IllegalArgumentException("Package URI must not be null"); //$NON-NLS-1$
			}
			EPackage ePackage = getService(IComponentService.class).getPackage(packageURIs[i]);
			try {
				dynamicPackageContents[i] = marshal(ePackage);
			} catch (IOException e) {
				throw new TeamRepositoryException(e);
			}
		}
		return dynamicPackageContents;
	}

	/**
	 * First pass: for every object contained in the package, follow each cross reference and climb
	 * its container chain to the nearest owning EPackage; collect that package unless it is Ecore
	 * itself or this package. For example, a class whose supertype lives in package B causes B to
	 * be collected.
	 */
	private String marshal(EPackage ePackage) throws IOException {

		// find all referenced packages which must be copied
		Set referencedEPackages = new HashSet();
		for (Iterator contentIterator = ePackage.eAllContents(); contentIterator.hasNext();) {
			EObject eObject = (EObject) contentIterator.next();
			for (Iterator referenceIterator = eObject.eCrossReferences().iterator(); referenceIterator.hasNext();) {
				EObject referencedObject = (EObject) referenceIterator.next();
				EPackage referencedEPackage = null;
				for (EObject container = referencedObject; container != null; container = container.eContainer()) {
					if (container instanceof EPackage) {
						referencedEPackage = (EPackage) container;
						break;
					}
				}
				if (referencedEPackage != null &&
						referencedEPackage != EcorePackage.eINSTANCE &&
						referencedEPackage != ePackage) {
					referencedEPackages.add(referencedEPackage);
				}
			}
		}
		
		// The package is added first because copyAll returns copies in input order, so the first
		// copy is taken as copiedPackage; copying all of them together points references between
		// them at the copies.
		List allPackages = new ArrayList(1 + referencedEPackages.size());
		allPackages.add(ePackage);
		allPackages.addAll(referencedEPackages);

		// copy all referenced EPackages so that we don't mess with the actual package
		Collection allCopiedPackages = EcoreUtil.copyAll(allPackages);

		EPackage copiedPackage = (EPackage) allCopiedPackages.iterator().next();

		// collect proxy URIs for classifiers that belong to the referenced packages
		Map proxies = new HashMap();
		// Second pass over the copy: instance class names are cleared so the XMI describes a
		// purely dynamic model, and each classifier referenced in another package (not Ecore, not
		// the copy itself) is given a proxy URI of its package nsURI plus fragment "//" and its
		// name, e.g. nsURI N and classifier Foo give N#//Foo.
		for (Iterator copiedContentIterator = copiedPackage.eAllContents(); copiedContentIterator.hasNext();) {
			EObject eObject = (EObject) copiedContentIterator.next();
			if (eObject instanceof EClassifier) {
				((EClassifier) eObject).setInstanceClassName(null); // remove any implementing class
			}
			for (Iterator referenceIterator = eObject.eCrossReferences().iterator(); referenceIterator.hasNext();) {
				EObject referencedObject = (EObject) referenceIterator.next();
				if (referencedObject instanceof EClassifier) {
					EClassifier referencedClassifier = (EClassifier) referencedObject;
					// Each classifier needs only one proxy URI, however many objects refer to it.
					if (proxies.containsKey(referencedClassifier)) {
						continue;
					}
					EPackage referencedEPackage = null;
					for (Object container = referencedClassifier; container != null; container = ((EObject)container).eContainer()) {						
						if (container instanceof EPackage) {
							referencedEPackage = (EPackage) container;
							break;
						}
					}
					if (referencedEPackage != null &&
							referencedEPackage != EcorePackage.eINSTANCE &&
							referencedEPackage != copiedPackage) {
						URI uri = URI.createURI(referencedEPackage.getNsURI());
						StringBuffer fragment = new StringBuffer();
						fragment.append("//").append(referencedClassifier.getName()); //$NON-NLS-1$
						uri = uri.appendFragment(fragment.toString());
						proxies.put(referencedClassifier, uri);
					}
				}
			}
		}
			
		// replace referenced elements with proxies
		for (Iterator proxyIterator = proxies.entrySet().iterator(); proxyIterator.hasNext();) {
			Map.Entry proxy = (Map.Entry) proxyIterator.next();
			EClassifier referencedClassifier = (EClassifier) proxy.getKey();
			URI uri = (URI) proxy.getValue();
			// The referenced classifier is removed from its copied package and marked as a proxy,
			// so the save writes a reference to the namespace URI instead of treating it as a
			// local object; only copies are altered here.
			referencedClassifier.getEPackage().getEClassifiers().remove(referencedClassifier);
			((InternalEObject) referencedClassifier).eSetProxyURI(uri);
		}
		
		// persist the copied EPackage as XMI
		XMLResource resource = new XMIResourceImpl(URI.createURI(copiedPackage.getNsURI())) {
			protected boolean useIDs() {
				if (this.eObjectToIDMap != null || this.idToEObjectMap != null) {
					return true;
				}
				return false;
			}
			protected XMLHelper createXMLHelper() {
				return new XMIHelperImpl(this) {
					public URI deresolve(URI uri) {
						return uri;
					}
				};
			}
		};
		resource.setEncoding("UTF-8"); //$NON-NLS-1$
		// Encoded attribute style writes references as attribute values, and lines are wrapped at
		// 80 characters.
		resource.getDefaultSaveOptions().put(XMLResource.OPTION_USE_ENCODED_ATTRIBUTE_STYLE, Boolean.TRUE);
		resource.getDefaultSaveOptions().put(XMLResource.OPTION_LINE_WIDTH, new Integer(80));
		resource.getContents().add(copiedPackage);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// Saved to memory and decoded with UTF-8, the same encoding set on the resource.
		resource.save(outputStream, new HashMap());
		return outputStream.toString("UTF-8"); //$NON-NLS-1$
	}

	/**
	 * Returns items whose current state differs from the handle's state, and handles with no item
	 * as missing. Rejects a null or empty array, more than 1024 handles, null elements, duplicate
	 * item ids and unmanaged types.
	 */
	public FetchResult fetchOrRefreshItems(IItemHandle[] itemHandles,
			String[] properties) throws TeamRepositoryException {
		if (itemHandles == null || itemHandles.length == 0) {
			throw new IllegalArgumentException("Item handles should not be null or empty");
		}		
		final Map handlesByType;
		if (itemHandles.length > 1024) {
			throw new IllegalArgumentException(NLS.bind("Item handle array cannot exceed {0} elements.", new Object[] {Integer.valueOf(1024)}));
		}
		handlesByType = groupHandlesByType(itemHandles, false);
		
		// COMPLETE is compared by reference, so any other array, even one with equal contents,
		// counts as a partial property list and requires all handles to share one item type.
		if (properties != COMPLETE) {
			if (handlesByType.size() > 1) {
				throw new IllegalArgumentException("Item handles must be of the same type when properties are specified");
			}
		}
		
		// Filled inside the transaction by doFetchOrRefreshItems and read afterwards by
		// createFetchResult.
		final Map currents = new HashMap(itemHandles.length);
		getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				doFetchOrRefreshItems(handlesByType, properties, currents);
				return null;
			}
		});
				
		return createFetchResult(itemHandles, currents);
	}
	
	private IInternalTransactionService getInternalTransactionService() {
		return (IInternalTransactionService) getService(IInternalTransactionService.class);
	}
	
	/**
	 * Makes one fetchItems call per type group; mapItemResults pairs the i-th handle with the i-th
	 * item, so the item service must return results of the same length and order as the handles it
	 * was given.
	 */
	private void doFetchOrRefreshItems(Map handlesByType, String[] properties, Map currents) throws TeamRepositoryException {
		Iterator iter = handlesByType.values().iterator();
		List aList = null;
		IItemHandle[] likeHandles = (IItemHandle[]) null;
		IItem[] items = (IItem[]) null;
		while (iter.hasNext()) {
			aList = (List) iter.next();
			likeHandles = (IItemHandle[]) aList.toArray(new IItemHandle[aList.size()]);
			items = getService(IRepositoryItemService.class).fetchItems(likeHandles, properties);
			mapItemResults(currents, likeHandles, items);
		}
	}
	
	/**
	 * Walks the handles in caller order. A handle with no mapped item is missing. Otherwise its
	 * item is returned only when the handle had no state id or a different one; a handle whose
	 * state id equals the current one lands in neither list, because the caller already holds that
	 * state.
	 */
	private FetchResult createFetchResult(IItemHandle[] itemHandles, Map currents) {
		FetchResult result = RepositoryFactory.eINSTANCE.createFetchResult();
		IItemHandle handle = null;
		IItem item = null;
		for (int i = 0; i < itemHandles.length; ++i) {
			handle = itemHandles[i];
			item = (IItem) currents.get(handle);
			if (item == null) {
				result.getMissingItems().add(handle);
			} else {
				UUID requested = handle.getStateId();
				UUID current = item.getStateId();
				if (requested == null || !requested.equals(current)) {
					result.getRetrievedItems().add(item);
				}				
			}
		}
		return result;
	}
	
	/**
	 * useStateIds true detects duplicates by state id (fetchStates), false by item id. Result maps
	 * each item type to its handles in input order; the HashMap leaves the order of type groups
	 * unspecified. A null element, duplicate or unmanaged type throws IllegalArgumentException,
	 * and the duplicate check runs before the type check.
	 */
	private Map groupHandlesByType(IItemHandle[] itemHandles, boolean useStateIds) {
		Set visited = new HashSet(itemHandles.length);
		Map result = new HashMap(5);
		List likeHandles = null;
		
		IItemHandle aHandle = null;
		IItemType type = null;
		for (int i = 0; i < itemHandles.length; ++i) {
			aHandle = itemHandles[i];
			if (aHandle == null) {
				throw new IllegalArgumentException("Fetch or Refresh must not contain null values");
			}
			if (useStateIds) {
				UUID uuid = aHandle.getStateId();
				// HashSet accepts null, so with state ids two handles that both lack a state id
				// are reported as duplicates.
				if (visited.contains(uuid)) {
					throw new IllegalArgumentException("Duplicate state ids must not be fetched: " + aHandle.getItemId());
				}
			} else {
				if (visited.contains(aHandle.getItemId())) {
					throw new IllegalArgumentException("Duplicate item ids must not be fetched: " + aHandle.getItemId());
				}
			}
			if (useStateIds) {
				visited.add(aHandle.getStateId());
			} else {
				visited.add(aHandle.getItemId());
			}
			
			type = aHandle.getItemType();
			if (type.isUnmanaged()) {
				throw new IllegalArgumentException("Fetch or Refresh is not applicable to Versionable items");
			}
			
			likeHandles = (List) result.get(type);
			if (likeHandles == null) {
				likeHandles = new ArrayList();
				result.put(type, likeHandles);
			}
			likeHandles.add(aHandle);
		}
		
		return result;
	}

	/**
	 * Same checks as fetchOrRefreshItems, except that duplicates are detected by state id; runs
	 * without a transaction wrapper. Returns an array with the same length and order as handles.
	 */
	public IAuditable[] fetchStates(final IAuditableHandle[] handles, String[] properties) throws TeamRepositoryException {
		if (handles == null || handles.length == 0) {
			throw new IllegalArgumentException("State handles should not be null or empty");
		}
		
		final Map handlesByType;
		if (handles.length > 1024) {
			throw new IllegalArgumentException(NLS.bind("Item State Handle array cannot exceed {0} elements.", new Object[] {Integer.valueOf(1024)}));
		}
		handlesByType = groupHandlesByType(handles, true);
		
		if (properties != COMPLETE) {
			if (handlesByType.size() > 1) {
				throw new IllegalArgumentException("Item handles must be of the same type when properties are specified");
			}
		}
		
		// Pre-seeded with every handle mapped to null, so the LinkedHashMap keeps caller order and
		// any handle the item service returns null for stays a null entry.
		Map states = new LinkedHashMap(handles.length);
		for (int i = 0; i < handles.length; ++i) {
			states.put(handles[i], null);
		}
		Iterator iter = handlesByType.values().iterator();
		List aList = null;
		IAuditableHandle[] likeHandles = (IAuditableHandle[]) null;
		IItem[] items = (IItem[]) null;
		while (iter.hasNext()) {
			aList = (List) iter.next();
			likeHandles = (IAuditableHandle[]) aList.toArray(new IAuditableHandle[aList.size()]);
			items = getService(IRepositoryItemService.class).fetchStates(likeHandles, properties);
			mapItemResults(states, likeHandles, items);
		}
		
		Collection statesInOrder = states.values();
		return (IAuditable[]) statesInOrder.toArray(new IAuditable[statesInOrder.size()]);
	}
	
	/**
	 * A length mismatch throws IllegalStateException before any entry is written; otherwise
	 * entries overwrite any earlier value for the same handle.
	 */
	private void mapItemResults(Map handleMap, IItemHandle[] handles, IItem[] items) {
		if (handles.length != items.length) {
			throw new IllegalStateException(NLS.bind("Items returned does not match itemHandles specified.  Expected: {0}, actual: {1} ", new Object[] {Integer.valueOf(handles.length), Integer.valueOf(items.length)}));
		}
		
		for (int i = 0; i < items.length; ++i) {
			handleMap.put(handles[i], items[i]);
		}
	}
	
	/**
	 * Returns null when the property is unset and strips at most one trailing slash or backslash:
	 * "/ccm/" becomes "/ccm", "/" becomes "", and "a//" becomes "a/".
	 */
	public String getPublicUriRoot() {
		String uriRoot = getStringConfigProperty(REPO_WEBAPP_URL);
		if (uriRoot == null) {
			return null;
		}
		if (uriRoot.endsWith("/") || uriRoot.endsWith("\\")) { //$NON-NLS-1$ //$NON-NLS-2$
			int len = uriRoot.length();
			if (len > 1) {
				return uriRoot.substring(0, len - 1);
			} else {
				return "";
			}
		} 
		return uriRoot;
	}
	

	/**
	 * Rejects a null or empty array, more than 1024 URIs or any null element before starting the
	 * transaction; the result has one entry per URI in the same order.
	 */
	public IItemHandle[] fetchHandlesByLocation(final String[] uris) throws TeamRepositoryException {
		if (uris == null || uris.length == 0) {
			throw new IllegalArgumentException("uris should not be null or empty");
		}
		
		if (uris.length > 1024) {
			String msg = "URI array cannot exceed {0} elements.";
			throw new IllegalArgumentException(NLS.bind(msg, new Object[] {Integer.valueOf(1024)}));
		}
		
		for (String uri : uris) {
			if (uri == null) {
				String msg = "URI array may not contain a null member";
				throw new IllegalArgumentException(msg);
			}
		}
		
		IItemHandle[] handles = (IItemHandle[]) getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				return doFetchItemsByLocation(uris);
			}
		});
		
		return handles;
	}
	
	/**
	 * Invalid or unhandled locations never abort the batch: a null type, a virtual type or any
	 * exception (bad URI syntax, lookup failure) yields a null entry. Each branch advances ndx
	 * exactly once, keeping results aligned with locations.
	 */
	private Object doFetchItemsByLocation(String[] locations) throws TeamRepositoryException {
		IItemHandle[] handles = new IItemHandle[locations.length];
		
		int ndx = 0;
		for (String locString : locations) {
			try {
				Location loc = Location.location(new java.net.URI(locString));
				
				// getRepoCrudService is evaluated inside the try, so its IllegalStateException is
				// caught here and also becomes a null entry.
				ICrudService crudService = CrudUtils.getCrudService(loc, getRepoCrudService());
				IType type = crudService.getType(loc);
				
				// If the location is for something we can't handle, or is not of an
				// item type we can handle, then return null for the handle
				if (type == null || type instanceof IVirtualType) {
					handles[ndx++] = null;
					continue;
				}

				IItemHandle handle = crudService.getItemHandle(loc);
				handles[ndx++] = handle;
				
			} catch (Exception e) {
				handles[ndx++] = null;
			}
		}
		
		return handles;
	}
	

	/**
	 * Looks up the CRUD service registered for the repository component and throws
	 * IllegalStateException when none is registered.
	 */
	private ICrudService getRepoCrudService() {
		ICrudService crudService = CrudServiceRegistry.INSTANCE.getCrudServiceByComponent("com.ibm.team.repository"); //$NON-NLS-1$
		if (crudService == null) {
			throw new IllegalStateException("Default repository CRUD service unavailable");
		}
		return crudService;
	}
}
