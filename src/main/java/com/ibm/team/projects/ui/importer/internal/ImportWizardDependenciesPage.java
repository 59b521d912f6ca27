/*
 * A wizard page that shows, in a sorted two-column tree of names and paths, the projects to be
 * imported and the projects they depend on. The tree takes its input from model.getResult(). Its
 * input is set only by a ProjectsModel listener registered in createControl, so the tree stays
 * empty until the model reports a new dependency solution or ambiguity pick. After each update the
 * columns are refitted to the content.
 */
package com.ibm.team.projects.ui.importer.internal;

import com.ibm.team.projects.ui.internal.ProjectsDependenciesContentProvider;
import com.ibm.xtools.projects.IExternalProjectData;
import com.ibm.xtools.projects.internal.ExternalProjectsDependencyResolution;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class ImportWizardDependenciesPage extends WizardPage {
	
	
	private static final String PAGE_NAME = "Project dependencies";
	private static final String PAGE_TITLE = "Project dependencies";
	private static final String PAGE_DESCRIPTION = "Review the list of projects that will be imported to the Eclipse workspace and their dependent projects";
	private final ProjectsModel model;

	public ImportWizardDependenciesPage(ProjectsModel model) {
		super(PAGE_NAME);
		setTitle(PAGE_TITLE);
		setDescription(PAGE_DESCRIPTION);
		// The shared model is kept so createControl can subscribe to it and read its result.
		this.model = model;		
	}

	@Override
	public void createControl(Composite parent) {
		
		// The tree viewer is itself the page control; there is no wrapping composite.
		final TreeViewer viewer = new TreeViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		setControl(viewer.getControl());
		PlatformUI.getWorkbench().getHelpSystem().
		setHelp(viewer.getControl(), 
		"com.ibm.team.projects.ui.importProjectsReviewPage"); //$NON-NLS-1$    			
		viewer.getTree().setHeaderVisible(true);
		viewer.setContentProvider(new ProjectsDependenciesContentProvider(true));
		viewer.setComparator(new ViewerComparator());
		TreeViewerColumn nameColumn = new TreeViewerColumn(viewer, SWT.LEFT);
		nameColumn.getColumn().setText("Project name");
		nameColumn.getColumn().setWidth(200);
		nameColumn.getColumn().setResizable(true);
		nameColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return (((IExternalProjectData)element).getName());
			}
		});
		
		TreeViewerColumn pathColumn = new TreeViewerColumn(viewer, SWT.LEFT);
		pathColumn.getColumn().setText("Project path");
		pathColumn.getColumn().setWidth(200);
		nameColumn.getColumn().setResizable(true);
		pathColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return (((IExternalProjectData)element).getPath().toString());
			}
		});
		
		// Both callbacks do the same thing: they ignore their argument, reload the model's whole
		// current result, and repack both columns to fit it.
		model.addListener(new ProjectsModel.Listener() {

			@Override
			public void dependencySolutionUpdated(ExternalProjectsDependencyResolution resolution) {
				viewer.setInput(model.getResult());
				nameColumn.getColumn().pack();
				pathColumn.getColumn().pack();				
			}

			@Override
			public void ambiguitySolutionUpdated(IExternalProjectData project) {
				viewer.setInput(model.getResult());
				nameColumn.getColumn().pack();
				pathColumn.getColumn().pack();				
			}
			
		});
		
	}
	
	@Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            getControl().setFocus();
        }
    }
	
}
