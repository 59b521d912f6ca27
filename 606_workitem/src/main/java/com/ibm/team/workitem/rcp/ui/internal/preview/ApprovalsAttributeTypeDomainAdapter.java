/*
 * Adapts approvals-attribute domain objects for the preview framework. HTML content is delegated
 * to ApprovalsAttributeTypeHTMLGenerator, and the background job shows a fixed localized progress
 * message.
 */
package com.ibm.team.workitem.rcp.ui.internal.preview;

import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.workitem.rcp.ui.internal.viewer.ApprovalsAttributeDomainObject;

import java.util.HashMap;

public class ApprovalsAttributeTypeDomainAdapter extends ResolveDomainAdapter {

	/**
	 * {@inheritDoc}
	 * @see com.ibm.team.jface.preview.IDomainAdapter#generateContentAsHTML(java.util.HashMap, java.lang.StringBuffer, java.lang.Object, com.ibm.team.jface.preview.IDomainAdapter.Info)
	 */
	public void generateContentAsHTML(HashMap headDefinitions,
			StringBuffer content, Object domainObject, IDomainAdapter.Info info) {
		// Any other object type produces no HTML, and both content and headDefinitions are left
		// unchanged.
		if (domainObject instanceof ApprovalsAttributeDomainObject){
			ApprovalsAttributeTypeHTMLGenerator descriptionGen = new ApprovalsAttributeTypeHTMLGenerator((ApprovalsAttributeDomainObject)domainObject);
			descriptionGen.generate(headDefinitions, content, info);
		}
	}

	/**
	 * {@inheritDoc}
	 * @see com.ibm.team.jface.preview.IDomainAdapter#generateJobInfo(java.lang.Object, com.ibm.team.jface.preview.IDomainAdapter.Info)
	 */
	public String generateJobInfo(Object domainObject, IDomainAdapter.Info info) {
		// The same message is returned whatever the domain object or info.
		return Messages.ApprovalsAttributeTypeDomainAdapter_RESOLVING_APPROVALS;
	}
}
