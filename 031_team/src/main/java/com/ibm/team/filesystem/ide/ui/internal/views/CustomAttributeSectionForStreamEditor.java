package com.ibm.team.filesystem.ide.ui.internal.views;

import com.ibm.team.filesystem.ui.views.TeamPlaceWorkingCopy;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Section in the stream editor for managing custom attributes on the stream
 */
public class CustomAttributeSectionForStreamEditor extends AbstractCustomAttributeSection<FormToolkit> implements IChangeListener {
	
	/** The working copy of the general stream properties  */
	private TeamPlaceWorkingCopy workingCopy;
	
	/**
	 * Constructor for the section
	 * 
	 * @param opRunner The operation runner to use
	 * @param parent The parent for this section
	 * @param baseToolkit Form toolkit get the widget toolkit class used for this screen
	 * @param streamWorkingCopy The working copy representing the stream
	 */
	public CustomAttributeSectionForStreamEditor(IOperationRunner opRunner, Composite parent, FormToolkit baseToolkit, TeamPlaceWorkingCopy streamWorkingCopy) {
		// 1 identifies the stream artifact type
		super(1, opRunner, parent, baseToolkit);
		
		// Save the working copy and attach a listener to be notified of changes
		this.workingCopy = streamWorkingCopy;
		// The listener stays registered until dispose(), which must be called to detach it from
		// the working copy.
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
		
		// This goes through the overridable factory so the composite is styled by the form
		// toolkit.
		final Composite composite = createComposite(baseToolkit, section, SWT.NONE);
		section.setClient(composite);
		
		// Add the section content elements
		super.createContents(composite, baseToolkit);
		return section;
	}
	
	@Override
	protected Button createPushButton(FormToolkit baseToolkit, Composite parent, String text, SelectionListener listener) {
		Button button = baseToolkit.createButton(parent, text, SWT.PUSH); 
		button.addSelectionListener(listener);
		
		// Ensure that the button is one of standard width
		int widthHint = Math.max(button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x, LayoutConstants.getMinButtonSize().x);
		// The width is the larger of the text width and the minimum button width. For example, 40
		// and 60 give 60.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).hint(widthHint, SWT.DEFAULT).applyTo(button);
		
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
		// Identity comparison with the property constant; other working copy changes do not
		// refresh the table.
		if(property == TeamPlaceWorkingCopy.PROPERTY.CUSTOM_ATTRIBUTES) {
			refreshViewer();
		}
	}
	
	@Override
	public void dispose() {
		workingCopy.removeListener(this);
	}

	@Override
	protected Object[] getElements(Object inputElement) {
		if(inputElement instanceof TeamPlaceWorkingCopy) {
			TeamPlaceWorkingCopy workingCopy = (TeamPlaceWorkingCopy) inputElement;
			// The array is sized from the set at call time. Any other input shows an empty table.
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
		IProjectAreaHandle projectArea = null;
		// Without a repository the result is null even when an owner is present.
		if(workingCopy.getRepository() != null) {
			
			// Use the owner to find the project area.  This could be a team area or project area
			final IAuditable owner = workingCopy.getOwner();
			// The owner here is already a full item, so no fetch is needed and the monitor goes
			// unused. Any other owner type leaves the result null.
			if(owner instanceof IProjectArea) {
				projectArea = (IProjectArea) owner;
				
			} else if(owner instanceof ITeamArea) {
				ITeamArea teamArea = (ITeamArea) owner;
				projectArea = teamArea.getProjectArea();
			}
		}
		return projectArea;
	}
	
	@Override
	protected String getHelpContextIdForAdd() {
		// These ids must match the help contexts registered for the stream add and edit dialogs.
		return "com.ibm.team.filesystem.ide.ui.dialog_addcustomattributestream";
	}

	@Override
	protected String getHelpContextIdForEdit() {
		return "com.ibm.team.filesystem.ide.ui.dialog_editcustomattributestream";
	}	
}
