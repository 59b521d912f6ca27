/*
 * The first import page lists every project from the external projects registry in a checkbox
 * table that can be filtered and sorted, with Select All and Select None buttons. The user's
 * checks collect in selectedProjects. After each change updateModel passes that set to
 * ProjectsModel and marks the page complete only when the set is not empty. Projects already in
 * the workspace at the same real path are shown checked and grayed, and toggling them has no
 * effect. If the registry has no external projects, the page shows only a link to a preference
 * page and stays incomplete.
 */
package com.ibm.team.projects.ui.importer.internal;

import com.ibm.team.projects.ui.ExternalProjectsUIPlugin;
import com.ibm.xtools.projects.ExternalProjectsPlugin;
import com.ibm.xtools.projects.IExternalProjectData;
import com.ibm.xtools.projects.IExternalProjectsRegistry;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Main page for Import External Projects wizard.
 */
public class ImportWizardMainPage extends WizardPage {
	
	private static final String PAGE_NAME = "Select projects";
	private static final String PAGE_TITLE = "Select projects";
	private static final String PAGE_DESCRIPTION = "Select external projects to import";
	private static final IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
	protected static final Object[] EMPTY = new Object[0];
	private final ProjectsModel model;
	private Text filter;
	private CheckboxTableViewer viewer;
	/**
	 * Holds only the user's own picks; projects already in the workspace are shown checked by the
	 * check-state provider without being added here.
	 */
	private Set<IExternalProjectData> selectedProjects = new HashSet<IExternalProjectData>();

	protected ImportWizardMainPage(ProjectsModel model) {
		super(PAGE_NAME);
		setTitle(PAGE_TITLE);
		setDescription(PAGE_DESCRIPTION);
		this.model = model;		
	}

	/**
	 * Must run after every change to selectedProjects: it sets completeness (false for an empty
	 * set), passes selectedProjects to the model, and has the container recompute its button
	 * states.
	 */
	private void updateModel() {
		setPageComplete(!selectedProjects.isEmpty());
		model.setProjects(selectedProjects);
		getContainer().updateButtons();
					
	}
	
	/**
	 * Returns true only when a workspace project with the same name exists, has a location, and
	 * that location's real path (with links resolved) equals the external path. A same-named
	 * project at another location gives false. An I/O error is logged and also gives false.
	 */
	private boolean isInWorkspace(IExternalProjectData external) {
		IProject project = workspaceRoot.getProject(external.getName());
		if (!project.exists()) {
			return false;
		}
		URI uri = project.getLocationURI();
		if (uri == null) {
			return false;
		}		
		try {
			return Paths.get(uri).toRealPath().equals(external.getPath());
		} catch (IOException e) {
			ExternalProjectsUIPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.ibm.team.projects.ui", "Failed to get real path", e)); //$NON-NLS-1$
		}
		return false;
	}
	
