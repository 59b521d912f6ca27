/*
 * Edits two check-box options, comment and date, and stores them as strings under a properties
 * child of a memento. restoreState fills the model, and createControl builds the buttons and
 * copies the model into them. Clicks update the model and mark the editor dirty, and saveState
 * writes the current button states back.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.advisor.editors;

import com.ibm.team.filesystem.internal.rcp.ui.workitems.Messages;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class AddCommentChangeSetsAspectEditor extends OperationDetailsAspectEditor {
	private static class Model {
		boolean comment;
		boolean date;
		
		/**
		 * Both options default to true only when there is no properties child. If the child
		 * exists, a missing key reads as false, because Boolean.parseBoolean returns false for
		 * null.
		 */
		public void readFrom(IMemento memento) {
			// defaults
			comment = true;
			date = true;
			
			IMemento properties = memento.getChild("properties"); //$NON-NLS-1$
			if (properties != null) {
				comment = Boolean.parseBoolean(properties.getString("comment")); //$NON-NLS-1$
				date = Boolean.parseBoolean(properties.getString("date")); //$NON-NLS-1$
			}
		}
	}
	
	private Button includeCommentButton;
	private Button includeDateButton;
	
	private Model fModel = new Model();
	
	/**
	 * Only createControl calls this, so restoreState must run before createControl for restored
	 * values to show.
	 */
	private void updateUI() {
		includeCommentButton.setSelection(fModel.comment);
		includeDateButton.setSelection(fModel.date);
	}

	/**
	 * Reads the buttons rather than the model, so createControl must have run first; it always
	 * reports success.
	 */
	public boolean saveState(IMemento memento) {
		IMemento properties = memento.createChild("properties");
		properties.putString("comment", Boolean.toString(includeCommentButton.getSelection()));  //$NON-NLS-1$
		properties.putString("date", Boolean.toString(includeDateButton.getSelection()));  //$NON-NLS-1$
		
		return true;
	}

	public void restoreState(IMemento memento) {
		fModel.readFrom(memento);
	}

	public void createControl(Composite parent, FormToolkit toolkit) {
		GridLayoutFactory.fillDefaults().spacing(5, 8).applyTo(parent);

		includeCommentButton=new Button(parent, SWT.CHECK);
		includeCommentButton.setText(Messages.AddCommentChangeSetsAspectEditor_editor_includeComment);
		includeCommentButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fModel.comment = includeCommentButton.getSelection();
				setDirty();
			}
		});
		includeDateButton=new Button(parent, SWT.CHECK);
		includeDateButton.setText(Messages.AddCommentChangeSetsAspectEditor_editor_includeDate);
		includeDateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fModel.date = includeDateButton.getSelection();
				setDirty();
			}
		});

		updateUI();
	}

	public void dispose() {
	}

}
