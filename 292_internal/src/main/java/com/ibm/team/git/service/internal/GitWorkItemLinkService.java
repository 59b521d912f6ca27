/*
 * Creates tracks-changes links from work items to a Git commit in a registered repository. After
 * checking the commit, the work item save license and the repository descriptor, it walks the
 * given IDs one by one. For each ID it resolves the work item's references and, unless an equal
 * commit link already exists, adds a reference built from the commit's public URL and comment.
 * Each work item is saved separately, and a failure for one ID is logged without stopping the
 * rest.
 */
package com.ibm.team.git.service.internal;

import com.ibm.team.git.common.CommitInfo;
import com.ibm.team.git.common.GitCommonPlugin;
import com.ibm.team.git.common.internal.IGitWorkItemLinkService;
import com.ibm.team.git.common.model.IGitRepositoryDescriptor;
import com.ibm.team.git.service.internal.util.GitResourceURLUtil;
import com.ibm.team.git.service.internal.util.GitServiceUtils;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.net.URI;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class GitWorkItemLinkService extends AbstractService implements IGitWorkItemLinkService {

	private static final Log _trace = GitCommonPlugin.getComponentLogger();
	/**
	 * Resolved once at class load from the link type registry; the same endpoint is used both to
	 * test for an existing commit link and to add the new one.
	 */
	private static final IEndPointDescriptor TRACKS_CHANGES = ILinkTypeRegistry.INSTANCE.getLinkType("com.ibm.team.workitem.linktype.scm.tracksChanges").getTargetEndPointDescriptor();

	@Override
	public void associateWorkItem(CommitInfo commitInfo, String[] workItemIds) throws TeamRepositoryException {

		GitServiceUtils.Assert(commitInfo != null,
				NLS.bind(Messages.getServerString("illegal.argument.method.message"), "GitWorkItemLinkService.associateWorkItem()"),
				IllegalArgumentException.class);
		GitServiceUtils.assertLicenses(this,	"com.ibm.team.workitem.operation.workItemSave");
		if (_trace.isDebugEnabled())
			_trace.debug(String.format("GitWorkItemLinkService.associateWorkItem(): repo key = %s, WIs = %s", commitInfo.getRepositoryKey(),
					Arrays.toString(workItemIds)));

		// A null descriptor becomes an IllegalArgumentException before any work item is touched;
		// rDes is used only for this check.
		IGitRepositoryDescriptor rDes = GitServiceUtils.fetchRegisteredRepositoryByKey(this, commitInfo.getRepositoryKey());
		if (rDes == null) {
			_trace.error("GitWorkItemLinkService.associateWorkItem(): Unable to retrieve the repository descriptor");
			throw new IllegalArgumentException("Invalid input to ParmsPostAssociateWorkItem");
		}

		// Null or empty ID arrays return only after the license and descriptor checks, so those
		// checks still apply to a call that links nothing.
		IWorkItemServer wis = GitServiceUtils.GetService(this, IWorkItemServer.class);
		// Link each listed work item to the commit, unless the link already exists
		if ((workItemIds == null) || (workItemIds.length < 1))
			return;

		for (String workItemId : workItemIds) {
			try {
				// IDs must be decimal integers; a value such as "WI-12" throws
				// NumberFormatException, which the first catch logs before the loop moves on to
				// the next ID.
				int wId = Integer.parseInt(workItemId);
				IWorkItem workItem = wis.findWorkItemById(wId, IWorkItem.FULL_PROFILE, new NullProgressMonitor());
				// A null result skips the ID without any log entry.
				if (workItem != null) {

					IWorkItemReferences references = wis.resolveWorkItemReferences(workItem, new NullProgressMonitor());

					if (!GitResourceURLUtil.HasCommitLink(references, commitInfo, TRACKS_CHANGES)) {
						// The link target is the server's public repository URL with the commit's
						// relative URL appended by plain concatenation, so the two parts must join
						// without a missing or doubled separator.
						URI commitURI = URI.create(String.format("%s%s", this.getPublicRepositoryURL(), GitResourceURLUtil.GetCommitURL(commitInfo)));
						String commitSummary = commitInfo.getCommitComment();
						if (_trace.isDebugEnabled()) {
							_trace.debug(String.format("GitWorkItemLinkService.associateWorkItem(): commitURI = %s", commitURI.toString()));
							_trace.debug(String.format("GitWorkItemLinkService.associateWorkItem(): commit summary = %s", commitSummary));
						}
						IReference reference = IReferenceFactory.INSTANCE.createReferenceFromURI(commitURI, commitSummary);

						reference.getComment();
						references.add(TRACKS_CHANGES, reference);

						// Each work item is saved on its own, so a failure on a later ID leaves
						// the links already saved for earlier IDs in place.
						Set<String> additionalSaveParameters = new HashSet<String>();
						additionalSaveParameters.add("com.ibm.team.workitem.common.internal.ignoreBacklinkProblems");

						((IWorkItemServer) this.getService(IWorkItemServer.class)).saveWorkItem3((IWorkItem) workItem.getWorkingCopy(), references, null, additionalSaveParameters);

					} else {
						_trace.warn(String.format("GitWorkItemLinkService.associateWorkItem(): Link between commit and WI %s already exists, skipping creating new link", wId));
					}
				}
			} catch (NumberFormatException e) {
				_trace.error(String.format("GitWorkItemLinkService.associateWorkItem(): Missing or invalid workitem specifed in git commit; %s", workItemId), e);
			} catch (Exception ex) {
				_trace.error(String.format("GitWorkItemLinkService.associateWorkItem(): Error in assoicating a git commit with a workitem; %s", workItemId), ex);
			}
		}
	}
}
