package com.ibm.team.enterprise.systemdefinition.ui.dialogs;

import com.ibm.team.enterprise.systemdefinition.client.cache.ItemCacheFactory;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.Activator;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache;
import com.ibm.team.enterprise.systemdefinition.ui.elements.SystemDefinitionHandleDeferredContentProvider;
import com.ibm.team.enterprise.systemdefinition.ui.elements.VersionDefinitionLabelProvider;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * modal dialog for selecting packaging versions (managed versions) from the repository.
 * 
 */
public class PackagingVersionSelectionDialog extends SystemDefinitionSelectionDialog {

	/**
	 * Kept so that refresh can clear the version caches for this repository and project area.
	 */
	private final IProjectArea projectArea;
	private final ITeamRepository repository;

	/**
	 * Constructs a dialog that allows the user to select a single Packaging Version.
	 * 
	 * @param parent containing Shell for this dialog
	 * @param repository to obtain the list of versions from
	 * @param projectArea to use for selection.
	 * @throws TeamRepositoryException
	 * @see SystemDefinitionSelectionDialog
	 */
	public PackagingVersionSelectionDialog(Shell parent, ITeamRepository repository, IProjectArea projectArea)
			throws TeamRepositoryException {
		// No filter, extra help, usage filter or cache, and no full resolution.
		this(parent, repository, projectArea, null, null, null, false, null);
	}

	/**
	 * Constructs a dialog that allows the user to select a single Packaging Version that matches the specified filter.
	 * 
	 * @param parent containing Shell for this dialog
	 * @param repository to obtain the list of versions from
	 * @param projectArea to use for selection
	 * @param filter to match system definitions against
	 * @param extraHelp is extra description information to supplement the default description.
	 * @throws TeamRepositoryException
	 * @see SystemDefinitionSelectionDialog
	 */
	public PackagingVersionSelectionDialog(Shell parent, ITeamRepository repository, IProjectArea projectArea,
			ViewerFilter filter, String extraHelp) throws TeamRepositoryException {
		this(parent, repository, projectArea, filter, extraHelp, null, false, null);
	}

	/**
	 * Constructs a dialog that allows the user to select a single Packaging Version that matches the specified filter.
	 * 
	 * @param parent containing Shell for this dialog
	 * @param repository to obtain the list of versions from
	 * @param projectArea to use for selection
	 * @param filter to match system definitions against
	 * @param extraHelp is extra description information to supplement the default description.
	 * @param usages of table used to filter out those models that are not of interest.
	 * @param fullResolution is true to perform full resolution; false otherwise
	 * @param cache if non-null implies that the version has already been used to identify the system that this dialog
	 *            caches information for.
	 * @throws TeamRepositoryException
	 * @see SystemDefinitionSelectionDialog
	 */
	public PackagingVersionSelectionDialog(Shell parent, ITeamRepository repository, IProjectArea projectArea,
			ViewerFilter filter, String extraHelp, List<Integer> usages, boolean fullResolution,
			ISystemDefinitionCache cache) throws TeamRepositoryException {
		// Single selection only, and the platform is fixed to z/OS.
		super(//
				parent, //
				repository, //
				projectArea, //
				IVersionDefinition.ITEM_TYPE, //
				filter, //
				false, //
				new VersionDefinitionLabelProvider(), //
				new SystemDefinitionHandleDeferredContentProvider(//
						repository, //
						ISystemDefinition.Platform.zos, //
						IVersionDefinition.ITEM_TYPE, //
						usages, //
						fullResolution, //
						cache)//
		);

		this.repository = repository;
		this.projectArea = projectArea;

		setHelpAvailable(false);
		setTitle(Messages.PackagingVersionSelectionDialog_Title);

		if (extraHelp != null) {
			// Falls back to "\r" when the property is absent. Two separators leave a blank line
			// between the description and the extra help.
			final String lineSeparator = System.getProperty("line.separator", "\r");
			setMessage(new StringBuilder(String.valueOf(Messages.PackagingVersionSelectionDialog_Description))//
					.append(lineSeparator).append(lineSeparator).append(extraHelp).toString());
		} else {
			setMessage(Messages.PackagingVersionSelectionDialog_Description);
		}
	}

	/*
	 * see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		// Set before super runs. JFace createButton adds one to numColumns of the parent's
		// GridLayout for each button it creates, so this layout must already be in place.
		final GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginRight = 0;
		gridLayout.marginWidth = 0;
		parent.setLayout(gridLayout);

		super.createButtonsForButtonBar(parent);

		final Button refresh = new Button(parent, SWT.PUSH | SWT.FLAT);
		refresh.setImage(Activator.getImage("icons/gen/refresh.gif")); //$NON-NLS-1$
		refresh.setToolTipText(Messages.PackagingVersionSelectionDialog_Tooltip_Refresh);
		refresh.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent event) {
				final IContentProvider contentProvider = getTreeViewer().getContentProvider();

				// Only the handle content provider has caches to clear. With any other provider
				// the viewer is simply refreshed.
				if (contentProvider instanceof SystemDefinitionHandleDeferredContentProvider) {
					// Clear the corresponding item caches.
					ItemCacheFactory.clearVersion(repository, projectArea);
					ItemCacheFactory.clearVersionHandle(repository, projectArea);

					((SystemDefinitionHandleDeferredContentProvider) contentProvider).refresh();
				}

				getTreeViewer().refresh();
			}
		});
	}

	/**
	 * Does nothing, so it cannot replace the title and message set in the constructor.
	 */
	@Override
	protected void setTitleMessage(IItemType type) {
		// TitleMessage is set in Constructor.
	}

	public IVersionDefinition getSelectedDefinition() {
		// The cast holds because the dialog only lists IVersionDefinition items.
		return (IVersionDefinition) super.getSelectedSystemDefinition();
	}

	public List<?> getSelectedDefinitions() {
		// Fixed-size list backed by the array. Adding or removing elements throws
		// UnsupportedOperationException.
		return Arrays.asList(super.getSelectedSystemDefinitions());
	}

}
