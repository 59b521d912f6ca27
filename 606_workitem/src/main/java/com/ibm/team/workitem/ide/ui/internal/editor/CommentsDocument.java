package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.icu.text.DateFormat;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.internal.text.NonEmptyPositionUpdater;
import com.ibm.team.foundation.rcp.core.readstate.IReadStateManager;
import com.ibm.team.foundation.rcp.core.text.ReferencePosition;
import com.ibm.team.foundation.rcp.core.text.StylePosition;
import com.ibm.team.foundation.rcp.core.text.StyledDocument;
import com.ibm.team.foundation.rcp.core.text.TextConverter;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemListener;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyImpl;
import com.ibm.team.workitem.common.internal.model.Comment;
import com.ibm.team.workitem.common.model.CommentsChangeDetails;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.lang.reflect.InvocationTargetException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.Position;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.PlatformUI;

/**
 * Renders the visible comments as one styled text. Each comment is an entry "N. author,
 * date\nbody\n" with one CommentPosition in COMMENT_RANGES. Range i belongs to visible comment i,
 * and getProjectionRange and the append logic rely on that order.
 */
public class CommentsDocument extends StyledDocument {

	private static class CommentPosition extends Position {
		private IComment fComment;

		public CommentPosition(int offset, int length, IComment comment) {
			super(offset, length);
			fComment = comment;
		}
		
		public CommentPosition(int offset, IComment comment) {
			super(offset);
			fComment = comment;
		}
		
		public IComment getComment() {
			return fComment;
		}
	}

	private static final String COMMENT_RANGES= "__comment_ranges"; //$NON-NLS-1$
	private static final String UNRESOLVED_AUTHOR= Messages2.CommentsDocument_UNRESOLVED_AUTHOR;
	private static final String NO_COMMENTS= Messages2.CommentsDocument_NO_COMMENTS;

