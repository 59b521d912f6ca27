/*
 * Builds the definition page of a wizard that creates a builder language, reading its starting
 * values from an IImporterStepDef held as the page defaults. createControl fills the inherited
 * option, task-library table and up to eight dataset-edit fields from the step's dataset map, then
 * hands over to the inherited createControl. Each dataset field gets a button action that edits a
 * copy of that dataset's definition in ImporterDatasetDefinitionDialog and stores the copy only
 * when the dialog returns OK. backupDefaults keeps a first snapshot of the task libraries and the
 * other-options text. reset restores that snapshot into the defaults and then pushes the defaults
 * back into the widgets.
 */
package com.ibm.team.enterprise.systemdefinition.ui.wizards;

import com.ibm.team.enterprise.common.ui.IDialogItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTableItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItemEdit;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterDataset;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterStepDef;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.ImporterDatasetDefinitionDialog;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * NewBuilderLanguageWizardPage01Def - Definition page of the new Builder
 * Language wizard.
 */
public class NewBuilderLanguageWizardPage01Def extends AbstractNewBuilderLanguageWizardPage {

	public NewBuilderLanguageWizardPage01Def(String pageName){
		super(pageName);
	}

	@Override
	protected String getHelpContext() {
		// The same identifier is also assigned to helpContextId in createControl, so both places
		// must change together.
		return "com.ibm.team.enterprise.systemdefinition.ui.wizard_zbuilder_language_def"; //$NON-NLS-1$
	}

