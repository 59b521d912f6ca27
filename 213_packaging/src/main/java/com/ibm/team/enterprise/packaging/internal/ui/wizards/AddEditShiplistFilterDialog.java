/*
 * Builds include or exclude filters for a shiplist, aimed at either z/OS data sets or IBM i
 * libraries. The constructor loads the build definition and enterprise configuration and fills in
 * default filter text; createDialogArea then builds the radio choice, the filter fields and a
 * checkbox table. In generic mode getResult returns a single member made from the three filter
 * strings. In specific mode the Run button starts a background job that reads every build output,
 * filters the rows by pattern or by a member-list file, and fills the table; getResult then
 * returns the checked rows. validate runs after each field edit and sets the status line and the
 * OK button.
 */
package com.ibm.team.enterprise.packaging.internal.ui.wizards;

import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.build.client.packaging.IPackagingClient;
import com.ibm.team.enterprise.common.common.IEnterpriseConfiguration;
import com.ibm.team.enterprise.internal.common.client.EnterpriseConfigurationCache;
import com.ibm.team.enterprise.packaging.common.util.FilteringIterator;
import com.ibm.team.enterprise.packaging.common.util.FilteringIterator.Filter;
import com.ibm.team.enterprise.packaging.internal.ui.nls.Messages;
import com.ibm.team.enterprise.packaging.ui.IncludeExcludeMember;
import com.ibm.team.enterprise.packaging.ui.IncludeExcludeTableContentProvider;
import com.ibm.team.enterprise.packaging.ui.IncludeExcludeTableLabelIBMiProvider;
import com.ibm.team.enterprise.packaging.ui.IncludeExcludeTableLabelProvider;
import com.ibm.team.enterprise.packaging.ui.IncludeExcludeTableLabelZProvider;
import com.ibm.team.enterprise.zos.systemdefinition.common.mapping.api.MappingValidation;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.teami.filesystem.common.validators.IBMiLibraryValidator;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SelectionStatusDialog;
import org.eclipse.ui.progress.UIJob;

/**
 * The widget fields stay null until createDialogArea runs. The String filter fields mirror the
 * text boxes, and validate, the query and getResult all read those strings rather than the
 * widgets.
 */
@SuppressWarnings("restriction")
public class AddEditShiplistFilterDialog extends SelectionStatusDialog {

	protected Button runQueryButton; 
	protected Button addGenericFilter;
	protected Button useSpecificFilter; 
	protected Button selectAll;
	protected Button deselectAll;
	protected Text dataSetFilter;
	protected Text memberFilter;
	protected Text typeFilter;
	protected Table resultsTable;
	/**
	 * An empty string means no build definition is available, which disables the query, the table
	 * and the specific-object radio. The constructor forces it to empty when there is no
	 * repository.
	 */
	protected String buildDefUUID=null;
	protected CheckboxTableViewer fTableViewer; 
	protected Composite filterComposite = null;
	private final ITeamRepository repository;
	/**
	 * Built from the enterprise configuration. On z/OS it checks data set and member names, and
	 * returns 0 for a valid name.
	 */
	private final MappingValidation fValidator; 
	/**
	 * Stays null if any fetch in the constructor fails with a TeamRepositoryException.
	 */
	private IEnterpriseConfiguration configuration=null; 
	/**
	 * Assigned by the background query job and read on the UI thread by the table update, the
	 * select buttons and getResult. It is null until the first query finishes.
	 */
	private List<IncludeExcludeMember> filteredResults=null;
	private final boolean isZos;
	private final boolean isInclude;
	private final boolean editType;
	/**
	 * True when the user picks checked rows from query results; false when the typed filters
	 * themselves become the result.
	 */
	private boolean isSpecificObjectFilter;
	/**
	 * True only while the data set text still holds the default built from the resource prefix.
	 * The generic-radio listener uses it to swap that default, and any modify event clears it.
	 */
	private boolean dsFilterNeverEdited=false;
	private String datasetFilterString; 
	private String memberFilterString=null; 
	private String typeFilterString; 
	/**
	 * The build definition's resource prefix. It is set only on the first-time path in the
	 * constructor and is otherwise null.
	 */
	private String resourcePrefixString=null;
	/**
	 * Shared by the status updates so that a UIJob scheduled from readMemberFilterFile can read
	 * the message after the method returns.
	 */
	private String errorMessage="";

