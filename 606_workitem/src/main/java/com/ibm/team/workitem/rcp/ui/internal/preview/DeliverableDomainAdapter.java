/*
 * Adapts deliverables for the preview framework. Text and title both pass the object through
 * resolve, which loads a deliverable handle with the small profile, and then return the
 * deliverable's name. A permission failure returns permissionDenied() instead. HTML content goes
 * to DeliverableHTMLGenerator for deliverable handles, and the job info is a fixed message.
 */
package com.ibm.team.workitem.rcp.ui.internal.preview;

import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IDeliverableHandle;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.util.HashMap;

/**
 * A domain adapter for releases
 */
public class DeliverableDomainAdapter extends ResolveDomainAdapter {
	
	public String generateContentAsText(Object domainObject) {
		try {
			domainObject = resolve(domainObject, IDeliverable.SMALL_PROFILE);
		} catch (PermissionDeniedException x) {
			return permissionDenied();
		}
		// generateContentAsText and generateTitle give identical results. Anything that is still
		// not an IDeliverable after resolve yields an empty string.
		if (domainObject instanceof IDeliverable){
			return resolveName((IDeliverable)domainObject);
		} else {
			return ""; //$NON-NLS-1$
		}
	}
	
	public String generateTitle(Object domainObject) {
		try {
			domainObject = resolve(domainObject, IDeliverable.SMALL_PROFILE);
		} catch (PermissionDeniedException x) {
			return permissionDenied();
		}
		if (domainObject instanceof IDeliverable){
			return resolveName((IDeliverable)domainObject);
		} else {
			return ""; //$NON-NLS-1$
		}
	}

	public void generateContentAsHTML(HashMap headDefinitions,
			StringBuffer content, Object domainObject, IDomainAdapter.Info info) {
		if (domainObject instanceof IDeliverableHandle){
			DeliverableHTMLGenerator gen = new DeliverableHTMLGenerator((IDeliverableHandle)domainObject);
			gen.generate(headDefinitions, content, info);
		}
	}

	public String generateJobInfo(Object domainObject, IDomainAdapter.Info info) {
		return Messages.DeliverableDomainAdapter_RESOLVING_RELEASE;
}
	
	/**
	 * Only deliverable handles that have a repository origin are fetched. Other objects, handles
	 * without an origin and handles whose fetch fails with another repository error are returned
	 * unchanged, and that error is logged. A permission failure is rethrown, so callers return
	 * permissionDenied().
	 */
	private Object resolve(Object domainObject, ItemProfile profile) throws PermissionDeniedException{
		if (domainObject instanceof IDeliverableHandle){
			IDeliverableHandle handle = (IDeliverableHandle)domainObject;
			try{
				ITeamRepository repository = (ITeamRepository)handle.getOrigin();
				if (repository != null){
					IAuditableClient client = (IAuditableClient)repository.getClientLibrary(IAuditableClient.class);
					domainObject = client.resolveAuditable(handle, profile, null);
				}
			} catch (PermissionDeniedException x){
				throw x;
			} catch (TeamRepositoryException x){
				WorkItemRCPUIPlugin.getDefault().log(Messages.DeliverableHTMLGenerator_EXCEPTION_RESOLVING_RELEASE, x);
			}
		}
		return domainObject;
	}

	private String resolveName(IDeliverable deliverable){
		// When the name property is not set on the given object, the deliverable is resolved again
		// with the small profile before the name is read. Any repository error here is logged and
		// yields an empty string, because this method has no separate permission branch.
		if (!deliverable.isPropertySet(IDeliverable.NAME_PROPERTY)){
			try{
				ITeamRepository repository = (ITeamRepository)deliverable.getOrigin();
				IAuditableClient client = (IAuditableClient)repository.getClientLibrary(IAuditableClient.class);
				deliverable = (IDeliverable)client.resolveAuditable(deliverable, IDeliverable.SMALL_PROFILE, null);
			} catch (TeamRepositoryException x){
				WorkItemRCPUIPlugin.getDefault().log(Messages.DeliverableHTMLGenerator_EXCEPTION_RESOLVING_RELEASE, x);
				return "";
			}
		}
		// Reached either with the deliverable as passed in, when its name was already set, or with
		// the freshly resolved copy.
		return deliverable.getName();
	}
}