	/**
	 * Only fills inherited fields here; every field is assigned before the inherited createControl
	 * is called as the last step.
	 */
	@Override
	public final void createControl(final Composite parent) {

		// Other-options text item, prefilled from the step defaults' getOptionOther().
		textOptions00 = new DialogTextItem();
		textOptions00_Label = Messages.NewBuilderLanguageWizardPage01Def_Label_OptionOther;
		textOptions00_Text = getOurDefaults().getOptionOther();
		textOptions00_HelpLbl = Messages.NewBuilderLanguageWizardPage01Def_HelpLbl_OptionOther;
		textOptions00_HelpTxt = Messages.NewBuilderLanguageWizardPage01Def_HelpTxt_OptionOther;
		
		tableDataset01 = new DialogTableItem();
		tableDataset01_Label = Messages.NewBuilderLanguageWizardPage01Def_Label_Tasklib;
		tableDataset01_Col00 = Messages.NewBuilderLanguageWizardPage01Def_Table_Column_TasklibName;
		// The table's row list is whatever getResourceTasklib() returns; reset later replaces this
		// reference with a fresh call.
		tableDatasets01 = getOurDefaults().getResourceTasklib();
		
		/*
		 * create datasets
		 */
				
		if (getOurDefaults().getStep() != null) 
		{
		  // Slot index for the dataset fields; it counts only keys that pass the resource filter
		  // below, not every key in the map.
		  int count = 0;
		  // Walks the step's dataset keys in the map's own iteration order, which decides which
		  // key lands in which slot.
		  for (String ddName : getOurDefaults().getStep().getDatasets().keySet()) 
		  {
      	/*
      	 * if resource dataset ignore
      	 */
      	if (IImporterStepDef.resources.contains(ddName)) continue;
      	
        // Maps the slot index onto fields 00 to 07. Resource keys are skipped before this switch,
        // so for keys A (a resource), B and C, B goes to slot 00 and C to slot 01. A ninth
        // non-resource key matches no case and gets no field.
        switch(count)
        {
        case 0:  
        {
          // Slot 00: the label names the DD through NLS.bind, and the text is the dataset name of
          // the first entry in that key's list.
          textDatasetEdit00 = new DialogTextItemEdit();
          textDatasetEdit00_Label = NLS.bind(Messages.NewBuilderLanguageWizardPage01Def_Label_Dataset, ddName);
      	  // Reads entry 0 only, so every non-resource key's list must hold at least one entry.
      	  textDatasetEdit00_Text = getOurDefaults().getStep().getDatasets().get(ddName).get(0).getDataset();
    	    textDatasetEdit00_HelpLbl = Messages.NewBuilderLanguageWizardPage01Def_HelpLbl_Dataset;
    	    textDatasetEdit00_HelpTxt = Messages.NewBuilderLanguageWizardPage01Def_HelpTxt_Dataset;
    	    // alignTable is set on every dataset field, in all eight cases.
    	    textDatasetEdit00.alignTable = true; 
    	    
    	    /*
    	     *  add action for dataset definition dialog
    	     */
  	      textDatasetEdit00.slnrb = new SelectionAdapter(){
  	        @Override
  	        public void widgetSelected(SelectionEvent event) 
  	        {
  	          // Edits a deep EMF copy, so changes made in the dialog do not reach the stored
  	          // definition unless OK is pressed. The lookup runs at click time, so it reads
  	          // whatever definition the step holds then.
  	          IDataSetDefinition dsdef = (IDataSetDefinition) EcoreUtil.copy((EObject) getOurDefaults().getStep().getDatasets()
  	              .get(ddName).get(0).getDsdef());
  	          /*
  	           *  open dataset definition dialog
  	           */
  	          ImporterDatasetDefinitionDialog dialog = new ImporterDatasetDefinitionDialog(
  	              getShell(),
  	              Messages.ImporterDatasetDefinitionDialog_Title,
  		    			  dsdef,
  		    			  getOurWizard().getConfiguration()
  		    			);
  	          //when OK set dataset definition
  	          if (dialog.open() == Window.OK)
  	          {
  	            // Only on OK is the edited copy written back to the first entry for this DD name.
  	            // Cancel leaves the original definition as it was.
  	            getOurDefaults().getStep().getDatasets().get(ddName).get(0).setDsdef(dsdef);
  	          }
  	        }
  	      };
  	      // Without this break, control would fall into case 1 and overwrite slot 01 with this
  	      // same DD name.
  	      break;
        }  
        case 1:  
        {        
          // Slot 01, built exactly as slot 00 but on the textDatasetEdit01 fields, for the second
          // non-resource key.
          textDatasetEdit01 = new DialogTextItemEdit();
          textDatasetEdit01_Label = NLS.bind(Messages.NewBuilderLanguageWizardPage01Def_Label_Dataset, ddName);
      	  textDatasetEdit01_Text = getOurDefaults().getStep().getDatasets().get(ddName).get(0).getDataset();
    	    textDatasetEdit01_HelpLbl = Messages.NewBuilderLanguageWizardPage01Def_HelpLbl_Dataset;
    	    textDatasetEdit01_HelpTxt = Messages.NewBuilderLanguageWizardPage01Def_HelpTxt_Dataset;
    	    textDatasetEdit01.alignTable = true; 
    	    
    	    /*
    	     *  add action for dataset definition dialog
    	     */
  	      textDatasetEdit01.slnrb = new SelectionAdapter(){
  	        @Override
  	        public void widgetSelected(SelectionEvent event) 
  	        {
  	          // The handler captures ddName from this loop pass, so each button edits its own DD
  	          // entry.
  	          IDataSetDefinition dsdef = (IDataSetDefinition) EcoreUtil.copy((EObject) getOurDefaults().getStep().getDatasets()
  	              .get(ddName).get(0).getDsdef());
  	          /*
  	           *  open dataset definition dialog
  	           */
  	          ImporterDatasetDefinitionDialog dialog = new ImporterDatasetDefinitionDialog(
  	              getShell(),
  	              Messages.ImporterDatasetDefinitionDialog_Title,
  		    			  dsdef,
  		    			  getOurWizard().getConfiguration()
  		    			);
  	          //when OK set dataset definition
  	          if (dialog.open() == Window.OK)
  	          {
  	            getOurDefaults().getStep().getDatasets().get(ddName).get(0).setDsdef(dsdef);
  	          }
  	        }
  	      };
  	      break;
        }
        case 2:  
        {
          // Slot 02, same pattern for the third non-resource key.
          textDatasetEdit02 = new DialogTextItemEdit();
          textDatasetEdit02_Label = NLS.bind(Messages.NewBuilderLanguageWizardPage01Def_Label_Dataset, ddName);
      	  textDatasetEdit02_Text = getOurDefaults().getStep().getDatasets().get(ddName).get(0).getDataset();
    	    textDatasetEdit02_HelpLbl = Messages.NewBuilderLanguageWizardPage01Def_HelpLbl_Dataset;
    	    textDatasetEdit02_HelpTxt = Messages.NewBuilderLanguageWizardPage01Def_HelpTxt_Dataset;
    	    textDatasetEdit02.alignTable = true; 
    	    
    	    /*
    	     *  add action for dataset definition dialog
    	     */
  	      textDatasetEdit02.slnrb = new SelectionAdapter(){
  	        @Override
  	        public void widgetSelected(SelectionEvent event) 
  	        {
  	          IDataSetDefinition dsdef = (IDataSetDefinition) EcoreUtil.copy((EObject) getOurDefaults().getStep().getDatasets()
  	              .get(ddName).get(0).getDsdef());
  	          /*
  	           *  open dataset definition dialog
  	           */
  	          ImporterDatasetDefinitionDialog dialog = new ImporterDatasetDefinitionDialog(
  	              getShell(),
  	              Messages.ImporterDatasetDefinitionDialog_Title,
  		    			  dsdef,
  		    			  getOurWizard().getConfiguration()
  		    			);
  	          //when OK set dataset definition
  	          if (dialog.open() == Window.OK)
  	          {
  	            getOurDefaults().getStep().getDatasets().get(ddName).get(0).setDsdef(dsdef);
  	          }
  	        }
  	      };
  	      break;
        }
        case 3:  
        {
          // Slot 03, same pattern for the fourth non-resource key.
          textDatasetEdit03 = new DialogTextItemEdit();
          textDatasetEdit03_Label = NLS.bind(Messages.NewBuilderLanguageWizardPage01Def_Label_Dataset, ddName);
      	  textDatasetEdit03_Text = getOurDefaults().getStep().getDatasets().get(ddName).get(0).getDataset();
    	    textDatasetEdit03_HelpLbl = Messages.NewBuilderLanguageWizardPage01Def_HelpLbl_Dataset;
    	    textDatasetEdit03_HelpTxt = Messages.NewBuilderLanguageWizardPage01Def_HelpTxt_Dataset;
    	    textDatasetEdit03.alignTable = true; 

    	    /*
    	     *  add action for dataset definition dialog
    	     */
  	      textDatasetEdit03.slnrb = new SelectionAdapter(){
  	        @Override
  	        public void widgetSelected(SelectionEvent event) 
  	        {
  	          IDataSetDefinition dsdef = (IDataSetDefinition) EcoreUtil.copy((EObject) getOurDefaults().getStep().getDatasets()
  	              .get(ddName).get(0).getDsdef());
  	          /*
  	           *  open dataset definition dialog
  	           */
  	          ImporterDatasetDefinitionDialog dialog = new ImporterDatasetDefinitionDialog(
  	              getShell(),
  	              Messages.ImporterDatasetDefinitionDialog_Title,
  		    			  dsdef,
  		    			  getOurWizard().getConfiguration()
  		    			);
  	          //when OK set dataset definition
  	          if (dialog.open() == Window.OK)
  	          {
  	            getOurDefaults().getStep().getDatasets().get(ddName).get(0).setDsdef(dsdef);
  	          }
  	        }
  	      };
  	      break;
        }
        case 4:  
        {
          // Slot 04, same pattern for the fifth non-resource key.
          textDatasetEdit04 = new DialogTextItemEdit();
          textDatasetEdit04_Label = NLS.bind(Messages.NewBuilderLanguageWizardPage01Def_Label_Dataset, ddName);
      	  textDatasetEdit04_Text = getOurDefaults().getStep().getDatasets().get(ddName).get(0).getDataset();
    	    textDatasetEdit04_HelpLbl = Messages.NewBuilderLanguageWizardPage01Def_HelpLbl_Dataset;
    	    textDatasetEdit04_HelpTxt = Messages.NewBuilderLanguageWizardPage01Def_HelpTxt_Dataset;
    	    textDatasetEdit04.alignTable = true; 

    	    /*
    	     *  add action for dataset definition dialog
    	     */
  	      textDatasetEdit04.slnrb = new SelectionAdapter(){
  	        @Override
  	        public void widgetSelected(SelectionEvent event) 
  	        {
  	          IDataSetDefinition dsdef = (IDataSetDefinition) EcoreUtil.copy((EObject) getOurDefaults().getStep().getDatasets()
  	              .get(ddName).get(0).getDsdef());
  	          /*
  	           *  open dataset definition dialog
  	           */
  	          ImporterDatasetDefinitionDialog dialog = new ImporterDatasetDefinitionDialog(
  	              getShell(),
  	              Messages.ImporterDatasetDefinitionDialog_Title,
  		    			  dsdef,
  		    			  getOurWizard().getConfiguration()
  		    			);
  	          //when OK set dataset definition
  	          if (dialog.open() == Window.OK)
  	          {
  	            getOurDefaults().getStep().getDatasets().get(ddName).get(0).setDsdef(dsdef);
  	          }
  	        }
  	      };
  	      break;
        }
        case 5:  
        {
          // Slot 05, same pattern for the sixth non-resource key.
          textDatasetEdit05 = new DialogTextItemEdit();
          textDatasetEdit05_Label = NLS.bind(Messages.NewBuilderLanguageWizardPage01Def_Label_Dataset, ddName);
      	  textDatasetEdit05_Text = getOurDefaults().getStep().getDatasets().get(ddName).get(0).getDataset();
    	    textDatasetEdit05_HelpLbl = Messages.NewBuilderLanguageWizardPage01Def_HelpLbl_Dataset;
    	    textDatasetEdit05_HelpTxt = Messages.NewBuilderLanguageWizardPage01Def_HelpTxt_Dataset;
    	    textDatasetEdit05.alignTable = true; 

    	    /*
    	     *  add action for dataset definition dialog
    	     */
  	      textDatasetEdit05.slnrb = new SelectionAdapter(){
  	        @Override
  	        public void widgetSelected(SelectionEvent event) 
  	        {    	          
  	          IDataSetDefinition dsdef = (IDataSetDefinition) EcoreUtil.copy((EObject) getOurDefaults().getStep().getDatasets()
  	              .get(ddName).get(0).getDsdef());
  	          /*
  	           *  open dataset definition dialog
  	           */
  	          ImporterDatasetDefinitionDialog dialog = new ImporterDatasetDefinitionDialog(
  	              getShell(),
  	              Messages.ImporterDatasetDefinitionDialog_Title,
  		    			  dsdef,
  		    			  getOurWizard().getConfiguration()
  		    			);
  	          //when OK set dataset definition
  	          if (dialog.open() == Window.OK)
  	          {
  	            getOurDefaults().getStep().getDatasets().get(ddName).get(0).setDsdef(dsdef);
  	          }
  	        }
  	      };
  	      break;
        }
        case 6:  
        {
          // Slot 06, same pattern for the seventh non-resource key.
          textDatasetEdit06 = new DialogTextItemEdit();
          textDatasetEdit06_Label = NLS.bind(Messages.NewBuilderLanguageWizardPage01Def_Label_Dataset, ddName);
      	  textDatasetEdit06_Text = getOurDefaults().getStep().getDatasets().get(ddName).get(0).getDataset();
    	    textDatasetEdit06_HelpLbl = Messages.NewBuilderLanguageWizardPage01Def_HelpLbl_Dataset;
    	    textDatasetEdit06_HelpTxt = Messages.NewBuilderLanguageWizardPage01Def_HelpTxt_Dataset;
    	    textDatasetEdit06.alignTable = true; 

    	    /*
    	     *  add action for dataset definition dialog
    	     */
  	      textDatasetEdit06.slnrb = new SelectionAdapter(){
  	        @Override
  	        public void widgetSelected(SelectionEvent event) 
  	        {
  	          IDataSetDefinition dsdef = (IDataSetDefinition) EcoreUtil.copy((EObject) getOurDefaults().getStep().getDatasets()
  	              .get(ddName).get(0).getDsdef());
  	          /*
  	           *  open dataset definition dialog
  	           */
  	          ImporterDatasetDefinitionDialog dialog = new ImporterDatasetDefinitionDialog(
  	              getShell(),
  	              Messages.ImporterDatasetDefinitionDialog_Title,
  		    			  dsdef,
  		    			  getOurWizard().getConfiguration()
  		    			);
  	          //when OK set dataset definition
  	          if (dialog.open() == Window.OK)
  	          {
  	            getOurDefaults().getStep().getDatasets().get(ddName).get(0).setDsdef(dsdef);
  	          }
  	        }
  	      };
  	      break;
        }
        case 7:  
        {
          // Slot 07 is the last slot; adding more DD fields needs a new case here and matching
          // fields in the parent class.
          textDatasetEdit07 = new DialogTextItemEdit();
          textDatasetEdit07_Label = NLS.bind(Messages.NewBuilderLanguageWizardPage01Def_Label_Dataset, ddName);
      	  textDatasetEdit07_Text = getOurDefaults().getStep().getDatasets().get(ddName).get(0).getDataset();
    	    textDatasetEdit07_HelpLbl = Messages.NewBuilderLanguageWizardPage01Def_HelpLbl_Dataset;
    	    textDatasetEdit07_HelpTxt = Messages.NewBuilderLanguageWizardPage01Def_HelpTxt_Dataset;
    	    textDatasetEdit07.alignTable = true; 

    	    /*
    	     *  add action for dataset definition dialog
    	     */
  	      textDatasetEdit07.slnrb = new SelectionAdapter(){
  	        @Override
  	        public void widgetSelected(SelectionEvent event) 
  	        {
  	          IDataSetDefinition dsdef = (IDataSetDefinition) EcoreUtil.copy((EObject) getOurDefaults().getStep().getDatasets()
  	              .get(ddName).get(0).getDsdef());
  	          /*
  	           *  open dataset definition dialog
  	           */
  	          ImporterDatasetDefinitionDialog dialog = new ImporterDatasetDefinitionDialog(
  	              getShell(),
  	              Messages.ImporterDatasetDefinitionDialog_Title,
  		    			  dsdef,
  		    			  getOurWizard().getConfiguration()
  		    			);
  	          //when OK set dataset definition
  	          if (dialog.open() == Window.OK)
  	          {
  	            getOurDefaults().getStep().getDatasets().get(ddName).get(0).setDsdef(dsdef);
  	          }
  	        }
  	      };
  	      break;
        }
        } 
        
        // Incremented only after a non-resource key has been placed; skipped keys never reach this
        // line because of the continue above.
        count++;
		  }
		}
		
	  // Holds the same identifier that getHelpContext returns.
	  helpContextId = "com.ibm.team.enterprise.systemdefinition.ui.wizard_zbuilder_language_def"; //$NON-NLS-1$

		// Runs last, after all item fields are set, including when the step is null and no dataset
		// fields were assigned.
		super.createControl(parent);
	}
	
	
	
