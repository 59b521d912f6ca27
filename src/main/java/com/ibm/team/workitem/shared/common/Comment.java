/*
 * Holds a comment's text as RichText together with its creator, its creation date and a flag for
 * whether it is new. equals branches on this comment's own flag. A new comment matches only
 * another new comment with the same normalized text. Any other comment must also match the
 * creation time and the creator's item id.
 */
package com.ibm.team.workitem.shared.common;

import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.jdojox.util.IEqualable;

public class Comment extends RichText implements IEqualable {

	private static JSRegExp WHITE_SPACE;
	
	private JSDate _creationDate;
	private Contributor _creator;
	private boolean _isNew;

	public Comment(String content, Contributor creator, JSDate creationDate, boolean isNew) {
		super(content);
		// A null creation date is replaced by the current time, so getCreationDate never returns
		// null.
		this._creationDate = creationDate != null ? creationDate : new JSDate();
		this._creator = creator;
		this._isNew = isNew;
	}

	public JSDate getCreationDate() {
		return this._creationDate;
	}

	public Contributor getCreator() {
		return this._creator;
	}

	public boolean isNew() {
		return this._isNew;
	}

	public boolean equals(Object o) {
		if (o == null || !(o instanceof Comment)) {
			return false;
		} else {
			Comment other = (Comment) o;
			return (this.isNew()) ? this._isNewCommentEqual(other) : this._isCommentEqual(other);
		}
	}

	private boolean _isNewCommentEqual(Comment other) {
		return other.isNew() && this._normalized(this.getContent()) == this._normalized(other.getContent());
	}

	
	/**
	 * Reads both creators' item ids, so both comments need a non-null creator on this path.
	 */
	private boolean _isCommentEqual(Comment other) {
		return this._normalized(this.getContent()) == this._normalized(other.getContent())
				&& this.getCreationDate().getTime() == other.getCreationDate().getTime()
				&& this.getCreator().getItemId() == other.getCreator().getItemId();
	}
	
	private String _normalized(String nonNormalized) {
		return JSStrings.replace(nonNormalized, WHITE_SPACE, "");
	}
}
