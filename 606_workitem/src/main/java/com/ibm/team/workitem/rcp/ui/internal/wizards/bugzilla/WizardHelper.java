package com.ibm.team.workitem.rcp.ui.internal.wizards.bugzilla;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.internal.importer.csv.CSVTokenizer;
import com.ibm.team.workitem.rcp.ui.internal.ProjectAreaPicker;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Helper class for some commonly needed UI components like
 * various Labels or Text fields.
 */
@SuppressWarnings("deprecation")
public class WizardHelper {
	/**
	 * Width hint in pixels for text input fields.
	 */
	private static final int BUGINPUTS_SIZE = 40;

	/**
	 * Creates a left aligned Label with the given text.
	 *
	 * @param parent the composite used to parent this label
	 * @param labelText the text of the label
	 * @return the created label instance
	 */
	public static Label createLabel(Composite parent, String labelText) {
		// Indent 0 makes this a plain left-aligned label.
		return createIndentedLabel(parent, labelText, 0);
	}

	/**
	 * Creates a left aligned Label with the given text and indent.
	 *
	 * @param parent the composite used to parent this label
	 * @param labelText the text of the label
	 * @param indent
	 *          the indention of the label relative to the container
	 * @return the created label instance
	 */
	public static Label createIndentedLabel(Composite parent, String labelText, int indent) {
		Label label = new Label(parent, SWT.LEFT);
		label.setText(labelText);
		GridData gda = new GridData();
		gda.horizontalSpan = 1;
		gda.horizontalAlignment = SWT.BEGINNING;
		gda.horizontalIndent = indent;
		label.setLayoutData(gda);
		return label;
	}

