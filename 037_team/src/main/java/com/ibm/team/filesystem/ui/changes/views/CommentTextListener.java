/*
 * Drives an in-place edit of a change-set comment by listening to the CommentComposite's Text for
 * modify, key-down, traverse and focus-out events. Each edit updates the tree label and the
 * TreeEditor height as it happens. Enter or loss of focus saves the comment, and Escape discards
 * it. A flag tracks whether the proposal popup is open, so that Escape, Enter, Ctrl+Enter and
 * focus loss are forwarded to the composite instead of ending the edit. After construction,
 * addContentPropsalAdapter attaches a popup that proposes recently used comments and ties the
 * composite's resizing to its content height.
 */
package com.ibm.team.filesystem.ui.changes.views;

import com.ibm.team.filesystem.ide.ui.internal.util.KeyStrokeUtil;
import com.ibm.team.filesystem.ui.changes.RenameChangeSetUtil;
import com.ibm.team.filesystem.ui.changes.RenameRemoteActivityComment;
import com.ibm.team.scm.common.links.ChangeSetLocationFactory;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener2;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class CommentTextListener implements Listener, IContentProposalListener2 {

	/**
	 * Callbacks into the owning view: the label provider and tree for live updates, the TreeEditor
	 * hosting the composite, and hooks to end the edit and to return focus.
	 */
	public interface CommentTextListenerInput {
		LocalWorkspaceChangesViewLabelProvider getLabelProvider();
		TreeViewer getTreeViewer();
		TreeEditor getTreeEditor();
		boolean setFocus();
		void endTextEdit(Text textControl);
	}

	/**
	 * Becomes null once endEdit disposes the composite, so no handler may touch it after the edit
	 * has ended.
	 */
	private CommentComposite commentComposite;
	private CommentTextListenerInput input;
	private boolean popupIsOpened;
	/**
	 * Recently used comments, loaded once at construction; the same list object backs the proposal
	 * provider.
	 */
	private LinkedList<String> mruComments;
	private ContentProposalAdapter contentProposal;
	private RenameRemoteActivityComment rename;

	public CommentTextListener(CommentComposite commentComposite, RenameRemoteActivityComment rename, CommentTextListenerInput input) {
		this.commentComposite = commentComposite;
		this.input = input;
		popupIsOpened = false;
		mruComments = RenameChangeSetUtil.loadMruComments();
		this.rename = rename;
		// All four event types are routed to handleEvent below.
		commentComposite.getTextControl().addListener(SWT.FocusOut, this);
		commentComposite.getTextControl().addListener(SWT.Traverse, this);
		commentComposite.getTextControl().addListener(SWT.Modify, this);
		commentComposite.getTextControl().addListener(SWT.KeyDown, this);
	}

	public void setContentProposal(ContentProposalAdapter contentProposal) {
	    // Detaches from any previous adapter so popup open and close callbacks come only from the
	    // current one.
	    if (this.contentProposal != null) {
	    	this.contentProposal.removeContentProposalListener(this);
	    }
	    this.contentProposal = contentProposal;
		this.contentProposal.addContentProposalListener(this);
    }

	public LinkedList<String> getMruComments() {
		return mruComments;
	}

	public void handleEvent(Event e) {
		// This listener is attached to the text widget of the commentComposite.
		// Forward all unhandled events to the commentComposite so that it can process them

		switch (e.type) {
			// Each keystroke pushes the text into the label provider and refreshes the remote
			// activity rows; the TreeEditor is laid out again only when the required height
			// actually changes.
			case SWT.Modify: {
				// tricky:  intercept modify to adjust height and refresh label with individual key strokes
				String text = commentComposite.getText();
				LocalWorkspaceChangesViewLabelProvider provider = input.getLabelProvider();
				provider.editChangeSet(text);
				TreeViewer treeViewer = input.getTreeViewer();
				treeViewer.update(rename.getRemoteActivities(), null);
				TreeEditor treeEditor = input.getTreeEditor();
				int height = commentComposite.getHeightHint();
				if (height != treeEditor.minimumHeight) {
					treeEditor.minimumHeight = height;
					treeEditor.layout();
				}
				// forward this modify event to the composite listeners
				commentComposite.notifyListeners(e.type, e);
				break;
			}

			case SWT.KeyDown:
				// With the popup open, Ctrl+Enter is dropped here instead of being forwarded to
				// listeners registered on the composite.
				if (popupIsOpened && (e.stateMask & SWT.CTRL) == SWT.CTRL && e.keyCode == SWT.CR)
					break;
				commentComposite.notifyListeners(e.type, e);
				break;

			case SWT.Traverse:
				switch (e.detail) {

					// Without the popup, Escape discards the edit: the composite is disposed
					// without saving, doit = false stops the traversal, and the rows are redrawn.
					case SWT.TRAVERSE_ESCAPE:
						if (popupIsOpened) {
							// invoked when the proposal popup is opened
							commentComposite.notifyListeners(e.type, e);
							break;
						}
						// otherwise invoked when the commentComposite is opened
						endEdit();
						e.doit = false;
						TreeViewer treeViewer = input.getTreeViewer();
						treeViewer.update(rename.getRemoteActivities(), null);
						break;

					case SWT.TRAVERSE_RETURN:
						if (popupIsOpened) {
							// invoked when the proposal popup is opened
							commentComposite.notifyListeners(e.type, e);
							break;
						}
						// otherwise invoked when the commentComposite is opened
						if ((e.stateMask & SWT.CTRL) != SWT.CTRL) {
							saveTask();
							e.doit = false;
						}
						break;

					default:
						break;
				}
				break;

			case SWT.FocusOut:
				// Focus moving into the open popup is forwarded instead of saved; any other focus
				// loss saves the comment.
				if (popupIsOpened) {
					// invoked when the proposal popup is opened
					commentComposite.notifyListeners(e.type, e);
					break;
				}
				saveTask();
				break;
		}
	}

	/**
	 * The view is told about the Text before the composite that owns it is disposed, and focus
	 * returns to the view last.
	 */
	private void endEdit() {
		input.endTextEdit(commentComposite.getTextControl());
		commentComposite.dispose();
		commentComposite = null;
		input.setFocus();
	}

	/**
	 * The text must be read before endEdit disposes the composite; it is then added to the
	 * recently used list and saved through the rename.
	 */
	private void saveTask() {
		String newComment = commentComposite.getText();
		endEdit();
		RenameChangeSetUtil.updateMruComments(newComment);
		rename.saveTask(newComment);
	}

	/**
	 * If the popup closes while the Text lacks focus, the earlier focus-out was only forwarded, so
	 * the save happens here instead.
	 */
	public void proposalPopupClosed(ContentProposalAdapter adapter) {
		popupIsOpened = false;
		commentComposite.setInfoText(CommentComposite.POPUP_CLOSED_INFO);
		if (!commentComposite.getTextControl().isFocusControl())
			saveTask();
	}

	public void proposalPopupOpened(ContentProposalAdapter adapter) {
		popupIsOpened = true;
		commentComposite.setInfoText(CommentComposite.POPUP_OPENED_INFO);
	}

	/**
	 * Installs the popup on the composite rather than on its Text, opened by the configured key
	 * stroke with no auto-activation characters; an accepted proposal replaces all of the text.
	 * setContentProposal registers this listener for popup open and close.
	 */
	public static void addContentPropsalAdapter(final CommentComposite commentComposite, CommentTextListener textListener) {

		KeyStroke keyStroke = KeyStrokeUtil.getContentProposalKeyStroke();
    	ContentProposalAdapter adapter = new ContentProposalAdapter(commentComposite, getControlContentAdapter(), getProposalProvider(textListener.getMruComments()), keyStroke, null);
    	adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
		textListener.setContentProposal(adapter);

		// adjust height when the composite is resized
	    commentComposite.addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event e) {
				// Recomputes the height and re-insets the Text whenever the composite is resized.
				commentComposite.resize();
			}
	    });
	}

	/**
	 * Case-insensitive prefix match against the trimmed comments, where a comment must be strictly
	 * longer than the typed text: "fix " trims to "fix", so "Fixed typo" matches but "fix" alone
	 * does not. Empty input matches every non-empty comment, and when nothing matches, all
	 * comments are offered.
	 */
	private static IContentProposalProvider getProposalProvider(final List<String> comments) {
		return new IContentProposalProvider() {
			public IContentProposal[] getProposals(String contents, int position) {
				// content may end with trailing space
				contents = contents.trim();

				List<IContentProposal> proposals = new ArrayList<IContentProposal>(comments.size());
				for (String comment : comments) {
					String commentTrimmed = comment.trim();
					if (commentTrimmed.length() > contents.length()) {
						String substring = commentTrimmed.substring(0, contents.length());
						if (substring.equalsIgnoreCase(contents))
							proposals.add(newProposal(comment));
					}
				}
				if (proposals.size() == 0)
					for (String comment : comments)
						proposals.add(newProposal(comment));

				return proposals.toArray(new IContentProposal[proposals.size()]);
			}
			// Inserts the original, untrimmed comment with the cursor at its end; the popup label
			// shows it with line endings replaced by spaces.
			private IContentProposal newProposal(final String comment) {
				return new IContentProposal() {
					public String getContent() {
						return comment;
					}
					public int getCursorPosition() {
						return comment.length();
					}
					public String getDescription() {
						return null;
					}
					public String getLabel() {
						return ChangeSetLocationFactory.replaceLineEnding(comment, " "); //$NON-NLS-1$
					}
				};
			}
		};
	}

	/**
	 * A single shared delegate: each method below unwraps the CommentComposite to its Text, so the
	 * adapter attached to the composite reads and writes the inner Text.
	 */
	private static TextContentAdapter TEXT_ADAPTER = new TextContentAdapter();

	private static IControlContentAdapter getControlContentAdapter() {
		return new IControlContentAdapter() {
			public String getControlContents(Control arg0) {
				return TEXT_ADAPTER.getControlContents( ((CommentComposite) arg0).getTextControl() );
			}
			public int getCursorPosition(Control arg0) {
				return TEXT_ADAPTER.getCursorPosition( ((CommentComposite) arg0).getTextControl() );
			}
			public Rectangle getInsertionBounds(Control arg0) {
				return TEXT_ADAPTER.getInsertionBounds( ((CommentComposite) arg0).getTextControl() );
			}
			public void insertControlContents(Control arg0, String arg1, int arg2) {
				TEXT_ADAPTER.insertControlContents( ((CommentComposite) arg0).getTextControl(), arg1, arg2);
			}
			public void setControlContents(Control arg0, String arg1, int arg2) {
				TEXT_ADAPTER.setControlContents( ((CommentComposite) arg0).getTextControl(), arg1, arg2);
			}
			public void setCursorPosition(Control arg0, int arg1) {
				TEXT_ADAPTER.setCursorPosition( ((CommentComposite) arg0).getTextControl(), arg1);
			}
		};
	}

}
