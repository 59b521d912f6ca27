/*
 * Turns the text of a meeting's chat viewer into a work item comment. run looks for an ITextViewer
 * and a CollaborationMeeting adapter on the active part, then schedules an interactive job. That
 * job calls createComment, which takes the selected lines (or the whole document), builds a
 * participant list and formats it with the transcript from createTranscript into XML. The job then
 * makes two blocking syncExec calls on the display thread: the first lets the user pick a work
 * item, and the second sets the new comment and opens the work item editor. When there is no text,
 * an error dialog is shown instead.
 */
package com.ibm.team.collaboration.internal.workitem.ui.action;

import com.ibm.team.collaboration.core.meeting.CollaborationMeeting;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.internal.workitem.ui.CollaborationMessages;
import com.ibm.team.collaboration.internal.workitem.ui.WorkItemCollaborationPlugin;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.workitempicker.WorkItemSelectionDialog;

import java.text.MessageFormat;
import java.util.Collection;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultLineTracker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ILineTracker;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public final class CommentWorkItemActionDelegate implements IViewActionDelegate {

	/**
	 * Splits text into lines with a DefaultLineTracker; each substring covers only the region's
	 * length, so line delimiters are dropped. A trailing delimiter yields a final empty line, so
	 * "a\n" gives "a" and "". On BadLocationException the error is logged and null is returned.
	 */
	private final static String[] convertIntoLines(String text) {
		String cs[] = null;

		try {
			ILineTracker lineTracker = new DefaultLineTracker();
			lineTracker.set(text);

			int n = lineTracker.getNumberOfLines();
			cs = new String[n];
			for (int i = 0; i < n; i++) {
				IRegion region = lineTracker.getLineInformation(i);
				int offset = region.getOffset();
				cs[i] = text.substring(offset, offset + region.getLength());
			}
		} catch (BadLocationException e) {
			WorkItemCollaborationPlugin.getInstance().log(e);
		}

		return cs;
	}

	/**
	 * Builds the transcript with one line per "<br/>". A leading "(...)" prefix is removed along
	 * with the character after the ")". Text before the first colon is bolded, and everything is
	 * XML-escaped. Example: "(10:02) ann: hi" has ")" at 6, so substring(8) gives "ann: hi" and
	 * the output is "<b>ann</b>: hi<br/>".
	 */
	@SuppressWarnings("nls")
	private final static XMLString createTranscript(String text) {
		StringBuilder transcript = new StringBuilder(256);
		String cs[] = convertIntoLines(text);

		if (cs != null) {
			for (String ln : cs) {
				if (ln.length() > 0 && ln.charAt(0) == '(') {
					int e = ln.indexOf(')');
					if (e > 0) {
						// Math.min keeps the start index in range when ")" is near the end: for
						// "(x)", e is 2 and min(4, 3) is 3, which leaves "".
						ln = ln.substring(Math.min(e + 2, ln.length()));
					}
				}
				int i = ln.indexOf(':');
				// A colon at index 0 does not count as a speaker, so such a line is escaped whole.
				if (i > 0 && i < (ln.length())) {
					transcript.append("<b>");
					transcript.append(XMLString.createFromPlainText(ln.substring(0, i)).getXMLText());
					transcript.append("</b>");
					// A line ending in its first colon, such as "ann:", produces only
					// "<b>ann</b>"; the colon is dropped.
					if (i < (ln.length() - 1)) {
						transcript.append(XMLString.createFromPlainText(ln.substring(i)).getXMLText());
					}
				} else {
					transcript.append(XMLString.createFromPlainText(ln).getXMLText());
				}
				transcript.append("<br/>");
			}
		}

		return XMLString.createFromXMLText(transcript.toString());
	}

	/**
	 * Returns null when the chosen text is empty; the caller treats that as an error. Otherwise
	 * the result is CommentWorkitemAction_4 formatted with the participants as argument 0 and the
	 * transcript as argument 1. The monitor is finished in every case.
	 */
	XMLString createComment(IDocument document, Point selection, CollaborationMeeting collaborationMeeting, IProgressMonitor monitor) {
		try {
			monitor.beginTask(CollaborationMessages.CommentWorkitemAction_3, 100);

			String text = ""; //$NON-NLS-1$

			if (selection.x >= 0 && selection.y > 0) {
				try {
					IRegion head = document.getLineInformationOfOffset(selection.x);
					// Using the offset of the last selected character means a selection ending
					// right at a line start does not include that next line. Selecting "ab\n"
					// (x=0, y=3) ends at offset 2, so only "ab" is taken.
					IRegion tail = document.getLineInformationOfOffset(selection.x + selection.y - 1);
					text = document.get(head.getOffset(), tail.getOffset() + tail.getLength() - head.getOffset());
				} catch (BadLocationException e) {
					// After a logged failure the text stays empty, so null is returned.
					WorkItemCollaborationPlugin.getInstance().log(e);
				}
			} else {
				text = document.get();
			}

			if ("".equals(text)) //$NON-NLS-1$
				return null;

			StringBuilder participants = new StringBuilder(256);
			Collection<CollaborationUser> users = collaborationMeeting.getParticipants();
			boolean first = true;

			// Within sub, each participant is charged 100 units for link resolution plus 100 for
			// the name fallback, or 200 for a name lookup when the user has no contributor.
			SubProgressMonitor sub = new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL);
			try {
				sub.beginTask(CollaborationMessages.CommentWorkitemAction_3, 100 * 2);
				// A ", " is written before every participant except the first.
				for (CollaborationUser user : users) {
					if (!first)
						participants.append(", ");
					IContributorHandle contributorHandle = user.getContributor();
					if (contributorHandle != null) {
						// When the contributor resolves to a reference, an escaped link with its
						// name is written; otherwise the user's plain name is used.
						URIReference resolved = Hyperlinks.create(contributorHandle, new SubProgressMonitor(sub, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
						if (resolved != null) {
							participants.append("<a href=\""); //$NON-NLS-1$
							// escape the link target and its name for the XML text
							participants.append(XMLString.createFromPlainText(resolved.getURI().toString()).getXMLText());
							participants.append("\">"); //$NON-NLS-1$
							participants.append(XMLString.createFromPlainText(resolved.getName()).getXMLText());
							participants.append("</a>"); //$NON-NLS-1$
						} else {
							participants.append(XMLString.createFromPlainText(user.getUserName(new SubProgressMonitor(sub, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL))).getXMLText());
						}
					} else {
						participants.append(XMLString.createFromPlainText(user.getUserName(new SubProgressMonitor(sub, 200, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL))).getXMLText());
					}
					first = false;
				}
			} finally {
				sub.done();
			}
			// Both arguments are already XML-escaped and are inserted as they are; quotes and
			// braces in the pattern follow MessageFormat syntax.
			return XMLString.createFromXMLText(MessageFormat.format(CollaborationMessages.CommentWorkitemAction_4, participants.toString(), createTranscript(text).getXMLText()));

		} finally {
			monitor.done();
		}
	}

	/**
	 * The view is not kept; run looks up the active part each time it is invoked.
	 */
	@Override
	public void init(IViewPart view) {
	}

	@Override
	public void run(IAction action) {
		// The action silently does nothing if the window, page, part or either adapter is missing.
		// The document and selection are read here, before the job is scheduled, so the job works
		// from those values.
		final IWorkbench workbench = PlatformUI.getWorkbench();
		final Display display = workbench.getDisplay();
		final IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();

		if (window != null) {
			final IWorkbenchPage page = window.getActivePage();

			if (page != null) {
				final IWorkbenchPart part = page.getActivePart();

				if (part != null) {
					final ITextViewer textViewer = (ITextViewer) part.getAdapter(ITextViewer.class);
					final CollaborationMeeting collaborationMeeting = (CollaborationMeeting) part.getAdapter(CollaborationMeeting.class);

					if (textViewer != null && collaborationMeeting != null) {
						final IDocument document = textViewer.getDocument();
						final Point selection = textViewer.getSelectedRange();

						FoundationJob job = new FoundationJob(CollaborationMessages.CommentWorkitemAction_5) {
							@Override
							protected IStatus runProtected(IProgressMonitor monitor) {
								Assert.isNotNull(monitor);

								// This is an array so the UI runnables can store an editor-open
								// error; that status becomes the job result.
								final IStatus status[] = new IStatus[] { Status.OK_STATUS };

								try {
									monitor.beginTask(CollaborationMessages.CommentWorkitemAction_3, 100);

									final XMLString comment = createComment(document, selection, collaborationMeeting, new SubProgressMonitor(monitor, 100,
											SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
									if (comment != null) {
										// Cancellation is checked after building the comment and
										// again after the picker closes.
										if (monitor.isCanceled())
											return Status.CANCEL_STATUS;

										// This one-element holder carries the chosen editor input
										// out of the syncExec runnable. It stays null if the
										// dialog is dismissed, and the job then ends OK without
										// any change.
										final IEditorInput editorInput[] = new IEditorInput[1];

										// UPDATE UI FOR USER INTERACTION
										if (!display.isDisposed()) {
											// syncExec blocks the job until the picker closes, so
											// editorInput[0] is set before it is read below.
											display.syncExec(new Runnable() {
												@Override
												public void run() {
													Shell shell = window.getShell();
													if (shell != null && !shell.isDisposed()) {
														// PICK THE WORKITEM
														IWorkItemHandle workItem = WorkItemSelectionDialog.getWorkItem(shell);
														if (workItem != null) {
															editorInput[0] = (IEditorInput) Platform.getAdapterManager().loadAdapter(workItem, IEditorInput.class.getName());
														}
													}
												}
											});
										}

										if (monitor.isCanceled())
											return Status.CANCEL_STATUS;

										if (editorInput[0] != null) {
											// The working copy is adapted again on the UI thread,
											// where the comment is set. If no default editor is
											// registered for "jazz_workitem", the comment is set
											// but no editor is opened.
											final WorkItemWorkingCopy wic = (WorkItemWorkingCopy) editorInput[0].getAdapter(WorkItemWorkingCopy.class);
											if (wic != null && !display.isDisposed()) {
												display.syncExec(new Runnable() {
													@Override
													public void run() {
														try {
															IWorkItemUIWorkingCopy uiwic = (IWorkItemUIWorkingCopy) wic.getAdapter(IWorkItemUIWorkingCopy.class);
															if (uiwic != null) {

																// APPEND THE COMMENT
																uiwic.getNewComment().setHTML(comment);

																IEditorDescriptor descriptor = workbench.getEditorRegistry().getDefaultEditor("jazz_workitem"); //$NON-NLS-1$

																if (descriptor != null) {
																	page.openEditor(editorInput[0], descriptor.getId());
																}

															}
														} catch (PartInitException e) {
															// Code 19 marks a failure to open the editor; it is
															// reported through the job status.
															status[0] = new Status(Status.ERROR, WorkItemCollaborationPlugin.PLUGIN_ID, 19, CollaborationMessages.CommentWorkitemAction_7, e);
														}
													}
												});
											}
										}
									} else {
										// A null comment (empty text, or a location error while
										// reading it) leads to this error dialog.
										if (!display.isDisposed()) {
											display.syncExec(new Runnable() {
												@Override
												public void run() {
													Shell shell = window.getShell();
													if (shell != null && !shell.isDisposed()) {
														ErrorDialog.openError(shell, CollaborationMessages.CommentWorkitemAction_1, CollaborationMessages.CommentWorkitemAction_2, new Status(Status.ERROR, WorkItemCollaborationPlugin.PLUGIN_ID, Status.OK,
																CollaborationMessages.CommentWorkitemAction_6, null));
													}
												}
											});
										}
									}
								} finally {
									monitor.done();
								}

								return status[0];
							}
						};

						// INTERACTIVE priority lets the job run ahead of background jobs, since
						// the user is waiting for the picker.
						job.setPriority(Job.INTERACTIVE);
						job.schedule();
					}
				}
			}
		}
	}

	/**
	 * Selection changes are ignored; run reads the viewer's selection directly.
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
