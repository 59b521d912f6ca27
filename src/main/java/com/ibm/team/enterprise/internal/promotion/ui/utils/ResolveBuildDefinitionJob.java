package com.ibm.team.enterprise.internal.promotion.ui.utils;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.enterprise.internal.promotion.ui.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * A job class to resolve a build definition off the UI thread
 */
public class ResolveBuildDefinitionJob extends TeamBuildJob {

	private Text buildDefinitionTextField = null;
	private CheckboxTableViewer componentListViewer = null;
	private Button browseButton = null;
	private UUID buildDefinitionUUID = null;
	private IBuildDefinition buildDefinition = null;

	/**
	 * Constructor for job to resolve a build definition off the UI thread
	 * 
	 * @param buildDefinitionTextField
	 *            The build definition's text field
	 * @param browseButton
	 *            The browse button
	 * @param componentListViewer
	 *            The viewer that must be updated after resolution
	 * @param buildDefinitionUuid
	 *            The build definition's UUID
	 * @param buildDefinition
	 *            The build definition
	 * @param repository
	 *            The team repository that contains the build definition
	 */
	public ResolveBuildDefinitionJob(Text buildDefinitionTextField, Button browseButton,
			CheckboxTableViewer componentListViewer, UUID buildDefinitionUuid, IBuildDefinition buildDefinition,
			ITeamRepository repository) {
		super(Messages.PromotionConfigurationEditor_JOBNAME_RESOLVEBUILDDEF, true, repository);
		this.buildDefinitionTextField = buildDefinitionTextField;
		this.browseButton = browseButton;
		this.componentListViewer = componentListViewer;
		this.buildDefinitionUUID = buildDefinitionUuid;
		this.buildDefinition = buildDefinition;
	}

	@Override
	protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
		// The result is kept in the field that the UI runnable in jobFinished reads.
		buildDefinition = resolveBuildDefinition();
		return Status.OK_STATUS;
	}

	/**
	 * Resolve the build definition
	 * 
	 * @return The build definition corresponding to the given UUID, or null if
	 *         no such build definition exists
	 */
	private IBuildDefinition resolveBuildDefinition() {

		// A missing repository or UUID yields null. With a null UUID, jobFinished does nothing.
		if (getJobTeamRepository() != null && buildDefinitionUUID != null) {

			IItemHandle definitionHandle = IBuildDefinition.ITEM_TYPE.createItemHandle(buildDefinitionUUID, null);

			try {
				return (IBuildDefinition) getJobTeamRepository().itemManager().fetchCompleteItem(definitionHandle,
						0, null);
			} catch (TeamRepositoryException e) {
				// A fetch error is treated the same as a missing definition.
				return null;
			}

		} else {

			return null;
		}

	}

	@Override
	protected void jobFinished(IStatus status) {

		// Without a UUID the text field is left as it is and the browse button is not re-enabled.
		if (buildDefinitionUUID == null)
			return;

		// Controls may only be touched on the UI thread, and they may be disposed by the time this
		// runs.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (isValidControl(buildDefinitionTextField)) {
					// The not-found message covers both a missing definition and a fetch error.
					buildDefinitionTextField.setText((buildDefinition != null
							? buildDefinition.getId()
							: Messages.PromotionConfigurationEditor_ERROR_ITEMNOTFOUND));
					// Keep the build definition's UUID on the text field.
					buildDefinitionTextField.setData(buildDefinitionUUID.getUuidValue());

					if (isValidControl(componentListViewer.getControl())) {
						// The viewer's input is the UUID string, even when the definition was not
						// found.
						componentListViewer.setInput(buildDefinitionUUID.getUuidValue());
					}

					// Re-enabled only while the text field is still valid. If the field is gone,
					// the button stays as it was.
					if (isValidControl(browseButton)) {
						browseButton.setEnabled(true);
					}
				}
			}
		});
	}

	/**
	 * Check if a control is valid by seeing that it isn't null and hasn't been
	 * disposed
	 * 
	 * @param control
	 *            The control that needs validation
	 * @return True if control is not null and has not been disposed
	 */
	private boolean isValidControl(Control control) {
		if (control != null && !control.isDisposed())
			return true;
		return false;
	}

}
