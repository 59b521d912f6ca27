/*
 * Serves HTTP requests under "changes/" that stage creations, updates and deletions of storage
 * resources inside a pending change, and later commit or roll them back. Each staged operation
 * keeps a copy of the resource under an in-change URI, the change URI plus "?resource=" plus the
 * context root plus the target path. It also records an RDF/XML action resource under the change
 * URI plus "/actions/" plus the target. Committing queries the change's actions, parses each into
 * a Jena model with a pooled SAX reader, and applies it inside one transaction. It writes the
 * resulting revision and ETag back into the action, then sets the change's status to COMMITTED.
 * The status lives in the change's own RDF content and is one of PENDING, COMMITTED or ROLLED
 * BACK. The "?status" query runs the same commit path in validation mode and reports failures as a
 * multipart batch response.
 */
package com.ibm.team.jfs.storage.service.internal;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.RDFWriter;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.xmloutput.impl.Abbreviated;
import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.http.HttpConflictException;
import com.ibm.team.jfs.app.http.HttpForbiddenException;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.HttpMethodNotAllowedException;
import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.xml.PooledXmlReader;
import com.ibm.team.jfs.app.xml.util.EmptyEntityResolver;
import com.ibm.team.jfs.indexing.service.IIndexingService;
import com.ibm.team.jfs.indexing.service.IPollingService;
import com.ibm.team.jfs.indexing.service.internal.rdf.RDFUtil;
import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jfs.resource.IApplicationStorageArea;
import com.ibm.team.jfs.resource.IApplicationStorageAreaHandle;
import com.ibm.team.jfs.resource.IResource;
import com.ibm.team.jfs.resource.IResourceHandle;
import com.ibm.team.jfs.resource.internal.ApplicationStorageArea;
import com.ibm.team.jfs.resource.internal.impl.ApplicationStorageAreaImpl;
import com.ibm.team.jfs.resource.service.IResourceService;
import com.ibm.team.jfs.resource.service.internal.util.HttpResourceUtil;
import com.ibm.team.jfs.resource.service.internal.util.ItemResultWrapper;
import com.ibm.team.jfs.resource.service.internal.util.Queries;
import com.ibm.team.jfs.storage.service.IChangesService;
import com.ibm.team.jfs.storage.service.internal.nls.Messages;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.oauth.IOAuthProviderService;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.servlet.BatchRequestConstants;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.XMLReader;

/**
 * Keeps no per-change state in fields. Every change, action and staged copy is a repository
 * resource, located by URI conventions built with actionUriFor and getStorageURIWithinChange and
 * read back with getChange and queryForActions.
 */
public class ChangesService extends AbstractStorageService implements IChangesService {

	/**
	 * Request bodies accepted when updating a change.
	 */
	public static final String COMMIT = "COMMIT";
	public static final String ROLLBACK = "ROLLBACK";

	/**
	 * Acceptable values of the "status" RDF property.
	 */
	public static final String PENDING = "PENDING";
	public static final String COMMITTED = "COMMITTED";
	/**
	 * The stored status "ROLLED BACK" contains a space, so it never equals the ROLLBACK request
	 * body. Request bodies and stored statuses are compared against different constants.
	 */
	public static final String ROLLEDBACK = "ROLLED BACK";

	/**
	 * Used to assert the write license before modifying requests.
	 */
	private ILicenseService licenseService = null;

	/**
	 * Header used to indicate the URL of a resource after commit.
	 */
	private static byte[] LOCATION_HEADER = null;
	
	/**
	 * Header used to indicate the URL of an action that was just recorded.
	 */
	private static byte[] ACTION_HEADER = null;
	