	@Override
	public void createControl(Composite parent) {
		
		Composite control = new Composite(parent, SWT.NONE);
		setControl(control);
		
		control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		PlatformUI.getWorkbench().getHelpSystem().
		setHelp(control, "com.ibm.team.projects.ui.importProjectsSelectPage"); //$NON-NLS-1$    			
		control.setLayout(new GridLayout(3, false));
		// With nothing to import, the page shows only an explanatory link and returns before the
		// filter and table are created, so filter and viewer remain null.
		if (!ExternalProjectsPlugin.getProjectsRegistry().hasExternalProjects()) {
			Link link = new Link(control, SWT.WRAP);
			link.setLayoutData(GridDataFactory.defaultsFor(link).hint(100, SWT.DEFAULT).create());
			link.setText("No external projects are found. Make sure you have specified where to find them using <a>Projects Providers</a> property page");
			link.addSelectionListener(new SelectionListener() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					Shell shell = getContainer().getShell();
					// The parent shell is read before the wizard shell is closed, so the
					// preference dialog opens on a shell that is still alive.
					Shell parentShell = (Shell) ((Shell) shell).getParent();
					((Shell) shell).close();
					PreferencesUtil.createPreferenceDialogOn(parentShell, "com.ibm.team.projects.ui.providers", null, null).open(); //$NON-NLS-1$
				}
				
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
			// Keeps Next/Finish disabled, because the page has nothing to select.
			setPageComplete(false);
			return ;
		}
		
		
		Label label = new Label(control, SWT.NONE);
		label.setText("Filter projects (use ? for any character, * for any substring, \\ to escape)");
		GridDataFactory.generate(label, 3, 1);
		filter = new Text(control, SWT.BORDER);
		filter.setMessage("Filter projects");
		filter.setLayoutData(GridDataFactory.defaultsFor(filter).grab(true,false).span(3,1).create());
		filter.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				// Each edit re-runs the viewer filter, which calls matchesPattern against the new
				// text.
				viewer.refresh();
			}
		});
		
		label = new Label(control, SWT.NONE);
		label.setText("Available projects");
		GridDataFactory.generate(label, 3, 1);
		
		viewer = CheckboxTableViewer.newCheckList(control, SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.getTable().setLayoutData(GridDataFactory.defaultsFor(viewer.getTable()).grab(true,true).span(3,1).create());
		viewer.getTable().setHeaderVisible(true);
		viewer.setContentProvider(new IStructuredContentProvider() {
			
			@Override
			public Object[] getElements(Object inputElement) {
				if (inputElement instanceof IExternalProjectsRegistry) {
					return ((IExternalProjectsRegistry)inputElement).getProjects(false);
				}
				return EMPTY;
			}
		});
		
		// Check state is worked out again on each refresh: a row is checked if the user picked it
		// or it is already in the workspace, and grayed only in the latter case.
		viewer.setCheckStateProvider(new ICheckStateProvider() {
			
			@Override
			public boolean isGrayed(Object element) {
				return isInWorkspace((IExternalProjectData)element);
			}
			
			@Override
			public boolean isChecked(Object element) {
				return  selectedProjects.contains(element) || isInWorkspace((IExternalProjectData)element);
			}
		});
		
		viewer.addCheckStateListener(new ICheckStateListener() {
			
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				// A toggle on an in-workspace row is undone by forcing it back to checked and
				// grayed; neither selectedProjects nor the model changes.
				if (isInWorkspace((IExternalProjectData)event.getElement())) {
					viewer.setGrayed(event.getElement(), true);
					viewer.setChecked(event.getElement(), true);
				} else {
					if (event.getChecked()) {
						selectedProjects.add((IExternalProjectData)(event.getElement()));
					} else {
						selectedProjects.remove(event.getElement());
					}
					updateModel();
				}
			}
		});	
		
		
		viewer.setFilters(new ViewerFilter[] {
				new ViewerFilter() {
					
					@Override
					public boolean select(Viewer viewer, Object parentElement, Object element) {
						// Rows whose names do not match the filter text are removed from the
						// table, which also limits what the two buttons below act on.
						return matchesPattern(((IExternalProjectData)element).getName());						
					}
				} 
		});
		viewer.setComparator(new ViewerComparator());
		TableViewerColumn nameColumn = new TableViewerColumn(viewer, SWT.LEFT);
		nameColumn.getColumn().setText("Project name");
		nameColumn.getColumn().setWidth(200);
		nameColumn.getColumn().setResizable(true);
		nameColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return (((IExternalProjectData)element).getName());
			}
		});
		
		TableViewerColumn pathColumn = new TableViewerColumn(viewer, SWT.LEFT);
		pathColumn.getColumn().setText("Project path");
		pathColumn.getColumn().setWidth(200);
		pathColumn.getColumn().setResizable(true);
		pathColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return (((IExternalProjectData)element).getPath().toString());
			}
		});
		
		Button selectAll = new Button(control, SWT.PUSH);
		selectAll.setText("Select All");
		selectAll.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Acts only on rows currently in the table, that is, rows that pass the filter. It
				// skips any project whose name exists in the workspace, a name-only test that is
				// broader than the location comparison isInWorkspace makes.
				for (TableItem item: viewer.getTable().getItems()) {
					if (!workspaceRoot.getProject(((IExternalProjectData)item.getData()).getName()).exists()) {
						selectedProjects.add((IExternalProjectData)item.getData());
						viewer.setChecked(item.getData(), true);
					}					
				}
				updateModel();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// do nothing
			}
		});
		
		Button selectNone = new Button(control, SWT.PUSH);
		selectNone.setText("Select None");
		selectNone.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only rows that pass the filter are unchecked, so picks hidden by the filter stay
				// selected.
				for (TableItem item: viewer.getTable().getItems()) {
					if (!workspaceRoot.getProject(((IExternalProjectData)item.getData()).getName()).exists()) {
						selectedProjects.remove((IExternalProjectData)item.getData());
						viewer.setChecked(item.getData(), false);
					}					
				}
				updateModel();				
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// do nothing				
			}
		});		
		
		// Loading the registry fills the table, and only then can the columns be packed to their
		// content.
		viewer.setInput(ExternalProjectsPlugin.getProjectsRegistry());
		nameColumn.getColumn().pack();
		pathColumn.getColumn().pack();

		
		// The page stays incomplete until the first check change calls updateModel.
		setPageComplete(false);
		
		
	}
	
	@Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
        	// filter is null when createControl took the no-projects branch.
        	if ((filter != null)) {
        		filter.setFocus();
        	}        	
        }
    }
	
	/**
	 * Turns the filter text into a regex and matches it against the whole lowercased name. Literal
	 * runs are wrapped with Pattern.quote, ? becomes ".", * becomes ".*", and a backslash makes
	 * the next character literal. A trailing literal run also gets ".*", so such patterns work as
	 * prefix matches. For example, "ab*c" becomes \Qab\E.*\Qc\E.*, which matches "abxcd" but not
	 * "xabc". An empty filter matches every name.
	 */
	private boolean matchesPattern(String name) {
		char[] chars = filter.getTextChars();
		if (chars.length == 0) {
			return true;
		}
		StringBuilder result = new StringBuilder();
		StringBuilder accum = new StringBuilder();
		for (int i = 0; i < chars.length; i++) {
			switch(chars[i]) {
			case '\\':
				// A backslash at the very end has nothing to escape, so it is kept as a literal
				// backslash.
				if (i + 1 == chars.length) {
					accum.append('\\');
				} else {
					// Consumes the next character as a literal, even ? or *, lowercased like all
					// other literals.
					accum.append(Character.toLowerCase(chars[++i]));
				}
				break;
			case '?':
			case '*':
				// Pending literal text is quoted and flushed first, so the wildcard appended next
				// stays outside the quoted section.
				if (accum.length() > 0) {
					result.append(Pattern.quote(accum.toString()));
					accum = new StringBuilder();
				}
				result.append('.');
				if (chars[i] == '*') {
					result.append('*');
				}
				break;
			default:
				accum.append(Character.toLowerCase(chars[i]));
				break;
			}
		}
		// Only a pattern that ends in literal text gets the extra ".*"; one that ends in a
		// wildcard is used exactly as built.
		if (accum.length() > 0) {
			result.append(Pattern.quote(accum.toString())).append('.').append('*');
		}		
		// Literals were lowercased when collected, and the name is lowercased here, so the match
		// ignores letter case.
		return Pattern.matches(result.toString(), name.toLowerCase());		
	}

}
