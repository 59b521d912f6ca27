/*
 * Builds the preview text, title and HTML for a contributor handle, and a progress label for the
 * job that loads it. All three generators call resolve, which returns either an IContributor or a
 * String message. The generators show that message where they can. resolve only reaches the
 * repository when the handle carries no full state.
 */
package com.ibm.team.workitem.rcp.ui.internal.preview;

import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.model.DefaultModel;

import java.util.HashMap;

public class ContributorDomainAdapter extends ResolveDomainAdapter {
	
	/*
	 * @see com.ibm.team.jface.preview.IDomainAdapter#generateContentAsText(java.lang.Object)
	 */
	public String generateContentAsText(Object input) {
		if (input instanceof IContributorHandle) {
			IContributorHandle handle= (IContributorHandle) input;
			// resolved is either an IContributor or a String message from resolve, and each is
			// shown as text here.
			Object resolved= resolve(handle);
			if (resolved instanceof IContributor) {
				return ((IContributor) resolved).getName();
			}
			if (resolved instanceof String) {
				return (String) resolved;
			}
		}
		return ""; //$NON-NLS-1$
	}

	/*
	 * @see com.ibm.team.jface.preview.IDomainAdapter#generateTitle(java.lang.Object)
	 */
	public String generateTitle(Object input) {
		if (input instanceof IContributorHandle) {
			Object data= resolve((IContributorHandle) input);
			// Unlike the content text, the title stays empty when resolve returns a message
			// String.
			if (data instanceof IContributor) {
				return ((IContributor) data).getName();
			}
		}
		return ""; //$NON-NLS-1$
	}
	
	/*
	 * @see com.ibm.team.jface.preview.IDomainAdapter#generateContentAsHTML(java.util.HashMap, java.lang.StringBuffer, java.lang.Object, com.ibm.team.jface.preview.IDomainAdapter.Info)
	 */
	public void generateContentAsHTML(HashMap head, StringBuffer body, Object input, IDomainAdapter.Info info) {
		if (input instanceof IContributorHandle) {
			IContributorHandle handle= (IContributorHandle) input;
			Object resovled= resolve(handle);
			// A full contributor is rendered by ContributorHTMLGenerator into the caller's head
			// map and body. A resolve message is appended to the body as-is.
			if (resovled instanceof IContributor) {
				new ContributorHTMLGenerator((IContributor) resovled).generate(head, body, info);
			}
			else if (resovled instanceof String) {
				body.append(resovled);
			}
		}
	}
	
	/**
	 * The checks run from cheapest to costliest: the input is already full, then cached full
	 * state, then login and error checks, and only then a repository fetch.
	 */
	private Object resolve(IContributorHandle handle) {
		if (handle instanceof IContributor) {
			return handle;
		}
		if (handle.hasFullState()) {
			return handle.getFullState();
		}
		// make sure that the origin of the item is still logged in
		ITeamRepository repo= (ITeamRepository) handle.getOrigin();
		if (!repo.loggedIn()) {
			return new NotLoggedInException().getLocalizedMessage();
		}
	
		// A nonzero error state or a failed fetch both return the same localized message, so
		// callers never see an exception.
		if (repo.getErrorState() != 0) {
			return Messages.ContributorDomainAdapter_ERROR_RESOLVING_CONTRIBUTOR;
		}
		try {
			// This fetches the full contributor with flags 0 and no progress monitor, so the call
			// blocks until the fetch completes.
			return repo.itemManager().fetchCompleteItem(handle, 0, null);
		}
		catch (TeamRepositoryException e) {
			return Messages.ContributorDomainAdapter_ERROR_RESOLVING_CONTRIBUTOR;
		}
	}
	
	/*
	 * @see com.ibm.team.jface.preview.IDomainAdapter#generateJobInfo(java.lang.Object, com.ibm.team.jface.preview.IDomainAdapter.Info)
	 */
	public String generateJobInfo(Object input, IDomainAdapter.Info info) {
		if (input instanceof IContributor) {
			IContributor contributor= (IContributor) input;
			// A contributor whose item id equals the model's null contributor id gets a fixed
			// marker string instead of progress text.
			if (DefaultModel.NULL_CONTRIBUTOR_ITEM_ID.equals(contributor.getItemId())) {
				return "__do--not__show//"; //$NON-NLS-1$
			}
		}
		// Handles that still need resolving get a progress label. Any other input returns null.
		if (input instanceof IContributorHandle) {
			return Messages.ContributorDomainAdapter_RESOLVING_CONTRIBUTOR;
		}
		return null;
	}
}