	static {
		// The header names are encoded once, trailing space included, so writeFailure can write a
		// raw byte prefix and then the URI bytes straight after it.
		try {
			LOCATION_HEADER = "Location: ".getBytes("UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
			ACTION_HEADER = "Action: ".getBytes("UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (UnsupportedEncodingException e) {
		}
	}
	
	/**
	 * A processor to allow me to read RDF/XML. This gets initialized in first call
	 * to the getter below.
	 */
	private PooledXmlReader xmlReaderPool;

	/**
	 * RDF types that the writer emits as typed elements (changes and actions).
	 */
	private Resource [] prettyTypes = null;
	
	/**
	 * Builds the URI of the action that describes a target within a change. For example, change
	 * "changes/abc" and target "storage/x" give "changes/abc/actions/storage/x". queryForActions
	 * searches with this same prefix, and recordAction reuses this URI, so one target has one
	 * action per change.
	 */
	String actionUriFor(IResource change, String targetUri) {
		return change.getUri() + "/" + "actions/" + targetUri; //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * This is called as the last step of a change committal, and assumes that the target
	 * resource exists in committed form, and that the action resource for the change
	 * description exists in its pre-commit form.
	 */
	private IResource commit(
			com.ibm.team.jfs.resource.internal.Resource source,
            com.ibm.team.jfs.resource.internal.Resource target) throws IOException, TeamRepositoryException {
		
		// Runs as the last step for both creations and updates: source is the staged copy inside
		// the change and target is the resource under storage that receives its state.
		IResourceService resourceService = getResourceService();
		
		// save a new content blob for the target to refer to.  This ensures
		// that the resource item and the change description item will refer
		// to different content blobs.
		InputStream is = resourceService.retrieveContent(source.getContent(), null);
		// The copied stream is written as a new blob. The committed resource therefore never
		// shares a content item with the staged copy or the action, and later edits of either do
		// not reach it.
		IContent oldContent = source.getContent();
		IContent newContent = resourceService.saveContent(
				oldContent.getContentType(), 
				oldContent.getCharacterEncoding(), 
				is, 
				oldContent.getRawLength(), 
				null);
		
		// An unarchived target is needed because creations may reuse an archived resource that was
		// earlier deleted.
		target.setArchived(false);
		target.setContent(newContent);
		target.setContentType(source.getContentType());
		target.setContextId(source.getContextId());
		target.setContextUri(source.getContextUri());
		// The committed resource remembers the complete URL of the staged copy it came from.
		target.setCopiedFromUri(completeUrlFor(source.getUri()));
		target.setCreated(source.getCreated());
		target.setCreator(source.getCreator());
		target.setExpiresOn(source.getExpiresOn());
		// Modified is cleared rather than copied, unlike the creator and created fields above,
		// which carry over from the staged copy.
		target.setModified(null);
		target.setModifiedBy(source.getModifiedBy());
		
		IResource ret = resourceService.saveResource(target);
		
		// Every committed creation or update is reported to the polling service under the current
		// OAuth consumer key. commitResourceDelete does the same for deletions.
		String consumerKey = ((IOAuthProviderService)getService(IOAuthProviderService.class)).getCurrentConsumer();
		((IPollingService)getService(IPollingService.class)).recordChange(ret, consumerKey);
		
		return ret;
	}
	
	/*
	 * Reads the action resource, and commits (or only validates) the creation,
	 * update or deletion it describes. Returns null if the action is not a
	 * storage-changes action or its target has already been handled.
	 */
	private CommitActionResult commitAction(IResourceHandle actionHandle, List<ApplicationStorageArea> createdStorageAreas, List<String> handledTargets, boolean validateOnly) throws JfsHttpException, TeamRepositoryException, IOException {
		
		IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
		// The full item is fetched because its content blob must be read to learn what the action
		// describes.
		IResource action = (IResource)itemService.fetchItem(actionHandle, IRepositoryItemService.COMPLETE);
		String completeUrl = completeUrlFor(action);
		IResourceService resourceService = getResourceService();

		Model model = null;
		InputStream inputStream = null;
		try {
			XMLReader reader = getReaderPool().getReader();
			IContent content = action.getContent();
			inputStream = resourceService.retrieveContent(content, null);
			// The action's complete URL is the parse base. The recorded XML uses rdf:about="",
			// which therefore resolves to that URL, and model.getResource(completeUrl) below finds
			// the action's statements.
			model = RDFUtil.readRDFXml(
					inputStream,
					completeUrl,
					content.getCharacterEncoding(),
					reader);
		} catch (SAXException e) {
			// Each parse or read failure is logged and turned into a 500. The stream is closed in
			// the finally block on every path.
			getLog().error("", e); //$NON-NLS-1$
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (ParserConfigurationException e) {
			getLog().error("", e); //$NON-NLS-1$
			throw new HttpInternalServerErrorException(e.getMessage(), e);
        } catch (IOException e) {
			getLog().error("", e); //$NON-NLS-1$
			throw new HttpInternalServerErrorException(e.getMessage(), e);
        } finally {
			close(inputStream);
		}
		
		CommitActionResult result = null;
		
		try {
			Resource rdfResource = model.getResource(completeUrl);
			
			// record the identifier
			Property identifierProperty = model.getProperty("http://galbenia.net/xmlns/foundation/1.0/", "identifier"); //$NON-NLS-1$ //$NON-NLS-2$
			Statement identifierStmt = model.getProperty(rdfResource, identifierProperty);
			// Actions whose identifier is missing or lacks the storage-changes prefix are skipped.
			// A null result is not added to the CommitResult by commitResourceChanges.
			if (identifierStmt == null || !identifierStmt.getString().startsWith("com.ibm.team.jfs.storage-changes.")) { //$NON-NLS-1$
				return null;
			}
			String actionType = identifierStmt.getString();
			
			// get the target and check to see whether it has already been handled
			Property targetProperty = model.getProperty("http://galbenia.net/xmlns/foundation/1.0/", "target"); //$NON-NLS-1$ //$NON-NLS-2$
			Statement targetStmt = model.getProperty(rdfResource, targetProperty);
			
			// A storage-changes action without a target cannot be applied. It is logged with the
			// whole model and reported as a 500.
			if (targetStmt == null) {
				getLog().error(NLS.bind(Messages.getServerString("ChangesService.ActionIsMissingTarget"), //$NON-NLS-1$
						completeUrl,
						new Object[] {model} ));
				throw new HttpInternalServerErrorException(NLS.bind(Messages.getClientString("ChangesService.ActionIsMissingTarget2"), //$NON-NLS-1$
						completeUrl));
			}
			
			String targetUri = targetStmt.getResource().getURI();
			// Only the first action seen for a target is applied during this commit.
			// handledTargets is shared across every call of one commitResourceChanges run, and
			// later actions with the same target return null.
			if(handledTargets.contains(targetUri))
				return null;

			handledTargets.add(targetUri);

			// get the current
			Property currentProperty = model.getProperty("http://galbenia.net/xmlns/foundation/1.0/", "current"); //$NON-NLS-1$ //$NON-NLS-2$
			Statement currentStatement = model.getProperty(rdfResource, currentProperty);
			
			String actionUrl = completeUrlFor(action);
			// A Create action needs "current", the staged copy. Update needs "current" plus
			// "previous" for its ETag, and Delete needs only "previous". An identifier with the
			// prefix but none of these three names leaves result null.
			if (actionType.equals("com.ibm.team.jfs.storage-changes.Create")) { //$NON-NLS-1$
				if ( currentStatement == null ) {
					getLog().error(NLS.bind(Messages.getServerString("ChangesService.CreationActionIsMissingProperty1"), //$NON-NLS-1$
							completeUrl, 
							new Object[]{model}));
					throw new HttpInternalServerErrorException(NLS.bind(Messages.getClientString("ChangesService.CreationActionIsMissingProperty3"),completeUrl)); //$NON-NLS-1$
				}
				
				result = commitResourceCreation(actionUrl, targetUri, currentStatement, createdStorageAreas, validateOnly);
				
				// Only successful actions have their content rewritten. The commit methods have by
				// then replaced "current" and added "currentETag" in this model, unless
				// validateOnly is set, in which case the model is saved back unchanged.
				if (result.successful()) {
					updateAction(action, model, completeUrl, resourceService);
				}
			} else if (actionType.equals("com.ibm.team.jfs.storage-changes.Update")) { //$NON-NLS-1$
				if ( currentStatement == null ) {
					getLog().error(NLS.bind(Messages.getServerString("ChangesService.CreationActionIsMissingProperty2"), //$NON-NLS-1$
							completeUrl, 
							new Object[]{model}));
					throw new HttpInternalServerErrorException(NLS.bind(Messages.getClientString("ChangesService.CreationActionIsMissingProperty4"),completeUrl)); //$NON-NLS-1$
				}
				result = commitResourceUpdate(actionUrl, targetUri, currentStatement, getExpectedETag(model,rdfResource), validateOnly);
				if (result.successful()) {
					updateAction(action, model, completeUrl, resourceService);
				}
			} else if (actionType.equals("com.ibm.team.jfs.storage-changes.Delete")) { //$NON-NLS-1$
				result = commitResourceDelete(actionUrl, targetUri, getExpectedETag(model,rdfResource), validateOnly);	
				if (result.successful()) {
					updateAction(action, model, completeUrl, resourceService);
				}
			}
		} finally {
			// The model is closed on every path, including the early returns of null above.
			model.close();
		}
		return result;
	}
	
	/*
	 * Commit the changes associated with the change passed in.
	 * 
	 * Once a change has been committed, committing it again does nothing.
	 * 
	 * If validateOnly is set, the actions are only checked, and any failures
	 * are written to the response as a multipart batch response.
	 */
	protected void commitChange(final IResource change, final HttpServletRequest request, final HttpServletResponse response, final boolean validateOnly) throws JfsHttpException {
		/*
		 * 1. validate
		 * 2. commit
		 * 3. set status = COMMITTED
		 */
		ITransactionService txService = (ITransactionService)getService(ITransactionService.class);
		
		// run may throw only TeamRepositoryException, so HTTP errors raised inside are handed out
		// as the return value and rethrown once runInTransaction returns.
		ITransactionRunnable<JfsHttpException> txRunnable = new ITransactionRunnable<JfsHttpException>() {
			
			public JfsHttpException run() throws TeamRepositoryException {
				JfsHttpException ret = null;
				try {
					CommitResult result = commitResourceChanges(change, validateOnly);
					// A failed validation writes one multipart part per failed action. A
					// successful validation writes nothing and leaves the default response status.
					if (validateOnly) {
						if (!result.successful() ) {
							writeFailure(result, request, response);
							response.getOutputStream().flush();
						}
						/*
						 * Validation has no side-effects: the status of the change
						 * is left untouched.
						 */
					} else {
						// On success the status becomes COMMITTED through updateStatus, which
						// itself requires the change still to be PENDING. On failure a 409 is sent
						// carrying the message of the first entry of the result list.
						if (result.successful()) {
							//  Mark the change as committed.
							updateStatus(change, COMMITTED, response);
						} else {
							response.sendError(HttpServletResponse.SC_CONFLICT, 
									result.getActionResults().get(0).getMessage());
						}
					}
				} catch (JfsHttpException e) {
					ret = e;
				} catch (IOException e) {
					getLog().error("", e); //$NON-NLS-1$
					ret = new HttpInternalServerErrorException(e.getMessage(), e);
				}
				return ret;
			}
		};
		
		
		JfsHttpException internalException = null;
		try {
			// The license exception is caught before its broader TeamRepositoryException type, so
			// it maps to 403 instead of 500.
			internalException = (JfsHttpException) txService.runInTransaction(false, txRunnable);
		} catch (LicenseNotGrantedException e) {
			throw new HttpForbiddenException(e.getMessage(), e);
		} catch (TeamRepositoryException e) {
			getLog().error("", e); //$NON-NLS-1$
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} 
		if ( internalException != null )
			throw internalException;
	}
	
	/*
	 * Commit all resources associated with this change.
	 * Take the target of each action, look for a resource that
	 * has that URL, and replace the resource with the appropriate
	 * revision.
	 * 
	 * During the course of this operation, certain storage area 
	 * resources can change their identities.
	 * 
	 * If this is a validation-only commit, we do not actually update
	 * anything, and we do not record the change with the 
	 * polling service (IPollingService).
	 * 
	 */
	CommitResult commitResourceChanges( final IResource change, final boolean validateOnly) throws TeamRepositoryException, JfsHttpException, IOException {
		/*
		 * 1. query for the actions belonging to the change
		 * 2. process that list of actions
		 */
		
		
		IItemQueryResult aResult = null;
		
		CommitResult results = new CommitResult();
	
		// A change already marked COMMITTED yields an empty result, and no action is queried or
		// applied a second time.
		if (isCommited(change)) {
			return results;
		}
		
		try {
			aResult = queryForActions(change);
			// The list is shared across the actions of this commit. A resource created later can
			// then be attached to a storage area that an earlier action of the same commit
			// created; see getEffectiveStorageAreaFor.
			List<ApplicationStorageArea> createdStorageAreas = new ArrayList<ApplicationStorageArea>(1);
			List<String>handledTargets = new ArrayList<String>();
			
			// Actions are applied in the order the query returns them. That order also decides
			// which action wins when two actions name the same target.
			while (aResult.hasNext()) {
				final IResourceHandle actionHandle = (IResourceHandle)aResult.nextHandle();
				CommitActionResult result = commitAction(actionHandle, createdStorageAreas, handledTargets, validateOnly);
                if(result != null)
                    results.add(result);
			}
		} finally {
			// The query result is closed even when an action throws midway.
			if (aResult != null ) {
				aResult.close();
			}
		}
		
		return results;
	}
	
	/**
	 * Swallows close failures so that they never mask the exception or result of the caller.
	 */
	private void close(InputStream inputStream) {
		if ( inputStream == null ) {
			return;
		}
		try {
			inputStream.close();
		} catch (IOException e) {
			// No op
		}
	}

	/**
	 * Commits one Create action. target and the "current" object are complete URLs, and both must
	 * begin with the public repository URL.
	 */
	private CommitActionResult commitResourceCreation(String actionUrl, String target, Statement currentStatement, List<ApplicationStorageArea> createdStorageAreas, boolean validateOnly) throws TeamRepositoryException, JfsHttpException, IOException {
		
		IResourceService resourceService = getResourceService();
		
		String prefix = getPublicRepositoryURL();
		// Only the prefix length is removed. For a prefix P and a target P + "storage/a",
		// fixedTarget is "storage/a", and the prefix itself is not checked.
		String fixedTarget = target.substring(prefix.length());
		
		IResource existing = resourceService.getResourceByUri(fixedTarget);
		// A live resource already at the target makes the action fail with a resourceAlreadyExists
		// result rather than an exception, so validation can report it. An archived one is reused
		// below.
		if (existing != null && !existing.isArchived()) {
			return CommitActionResult.resourceAlreadyExists(completeUrlFor(fixedTarget), actionUrl);
		} 
		
		// the resource doesn't exist, or is archived, so either create a new resource or
		// un-archive the existing one
		
		String current = currentStatement.getResource().getURI();
		String fixedCurrent = current.substring(prefix.length());
		com.ibm.team.jfs.resource.internal.Resource toCommit = (com.ibm.team.jfs.resource.internal.Resource)resourceService.getResourceByUri(fixedCurrent);
		// The staged copy named by "current" must still exist. Otherwise the whole commit fails
		// with 404.
		if ( toCommit == null ) {
			throw new HttpNotFoundException();
		}
		
		if (!validateOnly) {
			com.ibm.team.jfs.resource.internal.Resource newResource = null;
			// Staged storage areas become brand-new storage areas, whether or not an archived one
			// exists. The auth key is carried over only when the staged area has one set.
			if (toCommit instanceof IApplicationStorageArea) {
				newResource = (com.ibm.team.jfs.resource.internal.Resource)resourceService.createApplicationStorageArea(false);
				ApplicationStorageAreaImpl storageAreaToCommit = (ApplicationStorageAreaImpl) toCommit;
				if(storageAreaToCommit.isSetAuthKey()) {
					((ApplicationStorageAreaImpl)newResource).setAuthKey(storageAreaToCommit.getAuthKey());
				}
			} else {	
				// Plain resources reuse the archived resource at the target when there is one,
				// keeping its identity. Otherwise a fresh resource is created.
				newResource = (com.ibm.team.jfs.resource.internal.Resource)(
						(existing == null) ?
						resourceService.createResource() :
						resourceService.unarchiveResource(existing));
			}
			
			newResource.setUri(fixedTarget);
			
			// only resources that belong to a storage area get one
			if (toCommit.isSetStorageArea() && toCommit.getStorageArea() != null)
			{
				// A staged resource may point at a storage area that lives in the change.
				// getEffectiveStorageAreaFor swaps in the area created earlier in this commit for
				// the same target.
				newResource.setStorageArea(getEffectiveStorageAreaFor(toCommit.getStorageArea(), createdStorageAreas));
			}
			
			newResource = (com.ibm.team.jfs.resource.internal.Resource)commit(toCommit, newResource);
			
			if (newResource instanceof ApplicationStorageArea) {
				// Recording the new area here lets later actions of the same commit find it.
				createdStorageAreas.add((ApplicationStorageArea)newResource);
			}
			
			Model model = currentStatement.getModel();
			// After the commit, "current" points at the committed revision instead of the staged
			// copy, and "currentETag" is added. updateAction then persists both into the action.
			currentStatement.changeObject(model.getResource(getRevisionLocation(newResource)));
			
			// add currentETag
			model.add(
					currentStatement.getSubject(),
					model.getProperty(
							"http://galbenia.net/xmlns/foundation/1.0/", //$NON-NLS-1$
							"currentETag"), //$NON-NLS-1$
					HttpResourceUtil.getETag(newResource));
		}
		
		// The created result carries the relative target, e.g. "storage/a", while the update and
		// delete results carry the complete target URL.
		return CommitActionResult.resourceCreated(fixedTarget, actionUrl);
	}

	/**
	 * Commits one Delete action by archiving the target, after checking that it is still at the
	 * revision the change saw.
	 */
	private CommitActionResult commitResourceDelete(String actionUrl, String target, String expectedETag, boolean validateOnly) throws TeamRepositoryException, JfsHttpException, HttpConflictException {
		IResourceService resourceService = getResourceService();
		
		String prefix = getPublicRepositoryURL();
		String fixedTarget = target.substring(prefix.length());
		
		// Missing targets fail the whole commit with 404, and are not reported as a per-action
		// result.
		com.ibm.team.jfs.resource.internal.Resource targetResource = getResourceRaw(fixedTarget);
		if (targetResource == null) {
			throw new HttpNotFoundException();
		}
		// The ETag is the UUID of the target's state id. expectedETag comes from "previous"
		// through getExpectedETag. For example, a recorded previous of ".../storage/a?revision=U1"
		// with a current state id U2 gives an eTagMismatch result that carries both.
		String foundETag = targetResource.getStateId().getUuidValue();
		if (!foundETag.equals(expectedETag)) {
			return CommitActionResult.eTagMismatch(target, actionUrl, expectedETag, foundETag);
	    }
		if (!validateOnly) {
			// Deletion archives the resource rather than removing it. A later Create action for
			// the same URI can therefore unarchive it in commitResourceCreation.
			targetResource = (com.ibm.team.jfs.resource.internal.Resource)resourceService.archiveResource(targetResource);
			String consumerKey = ((IOAuthProviderService)getService(IOAuthProviderService.class)).getCurrentConsumer();
			((IPollingService)getService(IPollingService.class)).recordChange(targetResource, consumerKey);
		}
		return CommitActionResult.resourceDeleted(target, actionUrl);
	}
	
	/**
	 * Commits one Update action. Both the staged copy ("current") and the live target must exist,
	 * and the target's state must still match "previous".
	 */
	private CommitActionResult commitResourceUpdate(String actionUrl, String target, Statement currentStatement, String expectedETag, boolean validateOnly) throws TeamRepositoryException, JfsHttpException, IOException {
		IResourceService resourceService = getResourceService();
		
		String prefix = getPublicRepositoryURL();
		String fixedTarget = target.substring(prefix.length());
		
		String current = currentStatement.getResource().getURI();
		String fixedCurrent = current.substring(prefix.length());
		com.ibm.team.jfs.resource.internal.Resource toCommit = (com.ibm.team.jfs.resource.internal.Resource)resourceService.getResourceByUri(fixedCurrent);
		if ( toCommit == null ) {
			throw new HttpNotFoundException();
		}
		
		com.ibm.team.jfs.resource.internal.Resource targetResource = getResourceRaw(fixedTarget);
		if (targetResource == null) {
			throw new HttpNotFoundException();
		}
		
		String foundETag = targetResource.getStateId().getUuidValue();
		if ( !foundETag.equals( expectedETag) ) {
			return CommitActionResult.eTagMismatch(target, actionUrl, expectedETag, foundETag);
		}
		if (!validateOnly) {		
			// commit writes into a working copy of the live target, so the target keeps its
			// identity and URI and receives the staged content and metadata.
			targetResource = (com.ibm.team.jfs.resource.internal.Resource)targetResource.getWorkingCopy();
			IResource newResource = commit(toCommit, targetResource);
			
			Model model = currentStatement.getModel();
			// As in the creation case, the action is made to point at the committed revision and
			// its ETag before updateAction saves it.
			currentStatement.changeObject(model.getResource(getRevisionLocation(newResource)));
			
			// add currentETag
			model.add(
					currentStatement.getSubject(),
					model.getProperty(
							"http://galbenia.net/xmlns/foundation/1.0/", //$NON-NLS-1$
							"currentETag"), //$NON-NLS-1$
					HttpResourceUtil.getETag(newResource));
		}
		return CommitActionResult.resourceUpdated(target, actionUrl);
	}
	
	/**
	 * Resource URIs are stored relative, e.g. "changes/abc". Prefixing the public repository URL
	 * gives the absolute form used in RDF and headers.
	 */
	private String completeUrlFor(final IResource resource) {
		return getPublicRepositoryURL() + resource.getUri();
	}

	String completeUrlFor(final String uri ) {
		return this.getPublicRepositoryURL() + uri;
	}
	
	@Override
	protected ChangeNotifier changeNotifier() {
		return dummyNotifier;
	}

	private ChangeNotifier dummyNotifier;
	
	/**
	 * This handles "unconditional creation", i.e., POST with no query string and
	 * empty content.
	 */
	protected void createChange(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Only an empty body creates a change. A body of unknown length, which the servlet API
		// reports as -1, gets the same 400 as a non-empty one.
		if ( request.getContentLength() == 0 ) {
			createDefaultChangeDescription(request,response);
		} else {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, Messages.getClientString("ChangesService.ContentNotSupported")); //$NON-NLS-1$
		}
	}
	
	protected void createDefaultChangeDescription(HttpServletRequest request, HttpServletResponse response) throws IOException {
		/*
		 * Fill in the initial content of a change, in RDF/XML format.
		 */
		String rdfXml = 
		"<rdf:RDF \n" + //$NON-NLS-1$
		"    xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" + //$NON-NLS-1$
		"    xmlns:dc=\"http://purl.org/dc/terms/\"\n" + //$NON-NLS-1$
		"    xmlns:jfs=\"http://galbenia.net/xmlns/foundation/1.0/\">\n" + //$NON-NLS-1$
		"  <jfs:Change rdf:about=\"\">\n" + //$NON-NLS-1$
		"    <jfs:identifier>com.ibm.team.jfs.storage-changes.Update</jfs:identifier>\n" + //$NON-NLS-1$
		"    <jfs:status>" + PENDING +"</jfs:status>\n" + //$NON-NLS-1$ //$NON-NLS-2$
		"  </jfs:Change>\n" + //$NON-NLS-1$
		"</rdf:RDF>"; //$NON-NLS-1$
		try {
			IResourceService resourceService = getResourceService();
			IContent changeContent = saveChangeContent(rdfXml); 
			IResource resource = resourceService.createResource();
			resource.setContent(changeContent);
			resource.setContentType(ContentTypes.CT_APP_RDF_XML);
			resource.setContextUri("_PUBLIC_CONTEXT"); //$NON-NLS-1$
			resource.setContextId(IContext.PUBLIC);
			// The change id is the UUID of its freshly saved content blob, giving URIs such as
			// "changes/<content uuid>".
			resource.setUri("changes/" + changeContent.getContentId().getUuidValue()); //$NON-NLS-1$
			resource = ((IResourceService)getService(IResourceService.class)).saveResource(resource);
			String location = completeUrlFor(resource);
			response.setHeader("Location", location); //$NON-NLS-1$
			HttpResourceUtil.setETag(response, resource);
			HttpResourceUtil.setLastModified(response, resource);
			// The client learns the new change's absolute URL from Location and its version from
			// ETag and Last-Modified.
			response.setStatus(HttpServletResponse.SC_CREATED);
		} catch (LicenseNotGrantedException e) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN, e.getMessage());
		} catch (TeamRepositoryException e) {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		} catch (HttpConflictException e) {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
	}

	/**
	 * rawURI has "changes/" already stripped and, as perform_DELETE checks, has five segments with
	 * "actions" second. segments[0] is the change id.
	 */
	protected void deleteAction(final String rawURI, HttpServletResponse response) throws JfsHttpException {
		ITransactionRunnable<JfsHttpException> txRunnable = new ITransactionRunnable<JfsHttpException>() {
			public JfsHttpException run() throws TeamRepositoryException {
				
				IResourceService resourceService = getResourceService();
				
				String [] segments = rawURI.split("/"); //$NON-NLS-1$
				StringBuffer tmp = new StringBuffer();
				for ( int i = 2; i < segments.length; i++ ) {
					tmp.append(segments[i]);
				}
				String targetUri = tmp.toString();
				String changeUri = "changes/" + segments[0]; //$NON-NLS-1$
				IResource changeResource = resourceService.getResourceByUri(changeUri);
				String uriInChange = getStorageURIWithinChange( changeResource, targetUri );
				
				// The staged copy is removed only if one exists, but the action itself is always
				// deleted. That takes the target out of what a later commit applies.
				IResource resource = resourceService.getResourceByUri(uriInChange);
				if (resource != null) {
					resourceService.deleteResource(resource);
				}
				IResource actionResource = resourceService.getResourceByUri("changes/" + rawURI);  //$NON-NLS-1$
				resourceService.deleteResource(actionResource);
				
				return null;
			}
		};
		
		try {
			JfsHttpException txException = (JfsHttpException) ((ITransactionService)getService(ITransactionService.class)).runInTransaction(false, txRunnable);
			if ( txException != null ) {
				throw txException;
			}
		} catch (LicenseNotGrantedException e) {
			throw new HttpForbiddenException(e.getMessage(), e);
		} catch (TeamRepositoryException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} 
		response.setStatus(HttpServletResponse.SC_OK);
	}

	/*
	 * This method is for the case of a DELETE where a resource that exists
	 * in storage is deleted within a change: an archived delete marker is
	 * stored in the change and a delete action is recorded.
	 */
	protected void doDeleteResource( final IResource change, final URI targetURI, final IResource target, final HttpServletResponse response) throws JfsHttpException {

		// Staging a delete stores no content. A delete marker, archived and with its own content
		// type, takes the in-change URI, so later lookups of the staged copy find it without
		// treating it as live.
		ITransactionRunnable<JfsHttpException> txRunnable = new ITransactionRunnable<JfsHttpException>() {

			public JfsHttpException run() throws TeamRepositoryException {
				JfsHttpException ret = null;
				try {
					String uriInChange = getStorageURIWithinChange(change, targetURI.getPath());
					final IResource deleteMarker = getResourceService().createResource();
					deleteMarker.setUri(uriInChange);
					deleteMarker.setContextId(IContext.PUBLIC);
					deleteMarker.setContextUri("_PUBLIC_CONTEXT"); //$NON-NLS-1$
					deleteMarker.setContentType("application/X-jazz-delete-marker"); //$NON-NLS-1$
					deleteMarker.setArchived(true);
					getResourceService().saveResource(deleteMarker);

					// The Action header gives the client the absolute URL of the action that
					// records this delete, the same URL used for deleteAction.
					response.setHeader("Action", completeUrlFor(actionUriFor(change,targetURI.toString()))); //$NON-NLS-1$
					// The target's current revision location is recorded as "previous", and
					// commitResourceDelete later compares it with the target's ETag.
					recordResourceDelete(change, targetURI.toString(),getRevisionLocation(target), response);

				} catch (JfsHttpException e) {
					ret = e;
				}

				return ret;
			}
		};

		try {
			JfsHttpException txException = (JfsHttpException) ((ITransactionService)getService(ITransactionService.class)).runInTransaction(false, txRunnable);
			if ( txException != null ) {
				throw txException;
			}
		} catch (LicenseNotGrantedException e) {
			throw new HttpForbiddenException(e.getMessage(), e);
		} catch (TeamRepositoryException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} 
		response.setStatus(HttpServletResponse.SC_OK);
	}

	/**
	 * Used when an action already exists for the target. A live staged copy, for example from an
	 * earlier staged update, is archived. An existing marker is left as is, and the action's
	 * content is rewritten as a Delete.
	 */
	protected void doReDeleteResource( final IResource change, final URI targetURI, final IResource target, final HttpServletResponse response) throws JfsHttpException {

		ITransactionRunnable<JfsHttpException> txRunnable = new ITransactionRunnable<JfsHttpException>() {

			public JfsHttpException run() throws TeamRepositoryException {
				JfsHttpException ret = null;
				try {
					String uriInChange = getStorageURIWithinChange(change, targetURI.getPath());
					IResource marker = getResourceService().getResourceByUri(uriInChange);
					if(marker != null && !marker.isArchived()) {
						marker = (IResource)marker.getWorkingCopy();
						marker.setArchived(true);
						getResourceService().saveResource(marker);
					}
					
					response.setHeader("Action", completeUrlFor(actionUriFor(change,targetURI.toString()))); //$NON-NLS-1$
					recordResourceDelete(change, targetURI.toString(),getRevisionLocation(target), response);

				} catch (JfsHttpException e) {
					ret = e;
				}

				return ret;
			}
		};

		try {
			JfsHttpException txException = (JfsHttpException) ((ITransactionService)getService(ITransactionService.class)).runInTransaction(false, txRunnable);
			if ( txException != null ) {
				throw txException;
			}
		} catch (LicenseNotGrantedException e) {
			throw new HttpForbiddenException(e.getMessage(), e);
		} catch (TeamRepositoryException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} 
		response.setStatus(HttpServletResponse.SC_OK);
	}
	
	/**
	 * Stages a creation. The staged resource is made by the superclass at the location given by
	 * the creation context. The Location header is the absolute target it will have once
	 * committed, not the in-change URI.
	 */
	protected void doCreateResource(final IResource change, final URI targetURI, final ResourceCreationContext creationContext, final HttpServletRequest request, final HttpServletResponse response) throws JfsHttpException, IOException {
		ITransactionRunnable<JfsHttpException> txRunnable = new ITransactionRunnable<JfsHttpException>() {
			public JfsHttpException run() throws TeamRepositoryException {
				JfsHttpException ret = null;
				try {
					// The transaction covers both the staged resource and its action, so a failure
					// in recordResourceCreation returns the exception instead of leaving only one
					// of them.
					IResource createdResource = superDoCreateResource(creationContext, request, response);
					response.setHeader("Location", getStorageLocation(createdResource)); //$NON-NLS-1$
					response.setHeader("Action", completeUrlFor(actionUriFor(change,targetURI.toString()))); //$NON-NLS-1$
					recordResourceCreation(change, targetURI, createdResource, response);
				} catch (JfsHttpException e) {
					ret = e;
				} catch (IOException e ) {
					ret = new HttpInternalServerErrorException(e.getMessage(),e);
				}
				return ret;
			}
			
		};
		
		JfsHttpException internalException = null;
		ITransactionService txService = (ITransactionService)getService(ITransactionService.class);
        try {
        	internalException = (JfsHttpException) txService.runInTransaction(false, txRunnable);
		} catch (LicenseNotGrantedException e) {
			throw new HttpForbiddenException(e.getMessage(), e);
		} catch (TeamRepositoryException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		}
		if ( internalException != null )
			throw internalException;
	}
	
	/**
	 * Re-staging an update replaces the existing staged copy's content in place. Unarchiving it
	 * also turns an earlier staged delete marker back into a live copy.
	 */
	protected void doReUpdateResource(final IResource change, final IResource resourceInChange, final URI targetURI, final String targetRevision, final HttpServletRequest request, final HttpServletResponse response) throws JfsHttpException {
		
		ITransactionRunnable<JfsHttpException> txRunnable = new ITransactionRunnable<JfsHttpException>() {
			public JfsHttpException run() throws TeamRepositoryException {
				JfsHttpException ret = null;
				try {
					IContent content = saveContent(request);
					// The byte count of the request body is added to the PUT traffic statistics.
					updateBytesPUT(content.getRawLength());
					IResource workingCopy = (IResource)resourceInChange.getWorkingCopy();
					workingCopy.setContent(content);
					workingCopy.setContentType(request.getContentType());
					workingCopy.setArchived(false);
	
					String contextURI = getContextURI(request);
					if(contextURI != null) {
						// The context URI from the request must map to a context the caller may
						// use. A null id is refused with 403.
						UUID contextID = getContextId(contextURI);
						if(contextID == null)
							throw new HttpForbiddenException(Messages.getClientString("ChangesService.UserNotAuthorizedInContext")); //$NON-NLS-1$
						workingCopy.setContextId(contextID);
						// User contexts are stored by id. For example "/users/<name>" becomes
						// "/users/" plus the context's UUID value, while other context URIs are
						// kept as given.
						if(contextURI.startsWith("/users/")) //$NON-NLS-1$
							contextURI = "/users/" + contextID.getUuidValue(); //$NON-NLS-1$
					} else
						workingCopy.setContextId(IContext.PUBLIC);
					workingCopy.setContextUri(contextURI);
					workingCopy = getResourceService().saveResource(workingCopy);
					
					HttpResourceUtil.setETag(response, workingCopy);
					HttpResourceUtil.setLastModified(response, workingCopy);
					setLastModifiedUserHeader(response, workingCopy);
					setContentLocation(response, workingCopy);
					response.setHeader("Location", getStorageLocation(workingCopy)); //$NON-NLS-1$
					response.setHeader("Action", completeUrlFor(actionUriFor(change,targetURI.toString()))); //$NON-NLS-1$
					response.setStatus(HttpServletResponse.SC_OK);
					
					// The update action names the target revision the change was based on. That
					// revision is used at commit time as the expected ETag.
					recordResourceUpdate(change, targetURI.toString(), targetRevision, workingCopy, response);
				} catch (JfsHttpException e) {
					ret = e;
				} catch (IOException e ) {
					ret = new HttpInternalServerErrorException(e.getMessage(),e);
				}
				return ret;
			}
			
		};
		
		try {
			JfsHttpException txException = (JfsHttpException) ((ITransactionService)getService(ITransactionService.class)).runInTransaction(false, txRunnable);
			if ( txException != null ) {
				throw txException;
			}
		} catch (LicenseNotGrantedException e) {
			throw new HttpForbiddenException(e.getMessage(), e);
		} catch (TeamRepositoryException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} 
		response.setStatus(HttpServletResponse.SC_OK);
		
	}
	
	/**
	 * First staged update of a target. The superclass creates a staged copy at the in-change URI
	 * given by creationContext, then an Update action is recorded against the target revision.
	 */
	protected void doUpdateResource( final IResource change, final URI targetURI, final String targetRevision, final ResourceCreationContext creationContext, final HttpServletRequest request, final HttpServletResponse response) throws JfsHttpException {

		ITransactionRunnable<JfsHttpException> txRunnable = new ITransactionRunnable<JfsHttpException>() {
			public JfsHttpException run() throws TeamRepositoryException {
				JfsHttpException ret = null;
				try {
					IResource createdResource = superDoCreateResource(creationContext, request, response);
					setContentLocation(response, createdResource);
					response.setHeader("Location", getStorageLocation(createdResource)); //$NON-NLS-1$
					response.setHeader("Action", completeUrlFor(actionUriFor(change,targetURI.toString()))); //$NON-NLS-1$
					recordResourceUpdate(change, targetURI.toString(), targetRevision, createdResource, response);
				} catch (JfsHttpException e) {
					ret = e;
				} catch (IOException e ) {
					ret = new HttpInternalServerErrorException(e.getMessage(),e);
				}
				return ret;
			}

		};

		try {
			JfsHttpException txException = (JfsHttpException) ((ITransactionService)getService(ITransactionService.class)).runInTransaction(false, txRunnable);
			if ( txException != null ) {
				throw txException;
			}
		} catch (LicenseNotGrantedException e) {
			throw new HttpForbiddenException(e.getMessage(), e);
		} catch (TeamRepositoryException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} 
		response.setStatus(HttpServletResponse.SC_OK);
	}
	
	/**
	 * Looks up the action resource recorded in the change for the given target uri.
	 * @throws TeamRepositoryException 
	 */
	private IResource getActionForResource(IResource change, String targetUri) throws TeamRepositoryException {
		IResourceService resourceService = getResourceService();
		IResource resource = resourceService.getResourceByUri( actionUriFor(change, targetUri));
		return resource;
	}

	/*
	 * Given a URI, retrieve and return the change description
	 * resource at that URI, or null if it doesn't exist.
	 */
	private IResource getChange(String uri) throws TeamRepositoryException {
		IResourceService resourceService = getResourceService();
		// Accepts both "abc" and "changes/abc", and gives "changes/abc" for each.
		if ( !uri.startsWith("changes/") ) { //$NON-NLS-1$
			uri = "changes/" + uri; //$NON-NLS-1$
		}
		IResource resource = resourceService.getResourceByUri(uri);
		return resource;
	}
	
	/**
	 * If the storage area referred to by the handle lives within a change, and a
	 * storage area with its target uri has already been created during this commit,
	 * the created storage area is returned instead.
	 */
	private IApplicationStorageAreaHandle getEffectiveStorageAreaFor(IResourceHandle handle, List<ApplicationStorageArea> createdStorageAreas) throws HttpBadRequestException, TeamRepositoryException, HttpNotFoundException {
		// With no storage area created yet in this commit, the handle is returned untouched and
		// the area is not fetched.
		if (createdStorageAreas.size() == 0) {
			return (IApplicationStorageAreaHandle)handle;
		}
		IApplicationStorageArea storageArea = (IApplicationStorageArea)getResourceService().getResourceByHandle(handle);
		if (storageArea == null) {
			throw new HttpNotFoundException();
		}
		String uri = storageArea.getUri();
		// For an in-change area such as "changes/abc?resource=<root>/storage/x", the derived
		// target is "storage/x", and an area created earlier in this commit with that URI is
		// returned. The stored area is returned when no created area matches.
		String targetUri = targetUriFrom(uri);
		if (!uri.equals(targetUri)) {
			for (ApplicationStorageArea newStorageArea : createdStorageAreas) {
				if (targetUri.equals(newStorageArea.getUri())) {
					return newStorageArea;
				}
			}
		}
		return storageArea;
	}
	
	/*
	 * This method returns an appropriate ETag value for certain update/delete
	 * requests.
	 * 
	 * If the <previous> property exists in the action resource, its value will
	 * be a URL of the form <target URL>?revision=<uuid>.  The UUID is the 
	 * ETag.
	 * 
	 * If the <previous> property does not exist, the resource represents a
	 * creation; we return null here.
	 */
	private String getExpectedETag(Model model, Resource resource) {
		Property previousUriProp = model.getProperty("http://galbenia.net/xmlns/foundation/1.0/", "previous"); //$NON-NLS-1$ //$NON-NLS-2$
		Statement previousStmt = model.getProperty(resource, previousUriProp);
		if (previousStmt == null) {
			return null;
		}
		String revisionUri = previousStmt.getResource().getURI();
		// "?revision=" is ten characters, so the index points just past it. For example
		// "…/storage/a?revision=U1" gives "U1".
		int index = revisionUri.indexOf("?revision=") + "?revision=".length(); //$NON-NLS-1$ //$NON-NLS-2$
		return revisionUri.substring(index);
	}
	
	/**
	 * Parses the resource's RDF/XML content with its complete URL as the base, so rdf:about=""
	 * subjects resolve to that URL. The caller owns the returned model and must close it.
	 */
	protected Model getModelFor(IResource resource) throws JfsHttpException {
		InputStream inputStream = null;
		try {
			IResourceService resourceService = getResourceService();
			String completeUrl = completeUrlFor(resource);
			XMLReader reader = getReaderPool().getReader();
			IContent content = resource.getContent();
			inputStream = resourceService.retrieveContent(resource.getContent(),
					null);
			Model model = RDFUtil.readRDFXml(
					inputStream,
					completeUrl,
					content.getCharacterEncoding(),
					reader);
			return model;
		} catch (ParserConfigurationException e) {
			getLog().error("", e); //$NON-NLS-1$
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (SAXException e) {
			getLog().error("", e); //$NON-NLS-1$
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (IOException e) {
			getLog().error("", e); //$NON-NLS-1$
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (TeamRepositoryException e) {
			getLog().error("", e); //$NON-NLS-1$
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} finally {
			// Only the input stream is closed here. The model stays open for the caller.
			close(inputStream);
		}
	}

	protected RDFWriter getRDFWriter() {
		// The two types are built once and then reused. A new writer is still created on every
		// call, because properties are set per writer instance.
		if(prettyTypes == null) {
			prettyTypes = new Resource[2];
			prettyTypes[0] = ResourceFactory.createProperty("http://galbenia.net/xmlns/foundation/1.0/", "Change"); //$NON-NLS-1$ //$NON-NLS-2$
			prettyTypes[1] = ResourceFactory.createProperty("http://galbenia.net/xmlns/foundation/1.0/", "Action"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		Abbreviated ret = new Abbreviated();
		// The prettyTypes property makes the abbreviated RDF/XML writer emit Change and Action
		// resources as typed elements instead of rdf:Description with rdf:type.
		ret.setProperty("prettyTypes", prettyTypes); //$NON-NLS-1$
		return ret;
	}
	
	private PooledXmlReader getReaderPool() {
		// The pool is created on first use and kept for the service's lifetime. getModelFor and
		// commitAction both draw their readers from it.
		if ( xmlReaderPool == null ) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(true);
			xmlReaderPool = new PooledXmlReader(factory) {
				@Override
				protected XMLReader createNewReader() throws SAXException,
				ParserConfigurationException {
					XMLReader reader = super.createNewReader();
					// Each new reader gets an EmptyEntityResolver, and the external general
					// entities, external parameter entities and DTD-URI features are turned off.
					reader.setEntityResolver(new EmptyEntityResolver());
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
					reader.setFeature("http://xml.org/sax/features/namespaces", true); //$NON-NLS-1$
					reader.setFeature("http://xml.org/sax/features/namespace-prefixes", false); //$NON-NLS-1$
					reader.setFeature("http://xml.org/sax/features/resolve-dtd-uris", false); //$NON-NLS-1$
					reader.setFeature("http://xml.org/sax/features/validation", false); //$NON-NLS-1$
					// Not every SAX parser knows xmlns-uris, so a parser that rejects it still
					// yields a usable reader.
					try {
						reader.setFeature("http://xml.org/sax/features/xmlns-uris", true); //$NON-NLS-1$
					} catch (SAXNotRecognizedException e) {
						// optional feature; ignored when the parser doesn't know it
					}
					return reader;
				}
			};
		}
		return xmlReaderPool;
	}

	private String getStatus(Statement statusStmt)
	throws HttpInternalServerErrorException {
		// A change without a status, or whose status is not a literal, cannot be classified and is
		// reported as a 500.
		if (statusStmt == null) {
			throw new HttpInternalServerErrorException(Messages.getClientString("ChangesService.ChangeHasNoStatus")); //$NON-NLS-1$
		}
		RDFNode objectNode = statusStmt.getObject();
		if ( !objectNode.isLiteral() ) {
			throw new HttpInternalServerErrorException(Messages.getClientString("ChangesService.ChangeHasAnInvalidStatus")); //$NON-NLS-1$
		}
		Literal objectLiteral = (Literal)objectNode;
		// A plain literal (no datatype URI) passes. Typed literals go through the datatype
		// comparison before their string is returned.
		if ( objectLiteral.getDatatypeURI() != null
				&& !XSDDatatype.XSDstring.equals(objectLiteral.getDatatypeURI()) ) {
			throw new HttpInternalServerErrorException(Messages.getClientString("ChangesService.ChangehasInvalidDatatype")); //$NON-NLS-1$
		}
		return objectLiteral.getString();
	}

	String getStorageLocation(IResource createdResource) {
		// Takes everything after "resource=<root>" in an in-change URI and prefixes the public
		// URL. For example, with root R, "changes/abc?resource=Rstorage/x" gives the public URL
		// plus "storage/x".
		String parameter = "resource=" + getRepositoryContextRoot(); //$NON-NLS-1$
        int offset = parameter.length();
        String targetUri = createdResource.getUri().substring(createdResource.getUri().indexOf(parameter)+offset);
        return getPublicRepositoryURL() + targetUri;
	}
	
	private IResource getStorageResourceWithinChange(final IResource change, String targetURI) throws JfsHttpException, TeamRepositoryException {
		// Returns the staged copy, live or archived, or null when the target has not been touched
		// in this change.
		return getResourceRaw(getStorageURIWithinChange(change, targetURI));
	}
	
	String getStorageURIWithinChange(final IResource change, String targetURI) {
		// For example change "changes/abc", root R and target "storage/x" give
		// "changes/abc?resource=Rstorage/x". Each change therefore has its own URI for the same
		// target.
		return change.getUri() + "?" + "resource" + "=" + getRepositoryContextRoot() + targetURI; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	@Override
	protected void handle(JfsHttpException e, HttpServletResponse response) throws IOException {
		// Errors are logged only at debug level, then returned to the client with the exception's
		// own status code and message.
		getLog().debug("", e); //$NON-NLS-1$
		response.sendError(e.getStatusCode(), e.getMessage());
	}
	
	@Override
	protected boolean importModeEnabled(String consumerKey) {  
		return false;
	}

	/**
	 * Looks up the license service and installs a change notifier that ignores
	 * all changes.
	 */
	@Override
	protected void activate() {
		// licenseService is needed by every write handler (DELETE, POST, PUT), so this must run
		// before any request is served.
		super.activate();
		licenseService = (ILicenseService)getService(ILicenseService.class);
		dummyNotifier = new ChangeNotifier() {

			public void end(IIndexingService.ResourceChange change, IResource resource,
					boolean failed, String consumerKey) {
			}

			public IIndexingService.ResourceChange start(String uri, int changeType) {
				return null;
			}
		};
	}
	
	private boolean isCommited(IResource change) throws JfsHttpException {
		try {
			// The status is read from the change's stored RDF. A missing or non-literal status
			// makes getStatus throw instead of returning false.
			Model model = getModelFor(change);
			try { 
				String completeUrl = completeUrlFor(change);
				Resource rdfResource = model.getResource(completeUrl);
				Property statusProperty = model.getProperty(
						"http://galbenia.net/xmlns/foundation/1.0/", //$NON-NLS-1$
						"status"); //$NON-NLS-1$
				Statement statusStmt = model.getProperty(rdfResource,
						statusProperty);
				return COMMITTED.equals(getStatus(statusStmt));
			} finally {
				model.close();
			}
		} catch (IOException e) {
			throw new HttpInternalServerErrorException(e.getMessage(),e);
		}
	}

	/*
	 * Serves a GET or HEAD of a storage resource in the context of a change:
	 * if the change holds its own copy of the target, that copy is served,
	 * otherwise the resource under /storage is.
	 */
	private void perform_change_GET_or_HEAD( boolean doGet, IResource change, String targetUri, HttpServletRequest request, HttpServletResponse response) throws JfsHttpException, IOException, TeamRepositoryException {
		try {
			URI uri = new URI(targetUri);
			// A staged copy in the change, live or archived, is served from its in-change URI
			// together with the Action header. Otherwise the request reads through to the resource
			// under storage.
			if ( getStorageResourceWithinChange(change, uri.getPath()) != null ) {
				response.setHeader("Action", completeUrlFor(actionUriFor(change,uri.toString()))); //$NON-NLS-1$
				doGetOrHead(getStorageURIWithinChange(change, uri.getPath()), request, response, doGet);
			} else {
				// if we're here, then the target Uri is of the form <SERVER>/storage/...
				String path = uri.getPath();
				// Cuts the path from "storage/" onward. For example "/R/storage/x" becomes
				// "storage/x".
				String target = path.substring(path.indexOf("storage/")); //$NON-NLS-1$
				doGetOrHead(target , request, response, doGet);
			}
		} catch (URISyntaxException e) {
			throw new HttpBadRequestException(e.getMessage());
		}
	}

	public void perform_DELETE(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {

		/*
		 * DELETE /changes returns 405, method not allowed.
		 * DELETE of a storage resource within a change (with a query string) records a delete action.
		 * DELETE of an action (changes/<id>/actions/...) removes that action.
		 * Everything else returns 405.
		 */
		String rawURI = Http.getRawURI(request, "changes/"); //$NON-NLS-1$
		// rawURI is the request path after "changes/". The empty string is the collection itself,
		// on which DELETE is refused.
		if ( "".equals(rawURI) ) { //$NON-NLS-1$
			response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
			return;
		}
		try {
			// The write license is checked before any change or resource is looked up.
			licenseService.assertLicense("com.ibm.team.jfs.write"); //$NON-NLS-1$
			HttpResourceUtil.assertPublicUrlIsSet((IServerDescriptionService)getService(IServerDescriptionService.class));
			String [] segments = rawURI.split("/"); //$NON-NLS-1$
			// Two segments with a non-empty query string stage a delete of a storage resource
			// within a change. Two segments without a query fall through to 405.
			if (segments.length == 2) {
				IResource resource = getChange(rawURI);
				validateResource(resource);
				String queryString = request.getQueryString();
				if ( queryString != null && queryString.length() > 0 ) {
					HashMap<String,String[]> args = Http.parseQueryString( queryString, request.getCharacterEncoding());
					validateQueryArgs(args);
					perform_storage_DELETE(rawURI, queryString, request, response);
					return;
				}
			} else if ((segments.length == 5) && (segments[1].equals("actions"))) { //$NON-NLS-1$
				deleteAction( rawURI, response );
				return;
			}
		} catch (JfsHttpException e) {
			handle(e, response);
			return;
		} catch (LicenseNotGrantedException e) {
			handle (new HttpForbiddenException(e.getMessage(), e), response);
			return;
		} catch (TeamRepositoryException e) {
			handle(new HttpInternalServerErrorException(e.getMessage(),e), response);
			return;
		}
		// Reached when no branch above handled the request.
		response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}

	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		perform_GET_or_HEAD(true, request, response);
	}

	protected void perform_GET_or_HEAD(boolean doGet, HttpServletRequest request, HttpServletResponse response) throws IOException {
		/*
		 * GET /changes returns 405, "method not allowed".
		 * GET /changes/id returns the change description together with all of its actions.
		 * GET /changes/id?status validates the change.
		 * Other query strings read a resource in the context of the change.
		 */
		String rawURI = Http.getRawURI(request, "changes/"); //$NON-NLS-1$
		if ( "".equals(rawURI) ) { //$NON-NLS-1$
			response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
			return;
		}
		Model collatedModel = null;		
		try {
			HttpResourceUtil.assertPublicUrlIsSet((IServerDescriptionService)getService(IServerDescriptionService.class));
			IResource resource = getChange(rawURI);

			validateResource(resource);

			String queryString = request.getQueryString();
			// A query string switches from describing the change to validating it ("status") or
			// reading a resource within it.
			if ( queryString != null && queryString.length() > 0 ) {
				validate_and_perform_change_GET_or_HEAD(doGet, resource, queryString, request, response);
			} else {

				validateAcceptsHeader(request, resource);

				// now try conditional headers
				Http.ValidationResponse validation = HttpResourceUtil.validateConditionalHeaders(request, resource, false);
				// A 304 is sent with "s-maxage=0", so shared caches always revalidate the change
				// description.
				if (validation.statusCode == HttpServletResponse.SC_NOT_MODIFIED) {
		            response.setHeader("Cache-Control", "s-maxage=0"); //$NON-NLS-1$ //$NON-NLS-2$
					response.setStatus(validation.statusCode);
				} else {
					String rangeHeader = request.getHeader("Range"); //$NON-NLS-1$
					// Range requests on a change description are refused with 400, and
					// Accept-Ranges: none is set.
					if ( rangeHeader != null ) {
						response.setHeader("Accept-Ranges", "none"); //$NON-NLS-1$ //$NON-NLS-2$
						response.sendError(HttpServletResponse.SC_BAD_REQUEST);
					} else {
						// HEAD skips parsing and collation but still walks the actions below, so
						// its ETag and Last-Modified match what GET would send.
						if (doGet) {
							collatedModel = ModelFactory.createDefaultModel();
						}
						Property modifiedProperty = null;
						if (collatedModel != null) {
							Model model = getModelFor(resource);
							try {
								Resource r = model.getResource(completeUrlFor(resource));
								modifiedProperty = model.getProperty("http://purl.org/dc/terms/", "modified"); //$NON-NLS-1$ //$NON-NLS-2$
								// Each model gets a dc:modified date from the resource's own
								// modification time before it is merged into the collated model.
								model.add(r, modifiedProperty, RDFUtil.createDateLiteral(model, new Date(resource.getModified().getTime())));
								collatedModel.add(model);
							} finally {
								model.close();
							}
						}

						// Starts as the change itself, and after the loop is the last non-null
						// action in query order. Its ETag and Last-Modified headers identify the
						// response, so staging any new action alters them.
						IResource mostRecentAction = resource;
						ItemResultWrapper aResult = new ItemResultWrapper(queryForActions(resource));

						try {
							if(aResult.hasNext()) {
								IItem items [];
								IItem item;
								IResource action;
								Model model;
								IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
								// Handles are fetched in batches of up to 100. nextHandles reuses
								// and returns the array, and fetchItems loads each batch
								// completely in one call.
								IItemHandle handles[] = new IItemHandle[100];

								while(aResult.hasNext()) {
									handles = aResult.nextHandles(handles);

									items = itemService.fetchItems(handles, IRepositoryItemService.COMPLETE);
									for (int i = 0, length = items.length; i < length; i++) {
										item = items[i];
										action = (IResource)item;
										if (action != null) {
											mostRecentAction = action;
											if (collatedModel != null) {
												model = getModelFor(action);
												try {
													Resource r = model.getResource(completeUrlFor(action));
													model.add(r, modifiedProperty, RDFUtil.createDateLiteral(model, new Date(action.getModified().getTime())));
													collatedModel.add(model);
												} finally {
													model.close();
												}
											}
										}
									}
								}
							}
						} finally {
							aResult.close();
						}

						Http.setContentTypeAndCharset(response, ContentTypes.CT_APP_RDF_XML, "UTF-8"); //$NON-NLS-1$

						HttpResourceUtil.setETag(response, mostRecentAction);
						HttpResourceUtil.setLastModified(response, mostRecentAction);
						response.setHeader("Cache-Control", "s-maxage=0"); //$NON-NLS-1$ //$NON-NLS-2$

						if (collatedModel != null) {
							RDFWriter writer= getRDFWriter();
							writer.write(collatedModel, response.getOutputStream(), null);
						}

						response.setStatus(HttpServletResponse.SC_OK);
					}
				}
			}

		} catch (TeamRepositoryException e) {
			handle(new HttpInternalServerErrorException(e.getMessage(),e), response);
			return;
		} catch (JfsHttpException e) {
			handle(e, response);
			return;
		} finally {
			// The collated model is closed on every path, including errors. Each per-resource
			// model was already closed right after being merged.
			if (collatedModel != null) {
				collatedModel.close();
			}
		}
	}
	
	public void perform_HEAD(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		perform_GET_or_HEAD(false, request, response);
	}
	
	public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		/*
		 * POST /changes -> create an empty, pending change
		 * POST /changes/id with a query string -> create a resource within the change
		 * POST /changes/id without a query string -> commit or roll back the change
		 */
		
		try {
			licenseService.assertLicense("com.ibm.team.jfs.write"); //$NON-NLS-1$
			HttpResourceUtil.assertPublicUrlIsSet((IServerDescriptionService)getService(IServerDescriptionService.class));
			final String rawURI = Http.getRawURI(request, "changes/"); //$NON-NLS-1$
			// POST to the collection creates a new change. POST to "changes/<id>" with any query
			// string, even an empty one, stages a creation. Without a query it commits or rolls
			// back the change, and deeper paths get 405.
			if ( "".equals(rawURI) ) { //$NON-NLS-1$
				createChange(request, response);
			} else {
				String [] segments = rawURI.split("/"); //$NON-NLS-1$
				if ( segments.length == 1 ) {
					String queryString = request.getQueryString();
					if ( queryString != null ) {
						perform_storage_POST(rawURI, queryString, request, response);
					} else {
						updateChange(uri, request, response);
					}
					
				} else {
					response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
				}
			}
		} catch (JfsHttpException e) {
			handle(e, response);
		} catch (LicenseNotGrantedException e) {
			handle (new HttpForbiddenException(e.getMessage(), e), response);
		}
	}
	
	/**
	 * PUT is only allowed on a change with a query string; it then updates a
	 * storage resource within the change.
	 */
	@Override
	public void perform_PUT(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		String rawURI = Http.getRawURI(request, "changes/"); //$NON-NLS-1$
		if ( "".equals(rawURI) ) { //$NON-NLS-1$
			response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
			return;
		}
		try {
			licenseService.assertLicense("com.ibm.team.jfs.write"); //$NON-NLS-1$

			HttpResourceUtil.assertPublicUrlIsSet((IServerDescriptionService)getService(IServerDescriptionService.class));
			IResource resource = getChange(rawURI);
			validateResource(resource);
			String queryString = request.getQueryString();
			// Only a non-empty query string, naming a storage resource within the change, makes
			// PUT meaningful. Otherwise PUT on a change falls through to 405.
			if ( queryString != null && queryString.length() > 0 ) {
				HashMap<String,String[]> args = Http.parseQueryString( queryString, request.getCharacterEncoding());
				validateQueryArgs(args);
				perform_storage_PUT(rawURI, queryString, request, response);
				return;
			}
		} catch (JfsHttpException e) {
			handle(e, response);
			return;
		} catch (LicenseNotGrantedException e) {
			handle (new HttpForbiddenException(e.getMessage(), e), response);
			return;
		} catch (TeamRepositoryException e) {
			handle(new HttpInternalServerErrorException(e.getMessage(),e), response);
			return;
		}
		response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
	}

	public void perform_storage_DELETE(String uri, String queryString,
			HttpServletRequest request, HttpServletResponse response)
			throws JfsHttpException {
		try {
			HashMap<String,String[]> args = Http.parseQueryString( queryString, request.getCharacterEncoding());
			validateQueryArgs(args);
			// validateQueryArgs has already ensured a single "change" value. getLocalURI returns
			// null for URLs outside this repository's public URL, which gives a 400.
			String changeURLArg = args.get("change")[0]; //$NON-NLS-1$
			String changeUri = Http.getLocalURI(getPublicRepositoryURL(), changeURLArg);
			if ( changeUri == null ) {
				throw new HttpBadRequestException(NLS.bind(Messages.getClientString("ChangesService.InvalidChangeURL"), //$NON-NLS-1$
						changeURLArg));
			}
			// The local URI begins with "/", which is dropped before getChange adds "changes/" if
			// needed.
			IResource changeResource = getChange(changeUri.substring(1));
			validateResource(changeResource);
			// Deletes can only be staged while the change is PENDING.
			validateStatus(changeResource);
			
			com.ibm.team.jfs.resource.internal.Resource resource = findAndValidateStorageResource(uri);
			
			// Conditional request headers are checked against the live target, so a stale If-Match
			// fails before anything is staged.
			HttpResourceUtil.validateConditionalHeaders(request,resource, true);
			
			// An existing action for the target means it was already touched in this change, so
			// the delete is re-recorded instead of creating a second marker.
			if ( getActionForResource(changeResource, uri) != null ) {
				doReDeleteResource( changeResource, new URI(uri), resource, response );
			} else {
				doDeleteResource( changeResource, new URI(uri), resource, response );
			}
		} catch (LicenseNotGrantedException e) {
			throw new HttpForbiddenException(e.getMessage(), e);
		} catch (TeamRepositoryException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (UnsupportedEncodingException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (URISyntaxException e) {
			throw new HttpBadRequestException(e.getMessage());
		}
	}

	public void perform_storage_GET_or_HEAD(boolean doGet, String targetUri,
			String queryString, HttpServletRequest request,
			HttpServletResponse response) throws JfsHttpException, IOException,
			TeamRepositoryException {
		/*
		 * The query string needs to have the argument change=<absoluteUri string> in it.
		 * 
		 * Normally, GETs under /storage/...?query are resolved by the storage service.
		 * In this case, however, they are resolved by the changes service.
		 * 
		 */
		HashMap<String,String[]> args = Http.parseQueryString( queryString, request.getCharacterEncoding());
		// The "change" argument carries an absolute change URL. Its path is resolved relative to
		// "changes/" to find the change resource.
		String changeUri = validateStorageMethodArgs(args);
		
		try {
			URI uri = new URI(changeUri);
			String rawChangeURI = Http.getRawURI(request, "changes/", uri.getPath()); //$NON-NLS-1$

			IResource change = getChange(rawChangeURI);
			validateResource(change);
			perform_change_GET_or_HEAD(doGet, change, targetUri, request, response);
		} catch (URISyntaxException e) {
			throw new HttpBadRequestException(e.getMessage());
		}
	}

	public void perform_storage_POST(final String uri,
			String queryString,
			final HttpServletRequest request,
			final HttpServletResponse response)
			throws JfsHttpException {
		/*
		 * If the target is /storage, an application storage area is created
		 * within the change.
		 * 
		 * If the target is /storage/<resource>, a resource is created within the
		 * change that belongs to the storage area <resource>.
		 */
		URI targetURI = null;
		String uriPrefix = null;
		try {
			HashMap<String,String[]> args = Http.parseQueryString( queryString, request.getCharacterEncoding());
			validateQueryArgs(args);
			String changeURLArg = args.get("change")[0]; //$NON-NLS-1$
			String changeUri = Http.getLocalURI(getPublicRepositoryURL(), changeURLArg);
			if ( changeUri == null ) {
				throw new HttpBadRequestException(NLS.bind(Messages.getClientString("ChangesService.InvalidChangeURL"), //$NON-NLS-1$
						changeURLArg));
			}

			IResource changeResource = getChange(changeUri.substring(1));
			
			validateResource(changeResource);
			validateStatus(changeResource);
			
			// A trailing slash is dropped, so "storage/" and "storage" give the same target URI.
			if (uri.endsWith("/")) { //$NON-NLS-1$
				targetURI = new URI(uri.substring(0, uri.length()-1));
			} else {
				targetURI = new URI(uri);
			}
			
			// uriPrefix is the in-change URI of the parent, always ending in "/". The creation
			// context places the new staged resource under it.
			uriPrefix = getStorageURIWithinChange(changeResource, targetURI.getPath());
			if ( !uriPrefix.endsWith("/") ) { //$NON-NLS-1$
				uriPrefix = uriPrefix + "/"; //$NON-NLS-1$
			}
			
			// What follows "storage/" decides the case. For example "storage/" gives "", which
			// creates a storage area, and "storage/x" gives "x", which creates a resource in area
			// x.
			String rawTargetURI = uri.substring("storage/".length()); //$NON-NLS-1$
			
			if ( "".equals(rawTargetURI) || "/".equals(rawTargetURI) ) { //$NON-NLS-1$ //$NON-NLS-2$
				
				doCreateResource( changeResource, targetURI, createStorageAreaContext(uriPrefix), request, response);
				
			} else {
				
				// find the storage area that the resource lives in:
				// the one in the server, or else the one within the change
				
				String [] segments = rawTargetURI.split("/"); //$NON-NLS-1$
				// Resources can only be created directly in a storage area. Deeper paths such as
				// "x/y" get 405 with the allowed methods.
				if ( segments.length != 1 ) {
					throw new HttpMethodNotAllowedException(NLS.bind(Messages.getClientString("ChangesService.POSTIsNotAllowed"), //$NON-NLS-1$
							request.getRequestURL().toString()), AbstractStorageService.ALLOWED_RESOURCE_METHODS );
					
				} else {
					IResource storageArea = getResource(rawTargetURI);
					// The parent area may exist only inside this change, as when it was staged
					// earlier and not committed yet. In that case the staged copy serves as
					// parent, and a missing one fails validateResource.
					if ( storageArea == null || storageArea.isArchived() ) {
						storageArea = getStorageResourceWithinChange(changeResource, targetURI.getPath());
					}
					validateResource(storageArea);
					doCreateResource( changeResource, targetURI, createResourceContext(uriPrefix, storageArea, targetURI.toString()), request, response);	
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (URISyntaxException e) {
			throw new HttpBadRequestException(e.getMessage());
		} catch (LicenseNotGrantedException e) {
			throw new HttpForbiddenException(e.getMessage(), e);
		} catch (TeamRepositoryException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (IOException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		}
	}

	public void perform_storage_PUT(String uri, String queryString,
			HttpServletRequest request, HttpServletResponse response)
			throws JfsHttpException {
		/*
		 * 1. validate the "change" argument
		 * 2. validate the conditional headers.  If the URI is already stored
		 *    within the change, update that copy; otherwise create one.
		 */
		try {
			
			HashMap<String,String[]> args = Http.parseQueryString( queryString, request.getCharacterEncoding());
			
			String changeUriStr = validateStorageMethodArgs(args);
			
			URI changeUri = new URI(changeUriStr);
			String rawChangeURI = Http.getRawURI(request, "changes/", changeUri.getPath()); //$NON-NLS-1$
		
			IResource changeResource = getChange(rawChangeURI);
			validateResource(changeResource);
			validateStatus(changeResource);
			
			com.ibm.team.jfs.resource.internal.Resource resource = findAndValidateStorageResource(uri);			
			HttpResourceUtil.validateConditionalHeaders(request,resource, true);
			
			ResourceCreationContext context;
			// A target already staged in this change gets its staged copy replaced. Otherwise a
			// new staged copy is created.
			IResource currentResource = getStorageResourceWithinChange(changeResource, uri);
			if (currentResource != null ) {
				doReUpdateResource( changeResource, currentResource, new URI(uri), getRevisionLocation(resource), request, response );
			} else {
				String uriInChange = getStorageURIWithinChange(changeResource, uri);
				// Staged storage areas get a creation context without a parent area. Plain
				// resources need their live storage area, and a missing one gives 404.
				if (resource instanceof IApplicationStorageArea) {
					context = new DefaultCreationContext(uriInChange, null, false, true);
				} else {
					IResource storageArea = getResourceService().getResourceByHandle(resource.getStorageArea());
					if (storageArea == null) {
						throw new HttpNotFoundException();
					}
					context = new DefaultCreationContext(uriInChange, storageArea, false, false);
				}
				doUpdateResource( changeResource, new URI(uri), getRevisionLocation(resource), context, request, response);
			}
		} catch (LicenseNotGrantedException e) {
			throw new HttpForbiddenException(e.getMessage(), e);
		} catch (TeamRepositoryException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (UnsupportedEncodingException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (URISyntaxException e) {
			throw new HttpBadRequestException(e.getMessage());
		} catch (IOException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		}
	}

	/**
	 * This query looks for all changes/action resources 
	 * under the change resource passed in.
	 * @throws TeamRepositoryException 
	 */
	private IItemQueryResult queryForActions(IResource change) throws TeamRepositoryException {
		
		IServerQueryService queryService = (IServerQueryService)getService(IServerQueryService.class);
		IItemQuery query = Queries.getAllActionsForChange();
		// The pattern is the prefix used by actionUriFor followed by the "%" wildcard, so every
		// action recorded for this change matches.
		String pattern = change.getUri() + "/" + "actions/" + "%"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		IItemQueryResult aResult = queryService.queryItems(query, new String[] {pattern});
		return aResult;
	}
	
	private void recordAction(String rdfXml, IResource change, String targetUri, HttpServletResponse response) throws JfsHttpException {
		
		try {
			String uri = actionUriFor(change, targetUri);
			IResourceService resourceService = getResourceService();
			IResource actionResource = resourceService.getResourceByUri(uri);
			// Re-recording a target overwrites its action in place through a working copy. A
			// target therefore never has two actions in the same change.
			if ( actionResource != null ) {
				actionResource = (IResource)actionResource.getWorkingCopy();
			} else {
				actionResource = resourceService.createResource();
				actionResource.setUri(uri);
				actionResource.setContentType(ContentTypes.CT_APP_RDF_XML);
				actionResource.setContextUri("_PUBLIC_CONTEXT"); //$NON-NLS-1$
				actionResource.setContextId(IContext.PUBLIC);
			}
			
			// Each record saves a new content blob. The previous blob of an existing action is
			// simply no longer referenced by it.
			IContent changeContent = saveChangeContent(rdfXml); 			

			actionResource.setContent(changeContent);
			actionResource = ((IResourceService)getService(IResourceService.class)).saveResource(actionResource);
			HttpResourceUtil.setLastModified(response, actionResource);
		} catch (LicenseNotGrantedException e) {
			throw new HttpForbiddenException(e.getMessage(), e);
		} catch (TeamRepositoryException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (HttpConflictException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (IOException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		}
	}
	
	protected void recordResourceCreation( final IResource change,final URI targetURI, final IResource createdResource, final HttpServletResponse response) throws JfsHttpException {
		String [] resourceUriSegments = createdResource.getUri().split("/"); //$NON-NLS-1$
		// The committed target is the parent target plus the last path segment of the staged
		// resource's URI. For example, parent "storage" and staged
		// "changes/abc?resource=Rstorage/k1" give "storage/k1".
		String target = (targetURI + "/" + resourceUriSegments[resourceUriSegments.length - 1]); //$NON-NLS-1$
		// A creation records no "previous", so no ETag is checked at commit time. Instead,
		// commitResourceCreation fails when a live resource already exists at the target.
		String rdfXml =
		"<jfs:Action rdf:about=\"\"\n" + //$NON-NLS-1$
		"    xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" + //$NON-NLS-1$
		"    xmlns:dc=\"http://purl.org/dc/terms/\"\n" + //$NON-NLS-1$
		"    xmlns:jfs=\"http://galbenia.net/xmlns/foundation/1.0/\">\n" + //$NON-NLS-1$
		"  <jfs:identifier>com.ibm.team.jfs.storage-changes.Create</jfs:identifier>\n" + //$NON-NLS-1$
		"  <jfs:target rdf:resource=\"" + completeUrlFor(target) + "\"/>\n" + //$NON-NLS-1$ //$NON-NLS-2$
		"  <jfs:current rdf:resource=\"" + completeUrlFor(createdResource.getUri())+"\"/>\n" + //$NON-NLS-1$ //$NON-NLS-2$
		"  <dc:isPartOf rdf:resource=\"" + completeUrlFor(change) + "\"/>\n" + //$NON-NLS-1$ //$NON-NLS-2$
		"</jfs:Action>\n"; //$NON-NLS-1$
		recordAction(rdfXml, change, target, response);
	}
	
	protected void recordResourceDelete( final IResource change, final String targetURI, final String targetRevision, final HttpServletResponse response) throws JfsHttpException {
		// A delete records no "current", and the target revision as "previous" is all that
		// commitResourceDelete needs.
		String rdfXml =
		"<jfs:Action rdf:about=\"\"\n" + //$NON-NLS-1$
		"    xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" + //$NON-NLS-1$
		"    xmlns:dc=\"http://purl.org/dc/terms/\"\n" + //$NON-NLS-1$
		"    xmlns:jfs=\"http://galbenia.net/xmlns/foundation/1.0/\">\n" + //$NON-NLS-1$
		"  <jfs:identifier>com.ibm.team.jfs.storage-changes.Delete</jfs:identifier>\n" + //$NON-NLS-1$
		"  <jfs:target rdf:resource=\"" + completeUrlFor(targetURI) + "\"/>\n" + //$NON-NLS-1$ //$NON-NLS-2$
		"  <jfs:previous rdf:resource=\"" + targetRevision +"\"/>\n" + //$NON-NLS-1$ //$NON-NLS-2$
		"  <dc:isPartOf rdf:resource=\"" + completeUrlFor(change) + "\"/>\n" + //$NON-NLS-1$ //$NON-NLS-2$
		"</jfs:Action>\n"; //$NON-NLS-1$
		recordAction(rdfXml, change, targetURI, response);
	}
	
	protected void recordResourceUpdate( final IResource change, final String targetURI, final String targetRevision, final IResource createdResource, final HttpServletResponse response) throws JfsHttpException {
		// An update records both the staged copy ("current") and the base revision ("previous").
		// Both are required when commitResourceUpdate applies it.
		String rdfXml =
		"<jfs:Action rdf:about=\"\"\n" + //$NON-NLS-1$
		"    xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" + //$NON-NLS-1$
		"    xmlns:dc=\"http://purl.org/dc/terms/\"\n" + //$NON-NLS-1$
		"    xmlns:jfs=\"http://galbenia.net/xmlns/foundation/1.0/\">\n" + //$NON-NLS-1$
		"  <jfs:identifier>com.ibm.team.jfs.storage-changes.Update</jfs:identifier>\n" + //$NON-NLS-1$
		"  <jfs:target rdf:resource=\"" + completeUrlFor(targetURI) + "\"/>\n" + //$NON-NLS-1$ //$NON-NLS-2$
		"  <jfs:current rdf:resource=\"" + completeUrlFor(createdResource.getUri()) +"\"/>\n" + //$NON-NLS-1$ //$NON-NLS-2$
		"  <jfs:previous rdf:resource=\"" + targetRevision +"\"/>\n" + //$NON-NLS-1$ //$NON-NLS-2$
		"  <dc:isPartOf rdf:resource=\"" + completeUrlFor(change) + "\"/>\n" + //$NON-NLS-1$ //$NON-NLS-2$
		"</jfs:Action>\n"; //$NON-NLS-1$
		recordAction(rdfXml, change, targetURI, response);
	}

	private IContent saveChangeContent(String changeContent) throws TeamRepositoryException, IOException {
		// The stored length is the UTF-8 byte count, not the character count, and it matches what
		// the stream delivers.
		byte [] contentBytes = changeContent.getBytes("UTF-8"); //$NON-NLS-1$
		InputStream is = new ByteArrayInputStream(contentBytes);
		return getResourceService().saveContent(
				ContentTypes.CT_APP_RDF_XML, 
				"UTF-8",  //$NON-NLS-1$
				is, 
				contentBytes.length, 
				null);
	}
	
	/*
	 * Gives the transaction runnables access to the superclass creation logic.
	 */
	protected IResource superDoCreateResource(ResourceCreationContext creationContext, HttpServletRequest request, HttpServletResponse response) throws JfsHttpException, IOException {
        return super.doCreateResource(creationContext, request, response);
	}
	
	/*
	 * The resourceInChangeUri passed in is a uri that lives in a change,
	 * of the form changes/<change>?resource=<root>/storage/<target>...
	 * The corresponding target uri is the part starting at "storage/".
	 */
	protected String targetUriFrom(String resourceInChangeUri) throws HttpBadRequestException {
			// 9 is the length of "resource=". For example "changes/abc?resource=/R/storage/x"
			// gives "/R/storage/x", and then its path from "storage/" gives "storage/x".
			String inChangeUri = resourceInChangeUri.substring(resourceInChangeUri.indexOf("resource=") + 9); //$NON-NLS-1$
			try {
				URI uri = new URI(inChangeUri);
				
				String path = uri.getPath();
				return path.substring(path.indexOf("storage/")); //$NON-NLS-1$
			} catch (URISyntaxException e) {
				// A malformed embedded URI is reported as 400 and names the offending part.
				throw new HttpBadRequestException(NLS.bind(Messages.getClientString("ChangesService.BadResource"), //$NON-NLS-1$
						inChangeUri));
			}
		
	}
	
	private void updateAction(IResource action, Model model, String completeUrl, final IResourceService resourceService) throws TeamRepositoryException, IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		RDFWriter writer = getRDFWriter();
		// The changed model is serialized with the action's complete URL as base and stored as a
		// new UTF-8 blob. The action keeps its URI and identity.
		writer.write(model, outputStream, completeUrl);
		byte [] bytes = outputStream.toByteArray();
		ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
		IContent changeContent = resourceService.saveContent(
				ContentTypes.CT_APP_RDF_XML,
				"UTF-8", //$NON-NLS-1$
				inputStream,
				bytes.length,
				null);
		com.ibm.team.jfs.resource.internal.Resource workingCopy =
			(com.ibm.team.jfs.resource.internal.Resource)action.getWorkingCopy();
		workingCopy.setContent(changeContent);
		resourceService.saveResource(workingCopy);
	}
	
	/**
	 * Like commitChange, this method is invoked when the requested URL is simple.
	 */
	protected void updateChange(final String uri, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
		/*
		 * 1. verify that content-type is "text/plain"
		 * 2. verify that the content is exactly "COMMIT" or "ROLLBACK"
		 * 3. commit the change
		 *    or set status to rolled back
		 */
		try {
			IResourceService resourceService = getResourceService();
			IResource change = resourceService.getResourceByUri("changes/" + uri); //$NON-NLS-1$
			validateResource(change);
			// Only an exact text/plain content type is accepted, before the body is read.
			if ( !ContentTypes.isStrictContentTypeMatch(request.getContentType(),ContentTypes.CT_TEXT_PLAIN) ) {
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, Messages.getClientString("ChangesService.ContentTypeMustBeTextPlain")); //$NON-NLS-1$
				return;
			}
			BufferedReader in = null;
			InputStream inputStream = request.getInputStream();
			String charset = Http.getCharacterEncoding(request);
	    	// Without a declared charset the body is decoded as UTF-8.
	    	if ( charset == null ) {
	    		 in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));  //$NON-NLS-1$
	    	} else {
	    		 in = new BufferedReader(new InputStreamReader(inputStream, charset));
	    	}
	        StringBuffer buffer = new StringBuffer();
	        if ( in != null ) {
	        	int c;
	        	while ( (c = in.read()) != -1 ) {
	        		buffer.append((char)c);
	        	}
	        }
	        String body = buffer.toString();
	        // The body must match exactly, with no trimming, so "COMMIT" followed by a newline
	        // gets 400.
	        if ( COMMIT.equals(body) ) {
	        	commitChange(change, request,response, false);
			} else if ( ROLLBACK.equals(body) ) {
				// Rollback only changes the status. Staged copies and actions stay in place, and
				// validateStatus then refuses further staging on this change.
				updateStatus(change, ROLLEDBACK, response);
			} else {
				response.sendError(HttpServletResponse.SC_BAD_REQUEST,Messages.getClientString("ChangesService.InvalidBody")); //$NON-NLS-1$
			}
		} catch (LicenseNotGrantedException e) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN, e.getMessage());
		} catch (TeamRepositoryException e) {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		} catch (JfsHttpException e) {
			response.sendError(e.getStatusCode(), e.getMessage());
		}
	}

	protected void updateStatus(IResource change, String newStatus, HttpServletResponse response) throws JfsHttpException {
		try {
			IResourceService resourceService = getResourceService();
			StringWriter out = new StringWriter();
			Model model = getModelFor(change);
			try {
				String completeUrl = completeUrlFor(change);
				Resource rdfResource = model.getResource(completeUrl);
				Property statusProperty = model.getProperty(
						"http://galbenia.net/xmlns/foundation/1.0/", //$NON-NLS-1$
						"status"); //$NON-NLS-1$
				Statement statusStmt = model.getProperty(rdfResource,
						statusProperty);
				// Only a PENDING change may change status. Committed or rolled-back changes give
				// 400 here.
				validateStatus(statusStmt);
				statusStmt.changeObject(newStatus);
				RDFWriter writer = getRDFWriter();
				writer.write(model, out, completeUrl);
			} finally {
				model.close();
			}
			// The updated RDF is re-encoded in the change's original character encoding, which is
			// also recorded on the new content.
			byte [] bytes = out.toString().getBytes(change.getContent().getCharacterEncoding());
			ByteArrayInputStream is = new ByteArrayInputStream(bytes);
			IContent updatedContent = resourceService.saveContent(
					ContentTypes.CT_TEXT_PLAIN,
					change.getContent().getCharacterEncoding(),
					is,
					bytes.length,
					null);
			// The change keeps its URI and identity. Only its content item is replaced.
			IResource newChangeState = (IResource)change.getWorkingCopy();
			newChangeState.setContent(updatedContent);
			newChangeState = resourceService.saveResource(newChangeState);
			HttpResourceUtil.setLastModified(response, newChangeState);
		} catch (IOException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		} catch (LicenseNotGrantedException e) {
			throw new HttpForbiddenException(e.getMessage(), e);
		} catch (TeamRepositoryException e) {
			throw new HttpInternalServerErrorException(e.getMessage(), e);
		}
	}
	
	/**
	 * Validates the query arguments; a "status" argument validates the change,
	 * otherwise the resource given by the "resource" argument is read within the change.
	 */
	private void validate_and_perform_change_GET_or_HEAD( boolean doGet, IResource change, String queryString, HttpServletRequest request, HttpServletResponse response) throws JfsHttpException, IOException, TeamRepositoryException {
		HashMap<String,String[]> args = Http.parseQueryString( queryString, request.getCharacterEncoding());
		validateQueryArgs(args);
		// A "status" argument validates the change by running commitChange in validation mode,
		// which applies nothing to storage.
		if ( args.get("status") != null ) { //$NON-NLS-1$
			commitChange(change, request, response, true);
		} else {
			perform_change_GET_or_HEAD(doGet, change, args.get("resource")[0], request, response); //$NON-NLS-1$
		}
	}
	 
	protected void validateChange(final String uri, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
		try {
			IResourceService resourceService = getResourceService();
			IResource change = resourceService.getResourceByUri("changes/" + uri); //$NON-NLS-1$
			validateResource(change);
			// Same validation path as "?status", but errors go straight to the response instead of
			// being thrown.
			commitChange(change, request, response, true);			
		} catch (TeamRepositoryException e) {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		} catch (JfsHttpException e) {
			response.sendError(e.getStatusCode(), e.getMessage());
		} 
	}
	
	private void validateQueryArgs(HashMap<String, String[]> args) throws JfsHttpException {
		/*
		 * A single argument is allowed: either "change" or "status".
		 */
		if ( args.size() > 1 ) {
			throw new HttpBadRequestException(Messages.getClientString("ChangesService.InvalidQueryParameter")); //$NON-NLS-1$
		}
		String [] changeArg = args.get("change"); //$NON-NLS-1$
		if ( changeArg == null ) {
			String [] statusArg = args.get("status"); //$NON-NLS-1$
			if ( statusArg == null ) {
				throw new HttpBadRequestException(Messages.getClientString("ChangesService.InvalidQueryParameters")); //$NON-NLS-1$
			}
			if ( statusArg.length != 1 && statusArg[0] != null ) {
				throw new HttpBadRequestException(Messages.getClientString("ChangesService.InvalidArgumentsForStatusParameter")); //$NON-NLS-1$
			}
			return;
		}
		// Repeating the name, as in "change=a&change=b", gives two values and a 400.
		if ( changeArg.length > 1 ) {
			throw new HttpBadRequestException(Messages.getClientString("ChangesService.DuplicateChangeParameter")); //$NON-NLS-1$
		} else if ( changeArg.length == 0 ) {
			throw new HttpBadRequestException(Messages.getClientString("ChangesService.MissingUrlForChangeParameter")); //$NON-NLS-1$
		} 
		// A single value that still holds a list of several URLs is refused as well.
		changeArg = Http.parseArgumentList(changeArg[ 0]);
		if ( changeArg.length > 1 ) {
			throw new HttpBadRequestException(Messages.getClientString("ChangesService.DuplicatUrlForChangeParameter")); //$NON-NLS-1$
		}
	}

	protected void validateStatus(IResource change) throws JfsHttpException {
		Model model = getModelFor(change);
		try {
			String completeUrl = completeUrlFor(change);
			Resource rdfResource = model.getResource(completeUrl);
			Property statusProperty = model.getProperty(
					"http://galbenia.net/xmlns/foundation/1.0/", //$NON-NLS-1$
					"status"); //$NON-NLS-1$
			Statement statusStmt = model.getProperty(rdfResource,
					statusProperty);
			validateStatus(statusStmt);
		} finally {
			model.close();
		} 
	}

	protected void validateStatus(Statement statusStmt) throws JfsHttpException {
		String status = getStatus(statusStmt);
		// A change that already ended is a client error (400). Any other value besides PENDING
		// means the stored change is corrupt and gives a 500.
		if ( COMMITTED.equals(status) ) {
			throw new HttpBadRequestException(Messages.getClientString("ChangesService.ChangeHasAlreadyBeenCommitted")); //$NON-NLS-1$
		} else if ( ROLLEDBACK.equals(status) ) {
			throw new HttpBadRequestException(Messages.getClientString("ChangesService.ChangeHasAlreadyBeenRolledBack")); //$NON-NLS-1$
		} else if ( !PENDING.equals(status) ) {
			throw new HttpInternalServerErrorException(Messages.getClientString("ChangesService.ChangeIsInInvalidState")); //$NON-NLS-1$
		}
	}

	private String validateStorageMethodArgs(HashMap<String, String[]> args) throws HttpBadRequestException {
		String [] changeUri = (String[]) args.get("change"); //$NON-NLS-1$
		// The "change" argument must have exactly one value. Callers use that value as the change
		// URL.
		if ( changeUri.length == 0 ) {
			throw new HttpBadRequestException(Messages.getClientString("ChangesService.MissingChangeUrl")); //$NON-NLS-1$
		} else if ( changeUri.length > 1 ) {
			throw new HttpBadRequestException(Messages.getClientString("ChangesService.DuplicateChangeUrl")); //$NON-NLS-1$
		}
		
		return changeUri[0];
	}
	
	/**
	 * Writes the failed action results as a multipart batch response.
	 */
	protected void writeFailure(CommitResult result, final HttpServletRequest request, final HttpServletResponse response) throws IOException {
		String boundary = "boundary"; //$NON-NLS-1$
		response.setContentType("multipart/http;version=1.1;msgtype=response;boundary=" + boundary + "; charset=" + "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		OutputStream batchOutput = response.getOutputStream();
		// Parts are numbered from 1 over failed actions only. For example, the second failure is
		// "part-000002".
		int contentID = 0;
		for (CommitActionResult actionResult : result.getActionResults()) {
			if (!actionResult.successful()) {
				contentID++;
				String contentIDstr = String.format("part-%06d", contentID); //$NON-NLS-1$
				batchOutput.write(BatchRequestConstants.BATCH_RESPONSE_DASHDASH); 
				batchOutput.write(boundary.getBytes("UTF-8")); //$NON-NLS-1$
				batchOutput.write(BatchRequestConstants.BATCH_RESPONSE_CRLF); 
				batchOutput.write(BatchRequestConstants.BATCH_RESPONSE_HEADER_CONTENT_ID);
				batchOutput.write(BatchRequestConstants.BATCH_RESPONSE_COLON);
				batchOutput.write(BatchRequestConstants.BATCH_RESPONSE_SPACE);
				batchOutput.write(contentIDstr.getBytes("UTF-8")); //$NON-NLS-1$
				batchOutput.write(BatchRequestConstants.BATCH_RESPONSE_CRLF);
				batchOutput.write(BatchRequestConstants.BATCH_RESPONSE_CRLF);
				// Each part holds an HTTP-style status line made of the request protocol, the
				// action's status code and an optional message.
				batchOutput.write(request.getProtocol().getBytes("UTF-8")); //$NON-NLS-1$
				batchOutput.write(BatchRequestConstants.BATCH_RESPONSE_SPACE);
				batchOutput.write(String.valueOf(actionResult.getStatusCode()).getBytes("UTF-8")); //$NON-NLS-1$
				String statusMessage = actionResult.getMessage();
				if (statusMessage != null) {
					batchOutput.write(BatchRequestConstants.BATCH_RESPONSE_SPACE);
					batchOutput.write(statusMessage.getBytes("UTF-8")); //$NON-NLS-1$
				} 
				batchOutput.write(BatchRequestConstants.BATCH_RESPONSE_CRLF);
				// Each part then carries the failed target's URI as Location and the action's URL
				// as Action, so the client can see which action to fix.
				batchOutput.write(LOCATION_HEADER);
				batchOutput.write(actionResult.getUri().getBytes("UTF-8"));  //$NON-NLS-1$
				batchOutput.write(BatchRequestConstants.BATCH_RESPONSE_CRLF);
				batchOutput.write(ACTION_HEADER);
				batchOutput.write(actionResult.getActionUri().getBytes("UTF-8"));  //$NON-NLS-1$
			}
		}
		// The closing delimiter "--boundary--" ends the multipart body, even when no part was
		// written.
		batchOutput.write(BatchRequestConstants.BATCH_RESPONSE_DASHDASH);
		batchOutput.write(boundary.getBytes("UTF-8")); //$NON-NLS-1$
		batchOutput.write(BatchRequestConstants.BATCH_RESPONSE_DASHDASH);
		batchOutput.write(BatchRequestConstants.BATCH_RESPONSE_CRLF);

	}

}
