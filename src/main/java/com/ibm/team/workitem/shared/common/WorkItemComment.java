/*
 * Adds a creator, a creation date and a new-comment flag to rich text, all fixed at construction.
 */
package com.ibm.team.workitem.shared.common;

import com.ibm.jdojo.util.JSDate;

public class WorkItemComment extends WorkItemRichText {
	private JSDate _creationDate;
	private Contributor _creator;
	private boolean _isNew;

	public WorkItemComment(String comment, Contributor creator, JSDate creationDate, boolean isNew) {
		// Only the text is passed up, so the link array comes from the parent's one-argument
		// constructor.
		super(comment);
		// A null date is replaced by a fresh JSDate.
		this._creationDate = creationDate != null ? creationDate
				: new JSDate();
		this._creator = creator;
		this._isNew = isNew;
	}

	@Override
	public String getContent() {
		return _content;
	}

	public JSDate getCreationDate() {
		return _creationDate;
	}

	public Contributor getCreator() {
		return _creator;
	}

	public boolean isNew() {
		return _isNew;
	}

}
