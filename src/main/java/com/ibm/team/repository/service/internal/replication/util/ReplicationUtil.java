/*
 * Provides helpers for replicating repository data. They order auditable states along their
 * predecessor links, collect Content values from EMF object trees, wrap content streams for the
 * content service, build item-id queries per item type, and load and register EPackages. The
 * methods keep no instance state; the shared state they touch is the global EPackage.Registry.
 * refreshPackages fills that registry in two passes: it first tries each package's Java class,
 * then fetches and demarshals from the server whatever is still missing. getContents and
 * addCotentsFromContainedObjects call each other to recurse through containment references, and
 * addContents collects the Content values found.
 */
package com.ibm.team.repository.service.internal.replication.util;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.IRepositoryRemoteService;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.PackageDescription;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.ServerDescription;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.ast.IDynamicQueryModel;
import com.ibm.team.repository.common.query.ast.IUUIDField;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.transport.ITeamContentService;
import com.ibm.team.repository.common.transport.TeamContent;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.replication.nls.Messages;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;

public class ReplicationUtil {

	/**
	 * Appended by getItemHandleInstanceClass to turn an item type name into the name of its handle
	 * class.
	 */
	private static final String HANDLE_SUFFIX = "Handle";

	/**
	 * A shared instance.  We don't expect these methods to maintain any state so
	 * it should be safe to have a static instance.
	 */
	public static ReplicationUtil INSTANCE = new ReplicationUtil();

	/**
	 * Private, so the shared INSTANCE is the only instance.
	 */
	private ReplicationUtil() {
	}

	/**
	 * Arrange the list of provided auditable states such that, if there are
	 * draft predecessors, they occur before their respective successors.
	 * 
	 * @param auditableStates
	 * @return an arranged list of the auditable states.
	 */
	public List arrangePredecessorDraftAuditableStates(List auditableStates) {
		// auditableStates should have state graph data.

		Map stateIdAuditableMap = new HashMap();
		// Sized so a map holding one key per input state stays under the default 0.75 load factor
		// without resizing. For example, 6 states give an initial capacity of 8.
		Map descGraph = new HashMap((int) (auditableStates.size() / .75));

		// Builds two maps: predecessor id to descendant state ids, and state id string to
		// Auditable. Descendants are inserted at the head, so each list holds them in reverse
		// input order.
		Iterator i = auditableStates.iterator();
		while (i.hasNext()) {
			Auditable auditable = (Auditable) i.next();
			UUID predecessor = auditable.getPredecessor();
			List descendents = (List) descGraph.get(predecessor);
			if (descendents == null) {
				descendents = new LinkedList();
				descGraph.put(predecessor, descendents);
			}
			descendents.add(0, auditable.getStateId());
			stateIdAuditableMap.put(auditable.getStateId().getUuidValue(), auditable);
		}

		// The list holds the Auditable objects themselves, not their state ids.
		List arrangedAuditableStateIds = new ArrayList(auditableStates.size());

		// Roots are the states whose predecessor is null. Only when there are none are predecessor
		// ids that match no given state used as roots instead. States not reachable from the
		// chosen roots do not appear in the result.
		List current = (List) descGraph.get(null);
		if (current == null) {
			current = new ArrayList();
			// There might be orphaned draft predecessors.
			// We'll add them all here.
			Iterator i1 = descGraph.keySet().iterator();
			while (i1.hasNext()) {
				UUID value = (UUID) i1.next();
				if (!stateIdAuditableMap.containsKey(value.getUuidValue())) {
					current.add(value);
				}
			}
		}
		// Empty input, or a graph with no usable roots, yields an empty result.
		if (current.size() == 0)
			current = Collections.EMPTY_LIST;

		LinkedList todo = new LinkedList(current);
		while (todo.size() != 0) {
			UUID id = (UUID) todo.removeFirst();
			// Root ids taken from orphaned predecessors have no Auditable here and are skipped,
			// but their descendants are still walked.
			if (stateIdAuditableMap.containsKey(id.getUuidValue())) {
				arrangedAuditableStateIds.add(stateIdAuditableMap.get(id.getUuidValue()));
			}
			List desc = (List) descGraph.get(id);
			if (desc != null)
				todo.addAll(0, desc);
		}

		return arrangedAuditableStateIds;
	}

