package com.ibm.team.connector.scm.client;

import com.ibm.rational.wvcm.interop.InteropUtilities;
import com.ibm.rational.wvcm.ri.impl.ControllableResourceImpl;
import com.ibm.rational.wvcm.ri.impl.PropValue;
import com.ibm.rational.wvcm.ri.impl.ResourceImpl;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import com.ibm.rational.wvcm.ri.srvc.SrvcResource;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IFileContentManager;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.util.LineDelimiterUtil;
import com.ibm.team.filesystem.common.util.LineDelimiterVerifier;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ContentStorageException;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.DisposableInputStreamProvider;
import com.ibm.team.repository.common.utils.ReaderToInputStream;
import com.ibm.team.repository.common.utils.TemporaryOutputStream;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceConnection.IConfigurationOp;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.content.AbstractVersionedContentManagerInputStreamProvider;
import com.ibm.team.scm.client.content.util.VersionedContentManagerByteArrayInputStreamPovider;
import com.ibm.team.scm.common.ContentHash;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.VersionedContentDeleted;
import com.ibm.team.scm.common.dto.IChangeSetSearchCriteria;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.wvcm.ControllableResource;
import javax.wvcm.ControllableResource.CheckinFlag;
import javax.wvcm.ControllableResource.CheckoutFlag;
import javax.wvcm.Location;
import javax.wvcm.PropertyNameList;
import javax.wvcm.PropertyNameList.PropertyName;
import javax.wvcm.PropertyRequestItem.PropertyRequest;
import javax.wvcm.Resource;
import javax.wvcm.Version;
import javax.wvcm.WorkspaceProvider;
import javax.wvcm.WvcmException;
import javax.wvcm.WvcmException.ReasonCode;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An implementation of a JzRepoControllableResource Resource.
 */
public class JzRepoControllableResource extends JzRepoResource {

	private static final String TEXT = "text"; //$NON-NLS-1$
	private static final String XML = "xml"; //$NON-NLS-1$
	private static final String HTML = "html"; //$NON-NLS-1$

	/**
	 * List of property names that are read-only on the ControllableResource resource
	 * itself, but are settable (and gettable) on the nested Version resource.
	 */
	public static final List<PropertyNameList.PropertyName<?>> LATEST_VERSION_PROPERTIES = new ArrayList<PropertyNameList.PropertyName<?>>(
			Arrays.asList(
				Resource.CONTENT_TYPE,
				Resource.CONTENT_CHARACTER_SET,
				Resource.CONTENT_LENGTH,
				Resource.IS_EXECUTABLE,
				InteropUtilities.PN_LINE_SEPARATOR,
				InteropUtilities.PN_SHA_256
			));

	/**
	 * This one shared empty array backs every empty content created here.
	 */
	private static final byte[] emptyContentByteArray = new byte[0];


	public JzRepoControllableResource(JzProvider provider, Location loc) {
		super(provider, loc);
	}
	
	/**
	 * A null handle, such as a missing before-state, gives a null proxy.
	 */
	private JzRepoVersion getVersionProxy(IVersionableHandle versionHandle, SrvcFeedback feedback) throws WvcmException {
		if (versionHandle == null)
			return null;
		JzRepoComponent comp = getJzRepoComponent(feedback);
		JzLocation verionLoc = comp.location().
				createVersionLocation(getItemStateDisplayName(versionHandle));
		JzRepoVersion result = 
			JzRepoVersion.createAppropriateProxy(
					
				provider(), verionLoc, versionHandle, feedback);
		return result;
	}
	
	@Override
	protected Object convertPropValueToClient(WorkspaceProvider provider,
			Object value, 
			boolean isResourceList,
			PropertyRequest propertyRequest, 
			SrvcResource configuration, SrvcFeedback sfb)
			throws WvcmException {
				// For version, set activity, create date, comment, predecessor-set
		if (value instanceof JzRepoVersion) {
				JzRepoVersion ver = (JzRepoVersion) value;
				Set<PropertyName<?>> props = propertyRequest.toMap().keySet();
				if (props.contains(Version.ACTIVITY) || props.contains(Version.COMMENT) ||
				  		props.contains(Resource.CREATION_DATE) || 
				  		props.contains(Version.PREDECESSOR_LIST)) {
				  	try {
					  	IChangeSetSearchCriteria criteria = IChangeSetSearchCriteria.FACTORY.newInstance();
							IVersionableHandle myHandle = (IVersionableHandle)getItemHandle(sfb);
							criteria.setItem(myHandle);
							// Intermediate states are not searched, so only change sets that
							// directly changed this item are found.
							criteria.setSearchIntermediatesForItem(false);
							criteria.setContext(getWorkspaceConnection(sfb).getContextHandle());
					  	IWorkspaceManager manager = SCMPlatform.getWorkspaceManager(provider().getRepo());
					  	// The query is capped at one result, so only the first change set found
					  	// for this item in the workspace context is considered.
					  	List<IChangeSetHandle> queryResults = manager.findChangeSets(criteria, 
					  			1, JzProvider.getMonitor(sfb, 10));
					  	List<IChangeSet> items = provider().getRepo().itemManager().fetchCompleteItems(queryResults, 0,
								JzProvider.getMonitor(sfb, 20));
					  	if(items.size()>0){ //at most one change set is requested
								boolean hasRightVersion=false; // only use the change set if it produced this version
								Iterator<IChange> cit = items.get(0).changes().iterator();
								IVersionableHandle version, predVersion;
								while(cit.hasNext()){
									IChange ch = cit.next();
									// The change set is used only if one of its changes has an
									// after-state with the same state id as this version; a change
									// set that touched the item without producing this version
									// leaves every requested property unset.
									hasRightVersion|=ver.getItemHandle(sfb).sameStateId(ch.afterState());
								}
								if(hasRightVersion){
									ver.setActivityValue(JzRepoChangeSet.create(provider(), items.get(0), sfb));
									if (props.contains(Version.PREDECESSOR_LIST)) {
										Iterator<IChange> i = items.get(0).changes().iterator();
										while (i.hasNext()) {
											IChange ch = i.next();
											version = ch.afterState(); //state result of the change
											predVersion = ch.beforeState();
											Iterator<IVersionableHandle> mergesIter = ch.mergeStates().iterator();
											// A before-state is added as a predecessor only when
											// it differs from the after-state. A null before-state
											// means the change created the item, so the
											// predecessor list is set to empty.
											if ( predVersion == null 
													|| !version.getStateId().equals(predVersion.getStateId())) {
												JzRepoVersion predVersionProxy = getVersionProxy(predVersion, sfb);
												if (predVersion == null) {
													ver.setPredecessorListValue( new ArrayList<SrvcResource>() );
												} else {
													ver.addPredecessorValue(predVersionProxy, false);
												}
											}
											IVersionableHandle pred;
											// Merged-in states are added with the flag set to
											// true, which tells them apart from the direct
											// predecessor added above with false.
											while (mergesIter.hasNext()) {
												pred = mergesIter.next(); // a version of this, the predecessor merged into this version
												JzRepoVersion predVersionProxy = getVersionProxy(pred, sfb);
												if (pred == null) {
													ver.setPredecessorListValue( new ArrayList<SrvcResource>() );
												} else {		
													ver.addPredecessorValue(predVersionProxy, true);
												}
											}
										}
									}
						  	}
					  	}
				  	} catch (TeamRepositoryException tre) { throw JzProvider.wrapException(tre); }
				}
			}
		// The result always goes to the superclass, whether or not the version properties were
		// filled in above.
		return super.convertPropValueToClient(provider, value, isResourceList,
				propertyRequest, configuration, sfb);
	}

