/*
 * Renders Team contributors for preview and hover UI as plain text, as a title, and as HTML. A
 * handle is resolved to a full contributor when possible; if it cannot be resolved, a displayable
 * message string takes its place. For focus tooltips, the HTML from registered user preview parts
 * is appended after the contributor's own HTML.
 */
package com.ibm.team.process.internal.ide.ui;

import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.process.internal.ide.ui.extension.UserPreviewPartRegistry;
import com.ibm.team.process.internal.ide.ui.hover.extension.IUserPreviewPart;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Team Contributor Domain Adapter
 * 
 */
public class ContributorDomainAdapter extends ResolveDomainAdapter {

	
	public ContributorDomainAdapter() {
		super();
	}
	
	/**
	 * Returns the contributor's name, the resolver's message, or a permission-denied text; any
	 * other input yields an empty string.
	 */
	public String generateContentAsText(Object input) {
		if (input instanceof IContributorHandle) {
			IContributorHandle contributorHandle = (IContributorHandle)input;
			try {
				Object resolved = resolve(contributorHandle, null);
				if (resolved instanceof IContributor) {
					IContributor contributor = (IContributor)resolved;
					return contributor.getName();
				}
				if (resolved instanceof String) {
					return (String)resolved;
				}
			} catch (PermissionDeniedException e) {
				return permissionDenied();
			}
		}
		return ""; //$NON-NLS-1$
	}
	
	/**
	 * Unlike the text form, an unresolved contributor gives an empty title rather than the
	 * resolver's message.
	 */
	public String generateTitle(Object input) {
		if (input instanceof IContributorHandle) {
			IContributorHandle contributorHandle = (IContributorHandle)input;

			try {
				Object resolved = resolve(contributorHandle, null);
				if (resolved instanceof IContributor) {
					IContributor contributor = (IContributor)resolved;
					return contributor.getName();
				} else if (resolved instanceof String) {
					return ""; //$NON-NLS-1$
				}
			} catch (PermissionDeniedException e) {
				return permissionDenied();
			}
		}
		return ""; //$NON-NLS-1$
	}
	
	
	public void generateContentAsHTML(HashMap head,StringBuffer body,Object input,IDomainAdapter.Info info,IProgressMonitor monitor)
	{
		if (input instanceof IContributorHandle) {
			if (monitor == null) {
				monitor = new NullProgressMonitor();
			}
			
			// The 1000 ticks are split into 500 for resolving, 250 for the contributor HTML and
			// 250 for the preview parts.
			monitor.beginTask(Messages.ContributorDomainAdapter_0, 1000);
			
			IContributorHandle contributorHandle = (IContributorHandle)input;
			try {
				Object resolved = resolve(contributorHandle, new SubProgressMonitor(monitor, 500));
				if (resolved instanceof IContributor) {
					IContributor contributor = (IContributor)resolved;
					
					ContributorHTMLGenerator generator = new ContributorHTMLGenerator(contributor);
					generator.generate(head, body, info, new SubProgressMonitor(monitor, 250));
					
					// The registered user preview parts contribute only when the HTML is for a
					// focus tooltip.
					if (info.isFocusTooltip) {
					    List<IUserPreviewPart> userPreviewParts = UserPreviewPartRegistry.getInstance().getUserPreviewParts();
					    
					    SubProgressMonitor partsMonitor = new SubProgressMonitor(monitor, 250);
					    // Each part gets 1000 ticks of this sub-monitor; for example, 3 parts make
					    // a 3000-tick task.
					    partsMonitor.beginTask("", 1000 * userPreviewParts.size()); //$NON-NLS-1$
					    
					    for (IUserPreviewPart userPart : userPreviewParts) {
					        StringBuffer userPartBody = new StringBuffer();
				            HashMap<String, String> userPartHead = new HashMap<String, String>();
				            
				            userPart.generateHtml(contributor, userPartHead, userPartBody, info, new SubProgressMonitor(partsMonitor, 1000));
				            
				            // Head entries from a part overwrite entries with the same key; empty
				            // part output is skipped.
				            if (!userPartHead.isEmpty()) {
				                head.putAll(userPartHead);
				            }
				            if (userPartBody.length() > 0) {
				                body.append(userPartBody.toString());
				            }
					    }
					}
					
					
				}
				else if (resolved instanceof String)
				{
					body.append(resolved);
					// The message path credits the 500 ticks that the HTML generation and preview
					// parts would have used.
					monitor.worked(500);
				}
			} catch (PermissionDeniedException e) {
				body.append(permissionDenied());
			}
			
			monitor.done();
		}
	}
	
	/**
	 * This item id is the one for which generateJobInfo returns its special marker string instead
	 * of a job label.
	 */
	private static final UUID NULL_CONTRIBUTOR_ITEM_ID = UUID.valueOf("_YNh4MOlsEdq4xpiOKg5hvA"); //$NON-NLS-1$
	
	/**
	 * Checks run in order: a full contributor is returned directly, then any cached full state,
	 * and only then a repository fetch. Problems with the repository come back as message strings;
	 * only permission errors are thrown. The text and title callers pass a null monitor.
	 */
	private Object resolve(IContributorHandle contrib, IProgressMonitor monitor) throws PermissionDeniedException {
		if (contrib instanceof IContributor) {
			return contrib;
		}
		if (contrib.hasFullState()) {
			return contrib.getFullState();
		}
		// The handle's origin is taken to be an ITeamRepository.
		ITeamRepository teamRepo= (ITeamRepository)contrib.getOrigin();
		if (!teamRepo.loggedIn()) {
			return new NotLoggedInException().getLocalizedMessage();
		}
	    // Any nonzero error state skips the fetch and reports the resolving error.
	    if (teamRepo.getErrorState() != 0) {
			return Messages.ContributorDomainAdapter_ERROR_RESOLVING_CONTRIBUTOR;
	    }
		try {
			return teamRepo.itemManager().fetchCompleteItem(contrib, 0, monitor);
		} catch (PermissionDeniedException e) {
			// Permission errors are rethrown so that callers can show the permission-denied text;
			// other repository errors become the error message.
			throw e;
		} catch (TeamRepositoryException e) {
			return Messages.ContributorDomainAdapter_ERROR_RESOLVING_CONTRIBUTOR;
		}
	}
	
	/**
	 * A contributor with the special id yields the marker string. Any other handle yields the
	 * "resolving contributor" label, and all other input yields null.
	 */
	public String generateJobInfo(Object input, IDomainAdapter.Info info) {
		if (input instanceof IContributor) {
			IContributor contrib= (IContributor)input;
			if (NULL_CONTRIBUTOR_ITEM_ID.equals(contrib.getItemId())) {
				return "__do--not__show//"; //$NON-NLS-1$
			}
		}
		if (input instanceof IContributorHandle) {
			return Messages.ContributorDomainAdapter_RESOLVING_CONTRIBUTOR;
		}
		return null;
	}
}