	/**
	 * Traverses the provided eObject, adding the Content objects it contains
	 * to the contents list.
	 * 
	 * @param eObject
	 * @param contents
	 * @throws TeamRepositoryException
	 */
	public void getContents(EObject eObject, List<Content> contents) throws TeamRepositoryException {
		// A null object ends the recursion. This also covers null elements met inside many-valued
		// references.
		if (eObject == null)
			return;

		// getEAllReferences includes inherited references. Only containment references are
		// followed, so the walk never leaves the object's containment tree through a
		// cross-reference.
		List features = eObject.eClass().getEAllReferences();
		for (int i = 0; i < features.size(); i++) {
			EReference reference = (EReference) features.get(i);
			// the isSet call also ensures reference is not null or empty. 
			if (reference.isContainment() && eObject.eIsSet(reference)) {
				Object value = eObject.eGet(reference);

                if (value != null) {
                    // A reference whose target class, as resolved by
                    // ItemUtil.getTargetClassIfFacade, is the repository Content class contributes
                    // its values directly. Any other containment reference is descended into.
                    if (ItemUtil.getTargetClassIfFacade(reference) ==
                            RepositoryPackage.eINSTANCE.getContent()) {
                    	addContents(reference, value, contents);
                    } else {
                    	addCotentsFromContainedObjects(reference, value, contents);
                    }
                }
			}
		}
	}

	/**
	 * Describes the content for the content service. Media type, encoding, id, hash, line
	 * delimiter and length come from the Content. The bytes come from inputStream, wrapped in a
	 * MonitoredInputStream with no progress monitor or label. The long length is narrowed to int
	 * for setSize.
	 */
	public TeamContent getTeamContent(Content content, InputStream inputStream) throws TeamRepositoryException {
		
        InputStream monitoredInStream = new MonitoredInputStream(inputStream, 
        		1, content.getContentLength(), null, null);
        
        TeamContent tcontent = new TeamContent()
	        .setMediaType(content.getContentType())
	        .setCharacterEncoding(content.getCharacterEncoding())
	        .setContentId(content.getContentId())
	        .setInputStream(monitoredInStream)
	        .setSize((int) content.getContentLength())
	        .setContentHashCode(content.getRawHashCode())
	        .setLineDelimiter(content.getLineDelimiter())
	        .setCharacterEncoding(content.getCharacterEncoding());
        
        return tcontent;
	}
	
	/**
	 * Sends the content's bytes to the content service and returns the same Content object on
	 * success. On IOException it closes the wrapped stream, ignoring any failure to close, and
	 * rethrows the error as a TeamRepositoryException.
	 */
	public IContent internalStoreContent(ITeamContentService service, Content content, InputStream inStream) throws TeamRepositoryException {
        TeamContent tcontent = getTeamContent(content, inStream);
        
        try {
			service.put(tcontent);
        	return content;
		} catch (IOException e) {
            try {
                tcontent.getInputStream().close();
            } catch (IOException ignore) {}
			throw new TeamRepositoryException(e);
		}
	}

	/*
	 * Handles remote/local content retrieval.
	 */
	public InputStream retrieveContentStream(ITeamContentService contentService, IContent content, IProgressMonitor monitor)
			throws TeamRepositoryException {
		UUID contentId = content.getContentId();
		// A content without an id cannot be looked up, so the method fails here before contacting
		// the content service.
		if (contentId == null) {
			throw new TeamRepositoryException(
					Messages.getServerString("ReplicationUtil.InvalidContentId")); //$NON-NLS-1$
		} else {
			String uuidstr = contentId.getUuidValue();
			try {
					// Fetches the content by the string form of its id. The returned stream is
					// wrapped so that reads report progress to monitor under the retrieval label,
					// measured against the fetched content's size.
					TeamContent tcontent = contentService.get(uuidstr);
					return new MonitoredInputStream(tcontent.getInputStream(),
							1,
							tcontent.getSize(), monitor,
							Messages
									.getServerString("ReplicationUtil.RetrieveContent")); //$NON-NLS-1$
			} catch (IOException e) {
				throw new TeamRepositoryException(
						Messages
								.getServerString("ReplicationUtil.ErrorRetrievingContent"), e); //$NON-NLS-1$
			}

		}
	}