	@Override
	protected Object getThisProperty(PropertyName<?> propertyName,
			SrvcResource configuration, SrvcFeedback feedback)
			throws WvcmException {
		if (propertyName.equals(Resource.RESOURCE_IDENTIFIER))
			return getResourceIdentifier(feedback);
		if (propertyName.equals(Version.VERSION_HISTORY))
			return getVersionHistory(feedback);
		if (propertyName.equals(ControllableResource.CHECKED_IN)) {
			// Unlike the content properties below, the checked-in version is looked up without
			// applying deferred commits first.
			JzRepoVersion v = latestVersion(false, feedback);
			return v;
		}
		if (propertyName.equals(ControllableResource.WORKSPACE))
			return getWvcmWorkspace(feedback);
		if (propertyName.equals(ControllableResource.CONFIGURATION))
			return getWvcmConfiguration(feedback);
		if (propertyName.equals(ControllableResource.IS_VERSION_CONTROLLED))
			return true;
		if (propertyName.equals(Resource.PATHNAME_LOCATION))
			return getPathnameLocation(feedback);
		// Content properties are read from the latest version after deferred content commits are
		// applied, so they reflect pending writes.
		if (LATEST_VERSION_PROPERTIES.contains(propertyName)) {
			JzRepoVersion v = latestVersion(true, feedback);
			return v.getThisProperty(propertyName, configuration, feedback);
		}

		return super.getThisProperty(propertyName, configuration, feedback);
	}



	private JzLocation.Kind getKind() {
		JzLocation.Kind kind = JzLocation.Kind.ControllableResource;
		// A symbolic link is checked first, so it maps to SymbolicLink even if it also matches a
		// later test.
		if (this instanceof JzRepoSymbolicLink)
			kind = JzLocation.Kind.SymbolicLink;
		else if (this instanceof JzRepoControllableFolder)
			kind = JzLocation.Kind.ControllableFolder;
		return kind;
	}

	protected String getResourceIdentifier(SrvcFeedback feedback) throws WvcmException {
		JzRepoWorkspace ws = getWvcmWorkspace(feedback.nest(50));
		JzRepoComponent comp = 
			ws.getJzRepoComponent(
				location().getComponentLocation(), 
				null);
		JzLocation riLoc = JzLocation.createCrLoc(getCurrentStateDisplayName(getItemHandle(feedback)), ws.location(),
				comp.location(), getKind());

		return riLoc.string();
	}

	private JzLocation getVersionHistoryLocation(SrvcFeedback feedback) throws WvcmException {
		JzRepoWorkspace ws = getWvcmWorkspace(feedback.nest(30));
		JzLocation compLoc = ws.getUriComponentLocation(location().getComponentLocation(), feedback.nest(60));
		JzLocation result = compLoc.createVersionHistoryLocation(
				getCurrentStateDisplayName(getItemHandle(feedback)));
		return result;
	}

	/**
	 * From a non-existent controllable resource, or a non-existent root
	 * baseline controlled folder, create and add an item to the parent
	 * in the workspace.
	 * 
	 * @param location the location on which to add the resource
	 * @param addMe the item to add
	 * @param feedback for receiving progress
	 * @throws WvcmException
	 */
	public static JzLocation doAddItemToParent(JzProvider provider, JzLocation location, IVersionable addMe, SrvcFeedback feedback) throws WvcmException {
		JzRepoControllableFolder parent = getParent(provider, location, feedback.nest(20));
		// The new item's name is the last segment of the location.
		JzLocation result = parent.doAddItem(location.lastSegment(), addMe, feedback);
		return result;
	}

	private static JzRepoControllableFolder getParent(JzProvider provider,
			JzLocation location, SrvcFeedback feedback) throws WvcmException {
		JzLocation parentLocation = location.parent();
		SrvcResource possibleParent = provider.get(parentLocation, feedback);
		// Only a controllable folder can take a new child. Anything else at the parent location,
		// including nothing, is refused.
		if (!(possibleParent instanceof JzRepoControllableFolder))
			throw new WvcmException(NLS.bind(Messages.ERROR_NOT_A_CONTROLLABLE_FOLDER0, parentLocation),
					WvcmException.ReasonCode.CANNOT_CREATE_AT_THIS_LOCATION);
		JzRepoControllableFolder parent = (JzRepoControllableFolder)possibleParent;
		return parent;
	}

	public static JzRepoControllableResource doCreateControllableResource(JzProvider provider, JzLocation pnLoc,
			SrvcFeedback feedback) throws WvcmException {
		IFileItem addMe  = (IFileItem) IFileItem.ITEM_TYPE.createItem();
		// A new resource starts with empty content and the type "application/unknown" until
		// content is written.
		addMe.setContent(createEmptyContent(provider, feedback));
		addMe.setContentType("application/unknown");
		addMe.setFileTimestamp(new Date(System.currentTimeMillis()));
		doAddItemToParent(provider, pnLoc, addMe, feedback);
		JzRepoControllableResource result = new JzRepoControllableResource(provider, pnLoc);
		return result;
	}

	@Override
	public IItemHandle computeItemHandle(SrvcFeedback feedback) throws WvcmException {
		return getItemHandleForControllableResource(provider(), location(), feedback);
	}

