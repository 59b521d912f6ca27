/*
 * Abstract dialog for editing a comment in a multi-line text prefilled with the given comment. A
 * read-only combo of recently used comments replaces the text when one is selected. The field
 * value carries the text from the widget to okPressed, which hands it to the subclass's saveOnOk
 * and then records it among the recent comments.
 */
package com.ibm.team.filesystem.ui.changes.dialogs;

import com.ibm.team.filesystem.ui.changes.RenameChangeSetUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.scm.common.links.ChangeSetLocationFactory;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public abstract class EditCommentDialog extends Dialog {

	private Text text;
	
	private Combo combo;

	private String value;
	
	private static final String title = Messages.EditCommentDialog_0;
	private static final String message = Messages.EditCommentDialog_1;
	private static final String previous = Messages.EditCommentDialog_2;
	
	/**
	 * The comment is later put into the text widget, and SWT's Text.setText rejects null.
	 */
	public EditCommentDialog(Shell parentShell, String comment) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		value = comment;
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		Label label = new Label(composite, 0);
		label.setText(message);
		GridData data = new GridData(SWT.FILL, SWT.FILL, false, false);
		label.setLayoutData(data);
		label.setFont(parent.getFont());

		text = new Text(composite, SWT.MULTI|SWT.BORDER|SWT.V_SCROLL|SWT.WRAP);
		text.setText(value);

		GridData textData = new GridData(SWT.FILL, SWT.FILL, true, true);
		int width = convertHorizontalDLUsToPixels(300);
		textData.widthHint = width;
		textData.heightHint = RenameChangeSetUtil.computeTextHeight(text, width, 4);
		text.setLayoutData(textData);
		text.setFocus();
		text.selectAll();
		// Ctrl+Enter submits. Value is copied first because okPressed reads the field, and this
		// path does not go through buttonPressed.
		text.addTraverseListener(new TraverseListener() {

			public void keyTraversed(TraverseEvent e) {
				boolean ctrl = (e.stateMask & SWT.CTRL) != 0;
				boolean traverse_return = (e.detail == SWT.TRAVERSE_RETURN);
				if(ctrl && traverse_return){
					value = text.getText();
					EditCommentDialog.this.okPressed();
				}
			}
		});    	

		Label mruLabel = new Label(composite, SWT.WRAP);
		mruLabel.setText(previous);
		mruLabel.setLayoutData(data);

		combo = new Combo(composite, SWT.BORDER|SWT.READ_ONLY);
		GridData comboData = new GridData(SWT.FILL, SWT.FILL, true, false);
		comboData.widthHint = width;
		combo.setLayoutData(comboData);
		final List<String> comments = RenameChangeSetUtil.loadMruComments();
		for (String comment : comments) {
			// Entries are shown with line endings replaced by spaces. Because they are added in
			// list order, the selection index maps back to the original multi-line comment in the
			// list.
			combo.add(ChangeSetLocationFactory.replaceLineEnding(comment, " ")); //$NON-NLS-1$
		}
		combo.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				text.setText(comments.get(combo.getSelectionIndex()));
				text.setFocus();
				text.selectAll();
			}
		});

		return composite;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	/**
	 * Copies the text before the superclass dispatches, so okPressed sees the latest edit; on
	 * Cancel the copy is simply not used.
	 */
	protected void buttonPressed(int buttonId) {
		value = text.getText();
		super.buttonPressed(buttonId);
	}

	/**
	 * saveOnOk runs before the recent-comments update and before super.okPressed closes the
	 * dialog, so it gets the value even if either later step fails.
	 */
	protected void okPressed() {
		saveOnOk(value);
		RenameChangeSetUtil.updateMruComments(value);
		super.okPressed();
	}

	/**
	 * 
	 * To be called when OK is pressed
	 * @param comment
	 */
	protected abstract void saveOnOk(String comment);

}
