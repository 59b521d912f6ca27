/*
 * Exposes a POST check-read command that filters an RDF document of process-area URLs down to
 * those a named user may read. Roles and URLs are parsed from the request body. The read checks
 * then run inside runAsUser, which switches the current service context to that user's id, roles
 * and contributor identities and restores the saved context afterwards. Elements whose URL was not
 * granted are removed, and the document is returned as XML.
 */
package com.ibm.team.process.internal.authoring.service.resources;

import com.ibm.team.process.internal.authoring.common.utils.ServiceException;
import com.ibm.team.process.internal.authoring.common.utils.XmlUtil;
import com.ibm.team.process.internal.authoring.service.utils.PermissionHelper;
import com.ibm.team.process.internal.service.rest.AbstractResource;
import com.ibm.team.process.internal.service.rest.IServiceContext;
import com.ibm.team.repository.common.IContributorIdentity;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IContributorRecordHandle;
import com.ibm.team.repository.common.IContributorUserId;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Checks read permissions on process areas on behalf of a given user.
 */
public class DelegatedPermissionResource extends AbstractResource {

	@Override
	public void post(String relativePath, HttpServletRequest req,
			HttpServletResponse resp, IServiceContext context)
			throws TeamRepositoryException {
		// Only the exact path check-read is handled here; e.g. check-read/x splits into two parts,
		// and every other path goes to the superclass post.
		String[] parts = relativePath.split("/"); //$NON-NLS-1$
		if (parts.length == 1) {
			String command = parts[0];
			if (command.equals("check-read")) { //$NON-NLS-1$
				handleCheckRead(req, resp, context);
				return;
			}
		}
		super.post(relativePath, req, resp, context);
	}

