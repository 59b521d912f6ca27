/*
 * Baseline-editor form of the custom attribute section, which reads and writes attributes through
 * a BaselineEditorWorkingCopy. Add, edit and remove go to the working copy, which notifies this
 * section as a change listener; a CUSTOM_ATTRIBUTES change refreshes the table, and that is how
 * results become visible. The project area for attribute lookup comes from the owner of the
 * baseline's component. A project area owner is used directly, while a team area owner is fetched
 * to reach its project area; owners and fetched team areas are both cached by item id.
 */
package com.ibm.team.filesystem.ide.ui.internal.views;

import com.ibm.team.filesystem.ide.ui.internal.editors.baseline.BaselineEditorWorkingCopy;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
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

public class CustomAttributeSectionForBaselineEditor extends AbstractCustomAttributeSection<FormToolkit> implements IChangeListener {

	/**
	 * Starts hidden and excluded from layout; this class never shows it and only exposes it
	 * through getBaselineComponentOwnedByUserMessage.
	 */
	private Label baselineComponentOwnedByUserMessage;
	/**
	 * Keyed by component item id; an entry is replaced only when getAssociatedProjectArea is
	 * called with refresh true.
	 */
	private Map<UUID, IAuditableHandle> componentOwners = new HashMap<UUID, IAuditableHandle>();
	/**
	 * Keyed by team area item id and never refreshed, so a team area's project area is read once
	 * per section.
	 */
	private Map<UUID, ITeamArea> teamAreaCache = new HashMap<UUID, ITeamArea>();

	/**
	 * Still null while the superclass constructor builds the widgets, so no creation method may
	 * touch it.
	 */
	private BaselineEditorWorkingCopy fWorkingCopy;

	public CustomAttributeSectionForBaselineEditor(IOperationRunner opRunner, Composite parent, FormToolkit toolkit, BaselineEditorWorkingCopy workingCopy) {
		super(3, opRunner, parent, toolkit);
		fWorkingCopy = workingCopy;
		// The listener is what refreshes the table after edits. dispose removes it, so dispose
		// must be called to detach from the working copy.
		fWorkingCopy.addListener(this);
		setInput(fWorkingCopy);
	}

	@Override
	protected Composite createContents(Composite parent, FormToolkit toolkit) {
		int sectionStyle = 8514;
		Section section = toolkit.createSection(parent, sectionStyle);
		section.setText(com.ibm.team.internal.filesystem.ui.Messages.CustomAttributeSection_0);
		section.setDescription(com.ibm.team.internal.filesystem.ui.Messages.CustomAttributeSection_1);

		// The section's client composite; the base class later applies its two-column grid to it.
		Composite composite = createComposite(toolkit, section, SWT.NONE);
		section.setClient(composite);
		baselineComponentOwnedByUserMessage = toolkit.createLabel(composite, Messages.CustomAttributeSectionForBaselineEditor_ComponentOwnedByUserMessage);
		GridDataFactory.fillDefaults().span(2, 1).applyTo(baselineComponentOwnedByUserMessage);
		GridData gd = (GridData) baselineComponentOwnedByUserMessage.getLayoutData();
		baselineComponentOwnedByUserMessage.setVisible(false);
		// The label is hidden and excluded together so it takes no space. To show it, both its
		// visibility and this exclude flag must change, followed by a layout.
		gd.exclude = true;
		// Adds the table and buttons to the composite below the label. Returning the section makes
		// getControl return the whole section rather than the inner composite.
		super.createContents(composite, toolkit);
		return section;
	}

