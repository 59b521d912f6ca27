/*
 * A resizable titled dialog that hosts a VisibilityPart for choosing the read scope of components,
 * workspaces or streams. setProcessAreas and setOwner must be called before the dialog area is
 * created, because createDialogArea passes those fields into the part. The part reports completion
 * through setPartComplete, which enables the OK button and shows an error text chosen by mode.
 * getReadScope delegates to the part, so it works only after the dialog area exists.
 */
package com.ibm.team.internal.filesystem.ui.picker;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.scm.common.dto.IReadScope;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class VisibilityPicker extends TitleAreaDialog {

	private IReadScope readScope;
	private VisibilityPart part;
	private ITeamRepository repo;
	private final String description;
	
	public static enum PickerMode {
		COMPONENT,
		COMPONENTS,
		WORKSPACE,
		WORKSPACES,
		STREAM,
		STREAMS
	}
	/**
	 * Chooses which error texts setPartComplete shows and is passed into the part.
	 */
	private PickerMode mode = null;
	private IProjectArea projectArea;
	private ITeamArea teamArea;
	private IAuditable processOwner;
	
	public VisibilityPicker(IShellProvider parentShell, ITeamRepository repo, IReadScope readScope, PickerMode mode, String description) {
		super(parentShell.getShell());
		// Keeps the default dialog shell style and adds resizing.
		setShellStyle(getShellStyle() | SWT.RESIZE);		
		this.repo = repo;
		this.readScope = readScope;
		this.description = description;
		this.mode = mode;
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.VisibilityPicker_TITLE);
	}

	protected Control createDialogArea(Composite parent) {
		Composite top = (Composite) super.createDialogArea(parent);
		
		Composite area = new Composite(top, SWT.NONE);
		GridLayout layout = new GridLayout(1, true);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		
		area.setLayout(layout);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(area);
		
		setTitle(Messages.VisibilityPicker_DIALOG_MESSAGE);
		setMessage(description);
		// The part can report completion before the OK button exists: JFace creates the button bar
		// after the dialog area, hence the null check. When not finished, a null read scope
		// selects the "pick an access group" text and a non-null one the "pick a project" text.
		// Modes without a case leave the message null, which clears the error line.
		part = new VisibilityPart(area, WidgetFactoryContext.forDialogBox(), mode, processOwner) {
			protected void setPartComplete(boolean finished) {
				Button button = VisibilityPicker.this.getButton(IDialogConstants.OK_ID);
				if (button != null) {
					button.setEnabled(finished);
					if (!finished) {
						String message = null;
						if (getReadScope() == null) {
							switch(VisibilityPicker.this.mode) {
							case COMPONENT:
								message = Messages.VisibilityPicker_COMPONENT_ERROR__NEED_TO_PICK_AN_ACCESS_GROUP;
								break;
							case COMPONENTS:
								message = Messages.VisibilityPicker_COMPONENTS_ERROR__NEED_TO_PICK_AN_ACCESS_GROUP;
								break;
							case WORKSPACE:
								message = Messages.VisibilityPicker_WORKSPACE_ERROR__NEED_TO_PICK_AN_ACCESS_GROUP;
								break;
							case STREAM:
								message = Messages.VisibilityPicker_STREAM_ERROR__NEED_TO_PICK_AN_ACCESS_GROUP;
							}
						} else {
							switch(VisibilityPicker.this.mode) {
							case COMPONENT:
								message = Messages.VisibilityPicker_COMPONENT_ERROR__NEED_TO_PICK_A_PROJECT;
								break;
							case COMPONENTS:
								message = Messages.VisibilityPicker_COMPONENTS_ERROR__NEED_TO_PICK_A_PROJECT;
								break;
							case WORKSPACE:
								message = Messages.VisibilityPicker_ERROR_NEED_TO_PICK_A_PROJECT;
								break;
							case STREAM:
								message = Messages.VisibilityPicker_STREAM_ERROR_NEED_TO_PICK_A_PROJECT;
								break;
							}
						}
						VisibilityPicker.this.setErrorMessage(message);
					} else {
						VisibilityPicker.this.setErrorMessage(null);
					}
				}
			}
		};
		
		// The process areas and owner given to setProcessAreas and setOwner reach the part only
		// here and in its constructor; later calls have no effect on an open dialog.
		part.setInput(repo, readScope, projectArea, teamArea);
		GridLayoutFactory.fillDefaults().applyTo(area);
		
		// The help context comes from getHelpId, so a subclass can override it to give a different
		// help page.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getHelpId());
		
		return area;
	}
		
	/**
	 * Delegates to the part, which is created in createDialogArea; calling this before the dialog
	 * is opened fails on the null part.
	 */
	public IReadScope getReadScope() {
		return part.getReadScope();
	}

	protected String getHelpId() {
		return "com.ibm.team.filesystem.ide.ui.dialog_workspacereadaccesspermission"; //$NON-NLS-1$
	}

	public void setProcessAreas(IProjectArea projectArea, ITeamArea teamArea) {
		this.projectArea = projectArea;
		this.teamArea = teamArea;
	}

	public void setOwner(IAuditable owner) {
		processOwner = owner;
	}
}