	public AddEditShiplistFilterDialog(Shell parent, String buildDefUUID, ITeamRepository repository, String dataSetFilter, String memberFilter, String typeFilter, boolean isZos, boolean isInclude, boolean editType) {
		super(parent);
		// Puts the status line that validate updates above the OK and Cancel buttons.
		setStatusLineAboveButtons(true);
		datasetFilterString=dataSetFilter; 
		memberFilterString=memberFilter; 
		typeFilterString=typeFilter; 
		this.buildDefUUID=buildDefUUID; 
		this.repository=repository; 
		this.isZos=isZos; 
		this.isInclude=isInclude;  
		this.editType=editType; 
		setTitle(Messages.AddEditShiplistFilterDialog_TITLE);
		setHelpAvailable(false);
		// Emptying the UUID here makes every later length()==0 check treat the dialog as having no
		// build definition, so nothing tries to use the null repository.
		if(repository==null) this.buildDefUUID=""; 
		if(this.buildDefUUID!=null && !this.buildDefUUID.isEmpty()) {
			// Walks from the build definition to its process area, then to the project area,
			// because the enterprise configuration is cached per project area.
			IBuildDefinitionHandle buildHandle = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(buildDefUUID), null);
			IBuildDefinition buildDefinition = null; 
			try{
				buildDefinition = (IBuildDefinition) repository.itemManager().fetchCompleteItem(buildHandle, 0, new NullProgressMonitor()); 
				IProcessAreaHandle processAreaHandle = buildDefinition.getProcessArea(); 
				IProcessArea processArea = null;
				processArea = (IProcessArea) repository.itemManager().fetchCompleteItem(processAreaHandle, 0, new NullProgressMonitor());
				IProjectAreaHandle projectArea = processArea.getProjectArea();
				configuration = EnterpriseConfigurationCache.getInstance().fetch(repository, projectArea);
				// this is the case where it has a build definition, and this is the first time they're seeing this dialog
				if(datasetFilterString.isEmpty()) { 
					// The property default is "", so a definition without a prefix gives a data
					// set filter of just "*". With prefix "PROD", the filter becomes "PROD*".
					resourcePrefixString = buildDefinition.getPropertyValue("team.enterprise.scm.resourcePrefix",""); 
					datasetFilterString = resourcePrefixString + "*"; 
					dsFilterNeverEdited = true; 
					if(memberFilterString.isEmpty()) {memberFilterString = "*"; }
					if(typeFilterString.isEmpty()) {typeFilterString = "*"; }
				}
			} catch(TeamRepositoryException repE) {
				// do nothing here. 
			}
		}
		// Runs after the try block, so a failed fetch still gives a validator, built with a null
		// configuration.
		fValidator = new MappingValidation(configuration);
		
	}
	
	@Override
	protected void computeResult() {
		// Nothing to do, the result is built in getResult().
	}



	@Override
	public Object[] getResult() {
		// 1. If the user is using a specific filter, then we need to include all items that are check marked
		// 2. Otherwise, we will use the filters that are at the shiplist level.
		if(!isSpecificObjectFilter){
			// On z/OS the member and data set strings are upper-cased in place before the result
			// is built; the type string keeps its case. These fields stay changed after the call.
			if(isZos){ memberFilterString = memberFilterString.toUpperCase(); datasetFilterString = datasetFilterString.toUpperCase(); }
			return new IncludeExcludeMember[]{ new IncludeExcludeMember(memberFilterString, datasetFilterString, typeFilterString, true,false)} ;
		} else {
			List<IncludeExcludeMember> results = new ArrayList<IncludeExcludeMember>();
			// Rows come from the model flags rather than from the viewer. The check listener and
			// the select buttons keep those flags in step with the checkboxes. With no query run,
			// the result is an empty array.
			if(filteredResults!=null){
				for (IncludeExcludeMember result : filteredResults) {
					if(result.getAddToShiplist()) { results.add(result); }
				}
			}
			return results.toArray();
		}
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Dialog.applyDialogFont(parent);
		Composite result = new Composite(parent, SWT.NONE);
		GridLayout headerLayout = new GridLayout(1, false);
		headerLayout.marginRight = 0;
		result.setLayout(headerLayout);
		// 2 spans. 
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		data.minimumHeight = 350;
		data.minimumWidth = 800;
		result.setLayoutData(data); 
		// The input controls must be built first, because createFilterControls disables
		// runQueryButton, which createInputControl creates.
		createInputControl(result); 
		createFilterControls(result); 
		Dialog.applyDialogFont(result);
		return result;
	}

	protected void createFilterControls(Composite parent) {

		filterComposite = new Composite(parent, SWT.NONE);
		// Seven columns: the table spans six and the button bar takes the last one.
		GridLayout filterLayout = new GridLayout(7, false);
		filterLayout.marginRight = 0;
		filterComposite.setLayout(filterLayout);
		filterComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		Composite tableComposite = new Composite(filterComposite, SWT.NONE);
		// 6 columns wide.
		GridDataFactory.fillDefaults().grab(true, true).span(6, 1).applyTo(tableComposite);
		resultsTable = new Table(tableComposite, SWT.MULTI | SWT.FULL_SELECTION | SWT.CHECK | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		TableColumnLayout tcl = new TableColumnLayout(); 
		TableColumn column = new TableColumn(resultsTable, SWT.NONE);
		column.setText(Messages.AddEditShiplistFilterDialog_MATCHED_MEMBERS_COLUMN_LABEL);
		tcl.setColumnData(column, new ColumnWeightData(100));
		tableComposite.setLayout(tcl);
		
		// The table stays disabled without a build definition or when editing, because only the
		// generic filter strings apply in those cases.
		if(buildDefUUID.length()==0|| editType) { resultsTable.setEnabled(false);  }

		fTableViewer = new CheckboxTableViewer(resultsTable); 
		IncludeExcludeTableContentProvider contentProvider = new IncludeExcludeTableContentProvider();
		IncludeExcludeTableLabelProvider labelProvider;
		// The label provider decides how each result row is shown, with one provider for IBM i
		// objects and another for z/OS members.
		if (!isZos){
			labelProvider= new IncludeExcludeTableLabelIBMiProvider();
		}else{
			labelProvider= new IncludeExcludeTableLabelZProvider();
		}
		fTableViewer.setContentProvider(contentProvider);
		fTableViewer.setLabelProvider(labelProvider);
		// Mirrors each user check into the row object. getResult reads those objects and not the
		// viewer's check state.
		fTableViewer.addCheckStateListener(getCheckStateListener());
		
		// Button bar
		Composite buttonBar = new Composite(filterComposite, SWT.NONE);
		buttonBar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		GridLayout buttonLayout = new GridLayout(1, false);
		buttonLayout.horizontalSpacing = 0;
		buttonLayout.marginRight=0;
		buttonLayout.marginWidth = 0;
		buttonBar.setLayout(buttonLayout);

		// Select All Button
		selectAll = new Button(buttonBar, SWT.NONE);
		if(buildDefUUID.length()==0||editType) { selectAll.setEnabled(false); }
		selectAll.setText(Messages.AddEditShiplistFilterDialog_SELECT_ALL_BUTTON_TEXT);
		selectAll.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		selectAll.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// setAllChecked does not notify check listeners, so the loop below sets each model
				// flag itself.
				fTableViewer.setAllChecked(true);
				if (filteredResults != null) {
					for (IncludeExcludeMember member : filteredResults) {
						member.setAddToShiplit(true);
					}
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				//ignore
			}
		});
		
		// Deselect All Button
		deselectAll = new Button(buttonBar, SWT.NONE);
		deselectAll.setText(Messages.AddEditShiplistFilterDialog_DESELECT_ALL_BUTTON_TEXT);
		deselectAll.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		if(buildDefUUID.length()==0||editType) { deselectAll.setEnabled(false); }
		deselectAll.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// As with Select All, the model flags are cleared by hand because the viewer call
				// does not fire the check listener.
				fTableViewer.setAllChecked(false);
				if (filteredResults != null) {
					for (IncludeExcludeMember member : filteredResults) {
						member.setAddToShiplit(false);
					}
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				// ignore
			}
		});
		
		// If we don't have a build definition, then there's no way to query. 
		// Limit the fields here, only enabling the query button once a build definition has been selected
		if(buildDefUUID.length()==0) { 
			 // The INFO status tells the user why querying is unavailable. Its text depends on
			 // whether the target is IBM i or z/OS.
			 runQueryButton.setEnabled(false);
			 if(!isZos) {
			 	errorMessage = Messages.AddEditShiplistFilterDialog_NO_BUILD_DEF_OPTION_IBMi;
				updateStatus(new Status(IStatus.INFO, Messages.AddEditShiplistFilterDialog_INFO_MSG_PLUGINID, IStatus.INFO, errorMessage, null ));}
			else {
				errorMessage = Messages.AddEditShiplistFilterDialog_NO_BUILD_DEF_OPTION_ZOS; 
			 	updateStatus(new Status(IStatus.INFO, Messages.AddEditShiplistFilterDialog_INFO_MSG_PLUGINID, IStatus.INFO, errorMessage, null ));
			}
		}	else if(editType) {
			// Same thing here -- we'll let the user edit the existing values, but they don't query separately than the overall shiplist panel
			runQueryButton.setEnabled(false);
		}
		
	}
	
	protected void createInputControl(Composite parent) {
		// This is a 7 column wide grid. 
		Composite header = new Composite(parent, SWT.NONE);
		GridLayout headerLayout = new GridLayout(7, false);
		// Removing vertical spacing keeps the description, radios and fields close together in the
		// header.
		headerLayout.verticalSpacing=0; 
		header.setLayout(headerLayout);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		data.minimumWidth = 400;
		header.setLayoutData(data); 
		String desc = "";
		if (!isZos){
			if(isInclude) { desc = Messages.AddEditShiplistFilterDialog_INCLUDE_SHIPLIST_DESC_IBMI;  }
			else { desc = Messages.AddEditShiplistFilterDialog_EXCLUDE_SHIPLIST_DESC_IBMI;  }
		}
		else{
			if(isInclude) { desc = Messages.AddEditShiplistFilterDialog_INCLUDE_SHIPLIST_DESC_ZOS;  }
			else { desc = Messages.AddEditShiplistFilterDialog_EXCLUDE_SHIPLIST_DESC_ZOS;  }
		}
		Label shiplistDesc = new Label(header, SWT.NONE);
		
		// Spanning all seven columns gives the description its own row; the spacer below adds an
		// empty row.
		shiplistDesc.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 7, 1)); 
		shiplistDesc.setText(desc);
		
		Label spacer = new Label(header, SWT.NONE);
		spacer.setText("");
		spacer.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 7, 1)); 
		
		addGenericFilter = new Button(header, SWT.RADIO);
		addGenericFilter.setText(Messages.AddEditShiplistFilterDialog_AddGenericFilter);
		addGenericFilter.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 2, 1)); 
	
				
		// Sets the starting mode together with the block after useSpecificFilter is created. With
		// a build definition and not editing, specific mode is the default; otherwise generic mode
		// is forced.
		if(buildDefUUID.length()==0) { addGenericFilter.setSelection(true);  isSpecificObjectFilter= false; } // If no build def id, then we must use filters.
		else if(editType)  { addGenericFilter.setSelection(true); isSpecificObjectFilter=false; } // if it's an edit instance, then we need to use the filters only				
		else {
			addGenericFilter.setSelection(false); 
			isSpecificObjectFilter=true;
		}
		addGenericFilter.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// Reads the other radio: SWT notifies this listener when the generic radio is
				// selected and also when it is deselected, so the flag tracks the mode in both
				// directions.
				isSpecificObjectFilter = useSpecificFilter.getSelection();
				// The query controls follow the mode, because only specific mode uses query
				// results.
				runQueryButton.setEnabled(isSpecificObjectFilter);
				resultsTable.setEnabled(isSpecificObjectFilter);
				selectAll.setEnabled(isSpecificObjectFilter);
				deselectAll.setEnabled(isSpecificObjectFilter);
				// While the prefix default is untouched, specific mode gets a wildcard and generic
				// mode gets the bare prefix. With prefix "PROD", that is "PROD*" versus "PROD".
				if(dsFilterNeverEdited) {
					if(isSpecificObjectFilter) { datasetFilterString = resourcePrefixString + "*"; }
					else { datasetFilterString = resourcePrefixString; }
					dataSetFilter.setText(datasetFilterString);
					dsFilterNeverEdited=true; // setText fires the modify listener, which clears the flag
				}
				validate();
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
				// do nothing. 
				
			}
			
		});
		new TooltipSupport(addGenericFilter, true, false) {
			
			@Override
			protected String getMarkup(Object arg0, boolean arg1) {
				if (!isZos){
					return Messages.AddEditShiplistFilterDialog_IBMi_Generic_Filter_Tooltip; 
				}
				else
				return Messages.AddEditShiplistFilterDialog_ZOS_Generic_Filter_Tooltip;
			}
			
			@Override
			public Object getElement(Control arg0, int arg1, int arg2) {
				return addGenericFilter;
			}
		};
		
		// It spans the remaining five columns, so both radios share one row of the seven-column
		// header.
		useSpecificFilter = new Button(header, SWT.RADIO);
		useSpecificFilter.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 5, 1));
		
		if(buildDefUUID.length()==0) { useSpecificFilter.setSelection(false); isSpecificObjectFilter= false;}
		else if(editType) {
			// Editing keeps generic mode: this radio stays unselected and cannot be chosen.
			useSpecificFilter.setEnabled(false); 
		} else {
			useSpecificFilter.setSelection(true);
			isSpecificObjectFilter=true; 
		}
		
		if (!isZos){
			useSpecificFilter.setText(Messages.AddEditShiplistFilterDialog_SelectSpecificObjectsFromBuild);				
		} else
			useSpecificFilter.setText(Messages.AddEditShiplistFilterDialog_SelectSpecificMembersFromBuild);
		if(buildDefUUID.length()==0) { useSpecificFilter.setEnabled(false); } 
		useSpecificFilter.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// Only the flag is updated here. Enabling the query controls is left to the
				// generic radio's listener, which also fires when that radio is deselected.
				isSpecificObjectFilter = useSpecificFilter.getSelection();
				validate();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
				//do nothing for this
				
			}
		});
		
		new TooltipSupport(useSpecificFilter, true, false) {
			
			@Override
			protected String getMarkup(Object arg0, boolean arg1) {
				if (!isZos){
					return Messages.AddEditShiplistFilterDialog_IBMi_SelectSpecific_Filter_Tooltip; 
				}
				else
				return Messages.AddEditShiplistFilterDialog_ZOS_SelectSpecific_Filter_Tooltip;
			}
			
			@Override
			public Object getElement(Control arg0, int arg1, int arg2) {
				return useSpecificFilter;
			}
		};
		
		Label DataSetLabel = new Label(header, SWT.NONE);
		DataSetLabel.setFont(parent.getFont());
		if (!isZos) {DataSetLabel.setText(Messages.AddEditShiplistFilterDialog_Library);}
		else {DataSetLabel.setText(Messages.AddEditShiplistFilterDialog_DataSetFiler);}
		DataSetLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));

		dataSetFilter = new Text(header, SWT.BORDER);
		dataSetFilter.forceFocus();
		// IBM i library names are at most 10 characters, so the text box limits input to that
		// length.
		if(!isZos) {dataSetFilter.setTextLimit(10);}
		
		// The text is set before the modify listener is added, so the initial value does not clear
		// dsFilterNeverEdited or run validate before the other fields exist.
		dataSetFilter.setText(datasetFilterString);
		dataSetFilter.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		dataSetFilter.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				// Any change to the text, including the setText calls from the radio listener,
				// clears the never-edited flag.
				datasetFilterString = dataSetFilter.getText();
				dsFilterNeverEdited = false;
				validate();
			}

		});
		new TooltipSupport(dataSetFilter, true, false) {
			
			@Override
			protected String getMarkup(Object arg0, boolean arg1) {
				if (!isZos){
					return Messages.AddEditShiplistFilterDialog_IBMi_DatasetFilter_Tooltip; 
				}
				else
				return Messages.AddEditShiplistFilterDialog_ZOS_DatasetFilter_Tooltip;
			}
			
			@Override
			public Object getElement(Control arg0, int arg1, int arg2) {
				return dataSetFilter;
			}
		};
		
		Label MemberLabel = new Label(header, SWT.NONE);
		MemberLabel.setFont(parent.getFont());
		if (!isZos) {MemberLabel.setText(Messages.AddEditShiplistFilterDialog_Object);}
		else {MemberLabel.setText(Messages.AddEditShiplistFilterDialog_MemberFilter);}
		MemberLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));

		memberFilter = new Text(header, SWT.BORDER);
		memberFilter.setFont(header.getFont());
	
		// As with the data set box, the text is set before the listener is attached so that
		// building the dialog does not trigger validation.
		memberFilter.setText(memberFilterString);
		memberFilter.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		memberFilter.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				// The member field can also hold a file URL; runSelectQuery then treats the file's
				// lines as member names.
				memberFilterString = memberFilter.getText();
				validate();
			}

		});
		
		// The type filter is only shown for IBM i.
		if(!isZos){
			Label TypeLabel = new Label(header, SWT.NONE);
			TypeLabel.setFont(parent.getFont());
			TypeLabel.setText(Messages.AddEditShiplistFilterDialog_Type);
			TypeLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
			
			// On z/OS this widget is never created, so typeFilter stays null and typeFilterString
			// keeps the value passed to the constructor.
			typeFilter = new Text(header, SWT.BORDER);
			typeFilter.setFont(header.getFont());
			typeFilter.setText(typeFilterString);
			typeFilter.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			typeFilter.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent arg0) {
					typeFilterString = typeFilter.getText();
					validate();
				}
			});
		}
		runQueryButton = new Button(header,SWT.NONE);
		runQueryButton.setText(Messages.AddEditShiplistFilterDialog_RUN_BUTTON_TEXT);
		runQueryButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		if(buildDefUUID.length()==0 || editType) { runQueryButton.setEnabled(false); } 
		runQueryButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// Run the query here. 
				runQueryAndUpdateTable(datasetFilterString,memberFilterString,typeFilterString);
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
				//ignore
				
			}
		});
	}
	
	protected void runQueryAndUpdateTable(final String datasetFilter, final String memberFilter, final String typeFilter) {
		String jobName = Messages.AddEditShiplistFilterDialog_RUNNING_QUERY_JOB_NAME; 

		List<IncludeExcludeMember> querying = new ArrayList<IncludeExcludeMember>();
		// A single placeholder row shows the querying message while the background job runs.
		querying.add(new IncludeExcludeMember("", Messages.AddEditShiplistFilterDialog_QUERYING_MSG_TEXT,"",true,false)); 
		
		fTableViewer.setInput(querying); 
		// Unchecks the placeholder so it cannot be taken for a real selection.
		fTableViewer.setAllChecked(false); 
		
		// The query runs in a background job so the repository call does not block the UI thread.
		// The table update is then handed to a UIJob, because SWT widgets may only be touched on
		// the UI thread.
		Job job = new Job(jobName) {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try {
					// If runQuery throws, this assignment is skipped and the table keeps the
					// querying placeholder.
					filteredResults = runQuery(datasetFilter,memberFilter,typeFilter); 
					UIJob job = new UIJob(Messages.AddEditShiplistFilterDialog_UI_UPDATE_JOB_NAME) {
						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) { 
							// The dialog may have been closed in the meantime.
							if (!fTableViewer.getControl().isDisposed()) {
								// No matches gives a grayed, unchecked message row. Otherwise
								// every row is shown checked.
								if(filteredResults.isEmpty()) { 
									List<IncludeExcludeMember> emptyResults = new ArrayList<IncludeExcludeMember>();
									emptyResults.add(new IncludeExcludeMember("", Messages.AddEditShiplistFilterDialog_EMPTY_RESULTS_MSG_TEXT,"",false,false)); 
									fTableViewer.setInput(emptyResults); 
									fTableViewer.setAllGrayed(true); 
									fTableViewer.setAllChecked(false);
								}
								else {
									fTableViewer.setInput(filteredResults);
									fTableViewer.setAllChecked(true);
								}
							}
							return Status.OK_STATUS;
						}
					};
					job.schedule();
				} catch (Exception e) {
					e.printStackTrace();
					// Returning CANCEL_STATUS ends the job without an error dialog; the exception
					// is only printed.
					return Status.CANCEL_STATUS;
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	
	protected List<IncludeExcludeMember> runQuery(String datasetFilter, String memberFilter, String typeFilter) throws TeamBuildException {
		List<IncludeExcludeMember> memberList= new ArrayList<IncludeExcludeMember>();

		try {
				
			// Each row is read by column: 0 is the resource prefix, 1 the build path, 2 the build
			// file, 4 the type and 5 the sequential flag.
			FilteringIterator iterator = runSelectQuery(datasetFilter, memberFilter,typeFilter);
			while (iterator.hasNext()) {
				IDataRow row = (IDataRow) iterator.next();
			
				String resourcePrefix = (String) row.getString(0);
				String buildPath = (String) row.getString(1);
				String buildFile  = (String) row.getString(2);
				String type = (String) row.getString(4);
				boolean sequential = row.getBoolean(5);
				
				// We need to do some additional processing of the buildPath here. 
				// If it starts with the ${team.enterprise.scm.resourcePrefix} expression
				// we need to replace it with the prefix in the row.
				if (buildPath.startsWith("${team.enterprise.scm.resourcePrefix}")) {
					// skip the 37 characters of the expression
					buildPath = resourcePrefix + buildPath.substring(37);
				} 
				// Also, if the buildPath starts with ${teamz.scm.dataset.prefix}, replace that instead. 
				else if(buildPath.startsWith("${teamz.scm.dataset.prefix}")) {
					// skip the 27 characters of the expression
					buildPath = resourcePrefix + buildPath.substring(27);
					}
			  			
				// On z/OS paths are upper-cased, matching how getResult upper-cases generic
				// filters.
				if(isZos){ buildPath = buildPath.toUpperCase(); }
				memberList.add(new IncludeExcludeMember(buildFile, buildPath, type, true,Boolean.toString(sequential),false));
			}
		} catch (Exception e) {
			// Any failure while reading or converting rows, including a failure inside the filter,
			// is wrapped into one TeamBuildException with a parsing message.
			throw new TeamBuildException(Messages.AddEditShiplistFilterDialog_ERROR_PARSING, e); // $NON-NLS-1$
		}
		return memberList;
	}

	
	
	
	private Set<String> readMemberFilterFile(URI memberFilterFileURI) {
		// The file content is read as a list of member names, one per line.
		Set<String> result = new HashSet<String>();
		// Converts the file URI to a local file; getMemberFilterFile only passes URIs that are
		// file URIs.
		try (BufferedReader reader =  new BufferedReader(new FileReader(URIUtil.toFile(memberFilterFileURI)))){
			String line;
			while ((line = reader.readLine()) != null) {
				// Names are upper-cased before they go into the set, so matching in
				// generateMemberFilter is against upper-case build file names. Repeated names
				// collapse into one entry.
				String member = line.trim().toUpperCase();
				// Ignore blank lines and lines without valid member names
				if(validateMemberName(member)) {
					result.add(member);
				}
			}
		} catch (Exception e) {
			// On failure the set keeps any names read before the error. The status update goes
			// through a UIJob because this method runs inside the background query job.
			errorMessage = NLS.bind(Messages.AddEditShiplistFilterDialog_ERROR_PARSING_MEMBER_FILE, memberFilterFileURI, e);
			new UIJob(Messages.AddEditShiplistFilterDialog_UI_UPDATE_JOB_NAME) {
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
		        updateStatus(new Status(IStatus.ERROR, Messages.AddEditShiplistFilterDialog_INFO_MSG_PLUGINID,
		        		IStatus.ERROR, errorMessage, null ));
		        return Status.OK_STATUS;
				}
			}.schedule();
		}
		return result;
	}

	/**
	 * Returns a file URI when the member filter parses as a URL, or null otherwise. Plain text
	 * such as "PGM*" fails both parses and gives null, which selects pattern matching.
	 */
	private static URI getMemberFilterFile(final String memberFilter) {
		URI result = null;
		try {
			URL url = new URL(memberFilter);
			result= url.toURI();
		} catch (Exception e) {
			try {
				URL url = new URL(memberFilter);
				// Second attempt through the Eclipse helper, for URLs whose text url.toURI
				// rejects.
				result= URIUtil.toURI(url);
			} catch (Exception e1) {
				result=null;
			}
		}
		// A URL with any other scheme, such as http, is rejected, so only local files are read.
		if(result!=null && !URIUtil.isFileURI(result)) {
			result=null;
		}
		return result;
	}

	private Filter<IDataRow> generateMemberFilter(final String buildPathFilter, URI uri) throws TeamBuildException {
		// The file is read once, when the filter is created, and not for each row.
		final Set<String> members = readMemberFilterFile(uri);
		return new Filter<IDataRow>() {
			final Pattern correctedBuildPathFilter = getCorrectedBuildPathFilter(buildPathFilter, true /* uppercase */);
			final Pattern correctedBuildPathFilterOriginalCase = getCorrectedBuildPathFilter(buildPathFilter, false /* uppercase */);
			// A blank path filter turns off path matching, so only membership in the file decides.
			final boolean isBuildPathFiltering = ((buildPathFilter != null) && (buildPathFilter.trim().length() > 0));
			@Override
			public boolean accept(IDataRow elem) {
				String resourcePrefix =  isBuildPathFiltering ? (String)elem.getString(0) : null; // handle resourcePrefix
				String buildPath = isBuildPathFiltering ? (String)elem.getString(1) : null;
				String buildFile  = (String) elem.getString(2);
				if(isBuildPathFiltering) {
					buildPath = handlePrefix(resourcePrefix, buildPath);
				}
				// The build file must be in the set exactly as written; the path, when filtered,
				// may match either the upper-cased or the original-case pattern.
				if (members.contains(buildFile) && 
						(!isBuildPathFiltering || correctedBuildPathFilter.matcher(buildPath).matches() || correctedBuildPathFilterOriginalCase.matcher(buildPath).matches())) {
					return true;
				} else {
					return false;
				}
			}
			
		};
	}

	/**
	 * Example: prefix "USER1" and path "${teamz.scm.dataset.prefix}.LOAD" give "USER1.LOAD". A
	 * path with neither expression comes back unchanged.
	 */
	private static String handlePrefix(String resourcePrefix, String buildPath) {
		// Do some additional processing of the buildPath here. 
		// If it starts with the ${team.enterprise.scm.resourcePrefix} expression
		// we need to replace it with the prefix in the row.
		if (buildPath.startsWith("${team.enterprise.scm.resourcePrefix}")) {
			// skip the 37 characters of the expression
			buildPath = resourcePrefix + buildPath.substring(37);
		} 
		// Also, if the buildPath starts with ${teamz.scm.dataset.prefix}, replace that instead. 
		else if(buildPath.startsWith("${teamz.scm.dataset.prefix}")) {
			// skip the 27 characters of the expression
			buildPath = resourcePrefix + buildPath.substring(27);
			}
		return buildPath;
	}

	private static Pattern getCorrectedBuildPathFilter(final String buildPathFilter, boolean uppercase) {
		// Dots are escaped before "*" becomes ".*"; in the other order the dot in ".*" would be
		// escaped as well. Example: "prod.*" upper-cased becomes the regex "PROD\..*", which
		// matches "PROD.LOAD".
		return Pattern.compile((uppercase?buildPathFilter.toUpperCase():buildPathFilter).replace(".", "\\.").replace("*", ".*"));
	}
	private Filter<IDataRow> generatePatternMatchingFilter(final String buildPathFilter, final String buildFileFilter, final String typeFilter) {
		return new Filter<IDataRow>() {
				final Pattern correctedBuildPathFilter = getCorrectedBuildPathFilter(buildPathFilter, true /* uppercase */);
				final Pattern correctedBuildPathFilterOriginalCase = getCorrectedBuildPathFilter(buildPathFilter, false /* uppercase */);
				// Only "*" is converted here and dots are left as they are. Example: "pgm*"
				// becomes "PGM.*" and matches "PGMA". Build file and type are compared in the case
				// they have in the row.
				final Pattern correctedBuildFileFilter = Pattern.compile(buildFileFilter.toUpperCase().replace("*", ".*")); //$NON-NLS-1$ //$NON-NLS-2$
				final Pattern correctedTypeFilter = Pattern.compile(typeFilter.toUpperCase().replace("*", ".*")); //$NON-NLS-1$ //$NON-NLS-2$

				@Override
				public boolean accept(IDataRow elem) {
					String resourcePrefix = (String) elem.getString(0);
					String buildPath = (String) elem.getString(1);
					String buildFile  = (String) elem.getString(2);
					String type = (String) elem.getString(4);
					
					// The path is resolved before matching, so patterns are tested against real
					// data set or library names rather than the prefix expressions.
					buildPath = handlePrefix(resourcePrefix, buildPath);

					// The type filter only applies to IBM i.
					if (correctedBuildFileFilter.matcher(buildFile).matches() && 
							(correctedBuildPathFilter.matcher(buildPath).matches() || correctedBuildPathFilterOriginalCase.matcher(buildPath).matches()) &&
							(isZos || correctedTypeFilter.matcher(type).matches())) {
							return true;
						} else {
						return false;
					}
				}
		};
	}

	protected FilteringIterator<IDataRow> runSelectQuery(String buildPathFilter, String buildFileFilter, String typeFilter) throws TeamRepositoryException {


		// All outputs of the build definition are fetched first; filtering happens as the returned
		// iterator is consumed.
		Iterator<IDataRow> unfilteredResults = getAllOutputs();
		// If buildFileFilter is a file URL, then use the file content as member names.
		URI memberFilterFileURI = getMemberFilterFile(buildFileFilter);
		Filter<IDataRow> filter = memberFilterFileURI != null ? generateMemberFilter(buildPathFilter, memberFilterFileURI) : 
			generatePatternMatchingFilter(buildPathFilter, buildFileFilter, typeFilter);
		return new FilteringIterator<IDataRow>(unfilteredResults, filter);
	}

	private  Iterator<IDataRow> getAllOutputs() throws TeamRepositoryException {
		IPackagingClient packagingClient = (IPackagingClient) repository.getClientLibrary(IPackagingClient.class);
	
		// UUID.valueOf needs buildDefUUID to be a valid UUID string. The Run button is enabled
		// only when it is non-empty.
		Iterator<IDataRow> unfilteredResults = packagingClient.getAllOutputs(UUID.valueOf(buildDefUUID), false /* do not isolate */);
		return unfilteredResults;
	}
	
	protected void refreshResults(){
		// Nothing to refresh.
	}
		
	protected ICheckStateListener getCheckStateListener() {
		return new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				// The element is the row object the viewer shows, whether a query result or a
				// placeholder row.
				IncludeExcludeMember filterResult = (IncludeExcludeMember)event.getElement();
				filterResult.setAddToShiplit(event.getChecked());
			}
		};
	}
	
	// In the Shiplist dialog, validate is mostly ensuring that they have entered at least one value for the field. 
	protected void validate() {
		// Severity 0 is OK with an empty message. Any later check can replace this status, and the
		// last matching check decides the message.
		IStatus status =  new Status(0, "com.ibm.team.enterprise.packaging.ui", ""); // by default it means "everything is ok".
		
		// 1. Validate the dataset/library field. 
		if(useSpecificFilter.getSelection() || isZos) {
			 // On z/OS only the generic data set text is checked; isValidDSName returns 0 for a
			 // valid name. Specific mode skips this check on both platforms.
			 if(!useSpecificFilter.getSelection() && (fValidator.isValidDSName(dataSetFilter.getText().trim()) != 0)) { status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.packaging.ui",Messages.AddEditShiplistFilterDialog_ERROR_VALIDPDS); }
		} else if(!useSpecificFilter.getSelection()){
			// The IBM i generic library must be non-blank and a valid library name.
			if(dataSetFilter.getText().trim().equals("") || (!IBMiLibraryValidator.isValidLibraryName(dataSetFilter.getText().trim()))) { status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.packaging.ui",Messages.AddEditShiplistFilterDialog_ERROR_VALIDLIBRARY); }
		}
		
		// 2. Validate that the user entered a valid value for each field. 
		// If the type and member features are enabled, they should not be empty. 
		if(!isSpecificObjectFilter && (datasetFilterString.equals("*") && memberFilterString.equals("*"))) {
			if(!isZos && typeFilterString.equals("*")) { status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.packaging.ui",Messages.AddEditShiplistFilterDialog_ERROR_GENERICVALUEIBMI); }
			else if (isZos) { status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.packaging.ui",Messages.AddEditShiplistFilterDialog_ERROR_GENERICVALUEZOS); }
		} else if(!isSpecificObjectFilter && (datasetFilterString.equals("") && memberFilterString.equals(""))) {
			if(!isZos && typeFilterString.equals("")) { status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.packaging.ui",Messages.AddEditShiplistFilterDialog_ERROR_VALUESMISSING_IBMI); }
			else if (isZos) { status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.packaging.ui",Messages.AddEditShiplistFilterDialog_ERROR_VALUESMISSING_ZOS); }
		} else if (!isSpecificObjectFilter && datasetFilterString.equals("")) {
			if(!isZos) { status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.packaging.ui",Messages.AddEditShiplistFilterDialog_ERROR_LIBRARYMISSING); }
			else { status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.packaging.ui",Messages.AddEditShiplistFilterDialog_ERROR_PDSMISSING); }
		} else if(!isSpecificObjectFilter && memberFilterString.equals("")) {
			// On z/OS an empty member alone sets no error here.
			if(!isZos) { status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.packaging.ui",Messages.AddEditShiplistFilterDialog_ERROR_OBJECTMISSING); }
		} else if(!isSpecificObjectFilter && (!isZos && typeFilterString.equals(""))){
			status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.packaging.ui",Messages.AddEditShiplistFilterDialog_ERROR_TYPEMISSING);
		}
		
		
		
		// update the status based on the checks above. 
		updateStatus(status); 
		// and update the buttons accordingly. 
		updateButtonsEnableState(status); 
		
	}

	private boolean validateMemberName(String memberName) {
		// On IBM i, object names from the member file are checked with the library-name rule. On
		// z/OS, the mapping validator returns 0 for a valid member.
		return isZos?fValidator.isValidMemberName(memberName)==0:IBMiLibraryValidator.isValidLibraryName(memberName);
	
	}
}