	/**
	 * Creates a button
	 * 
	 * @param toolkit
	 * @param parent
	 *            the parent composite
	 * @param text
	 *            the text label
	 * @param listener
	 *            the selection listener
	 * @return the new button
	 */
	@Override
	protected Button createPushButton(FormToolkit toolkit, Composite parent, String text, SelectionListener listener) {
		Button button = toolkit.createButton(parent, text, SWT.PUSH);
		button.addSelectionListener(listener);
		// The width hint is the larger of the text's width and the platform minimum button width:
		// text needing 40 pixels against a minimum of 61 gives a hint of 61.
		int minX = Math.max(button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x, LayoutConstants.getMinButtonSize().x);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).hint(minX, SWT.DEFAULT).applyTo(button);
		return button;
	}

	@Override
	protected Composite createComposite(FormToolkit toolkit, Composite parent, int style) {
		return toolkit.createComposite(parent, style);
	}

	@Override
	protected Table createTable(FormToolkit toolkit, Composite parent, int style) {
		return toolkit.createTable(parent, style);
	}

	@Override
	protected void setCustomAttribute(String name, String newValue) {
		fWorkingCopy.setCustomAttribute(name, newValue);
	}

	@Override
	protected void removeCustomAttributes(Collection<CustomAttributeEntry> toRemove) {
		fWorkingCopy.removeCustomAttributes(toRemove);
	}

	@Override
	protected void addCustomAttribute(CustomAttributeEntry newCustomAttributeEntry) {
		fWorkingCopy.addCustomAttribute(newCustomAttributeEntry);
	}

	public void changed(Object source, Object property) {
		// Identity comparison against the enum constant; other property changes leave the table as
		// it is.
		if (property == BaselineEditorWorkingCopy.PROPERTY.CUSTOM_ATTRIBUTES) {
			refreshViewer();
		}
	}

	@Override
	public void dispose() {
		fWorkingCopy.removeListener(this);
	}

	@Override
	protected Object[] getElements(Object inputElement) {
		// Any input other than a working copy gives an empty table.
		if (inputElement instanceof BaselineEditorWorkingCopy) {
			BaselineEditorWorkingCopy workingCopy = (BaselineEditorWorkingCopy) inputElement;
			return workingCopy.getCustomAttributeSet().toArray(new CustomAttributeEntry[workingCopy.getCustomAttributeSet().size()]);
		}
		return new CustomAttributeEntry[] {};
	}

	@Override
	protected ITeamRepository getRepository() {
		return fWorkingCopy.getRepository();
	}

	@Override
	public IProjectAreaHandle getAssociatedProjectArea(IProgressMonitor monitor) {
		return getAssociatedProjectArea(false, monitor);
	}
	
	/**
	 * Passing refresh true asks the repository for the component owner again instead of using the
	 * cache. Returns null when there is no repository or component, when the lookup does not yield
	 * exactly one auditable owner, on a repository error, or when the owner is neither a project
	 * area nor a team area.
	 */
	public IProjectAreaHandle getAssociatedProjectArea(boolean refresh, IProgressMonitor monitor) {
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		IProjectAreaHandle projectAreaHandle = null;

		ITeamRepository repo = fWorkingCopy.getRepository();
		IComponentHandle componentHandle = null;
		if (fWorkingCopy.getBaselineWrapper() != null) {
			componentHandle = fWorkingCopy.getBaselineWrapper().getComponent();
		}

		if (repo != null && componentHandle != null) {
			IAuditableHandle componentOwner = componentOwners.get(componentHandle.getItemId());
			if (componentOwner == null || refresh) {
				try {
					IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
					List owners = wm.findOwnersForComponents(Arrays.asList(new IComponentHandle[] { componentHandle }), progress.newChild(50));
					// A missing, multiple or non-auditable owner is not cached, so the next call
					// queries again.
					if (owners.size() != 1 || !(owners.get(0) instanceof IAuditableHandle)) {
						return null;
					}
					componentOwner = (IAuditableHandle) owners.get(0);
					componentOwners.put(componentHandle.getItemId(), componentOwner);
				} catch (TeamRepositoryException e) {
					StatusUtil.log(this, e);
					return null;
				}
			}
			if (componentOwner instanceof IProjectAreaHandle) {
				projectAreaHandle = (IProjectAreaHandle) componentOwner;
			} else if (componentOwner instanceof ITeamAreaHandle) {
				ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) componentOwner;
				ITeamArea teamArea = teamAreaCache.get(teamAreaHandle.getItemId());
				if (teamArea == null) {
					try {
						// A failed fetch is logged and leaves teamArea null, so null is returned
						// and nothing is cached for that team area.
						teamArea = (ITeamArea) repo.itemManager().fetchCompleteItem(teamAreaHandle, 0, progress.newChild(50));
						teamAreaCache.put(teamArea.getItemId(), teamArea);
					} catch (TeamRepositoryException e) {
						StatusUtil.log(this, e);
					}
				}
				if (teamArea != null) {
					projectAreaHandle = teamArea.getProjectArea();
				}
			}
		}

		return projectAreaHandle;
	}

	@Override
	protected String getHelpContextIdForAdd() {
		return "com.ibm.team.filesystem.ide.ui.dialog_addcustomattributebaseline";
	}

	@Override
	protected String getHelpContextIdForEdit() {
		return "com.ibm.team.filesystem.ide.ui.dialog_editcustomattributebaseline";
	}

	public Label getBaselineComponentOwnedByUserMessage() {
		return baselineComponentOwnedByUserMessage;
	}
}