	/**
	 * Returns one page of the distinct item ids of the given type, using the query from
	 * createGenericDataQueryForType with no parameters.
	 */
	public IDataQueryPage findItemHandlesForType(ItemType itemType, IQueryService queryService) throws TeamRepositoryException {
        IDataQuery query = createGenericDataQueryForType(itemType);
        return queryService.queryData(query, new Object[0], 1000);
	}
	
	private IDataQuery createGenericDataQueryForType(ItemType itemType) {
        IDynamicQueryModel dynamicQueryModel = itemType.getQueryModel();
        // An item type whose query model cannot be loaded fails with an IllegalStateException
        // naming the type, not with a TeamRepositoryException.
        if(dynamicQueryModel == null) {
        	String pattern = Messages.getServerString("ReplicationUtil.QueryModelCannotBeLoadedForType");
        	String message = NLS.bind(pattern, ItemUtil.itemType2String(itemType));
            throw new IllegalStateException(message);
        }
        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(dynamicQueryModel);
        // Selects only the itemId field and sets distinct, so each item id appears once in the
        // result.
        IUUIDField itemIdField = (IUUIDField) dynamicQueryModel.getField("itemId");
        query.select(itemIdField);
        query.distinct();
        return query;
	}

	/*
	 * Convert the ItemType to Handle EClass
	 */
	public EClass getItemHandleInstanceClass(EPackage ePackage, ItemType itemType) {
		String typeName = itemType.getName();
		// Names that already end in Handle are kept as they are, so both Foo and FooHandle map to
		// the FooHandle classifier. EPackage.getEClassifier returns null when the package has no
		// such classifier.
		if (!typeName.endsWith(HANDLE_SUFFIX))
			typeName += HANDLE_SUFFIX;
		return (EClass) ePackage.getEClassifier(typeName);
	}

	/**
	 * Returns the EPackage for the provided itemtype.
	 * @param itemType
	 * @return an EPackage
	 */
	public EPackage getItemTypePackage(ItemType itemType) {
		// Looks the package up in the global EMF registry by the item type's namespace URI, so an
		// unregistered namespace gives null.
		return EPackage.Registry.INSTANCE.getEPackage(itemType.getNamespaceURI());
	}

	/**
	 * Recurses through getContents into each contained object, or into the single one, so Content
	 * values nested at any depth are found.
	 */
	private void addCotentsFromContainedObjects(EReference reference,
			Object value, List<Content> contents) throws TeamRepositoryException {
		if (reference.isMany()) {
			List objectValues = (List) value;
			for (int i = 0; i < objectValues.size(); i++) {
				getContents((EObject) objectValues.get(i),
						contents);
			}
		} else {
			getContents((EObject) value, contents);
		}
	}

	/*
	 * Puts all of the contents that are in the reference object passed and add
	 * them in the list
	 * @param reference
	 * @param objectValue
	 * @param contents
	 */
	private void addContents(EReference reference, Object objectValue,
			List contents) {
		// Values are added as they are. For many-valued references each element is first cast to
		// IContent, so an element of another type fails with ClassCastException.
		if (reference.isMany()) {
			List objectValues = (List) objectValue;
			for (int i = 0; i < objectValues.size(); i++) {
				IContent content = (IContent) objectValues.get(i);
				contents.add(content);
			}
		} else {
			contents.add(objectValue);
		}
	}

	/**
	 * For the given EPackage, collect all of the ItemTypes found therein.
	 * 
	 * @param ePackage
	 * @param auditables
	 * @param versionables
	 * @param simpleItems
	 */
	public void computeItemTypes(EPackage ePackage, List auditables, List versionables, List simpleItems) {
		EClass auditableEClass = RepositoryPackage.eINSTANCE.getAuditable();
		EClass versionableEClass = RepositoryPackage.eINSTANCE.getUnmanagedItem();
		EClass simpleItemEClass = RepositoryPackage.eINSTANCE.getSimpleItem();
		// Walk through the package looking for itemtypes
		for (TreeIterator allContents = ePackage.eAllContents(); allContents.hasNext();) {
			EObject eObject = (EObject) allContents.next();
			if (eObject instanceof EClass) {
				EClass clazz = (EClass) eObject;
				if (shouldIncludeItemType(clazz)) {
					// The order of these checks means a class that extends more than one base is
					// placed only in the first matching list: auditables, then versionables, then
					// simple items.
					if (auditableEClass.isSuperTypeOf(clazz)) {
						auditables.add(ItemUtil.itemTypeFor(clazz));
					} else if (versionableEClass.isSuperTypeOf(clazz)) {
						versionables.add(ItemUtil.itemTypeFor(clazz));
					} else if (simpleItemEClass.isSuperTypeOf(clazz)){
						simpleItems.add(ItemUtil.itemTypeFor(clazz));
					}
				}
			}
			// Don't traverse into something that isn't a package. 
			if (!(eObject instanceof EPackage))
				allContents.prune(); // ignore all objects under eObject
		}
	}

