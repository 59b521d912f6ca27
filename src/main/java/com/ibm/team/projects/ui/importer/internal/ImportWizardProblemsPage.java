/*
 * Wizard page that shows the problems in a ProjectsModel's dependency resolution and lets the user
 * settle them. Choices made in the problems viewer go into the model, and a force flag records the
 * user's override. Resolution updates from the model go back into the viewer. After each such
 * event the page is complete only if the resolution reports no problems for the current force
 * value and every ambiguity has a chosen project. The model listener is added in createControl, so
 * resolution updates made before the control exists do not reach the viewer.
 */
package com.ibm.team.projects.ui.importer.internal;

import com.ibm.xtools.projects.IExternalProjectData;
import com.ibm.xtools.projects.internal.ExternalProjectsDependencyResolution;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page to show problems with the list of projects to import.
 *
 */
public class ImportWizardProblemsPage extends WizardPage {

	/**
	 * Page name, title and description
	 */
	static private final String PAGE_NAME = "Projects Problems Resolution";
	static private final String PAGE_TITLE = "Projects Problems Resolution";
	static private final String PAGE_DESCRIPTION = "Review or resolve problems with projects selection";

	private final ProjectsModel model;

	/**
	 * Passed to hasProblems so the user can accept problems that would otherwise block the page;
	 * it starts false and is set only by the viewer.
	 */
	private boolean force = false;
	
	/**
	 * Creates a new wizard page to show problems for importing projects
	 * @param model the model to import
	 */
	public ImportWizardProblemsPage(ProjectsModel model) {
		super(PAGE_NAME);
		setTitle(PAGE_TITLE);
		setDescription(PAGE_DESCRIPTION);
		this.model = model;
	}

	/**
	 * Creates top-level composite and initializes controls 
	 */
	public void createControl(Composite parent) {
		ImportProblemsViewer viewer = new ImportProblemsViewer(parent);
		setControl(viewer.getControl());
		PlatformUI.getWorkbench().getHelpSystem().setHelp(viewer.getControl(), "com.ibm.team.projects.ui.importProjectsProblemsPage"); //$NON-NLS-1$
		viewer.addListener(new ImportProblemsViewer.IResolutionProblemsListener() {
			
			public void resolved(String ambiguousName, IExternalProjectData resolution) {
				// A null resolution removes the choice for that name, which can make the page
				// incomplete again.
				model.resolveAmbiguity(ambiguousName, resolution);
				updatePageComplete();
			}
			
			public void force(boolean value) {
				force = value;
				updatePageComplete();
			}
		});
		
		model.addListener(new ProjectsModel.Listener() {
			
			public void dependencySolutionUpdated(ExternalProjectsDependencyResolution resolution) {
				// The viewer always receives the model's single resolution object; setProjects has
				// already cleared earlier ambiguity choices before this fires.
				viewer.setInput(resolution);
				updatePageComplete();
			}
			
			/**
			 * Ambiguity resolved
			 */
			public void ambiguitySolutionUpdated(IExternalProjectData resolution) {
				// noop
			}
		});
	}
	
	private void updatePageComplete() {
		// isAmbiguitiesResolved only compares counts, so the number of chosen names must equal the
		// number of ambiguities reported by the resolution.
		setPageComplete(!model.getResolution().hasProblems(force) && model.isAmbiguitiesResolved());
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			getControl().setFocus();
		}
	}

	public boolean hasData() {
		// A null status counts as no problem; the page has something to show only for ambiguity or
		// a non-OK status.
		if (model.getResolution().isAmbiguous() || (model.getResolution().getStatus() != null && !model.getResolution().getStatus().isOK())) {
			return true;
		}
		return false;
	}
}
