package com.ibm.team.enterprise.systemdefinition.ui.dialogs;

import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiPlatformObject;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IPlatformObject;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;

import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Shell;

/**
 * modal dialog for selecting an language definition from the repository per the user's selection criteria.
 * 
 */
public class LanguageDefinitionSelectionDialog extends SystemDefinitionSelectionDialog {
	/**
	 * Constructs a dialog with support to specify the platform. The user is allowed to select a single Language
	 * Definition.
	 * 
	 * @param parentShell containing Shell for this dialog
	 * @param repository to obtain the list of languages from
	 * @param projectArea to obtain the list of languages from
	 * @param platform to obtain the list of languages from
	 * @see SystemDefinitionSelectionDialog for details
	 */
	public LanguageDefinitionSelectionDialog(final Shell parentShell, final ITeamRepository repository,
			final IProjectArea projectArea, final Class<? extends IPlatformObject> platform) {

		// Any platform other than IIBMiPlatformObject, even an unrelated subtype, selects the z/OS
		// language type. A null platform throws here.
		this(parentShell, repository, projectArea, //
				platform.equals(IIBMiPlatformObject.class)//
						? IIBMiLanguageDefinition.ITEM_TYPE//
						: IZosLanguageDefinition.ITEM_TYPE//
		);
	}

	/**
	 * Constructs a dialog with support to specify the platform. The user is allowed to select a single Language
	 * Definition.
	 * 
	 * @param parentShell containing Shell for this dialog
	 * @param repository to obtain the list of languages from
	 * @param projectArea to obtain the list of languages from
	 * @param langType the type of language definition to return
	 * @see SystemDefinitionSelectionDialog for details
	 */
	public LanguageDefinitionSelectionDialog(final Shell parentShell, final ITeamRepository repository,
			final IProjectArea projectArea, final IItemType langType) {
		// No filter, single selection.
		this(parentShell, repository, projectArea, null, false, langType);
	}

	/**
	 * Constructs a dialog with support to specify the platform. The user is allowed to select a single Language
	 * Definition.
	 * 
	 * @param parentShell containing Shell for this dialog
	 * @param repository to obtain the list of languages from
	 * @param projectArea to obtain the list of languages from
	 * @param allowMultipleSelection true for multiple language selections, false for only one.
	 * @param langType the type of language definition to return
	 * @see SystemDefinitionSelectionDialog for details
	 */
	public LanguageDefinitionSelectionDialog(final Shell parentShell, final ITeamRepository repository,
			final IProjectArea projectArea, final boolean allowMultipleSelection, final IItemType langType) {
		this(parentShell, repository, projectArea, null, allowMultipleSelection, langType);
	}

	/**
	 * Constructs a dialog that allows the user to select a single Language Definition that matches the specified
	 * filter.
	 * 
	 * @param parentShell containing Shell for this dialog
	 * @param repository to obtain the list of languages from
	 * @param projectArea to obtain the list of languages from
	 * @param filter to match system definitions against
	 * @param langType the type of language definition to return
	 * @see SystemDefinitionSelectionDialog
	 */
	public LanguageDefinitionSelectionDialog(final Shell parentShell, final ITeamRepository repository,
			final IProjectArea projectArea, final ViewerFilter filter, final IItemType langType) {
		// This overload uses full resolution (true). The overload that also takes
		// allowMultipleSelection uses false.
		this(parentShell, repository, projectArea, filter, false, langType, true);
	}

	/**
	 * Constructs a dialog that allows the user to select a single Language Definition.
	 * 
	 * @param parentShell containing Shell for this dialog
	 * @param repository to obtain the list of languages from
	 * @param projectArea to obtain the list of languages from
	 * @param labelProvider to use for the elements of this dialog
	 * @param contentProvider to use for the elements of this dialog
	 * @see SystemDefinitionSelectionDialog
	 */
	public LanguageDefinitionSelectionDialog(Shell parentShell, ITeamRepository repository, IProjectArea projectArea,
			SystemDefinitionLabelProvider labelProvider, SystemDefinitionDeferredContentProvider contentProvider) {
		// The item type is always the generic ILanguageDefinition type, with no filter, single
		// selection, and caller-supplied providers.
		super(parentShell, repository, projectArea, ILanguageDefinition.ITEM_TYPE, null, false, labelProvider,
				contentProvider);
	}

	/**
	 * Constructs a dialog that allows the user to select zero or more Language Definitions that matches the specified
	 * filter.
	 * 
	 * @param parentShell containing Shell for this dialog
	 * @param repository to obtain the list of languages from
	 * @param projectArea to obtain the list of languages from
	 * @param filter to match system definitions against
	 * @param allowMultipleSelection true for multiple language selections, false for only one.
	 * @param langType the type of language definition to return
	 * @see SystemDefinitionSelectionDialog
	 */
	public LanguageDefinitionSelectionDialog(final Shell parentShell, final ITeamRepository repository,
			final IProjectArea projectArea, final ViewerFilter filter, final boolean allowMultipleSelection,
			final IItemType langType) {
		// Full resolution is off here. The filter-only overload turns it on.
		this(parentShell, repository, projectArea, filter, allowMultipleSelection, langType, false);
	}

	/**
	 * Constructs a dialog that allows the user to select zero or more Language Definitions that matches the specified
	 * filter.
	 * 
	 * @param parentShell containing Shell for this dialog
	 * @param repository to obtain the list of languages from
	 * @param projectArea to obtain the list of languages from
	 * @param filter to match system definitions against
	 * @param allowMultipleSelection true for multiple language selections, false for only one.
	 * @param langType the type of language definition to return
	 * @param doFullResolution true to perform full resolution and possibly download large streams, false otherwise.
	 * @see SystemDefinitionSelectionDialog
	 */
	public LanguageDefinitionSelectionDialog(final Shell parentShell, final ITeamRepository repository,
			final IProjectArea projectArea, final ViewerFilter filter, final boolean allowMultipleSelection,
			final IItemType langType, boolean doFullResolution) {
		// A null langType reaches the superclass unchanged. Only the content provider falls back
		// to the generic ILanguageDefinition type.
		super(parentShell, repository, projectArea, langType,
				filter, allowMultipleSelection, new SystemDefinitionLabelProvider(),
				new SystemDefinitionDeferredContentProvider(repository, //
						(langType != null) ? langType : ILanguageDefinition.ITEM_TYPE, //
						doFullResolution));
	}

	@Override
	protected String getContextHelpId() {
		// Help context ID. It must stay in step with the help contribution that declares it.
		return "com.ibm.team.enterprise.systemdefinition.ui.dialog_language_selection"; //$NON-NLS-1$
	}
}
