package com.ibm.team.filesystem.ide.ui.internal.editors;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.common.IChangeListener;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.actions.TextActionHandler;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Abstract class for a SCM item editor name header.
 */
public abstract class ScmItemNamePart extends AbstractFormPart {

	private ScmItemWorkingCopy fWorkingCopy;
	private IChangeListener fWorkingCopyChangeListener;
	private FormToolkit fToolkit;
	private IManagedForm fHeader;
	private Composite fNameBar;
	private Text fNameText;

	/**
	 * Create a new name part.
	 * 
	 * @param header
	 *            the editor's managed form
	 * @param workingCopy
	 *            the editor's stateful workingCopy
	 */
	public ScmItemNamePart(IManagedForm header, ScmItemWorkingCopy workingCopy) {
		super();
		fHeader = header;
		fWorkingCopy = workingCopy;
		fToolkit = header.getToolkit();
	}

	/**
	 * Creates the name bar with its label and text field in the form head.
	 */
	public void createNamePart() {
		Form form = fHeader.getForm().getForm();
		fNameBar = fToolkit.createComposite(form.getHead());
		// Two columns hold the label and the text. The margins are 1 left, 1 right, 0 top and 4
		// bottom.
		GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(1, 1, 0, 4).spacing(LayoutConstants.getSpacing()).applyTo(fNameBar);
		fNameBar.setBackground(null);
		fToolkit.paintBordersFor(fNameBar);
		// Places the name bar inside the form heading, below the title.
		form.setHeadClient(fNameBar);
		Label label = fToolkit.createLabel(fNameBar, Messages.ScmItemNamePart_NameLabel);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(label);
		label.setBackground(null);
		fNameText = fToolkit.createText(fNameBar, ""); //$NON-NLS-1$
		// The width hint of 1 together with grab makes the field take the remaining width instead
		// of sizing to its content.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(1, SWT.DEFAULT).applyTo(fNameText);

		fWorkingCopyChangeListener = getWorkingCopyChangeListener();
		if (fWorkingCopyChangeListener != null)
			fWorkingCopy.addListener(fWorkingCopyChangeListener);
		// The initial state is applied before the modify listener exists, so setting the text here
		// does not call setName.
		onBusyStateChanged(fWorkingCopy.isBusy());
		onItemNameChanged(getCurrentName());

		fNameText.addModifyListener(new ModifyListener() {
			// The model listener is detached while pushing the edit, so the resulting model event
			// does not write back into the field being edited.
			public void modifyText(ModifyEvent e) {
				// Suppress state changes from the UI to the model
				fWorkingCopy.removeListener(fWorkingCopyChangeListener);
				// Send the change to the model
				setName(fNameText.getText());
				// Restore the listener
				fWorkingCopy.addListener(fWorkingCopyChangeListener);
			}
		});
	}

	/**
	 * Gets the current name to be shown for the item.
	 * @return the current item name
	 */
	public abstract String getCurrentName();

	/**
	 * Sets the name of the item to the given name.
	 * @param name the new name
	 */
	public abstract void setName(String name);

	/**
	 * Returns a listener to changes to the model that are 
	 * interesting to the name part.
	 * @return a working copy change listener for use in the part
	 */
	public abstract IChangeListener getWorkingCopyChangeListener();

	/**
	 * Handle a change to the busy property.
	 * Enable/disable the name field
	 */
	protected void onBusyStateChanged(boolean busy) {
		// Model events can arrive after the widget has been disposed.
		if (fNameText.isDisposed()) return;
		fNameText.setEnabled(!busy);
		// The field gets focus again when an operation finishes.
		if (!busy) setFocus();
	}
	
	/**
	 * Handle a change to the name.
	 */
	protected void onItemNameChanged(String name) {
		if (fNameText.isDisposed()) return;
		fNameText.setText(name);
	}	

	public void setFocus() {
		fNameText.setFocus();
	}
	
	public void dispose() {
		if (fWorkingCopy != null && fWorkingCopyChangeListener != null) {
			fWorkingCopy.removeListener(fWorkingCopyChangeListener);
		}
		// With the reference cleared, a second dispose skips listener removal.
		fWorkingCopy = null;
	}

	/**
	 * Add controls to the given TextActionHandler
	 * @param textActionHandler
	 */
	public void addTextControls(TextActionHandler textActionHandler) {
		textActionHandler.addText(fNameText);
	}

}