	private static DateFormat fgDateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM);
	private static DateFormat fgTimeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT);
	
	// these should be set in such a way that they cleanly map to the static font identifiers inside StylePositon
	private static final int DATE_STYLE = SWT.NORMAL;
	private static final int NEW_DATE_STYLE = SWT.BOLD;
	private static final int CREATOR_STYLE = SWT.NORMAL;
	private static final int NEW_CREATOR_STYLE = SWT.BOLD;
	
	private WorkItemUIWorkingCopy fUIWorkingCopy;
	private Date fLastRead;
	private ListenerList fListeners= new ListenerList();
	private Set<UUID> fDisplayedComments;
	
	public CommentsDocument(WorkItemUIWorkingCopy uiWorkingCopy) {
		fUIWorkingCopy= uiWorkingCopy;
		addPositionCategory(COMMENT_RANGES);
		addPositionUpdater(new NonEmptyPositionUpdater(COMMENT_RANGES));
		fLastRead= findLastRead(uiWorkingCopy.getWorkingCopy());
		initializeContent();
	}
	
	/**
	 * Comments the user wrote count as read. The result is the later of the stored read time and
	 * the user's newest dated comment. Example: stored time 10:00 and own comment at 11:00 give
	 * 11:00. With no logged-in contributor, only the stored time is used.
	 */
	private Date findLastRead(WorkItemWorkingCopy workingCopy) {
		Date lastRead = IReadStateManager.DEFAULT.getStoredTime(workingCopy.getWorkItem());
		IContributor user= workingCopy.getTeamRepository().loggedInContributor();
		if (user == null)
			return lastRead;

		IComment[] comments = workingCopy.getWorkItem().getComments().getContents();
		
		for (IComment comment: comments) {
			if (user.sameItemId(comment.getCreator())) {
				if (comment.getCreationDate() != null && (lastRead == null || comment.getCreationDate().after(lastRead))) {
					lastRead = comment.getCreationDate();
				}
			}
		}
		return lastRead;
	}
	
	private void initializeContent() {

		fDisplayedComments= new HashSet<UUID>();
		IComment[] comments= fUIWorkingCopy.getVisibleComments();
		// With no comments, a gray italic placeholder is shown. createCommentEntry clears it
		// before adding the first real entry.
		if (comments.length > 0) {
			set(""); //$NON-NLS-1$
			for (int i= 0; i < comments.length; i++)
				createCommentEntry(comments[i], i);
		} else {
			try {
			    set(NO_COMMENTS);
			    setStylePosition(new StylePosition(0, getLength(), getGrayscaleRGBArray(), null, SWT.ITALIC));
			} catch (BadLocationException x) {
				WorkItemRCPUIPlugin.getDefault().log(Messages2.CommentsDocument_EXCEPTION_ADDING_POSITION, x); 
			}
		}	
	}
	
	private void createCommentEntry(final IComment comment, final int index) {
		
		// prevent the creation of duplicates
		if (((Comment)comment).getInternalId() != null) {
			if (fDisplayedComments.contains(((Comment)comment).getInternalId())) 
				return;
			fDisplayedComments.add(((Comment)comment).getInternalId());
		}
		
		// The displayed number is found by identity in the visible list. A comment not in that
		// list gets -1 and is shown as "0.".
		int realIndex= -1;
		int commentIndex= 0;
		for (IComment visible : fUIWorkingCopy.getVisibleComments()) {
			if (visible == comment) {
				realIndex= commentIndex;
			}
			commentIndex++;
		}

		if (get().equals(NO_COMMENTS))
			set("");
		
		IContributor creator= getCreator(comment);
		String name;
		if (creator != null) {
			name= creator.getName();
			name += creator.isArchived() ? Messages2.CommentsDocument_ARCHIVED_DECORATION : ""; //$NON-NLS-1$
		} else {
			name= UNRESOLVED_AUTHOR;
		}
		
		StringBuffer buffer = new StringBuffer();
		
		Position[] projectionRanges= getProjectionRanges();
		// When appending after the last entry, that entry ends with only one newline. An extra
		// newline is inserted just before it so that entries stay separated by a blank line. The
		// insert is inside the previous range, and the offset below is read from the same position
		// object after the insert.
		if (index > 0 && index == projectionRanges.length) {
			try {
				int tmp= projectionRanges[index - 1].getOffset() + projectionRanges[index - 1].getLength();
				if (tmp > 0)
					replace(tmp - 1, 0, "\n");
			} catch (BadLocationException x) {
				WorkItemRCPUIPlugin.getDefault().log(Messages2.CommentsDocument_ERROR_CREATING_COMMENT_ENTRY, x); 
			}
		}
		// The new entry starts where the previous range ends, or at 0 for the first entry.
		int offset= index > 0 ? projectionRanges[index - 1].getOffset() + projectionRanges[index - 1].getLength() : 0;
		
		int positionOffset;
		
		// Example: realIndex 2 gives the prefix "3. ", so the name starts 3 characters after
		// offset.
		buffer.append(realIndex + 1);
		buffer.append(". ");
		positionOffset = offset + buffer.length();
		buffer.append(name);
		
		boolean isUnread= isUnreadComment(comment);
		StylePosition creatorStyle = new StylePosition(
				positionOffset, offset + buffer.length() - positionOffset, 
				getDarkGrayscaleRGBArray(), null, isUnread? NEW_CREATOR_STYLE: CREATOR_STYLE);
		
		/* add reference position */
		ReferencePosition creatorReference= new ReferencePosition(positionOffset, offset + buffer.length() - positionOffset, 
				URIService.createAuditableURI(fUIWorkingCopy.getWorkingCopy().getTeamRepository(), comment.getCreator()), false);
		
		buffer.append(", ");	//$NON-NLS-1$
		positionOffset = offset + buffer.length();
		
		Timestamp creationDate= comment.getCreationDate();
		
		if (creationDate != null) {
			buffer.append(fgDateFormatter.format(creationDate));
			buffer.append(", ");						//$NON-NLS-1$
			buffer.append(fgTimeFormatter.format(creationDate));
		} else {
			buffer.append("-");
		}
		
		StylePosition dateStyle = new StylePosition(
				positionOffset, offset + buffer.length() - positionOffset, 
				getDarkGrayscaleRGBArray(), null, isUnread? NEW_DATE_STYLE: DATE_STYLE);	
		
		buffer.append("\n");
		positionOffset = offset + buffer.length();
		// The body is converted at its final document offset, so its style and reference positions
		// are already absolute.
		TextConverter.FeaturedText featuredText= TextConverter.fromHTML2FeaturedText(trim(comment.getHTMLContent()), positionOffset);
		
		StylePosition emptyStyle = null;
		if (featuredText.getText().length() > 0) {
			buffer.append(featuredText.getText());
		} else {
			buffer.append(Messages2.CommentsDocument_INTENTIONALLY_LEFT_EMPTY);
			emptyStyle = new StylePosition(
					positionOffset, offset + buffer.length() - positionOffset, 
					getGrayscaleRGBArray(), null, SWT.ITALIC);
		}
		buffer.append("\n");
		// Only entries inserted before existing ones get a trailing blank line. The last entry
		// ends with a single newline, which the append branch above extends.
		if (index < projectionRanges.length)
			buffer.append("\n"); //$NON-NLS-1$
		
		List<Position> stylePositions= new ArrayList<Position>();
		stylePositions.add(dateStyle);
		stylePositions.add(creatorStyle);
		if (emptyStyle != null)
			stylePositions.add(emptyStyle);
		stylePositions.addAll(Arrays.asList(featuredText.getStylePositions()));
		
		List<Position> referencePositions= new ArrayList<Position>();
		referencePositions.add(creatorReference);
		referencePositions.addAll(Arrays.asList(featuredText.getReferencePositions()));
		
		final TextConverter.FeaturedText finalFeaturedText= new TextConverter.FeaturedText(buffer.toString(),
				(StylePosition[]) stylePositions.toArray(new StylePosition[stylePositions.size()]),
				(ReferencePosition[]) referencePositions.toArray(new ReferencePosition[referencePositions.size()]));
		
		IDocumentListener listener= null;
		try {
			// The comment range is added only after the text is in the document. A position added
			// before the insert would be shifted by the insert itself. The listener removes itself
			// on first use, and the finally block removes it if replace failed. The range covers
			// the whole entry, including its trailing newlines.
			listener= new IDocumentListener() {
				
				public void documentAboutToBeChanged(DocumentEvent event) {
				}
				
				public void documentChanged(DocumentEvent event) {
					try {
						removePrenotifiedDocumentListener(this);
						addProjectionRange(offset, finalFeaturedText.getText().length(), comment);
					} catch (BadLocationException x) {
						throw new RuntimeException(x);
					}
				}
			};
			addPrenotifiedDocumentListener(listener);
			try {
				replace(offset, 0, finalFeaturedText);
			} catch (BadLocationException x) {
				throw new RuntimeException(x);
			}
		} finally {
			if (listener != null)
				removePrenotifiedDocumentListener(listener);
		}
	}
	
	private int[] getDarkGrayscaleRGBArray() {
		return getRGBArray(SWT.COLOR_WIDGET_DARK_SHADOW);
	}

	private int[] getGrayscaleRGBArray() {
		return getRGBArray(SWT.COLOR_WIDGET_NORMAL_SHADOW);
	}

	/**
	 * Display.getSystemColor must be called on the UI thread, so entries can only be built there.
	 */
	private int[] getRGBArray(int constant) {
		final RGB shadow= PlatformUI.getWorkbench().getDisplay().getSystemColor(constant).getRGB();
		return new int[] { shadow.red, shadow.green, shadow.blue };
	}
	
	private IContributor getCreator(IComment comment) {
		// The resolved work item's commenter is preferred, then the auditable cache. Null from
		// both leads to the unresolved-author label.
		IContributor creator= fUIWorkingCopy.getResolvedWorkItem().getResolvedCommenter(comment.getCreator());
		if (creator != null)
			return creator;
		return (IContributor) getAuditableClient().findCachedAuditable(comment.getCreator(), ItemProfile.CONTRIBUTOR_DEFAULT);
	}
	
	/**
	 * Strips leading and trailing whitespace from the text while keeping the HTML markup. Example:
	 * "  hi \n" becomes "hi". On a failure it logs and returns whatever was trimmed so far.
	 */
	private XMLString trim(XMLString content) {
		StyledDocument document= new StyledDocument(content);
		try {
			int i= 0;
			while (i < document.getLength() && Character.isWhitespace(document.getChar(i))) i++;
			document.replace(0, i, ""); //$NON-NLS-1$
			i= document.getLength();
			while (i > 0 && Character.isWhitespace(document.getChar(i - 1))) i--;
			document.replace(i, document.getLength() - i, ""); //$NON-NLS-1$
		} catch (BadLocationException x) {
			WorkItemRCPUIPlugin.getDefault().log(Messages2.CommentsDocument_UNEXPECTED_EXCEPTION, x); 
		}
		return document.getHTML();
	}
	
	/**
	 * A null timestamp sets fLastRead to the largest Date, so every dated comment then counts as
	 * read. Bold is cleared only on the header line of each entry. That line is re-inserted
	 * unchanged with the new styles and copies of its references.
	 */
	private void updateStyles(Timestamp timestamp) {
		fLastRead= timestamp != null ? timestamp: new Date(Long.MAX_VALUE);
		for (Position pos : getProjectionRanges()) {
			try {
				int offset= pos.getOffset();
				int lineLength= getLineInformation(getLineOfOffset(offset)).getLength();
				String text= get(offset, lineLength);
				StylePosition[] oldStyles= getStylePositions(offset, lineLength);
				StylePosition[] newStyles= new StylePosition[oldStyles.length];
				int newIndex= 0;
				boolean changed= false;
				for (StylePosition oldStyle : oldStyles) {
					int style= oldStyle.getStyle();
					if (oldStyle.isBold()) {
						changed= true;
						// XOR clears only the bold bit and keeps the other style bits.
						style= oldStyle.getStyle() ^ SWT.BOLD;
					}
					newStyles[newIndex ++]= new StylePosition(oldStyle.getOffset(), oldStyle.getLength(), oldStyle.getForeground(), oldStyle.getBackground(), style);
				}
				
				if (changed) {
					ReferencePosition[] references= getReferencePositions(offset, lineLength, false);
					ReferencePosition[] newRefs= new ReferencePosition[references.length];
					int j= 0;
					for (ReferencePosition rp : references) {
						newRefs[j]= new ReferencePosition(rp.getOffset(), rp.getLength(), rp.getReference(), rp.isTemporary());
						j++;
					}
					replace(offset, lineLength, new TextConverter.FeaturedText(text, newStyles, newRefs));
				}
			} catch (BadLocationException e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	public void handleCommentsChanged(CommentsChangeDetails changeDetails, final int kind) {
		// Changes to the ignored comment are dropped. A later index is shifted down by one when
		// the ignored comment comes before it in the work item's list. Example: ignored at 1 and
		// change at 3 gives 2.
		if (changeDetails != null && changeDetails.getComment() == fUIWorkingCopy.getIgnoredComment())
			return;
		
		final CommentsChangeDetails details;
		if (changeDetails != null) {
			int index= changeDetails.getIndex();
			if (fUIWorkingCopy.getIgnoredComment() != null)
				if (Arrays.asList(fUIWorkingCopy.getWorkingCopy().getWorkItem().getComments().getContents()).indexOf(fUIWorkingCopy.getIgnoredComment()) < index)
					index--;
			details= new CommentsChangeDetails(changeDetails.getComment(), changeDetails.getCreator(), index, changeDetails.isAddition());
		} else {
			details=  null;
		}
		
		// The document update and the color lookups must run on the UI thread.
		WorkItemRCPUIPlugin.runInUI(Messages2.CommentsDocument_UPDATING_COMMENTS, new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				internalHandleCommentChanged(details, kind);
			}
		}, null);
	}

	private void internalHandleCommentChanged(CommentsChangeDetails changeDetails, int kind) {
		// Removals and unspecified changes rebuild everything, and additions are inserted
		// incrementally. An index outside the current ranges ends in a full rebuild. Kind 1 also
		// clears the unread bold up to the new comment's date.
		if (changeDetails == null || !changeDetails.isAddition()) {
			initializeContent();
			fireCommentsChange(null, kind);
		} else {
			try {
				createCommentEntry(changeDetails.getComment(), changeDetails.getIndex());
				if (kind == 1)
					updateStyles(changeDetails.getComment().getCreationDate());
				fireCommentsChange(changeDetails, kind);
			} catch (ArrayIndexOutOfBoundsException x) {
				initializeContent();
				fireCommentsChange(null, kind);
			}
		}
	}
	
	private void addProjectionRange(int offset, int length, IComment comment) throws BadLocationException {
		try {
			CommentPosition position= new CommentPosition(offset, length, comment);
			addPosition(COMMENT_RANGES, position);
		} catch (BadPositionCategoryException x) {
			throw new RuntimeException(x);
		}
	}
	
	public Position[] getProjectionRanges() {
		try {
			return getPositions(COMMENT_RANGES);
		} catch (BadPositionCategoryException x) {
			throw new RuntimeException(x);
		}
	}
	
	public Position getProjectionRange(IComment comment) {
		int index= Arrays.asList(fUIWorkingCopy.getVisibleComments()).indexOf(comment);
		if (index == -1)
			return null;
		// Relies on the ranges matching the visible comments one-to-one and in order.
		return getProjectionRanges()[index];
	}
	
	public List<IComment> getComments(int offset, int length) {
		List<IComment> comments= new ArrayList<IComment>();
		for (Position range : getProjectionRanges()) {
			if (range.overlapsWith(offset, length))
				comments.add(((CommentPosition)range).getComment());
		}
		return comments;
	}

	public void addCommentListener(IWorkItemListener listener) {
		fListeners.add(listener);
	}
	
	public void removeCommentListener(IWorkItemListener listener) {
		fListeners.remove(listener);
	}
	
	/**
	 * The user's own comments are never unread. A comment with no date, or with no last-read time
	 * known, always counts as unread.
	 */
	public boolean isUnreadComment(IComment comment) {
		IContributor user= fUIWorkingCopy.getWorkingCopy().getTeamRepository().loggedInContributor();
		if (user != null && user.sameItemId(comment.getCreator()))
			return false;
		if (comment.getCreationDate() != null && fLastRead != null
	            	&& !comment.getCreationDate().after(fLastRead))
			return false;
		return true;
	}
	
	public void emptyComment(IComment comment) {
		((Comment)comment).setContent(""); //$NON-NLS-1$
		// Marks the working copy dirty so that the emptied content is treated as an unsaved
		// change.
		if (!fUIWorkingCopy.getWorkingCopy().isDirty())
			((WorkItemWorkingCopyImpl)fUIWorkingCopy.getWorkingCopy()).setDirty(true);
		initializeContent();
		fireCommentsChange(null, 1);
	}
	
	private void fireCommentsChange(CommentsChangeDetails changeDetails, int kind) {
		final WorkItemChangeEvent event= new WorkItemChangeEvent(fUIWorkingCopy.getWorkingCopy().getWorkItem());
		event.addAttributeDetails(IWorkItem.COMMENTS_PROPERTY, new String[0], changeDetails, kind);
		Object[] listeners= fListeners.getListeners();
		for (int i= 0; i < listeners.length; i++) {
			final IWorkItemListener listener= (IWorkItemListener) listeners[i];
			ISafeRunnable runnable= new ISafeRunnable() {
			
				public void run() throws Exception {
					listener.workItemAttributeChanged(event);
				}
				
				// A listener that throws is removed and gets no further events.
				public void handleException(Throwable exception) {
					fListeners.remove(listener);
				}
			};
			SafeRunner.run(runnable);	
		}
	}
	
	private IAuditableClient getAuditableClient() {
		return (IAuditableClient)fUIWorkingCopy.getWorkingCopy().getTeamRepository().getClientLibrary(IAuditableClient.class);
	}
}
