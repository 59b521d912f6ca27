/*
 * Provides a remove action for the attachments table of a wiki form page. The action is enabled
 * only while the attachments section is expanded and the selection holds no predefined attachment.
 * Listeners on the table selection and the section's expansion call update, so the enabled state
 * follows both. On run, the user confirms a dialog, then a progress service deletes each selected
 * attachment through the page's wiki manager. After each server delete, the attachment is removed
 * from the page input on the UI thread.
 */
package com.ibm.team.apt.internal.ide.ui.editor.wiki.actions;

import com.ibm.team.apt.internal.client.wiki.ResolvedWikiPage;
import com.ibm.team.apt.internal.client.wiki.ResolvedWikiPageAttachment;
import com.ibm.team.apt.internal.client.wiki.WikiClient;
import com.ibm.team.apt.internal.client.wiki.WikiManager;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.editor.WikiFormPage2;
import com.ibm.team.apt.internal.ide.ui.util.ExceptionHandler;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.progress.IProgressService;
import org.eclipse.ui.texteditor.IUpdate;

public class RemoveAttachmentAction extends Action implements IUpdate {

	/**
	 * The singular template is bound in run with the attachment's name; the plural one with the
	 * number of selected items.
	 */
	private static final String MSG_ONE_ATTACHMENT = Messages.RemoveAttachmentAction_CONFIRM_REMOVE_ATTACHEMENT_MESSAGE_SINGULAR;

	private static final String MSG_MANY_ATTACHMENTS = Messages.RemoveAttachmentAction_CONFIRM_REMOVE_ATTACHEMENT_MESSAGE_PLURAL;
	
	private WikiFormPage2 fPage;
	private TableViewer fViewer;

	private final Section fSection;
	
	public RemoveAttachmentAction(WikiFormPage2 page, Section section) {
		super(Messages.RemoveAttachmentAction_LABEL, ImagePool.REMOVE);
		Assert.isNotNull(page);
		Assert.isNotNull(section);
		
		fPage = page;
		fViewer= page.getAttachmentsViewer();
		fSection = section;
		fViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				update();
			}
			
		});
		fSection.addExpansionListener(new IExpansionListener() {

			public void expansionStateChanged(ExpansionEvent e) {
				update();
			}

			public void expansionStateChanging(ExpansionEvent e) {
				update();
			}
			
		});
		update();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.IUpdate#update()
	 */
	public void update() {
		IStructuredSelection selection= (IStructuredSelection) fViewer.getSelection();

		Iterator iter= selection.iterator();
		// The result starts true and is narrowed by AND: the section must be expanded, the
		// selection non-empty, and no selected attachment predefined. The loop stops at the first
		// predefined one, and items that are not attachments leave the result unchanged.
		boolean enabled = true;
		enabled &= fSection.isExpanded();
		enabled &= !selection.isEmpty();
		while (iter.hasNext() && enabled) {
			Object next = iter.next();
			if (next instanceof ResolvedWikiPageAttachment) {
				enabled &= !((ResolvedWikiPageAttachment)next).isPredefined();
			}
		}
		setEnabled(enabled);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		final ResolvedWikiPage input = fPage.getInput();
		final WikiManager manager = WikiClient.getWikiManager(input.getWikiPage());
		final Object[] objects = ((IStructuredSelection) fViewer.getSelection()).toArray();

		IProgressService service= fPage.getEditorSite().getWorkbenchWindow().getWorkbench().getProgressService();

		String msg;
		// With three items selected, 3 is bound into the plural message; a single item is cast to
		// an attachment so its name can be shown.
		if (objects.length > 1) {
			msg = NLS.bind(MSG_MANY_ATTACHMENTS, Integer.valueOf(objects.length));
		}
		else {
			msg = NLS.bind(MSG_ONE_ATTACHMENT, ((ResolvedWikiPageAttachment)objects[0]).getAttachment().getName());
		}
		
		boolean proceed = MessageDialog.openConfirm(fPage.getSite().getShell(), Messages.RemoveAttachmentAction_CONFIRM_REMOVE_ATTACHEMENT_TITLE, msg);
		if (!proceed) {
			return;
		}
		
		try {
			// fork=true runs the deletes off the UI thread and cancelable=true lets the user
			// cancel; this call blocks until the job ends.
			service.run(true, true, new IRunnableWithProgress() {

				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					for (Object object : objects) {
						if (object instanceof ResolvedWikiPageAttachment) {
							try {
								final ResolvedWikiPageAttachment attachment = (ResolvedWikiPageAttachment) object;
								manager.deleteAttachment(attachment.getAttachment(), monitor);
								// The model change is pushed to the UI thread because the loop
								// runs in a forked thread, and it happens only after
								// deleteAttachment returns without exception.
								UI.syncExec(fPage.getSite().getShell(), new Runnable() {

									public void run() {
										input.removeAttachment(attachment);
									}
								});
							} catch (TeamRepositoryException e) {
								// Wrapping ends the loop at the first failure; attachments already
								// deleted stay removed, and the error is shown by the handler
								// below.
								throw new InvocationTargetException(e);
							}
						}
					}
				}
			});
		} catch (InvocationTargetException e) {
			ExceptionHandler.handle(e, fPage.getEditorSite().getShell(), Messages.RemoveAttachmentAction_FAILED_DIALOG_TITLE, Messages.RemoveAttachmentAction_FAILED_DIALOG_MESSAGE);
		} catch (InterruptedException e) {
			// ignore
		}
	}
}