	/**
	 * Computes the item handle for a controllable resource location.
	 */
	public static IItemHandle getItemHandleForControllableResource(
			JzProvider provider, JzLocation myLoc, SrvcFeedback feedback)
			throws WvcmException {

		// A resource inside a component, other than the baseline controlled folder itself, is
		// resolved through its host baseline controlled folder. That folder must exist, or
		// NOT_FOUND is thrown.
		if (myLoc.hasComponentLocation()
				&& !myLoc.kind().equals(JzLocation.Kind.BaselineControlledFolder)){
			// verify BCF exists
			JzRepoBaselineControlledFolder bcf = getBCF(provider, myLoc, feedback);
			return bcf.getVersionableHandle(myLoc.getPath(), feedback);
		} else {
			return getItemHandle(provider, myLoc);
		}
	}

	/**
	 * Fetches the host BCF, and verifies it exists.
	 */
	private static JzRepoBaselineControlledFolder getBCF(JzProvider provider,
			JzLocation myLoc, SrvcFeedback feedback) throws WvcmException {

		JzRepoBaselineControlledFolder result =
			(JzRepoBaselineControlledFolder) provider.lookup(myLoc.getBcfLocation(), feedback);
		// A missing host folder is reported as NOT_FOUND instead of returning null.
		if (result == null){
			String msg = NLS.bind(Messages.JzRepoControllableResource_MSG_BCF_NOT_FOUND,myLoc);
			throw new WvcmException(msg, ReasonCode.NOT_FOUND);
		}
		return result;
	}

	/**
	 * @param provider
	 * @param loc
	 * @param feedback
	 * @return null if the ControllableResource is not found on the Repo
	 * @throws WvcmException
	 */
	public static JzRepoControllableResource lookup(JzProvider provider, JzLocation loc,
			SrvcFeedback feedback) throws WvcmException {
		JzRepoControllableResource result = null;
		JzLocation.Kind kind = loc.kind();
		switch (kind){
		case ControllableFolder:
		case ControllableResource:
		case NewControllableFolder:
		case SymbolicLink:
			result = lookupCR(provider, loc, kind, feedback);
			break;
		// The baseline controlled folder proxy is created without checking the repository.
		case BaselineControlledFolder:
			result = new JzRepoBaselineControlledFolder(provider, loc);
			break;
		case FileSysPath:
			result = lookupFSP(provider, loc, feedback);
			break;
		default:
			try {
				IVersionableHandle vH = 
					(IVersionableHandle) lookupItemHandle(provider, loc);
				if (vH != null)
					result = createFromVersionable(provider, loc, vH);
			} catch (WvcmException e) {
				// In the default case a NOT_FOUND is logged and turned into a null result. Any
				// other reason code is rethrown.
				if (ReasonCode.NOT_FOUND.equals(e.getReasonCode())){
					provider.logIgnoredExceptionAsNotAlwaysVisible("JzRepoControllableResource.lookup", e); //$NON-NLS-1$
					result = null;
				} else throw e;
			}
		} // end switch
		return result;
	}

	/**
	 * Looks up a controllable resource through its workspace, component
	 * and version history URI.
	 * 
	 * @param provider
	 * @param loc
	 * @param kind
	 * @param feedback
	 * @return the resource, or null if not found
	 * @throws WvcmException
	 */
	private static JzRepoControllableResource lookupCR(
			JzProvider provider, JzLocation loc, JzLocation.Kind kind, SrvcFeedback feedback)
			throws WvcmException {
		JzRepoControllableResource result = null;

		// find an ItemHandle for the ControllableResource
		final JzLocation wsLoc = loc.lookupContextLocation(JzLocation.Kind.Workspace);
		final JzLocation compLoc = loc.lookupContextLocation(JzLocation.Kind.Component);
		final URI versionHistoryUri = loc.lookupURI();
		final JzRepoWorkspace ws = (wsLoc == null) ? null :
			JzRepoWorkspace.lookup(provider, wsLoc, feedback.nest(50));
		// The workspace, the component and the version history URI must all resolve. If any is
		// missing, the result is null.
		if(ws != null && compLoc != null && versionHistoryUri != null) {
			IVersionableHandle vH = ws.lookupVersionableHandle(compLoc, versionHistoryUri, feedback);
			if(vH != null) {
				switch(kind) {
				case ControllableResource:
					result = new JzRepoControllableResource(provider,loc);
					break;
				case NewControllableFolder:
					result = new JzRepoControllableFolder(provider,loc);
					break;
				case SymbolicLink:
					result = new JzRepoSymbolicLink(provider,loc);
					break;
				default:
					result = new JzRepoControllableResource(provider,loc);
					break;
				}
				result.setItemHandle(vH);
			}
		}
		// The progress is reported complete even when nothing was found.
		feedback.notifyPercentComplete(100);
		return result;
	}

	/**
	 * Lookup the data for the requested FileSysPath
	 * @param provider
	 * @param loc
	 * @param feedback
	 * @return the CR, if found
	 * @throws WvcmException
	 */
	private static JzRepoControllableResource lookupFSP(
			JzProvider provider, JzLocation loc, SrvcFeedback feedback)
			throws WvcmException {
		JzRepoConfiguration config = JzRepoConfiguration.lookup(provider, loc, feedback.nest(10));
		// Pending content commits are applied before the handle is resolved, so a file created by
		// a deferred operation can be found.
		if (config != null)
			provider.applyDeferredContentCommits(config, loc, feedback.nest(20));
		IVersionableHandle itemHandle = (IVersionableHandle) getItemHandleForControllableResource(provider, loc, feedback);
		JzRepoControllableResource result = itemHandle == null
				? null : createFromVersionable(provider, loc, itemHandle);
		return result;
	}

	/**
	 * Checkout needs no server action here.
	 */
	public void doCheckout(CheckoutFlag[] flags, SrvcFeedback feedback) throws WvcmException {
		// nothing to do
	}

	/**
	 * Check-in only flushes the deferred content commits for this resource's configuration.
	 */
	public void doCheckin(CheckinFlag[] flags, SrvcFeedback feedback) throws WvcmException {
		applyDeferredContentCommits(feedback);
	}


	public void doReadContent(OutputStream content, Resource accept,
			SrvcFeedback feedback) throws WvcmException {
		JzRepoFileItem fileItem = (JzRepoFileItem) latestVersion(true, feedback);
		fileItem.doReadContent(content, accept, feedback);
	}