	private boolean shouldIncludeItemType(EClass clazz) {
    	// Leaves out abstract classes, the base item classes themselves, classes ItemUtil reports
    	// as not persistable to the database, and provisional types that are disabled.
    	if (clazz.isAbstract()) {
            return false;
    	} else if (clazz == RepositoryPackage.eINSTANCE.getAuditable()) {
            return false;
        } else if (clazz == RepositoryPackage.eINSTANCE.getUnmanagedItem()) {
            return false;
        } else if (clazz == RepositoryPackage.eINSTANCE.getSimpleItem()) {
            return false;
        } else if (clazz == RepositoryPackage.eINSTANCE.getConfigurationAwareAuditable()) {
            return false;
        } else if (clazz == RepositoryPackage.eINSTANCE.getConfigurationAwareSimpleItem()) {
            return false;
        } else if (!ItemUtil.isDBPersistable(clazz)) {
            return false;
        } else if (ItemUtil.isProvisionalAndDisabled(clazz)) {
            return false;
        } else {
            return true;
        }
    }

	public String checkVersion(EPackage ePackage, PackageDescription description) {
		// The local version comes from ComponentRegistry under the package's namespace URI and may
		// be null. A null local version counts as a mismatch whenever the description carries a
		// version.
		String clientVersion = ComponentRegistry.INSTANCE.getModelVersion(ePackage.getNsURI());
		String serverVersion = description.getVersion();
		
		// If serverVersion is null, we don't care what the local version is.
		if (serverVersion != null && ! serverVersion.equals(clientVersion)) {
			String pattern = Messages.getServerString("ReplicationUtil.ServerClientVersionMismatch");
			String message = NLS.bind(pattern, description.getNsURI(), new Object[] { serverVersion, clientVersion });
			return message;
		}
		
		return null;
	}

	/*
	 * We query the server to find out if there is an EPackage we do not
	 * currently have. Packages that cannot be registered locally are fetched
	 * from the server and registered.
	 */
	public HashMap refreshPackages(IRepositoryRemoteService repoService) throws TeamRepositoryException {
		// Replaced by the server's list when describe succeeds. If describe throws, the method
		// continues with this empty list and returns an empty map.
		List packagesList = new ArrayList(100);

		try {
			ServerDescription serverDescription = repoService.describe();
			packagesList = serverDescription.getPackageDescriptions();
		} catch (TeamRepositoryException e) {
			// Without a server description we go on with an empty package list.
		}
		HashMap packageDescriptions = new HashMap();

		Set unknownPackageURIs = new HashSet();
		packageDescriptions.clear();
		// Each package is first tried through its Java class, and only namespaces still missing
		// from the registry afterwards are requested from the server. A namespace listed twice
		// keeps its later description in the returned map.
		for (int i = 0; i < packagesList.size(); i++) {
			PackageDescription description = (PackageDescription) packagesList.get(i);
			loadEPackageUsingJavaOrResourceURI(description);

			if (!isEPackageRegistered(description.getNsURI())) {
				unknownPackageURIs.add(description.getNsURI());
			}

			packageDescriptions.put(description.getNsURI(), description);
		}
		if (!unknownPackageURIs.isEmpty()) {
			String[] packageURIs = (String[]) unknownPackageURIs.toArray(new String[unknownPackageURIs.size()]);
			// The server is asked once, for all unknown namespaces together. Each returned package
			// is registered under its own namespace URI.
			EPackage[] newPackages = getPackages(repoService, packageURIs);
			for (int i = 0; i < newPackages.length; i++) {
				registerEPackage(newPackages[i].getNsURI(), newPackages[i]);
			}
			return packageDescriptions;
		} else {
			return packageDescriptions;
		}
	}

