package com.ibm.team.connector.scm.cc.ide.ui.editor;

import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;
import com.ibm.team.ui.editor.TeamFormPage;

import java.util.ArrayList;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * An abstract editor page for SyncStream Editor
 *
 */
public abstract class SyncStreamAbstractPage extends TeamFormPage {
	
	/**
	 * Control wrapper
	 * 
	 */
	private class ControlInfo {
		private final Control m_control;
		private boolean m_bStartVal;
		
		public ControlInfo(Control control, boolean bStartVal) {
			m_control = control;
			m_bStartVal = bStartVal;
		}
		
		public Control getControl() {
			return m_control;
		}
		
		public boolean getStartVal() {
			return m_bStartVal;
		}
		
		public void setStartVal(boolean bStartVal) {
			m_bStartVal = bStartVal;
		}
	}
	
	/**
	 * working copy
	 */
	protected final SyncStreamWorkingCopy m_workingCopy;
	
	/**
	 * list of registered controls for the CC enable/disablement due to busy changes
	 */
	private final ArrayList<ControlInfo> m_busyCtrlList;
	
	/* Various constants for section layouts */
	private static final int SECTION_VERTICAL_SPACING = 10;
	private static final int DESCRIPTION_VERTICAL_SPACING = 5;
	protected static final int CONTROL_WIDTH_HINT = 300;
	
	public SyncStreamAbstractPage(FormEditor editor, String id, String title, SyncStreamWorkingCopy workingCopy) {
		super(editor, id, title);
		m_workingCopy = workingCopy;
		m_busyCtrlList = new ArrayList<ControlInfo>();
	}
	
	/**
	 * Create a generic section of a form page
	 * @param toolkit
	 * @param parent
	 * @param style
	 * @param title
	 * @return created section
	 */
	protected Section createSection(FormToolkit toolkit, Composite parent, int style, String title) {
		Section section= toolkit.createSection(parent, style | 0x2000);
		section.descriptionVerticalSpacing= DESCRIPTION_VERTICAL_SPACING;
		section.clientVerticalSpacing= SECTION_VERTICAL_SPACING;
		section.setText(title);
		return section;
	}

	/**
	 * Focus moves only for sync stream inputs; any other input is ignored.
	 */
	public void showEditorInput(IEditorInput editorInput) {
		if (editorInput instanceof SyncStreamEditorInput) {		
			setFocus();							
		}
	}
	
	/**
	 * Create the basic body composite for a page
	 * 
	 * @param form
	 * @param nNumColumns
	 * @return created form body composite
	 */
	protected Composite createCompositeFromForm(IManagedForm form, int nNumColumns) {
		Composite body = getFormBody(form);
		// equalWidth makes every body column the same width, so with 2 columns each gets half the
		// body.
		GridLayoutFactory.fillDefaults().equalWidth(true).numColumns(nNumColumns).
		             extendedMargins(LayoutConstants2.getFormBodyMargins()).
		             spacing(LayoutConstants2.getFormBodySpacing()).
		             applyTo(body);
		return body;
	}
	
	/**
	 * Get the scrolled form's body
	 * 
	 * @param form
	 * @return body control for the scrolled form
	 */
	protected Composite getFormBody(IManagedForm form) {
		ScrolledForm sForm = form.getForm();              
		return sForm.getBody();
	}	
	
	/**
	 * Create the main composite for a section client
	 * 
	 * @param section
	 * @param toolkit
	 * @param nNumColumns
	 * @return created composite for the section client
	 */
	protected Composite createCompositeForSection(Section section, FormToolkit toolkit, int nNumColumns) {
		Composite composite= toolkit.createComposite(section, SWT.NONE);															
		section.setClient(composite);	
		GridLayoutFactory.fillDefaults().numColumns(nNumColumns).spacing(LayoutConstants.getSpacing()).applyTo(composite);	
		return composite;
	}

	/**
	 * Register a control for CC enable/disablement upon busy changes
	 * @param control
	 */
	protected void registerControlForBusyDisablement(Control control) {
		// The control's enablement at registration is saved as the value to restore after a busy
		// period. Registering the same control twice adds two entries.
		m_busyCtrlList.add(new ControlInfo(control, control.getEnabled()));
	}
	
	/**
	 * uses the registered controls for busy disablement: disables them while busy and
	 * restores their previous enablement otherwise.
	 */
	protected void updateBusyEnablement() {
		boolean bBusyState = m_workingCopy.isBusy();
		for (ControlInfo info : m_busyCtrlList) {
			Control ctrl = info.getControl();
			// Null or disposed controls are skipped but stay in the list, so later updates keep
			// passing over them.
			if (ctrl != null && !ctrl.isDisposed()) {
				// Entering busy saves the current enablement just before the control is disabled,
				// so changes made since registration are restored afterwards.
				if (bBusyState) {
					info.setStartVal(ctrl.getEnabled());
				}
				// While busy this is always false. Otherwise the saved value is restored: a
				// control saved as false stays disabled after busy clears.
				ctrl.setEnabled(bBusyState ? !bBusyState : info.getStartVal());
			}
		}
	}
}