	/**
	 * Putting a resource under version control only flushes the deferred content commits.
	 */
	public void doVersionControl(SrvcFeedback feedback) throws WvcmException {
		applyDeferredContentCommits(feedback);
	}

	protected void applyDeferredContentCommits(SrvcFeedback feedback) throws WvcmException {
		provider().applyDeferredContentCommits(getWvcmConfiguration(feedback), feedback);
	}

	/**
	 * Rewrites the latest content with the given line separator and commits it.
	 * 
	 * @param ls the requested line separator
	 * @throws WvcmException
	 */
	private void doWriteLineDelimiter(Object ls, SrvcFeedback feedback) throws WvcmException {
		JzRepoFileItem fileItem = (JzRepoFileItem) latestVersion(true, feedback);
		IFileItem item = (IFileItem) fileItem.fetchCompleteState(feedback.nest(20));
		IFileContentManager contentManager = FileSystemCore.getContentManager(provider().getRepo());
		InputStream input = null;
		IFileContent content = item.getContent();
		String characterEncoding = content.getCharacterEncoding();
		try {
			// The stored content is read back already converted to the requested separator. The
			// value's string form must name a LineSeparator constant, or valueOf throws.
			input = contentManager.retrieveContentStream(item, content, characterEncoding, 
					JzProvider.getLineDelimiter((InteropUtilities.LineSeparator)InteropUtilities.LineSeparator.valueOf(ls.toString())), null);
		} catch (TeamRepositoryException tre) {
			throw JzProvider.wrapException(tre);
		}
		Map<PropertyName<?>,PropValue> updates = new HashMap<PropertyName<?>,PropValue>();
		updates.put(InteropUtilities.PN_LINE_SEPARATOR,
				new PropValue(InteropUtilities.PN_LINE_SEPARATOR, ls));
		// The current encoding is passed as an explicit update, so the rewritten content keeps it.
		updates.put(Resource.CONTENT_CHARACTER_SET,
				new PropValue(Resource.CONTENT_CHARACTER_SET, characterEncoding));
		List<PropertyNameList.PropertyName<?>> updated =
			new ArrayList<PropertyNameList.PropertyName<?>>();
		IFileContent newContent = createContent(item.getContentType(), input,
			updates, updated, content, feedback);
		IConfigurationOp saveOp =
			createNewFileItem(getWvcmWorkspace(feedback.nest(50)), item, null, newContent, 
					null, null, feedback.nest(80));
		// A line-separator change is committed at once and never deferred.
		commit(saveOp, location(), feedback);
	}

	/**
	 * 
	 * @param newIsExecutable
	 *            the requested value for is-executable
	 * @throws WvcmException
	 */
	private void doWriteIsExecutable(boolean newIsExecutable, SrvcFeedback feedback) throws WvcmException {
		JzRepoFileItem fileItem = (JzRepoFileItem) latestVersion(true, feedback);
		IConfigurationOp saveOp =
			createNewFileItem(getWvcmWorkspace(feedback.nest(10)), 
					(IFileItem) fileItem.fetchCompleteState(feedback.nest(20)), null, null, 
					newIsExecutable, null, feedback.nest(30));
		// An executable-flag change is committed at once with the content unchanged.
		commit(saveOp, location(), feedback);
	}

	/**
	 * 
	 * @param input
	 * @throws WvcmException
	 */
	public void doWriteContent(InputStream input,
			String contentIdentifierIgnored,
			Map<PropertyName<?>, PropValue> updates,
		List<PropertyNameList.PropertyName<?>> updated, 
			SrvcFeedback feedback) throws WvcmException {
		// Non-content properties are written first. The content properties in
		// LATEST_VERSION_PROPERTIES are consumed by the content write below.
		doWriteContentProperties(updates, updated, feedback.nest(20));
		// The latest version is read here without applying deferred commits.
		JzRepoFileItem fileItem = (JzRepoFileItem) latestVersion(false, feedback.nest(40));
		IConfigurationOp saveOp = doWriteContent(
				(IFileItem)fileItem.fetchCompleteState(feedback.nest(45)),
				input, contentIdentifierIgnored, updates, updated, feedback.nest(60));
		// The operation is null when the content matched the repository, and then nothing is
		// deferred or committed.
		deferOrCommitOperation(saveOp, feedback);
	}

	/**
	 * If there is a real operation, defer or commit it.
	 * 
	 * @param saveOp
	 *            may be null if no op is needed
	 * @throws WvcmException
	 */
	private void deferOrCommitOperation(IConfigurationOp saveOp, SrvcFeedback feedback)
			throws WvcmException {
		deferOrCommitOperation(provider(), location(), saveOp, feedback);
	}

	/**
	 * If there is a real operation, defer it when content commits are
	 * deferred, otherwise commit it.
	 * 
	 * @param operation
	 *            may be null if no op is needed
	 * @throws WvcmException
	 */
	protected static void deferOrCommitOperation(JzProvider provider, JzLocation myLoc,
			IConfigurationOp operation, SrvcFeedback feedback)
			throws WvcmException {
		if (operation != null) {
			JzRepoConfiguration config = getWvcmConfiguration(provider, myLoc, feedback);
			// When content commits are deferred, the provider decides whether to hold the
			// operation. Otherwise it is committed at once against the location's configuration.
			if (provider.areContentCommitsDeferred())
				provider.deferOrCommitContentOp(config, operation, myLoc, feedback);
			else
				commit(config, operation, myLoc, feedback);
		}
	}

	/**
	 * Writes the updates that are not handled by the latest version.
	 * @param updates all settable properties, including content
	 * @param updated properties set in update, result of this method.
	 */
	private void doWriteContentProperties(
      Map<PropertyNameList.PropertyName<?>, PropValue> updates,
		List<PropertyNameList.PropertyName<?>> updated, SrvcFeedback feedback)
		throws WvcmException {
		Map<PropertyNameList.PropertyName<?>, PropValue> supportedUpdates =
			computeLatestVersionSupportedProperties(updates);
		doWriteProperties(supportedUpdates, updated, feedback);
	}

