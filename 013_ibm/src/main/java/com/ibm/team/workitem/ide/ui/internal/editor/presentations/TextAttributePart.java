/*
 * Shows one string attribute of a work item as an optional label above a multi-line, wrapping text
 * box in a team form layout. createContent builds the widgets, and setInput binds a working copy
 * and fills the label and text. setInput also registers an anonymous presentation updater with the
 * site's PresentationHandlerManager, which passes visibility, required, read-only, status and
 * attribute-change events to the widgets. Typing marks the working copy dirty and, through a
 * delayed action, writes the text into the work item. setInput and dispose both remove the updater
 * first, so a previous registration is dropped before any new one is added.
 */
package com.ibm.team.workitem.ide.ui.internal.editor.presentations;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.ui.editor.ITeamFormLayout;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyImpl;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.ide.ui.internal.editor.DecoratedFormsText;
import com.ibm.team.workitem.ide.ui.internal.editor.Util;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInput;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorInputFuture;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemEditorToolkit;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.AbstractPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.IPresentationUpdater;
import com.ibm.team.workitem.ide.ui.internal.editor.presentations.presentationhandler.PresentationHandlerManager;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.ui.internal.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class TextAttributePart extends AttributePart {

	private RequiredPropertyLabel fAttributeName;
	private DecoratedFormsText fText;
	/**
	 * Each callback checks for null or disposed widgets, because events can arrive before
	 * createContent has built them or after they are gone.
	 */
	private IPresentationUpdater fPresentationUpdater = new AbstractPresentationUpdater() {
		@Override
		public void setVisible(boolean visible) {
			List<Control> changedControls = new ArrayList<Control>();
			if (fAttributeName != null && !fAttributeName.isDisposed()) {
				TeamFormUtil.setVisible(fAttributeName.getLayoutControl(), visible);
				changedControls.add(fAttributeName.getLayoutControl());
			}
			if (fText != null && !fText.getLayoutControl().isDisposed()) {
				TeamFormUtil.setVisible(fText.getLayoutControl(), visible);
				changedControls.add(fText.getLayoutControl());
			}
			// Only the controls whose visibility was changed are passed on, so the form lays out
			// just those again.
			Util.updateFormLayout(changedControls.toArray(new Control[changedControls.size()]));
		}

		@Override
		public void setRequired(boolean required) {
			if (fAttributeName != null && !fAttributeName.isDisposed()) {
				fAttributeName.setRequired(required);
			}
		}

		@Override
		public void setReadOnly(boolean readOnly) {
			updateReadOnly(readOnly);
		}

		@Override
		public void attributeChanged(WorkItemChangeEvent event) {
			// The text is not refreshed while it has focus, so a model change does not overwrite
			// what the user is typing; an unchanged value is not set again.
			if (fText != null && !fText.getText().isDisposed() && !fText.getText().isFocusControl()) {
				String newValue = getNonNullValue();
				String oldValue = fText.getText().getText();
				if (!oldValue.equals(newValue)) {
					fText.getText().setText(newValue);
				}
			}
		}

		@Override
		public void setStatus(IStatus status) {
			if (fText != null && !fText.getLayoutControl().isDisposed()) {
				fText.setStatus(status);
			}
		}
	};

	@Override
	public boolean stretchVertically() {
		return true;
	}

	@Override
	public void createContent(ITeamFormLayout formLayout) {
		WorkItemEditorToolkit toolkit = (WorkItemEditorToolkit) getSite().getToolkit();
		Composite parent = formLayout.getContainer();
		if (isLabelVisible()) {
			fAttributeName = new RequiredPropertyLabel(parent, toolkit, getBackgroundStyle());
			formLayout.add(fAttributeName.getLayoutControl(), "label"); //$NON-NLS-1$
		}
		fText = new DecoratedFormsText(parent, getSite(), SWT.MULTI | SWT.WRAP | SWT.V_SCROLL, 4, getBackgroundStyle());
		initAccessible(fText.getText());
		// The height comes from the presentation's numRows property (see getTextHeightHint).
		fText.setHeightHint(getTextHeightHint(fText.getText()));
		Util.addWidthHint(fText.getLayoutControl());
		formLayout.add(fText.getLayoutControl(), "wideContent"); //$NON-NLS-1$
		if (isReadOnly()) {
			fText.getText().setEditable(false);
		} else {
			fText.getText().addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					// The dirty flag is set once, when the text first differs from the stored
					// value; equalStrings keeps a difference made only of Windows line delimiters
					// from counting as an edit.
					if (fWorkingCopy != null && !fWorkingCopy.isDirty() && !equalStrings(fText.getText().getText(), getNonNullValue())) {
						((WorkItemWorkingCopyImpl) fWorkingCopy).setDirty(true);
					}
				}
			});
			// updateAttribute is the action that copies the text into the work item;
			// runAfterTyping is given a 900 ms delay for it.
			Utils.runAfterTyping(fText.getText(), 900, new Runnable() {
				public void run() {
					updateAttribute();
				}
			});
		}
	}
	
	/**
	 * Takes platform into account when comparing strings.
	 */
	private boolean equalStrings(String a, String b) {
		// On win32 the comparison goes through compareIgnoreWindowsLineDelimiter; on other
		// platforms it is an exact String.equals.
		return SWT.getPlatform().equals("win32") //$NON-NLS-1$
				? com.ibm.team.workitem.common.internal.util.Utils.compareIgnoreWindowsLineDelimiter(a, b)
						: a.equals(b);
	}

	/**
	 * Takes rows from properties and returns an appropriate text height.
	 */
	private int getTextHeightHint(Text text) {
		// numRows starts at 5 and stays 5 when the property is missing, not a number, or not
		// positive; for example, "12" gives 12 and "300" is capped to 100.
		String prop = (String) getPresentation().getProperties().get("numRows"); //$NON-NLS-1$
		int numRows = 5;
		if(prop != null) {
			try {
				int intV = Integer.parseInt(prop);
				numRows = intV > 0 ? intV : numRows;
			} catch(NumberFormatException nfex) {}
		}

		if(numRows > 0) {
			numRows = Math.min(numRows, 100);
			int clientAreaHeight = text.getLineHeight() * numRows;
			// computeTrim adds the widget's borders and scrollbar to the client area, so the hint
			// is the outer height; only the height of the result is used.
			Rectangle bounds = text.computeTrim(0, 0, 100, clientAreaHeight);
			return bounds.height;
		}
		else
			return -1;
	}

	/**
	 * Modifies the working copy to contain the contents of this part.
	 */
	protected void updateAttribute() {
		// The work item is written only when the text differs from the stored value and the work
		// item has this attribute.
		if (!equalStrings(fText.getText().getText(), getNonNullValue()) && fWorkingCopy != null && fWorkingCopy.getWorkItem().hasAttribute(getAttribute())) {
			fWorkingCopy.getWorkItem().setValue(getAttribute(), fText.getText().getText());
		}
	}
	
	@Override
	protected void doUpdateReadOnly(boolean readOnly) {
		// fText stays null until createContent runs, so read-only changes that come earlier are
		// ignored here.
		if (fText != null) {
			Text textControl = fText.getText();
			if (!textControl.isDisposed())
				textControl.setEditable(!readOnly);
		}
	}
	
	/**
	 * The value is read from the resolved work item of the UI working copy. It is "" when there is
	 * no working copy, no attribute or no value, so callers can compare it with equals without
	 * checking for null.
	 */
	private String getNonNullValue() {
		String value = null;
		if (fWorkingCopy != null && getAttribute() != null && fWorkingCopy.getWorkItem().hasAttribute(getAttribute())) {
			WorkItemUIWorkingCopy uiCopy = (WorkItemUIWorkingCopy) fWorkingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
			ResolvedWorkItem workItem = uiCopy.getResolvedWorkItem();
			value = (String) workItem.getValue(getAttribute());
			
		}
		if (value == null) {
			value = ""; //$NON-NLS-1$
		}
		return value;
	}

	@Override
	public void setFocus() {
		if (fText != null && !fText.getText().isDisposed())
			fText.getText().setFocus();
	}

	@Override
	public void setInput(Object input) {
		removeListeners();
		// Only a resolved WorkItemEditorInput with a known attribute is bound. A
		// WorkItemEditorInputFuture clears the working copy so edits are no longer written to the
		// previous item, and any other input keeps fWorkingCopy with its listeners removed.
		if (input instanceof WorkItemEditorInput && ((WorkItemEditorInput) input).isResolved() && getAttribute() != null) {
			WorkItemEditorInput workItemEditorInput = (WorkItemEditorInput) input;
			fWorkingCopy = workItemEditorInput.getWorkingCopy();
			addListeners();
			if (fAttributeName != null && !fAttributeName.isDisposed()) {
				fAttributeName.setText(NLS.bind(ATTRNAME_COLON, getLabel()));
				fAttributeName.setTooltip(getDescription());
				fAttributeName.layout();
			}
		
			if (fText != null && !fText.getText().isDisposed()) {
				String value = getNonNullValue();
				String oldValue = fText.getText().getText();
				if (!oldValue.equals(value)) {
					// The caret offset is saved and set again after the text is replaced, so the
					// cursor does not jump to the start.
					int caretPosition = fText.getText().getCaretPosition();
					fText.getText().setText(value);
					fText.getText().setSelection(caretPosition);
				}
			}
		} else if (input instanceof WorkItemEditorInputFuture) {
			fWorkingCopy = null;
		}
	}
	
	private void addListeners() {
		if (getSite() != null) {
			PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
			if (mgr != null)
				mgr.addPresentationUpdater(fPresentationUpdater, getPresentation());
		}
	}
	
	private void removeListeners() {
		if (getSite() != null) {
			PresentationHandlerManager mgr = (PresentationHandlerManager) getSite().getAdapter(PresentationHandlerManager.class);
			if (mgr != null)
				mgr.removePresentationUpdater(fPresentationUpdater);
		}
	}

	@Override
	public void dispose() {
		removeListeners();
		fWorkingCopy = null;		
		super.dispose();
	}

	/**
	 * The attribute is resolved through the current working copy, so it follows whichever input
	 * setInput last bound.
	 */
	public IAttribute getAttribute() {
		return getAttribute(fWorkingCopy);
	}

}
