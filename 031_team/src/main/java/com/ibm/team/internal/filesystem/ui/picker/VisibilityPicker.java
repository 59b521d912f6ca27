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

/**
 * A dialog to pick the read scope
 *
 */
public class VisibilityPicker extends TitleAreaDialog {

	public static enum PickerMode {
		// constants for the selection modes: single or multiple components, workspaces, streams and queries

		/**
		 * pick a single component
		 */
		COMPONENT,
		/**
		 * pick multiple components
		 */
		COMPONENTS,
		/**
		 * pick a single workspace
		 */
		WORKSPACE,
		/**
		 * pick multiple workspaces
		 */
		WORKSPACES,
		/**
		 * pick a single stream
		 */
		STREAM,
		/**
		 * pick multiple streams
		 */
		STREAMS,
		/**
		 * pick a single query
		 */
		QUERY,
		/**
		 * pick multiple queries
		 */
		QUERIES,
	}

	private IReadScope readScope;
	private VisibilityPart part;
	private ITeamRepository repo;
	private final String description;
	private PickerMode mode = null;
	private IProjectArea projectArea;
	private ITeamArea teamArea;
	private IAuditable processOwner;

	/**
	 * Default constructor
	 *
	 * @param parentShell your current shell, which allows the visibility picker dialog to be modal over the current parent.
	 * @param repo a team repository connection to utilize
	 * @param readScope the current read scope to be provided to the Dialog
	 * @param mode the kind of item the read scope is picked for
	 * @param description, some optional text to describe why the picker is needed
	 */
	public VisibilityPicker(IShellProvider parentShell, ITeamRepository repo, IReadScope readScope, PickerMode mode, String description) {
		super(parentShell.getShell());
		// Adds SWT.RESIZE to the default shell style so the user can resize the dialog.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.repo = repo;
		this.readScope = readScope;
		this.description = description;
		this.mode = mode;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.VisibilityPicker_TITLE);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite top = (Composite)super.createDialogArea(parent);
		Composite area = new Composite(top, SWT.NONE);
		GridLayout layout = new GridLayout(1, true);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		area.setLayout(layout);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(area);

		this.setTitle(Messages.VisibilityPicker_DIALOG_MESSAGE);
		this.setMessage(description);

		// processOwner, projectArea and teamArea are only read here, so setOwner and
		// setProcessAreas take effect only when called before the dialog area is created.
		part = new VisibilityPart(area, WidgetFactoryContext.forDialogBox(), mode, processOwner) {
			@Override
			protected void setPartComplete(boolean finished) {
				// The button bar is built after the dialog area, so the OK button can be null
				// while the part first reports its state; in that case neither the button nor the
				// message changes.
				Button button = VisibilityPicker.this.getButton(IDialogConstants.OK_ID);
				if (button != null) {
					button.setEnabled(finished);
					if(!finished) {
						String message = null;
						// A null read scope means no access group is chosen yet; otherwise the
						// scope exists but a project still has to be picked. Modes without a case
						// leave message null, which shows no error text while OK stays disabled.
						if(getReadScope() == null) {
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
									break;
								case QUERY:
									message = Messages.VisibilityPicker_QUERY_ERROR__NEED_TO_PICK_AN_ACCESS_GROUP;
									break;
								case QUERIES:
									message = Messages.VisibilityPicker_QUERIES_ERROR__NEED_TO_PICK_AN_ACCESS_GROUP;
									break;
								default:
									break;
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
								case QUERY:
									message = Messages.VisibilityPicker_QUERY_ERROR_NEED_TO_PICK_A_PROJECT;
									break;
								case QUERIES:
									message = Messages.VisibilityPicker_QUERIES_ERROR_NEED_TO_PICK_A_PROJECT;
									break;
								default:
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

		part.setInput(repo, readScope, projectArea, teamArea);

		// This installs a new default-fill GridLayout on area, replacing the one built above along
		// with its 10-pixel margins.
		GridLayoutFactory.fillDefaults().applyTo(area);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getHelpId());

		return area;
	}
	
	/**
	 * part is null until createDialogArea has run, so call this only after the dialog contents
	 * exist.
	 */
	public IReadScope getReadScope() {
		return part.getReadScope();
	}

	protected String getHelpId() {
		return "com.ibm.team.filesystem.ide.ui.dialog_workspacereadaccesspermission"; //$NON-NLS-1$
	}

	/**
	 * Read only in createDialogArea, so call before the dialog opens.
	 */
	public void setProcessAreas(IProjectArea projectArea, ITeamArea teamArea) {
		this.projectArea = projectArea;
		this.teamArea = teamArea;
	}

	/**
	 * Read only in createDialogArea, so call before the dialog opens.
	 */
	public void setOwner(IAuditable owner) {
		processOwner = owner;
	}
}