	/**
	 * Copy updates, removing the properties listed in
	 * LATEST_VERSION_PROPERTIES.
	 * 
	 * @param updates updates to filter
	 * @return filtered updates
	 */
	private static Map<PropertyNameList.PropertyName<?>, PropValue>
			computeLatestVersionSupportedProperties(
				Map<PropertyNameList.PropertyName<?>, PropValue> updates) {
		Map<PropertyNameList.PropertyName<?>, PropValue> supportedUpdates =
			new HashMap<PropertyNameList.PropertyName<?>, PropValue>(updates);
		// The copy is filtered, so the caller's map keeps all its entries.
		for (PropertyNameList.PropertyName<?> propertyName : LATEST_VERSION_PROPERTIES) {
			if (supportedUpdates.containsKey(propertyName))
				supportedUpdates.remove(propertyName);
		}
		return supportedUpdates;
	}

	/**
	 * Save and commit a versionable
	 * 
	 * @param saveMe
	 *            the versionable to save
	 * @throws WvcmException
	 */

	protected void commit(IVersionable saveMe, JzLocation location, 
			SrvcFeedback feedback)
			throws WvcmException {
		IWorkspaceConnection wsConn = getWorkspaceConnection(feedback.nest(20));
		commit(wsConn.configurationOpFactory().save(saveMe), location, feedback);
	}

	protected void commit(IConfigurationOp configOp, JzLocation location, 
			SrvcFeedback feedback)
	throws WvcmException {
		commit(this.getWvcmConfiguration(feedback), configOp, location, feedback);
	}

	/**
	 * Commit a non-null (!) op
	 * 
	 * @param configOp
	 * @throws WvcmException
	 */
	static void commit(JzRepoConfiguration config,
			IConfigurationOp configOp, JzLocation location, SrvcFeedback feedback)
		throws WvcmException {
		config.commit(configOp, location, feedback);
	}

	/**
	 * Creates the new content and a save operation for it, unless nothing changed.
	 * 
	 * @param fileRepo
	 * @param input
	 * @param contentIdentifierIgnored
	 * @param updates
	 * @param feedback
	 * @return configOp null if no op is needed
	 * @throws WvcmException
	 */
	public IConfigurationOp doWriteContent(IFileItem fileRepo, InputStream input,
			String contentIdentifierIgnored,
			Map<PropertyName<?>, PropValue> updates, 
			List<PropertyNameList.PropertyName<?>> updated, SrvcFeedback feedback
			) throws WvcmException {
		IConfigurationOp result = null;
		try {
			Boolean newIsExecutable = getIsExecutable(updates);
			// A null value means the client did not request the executable flag, so it counts as a
			// match.
			boolean isExecutablesMatch =
				(newIsExecutable == null) ||
				(newIsExecutable.booleanValue() == fileRepo.isExecutable());
			IFileContent repoContent = fileRepo.getContent();
			String newContentType = decideContentTypeToUse(fileRepo, updates, updated);
			IFileContent newContent =
				createContent(newContentType, input, updates, updated, repoContent, feedback);
			String repoEncoding = repoContent.getCharacterEncoding();
			String newEncoding = newContent.getCharacterEncoding();

			long repoLength = repoContent.getRawLength();
			long newLength = newContent.getRawLength();

			ContentHash repoHash = repoContent.getHash();
			ContentHash newHash = newContent.getHash();

			// test all the matches
			boolean typesMatch = fileRepo.getContentType().equals(newContentType);
			boolean encodingsMatch =
				(repoEncoding == null && newEncoding == null) ||
				(repoEncoding != null && repoEncoding.equals(newEncoding));
			// Lengths are compared only when both encodings are null, which marks binary content.
			// For text, only the hash, type, encoding and executable flag decide.
			boolean ifNotTextLengthsMatch = true; // only relevant for binary content
			if (repoEncoding == null && newEncoding == null) // we know this is binary
				ifNotTextLengthsMatch = repoLength == newLength;
			boolean newPropertiesAreSame =
				isExecutablesMatch && typesMatch && encodingsMatch && ifNotTextLengthsMatch &&
				repoHash.equals(newHash);

			// If nothing differs, no operation is created and null is returned after a warning.
			// Callers treat null as "nothing to save".
			if (newPropertiesAreSame) {
				if (feedback != null)
					feedback.notifyActive(Messages.JzRepoFileItem_WARNING_DUPLICATE_CONTENT_WRITTEN);
			}
			else { // at least one difference
				result = createNewFileItem(getWvcmWorkspace(feedback.nest(40)), 
						fileRepo, newContentType, newContent, newIsExecutable, updated, feedback);
			}
		} catch (Exception e) { throw JzProvider.wrapException(e); }
		return result;
	}
	private static String decideContentTypeToUse(
			IFileItem predFile,
			Map<PropertyNameList.PropertyName<?>, PropValue> updates,
			List<PropertyNameList.PropertyName<?>> updated)
				throws WvcmException {
			String requestedContentType = computeContentType(updates);
			String contentTypeToUse = (requestedContentType != null) ?
					requestedContentType :
					predFile.getContentType();
			// CONTENT_TYPE is reported as updated only when the client supplied it. An inherited
			// type is not reported.
			if (requestedContentType != null)
				updated.add(Resource.CONTENT_TYPE);
			return contentTypeToUse;
		}

	/**
	 * Creates a save operation for a working copy of the predecessor with the
	 * new values and a new timestamp. Returns null if there is neither new
	 * content nor a new is-executable value.
	 * @param ws the Workspace
	 * @param fileRepo
	 *            predecessor
	 * @param newContentType
	 *            null indicates same content-type as predFile
	 * @param updated
	 *            may be null, if not, will be updated with property names if
	 *            client-requested values in the update were incorporated.
	 */
	private static IConfigurationOp createNewFileItem(
			JzRepoWorkspace ws,
			IFileItem fileRepo, String newContentType, IFileContent newContent, Boolean newIsExecutable,
			List<PropertyNameList.PropertyName<?>> updated, SrvcFeedback feedback)
			throws WvcmException {
		IConfigurationOp result = null;
		// With neither new content nor an executable value there is nothing to save, and null is
		// returned.
		if(newContent != null || newIsExecutable != null) {
			IFileItem fileWorkingCopy = 
				(IFileItem) fileRepo.getWorkingCopy();
			if (newContentType != null)
				fileWorkingCopy.setContentType(newContentType);
			if (newContent != null)
				fileWorkingCopy.setContent(newContent);
			// The timestamp is refreshed on every save, even when only the executable flag
			// changes.
			fileWorkingCopy.setFileTimestamp(new Date(System.currentTimeMillis()));
			if(newIsExecutable != null) {
				fileWorkingCopy.setExecutable(newIsExecutable);
			}
			result = (ws.getConnection(feedback)).configurationOpFactory().save(fileWorkingCopy);
			// IS_EXECUTABLE is reported as updated only when a value was given and the caller
			// supplied a list.
			if (newIsExecutable != null && updated != null)
				updated.add(Resource.IS_EXECUTABLE);
		}
		return result;
	}

