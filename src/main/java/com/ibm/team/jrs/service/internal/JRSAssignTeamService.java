/*
 * Handles a POST that reassigns a set of stored resources to a project or one of its team areas,
 * described by an XML team-assignment document. perform_POST builds an Operation whose
 * prepareOperation parses and checks the document, resolves the owning project and optional
 * destination team, and collects every target resource into a map keyed by item id. perform then
 * rewrites each resource's context id and URI through performMove and setOwner and saves it. Each
 * saved pair of original and modified resource is appended to a shared list that the change and
 * index events replay. Other HTTP methods are answered with method-not-allowed.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jfs.app.http.HttpConflictException;
import com.ibm.team.jfs.app.xml.util.XmlDocument;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jrs.IResourceHandle;
import com.ibm.team.jrs.internal.AtomCollection;
import com.ibm.team.jrs.internal.AtomEntry;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.IJRSAssignTeamService;
import com.ibm.team.jrs.service.IJRSChangeEvent;
import com.ibm.team.jrs.service.IJRSChangeEventRecorder;
import com.ibm.team.jrs.service.IJRSIndexEvent;
import com.ibm.team.jrs.service.IJRSIndexRecorder;
import com.ibm.team.jrs.service.internal.util.HttpResourceUtil;
import com.ibm.team.jrs.service.internal.util.Queries;
import com.ibm.team.jrs.service.resource.IJRSResourceService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.internal.common.ProcessFactory;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class JRSAssignTeamService extends AbstractResourceService implements IJRSAssignTeamService {

	/**
	 * Binds the jrs prefix used in every XPath query below to the namespace that validateXmlInput
	 * requires on the root element.
	 */
	private XmlDocument.NamespaceMap NAMESPACE_MAP = new XmlDocument.NamespaceMap("jrs", "http://galbenia.net/xmlns/v0.6");

	/**
	 * Sentinel for resolveResources; it is compared by reference, so only this exact instance
	 * means no owner has been seen yet.
	 */
	private static final String NO_TEAM_FOUND = "NO TEAM FOUND";

	/**
	 * Gives the working copy a context for the new owner. When the destination is the project
	 * itself, the context is the project URI; otherwise the team's name is appended. For example,
	 * project Alpha and team Core give /jazz/projects/Alpha/teams/Core with the team's item id.
	 */
	private Resource setOwner(IContributorHandle authenticatedContributor, IQueryService queryService, IRepositoryItemService itemService, IProjectArea containingProjectArea, IProcessArea destinationArea, Resource workingCopy)
	    throws TeamRepositoryException {
		String containingProjectUri = new StringBuilder("/jazz/projects/").append(containingProjectArea.getName()).toString();
		String newName;
		UUID itemId;
		
		// Item ids are compared rather than names, so a team that happens to share the project's
		// name still gets the team form.
		if (containingProjectArea.getItemId().equals(destinationArea.getItemId())) {
			newName = containingProjectUri;
			itemId = containingProjectArea.getItemId();
		} else {
			itemId = destinationArea.getItemId();
			newName = new StringBuilder(containingProjectUri).append("/teams/").append(destinationArea.getName()).toString();
		}
		workingCopy.setContextId(itemId);
		workingCopy.setContextUri(newName);
		return workingCopy;
	}

	private static class BadDocumentException extends JRSException {
		private static final long serialVersionUID = 1L;

		public BadDocumentException() {
			super(HttpServletResponse.SC_BAD_REQUEST, "A well-formed team assigment document is required for this service.");
		}
	}

	private static class BadResourceUriException extends JRSException {
		private static final long serialVersionUID = 1L;

		public BadResourceUriException(String uri) {
			super(HttpServletResponse.SC_BAD_REQUEST, uri + " could not be found.");
		}
	}

	private static class TooManyTeamsException extends JRSException {
		private static final long serialVersionUID = 1L;

		public TooManyTeamsException() {
			super(HttpServletResponse.SC_BAD_REQUEST, "All resources must belong to the same team.");
		}
	}

	/**
	 * Holds the destination chosen for one request and checks each target resource against it
	 * before anything is saved.
	 */
	private class RequestValidator {
		String newTeamName;
		IProjectArea containingProjectArea;
		ITeamArea destinationArea;

		public RequestValidator(String newTeamName, IProjectArea containingProjectArea, ITeamArea destinationArea) {
			this.newTeamName = newTeamName;
			this.containingProjectArea = containingProjectArea;
			this.destinationArea = destinationArea;
		}

		/**
		 * Requires modify permission on both the resource's current owner and the destination,
		 * falling back to project-level permission when either side is the project. Each failure
		 * throws 403. A resource whose parent collection manages jurisdiction as single is
		 * rejected with 400, because its owner follows the parent.
		 */
		public void validateMoveRequest(Resource target) throws JRSException, TeamRepositoryException {
			IRepositoryItemService itemService = getService(IRepositoryItemService.class);
			String currentOwnerName = target.getContextUri();
			ITeamArea owningArea = null;
			String containingProjectUri = new StringBuilder("/jazz/projects/").append(containingProjectArea.getName()).toString();
			// A null context URI or one equal to the project URI means the project owns the
			// resource, so no team area is fetched and owningArea stays null.
			if (currentOwnerName != null && !currentOwnerName.equals(containingProjectUri)) {
				UUID currentOwner = target.getContextId();
				ItemHandle handle = ProcessFactory.eINSTANCE.createTeamAreaHandle();
				handle.setItemId(currentOwner);
				owningArea = (ITeamArea) itemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
			}

			if (owningArea != null) {
				if (!validateAccess(containingProjectArea, owningArea, PERMISSION.MODIFY_RESOURCE))
					throw new JRSException(HttpServletResponse.SC_FORBIDDEN);
			} else {
				if (!validateProjectAccess(containingProjectArea, PERMISSION.MODIFY_RESOURCE))
					throw new JRSException(HttpServletResponse.SC_FORBIDDEN);
			}

			if (destinationArea != null) {
				if (!validateAccess(containingProjectArea, destinationArea, PERMISSION.MODIFY_RESOURCE))
					throw new JRSException(HttpServletResponse.SC_FORBIDDEN);
			} else {
				if (!validateProjectAccess(containingProjectArea, PERMISSION.MODIFY_RESOURCE))
					throw new JRSException(HttpServletResponse.SC_FORBIDDEN);
			}
			if (target.getParent() != null) {
				AtomCollection parent = (AtomCollection) getResource(target.getParent());
				if (parent.getJurisdictionManagement().equals("single")) {
					throw new JRSException(HttpServletResponse.SC_BAD_REQUEST);
				}
			}
		}
	}

	public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			// State is shared across the callbacks. prepareOperation fills resources, perform
			// appends to changedResources, and the two event callbacks read changedResources back.
			Operation op = new Operation(uri, request, response) {
				List<Resource> changedResources;
				Collection<Resource> resources;
				XmlDocument requestDoc;
				String owningTeam;
				String projectName;
				IProjectArea projectArea;
				ITeamArea destinationArea;

				protected void prepareOperation() throws TeamRepositoryException {

					try {
						requestDoc = validateXmlInput(request);
						owningTeam = validateOwningTeam(requestDoc);

						projectName = getProjectName(owningTeam);
						projectArea = getProjectArea(projectName);

						if (projectArea == null)
							throw new JRSException(HttpServletResponse.SC_BAD_REQUEST, "The project or team area does not exist.");

						destinationArea = resolveProcessArea(owningTeam, projectArea);
						RequestValidator validator = new RequestValidator(owningTeam, projectArea, destinationArea);
						// A null map means access was denied while resolving. The early return
						// leaves resources null, so perform moves nothing.
						HashMap<UUID, Resource> resolved = resolveResources(requestDoc, request, response, validator);
						if (resolved == null) {
							return;
						}
						resources = resolved.values();
						// Sized for the resource count, although two entries are added per moved
						// resource.
						changedResources = new ArrayList<Resource>(resources.size());
					} catch (IOException e) {
						getLog().error(e);
						throw new JRSException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
					}
				}

				// changedResources holds pairs, with the original at each even index and its saved
				// copy right after it. The loop steps by two and reads both.
				protected IJRSChangeEvent getChangeEvent() {
					return new IJRSChangeEvent() {
						public void recordChanges(IJRSChangeEventRecorder recorder) throws TeamRepositoryException {
							if (changedResources == null) {
								return;
							}
							for (int i = 0; i < changedResources.size(); i += 2) {
								Resource original = changedResources.get(i);
								Resource modified = changedResources.get(i + 1);
								recorder.recordChangeForPUTU(original, modified, userId, projectId);
							}
						}
					};
				}

				// Replays the same original and modified pairs to the index recorder as updates.
				protected IJRSIndexEvent getIndexEvent() {
					return new IJRSIndexEvent() {
						public void registerIndexingChanges(IJRSIndexRecorder recorder) {
							if (changedResources == null) {
								return;
							}
							for (int i = 0; i < changedResources.size(); i += 2) {
								Resource original = changedResources.get(i);
								Resource modified = changedResources.get(i + 1);
								recorder.onUpdate(original, modified);
							}
						}
					};
				}

				protected void perform() throws TeamRepositoryException {
					if (resources == null) {
						return;
					}
					for (Resource resource : resources) {
						// A null destination means the project itself was named as owner, so the
						// project is passed as destination and setOwner takes its project branch.
						if (destinationArea == null) {
							performMove(projectArea, projectArea, resource, changedResources);
						} else {
							performMove(projectArea, destinationArea, resource, changedResources);
						}
					}
				}

				// The reply has no body; only status 200 is set.
				protected void writeResponse(HttpServletResponse response) throws IOException, TeamRepositoryException {
					response.getOutputStream().flush();
					response.setStatus(HttpServletResponse.SC_OK);
				}

			};

			op.run();

		} catch (JRSException e) {
			getLog().error(e);
			e.sendError(response);
		} catch (TeamRepositoryException e) {
			getLog().error(e);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
	}

	/**
	 * Returns null when the owner URI is the project URI itself. Otherwise it looks up the team by
	 * the last path segment within the project. For /jazz/projects/Alpha/teams/Core it queries
	 * name Core in project Alpha. No match throws 400, and more than one match throws a repository
	 * exception.
	 */
	private ITeamArea resolveProcessArea(String newTeamName, IProjectArea containingProjectArea) throws JRSException,
	    TeamRepositoryException {
		ITeamArea destinationArea = null;
		String containingProjectUri = new StringBuilder("/jazz/projects/").append(containingProjectArea.getName()).toString();
		IQueryService queryService = getService(IQueryService.class);
		IRepositoryItemService itemService = getService(IRepositoryItemService.class);

		if (newTeamName.equals(containingProjectUri))
			return null;
	

		IItemQuery query = Queries.getTeamAreaByNameInProjectAreaQuery();
		int index = newTeamName.lastIndexOf("/");
		String strippedTeamName = newTeamName.substring(index + 1);
		IItemQueryPage page = queryService.queryItems(query, new Object[] { strippedTeamName, containingProjectArea.getName() }, 512);
		int size = page.getResultSize();
		if (size == 0)
			throw new JRSException(HttpServletResponse.SC_BAD_REQUEST, "Team does not exist");
		else if (size != 1)
			throw new TeamRepositoryException("Found multiple teams with the same name");
		List<?> handles = page.getItemHandles();
		destinationArea = (ITeamArea) itemService.fetchItem((IItemHandle) handles.get(0), IRepositoryItemService.COMPLETE);
		return destinationArea;
	}

	/**
	 * Takes the first path segment after the projects prefix. /jazz/projects/Alpha/teams/Core
	 * gives Alpha, and /jazz/projects/Alpha gives Alpha unchanged.
	 */
	private String getProjectName(String uri) {
		String ret = uri.substring("/jazz/projects/".length());
		int index = ret.indexOf('/');
		if (index > 0) {
			ret = ret.substring(0, index);
		}
		return ret;
	}

	/**
	 * validateXmlInput has already required exactly one owningTeam href, so item(0) is present
	 * here.
	 */
	private String validateOwningTeam(XmlDocument requestDoc) throws JRSException {
		NodeList nodes = requestDoc.query("/jrs:teamAssignment/jrs:owningTeam/@href");
		Attr attr = (Attr) nodes.item(0);
		String teamUri = attr.getValue();
		if (!(isProjectUri(teamUri) || isTeamUri(teamUri))) {
			throw new JRSException(HttpServletResponse.SC_BAD_REQUEST, "'owningTeam' doesn't reference a valid project or team.");
		}
		return teamUri;
	}

	/**
	 * Resolves every resource href, requires them all to share one current owner, checks access
	 * and move rules for each, and gathers each resource together with its dependents. A resource
	 * with no context URI counts as owned by the project derived from its href. A second distinct
	 * owner throws TooManyTeamsException. Null is returned as soon as validateAccess rejects one
	 * resource.
	 */
	private HashMap<UUID, Resource> resolveResources(XmlDocument requestDoc, HttpServletRequest request, HttpServletResponse response, RequestValidator validator) throws IOException,
	    JRSException, TeamRepositoryException {
		String knownTeam = NO_TEAM_FOUND;
		NodeList nodes = requestDoc.query("/jrs:teamAssignment/jrs:resource/@href");
		HashMap<UUID, Resource> ret = new HashMap<UUID, Resource>(nodes.getLength());
		for (int i = 0; i < nodes.getLength(); i++) {
			Attr a = (Attr) nodes.item(i);
			String uri = a.getValue();
			String fixedUri = fixupResourceUri(uri);
			Resource r = getResource(fixedUri);
			if (r == null) {
				throw new BadResourceUriException(uri);
			}
			String foundTeam = r.getContextUri();
			if (foundTeam == null) {
				foundTeam = new StringBuilder("/jazz/projects/").append(resolveProjectName(uri, request)).toString();
			}
			if (knownTeam == NO_TEAM_FOUND) {
				knownTeam = foundTeam;
			} else if (!knownTeam.equals(foundTeam)) {
				throw new TooManyTeamsException();
			}
			IProjectArea projectArea = getProjectArea(resolveProjectName(fixedUri, request));
			boolean authorized = (validateAccess(projectArea, request, response));
			if (!authorized) {
				return null;
			}

			validator.validateMoveRequest(r);
			// The map is keyed by item id, so a resource reached both directly and as a dependent
			// of another is moved only once.
			getAllResourcesToAssign(r, ret);
		}
		return ret;
	}

	/**
	 * Accepts an href as a bare path or as an http URL. Its path must start with the resources
	 * prefix, or it throws 400. For /jazz/resources/abc the result is abc, which is the form
	 * getResource is given.
	 */
	private String fixupResourceUri(String uri) throws JRSException {
		String fixedUri = uri;
		if (fixedUri.startsWith("http://")) {
			int index = fixedUri.indexOf('/', 7);
			fixedUri = fixedUri.substring(index);
		}
		if (!fixedUri.startsWith("/jazz/resources/")) {
			throw new BadResourceUriException(uri);
		}
		return uri.substring("/jazz/resources/".length());
	}

	/**
	 * Parses the body and checks the document's shape before any lookup. The root must be
	 * teamAssignment in the jrs namespace, with exactly one owningTeam href and at least one
	 * resource element. Every resource element must carry an href. Any breach throws
	 * BadDocumentException, which gives 400.
	 */
	private XmlDocument validateXmlInput(HttpServletRequest request) throws TeamRepositoryException, IOException {
		Document doc = readXmlFrom(request.getInputStream());
		XmlDocument xmlDoc = new XmlDocument(doc, NAMESPACE_MAP);

		Element e = doc.getDocumentElement();

		// Verify that top level element is teamAssignment in the right ns
		if (!e.getLocalName().equals("teamAssignment"))
			throw new BadDocumentException();
		if (!e.getNamespaceURI().equals("http://galbenia.net/xmlns/v0.6"))
			throw new BadDocumentException();

		// Verify that there is an owningTeam href
		NodeList nodes = xmlDoc.query("/jrs:teamAssignment/jrs:owningTeam/@href");
		if (nodes.getLength() != 1)
			throw new BadDocumentException();

		// Verify that there is at least one resource element
		nodes = xmlDoc.query("/jrs:teamAssignment/jrs:resource");
		if (nodes.getLength() < 1)
			throw new BadDocumentException();

		// Verify that each resource element has an href attribute
		for (int i = 0; i < nodes.getLength(); i++) {
			Element resourceElement = (Element) nodes.item(i);
			if (!resourceElement.hasAttribute("href"))
				throw new BadDocumentException();
		}
		return xmlDoc;
	}

	/**
	 * Malformed XML, including any DOCTYPE, becomes a 400 BadDocumentException. A parser setup
	 * failure is wrapped as a repository error.
	 */
	private Document readXmlFrom(InputStream inputStream) throws IOException, TeamRepositoryException {
		Document doc = null;

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Namespace awareness is needed so that getLocalName and getNamespaceURI on the root
			// element return values for the checks in validateXmlInput.
			factory.setNamespaceAware(true);
			// Reject DOCTYPE declarations so no external entities are resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setExpandEntityReferences(false);

			doc = factory.newDocumentBuilder().parse(inputStream);
		} catch (SAXException e) {
			// The input document is not well-formed XML
			throw new BadDocumentException();
		} catch (ParserConfigurationException e) {
			throw new TeamRepositoryException(e);
		}

		if (doc == null)
			throw new BadDocumentException();

		return doc;
	}

	/**
	 * Saves a re-owned working copy of one resource and records the original and saved copy as a
	 * pair. The original is left as read, so the events can compare before and after.
	 */
	private void performMove(IProjectArea containingProjectArea, IProcessArea destinationArea, Resource original, List<Resource> changedResources) throws TeamRepositoryException {
		Resource resourceNew = null;
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IJRSResourceService resourceService = (IJRSResourceService) getService(IJRSResourceService.class);
		resourceNew = setOwner(getAuthenticatedContributor(), getService(IQueryService.class), itemService, containingProjectArea, destinationArea, (Resource) original.getWorkingCopy());
		if (resourceNew == null) {
			throw new JRSException(HttpServletResponse.SC_FORBIDDEN, "Insufficent Permission to Move Resource");
		}
		try {
			resourceService.saveResource(resourceNew);
		} catch (HttpConflictException e) {
			throw new JRSException(e.getStatusCode(), e.getLocalizedMessage());
		}
		changedResources.add(original);
		changedResources.add(resourceNew);
	}

	/**
	 * True when no slash follows the projects prefix. The prefix is 15 characters, so
	 * /jazz/projects/Alpha has its last slash at index 14, below 15.
	 */
	private boolean isProjectUri(String uri) {
		if (uri.startsWith("/jazz/projects/")) {
			if (uri.lastIndexOf("/") < "/jazz/projects/".length()) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * True when a slash falls after the project segment. /jazz/projects/Alpha/teams/Core has its
	 * last slash at index 26, above 15. A URI whose last slash sits exactly at index 15 passes
	 * neither this test nor isProjectUri.
	 */
	private boolean isTeamUri(String uri) {
		if (uri.startsWith("/jazz/projects/")) {
			if (uri.lastIndexOf("/") > "/jazz/projects/".length()) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Adds root and, recursively, whatever must move with it. For a collection managing
	 * jurisdiction as single, it adds all members page by page. For an AtomEntry, it adds its
	 * media resource. For any other resource, it adds the entry whose media resource is this one.
	 */
	protected void getAllResourcesToAssign(Resource root, HashMap<UUID, Resource> resources) throws TeamRepositoryException {
		IRepositoryItemService itemService = this.getService(IRepositoryItemService.class);
		if (!resources.containsKey(root.getItemId()))
			resources.put(root.getItemId(), root);
		// AtomCollections have members
		if (root instanceof AtomCollection) {
			AtomCollection collection = (AtomCollection) root;
			if (collection.getJurisdictionManagement().equals("single")) {
				IItemQueryPage queryPage = getAllMembers(collection);
				while (queryPage != null) {
					IItem[] members = itemService.fetchItems(queryPage.handlesAsArray(), IRepositoryItemService.COMPLETE);
					for (IItem member : members) {
						getAllResourcesToAssign((Resource) member, resources);
					}
					queryPage = getNextPage(queryPage);
				}
			}
		}

		// This else pairs with the AtomEntry test, so the owning-entry lookup runs for every root
		// that is not an AtomEntry, collections included.
		if (root instanceof AtomEntry) {
			IResourceHandle handle = ((AtomEntry) root).getMediaResource();
			if (handle != null) {
				Resource media = (Resource) itemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
				getAllResourcesToAssign(media, resources);
			}
		}

		else {
			IQueryService queryService = getService(IQueryService.class);
			IResourceHandle entryHandle = Queries.queryForOwningEntry(queryService, getLog(), root);
			if (entryHandle != null) {
				Resource entry = null;
				entry = (Resource) itemService.fetchItem(entryHandle, IRepositoryItemService.COMPLETE);
				if (entry instanceof AtomEntry) {
					IResourceHandle media = ((AtomEntry) entry).getMediaResource();
					// The owning entry is added only when its media resource is this exact
					// resource, and it is not recursed into.
					if (media.getItemId().equals(root.getItemId())) {
						if (!resources.containsKey(entry.getItemId())) {
							resources.put(entry.getItemId(), entry);
						}
					}
				}
			}
		}

	}

	/**
	 * A next start position of -1 ends paging by returning null, which stops the member loop.
	 * Later pages are fetched 100 at a time.
	 */
	protected IItemQueryPage getNextPage(IItemQueryPage queryPage) throws TeamRepositoryException {
		if (queryPage.getNextStartPosition() != -1) {
			IQueryService queryService = getService(IQueryService.class);
			return (IItemQueryPage) queryService.fetchPage(queryPage.getToken(), queryPage.getNextStartPosition(), 100);
		} else {
			return null;
		}
	}

	/**
	 * Queries the resources whose parent is this collection's URI. The first page feeds the paging
	 * loop in getAllResourcesToAssign.
	 */
	protected IItemQueryPage getAllMembers(AtomCollection collection) {
		IQueryService queryService = getService(IQueryService.class);
		return Queries.queryForResourcesByParent(queryService, getLog(), collection.getUri());
	}

	/**
	 * POST is the only supported method; GET, HEAD, PUT and DELETE all answer method-not-allowed.
	 */
	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		sendMethodNotAllowed(response);
	}

	@Override
	protected void get(Resource resource, String uri, HttpServletRequest request, HttpServletResponse response) throws IOException, TeamRepositoryException {
		sendMethodNotAllowed(response);
	}

	@SuppressWarnings("deprecation")
    @Override
	protected Http.Method[] getAllowedMethods(String uri, HttpServletRequest request) throws TeamRepositoryException {
		return new Http.Method[] { Http.Method.POST };
	}

	@SuppressWarnings("deprecation")
    public void perform_HEAD(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		sendMethodNotAllowed(response);
	}

	@Override
	protected void head(Resource resource, String uri, HttpServletRequest request, HttpServletResponse response) throws IOException, TeamRepositoryException {
		sendMethodNotAllowed(response);
	}

	@SuppressWarnings("deprecation")
    @Override
	protected boolean isMethodAllowed(Http.Method method, String uri, HttpServletRequest request) throws TeamRepositoryException {
		if (method == Http.Method.POST) {
			return true;
		}
		return false;
	}

	@Override
	protected Resource prepareNewResource(Resource resource, String uri, HttpServletRequest request, HttpServletResponse response) throws IOException, TeamRepositoryException {
		return null;
	}

	public void perform_DELETE(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		sendMethodNotAllowed(response);
	}

	public void perform_PUT(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		sendMethodNotAllowed(response);
	}

	@Override
	protected String getETag(Resource resource) throws TeamRepositoryException {
		return HttpResourceUtil.getETag(resource);
	}
}