	/**
	 * POST check-read?uid=<USER_ID>
	 * Request body is an rdf xml document with the following structure...
	 * 
	 * <rdf:RDF>
	 *   <roles>
	 *     <roles>role1</roles>
	 *     <roles>role2</roles>
	 *   </roles>
	 *   <rdf:Description rdf:resource="PROCESS_AREA_URL_1"/>
	 *   <rdf:Description rdf:resource="PROCESS_AREA_URL_2"/>
	 * </rdf:RDF>
	 * 
	 * Returns the same document with any process area description elements removed that the user may not read.
	 * 
	 * Conditions:
	 *   200 - succeeded (and document below)
	 *   400 - uid parameter missing or request body is not a valid xml document.
	 */
	private void handleCheckRead(HttpServletRequest request,
			HttpServletResponse response, IServiceContext context)
			throws TeamRepositoryException {

		String userId = request.getParameter("uid"); //$NON-NLS-1$
		if (userId == null) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			writePlainTextResponse(
					response,
					Messages.getClientString("PermissionResource.0")); //$NON-NLS-1$
			return;
		}
		final Document doc;
		try {
			// Any parse failure, not only an IOException, is answered with 400 and the parser's
			// message.
			doc = XmlUtil.getXmlDocument(request.getInputStream());
		} catch (Exception e) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			writePlainTextResponse(
					response,
					NLS.bind(Messages.getClientString("BaseResource.6"), //$NON-NLS-1$
							e.getMessage()));
			return;
		}

		Set<String> roles = new HashSet<String>();
		final Map<String, Element> urlToElementMap = new HashMap<String, Element>();

		// Only direct children of the root are scanned. A roles element adds the text of each
		// child element to the role set. Any other element is kept only when its rdf:resource
		// attribute is a process-area URL.
		NodeList nodeList = doc.getDocumentElement().getChildNodes();
		int len = nodeList.getLength();
		for (int i = 0; i < len; i++) {
			Node node = nodeList.item(i);
			if (!(node instanceof Element)) {
				continue;
			}
			Element element = (Element) node;
			if (element.getTagName().equals("roles")) { //$NON-NLS-1$
				NodeList children = element.getChildNodes();
				int n=children.getLength();
				for (int j=0; j<n; j++) {
					Node child = children.item(j);
					if (child instanceof Element) {
						roles.add(((Element)child).getTextContent());
					}
				}
				continue;
			}
			String url = element.getAttributeNS(
					"http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource"); //$NON-NLS-1$ //$NON-NLS-2$
			if (PermissionHelper.isProcessArea(url)) {
				// Keyed by URL, so a repeated URL maps only to its last element, and only that
				// element can be removed below.
				urlToElementMap.put(url, element);
			}
		}

		Collection<String> grantedURLs;
		// With no process-area URLs nothing is checked, and the document is returned unchanged.
		if (urlToElementMap.isEmpty()) {
			grantedURLs = Collections.emptyList();
		} else {
			try {
				Callable<Collection<String>> c = new Callable<Collection<String>>() {
					@Override
					public Collection<String> call() throws Exception {
						Set<String> urlSet = urlToElementMap.keySet();
						// The single-URL check returns no result, so the URL counts as granted
						// once it returns normally; anything it throws leaves the callable. With
						// several URLs the bulk check returns the granted subset.
						if (urlSet.size() == 1) {
							String url = urlSet.iterator().next();
							PermissionHelper.checkReadAccess(
									urlSet.iterator().next(), context);
							return Collections.singletonList(url);
						}
						return PermissionHelper
								.checkReadAccess(urlSet, context);
					}
				};
				grantedURLs = runAsUser(c, userId, roles, context);
			} catch (ServiceException e) {
				sendError(response, e.getStatusCode(), e.getMessage());
				return;
			} catch (Exception e) {
				throw new TeamRepositoryException(e);
			}
		}
		// remove any elements from the response document that are not accessible to the user
		for (String url : urlToElementMap.keySet()) {
			if (!grantedURLs.contains(url)) {
				Element element = urlToElementMap.get(url);
				doc.getDocumentElement().removeChild(element);
			}
		}

		String output;
		try {
			output = XmlUtil.toXML(doc);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
		response.setStatus(HttpServletResponse.SC_OK);
		writeXmlResponse(response, output);
	}

	/**
	 * Runs block with the current service context switched to userId and the given roles, and
	 * restores the saved original when block returns or throws. The original contributor values
	 * are recorded on the context before switching. If the user has no contributor record, or a
	 * record with no identities, block never runs and a TeamRepositoryException naming the user is
	 * thrown.
	 */
	public static <V> V runAsUser(Callable<V> block, String userId,
			final Set<String> roleSet, IServiceContext context) throws Exception {

		// The duplicate must be taken before any setter below, because it is reinstated afterwards
		// and supplies the original contributor values.
		TeamServiceContext saved = TeamServiceContext.duplicateContext();
		TeamServiceContext current = TeamServiceContext.getCurrent();

		// Role checks and getRemoteUser on the wrapped request answer for the impersonated user;
		// all other calls reach the real request.
		HttpServletRequestWrapper request = new HttpServletRequestWrapper(
				current.getHttpServletRequest()) {
			public boolean isUserInRole(String role) {
				return roleSet.contains(role);
			};

			public String getRemoteUser() {
				return userId;
			};
		};

		current.setHttpServletRequest(request);
		current.setUserid(userId);
		current.setOrginalContributorUUID(saved.getContributorUUID());
		current.setOriginalContributorRecordUUID(saved
				.getContributorRecordUUID());
		current.setOriginalContributorIdentities(saved
				.getContributorIdentities());

		IContributorService contributorService = (IContributorService) context
				.getPeerService(IContributorService.class);
		IContributorRecordHandle rh = contributorService
				.fetchContributorRecordByUserId(IContributorUserId.FACTORY
						.create(userId));

		IContributorRecord contribRecord;
		if (rh == null) {
			contribRecord = null;
		} else {
			IRepositoryItemService repoService = (IRepositoryItemService) context
					.getPeerService(IRepositoryItemService.class);
			contribRecord = (IContributorRecord) repoService.fetchItem(rh,
					IRepositoryItemService.COMPLETE);
		}
		if (contribRecord != null && !contribRecord.getIdentities().isEmpty()) {
			// The first identity becomes the contributor UUID, and all of them form the identity
			// list; e.g. a record with identities A and B gives contributor A and identities [A,
			// B].
			UUID[] identities = new UUID[contribRecord.getIdentities().size()];
			int i = 0;
			for (Object o : contribRecord.getIdentities()) {
				identities[i++] = ((IContributorIdentity) o).getId();
			}
			current.setContributorUUID(identities[0]);
			current.setContributorRecordUUID(contribRecord.getItemId());
			current.setContributorIdentities(identities);
			current.setImpersonatingUser(true);
			// clear and setCurrent run in finally, so the impersonated context does not outlive
			// the block even when it throws.
			try {
				return block.call();
			} finally {
				current.clear();
				TeamServiceContext.setCurrent(saved);
			}
		}

		// restore the original context before reporting the unknown user
		current.clear();
		TeamServiceContext.setCurrent(saved);

		Object[] msgArgs = new Object[] { userId };
		String msg = "The user \"{0}\" does not exist in the database"; //$NON-NLS-1$
		msg = NLS.bind(msg, msgArgs);
		throw new TeamRepositoryException(msg);
	}
}