	/**
	 * Check whether a property can be set
	 * 
	 * @param propertyName
	 * @param value
	 * @throws WvcmException
	 */
	@Override
	protected void checkWhetherPropertyCanBeSet(
      PropertyNameList.PropertyName<?> propertyName, Object value)
			throws WvcmException {
		// The executable flag bypasses the superclass check because it is written through
		// doWriteIsExecutable.
		if (propertyName.equals(Resource.IS_EXECUTABLE))
			return;
		super.checkWhetherPropertyCanBeSet(propertyName, value);
	}

	/**
	 * 
	 * @param updates
	 * @return the is-executable value or null if not set
	 * @throws WvcmException
	 */
	private static Boolean getIsExecutable(
			Map<PropertyNameList.PropertyName<?>, PropValue> updates)
			throws WvcmException {
		PropValue pv = updates.get(Resource.IS_EXECUTABLE);
		Boolean result =
			(pv == null) ? null : (Boolean)pv.get_value();
		return result;
	}

	/**
	 * @return the proxy class, ControllableResourceImpl
	 */
	@Override
	public Class<?> get_proxyClass() {
		return ControllableResourceImpl.class;
	}


	/**
	 * factory for a VersionHistory
	 * 
	 */
	public JzRepoVersionHistory getVersionHistory(SrvcFeedback feedback) throws WvcmException {
		JzRepoVersionHistory result = new JzRepoVersionHistory(provider(), getVersionHistoryLocation(feedback));
		result.setItemHandle(getItemHandle(feedback));
		return result;
	}

	 /**
	 * @return the version in the current configuration
	 */
	protected JzRepoVersion latestVersion(boolean applyDeferredContentCommits, SrvcFeedback feedback) throws WvcmException {
		// The version history is built before deferred commits are applied. The version itself is
		// then looked up in the configuration afterwards.
		JzRepoVersionHistory myVersionable = getVersionHistory(feedback.nest(30));
		if (applyDeferredContentCommits)
			applyDeferredContentCommits(feedback.nest(60));
		JzRepoVersion result = myVersionable.getVersion(getConfiguration(feedback.nest(80)), feedback);
		return result;
	}
	
	/**
	 * Return a proxy for the configuration
	 * 
	 * @return the configuration
	 * @throws WvcmException
	 */
	public JzRepoConfiguration getWvcmConfiguration(SrvcFeedback feedback) throws WvcmException {
		return getWvcmConfiguration(provider(), location(), feedback);
	}

	/**
	 * Return a proxy for the configuration of the given location
	 * 
	 * @return the configuration
	 * @throws WvcmException
	 */
	private static JzRepoConfiguration getWvcmConfiguration(JzProvider provider,
			JzLocation myLoc, SrvcFeedback feedback) throws WvcmException {
		JzLocation bcfLoc = myLoc.getBcfLocation();
		// The configuration is always the one of the host baseline controlled folder.
		JzLocation resultLoc = bcfLoc.createConfigurationLoc();
		return (JzRepoConfiguration)provider.get(resultLoc, feedback);
	}

	public JzLocation getComponentLocation() throws WvcmException {
		// take the location and turn it into a component Location
		JzLocation result = location().getComponentLocation();
		return result;
	}

	/**
	 * Read and cache the regular property and path-name
	 */
	@Override
	protected void readProperties(ResourceImpl resource, SrvcResource configuration,
			PropertyRequest propertyRequest, SrvcFeedback feedback) throws WvcmException {
		// The pathname is read and cached before the other requested properties.
		readThisProperty(resource, Resource.PATHNAME_LOCATION, null, configuration, feedback);
		super.readProperties(resource, configuration, propertyRequest, feedback);
	}

	/**
	 * @return the Pathname location
	 */
	@Override
	public Location getPathnameLocation(SrvcFeedback feedback) throws WvcmException {
		JzRepoComponent comp = getJzRepoComponent(feedback.nest(10));
		JzLocation result = getWvcmWorkspace(feedback.nest(20)).getPathnameLocation(feedback.nest(30));
		result = result.child(comp.getName(feedback));
		// A baseline controlled folder's pathname ends at the component name. Other resources
		// append each path segment in order.
		if (location().kind().equals(JzLocation.Kind.BaselineControlledFolder))
			return result;
		String[] segments = location().getPath();
		for (String name:segments)
			result = result.child(name);
		return result;
	}

	public JzRepoComponent getJzRepoComponent(SrvcFeedback feedback) throws WvcmException {
		JzRepoWorkspace ws = getWvcmWorkspace(feedback);
		JzRepoComponent result = ws.getJzRepoComponent(location().getComponentLocation(), feedback);
		return result;
	}

	@Override
	public void setPropertyFromClient(
      PropertyName<?> propertyName, Object value,
      boolean initialize, SrvcFeedback feedback) throws WvcmException {
		// The content type and character set are not written here. The content write takes them
		// from its updates.
		if (propertyName.equals(Resource.CONTENT_TYPE)) // deferred until content set
			return;
		if (propertyName.equals(Resource.CONTENT_CHARACTER_SET))
			return;
		if (propertyName.equals(Resource.IS_EXECUTABLE)) {
			Boolean xBit = (Boolean)value;
			doWriteIsExecutable(xBit, feedback);
		}
		else if (propertyName.equals(InteropUtilities.PN_LINE_SEPARATOR))
			doWriteLineDelimiter(value, feedback);
		else
			super.setPropertyFromClient(propertyName, value, initialize, feedback);
	}

	private boolean isPlainText(String contentType) {
		// Matching ignores case and surrounding blanks. For example, "text/plain", "text/html" and
		// "application/xhtml+xml" count as plain text, while "application/json" does not.
		String type = contentType.trim().toLowerCase();
		if (type.startsWith(TEXT)
		 || type.endsWith(HTML)
		 || type.endsWith(XML))
			return true;
		return false;
	}

