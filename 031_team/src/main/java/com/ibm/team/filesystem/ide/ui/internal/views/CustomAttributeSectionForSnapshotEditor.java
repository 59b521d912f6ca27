package com.ibm.team.filesystem.ide.ui.internal.views;

import com.ibm.team.filesystem.ui.views.TeamPlaceWorkingCopy;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IWorkspace;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Section in the snapshot editor for managing custom attributes on the snapshot
 */
public class CustomAttributeSectionForSnapshotEditor extends AbstractCustomAttributeSection<FormToolkit> implements IChangeListener {
	/** Label which specifies that the snapshot is private and owned by a workspace*/
	private Label snapshotOwnedByWorkspaceMessage;
	
	/** Cache for any team areas that we fetch */
	private Map<UUID, ITeamArea> teamAreaCache = new HashMap<UUID, ITeamArea>();
	
	/** The working copy of the general snapshot properties  */
	private TeamPlaceWorkingCopy workingCopy;
	
	/**
	 * Constructor for the section
	 * 
	 * @param opRunner The operation runner to use
	 * @param parent The parent for this section
	 * @param baseToolkit Form toolkit get the widget toolkit class used for this screen
	 * @param snapshotWorkingCopy The working copy representing the snapshot
	 */
	public CustomAttributeSectionForSnapshotEditor(IOperationRunner opRunner, Composite parent, FormToolkit baseToolkit, TeamPlaceWorkingCopy snapshotWorkingCopy) {
		// 4 identifies the snapshot artifact type
		super(4, opRunner, parent, baseToolkit);
		
		// Save the working copy and attach a listener to be notified of changes
		this.workingCopy = snapshotWorkingCopy;
		// This registration lives as long as the section. dispose() is the only place that removes
		// it, so dispose must be called or the working copy keeps this section reachable.
		this.workingCopy.addListener(this);
		
		// Set the input
		setInput(workingCopy);
	}

	@Override
	protected Composite createContents(Composite parent, FormToolkit baseToolkit) {
		// Set the title and description of the section
		final Section section = baseToolkit.createSection(parent, Section.TITLE_BAR | Section.LEFT_TEXT_CLIENT_ALIGNMENT);
		section.setText(Messages.CustomAttributeSection_0);
		section.setDescription(Messages.CustomAttributeSection_1);
		
		final Composite composite = createComposite(baseToolkit, section, SWT.NONE);
		section.setClient(composite);
		
		// Create a label indicating that the snapshot is owned by a workspace
		snapshotOwnedByWorkspaceMessage = baseToolkit.createLabel(composite, Messages.CustomAttributeSectionForSnapshotEditor_SnapshotOwnedByWorkspaceMessage);
		// The message spans both grid columns. applyTo has just set GridData, so the cast below is
		// valid.
		GridDataFactory.fillDefaults().span(2, 1).applyTo(snapshotOwnedByWorkspaceMessage);
		GridData gd = (GridData)snapshotOwnedByWorkspaceMessage.getLayoutData();
		snapshotOwnedByWorkspaceMessage.setVisible(false);
		// The label is hidden and excluded, so it takes no space. Code that shows it must also
		// clear exclude and lay out the composite again.
		gd.exclude = true;
		
		// Add the section content elements
		super.createContents(composite, baseToolkit);
		// The section is returned, not the inner composite, so callers position the whole titled
		// section.
		return section;
	}
	
	@Override
	protected Button createPushButton(FormToolkit baseToolkit, Composite parent, String text, SelectionListener listener) {
		final Button button = baseToolkit.createButton(parent, text, SWT.PUSH); 
		button.addSelectionListener(listener);
		
		// Ensure that the button is one of standard width
		final int widthHint = Math.max(button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x, LayoutConstants.getMinButtonSize().x);
		final GridDataFactory dataFactory = GridDataFactory.fillDefaults();
		dataFactory.align(SWT.FILL, SWT.TOP).hint(widthHint, SWT.DEFAULT);
		dataFactory.applyTo(button);
		
		return button;
	}
	
	@Override 
	protected Composite createComposite(FormToolkit baseToolkit, Composite parent, int style) {
		return baseToolkit.createComposite(parent, style);
	}
	
	@Override
	protected Table createTable(FormToolkit baseToolkit, Composite parent, int style) {
		return baseToolkit.createTable(parent, style);
	}
	
	@Override
	protected void setCustomAttribute(String customAttrName, String customAttrValue) {
		// Edits go only to the working copy. The table updates later through changed() when the
		// working copy reports CUSTOM_ATTRIBUTES.
		workingCopy.setCustomAttribute(customAttrName, customAttrValue);
	}