	/**
	 * Creates a TextField which spans over the given
	 * number of columns
	 * 
	 * @param parent
	 *            the composite used to parent this text field
	 * @param span
	 *            the number of columns this text field is supposed to span
	 * @return the created text field instance
	 */
	public static Text createTextFieldWithSpan(Composite parent, int span) {
		Text textField = new Text(parent, SWT.SINGLE | SWT.BORDER);
		GridData textGD = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false,
				span, 1);
		// The hint is 40 pixels regardless of span. The field does not grab excess space, so it
		// stays at this width even when it spans several columns.
		textGD.widthHint = BUGINPUTS_SIZE;
		textField.setLayoutData(textGD);
		return textField;
	}
	
	/**
	 * Creates a TextField with default size
	 *
	 * @param controls the composite used to parent this text field
	 * @return the created text field instance
	 */
	public static Text createTextField(Composite controls) {
		return createTextFieldWithSpan(controls, 1);
	}

	/**
	 * Creates a Composite with a grid layout with the given number of columns
	 * as child of the parent composite.
	 *
	 * @param parent the parent composite
	 * @param colsNumber the number of columns desired
	 * @param fillHorizontal indicates whether the current composite is supposed to
	 *                       grab all excess horizontal space
	 * @return the created composite instance
	 */
	public static Composite createComposite(final Composite parent, 
			final int colsNumber, final boolean fillHorizontal) {
		final Composite composite = new Composite(parent, SWT.NONE);
		
		GridLayout layout = new GridLayout();
		layout.numColumns = colsNumber;
		// Zero margins let the nested composite line up with its siblings instead of adding its
		// own inset.
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		
		// fill the cell; grab excess horizontal space only if requested
		final GridData gd = new GridData(SWT.FILL, SWT.FILL, fillHorizontal, true);
		composite.setLayoutData(gd);

		return composite;
	}
	
	/**
	 * Creates a Composite with a grid layout with the given number of columns
	 * as child of the parent composite, indented by the given amount.
	 *
	 * @param parent the parent composite
	 * @param colsNumber the number of columns desired
	 * @param indent the indent for the composite
	 * @return the created composite instance
	 */

	public static Composite createIndentedComposite(final Composite parent, 
			final int colsNumber, int indent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		
		GridLayout layout = new GridLayout();
		layout.numColumns = colsNumber;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		
		// This composite never grabs excess horizontal space but does take extra vertical space.
		// Only the indent differs from createComposite.
		final GridData gd = new GridData(SWT.FILL, SWT.FILL, false, true);
		gd.horizontalIndent = indent;
		composite.setLayoutData(gd);

		return composite;
	}

	/**
	 * Creates a Combo box offering the given project areas to choose from
	 * as a child of the given parent Composite.
	 *
	 * @param parent the parent Composite
	 * @param projectAreas the Array of project areas to choose from
	 * @param preselectedProjectAreaId the UUID of the Project Area which is
	 *                                 supposed to be preselected.
	 * @return the created combo
	 */
	public static Combo createProjectAreaCombo(Composite parent, IProjectAreaHandle[] projectAreas,
			String preselectedProjectAreaId) {
		// READ_ONLY keeps the user to the listed entries, so the selection index always maps back
		// into the input array.
		final Combo projectArea = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		projectArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		restoreValuesForCombo(projectAreas, preselectedProjectAreaId, projectArea);
		return projectArea;
	}

	/**
	 * Fills the entries of the given combo with the given input list of
	 * project areas.
	 *
	 * @param projectAreas the array of project areas to choose from
	 * @param preselectedProjectAreaId the UUID of the project area which is
	 *                                 supposed to be preselected (usually
	 *                                 one that has been used in a previous
	 *                                 run of a wizard.)
	 * @param projectAreaCombo the combo created in the wizard page
	 */
	private static void restoreValuesForCombo(IProjectAreaHandle[] projectAreas,
			String preselectedProjectAreaId, Combo projectAreaCombo) {
		// An empty array leaves the combo with no items and no selection, so callers must cope
		// with a selection index of -1.
		if (projectAreas.length == 0)
			return; // nothing to fill in
		
		int preselectedEntryIndex = 0;
		for (int i = 0; i < projectAreas.length; i++) {
			// The name is made unambiguous against all connected project areas, and that list is
			// fetched again for every entry.
			projectAreaCombo.add(ProjectAreaPicker.getUnambiguousProjectName(ProjectAreaPicker
					.getAllConnectedProjectAreas(true), projectAreas[i]));
			
			// Combo entries are added one per array element in order, so the array index is also
			// the combo index. If no UUID matches, including a null preselected id, the first
			// entry stays selected. If several match, the last one wins.
			if (projectAreas[i].getItemId().getUuidValue().equals(preselectedProjectAreaId))
				preselectedEntryIndex = i;
		}
		projectAreaCombo.select(preselectedEntryIndex);
	}

	/**
	 * The cast is needed because the picker returns an untyped collection.
	 */
	public static IProjectAreaHandle[] getLoggedInProjectAreas() {
		return (IProjectAreaHandle[])ProjectAreaPicker.getAllConnectedProjectAreas(false).toArray(new IProjectAreaHandle[0]);
	} 
	
	public static Combo createTeamRepositoryCombo(Composite parent, ITeamRepository[] teamServices,
			String preselectedTeamServiceURI) {
		// READ_ONLY keeps the user to the listed entries, so the selection index always maps back
		// into the repository array.
		final Combo teamService = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		teamService.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		restoreValuesForCombo(teamServices, preselectedTeamServiceURI, teamService);
		return teamService;
	}

	/**
	 * @return the array of ITeamRepository objects which are logged in (a user
	 * is indeed signed in).
	 */
	public static ITeamRepository[] getLoggedInTeamServices() {
		// The list is raw, so toArray needs the cast below to get a typed array.
		List/**<ITeamRepository> */loggedInServices = new ArrayList();
		ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		for (int i = 0; i < repositories.length; i++) {
			if (repositories[i].loggedIn())
				loggedInServices.add(repositories[i]);
		}
		return (ITeamRepository[])(loggedInServices.toArray(new ITeamRepository[loggedInServices.size()]));
	}
	
	private static void restoreValuesForCombo(ITeamRepository[] teamServices,
			String preselectedRepositoryURI, Combo teamServiceCombo) {
		// With no logged-in repositories the combo stays empty and unselected.
		if (teamServices.length == 0)
			return; // nothing to fill in (no team repositories logged in)
		
		int preselectedEntryIndex = 0;
		for (int i = 0; i < teamServices.length; i++) {
			String serviceName = teamServices[i].getName();
			String serviceURI = teamServices[i].getRepositoryURI();
			
			// Only a null name falls back to the URI. An empty name is added as an empty entry.
			if (serviceName == null) // no name has been set yet
				serviceName = serviceURI;
			
			teamServiceCombo.add(serviceName);
			// A null preselected URI never matches, so the first repository is selected.
			if (serviceURI.equals(preselectedRepositoryURI))
				preselectedEntryIndex = i;
		}
		teamServiceCombo.select(preselectedEntryIndex);
	}

	/**
	 * Requests the user to confirm the delimiter to be used.
	 * 
	 * @param detectionFailedDelimiter the delimiter detected by the tokenizer
	 * @param alternativeDelimiter the delimiter chosen by the user
	 * @return true, in case the user answered yes, false otherwise
	 */
	public static boolean requestDelimiterConfirmation(Shell shell,
			String detectionFailedDelimiter, String alternativeDelimiter) {
		String caption = Messages.WizardHelper_CONFIRM_DELIMITER_TITLE;
		String question = NLS.bind(Messages.WizardHelper_WizardHelper_CONFIRM_DELIMITER_CHOICE,
				CSVTokenizer.getDelimiterName(detectionFailedDelimiter),
				new Object[] {CSVTokenizer.getDelimiterName(alternativeDelimiter)});
		// No (index 1) is the default button. Only an explicit Yes (index 0) confirms the
		// delimiter.
		MessageDialog confirm = new MessageDialog(shell, caption, null, question,
				MessageDialog.WARNING, new String[]{IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, 1);
		int result = confirm.open();
		if (result != 0)
			return false;
		else
			return true;
	}

	/**
	 * Asks the user whether he seriously wants to import into the given
	 * team repository.
	 * 
	 * @param repository the repository the User is supposed to confirm
	 * @return true if the user wants to import
	 */
	public static boolean requestUserConfirmation(Shell shell, ITeamRepository repository) {
		// A null repository returns false without showing any dialog.
		if (repository == null) {
			return false;
		}
		
		return requestUserConfirmation(shell, repository.getRepositoryURI(), repository.getName(), false);
	}
	
	/**
	 * Asks the user whether he seriously wants to import into the given
	 * team repository and project area.
	 * 
	 * @param projectArea the project area the User is supposed to confirm
	 * @param updateImport indicates whether this is the creation of a new
	 *                     import or updating imported contents of an older one
	 * @return true if the user wants to import
	 */
	public static boolean requestUserConfirmation(Shell shell, IProjectAreaHandle projectArea, boolean updateImport) {
		// A null project area returns false without showing any dialog.
		if (projectArea == null) {
			return false;
		}
		
		// The handle's origin must be an ITeamRepository. Any other origin type throws
		// ClassCastException here.
		ITeamRepository repository = (ITeamRepository)projectArea.getOrigin();		
		
		return requestUserConfirmation(shell, repository.getRepositoryURI(), repository.getName(), updateImport);
	}
	
	private static boolean requestUserConfirmation(Shell shell, String repositoryURI, String repositoryName, boolean updateImport) {
		// Repositories whose URI starts with "local:" skip the dialog entirely and count as
		// confirmed. Only other repositories make the user say Yes before an import.
		if (!repositoryURI.startsWith("local:")) { //$NON-NLS-1$
			String caption = Messages.WizardHelper_CONFIRM_IMPORT_TITLE;
			String question;
			if (updateImport) {
				// A null or empty name picks the message that shows only the URI.
				if ((repositoryName != null) && (repositoryName.length() > 0)) {
					question = NLS.bind(Messages.WizardHelper_WizardHelper_CONFIRM_IMPORT_UPDATE_QUESTION_WITH_NAME,
							repositoryName, new Object[] {repositoryURI});
				} else {
					question = NLS.bind(Messages.WizardHelper_WizardHelper_CONFIRM_IMPORT_UPDATE_QUESTION,
							repositoryURI);
				}
			} else {
				if ((repositoryName != null) && (repositoryName.length() > 0)) {
					question = NLS.bind(Messages.WizardHelper_CONFIRM_IMPORT_QUESTION_WITH_NAME,
							repositoryName, new Object[] {repositoryURI});
				} else {
					question = NLS.bind(Messages.WizardHelper_CONFIRM_IMPORT_QUESTION, repositoryURI);
				}
			}
			// No (index 1) is the default button, so pressing Enter declines. Yes is index 0. Any
			// other result, including closing the dialog, returns false.
			MessageDialog confirm = new MessageDialog(shell, caption, null, question,
					MessageDialog.WARNING, new String[]{IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, 1);
			int result = confirm.open();
			if (result != 0)
				return false;
		}
		return true;
	}
}