	/**
	 * Create and upload file content
	 * 
	 * @param contentType
	 *            the content type
	 * @param input
	 *            the new input
	 * @param updates
	 *            for seeking encoding and delimiter
	 * @param updated
	 *            updated with any properties set on this method
	 * @param predContent
	 *            the predecessor content, may be null
	 * @return the IFileContent
	 * @throws WvcmException
	 * @throws IllegalArgumentException
	 *             thrown if updates specify a line delimiter other than NONE
	 *             without an encoding, or if predContent is null and the
	 *             content type or line delimiter is missing
	 */
	public IFileContent createContent(String contentType, InputStream input,
			Map<PropertyName<?>, PropValue> updates,
			List<PropertyNameList.PropertyName<?>> updated,
			IFileContent predContent, SrvcFeedback feedback)
			throws WvcmException {
		String requestedCharacterEncoding = computeEncoding(updates);
		FileLineDelimiter requestedLineDelimiter = computeLineDelimiter(updates);
		// A real line delimiter cannot be applied without knowing the encoding. NONE is accepted
		// without one.
		if (requestedCharacterEncoding == null &&
				requestedLineDelimiter != null &&
				!FileLineDelimiter.LINE_DELIMITER_NONE.equals(requestedLineDelimiter))
			throw new IllegalArgumentException("contentEncoding must not be null when lineDelimiter is not null: " + requestedLineDelimiter.toString()); //$NON-NLS-1$
		// Without a predecessor there is nothing to inherit from, so the content type and line
		// delimiter must come from the caller. This check also keeps the fallback to the
		// predecessor delimiter below from being reached with null content.
		if (predContent == null && (contentType == null || requestedLineDelimiter == null))
			throw new IllegalArgumentException("updates must specify contentType, Encoding, LineDelimiter when predContent is null"); //$NON-NLS-1$

		// The requested encoding wins. Otherwise the predecessor's encoding is used, or null when
		// there is no predecessor.
		String contentEncodingToUse =        requestedCharacterEncoding != null ?
				                             requestedCharacterEncoding :
						                     predContent == null ? null :
						                                           predContent.getCharacterEncoding();
		FileLineDelimiter lineDelimiterToUse = requestedLineDelimiter != null ?
				                                   requestedLineDelimiter :
						                               predContent.getLineDelimiter();
		InputStream inputToUse = input;
		ContentHash predContentHash = (predContent == null) ? null : predContent.getHash();
		
		try {
			// This hook lets tests simulate a failed upload through the normal error path.
			if (JzProvider
					.testingThrownException("com.ibm.team.connector.scm.client.forceContentUploadException")) { //$NON-NLS-1$
				throw new ContentStorageException("Testing: simulate failed content upload"); //$NON-NLS-1$
			}
			// Delimiters are converted only for plain-text types, and only when the delimiter is
			// not NONE.
			if (isPlainText(contentType)
			 && !FileLineDelimiter.LINE_DELIMITER_NONE.equals(lineDelimiterToUse)) { // convert to proper delimiters
				LineDelimiterVerifier conversionStream = LineDelimiterUtil
						.getNonVerifyingLineDelimiterConverter(input, contentEncodingToUse, lineDelimiterToUse);
				inputToUse = new ReaderToInputStream(conversionStream);
			}
			// optionally convert Visual Studio files before upload
			boolean convertVS = ((String)provider().initArgs().get("com.ibm.team.connector.scm.PROCESS_VISUAL_STUDIO_FILES")).equals("true");
			if (convertVS && JzProvider.isVSFile(location())){
				inputToUse = JzProvider.convertSCPInVsFileToJazz(
						location(), inputToUse,
						contentEncodingToUse, lineDelimiterToUse);
			}
				IFileContent newContent = uploadContent(
						provider().getRepo(), contentEncodingToUse, lineDelimiterToUse, 
						predContentHash, inputToUse, JzProvider.getMonitor(feedback, 80));
			
			// Properties are recorded as updated only after the upload succeeded, and only if the
			// client asked for them.
			if (requestedCharacterEncoding != null) {
				updated.add(Resource.CONTENT_CHARACTER_SET);
			}
			if (requestedLineDelimiter != null) {
				updated.add(InteropUtilities.PN_LINE_SEPARATOR);
			}
			return newContent;
		} catch (Exception e) {
			String friendlyPathname =
				getWorkspaceRelativePathname(feedback.nest(90));
			String msg =
				NLS.bind(Messages.JzRepoControllableResource_ERROR_CANT_CREATE_CONTENT_WITH_LOCATION,
						friendlyPathname);
			throw new WvcmException(msg, null, WvcmException.ReasonCode.FORBIDDEN, e);
		}
	}

	/**
	 * First buffer the input locally. Then try to upload the content. If the
	 * predecessor content was deleted, retry using null predecessor hash
	 * (forces a full upload)
	 * 
	 * @param repo
	 * @param contentEncodingToUse
	 * @param lineDelimiterToUse
	 * @param predContentHash
	 * @param inputStream
	 * @param monitor
	 * @return the IFileContent object for the new content
	 * @throws Exception
	 */
	public static IFileContent uploadContent(
			ITeamRepository repo, String contentEncodingToUse, FileLineDelimiter lineDelimiterToUse, 
			ContentHash predContentHash, InputStream inputStream, IProgressMonitor monitor) throws Exception {
		// The input is buffered locally first, so a retry can read the content again from the
		// start. The caller's stream is read only once.
		DisposableInputStreamProvider isProvider = 
			TemporaryOutputStream.createLocalBuffer(inputStream, monitor);
		IFileContent newContent = null;
		try {
			newContent = uploadContentPrivate(
					repo, contentEncodingToUse, lineDelimiterToUse, predContentHash, isProvider, monitor);
		} catch (VersionedContentDeleted deleted) {
			// retry, predHash as null triggers full upload
			newContent = uploadContentPrivate(
					repo, contentEncodingToUse, lineDelimiterToUse, null, isProvider, monitor);
		}
		return newContent;
	}

