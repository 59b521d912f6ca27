package com.ibm.team.build.internal.ui.editors.result.summary;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Content for a section of the summary page.
 * 
 */
public abstract class AbstractSummarySectionContent {

	/**
	 * Editor site.
	 */
	private IEditorSite fEditorSite;
	/**
	 * FormToolkit used to create the UI.
	 */
	private FormToolkit fFormToolkit;
	/**
	 * The BuildResultRecord that this content is being created for.
	 */
	private IBuildResultRecord fBuildResultRecord;
	/**
	 * ITeamRepository used to access the client libraries.
	 */
	private ITeamRepository fTeamRepository;
	/**
	 * Managed form.
	 */
	private IManagedForm fManagedForm;

	/**
	 * Retrieve the BuildResult that this content is being created for.
	 * 
	 * @return IBuildResult that this content is being created for.
	 */
	public IBuildResult getBuildResult() {
		// Fails with a NullPointerException unless setBuildResultRecord has been called first.
		return fBuildResultRecord.getBuildResult();
	}

	/**
	 * Retrieve the BuildResultRecord that this content is being created for.
	 *
	 * @return IBuildResultRecord that this content is being created for.
	 */
	public IBuildResultRecord getBuildResultRecord() {
		return fBuildResultRecord;
	}

	/**
	 * Retrieve the editor site that this content was loaded with.
	 * 
	 * @return IEditorSite that this content was loaded with.
	 */
	public IEditorSite getEditorSite() {
		return fEditorSite;
	}

	/**
	 * Retrieve the FormToolkit for this content.
	 * 
	 * @return the FormToolkit that the UI was created with.
	 */
	public FormToolkit getFormToolkit() {
		return fFormToolkit;
	}

	/**
	 * Retrieve the managed form.
	 * 
	 * @return IManagedForm The managed form for the Summary page.
	 */
	public IManagedForm getManagedForm() {
		return fManagedForm;
	}

	/**
	 * Creates the contents for the content in the given Section.
	 * 
	 * @param section
	 *            Section where the given content is to be created.
	 */
	public abstract void createContents(Section section);

	/**
	 * Retrieve the ITeamRepository that is to be used to access the client
	 * libraries.
	 * 
	 * @return ITeamRepository that is to be used to access the client libraries.
	 */
	public ITeamRepository getTeamRepository() {
		return fTeamRepository;
	}

	/**
	 * Dispose of this content.
	 */
	public abstract void dispose();

	/**
	 * None of these setters checks its argument. All five must be called before createContents,
	 * because subclasses read the values back through the getters.
	 */
	public void setTeamRepository(ITeamRepository teamRepository) {
		fTeamRepository = teamRepository;
	}

	public void setEditorSite(IEditorSite editorSite) {
		fEditorSite = editorSite;
	}

	public void setFormToolkit(FormToolkit formToolkit) {
		this.fFormToolkit = formToolkit;
	}

	/**
	 * The record is shared with getBuildResult, so replacing it here also changes which build
	 * result that method returns.
	 */
	public void setBuildResultRecord(IBuildResultRecord buildResultRecord) {
		this.fBuildResultRecord = buildResultRecord;
	}

	public void setManagedForm(IManagedForm managedForm) {
		this.fManagedForm = managedForm;
	}
}