	public final String getOptionOther() 
	{
		// Returns an empty string until the text widget exists, so callers can use it before
		// createControl has run. Otherwise the text is trimmed, so "  X " yields "X".
		return textOptions00 !=null && textOptions00.item != null ? textOptions00.item.getText().trim() : ""; //$NON-NLS-1$
	}
	
	public final List<IImporterDataset> getTasklib() 
	{
	  // Returns the current list reference; after reset it is the list from a new
	  // getResourceTasklib() call, not the one from createControl.
	  return tableDatasets01;
	}

	@Override
	public final IImporterStepDef getOurDefaults() {
		// Unchecked cast, so the inherited defaults must hold an IImporterStepDef or every call
		// here throws ClassCastException.
		return (IImporterStepDef)defaults;
	}

	@Override
	public final void reset() {

		// Restores the snapshot into the defaults before the widgets are refreshed below, so they
		// show the backed-up values. When no backup exists, the current defaults are shown.
		if (datasetResetMap != null) resetDatasets();

		// startReset and endReset bracket the widget updates.
		startReset();

		// Widgets exist only after createControl; before that, only the defaults are restored.
		if (created) 
		{
		  // textOptions00.item is dereferenced without a null check, so this relies on created
		  // meaning the widget was built.
		  textOptions00.item.setText(getOurDefaults().getOptionOther());
		  // Takes a new list from the restored defaults and rebinds the viewer to it, so the table
		  // and getTasklib() return the same list.
		  tableDatasets01 = getOurDefaults().getResourceTasklib(); 
		  tableDataset01.viewer.setInput(tableDatasets01);
		  tableDataset01.viewer.refresh();
		}

		endReset();
	}