	/**
	 * 
	 * @param repo
	 * @param contentEncodingToUse
	 * @param lineDelimiterToUse
	 * @param predContentHash
	 *            may be null
	 * @param inputStreamProvider
	 * @param monitor
	 * @return the new content
	 * @throws TeamRepositoryException
	 */
	private static IFileContent uploadContentPrivate(
			ITeamRepository repo,
			String contentEncodingToUse,
			FileLineDelimiter lineDelimiterToUse,
			ContentHash predContentHash,
			final DisposableInputStreamProvider inputStreamProvider, IProgressMonitor monitor)
			throws TeamRepositoryException {
		IFileContent newContent = FileSystemCore.getContentManager(repo).storeContent(contentEncodingToUse,
						lineDelimiterToUse, new AbstractVersionedContentManagerInputStreamProvider() {
					
					public void dispose() throws IOException,
							TeamRepositoryException {
						inputStreamProvider.dispose();
					}
					
					// The flags are ignored. Each call gets a new stream from the local buffer.
					public InputStream getInputStream(int flags)
							throws IOException, TeamRepositoryException {
						return inputStreamProvider.getInputStream(null);
					}
					
					// The stream is passed through without extra wrapping.
					public InputStream wrapInputStream(InputStream in)
							throws IOException, TeamRepositoryException {
						return in;
					}
				}, predContentHash, monitor);
		return newContent;
	}

	/**
	 * 
	 * @return the ComponentName/Path
	 */
	public String getWorkspaceRelativePathname(SrvcFeedback feedback) throws WvcmException {
		JzRepoComponent comp = getJzRepoComponent(feedback);
		String[] pathSegments = location().getPath();
		// The component name goes first. For example, component "comp" with path ["src","a.txt"]
		// gives ["comp","src","a.txt"], joined with JzProvider.FWDSLASH.
		String[] segments = new String[1+pathSegments.length];
		segments[0] = comp.getName(feedback);
		System.arraycopy(pathSegments, 0, segments, 1, pathSegments.length);
		String friendlyPathnameForExceptionMsg =
			JzProvider.myToString(JzProvider.FWDSLASH, segments);
		return friendlyPathnameForExceptionMsg;
	}

	private static String computeContentType(
      Map<PropertyNameList.PropertyName<?>, PropValue> updates)
		throws WvcmException {
		PropValue contentTypePVal = updates.get(Resource.CONTENT_TYPE);
		String contentType =
			(contentTypePVal != null) ? (String)contentTypePVal.get_value() : null;
		return contentType;
	}

	/**
	 * @return the encoding specified in updates, or null if none is specified
	 * @throws WvcmException
	 */
	private static String computeEncoding(
      Map<PropertyNameList.PropertyName<?>, PropValue> updates)
		throws WvcmException {
		PropValue contentEncodingPVal = updates.get(Resource.CONTENT_CHARACTER_SET);
		String contentEncoding=
			(contentEncodingPVal != null) ? (String)contentEncodingPVal.get_value() : null;
		return contentEncoding;
	}

	/**
	 * @return the line delimiter specified in updates, or null if none is specified
	 * @throws WvcmException
	 */
	private static FileLineDelimiter computeLineDelimiter(
      Map<PropertyNameList.PropertyName<?>, PropValue> updates)
		throws WvcmException {
		PropValue lineSeparatorPVal = updates.get(InteropUtilities.PN_LINE_SEPARATOR);
		FileLineDelimiter lineDelimiter = null;
		if (lineSeparatorPVal != null) {
			String lsName = (String)lineSeparatorPVal.get_value();
			// A null separator name maps to UNSPECIFIED. An unknown name makes valueOf throw
			// IllegalArgumentException.
			InteropUtilities.LineSeparator ls = (lsName != null) ? 
				InteropUtilities.LineSeparator.valueOf(lsName)
					: (InteropUtilities.LineSeparator.UNSPECIFIED);
			lineDelimiter = JzProvider.getLineDelimiter(ls);
		}
		return lineDelimiter;
	}

	/**
	 * Stores empty content without line delimiters.
	 */
	protected static IFileContent createEmptyContent(JzProvider provider, SrvcFeedback feedback) throws WvcmException {
		try {
			// The empty content has no encoding, no line delimiter and no predecessor hash.
			IFileContent newContent = FileSystemCore.getContentManager(provider.getRepo()).storeContent(
					null,
					FileLineDelimiter.LINE_DELIMITER_NONE,
					new VersionedContentManagerByteArrayInputStreamPovider(emptyContentByteArray),
					null,
					JzProvider.getMonitor(feedback, 100));
			return newContent;
		} catch (TeamRepositoryException e) {
			throw JzProvider.wrapException(e);
		}
	}

	/**
	 * Creates a new file with the given content under the parent folder.
	 * Only content properties may be given in the updates.
	 */
	public static JzRepoResource doCreateResourceWithContent(JzProvider provider, JzLocation myLoc, InputStream input,
			String contentIdentifier,
			Map<PropertyNameList.PropertyName<?>, PropValue> updates,
			List<PropertyNameList.PropertyName<?>> updated, SrvcFeedback feedback) throws WvcmException {
		Map<PropertyNameList.PropertyName<?>, PropValue> supportedUpdates =
			computeLatestVersionSupportedProperties(updates);
		// A new file accepts only the content properties in LATEST_VERSION_PROPERTIES. Any other
		// property is rejected before anything is created.
		if (supportedUpdates.keySet().size() > 0)
			throw new IllegalArgumentException(
				"cannot set non-content properties when writing to a new Versionable"); //$NON-NLS-1$
		JzRepoControllableFolder parent = getParent(provider, myLoc, feedback.nest(10));
		String bindingName = myLoc.lastSegment();
		// The location is rebuilt from the parent's location plus the last segment.
		myLoc = parent.location().child(bindingName);
		IFileItem addMe = 
			(IFileItem) IFileItem.ITEM_TYPE.createItem();
		addMe.setName(bindingName);
		addMe.setParent((IFolderHandle) parent.getItemHandle(feedback.nest(20)));
		JzRepoControllableResource result =
			new JzRepoControllableResource(provider, myLoc);
		try {
			// The item is new, so the content type comes only from the updates. Without one,
			// createContent rejects the call because there is no predecessor.
			String newContentType = decideContentTypeToUse(addMe, updates, updated);
			IFileContent newContent =
				result.createContent(newContentType, input, updates, updated, null, feedback.nest(25));
			IConfigurationOp op =
				createNewFileItem(getWvcmWorkspace(provider, myLoc, feedback.nest(30)), 
						addMe, newContentType, newContent, getIsExecutable(updates), updated, feedback.nest(60));
			deferOrCommitOperation(provider, myLoc, op, feedback);
			return result;
		} catch (Exception e) {throw JzProvider.wrapException(e); }
	}

} //end JzRepoControllableResource
