/*
 * Shows a two-column table of from/to container mappings read from a build definition property,
 * lets the user add, edit and remove rows through a dialog, and writes the rows back as one
 * delimited string. Either constructor parses the property into restoreMappingMembers, the
 * Hashtable keyed by from container that every other method reads and changes. After each change
 * the table is refreshed by scheduling a UIJob that hands the viewer a new list of the Hashtable's
 * values. One constructor serves a wizard page and the other a configuration editor, and whether
 * page is non-null decides where updateRestoreMappingProperty writes the serialized mappings. The
 * Add, Edit and Remove buttons sit in a separate bar created on the parent, not inside this
 * composite.
 */
package com.ibm.team.enterprise.automation.ui;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.enterprise.automation.internal.ui.editors.AbstractAutomationConfigurationEditor;
import com.ibm.team.enterprise.automation.internal.ui.wizards.AbstractAutomationRestoreMappingWizardPage;
import com.ibm.team.enterprise.automation.internal.ui.wizards.AddEditRestoreMappingDialog;
import com.ibm.team.enterprise.automation.ui.table.AutomationViewerComparator;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.progress.UIJob;

/**
 * 
 * The RestoreMappingComposite extends the Composite class and implements a GUI
 * control to choose and view restore mapping.
 *
 */
public class RestoreMappingComposite extends Composite {

	/**
	 * Build property id whose value holds the serialized mappings; both constructors read it, and
	 * the editor variant writes it back.
	 */
	protected String restorePropertyId;
	public Button restoreMappingsAddButton;
	public Button restoreMappingsEditButton;
	public Button restoreMappingsRemoveButton;
	public TableViewer restoreMappingTableViewer;
	private AutomationViewerComparator comparator;
	private AbstractAutomationConfigurationEditor editor;
	private AbstractAutomationRestoreMappingWizardPage page;
	private IBuildDefinition fBuildDefinitionWorkingCopy;
	/**
	 * Working set of mappings keyed by from container, so a from container appears at most once,
	 * and putting a pair with an existing key replaces the earlier pair. Hashtable iteration order
	 * is unspecified, so neither the table input nor the serialized string keeps the order in
	 * which the pairs were read.
	 */
	private Hashtable<String, RestoreMappingMember> restoreMappingMembers = new Hashtable<String, RestoreMappingMember>();
	/**
	 * Separator both between the two halves of a pair and between consecutive pairs; it becomes
	 * ";;" when the build template id contains "ibmi".
	 */
	private String delimiter = ";";
	/**
	 * Set only by the wizard-page constructor; the editor constructor reads the template into a
	 * local variable of the same name, and its listeners capture that local instead.
	 */
	private String template;	
	
