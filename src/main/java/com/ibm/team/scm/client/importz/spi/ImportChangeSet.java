/*
 * Holds one imported change set: its date, comment, author, an optional revision and a mutable,
 * ordered list of changes filled through add and addAll. The constructor rejects a null date or
 * comment and stores "anonymous" for a null author, so those three fields are never null
 * afterwards. asCommentMessage builds the stored comment text, and when a revision is set it wraps
 * that text in the ImportChangeSet_0 message. The static getRevision(String) reads a revision back
 * out of text built from that same message. Equality and hashing use only date, comment and
 * author.
 */
package com.ibm.team.scm.client.importz.spi;

import com.ibm.team.scm.client.importz.IImportChange;
import com.ibm.team.scm.client.importz.IImportChangeSet;
import com.ibm.team.scm.client.importz.internal.SCMImportMessages;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.util.ValidationUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.osgi.util.NLS;

/**
 * Implementation of IImportChangeSet interface.
 */
public class ImportChangeSet implements IImportChangeSet {

	public static final String NULL_AUTHOR = "anonymous"; // $NON-NLS-1$

	private final Date date;
	private final String comment;
	private final String author;
	private final String revision;

	private final List<IImportChange> changes;

	public ImportChangeSet(String revision, Date date, String comment,
			String author) {
		this.revision = revision;
		// The revision is assigned before this check so that the error message can name it; it may
		// be null.
		if (date == null || comment == null) {
			throw new IllegalArgumentException(NLS.bind(
					SCMImportMessages.ImportMissingData_0, revision));
		}
		this.date = date;
		this.comment = comment;
		if (author == null) {
            this.author = NULL_AUTHOR;
        } else {
            this.author = author;
        }
		changes = new ArrayList<IImportChange>();
	}

	public ImportChangeSet(Date date, String comment, String author) {
		// With no revision, asCommentMessage never wraps the comment in the revision message.
		this(null, date, comment, author);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Date getDate() {
		return date;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getComment() {
		return comment;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getAuthor() {
		return author;
	}

	@Override
	public boolean equals(Object o) {
		// Revision and the change list are ignored, so two sets with equal date, comment and
		// author are equal even if their changes differ.
		if (!(o instanceof ImportChangeSet)) {
			return false;
		}
		ImportChangeSet that = (ImportChangeSet) o;
		if (date.equals(that.date) && comment.equals(that.comment)
				&& author.equals(that.author)) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Summing the same three fields that equals compares keeps equal sets on equal hash codes.
		return date.hashCode() + comment.hashCode() + author.hashCode();
	}

	@Override
	public String toString() {
		return '['
				+ getAuthor()
				+ "] (" + DateFormat.getInstance().format(getDate()) + ") " + getComment(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<IImportChange> getChanges() {
		// This is the live list, so callers that change it change this set.
		return changes;
	}

	/**
	 * Add a change to this change set.
	 * 
	 * @param change
	 *            the change to add.
	 */
	public void add(IImportChange change) {
		changes.add(change);
	}

	public void addAll(List<IImportChange> changes) {
		this.changes.addAll(changes);
	}

	public boolean isEmpty() {
		return changes.isEmpty();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String asCommentMessage(boolean embedAuthor, boolean embedDate) {

		// With nothing to embed and no revision, the comment is returned as it is.
		if (!embedAuthor && !embedDate && revision == null) {
			return getComment();
		}
		StringBuffer buf = new StringBuffer();
		if (embedAuthor) {
			buf.append('[');
			buf.append(getAuthor());
			buf.append("] "); //$NON-NLS-1$
		}
		if (embedDate) {
			buf.append('(');
			buf.append(DateFormat.getInstance().format(getDate()));
			buf.append(") "); //$NON-NLS-1$
		}
		buf.append(getComment());
		// For example, author "bob", no date, comment "fix" and revision "12" give the
		// ImportChangeSet_0 text bound with "12" and "[bob] fix".
		if (revision != null) {
			return NLS.bind(SCMImportMessages.ImportChangeSet_0, getRevision(), buf.toString());
		}
		return buf.toString();
	}

	/**
	 * Extracts the revision from the comment, or -1 if there is none.
	 */
	public static long getRevision(String comment) {

		// The revision slot becomes a digit group and the comment slot matches any remaining text,
		// including line breaks, so group 1 holds the number.
		String patternString = NLS.bind(SCMImportMessages.ImportChangeSet_0, "(\\d+)", "(.|\n|\r)*");  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
		Pattern pattern = Pattern.compile(patternString);
		// Only the start of a long comment is matched, which is enough because the revision comes
		// from the message template's prefix.
		if (comment.length() > 128) {
			comment = comment.substring(0, 127);
		}
		Matcher matcher = pattern.matcher(comment);
		long revision = -1;
		if (matcher.matches()) {
			String revisionString = matcher.group(1);
			try {
				revision = Long.parseLong(revisionString);
			} catch (NumberFormatException ex) {
				// not a valid revision number
			}
		}
		return revision;
	}

	public static String truncateComment(String comment) {
		return ValidationUtils.truncate(
			IChangeSet.ITEM_TYPE,
			IChangeSet.COMMENT_PROPERTY,
			comment);
	}

	@Override
	public String getRevision() {
		return revision;
	}

}
