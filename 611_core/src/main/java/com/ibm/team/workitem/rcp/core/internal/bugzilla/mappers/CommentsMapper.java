/*
 * Copies Bugzilla comment text into the comments of a work item. copy first tries to read the
 * field as an XML comments document. If that works and the work item is new, it appends each
 * parsed comment with its author, date and body; on update, parsed comments are skipped. Otherwise
 * the field is treated as a running log: findNewComment cuts away everything up to the text of the
 * last existing comment, and the rest is appended as one plain-text comment by the logged-in
 * contributor.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.model.impl.CommentImpl;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IComments;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.BugzillaException;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.CommentData;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.Parser;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.ReportData;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CommentsMapper extends ContributorMapper {

	/**
	 * Platform line separator that findNewComment expects after the last existing comment in the
	 * log.
	 */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator"); //$NON-NLS-1$

	public CommentsMapper(BugzillaMapping.AttributeMapping attributeMapping, BugzillaMapping.AttributeTypeMapping attributeTypeMapping) {
		super(attributeMapping, attributeTypeMapping);
	}

	@Override
	public XMLString copy(IWorkItem workItem, ReportData reportData, boolean isUpdate,
			LocalizationContext localizationContext, IProgressMonitor progressMonitor) throws TeamRepositoryException {
		IComments comments = workItem.getComments();
		String statements = reportData.getString(getAttributeMapping().getSourceId());
		// A successfully parsed comments document ends the copy, even in update mode.
		if (tryParseCommentsStructure(statements, isUpdate, comments, (ITeamRepository) workItem.getOrigin(), progressMonitor)) {
			return null;
		}
		if (statements != null) {
			statements = findNewComment(comments, statements);
		}
		if (statements == null || statements.trim().length() == 0) {
			return null;
		}
		// If no contributor is logged in, the new text is dropped.
		IContributor contributor = ((ITeamRepository) workItem.getOrigin()).loggedInContributor();
		if (contributor != null) {
			IComment comment = comments.createComment(contributor, XMLString.createFromPlainText(statements.trim()));
			comments.append(comment);
		}
		return null;
	}

	/**
	 * Returns true when the text is non-empty, parses without a BugzillaException and yields at
	 * least one comment from the expected namespace. In any other case it returns false so that
	 * copy falls back to plain text.
	 */
	private boolean tryParseCommentsStructure(String statements, boolean isUpdate, IComments comments,
			ITeamRepository repository, IProgressMonitor progressMonitor) throws TeamRepositoryException {
		if (statements != null && statements.trim().length() != 0) {
			CommentsHandler handler = new CommentsHandler();
			try {
				Parser parser = new Parser(false, true);
				parser.parse(null, statements, handler);
			} catch (BugzillaException e) {
				return false;
			}
			if (handler.comments.isEmpty()) {
				return false;
			}
			if (isUpdate) {
				return true;
			}
			for (Iterator<CommentData> iterator = handler.comments.iterator(); iterator.hasNext();) {
				CommentData comment = iterator.next();
				IContributorHandle creator = findContributor(repository, comment.getString("0"), //$NON-NLS-1$
						progressMonitor);
				Date date = comment.getDate("1"); //$NON-NLS-1$
				String body = comment.getString("2"); //$NON-NLS-1$
				// Parsed bodies are treated as XML text, while the fallback path treats the log as
				// plain text.
				IComment commentObj = comments.createComment(creator, XMLString.createFromXMLText(body));
				((CommentImpl) commentObj).setCreationDate(new Timestamp(date.getTime()));
				comments.append(commentObj);
			}
			return true;
		}
		return false;
	}

	/**
	 * Example with "\n" as separator: last comment "Fixed" and log "Opened\nFixed\nRetest" give
	 * "Retest". If the last comment appears only without a following separator, the text after it
	 * is returned, which may be empty and is then ignored by copy. With no match, the whole log is
	 * returned.
	 */
	private String findNewComment(IComments commentsObj, String changeLog) {
		IComment[] comments = commentsObj.getContents();
		if (comments.length == 0 || changeLog.length() == 0) {
			return changeLog;
		}
		String lastCommentContent = comments[comments.length - 1].getHTMLContent().getPlainText();
		String lastCommentContentWithSeparator = lastCommentContent + LINE_SEPARATOR;
		int indexOfLastComment = changeLog.lastIndexOf(lastCommentContentWithSeparator);
		if (indexOfLastComment >= 0) {
			return changeLog.substring(indexOfLastComment + lastCommentContentWithSeparator.length());
		}
		indexOfLastComment = changeLog.lastIndexOf(lastCommentContent);
		if (indexOfLastComment >= 0) {
			return changeLog.substring(indexOfLastComment + lastCommentContent.length());
		}
		return changeLog;
	}

	/**
	 * SAX handler that collects comment elements. Author, date and body text are stored under the
	 * keys "0", "1" and "2", and a date is read as milliseconds since the epoch.
	 */
	private static class CommentsHandler extends DefaultHandler {

		private static final String RTC_CM_NS = "http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/"; //$NON-NLS-1$

		private static final String COMMENTS_ELEMENT = "comments"; //$NON-NLS-1$

		private static final String COMMENT_ELEMENT = "comment"; //$NON-NLS-1$

		private static final String AUTHOR_ELEMENT = "author"; //$NON-NLS-1$

		private static final String DATE_ELEMENT = "date"; //$NON-NLS-1$

		private static final String BODY_ELEMENT = "body"; //$NON-NLS-1$

		/**
		 * Set on each comments start tag from its namespace. Until then, and after a foreign one,
		 * endElement ignores every element.
		 */
		boolean isValidComments = false;

		List<CommentData> comments = new ArrayList<CommentData>();

		/**
		 * Collects all character data since the last flush, including whitespace between elements,
		 * which flushText trims away.
		 */
		StringBuilder buffer = new StringBuilder();

		CommentData currentComment;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			if (COMMENTS_ELEMENT.equals(localName)) {
				isValidComments = RTC_CM_NS.equals(uri);
			} else if (COMMENT_ELEMENT.equals(localName)) {
				currentComment = new CommentData();
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			if (!isValidComments) {
				return;
			}
			if (COMMENT_ELEMENT.equals(localName)) {
				comments.add(currentComment);
			} else if (AUTHOR_ELEMENT.equals(localName) && currentComment != null) {
				currentComment.set("0", flushText()); //$NON-NLS-1$
			} else if (DATE_ELEMENT.equals(localName) && currentComment != null) {
				currentComment.set("1", new Date(Long.parseLong(flushText()))); //$NON-NLS-1$
			} else if (BODY_ELEMENT.equals(localName) && currentComment != null) {
				currentComment.set("2", flushText()); //$NON-NLS-1$
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			buffer.append(ch, start, length);
		}

		/**
		 * Returns the collected text, trimmed, and starts a new buffer so the next element's text
		 * is kept separate.
		 */
		private String flushText() {
			String str = buffer.toString().trim();
			buffer = new StringBuilder();
			return str;
		}

	}

}