	/**
	 * Wizard-page variant: it lays out with GridLayout and leaves editor null, so saves go to the
	 * page's configuration and setFocus does not switch tabs.
	 */
	public RestoreMappingComposite(Composite parent, String restorePropertyId, AbstractAutomationRestoreMappingWizardPage page, IBuildDefinition fBuildDefinitionWorkingCopy) {
		super(parent, SWT.NONE);	
		this.restorePropertyId = restorePropertyId;
		this.page = page;
		this.fBuildDefinitionWorkingCopy = fBuildDefinitionWorkingCopy;
		// The template property must exist on the definition; its id chooses both the delimiter
		// and the column headers below.
		template = fBuildDefinitionWorkingCopy.getProperty("com.ibm.team.build.internal.template.id").getValue();
		if (template.contains("ibmi"))
			delimiter = ";;";
		setLayout(GridLayoutFactory.fillDefaults().create());
		setLayoutData(GridDataFactory.fillDefaults().hint(400, -1).grab(true, true).create());
		Composite tableComposite = new Composite(this, SWT.NONE);
		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		tableComposite.setLayout(tableColumnLayout);			
		// Fixed 250 pixel height hint with horizontal grab only; the TableColumnLayout on this
		// wrapper splits the width 50/50 between the two columns.
		GridDataFactory.fillDefaults().indent(5,0).hint(-1, 250).grab(true,  false).applyTo(tableComposite);		
		Table restoreMappingTable = new Table(tableComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);	
		if (template.contains("ibmi")) {
			TableColumn fromColumn = new TableColumn(restoreMappingTable, SWT.LEFT, 0);		
			fromColumn.setText(Messages.RestoreMappingComposite_FROM_LIBRARY);
			tableColumnLayout.setColumnData(fromColumn, new ColumnWeightData(50));
			fromColumn.addSelectionListener(getColumnSelectionListener(restoreMappingTable, fromColumn, 0));
			TableColumn toColumn = new TableColumn(restoreMappingTable, SWT.LEFT, 1);
			toColumn.setText(Messages.RestoreMappingComposite_TO_LIBRARY);
			tableColumnLayout.setColumnData(toColumn, new ColumnWeightData(50));
			toColumn.addSelectionListener(getColumnSelectionListener(restoreMappingTable, toColumn, 1));			
		} else {
			TableColumn fromColumn = new TableColumn(restoreMappingTable, SWT.LEFT, 0);		
			fromColumn.setText(Messages.RestoreMappingComposite_FROM_PDS);
			tableColumnLayout.setColumnData(fromColumn, new ColumnWeightData(50));
			fromColumn.addSelectionListener(getColumnSelectionListener(restoreMappingTable, fromColumn, 0));
			TableColumn toColumn = new TableColumn(restoreMappingTable, SWT.LEFT, 1);
			toColumn.setText(Messages.RestoreMappingComposite_TO_PDS);
			tableColumnLayout.setColumnData(toColumn, new ColumnWeightData(50));
			toColumn.addSelectionListener(getColumnSelectionListener(restoreMappingTable, toColumn, 1));
		}
		restoreMappingTable.pack();
		restoreMappingTableViewer = new TableViewer(restoreMappingTable);
		restoreMappingTable.setHeaderVisible(true);
		restoreMappingTable.setLinesVisible(true);	
		// This initial sort indicator matches comparator.setColumn(0) below, so the first header
		// click on column 0 flips the direction to DOWN rather than resetting it.
		restoreMappingTable.setSortColumn(restoreMappingTable.getColumn(0));
		restoreMappingTable.setSortDirection(SWT.UP);		
		RestoreMappingTableContentProvider contentProvider = new RestoreMappingTableContentProvider();
		RestoreMappingTableLabelProvider labelProvider = new RestoreMappingTableLabelProvider();
		restoreMappingTableViewer.setContentProvider(contentProvider);
		restoreMappingTableViewer.setLabelProvider(labelProvider);
		comparator = new AutomationViewerComparator();		
		comparator.setColumn(0);
		restoreMappingTableViewer.setComparator(comparator);			
		
		// Keeps the enablement of Edit and Remove in step with the table selection.
		restoreMappingTableViewer.addSelectionChangedListener(new ISelectionChangedListener() { 
			public void selectionChanged(SelectionChangedEvent event) { 
				updateRestoreMappingsButtonsEnablement();
			}
		});
		
		restoreMappingTableViewer.addDoubleClickListener(new IDoubleClickListener() {
	        public void doubleClick(DoubleClickEvent event) {
		        // Opens the dialog prefilled with the first selected row; on OK that row is
		        // replaced, or renamed if its from container was changed.
		        RestoreMappingMember selection = (RestoreMappingMember) ((IStructuredSelection) restoreMappingTableViewer.getSelection()).getFirstElement();
		        getAddEditRestoreMappingDialog(selection.getFromContainer(), selection.getToContainer(), template);
	        }
	    });		

		IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty(restorePropertyId);
		String mappingValue = property.getValue();		
		// StringTokenizer treats each character of the delimiter as a separator and skips empty
		// tokens, so ";;" splits the same way as ";". Tokens are read in pairs, which needs an
		// even count: "A;B;C;D" yields A->B and C->D, while "A;B;A;C" keeps only A->C.
		StringTokenizer tokenizer = new StringTokenizer(mappingValue, delimiter);				
		while (tokenizer.hasMoreTokens()) {				
			String fromContainer = tokenizer.nextToken();
			String toContainer = tokenizer.nextToken();				
			RestoreMappingMember mapping = new RestoreMappingMember(fromContainer, toContainer);
			restoreMappingMembers.put(fromContainer, mapping);				
		}
		// The viewer input is set from a UIJob, on the UI thread after scheduling, using a new
		// list built from the Hashtable values; the same pattern follows each change further down.
		UIJob job = new UIJob("") { //$NON-NLS-1$
			public IStatus runInUIThread(IProgressMonitor monitor) {						
				restoreMappingTableViewer.setInput(new ArrayList<RestoreMappingMember>(restoreMappingMembers.values()));	
				return Status.OK_STATUS;	
			}
		};
		job.schedule();
		// The bar is a sibling of this composite inside parent, so the parent's layout must leave
		// room for it.
		Composite buttonBar = new Composite(parent, SWT.NONE);
		buttonBar.setLayout(GridLayoutFactory.fillDefaults().create());
		buttonBar.setLayoutData(GridDataFactory.fillDefaults().grab(false, true).create());
		restoreMappingsAddButton = new Button(buttonBar, SWT.PUSH);
		restoreMappingsAddButton.setText(Messages.RestoreMappingComposite_ADD_BUTTON_LABEL);
		restoreMappingsAddButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		
		restoreMappingsAddButton.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent e) {
				// Empty from and to values open the dialog in add mode;
				// getAddEditRestoreMappingDialog decides how the result is stored.
				getAddEditRestoreMappingDialog("", "", template);
			}		
		});
		restoreMappingsEditButton = new Button(buttonBar, SWT.PUSH);
		restoreMappingsEditButton.setText(Messages.RestoreMappingComposite_EDIT_BUTTON_LABEL);
		restoreMappingsEditButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		restoreMappingsEditButton.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent e) {
				RestoreMappingMember selection = (RestoreMappingMember) ((IStructuredSelection) restoreMappingTableViewer.getSelection()).getFirstElement();
		        getAddEditRestoreMappingDialog(selection.getFromContainer(), selection.getToContainer(), template);
			}		
		});
		// Edit and Remove stay disabled until a row is selected.
		restoreMappingsEditButton.setEnabled(false);
		restoreMappingsRemoveButton = new Button(buttonBar, SWT.PUSH);
		restoreMappingsRemoveButton.setText(Messages.RestoreMappingComposite_REMOVE_BUTTON_LABEL);
		restoreMappingsRemoveButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		restoreMappingsRemoveButton.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent e) {
				// toList returns every selected row, so a multi-selection removes several mappings
				// in one click.
				List<RestoreMappingMember> selection = ((IStructuredSelection) restoreMappingTableViewer.getSelection()).toList();
				removeRestoreMappingEntry(selection);				
			}		
		});
		restoreMappingsRemoveButton.setEnabled(false);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Widget#setFocus()
	 */
	public boolean setFocus() {
		// ensure the option tab is selected
		if (editor != null) {
			// Brings the editor's options tab to the front before taking focus; in the wizard-page
			// variant editor is null and only the superclass focus runs.
			CTabItem tab = editor.getOptionsTab();
			CTabFolder folder = editor.getTabFolder();
			if (folder != null && tab != null) {
				folder.setSelection(tab);
			}
		}
		return super.setFocus();
	}	
	
	/**
	 * Builds a header click handler. It points the comparator at columnNum, then toggles the
	 * direction if this column is already the sort column, or otherwise makes it the sort column
	 * with direction UP, and refreshes so the viewer re-sorts. For example, clicking column 1
	 * while column 0 sorts sets column 1 UP, and clicking it again sets DOWN.
	 */
	protected SelectionListener getColumnSelectionListener(final Table table, final TableColumn tableColumn, final int columnNum) {
		return new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent e) { 
				comparator.setColumn(columnNum);
				if (table.getSortColumn() == tableColumn) {
					if (table.getSortDirection() == SWT.DOWN) {
						table.setSortDirection(SWT.UP);
					} else {
						table.setSortDirection(SWT.DOWN);
					}
				} else {
					table.setSortColumn(tableColumn);
					table.setSortDirection(SWT.UP);
				}
				restoreMappingTableViewer.refresh();
			}
		};
	}
	
	/**
	 * Editor variant for form pages: it uses TableWrapLayout and leaves page null, so saves write
	 * the build property and mark the editor dirty, and each add, edit or remove also calls
	 * editor.validate().
	 */
	public RestoreMappingComposite(Composite parent, String restorePropertyId, AbstractAutomationConfigurationEditor editor, IBuildDefinition fBuildDefinitionWorkingCopy) {
		super(parent, SWT.NONE);
		this.restorePropertyId = restorePropertyId;
		this.editor = editor;
		this.fBuildDefinitionWorkingCopy = fBuildDefinitionWorkingCopy;
		// This local shadows the template field, which stays null in this variant; the anonymous
		// listeners below read the local.
		String template = fBuildDefinitionWorkingCopy.getProperty("com.ibm.team.build.internal.template.id").getValue();
		if (template.contains("ibmi"))
			delimiter = ";;";
		TableWrapData data = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB, 1, 2);
		data.heightHint=250;
		data.maxWidth = 100;
		this.setLayoutData(data);
		// Here the table sits directly in this composite, which takes the TableColumnLayout once
		// the columns exist.
		Table restoreMappingTable = new Table(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		TableColumnLayout tcl = new TableColumnLayout();	
		String[] columnHeaders;
		if (template.contains("ibmi")) 
			columnHeaders = new String[] { Messages.RestoreMappingComposite_FROM_LIBRARY, Messages.RestoreMappingComposite_TO_LIBRARY };
		else
			columnHeaders = new String[] { Messages.RestoreMappingComposite_FROM_PDS, Messages.RestoreMappingComposite_TO_PDS };
		int[] columnWeights = new int[] { 50, 50 };
		int index = 0;
		// Builds both columns from the header and weight arrays; index also serves as the column
		// number passed to the sort listener.
		while (index < columnHeaders.length) {
			TableColumn column = new TableColumn(restoreMappingTable, SWT.NONE);
			column.setText(columnHeaders[index]);
			tcl.setColumnData(column, new ColumnWeightData(columnWeights[index]));
			column.addSelectionListener(getColumnSelectionListener(restoreMappingTable, column, index));
			index++;
		}
		this.setLayout(tcl);
		restoreMappingTable.setHeaderVisible(true);
		restoreMappingTable.setLinesVisible(true);
		restoreMappingTable.setSortColumn(restoreMappingTable.getColumn(0));
		restoreMappingTable.setSortDirection(SWT.UP);		
		restoreMappingTableViewer = new TableViewer(restoreMappingTable);
		RestoreMappingTableContentProvider contentProvider = new RestoreMappingTableContentProvider();
		RestoreMappingTableLabelProvider labelProvider = new RestoreMappingTableLabelProvider();
		restoreMappingTableViewer.setContentProvider(contentProvider);
		restoreMappingTableViewer.setLabelProvider(labelProvider);
		comparator = new AutomationViewerComparator();
		comparator.setColumn(0);
		restoreMappingTableViewer.setComparator(comparator);
		restoreMappingTableViewer.addSelectionChangedListener(new ISelectionChangedListener() { 
			public void selectionChanged(SelectionChangedEvent event) { 
				updateRestoreMappingsButtonsEnablement();
			}
		});
		restoreMappingTableViewer.addDoubleClickListener(new IDoubleClickListener() {
	        public void doubleClick(DoubleClickEvent event) {
		        RestoreMappingMember selection = (RestoreMappingMember) ((IStructuredSelection) restoreMappingTableViewer.getSelection()).getFirstElement();
		        getAddEditRestoreMappingDialog(selection.getFromContainer(), selection.getToContainer(), template);
		        // Validation runs after the dialog closes, when the map and property have already
		        // been updated if the user pressed OK.
		        editor.validate();
	        }
	    });
		IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty(restorePropertyId);
		String mappingValue = property.getValue();		
		StringTokenizer tokenizer = new StringTokenizer(mappingValue, delimiter);		
		while (tokenizer.hasMoreTokens()) {
			String fromContainer = tokenizer.nextToken();
			String toContainer = tokenizer.nextToken();				
			RestoreMappingMember mapping = new RestoreMappingMember(fromContainer, toContainer);
			restoreMappingMembers.put(fromContainer, mapping);
		}
		UIJob job = new UIJob("") { //$NON-NLS-1$
			public IStatus runInUIThread(IProgressMonitor monitor) {
				restoreMappingTableViewer.setInput(new ArrayList<RestoreMappingMember>(restoreMappingMembers.values()));
				return Status.OK_STATUS;
			}
		};
		job.schedule();
		// As in the wizard variant, the bar goes into parent; its TableWrapData aligns it right
		// and one column wide.
		Composite buttonBar = new Composite(parent, SWT.NONE);
		buttonBar.setLayoutData(new TableWrapData(TableWrapData.RIGHT, TableWrapData.FILL_GRAB, 1, 1));
		TableWrapLayout layout = new TableWrapLayout();
		layout.numColumns = 1;
		layout.rightMargin = 0;
		buttonBar.setLayout(layout);
		restoreMappingsAddButton = new Button(buttonBar, SWT.PUSH);
		restoreMappingsAddButton.setText(Messages.RestoreMappingComposite_ADD_BUTTON_LABEL);
		restoreMappingsAddButton.setLayoutData(new TableWrapData(TableWrapData.FILL, 32));
		restoreMappingsAddButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				getAddEditRestoreMappingDialog("", "", template);
				editor.validate();
			}
		});
		restoreMappingsEditButton = new Button(buttonBar, SWT.PUSH);
		restoreMappingsEditButton.setText(Messages.RestoreMappingComposite_EDIT_BUTTON_LABEL);
		restoreMappingsEditButton.setLayoutData(new TableWrapData(TableWrapData.FILL, 32));
		restoreMappingsEditButton.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent e) {
				RestoreMappingMember selection = (RestoreMappingMember) ((IStructuredSelection) restoreMappingTableViewer.getSelection()).getFirstElement();
		        getAddEditRestoreMappingDialog(selection.getFromContainer(), selection.getToContainer(), template);
		        editor.validate();
			}		
		});
		restoreMappingsEditButton.setEnabled(false);
		restoreMappingsRemoveButton = new Button(buttonBar, SWT.PUSH);
		restoreMappingsRemoveButton.setText(Messages.RestoreMappingComposite_REMOVE_BUTTON_LABEL);
		restoreMappingsRemoveButton.setLayoutData(new TableWrapData(TableWrapData.FILL, 32));
		restoreMappingsRemoveButton.addSelectionListener(new SelectionAdapter() { 
			public void widgetSelected(SelectionEvent e) {
				List<RestoreMappingMember> selection = ((IStructuredSelection) restoreMappingTableViewer.getSelection()).toList();
				removeRestoreMappingEntry(selection);				
				editor.validate();
			}		
		});
		restoreMappingsRemoveButton.setEnabled(false);
	}
	
	/**
	 * Opens the dialog modally and, on OK, stores its first result under that result's from
	 * container. If the from container changed, the entry under the old key is removed, so editing
	 * A->B into C->B leaves only C->B. In add mode the old key is "", so the removal finds nothing
	 * unless such a key exists. If the new from container equals that of another existing row,
	 * that row is overwritten. Any return other than OK leaves the map untouched.
	 */
	private void getAddEditRestoreMappingDialog(String fromContainer, String toContainer, String template) {
        AddEditRestoreMappingDialog dialog = new AddEditRestoreMappingDialog(getShell(), fromContainer, toContainer, template);
        int result = dialog.open();
        if (result == Window.OK) {
            Object[] results = dialog.getResult();
            // An OK with an empty result array changes nothing.
            if(results.length > 0) {
                RestoreMappingMember result1 = ((RestoreMappingMember)results[0]);
                restoreMappingMembers.put(result1.getFromContainer(), result1);
                if (!(result1.getFromContainer().equals(fromContainer))) {
                    restoreMappingMembers.remove(fromContainer);	
                }
    			UIJob job = new UIJob("") { //$NON-NLS-1$
    				public IStatus runInUIThread(IProgressMonitor monitor) {						
    					restoreMappingTableViewer.setInput(new ArrayList<RestoreMappingMember>(restoreMappingMembers.values()));						
    					return Status.OK_STATUS;	
    				}
    			};
    			job.schedule();
    			// Writes the serialized map right after scheduling the refresh; the property value
    			// does not depend on the job having run.
    			updateRestoreMappingProperty();
            }
        }
	}
	
	/**
	 * Picks the target by which constructor ran. With a wizard page the page's configuration
	 * receives the string; otherwise the working copy property is overwritten and the editor is
	 * marked dirty so the change can be saved.
	 */
	private void updateRestoreMappingProperty() {
		if (page != null)
			page.getConfiguration().setContainerMappings(createRestoreMappingString());
		else {
			fBuildDefinitionWorkingCopy.setProperty(restorePropertyId, createRestoreMappingString());
			editor.setDirty(true);
		}
	}
	
	/**
	 * method for creating the restore mapping string using the tokens.
	 * 
	 */
	private String createRestoreMappingString() {
		// Joins every pair as from, delimiter, to, with the delimiter also placed between pairs.
		// With ";", {A->B, C->D} gives "A;B;C;D" or "C;D;A;B", since keySet order is unspecified;
		// with ";;" it gives for example "A;;B;;C;;D". An empty map yields "".
		String mapping = "";
		Set<String> fromSet = restoreMappingMembers.keySet();
		for (String fromContainerString : fromSet) {	
			if (mapping.length() != 0) 				//append delimiter for multiple entries
				mapping += delimiter;
			mapping += fromContainerString + delimiter + restoreMappingMembers.get(fromContainerString).getToContainer();			
		}
		return mapping;
	}
	
	/**
	 * Returns true as soon as any mapping has a null or empty to container; an empty map returns
	 * false.
	 */
	public boolean isToContainerMissing() {
		Set<String> fromSet = restoreMappingMembers.keySet();
		for (String fromContainerString : fromSet) {	
			String toContainer = restoreMappingMembers.get(fromContainerString).getToContainer();
			if (toContainer == null || toContainer.equals(""))
				return true;
		}
		return false;
	}
	
	/**
	 * Removes each selected row by its from container key. The viewer refresh and the property
	 * write run once per removed item, so removing three rows schedules three jobs and writes the
	 * property three times, and the last write holds the final state.
	 */
	private void removeRestoreMappingEntry(List<RestoreMappingMember> selection) {
		Iterator<RestoreMappingMember> iterator = selection.iterator();
		while (iterator.hasNext()) {
			RestoreMappingMember item = (RestoreMappingMember)iterator.next();
			restoreMappingMembers.remove(item.getFromContainer());						
			UIJob job = new UIJob("") { //$NON-NLS-1$
				public IStatus runInUIThread(IProgressMonitor monitor) {						
					restoreMappingTableViewer.setInput(new ArrayList<RestoreMappingMember>(restoreMappingMembers.values()));						
					return Status.OK_STATUS;	
				}
			};
			job.schedule();			
			updateRestoreMappingProperty();
		}
	}
	
	/**
	 * Enables/Disables the edit and remove buttons
	 * 
	 */
	protected void updateRestoreMappingsButtonsEnablement() {
		// Edit needs exactly one selected row, since the dialog edits a single mapping; Remove
		// accepts any non-empty selection.
		IStructuredSelection selection = (IStructuredSelection) restoreMappingTableViewer.getSelection();
		restoreMappingsEditButton.setEnabled(selection.size() == 1);
		restoreMappingsRemoveButton.setEnabled(selection.size() >= 1);
	}

	/**
	 * method to add the from containers which do not exists in the present set of restore mapping members. 
	 * 
	 */	
	public void mergeRestoreMappingMembers(List<RestoreMappingMember> members) {
		// Adds only members whose from container is not yet a key, so existing mappings, including
		// their to containers, win. For example, merging [A->X, E->F] into {A->B} gives {A->B,
		// E->F}.
		Iterator<RestoreMappingMember> iterator = members.iterator();
		while (iterator.hasNext()) {
			RestoreMappingMember member = (RestoreMappingMember)iterator.next();
			if (!restoreMappingMembers.containsKey(member.getFromContainer())) 
				restoreMappingMembers.put(member.getFromContainer(), member);
		}
		// Only the table is refreshed here; the stored property picks up merged rows on the next
		// add, edit or remove, each of which serializes the whole map.
		UIJob job = new UIJob("") { //$NON-NLS-1$
			public IStatus runInUIThread(IProgressMonitor monitor) {						
				restoreMappingTableViewer.setInput(new ArrayList<RestoreMappingMember>(restoreMappingMembers.values()));	
				return Status.OK_STATUS;	
			}
		};
		job.schedule();
	}
	
	public void setBuildDefinitionWorkingCopy(IBuildDefinition buildDefinitionWorkingCopy) {
		// Only redirects later writes made by updateRestoreMappingProperty; mappings already
		// loaded are not re-read from the new copy.
		fBuildDefinitionWorkingCopy = buildDefinitionWorkingCopy;
	}	
}
