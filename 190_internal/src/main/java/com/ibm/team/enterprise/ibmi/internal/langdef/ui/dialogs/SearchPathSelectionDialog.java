package com.ibm.team.enterprise.ibmi.internal.langdef.ui.dialogs;

import com.ibm.team.enterprise.ibmi.internal.definitions.ui.DefUIPlugin;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.SystemDefinitionLabelProvider;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Arrays;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

/**
 * Dialog which allows a user to select a search path
 * 
 */
public class SearchPathSelectionDialog extends ElementTreeSelectionDialog {

	/**
	 * An optional {@link ViewerFilter} to be used in the dialog.
	 */
	private ViewerFilter fFilter;

	/**
	 * Create a search path selection dialog instance.
	 * @param parentShell the parent shell
	 * @param teamRepository the team repository instance
	 * @param projectArea the project area instance
	 * @throws TeamRepositoryException if there is a problem accessing system definitions
	 */
	public SearchPathSelectionDialog(Shell parentShell, ITeamRepository teamRepository, IProjectArea projectArea)
			throws TeamRepositoryException {
		this(parentShell, teamRepository, projectArea, null, false);
	}
	
	/**
	 * Create a search path selection dialog instance.
	 * @param parentShell the parent shell
	 * @param teamRepository the team repository instance
	 * @param projectArea the project area instance
	 * @param allowMultipleSelection if true then allow multiple selection
	 * @throws TeamRepositoryException if there is a problem accessing system definitions
	 */
	public SearchPathSelectionDialog(Shell parentShell, ITeamRepository teamRepository, IProjectArea projectArea,
			boolean allowMultipleSelection) throws TeamRepositoryException {
		this(parentShell, teamRepository, projectArea, null, allowMultipleSelection);
	}

	/**
	 * Create a search path selection dialog instance.
	 * @param parentShell the parent shell
	 * @param teamRepository the team repository instance
	 * @param projectArea the project area instance
	 * @param filter the {@link ViewerFilter}
	 * @throws TeamRepositoryException if there is a problem accessing system definitions
	 */
	public SearchPathSelectionDialog(Shell parentShell, ITeamRepository teamRepository,
			IProjectArea projectArea, ViewerFilter filter) throws TeamRepositoryException {
		this(parentShell, teamRepository, projectArea, filter, false);
	}
	
	/**
	 * Create a search path selection dialog instance.
	 * @param parentShell the parent shell
	 * @param teamRepository the team repository instance
	 * @param projectArea the project area instance
	 * @param filter the {@link ViewerFilter}
	 * @param allowMultipleSelection if true then allow multiple selection
	 * @throws TeamRepositoryException if there is a problem accessing system definitions
	 */
	public SearchPathSelectionDialog(Shell parentShell, ITeamRepository teamRepository,
			IProjectArea projectArea, ViewerFilter filter, boolean allowMultipleSelection) throws TeamRepositoryException {
		// Search path handles from the content provider are labelled by
		// SystemDefinitionLabelProvider.
		super(parentShell, new SystemDefinitionLabelProvider(),
				new SearchPathContentProvider(teamRepository));
		setTitle(Messages.SearchPathSelectionDialog_TITLE);
		setMessage(Messages.SearchPathSelectionDialog_DESCRIPTION);
		setAllowMultiple(allowMultipleSelection);
		// The OK button follows this validator's status.
		setValidator(getSelectionValidator());
		// A project area takes precedence, so the tree opens directly on its search paths.
		// Otherwise it lists the repository's project areas first.
		if (projectArea != null) {
			setInput(projectArea);
		} else {
			setInput(teamRepository);
		}
		fFilter = filter;
	}

	/**
	 * Create the validator which accepts a selection only if it starts with a search path.
	 * @return the {@link ISelectionStatusValidator}
	 */
	private ISelectionStatusValidator getSelectionValidator() {
		return new ISelectionStatusValidator() {
			public IStatus validate(Object[] selection) {
					
				// Only the first selected element is checked. When multiple selection is allowed,
				// later elements are accepted whatever their type.
				if (selection.length >= 1) {

					if (selection[0] instanceof ISearchPath) {
						return new Status(IStatus.OK, DefUIPlugin.getUniqueIdentifier(), "");
					}
				}
				else if (selection.length == 0) {
					// An empty selection and a non-search-path first element both give ERROR with
					// an empty message, which keeps OK disabled.
					return new Status(IStatus.ERROR, DefUIPlugin.getUniqueIdentifier(), "");
				}
				return new Status(IStatus.ERROR, DefUIPlugin.getUniqueIdentifier(), ""); //$NON-NLS-1$
					
			}
		};
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected Control createDialogArea(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,
				getContextHelpId());
		
		// The filter must be added before super.createDialogArea, which builds the tree viewer and
		// applies the filters registered up to that point.
		if (fFilter != null) {
			addFilter(fFilter);
		}
		
		Composite composite = (Composite) super.createDialogArea(parent);

		return composite;
	}

	/**
	 * Get the help id.
	 * @return the help id
	 */
	private String getContextHelpId() {
		return "com.ibm.team.build.ui.dialog_searchpathselection"; //$NON-NLS-1$
    }

	/**
	 * Get selected search path handle.
	 * @return the selection {@link ISystemDefinitionHandle}
	 */
	public ISystemDefinitionHandle getSelectedSearchPath() {
		// getFirstResult is null when the dialog was cancelled or nothing was selected.
		return (ISystemDefinitionHandle) getFirstResult();
	}

	/**
	 * Get selected search path name.
	 * @return the search path name
	 */
	public String getSelectedSearchPathName() {
		// Requires a result. The name is whatever toString of the selected element returns.
		return getFirstResult().toString();
	}

	/**
	 * Get selected search path names.
	 * @return the search path names array
	 */
	public String[] getSelectedSearchPathNames() {
		// getResult is null unless the dialog closed with OK, so call this only after a confirmed
		// selection.
		Object[] rawResults = getResult();
		String[] searchPathResults = new String[rawResults.length];
		for (int i = 0; i < rawResults.length; i++) {
			searchPathResults[i] = rawResults[i].toString();
		}
		return searchPathResults;
	}

	/**
	 * Get selected search path instances.
	 * @return the search path instances array
	 */
	public ISearchPath[] getSelectedSearchPaths() {
		Object[] rawResults = getResult();
		ISearchPath[] searchPathResults = (ISearchPath[])Arrays.asList(rawResults).toArray(new ISearchPath[1]);
		return searchPathResults;
	}}