	@Override
	protected void removeCustomAttributes(Collection<CustomAttributeEntry> toRemove) {
		workingCopy.removeCustomAttributes(toRemove);
	}
	
	@Override
	protected void addCustomAttribute(CustomAttributeEntry newCustomAttribute) {
		workingCopy.addCustomAttribute(newCustomAttribute);
	}
	
	public void changed(Object source, Object property) {
		// The property is compared by identity with the constant; all other properties are
		// ignored.
		if(property == TeamPlaceWorkingCopy.PROPERTY.CUSTOM_ATTRIBUTES) {
			refreshViewer();
		}
	}
	
	@Override
	public void dispose() {
		// This only detaches from the working copy.
		workingCopy.removeListener(this);
	}

	@Override
	protected Object[] getElements(Object inputElement) {
		if(inputElement instanceof TeamPlaceWorkingCopy) {
			TeamPlaceWorkingCopy workingCopy = (TeamPlaceWorkingCopy) inputElement;
			// The array is sized from the set at call time. Any input that is not a working copy
			// shows an empty table.
			return workingCopy.getCustomAttributeSet().toArray(new CustomAttributeEntry[workingCopy.getCustomAttributeSet().size()]);
		} else  {
			return new CustomAttributeEntry[0];
		}
	}
	
	@Override
	protected ITeamRepository getRepository() {
		return workingCopy.getRepository();
	}
	
	@Override
	protected IProjectAreaHandle getAssociatedProjectArea(final IProgressMonitor monitor) {
		// The result stays null if there is no repository or owner workspace, or the owner is
		// neither a project nor a team area. It is also null if the team area fetch fails, is not
		// permitted, or returns anything other than one team area.
		IProjectAreaHandle projectAreaHandle = null;
		final ITeamRepository repo = workingCopy.getRepository();
		final IWorkspace snapshotOwner = workingCopy.getSnapshotOwner();
		
		// Check whether the snapshot owner is owned by a project or team area
		if(repo != null && snapshotOwner != null) {
			
			// We need to fetch if the owner is a team area to see what the project area is
			final IAuditableHandle workspaceOwner = snapshotOwner.getOwner();
			if(workspaceOwner instanceof IProjectAreaHandle) {
				projectAreaHandle = (IProjectAreaHandle) workspaceOwner;
			} else if(workspaceOwner instanceof ITeamAreaHandle) {
				// Only successful fetches are cached, keyed by item id, so a failed lookup is
				// retried on the next call. Entries are kept for the life of the section.
				ITeamArea teamArea = teamAreaCache.get(workspaceOwner.getItemId());
				if(teamArea == null) {
					try {
						// A permission-aware fetch may return fewer items than requested; that
						// case falls through to null.
						final IFetchResult fetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(Arrays.asList(workspaceOwner), 0, monitor);
						if(fetchResult.getRetrievedItems().size() == 1 && fetchResult.getRetrievedItems().get(0) instanceof ITeamArea) {
							teamArea = (ITeamArea) fetchResult.getRetrievedItems().get(0);
							teamAreaCache.put(teamArea.getItemId(), teamArea);
						}
					} catch (TeamRepositoryException e) {
						// Errors are logged and produce null rather than propagating.
						StatusUtil.log(this, e);
					}
				}
				if(teamArea != null) {
					projectAreaHandle = teamArea.getProjectArea();
				}
			}
		}
		
		return projectAreaHandle;
	}
	
	/**
	 * Get the context id for the 'add' dialog
	 * 
	 * @return The add context id for this type of item
	 */
	@Override
	protected String getHelpContextIdForAdd() {
		// These ids must match the help contexts registered for the add and edit dialogs.
		return "com.ibm.team.filesystem.ide.ui.dialog_addcustomattributesnapshot";
	}

	/**
	 * Get the context id for the 'edit' dialog
	 * 
	 * @return The edit context id for this type of item
	 */
	@Override
	protected String getHelpContextIdForEdit() {
		return "com.ibm.team.filesystem.ide.ui.dialog_editcustomattributesnapshot";
	}
	
	/**
	 * Return the label to indicate that the snapshot is owned by a workspace and therefore not editable
	 * 
	 * @return The snapshot owned by workspace label
	 */
	public Label getSnapshotOwnedByWorkspaceMessage() {
		// This is null until createContents has run.
		return snapshotOwnedByWorkspaceMessage;
	}
}