	/*
	 * resetDatasets() - reset modified datasets
	 */
	private void resetDatasets()
	{
		// Takes the two snapshot maps from the inherited DatasetResetMap, keyed by dialog item.
		Map<IDialogItem, List<IImporterDataset>> tableDatasets = datasetResetMap.getTables();
		// The task-library rows are copied again on restore, so later edits to the defaults never
		// touch the snapshot and reset can be used more than once.
		Map<IDialogItem, String> datasets = datasetResetMap.getDatasets();
		
		//reset tables
    getOurDefaults().setResourceTasklib(tableDatasets.get(tableDataset01).stream().map(d -> d.copy(d))
        .collect(Collectors.toList()));
    //reset other options dataset
    getOurDefaults().setOptionOther(datasets.get(textOptions00));
	}
	
	/*
	 * update datasets
	 */
	@Override
	protected void updateDatasets()
	{
	  // Writes the trimmed widget text into the defaults; it gives "" if the widget is missing,
	  // which would clear the stored option.
	  getOurDefaults().setOptionOther(getOptionOther());
	}
	
	/*
	 * backupDefaults() - store datasets for reset pushbutton
	 */
	@Override
	protected void backupDefaults()
	{
	  // Snapshots only once: later calls do nothing, so reset always returns to the values seen at
	  // the first backup.
	  if (datasetResetMap == null)
	  {
  		// Created lazily here; resetDatasets runs only after this map exists.
  		datasetResetMap = new DatasetResetMap();
  		
  		// Each row is stored as its own copy, so later edits to the live task-library list do not
  		// change the backed-up rows.
  		datasetResetMap.put(tableDataset01, getOurDefaults().getResourceTasklib().stream()
        .map(d -> d.copy(d)).collect(Collectors.toList()));
  		// Strings cannot be changed, so the option text is stored as it is, with no copy.
  		datasetResetMap.put(textOptions00, getOurDefaults().getOptionOther());
	  }
	}
}
