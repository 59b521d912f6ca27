/*
 * Holds a comment's content, creator, creation date and new flag, set only through CommentBuilder
 * since the constructor is private. build fills defaults for a new comment and rejects missing
 * fields; equals compares new comments by whitespace-stripped content alone and existing ones also
 * by creation time and creator id.
 */
package com.ibm.team.workitem.web.internal.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.jdojox.util.IEqualable;
import com.ibm.team.rtc.foundation.web.api.model.Contributor;
import com.ibm.team.rtc.foundation.web.text.XMLString;

public class Comment extends DojoObject implements IEqualable {

	private XMLString _content = null;
	private Contributor _creator = null;
	private JSDate _creationDate = null;
	private boolean _isNew = true;

	private static JSRegExp WHITE_SPACE;

	private Comment() {

	}

	/**
	 * Writes straight into one Comment instance; build returns that same instance, so setter calls
	 * after build change the built comment.
	 */
	public static class CommentBuilder extends DojoObject {

		private final Comment _comment = new Comment();

		public CommentBuilder() {
		}

		public CommentBuilder content(final XMLString content) {
			_comment._content = content;
			return this;
		}

		public CommentBuilder creator(final Contributor creator) {
			_comment._creator = creator;
			return this;
		}

		public CommentBuilder date(final JSDate date) {
			_comment._creationDate = date;
			return this;
		}
		
		public CommentBuilder isNew(final boolean isNew) {
			_comment._isNew = isNew;
			return this;
		}

		public Comment build() {
			// Defaults apply only while isNew is true, which is its initial value: empty content,
			// the authenticated contributor and the current time.
			if (_comment._isNew) {
				if (_comment._content == null)
					_comment._content = XMLString.EMPTY;
				if (_comment._creator == null)
					_comment._creator = Contributor.getAuthenticatedContributor();
				if (_comment._creationDate == null)
					_comment._creationDate = new JSDate();
			}
			// A field left null for a comment built with isNew(false) throws here.
			if (_comment._content == null)
				throw new com.ibm.jdojox.util.IllegalArgumentException("Content of existing comment should not be null");
			if (_comment._creator == null)
				throw new com.ibm.jdojox.util.IllegalArgumentException("Creator of existing comment should not be null");
			if (_comment._creationDate == null)
				throw new com.ibm.jdojox.util.IllegalArgumentException("Creation date of existing comment should not be null");
			return _comment;
		}

	}

	public XMLString getContent() {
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

	@Override
	public boolean equals(final Object other) {
		if (other == null || ! (other instanceof Comment))
			return false;

		final Comment othercomment = (Comment) other;
		// The receiver's flag picks the rule, so a new comment never equals an existing one, while
		// an existing comment can equal a new one with matching fields.
		return isNew() ? _isNewCommentEqual(othercomment) : _isCommentEqual(othercomment);
	}

	private boolean _isNewCommentEqual(final Comment other) {
		if (other.isNew() && _normalized(getContent()) == _normalized(other.getContent()))
			return true;
		return false;
	}

	private boolean _isCommentEqual(final Comment other) {
		if (_normalized(getContent()) == _normalized(other.getContent()) &&
				getCreationDate().getTime() == other.getCreationDate().getTime() &&
				getCreator().getItemId() == other.getCreator().getItemId())
			return true;
		return false;
	}

	/**
	 * Removes matches of WHITE_SPACE from the XML text, so content differing only in those
	 * characters compares equal.
	 */
	private String _normalized(XMLString content) {
		// Remove white space before we compare
		return JSStrings.replace(content.getXMLText(), WHITE_SPACE, "");
	}

}