	/*
	 * Fetches the serialized EPackages for the given namespace URIs from the
	 * server and demarshals them. Returns the EPackages in the order received.
	 */
	public EPackage[] getPackages(IRepositoryRemoteService repoService, String[] nsURIs) throws TeamRepositoryException {
		// The result array follows the server's response, so its length and order are those of the
		// returned strings, not necessarily those of nsURIs.
		String[] packageContents = repoService.fetchDynamicPackages(nsURIs);
		EPackage[] dynamicPackages = new EPackage[packageContents.length];

		for (int i = 0; i < packageContents.length; i++) {
			try {
			    // The first package that fails to parse aborts the whole call, and packages
			    // already demarshalled are discarded.
			    dynamicPackages[i] = demarshal(packageContents[i]);
			} catch (IOException e) {
				throw new TeamRepositoryException(
						Messages.getServerString("ReplicationUtil.ErrorRetrievingEPackagesFromServer"), e); //$NON-NLS-1$
			}
		}

		return dynamicPackages;
	}

	private EPackage demarshal(String packageContents) throws IOException {
		// Parses the string as UTF-8 XMI into a throwaway resource and returns its first root
		// object, cast to EPackage.
		ByteArrayInputStream inputStream = new ByteArrayInputStream(packageContents.getBytes("UTF-8")); //$NON-NLS-1$
		Resource resource = new XMIResourceFactoryImpl().createResource(URI.createURI("DynamicEPackage")); //$NON-NLS-1$
		// Reject DOCTYPE declarations so no external entities are resolved
		Map parserFeatures = new HashMap();
		// With this feature set, a document that contains a DOCTYPE fails to load, and getPackages
		// turns that failure into a TeamRepositoryException.
		parserFeatures.put("http://apache.org/xml/features/disallow-doctype-decl", Boolean.TRUE); //$NON-NLS-1$
		Map options = new HashMap();
		options.put(XMLResource.OPTION_PARSER_FEATURES, parserFeatures);
		resource.load(inputStream, options);
		// A document with no root object makes get(0) throw IndexOutOfBoundsException.
		return (EPackage) resource.getContents().get(0);
    }
	
	public boolean isEPackageRegistered(String nsURI) {
		return EPackage.Registry.INSTANCE.containsKey(nsURI);
	}

	public void registerEPackage(String nsURI, EPackage ePackage) {
		// An already registered namespace is left alone, so the first package registered under a
		// URI wins and later calls have no effect.
		if (!isEPackageRegistered(ePackage.getNsURI()))
			EPackage.Registry.INSTANCE.put(nsURI, ePackage);
	}
	
	public void loadEPackageUsingJavaOrResourceURI(PackageDescription packageDescription) {
		// Already registered namespaces skip class loading entirely.
		if(!isEPackageRegistered(packageDescription.getNsURI())) {
			String javaURI = packageDescription.getJavaURI();
			loadEPackageUsingJavaURI(packageDescription.getNsURI(), javaURI);
		}
	}

	private void loadEPackageUsingJavaURI(String nsURI, String javaURI) {
		// Without a javaURI there is nothing to load.
		if (javaURI != null) {
			// A package whose class or eINSTANCE field cannot be reached yields null and is not
			// registered. It is then left for the server fetch in refreshPackages.
			EPackage ePackage = getEPackageInstance(javaURI);
			if (ePackage != null)
				registerEPackage(nsURI, ePackage);
		}
	}
	
	public EPackage getEPackageInstance(String javaURI) {
		// Turns a slash-separated Java URI into a class name, for example a/b/CPackage becomes
		// a.b.CPackage. It loads that class with this class's loader and reads its public static
		// eINSTANCE field.
		String className = javaURI.replace('/', '.');
		try {
			Class javaClass = ReplicationUtil.class.getClassLoader().loadClass(className);
			Field field = javaClass.getField("eINSTANCE");
			Object result = field.get(null);
			return (EPackage) result;
		} catch (ClassNotFoundException e) {
			return null;
		} catch (IllegalAccessException e) {
			return null;
		} catch (NoSuchFieldException e) {
			return null;
		}
	}


}
