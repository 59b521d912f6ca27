/*
 * Adapts comments-attribute domain objects for the preview framework. HTML content is delegated to
 * CommentsAttributeTypeHTMLGenerator, and the resolve job gets a fixed progress message.
 */
package com.ibm.team.workitem.rcp.ui.internal.preview;

import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.workitem.rcp.ui.internal.viewer.CommentsAttributeDomainObject;

import java.util.HashMap;

public class CommentsAttributeTypeDomainAdapter extends ResolveDomainAdapter {

	/**
	 * {@inheritDoc}
	 * @see com.ibm.team.jface.preview.IDomainAdapter#generateContentAsHTML(java.util.HashMap, java.lang.StringBuffer, java.lang.Object, com.ibm.team.jface.preview.IDomainAdapter.Info)
	 */
	public void generateContentAsHTML(HashMap headDefinitions,
			StringBuffer content, Object domainObject, IDomainAdapter.Info info) {
		if (domainObject instanceof CommentsAttributeDomainObject){
			CommentsAttributeDomainObject commentsAttributeDomainObject = (CommentsAttributeDomainObject)domainObject;
			// Generation is skipped when there is no last comment, because the generator
			// dereferences getLastComment() without a null check. In that case neither content nor
			// headDefinitions changes.
			if (commentsAttributeDomainObject.getLastComment() != null) {
				CommentsAttributeTypeHTMLGenerator descriptionGen = new CommentsAttributeTypeHTMLGenerator(commentsAttributeDomainObject);
				descriptionGen.generate(headDefinitions, content, info);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * @see com.ibm.team.jface.preview.IDomainAdapter#generateJobInfo(java.lang.Object, com.ibm.team.jface.preview.IDomainAdapter.Info)
	 */
	public String generateJobInfo(Object domainObject, IDomainAdapter.Info info) {
		return Messages.CommentsAttributeTypeDomainAdapter_RESOLVING_COMMENTS;
	}
}
