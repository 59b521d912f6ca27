/*
 * Shows, in an editor form part, whether the edited process area has a process customization, as
 * rich text with hyperlinks to create one or to edit or discard the existing one. setInput
 * attaches a working-copy listener, first detaching it from any previous working copy. Changes to
 * the processCustomization property re-render the text on the UI thread. createContent must run
 * before setInput or any change event, because rendering uses the text widget it builds.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.client.workingcopies.IProcessAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.IWorkingCopyListener;
import com.ibm.team.process.client.workingcopies.WorkingCopyChangeEvent;
import com.ibm.team.ui.editor.TeamFormPart;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ProcessCustomizationPart extends TeamFormPart {

	private static final String DISCARD_CUSTOMIZATION_HYPERLINK_TEXT = Messages.ProcessCustomizationPart_0;
	private IProcessAreaWorkingCopy fProcessAreaWorkingCopy;

	private class WorkingCopyListener implements IWorkingCopyListener {
		public void workingCopyChanged(WorkingCopyChangeEvent event) {
			handleWorkingCopyChangedEvent(event);
		}
	}

	private class HyperlinkListener implements IHyperlinkListener {
		/**
		 * Without a customization any link creates one. With one, the clicked link's text picks
		 * the action, so the discard text has to differ from the edit link's text.
		 */
		public void linkActivated(HyperlinkEvent e) {
			if (!isCustomized()) {
				createProcessCustomization();
			}
			else {
				String selectedLinkText = fText.getSelectedLinkText();
				if (selectedLinkText != null && selectedLinkText.equals(DISCARD_CUSTOMIZATION_HYPERLINK_TEXT)) {
					discardProcessCustomization();
				}
				else {
					editProcessCustomization();
				}
			}
		}
		public void linkEntered(HyperlinkEvent e) {}
		public void linkExited(HyperlinkEvent e) {}
	}

	private IWorkingCopyListener fWorkingCopyListener = new WorkingCopyListener();

	private FormText fText;
	private HyperlinkListener fHyperlinkListener = new HyperlinkListener();

	public void createContent(Composite parent) {
		parent.setLayout(new FillLayout());
		parent = new WidthConstrainedComposite(parent, SWT.NULL);
		parent.setLayout(new FillLayout());
		parent.setBackground(null);

		fText = new AdaptingFormText(parent, SWT.WRAP);
		fText.marginWidth= 5;
		fText.marginHeight = 10;
		fText.setMenu(parent.getMenu());
		fText.addHyperlinkListener(fHyperlinkListener);

		FormToolkit toolkit= getSite().getToolkit();
		toolkit.adapt(fText, false, true);
		updateProcessCustomization();
	}

	/**
	 * Any input other than a ProcessAreaEditorInput leaves no working copy, and the text then
	 * keeps whatever it showed before.
	 */
	public void setInput(Object input) {
		if (fProcessAreaWorkingCopy != null) {
			fProcessAreaWorkingCopy.removeWorkingCopyListener(fWorkingCopyListener);
			fProcessAreaWorkingCopy = null;
		}

		if (input instanceof ProcessAreaEditorInput) {
			ProcessAreaEditorInput paei = (ProcessAreaEditorInput) input;
			fProcessAreaWorkingCopy = paei.getProcessAreaWorkingCopy();
			if (fProcessAreaWorkingCopy != null) {
				fProcessAreaWorkingCopy.addWorkingCopyListener(fWorkingCopyListener);
			}
		}

		updateProcessCustomization();
	}

	public void dispose() {
		if (fProcessAreaWorkingCopy != null) {
			fProcessAreaWorkingCopy.removeWorkingCopyListener(fWorkingCopyListener);
			fProcessAreaWorkingCopy = null;
		}

		super.dispose();
	}

	private void updateProcessCustomization() {
		// The listener is removed before setText and added back only when there is a working copy,
		// so with no input the links do nothing.
		fText.removeHyperlinkListener(fHyperlinkListener);
		if (fProcessAreaWorkingCopy != null) {
			// true parses the string as form markup; false leaves URLs in it unexpanded.
			fText.setText(getText(), true, false);
			fText.addHyperlinkListener(fHyperlinkListener);
		}
	}

	private String getText() {
		if (isCustomized()) {
			return "<form>" + //$NON-NLS-1$
				NLS.bind("<p>{0}</p>", Messages.ProcessCustomizationPart_1) + //$NON-NLS-1$
				NLS.bind("<li><a>{0}</a></li>", Messages.ProcessCustomizationPart_2) + //$NON-NLS-1$
				NLS.bind("<li><a>{0}</a></li>", DISCARD_CUSTOMIZATION_HYPERLINK_TEXT) + //$NON-NLS-1$
				"</form>"; //$NON-NLS-1$
		}
		else {
			return "<form>" + //$NON-NLS-1$
				NLS.bind("<p>{0}</p>", Messages.ProcessCustomizationPart_3) + //$NON-NLS-1$
				NLS.bind("<li><a>{0}</a></li>", Messages.ProcessCustomizationPart_4) + //$NON-NLS-1$
				"</form>"; //$NON-NLS-1$
		}
	}

	private boolean isCustomized() {
		if(fProcessAreaWorkingCopy != null && fProcessAreaWorkingCopy.getProcessCustomization() != null) {
			return true;
		}else {
			return false;
		}
	}

	public boolean stretchVertically() {
		return true;
	}

	public boolean stretchHorizontally() {
		return true;
	}

	/**
	 * Only the processCustomization property matters. Display.getCurrent is null off the UI
	 * thread, so the update is posted with asyncExec and the disposal check is repeated when it
	 * runs.
	 */
	private void handleWorkingCopyChangedEvent(WorkingCopyChangeEvent event) {
		if ("processCustomization".equals(event.getProperty())) { //$NON-NLS-1$
			if (Display.getCurrent() == null) {
				// Not on the UI thread; the widget might be disposed by the time the asyncExec runs
				if (fText != null && ! fText.isDisposed()) {
					fText.getDisplay().asyncExec(new Runnable() {
						public void run() {
							if (fText != null && ! fText.isDisposed()){
								updateProcessCustomization();
							}
						}
					});
				}
			}
			else {
				updateProcessCustomization();
			}
		}
	}

	private void createProcessCustomization() {
		fProcessAreaWorkingCopy.createProcessCustomization();
	}

	/**
	 * The working copy is changed only when the user confirms the dialog.
	 */
	private void discardProcessCustomization() {
		final Shell shell = fText.getShell();
			if (MessageDialog.openConfirm(
					shell,
					Messages.ProcessCustomizationPart_5,
					Messages.ProcessCustomizationPart_6))
			fProcessAreaWorkingCopy.discardProcessCustomization();
	}

	/**
	 * Switches to the customization page only when the active editor is a TeamAreaEditor; in any
	 * other editor the link does nothing.
	 */
	private void editProcessCustomization() {
		IEditorPart part = getSite().getWorkbenchPage().getActiveEditor();
		if (part instanceof TeamAreaEditor) {
			((TeamAreaEditor)part).setActivePage("com.ibm.team.process.ProcessCustomizationEditor"); //$NON-NLS-1$
		}
	}

	/**
	 * With no input, isCustomized is false, so the uncustomized message is returned.
	 */
	public String getSummary() {
		return isCustomized() ? Messages.ProcessCustomizationPart_7 : Messages.ProcessCustomizationPart_8;
	}
}
