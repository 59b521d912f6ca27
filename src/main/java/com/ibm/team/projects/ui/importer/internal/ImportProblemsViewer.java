/*
 * Shows the dependency-analysis problems of an ExternalProjectsDependencyResolution as an
 * SWT/JFace viewer with two stacked panes. The first pane lists the status messages, plus either
 * an error label or an "ignore warnings" checkbox. The second pane is a table where each ambiguous
 * project name gets a combo for choosing one of its candidate projects. setInput stores the
 * resolution and calls refresh, which rebuilds both panes and hides or shows them through GridData
 * exclusion. User actions reach registered IResolutionProblemsListener objects: resolved(name,
 * project) after a combo pick, and force(flag) when the checkbox is toggled.
 */
package com.ibm.team.projects.ui.importer.internal;

import com.ibm.xtools.projects.IExternalProjectData;
import com.ibm.xtools.projects.internal.ExternalProjectsDependencyResolution;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ImportProblemsViewer extends Viewer {

	/**
	 * resolved receives the row's project name and the candidate picked in the table; force
	 * receives the checkbox's new checked state on every toggle.
	 */
	public interface IResolutionProblemsListener {
		void resolved(String name, IExternalProjectData path);
		
		void force(boolean value);
	}
	
	private final Composite control;

	/**
	 * Stays null until setInput is given an ExternalProjectsDependencyResolution; refreshProblems
	 * and refreshAmbiguities both treat null as "nothing to report" and hide their panes.
	 */
	private ExternalProjectsDependencyResolution input = null;
	private Composite infoPane;
	private Text resolutionInfo;
	private Composite ambiguitiesPane;
	private TableViewer ambiguitiesTable;
	private ListenerList<IResolutionProblemsListener> listeners = new ListenerList<>();
	private TableViewerColumn nameColumn;
	private TableViewerColumn solutionColumn;
	private Label errorLabel;
	private Button overrideWarning;
	
	/**
	 * One table row: a project name, the candidate projects that share it, and the user's pick,
	 * which is null until the combo sets it. refreshAmbiguities builds new rows on every refresh,
	 * so earlier picks are not carried into the new rows.
	 */
	private class AmbiguityData {
		final String name;
		final Set<IExternalProjectData> ambiguity;
		IExternalProjectData solution = null;

		public AmbiguityData(String name, Set<IExternalProjectData> conflicts) {
			this.name = name;
			this.ambiguity = conflicts;
		}
		
	}
	
	/**
	 * Passes one row's resolution to every registered listener.
	 */
	protected void ambibuityResolved(String name, IExternalProjectData project) {
		listeners.forEach(l -> l.resolved(name, project));
	}

	/**
	 * Both panes are built and visible from the start; they are only hidden or shown once setInput
	 * triggers the first refresh.
	 */
	public ImportProblemsViewer(Composite parent) {
		super();
		
		control = new Composite(parent, SWT.NONE);
		control.setLayoutData(new GridData(GridData.FILL_BOTH));
		control.setLayout(new GridLayout());
		
		infoPane = new Composite(control, SWT.NONE);
		infoPane.setLayoutData(new GridData(GridData.FILL_BOTH));
		infoPane.setLayout(GridLayoutFactory.swtDefaults().create());
		
		errorLabel = new Label(infoPane, SWT.NONE);
		errorLabel.setText("Import cannot be performed due to issues found while analyzing dependencies");
		errorLabel.setLayoutData(GridDataFactory.fillDefaults().create());
		
		overrideWarning = new Button(infoPane, SWT.CHECK);
		overrideWarning.setText("Ignore warnings and import projects");
		overrideWarning.setLayoutData(GridDataFactory.fillDefaults().create());
		overrideWarning.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Sends the checkbox's new checked state to every listener each time it is
				// toggled.
				listeners.forEach(l -> l.force(overrideWarning.getSelection()));
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// do nothing
			}
		});
		resolutionInfo = new Text(infoPane, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		resolutionInfo.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		
		ambiguitiesPane = new Composite(control, SWT.NONE);
		ambiguitiesPane.setLayoutData(new GridData(GridData.FILL_BOTH));
		ambiguitiesPane.setLayout(GridLayoutFactory.swtDefaults().create());
		
		Label ambiguitiesLabel = new Label(ambiguitiesPane, SWT.NONE);
		ambiguitiesLabel.setText("Resolve ambiguous dependencies by selecting actual project path for its name");		
		
		ambiguitiesTable = new TableViewer(ambiguitiesPane, SWT.H_SCROLL | SWT.V_SCROLL);
		ambiguitiesTable.getControl().setLayoutData(GridDataFactory.defaultsFor(ambiguitiesTable.getControl()).grab(true,true).create());
		
		ambiguitiesTable.getTable().setHeaderVisible(true);
		ambiguitiesTable.setContentProvider(new IStructuredContentProvider() {

			@Override
			public Object[] getElements(Object inputElement) {
				// The input is the map built in refreshAmbiguities, and its values, the
				// AmbiguityData rows, become the table rows.
				return ((Map<?, ?>)inputElement).values().toArray();
			}			
		});
		
		
		nameColumn = new TableViewerColumn(ambiguitiesTable, SWT.LEFT);
		nameColumn.getColumn().setText("Project Name");
		nameColumn.getColumn().setWidth(100);
		nameColumn.getColumn().setResizable(true);
		nameColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return (((AmbiguityData)element).name);
			}
		});
		
		solutionColumn = new TableViewerColumn(ambiguitiesTable, SWT.LEFT);
		solutionColumn.getColumn().setText("Project Path");
		solutionColumn.getColumn().setWidth(400);
		solutionColumn.getColumn().setResizable(true);		
		solutionColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				IExternalProjectData solution = ((AmbiguityData)element).solution;
				// Returning null leaves the cell empty until a candidate has been picked for the
				// row.
				return (solution == null) ? null : solution.getPath().toString();
			}
		});
		
		// A single combo editor is shared by all rows; getCellEditor rebinds its input to the row
		// being edited, so the combo lists only that row's candidate set.
		ComboBoxViewerCellEditor editor = new ComboBoxViewerCellEditor(ambiguitiesTable.getTable(), SWT.READ_ONLY); 
		editor.setContentProvider(new IStructuredContentProvider() {
			
			@Override
			public Object[] getElements(Object inputElement) {
				return ((AmbiguityData)inputElement).ambiguity.toArray();
			}
		});
		editor.setLabelProvider(new LabelProvider() {
			
			@Override
			public String getText(Object element) {
				return ((IExternalProjectData)element).getPath().toString();
			}
		});
		
		solutionColumn.setEditingSupport(new EditingSupport(ambiguitiesTable) {

			@Override
			protected void setValue(Object element, Object value) {
				((AmbiguityData)element).solution = (IExternalProjectData)value;
				solutionColumn.getViewer().update(element, null);
				ambibuityResolved(((AmbiguityData)element).name, (IExternalProjectData)value);
			}
			
			@Override
			protected Object getValue(Object element) {
				return ((AmbiguityData)element).solution;
			}
			
			@Override
			protected CellEditor getCellEditor(Object element) {
				// Without this rebinding the shared editor would still list the candidates of the
				// previously edited row.
				editor.setInput(element);
				return editor;
			}

			@Override
			protected boolean canEdit(Object element) {
				return true;
			}			
		});
		
	}
	
	public void addListener(IResolutionProblemsListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(IResolutionProblemsListener listener) {
		listeners.remove(listener);
	}
	

	@Override
	public Control getControl() {
		return control;
	}
	
	@Override
	public Object getInput() {
		return input;
	}

	@Override
	public ISelection getSelection() {		
		// No selection is exposed; setSelection likewise ignores its argument.
		return null;
	}

	@Override
	public void refresh() {
		// Both refresh steps change GridData.exclude, so the layout(true) call that follows is
		// needed for hidden panes to give up their space.
		refreshProblems();
		refreshAmbiguities();
		
		control.layout(true);
		control.redraw();
		
	}
	
	/**
	 * Turns a single severity constant into its label; any other severity value returns null.
	 */
	private String getSeverityString(IStatus status) {
		switch (status.getSeverity()) {
		case IStatus.OK:
			return "OK"; //$NON-NLS-1$
		case IStatus.INFO:
			return "INFO"; //$NON-NLS-1$
		case IStatus.WARNING:
			return "WARNING"; //$NON-NLS-1$
		case IStatus.ERROR:
			return "ERROR"; //$NON-NLS-1$
		case IStatus.CANCEL:
			return "CANCEL"; //$NON-NLS-1$
		}
		return null;
	}
	
	/**
	 * The table is shown only when a status exists, it does not match ERROR, and the resolution
	 * reports ambiguities. Otherwise the pane is hidden and the table input becomes null. For
	 * example, a WARNING status with two ambiguous names produces two rows.
	 */
	private void refreshAmbiguities() {
		Map<Object, Object> conflicts = null;
		if (input != null && input.getStatus() != null && !input.getStatus().matches(IStatus.ERROR) && input.isAmbiguous()) {
			// Rows are keyed by project name; the entries come from a map, so each key appears
			// once and toMap never meets a duplicate key.
			conflicts = input.getAmbiguities().entrySet().stream().collect((Collectors.toMap((x) -> x.getKey(), (x) -> new AmbiguityData(x.getKey(), x.getValue()))));
			// Fits the name column to the newly loaded names.
			nameColumn.getColumn().pack();
			excludeControl(ambiguitiesPane, false);
		} else {
			excludeControl(ambiguitiesPane, true);
		}
		ambiguitiesTable.setInput(conflicts);
	}
	
	/**
	 * An absent or OK status hides the whole info pane. Otherwise each child status becomes one
	 * "SEVERITY: message" line, for example "WARNING: a\nINFO: b".
	 */
	private void refreshProblems() {
		IStatus status = Optional.ofNullable(input).map(ExternalProjectsDependencyResolution::getStatus).orElse(null);
		
		if (status == null || status.isOK()) {
			excludeControl(infoPane, true);
		} else {
			StringBuilder sb = new StringBuilder();
			for (IStatus ss : ((MultiStatus)status).getChildren()) {
				sb.append(getSeverityString(ss)).append(": ").append(ss.getMessage()).append('\n'); //$NON-NLS-1$
			}
			// Removes the newline after the last line so the text box does not end with an empty
			// line.
			sb.deleteCharAt(sb.length() - 1);
			
			resolutionInfo.setText(sb.toString());
			// On an error only the error label is shown; for any other non-OK status only the
			// override checkbox is shown.
			boolean isError = status.matches(IStatus.ERROR);
			excludeControl(errorLabel, !isError);
			excludeControl(overrideWarning, isError);
			
			excludeControl(infoPane, false);
			
		}
	}
	
	/**
	 * Hiding takes both steps: setVisible(false) hides the widget, and exclude lets GridLayout
	 * reclaim its space. Every control passed here was given GridData layout data in the
	 * constructor, which the assertion requires.
	 */
	private void excludeControl(Control control, boolean exclude) {
		Assert.isLegal(control.getLayoutData() instanceof GridData);
		control.setVisible(!exclude);
		((GridData)control.getLayoutData()).exclude = exclude;
	}

	@Override
	public void setInput(Object input) {
		// Inputs of any other type are ignored, so the previous input and display stay as they
		// were.
		if (input instanceof ExternalProjectsDependencyResolution) {
			this.input = (ExternalProjectsDependencyResolution)input;
			refresh();			
		}
	}

	@Override
	public void setSelection(ISelection selection, boolean reveal) {
		// do nothing
	}

}
