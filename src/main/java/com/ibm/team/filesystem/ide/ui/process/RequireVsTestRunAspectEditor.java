/*
 * Edits a process aspect in which the user picks a unit test tool, either MSTest or NUnit, and
 * enters its home, a test file and arguments, all saved into a memento child. init builds the
 * static tool table. restoreState then looks the stored tool up by id. createControl builds the
 * widgets and hands updateUI to DisplayHelper.asyncExec to fill them. Edits mark the editor dirty
 * and revalidate, and saveState copies widget text back into the selected tool before writing it.
 * init must run before restoreState, because the lookup reads the table, and createControl must
 * run before saveState, because saveState reads the text fields.
 */
package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.process.internal.rcp.ui.DisplayHelper;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.internal.ide.ui.editors.form.util.MessageBox;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

@SuppressWarnings("restriction")
public class RequireVsTestRunAspectEditor extends OperationDetailsAspectEditor {

	private static final String MSTEST="MSTest";
	private static final String NUNIT="NUnit";
	private static final String TOOL_INFO= "toolinfo";
	private static final String TOOL_ID= "id";
	private static final String TOOL_HOME= "home";
	private static final String TEST_FILE= "testfile";
	private static final String ARGUMENTS = "arguments";
	/**
	 * Memento keys; COMPONENTS is always written as an empty string by save and is never read back
	 * by readFrom.
	 */
	private static final String COMPONENTS = "components";
	
	private static final String EMPTY = "";
	
	/**
	 * Currently chosen tool, always an entry of fAnalysisTools itself rather than a copy; stays
	 * null until restoreState finds a stored id or the combo is used, and validation reports an
	 * error while it is null.
	 */
	private UnitTestToolData fUnitTestTool;
	
	/**
	 * Static, so every editor instance shares one table and each init replaces it; tool data
	 * objects in it carry the last values set on them.
	 */
	private static UnitTestToolData[] fAnalysisTools;
	
	private Combo fToolCombo;
	private Text fToolHomeField;
    private Text fTestFileField;
	private Text fToolArgumentsField;
	private ControlDecoration fTestSuiteDecoration;
	private MessageBox fMessageBox;
    /**
     * Set while updateUI pushes values into widgets, so the ModifyListeners fired by setText do
     * not mark the editor dirty.
     */
    private boolean fSettingInput;
    
	/**
	 * One selectable tool: a display name and id that never change, plus editable home, test file
	 * and arguments; fTestFile also starts null.
	 */
	private static class UnitTestToolData {
		private String fToolName;
		private String fToolId;
		private String fToolHome;
		private String fArguments;
		private String fTestFile;
	
		public UnitTestToolData(String toolName, String toolId) {
			fToolName = toolName;
			fToolId = toolId;
			fToolHome = null;
			fArguments = null;
		}

		public String getArguments() {
			return fArguments;
		}
		
		public void setArguments(String arguments) {
			fArguments = arguments;
		}
		
		public String getToolHome() {
			return fToolHome;
		}

		public void setToolHome(String toolHome) {
			fToolHome = toolHome;
		}

		public String getToolName() {
			return fToolName;
		}

		public String getToolId() {
			return fToolId;
		}
		
		public void setTestFile(String testFile) {
			fTestFile = testFile;
		}
		
		public String getTestFile() {
			return fTestFile;
		}
		
		/**
		 * Adds a TOOL_INFO child holding the id and the three values, writing null values as empty
		 * strings through getValue; returns true in every case.
		 */
		public boolean save(IMemento parentMemento) {
			IMemento tagMemento = parentMemento.createChild(TOOL_INFO);
			tagMemento.putString(TOOL_ID, getToolId());
			tagMemento.putString(TOOL_HOME, getValue(getToolHome()));
			tagMemento.putString(TEST_FILE, getValue(getTestFile()));
			tagMemento.putString(ARGUMENTS, getValue(getArguments()));
			tagMemento.putString(COMPONENTS, EMPTY);
			return true;
		}

        /**
         * Returns null when the memento has no TOOL_INFO child or its id matches no table entry;
         * otherwise it sets the stored values onto the matching shared table entry and returns
         * that entry.
         */
        public static UnitTestToolData readFrom(IMemento memento) {
        	UnitTestToolData toolData = null;
			IMemento tagMemento = memento.getChild(TOOL_INFO);
			if (tagMemento != null) {
				toolData = getToolDataById(tagMemento.getString(TOOL_ID));
				if (toolData != null) {
					toolData.setToolHome(tagMemento.getString(TOOL_HOME));
					toolData.setTestFile(tagMemento.getString(TEST_FILE));
					toolData.setArguments(tagMemento.getString(ARGUMENTS));
				}
			}
			return toolData;
        }
        
		/**
		 * Maps the tools to their display names in array order, e.g. the two built-in tools give
		 * MSTest and NUnit; returns null for a null or empty array.
		 */
		public static String[] getToolNames(UnitTestToolData[] analysisTools) {
			if (analysisTools != null && analysisTools.length > 0) {
				String[] tools = new String[analysisTools.length];
				
				for (int i = 0; i < analysisTools.length; i++) {
					tools[i] = analysisTools[i].getToolName();
				}				
			    return tools;
			}
			
			return null;		
		}

		private static String getValue(String value) {
			return (value != null) ? value : EMPTY;			
		}

	}

	
    /**
     * Rebuilds the shared tool table on every init, which drops any values restored into the
     * previous table's entries.
     */
    public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
		super.init(site, inputAspect);
		fAnalysisTools=getAnalysisTools();
	}

	public void restoreState(IMemento memento) {
		fUnitTestTool = UnitTestToolData.readFrom(memento);
	}

	/**
	 * Pulls the current text of all three fields into the selected tool before saving; returns
	 * false and writes nothing when no tool is selected.
	 */
	public boolean saveState(IMemento memento) {
		
		if (fUnitTestTool != null) {
			fUnitTestTool.setToolHome(fToolHomeField.getText());
			fUnitTestTool.setArguments(fToolArgumentsField.getText());
			fUnitTestTool.setTestFile(fTestFileField.getText());
			return fUnitTestTool.save(memento);
		}
		
		return false;
	}

	public void createControl(Composite parent, FormToolkit toolkit) {
		
		GridLayoutFactory.fillDefaults().spacing(10, 8).numColumns(1).applyTo(parent);
		
		Label heading = toolkit.createLabel(parent, Messages.RequireVsTestRunAspectEditor_0);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(heading);
		heading.setFont(getBoldFont());

		Composite body = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(body);
		GridLayoutFactory.fillDefaults().spacing(10, 8).numColumns(2).applyTo(body);

		Label label = toolkit.createLabel(body, Messages.RequireVsTestRunAspectEditor_1);
		GridDataFactory.fillDefaults().applyTo(label);

        // Read-only, and filled in table order, so a selection index is also an index into
        // fAnalysisTools.
        fToolCombo = new Combo(body, SWT.DROP_DOWN | SWT.READ_ONLY);
        GridDataFactory.fillDefaults().applyTo(fToolCombo);
        // Marker beside the combo that validation switches between the required and error images.
        fTestSuiteDecoration = new ControlDecoration(fToolCombo,
                SWT.TOP | SWT.LEFT);
        fToolCombo.setItems(getToolLabels());
        fToolCombo.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                // Selecting a tool swaps in a different shared entry, so values typed while
                // another tool was selected stay with that earlier entry.
                fUnitTestTool = getToolDataByIndex(fToolCombo.getSelectionIndex());
                setEditorDirty();
            }
        });
        
		label = toolkit.createLabel(body, Messages.RequireVsTestRunAspectEditor_2);
		GridDataFactory.fillDefaults().applyTo(label);

		fToolHomeField = toolkit.createText(body, EMPTY, SWT.BORDER | SWT.SINGLE);
		fToolHomeField.setToolTipText(Messages.RequireVsTestRunAspectEditor_4);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fToolHomeField);
		fToolHomeField.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				setEditorDirty();
			}
		});
		
        label = toolkit.createLabel(body, Messages.RequireVsTestRunAspectEditor_8);
        GridDataFactory.fillDefaults().applyTo(label);

        fTestFileField = toolkit.createText(body, EMPTY, SWT.BORDER | SWT.SINGLE);
        fTestFileField.setToolTipText(Messages.RequireVsTestRunAspectEditor_9);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(fTestFileField);
        fTestFileField.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                setEditorDirty();
            }
        });        
		
		label = toolkit.createLabel(body, Messages.RequireVsTestRunAspectEditor_3);
		GridDataFactory.fillDefaults().applyTo(label);

		fToolArgumentsField =  toolkit.createText(body, EMPTY, SWT.BORDER | SWT.SINGLE);
		fToolArgumentsField.setToolTipText(Messages.RequireVsTestRunAspectEditor_5);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fToolArgumentsField);
		fToolArgumentsField.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				setEditorDirty();
			}
		});			
		
		fMessageBox = new MessageBox();
		Composite messageBoxControl = fMessageBox.createControl(parent, toolkit, this);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(messageBoxControl);

		// Filling the widgets from fUnitTestTool and the first validation happen later through
		// this runnable, not inline during createControl.
		DisplayHelper.asyncExec(messageBoxControl, new Runnable() {
			public void run() {
				updateUI();
			}
		});
	}

	public void dispose() {
	}

	/**
	 * Copies the selected tool into the widgets and then validates; the flag is reset in finally
	 * so a failed setText cannot leave dirty tracking off.
	 */
	public void updateUI() {
	    fSettingInput = true;
	    try {
	       	if (fUnitTestTool != null) {
	    	    fToolCombo.select(getIndexForToolData(fUnitTestTool.getToolId()));
				fToolHomeField.setText(fUnitTestTool.getToolHome());
				fToolArgumentsField.setText(fUnitTestTool.getArguments());
				fTestFileField.setText(fUnitTestTool.getTestFile());
			}
			
			validateData();
	    } finally {
	        fSettingInput = false;
	    }
	}

	/**
	 * Shared by the combo and all three text fields; while updateUI is writing, it neither marks
	 * dirty nor revalidates.
	 */
	private void setEditorDirty() {
		if (! fSettingInput) {
			setDirty();
			validateData();
		}
	}

	/**
	 * Clears the message box only when the tool check passes; on failure validateTool has already
	 * shown its error.
	 */
	private void validateData() {
		if (validateTool()) {
			fMessageBox.clearMessage();
		}
	}
	
	/**
	 * The only rule is that a tool is selected; either way the decoration is first reset, then set
	 * to the error image with a message if none is chosen.
	 */
	private boolean validateTool() {
		if (fUnitTestTool == null) {
			clearValidations();
			setValidationMessage(true, fTestSuiteDecoration, true, Messages.RequireVsTestRunAspectEditor_7);
			return false;
		}
		clearValidations();
		return true;
	}
	
	private void clearValidations() {
		setValidationMessage(true, fTestSuiteDecoration, true, null);
	}
	
	/**
	 * A non-null msg shows the error image, and also the message box text when setErrorMessage is
	 * true; a null msg resets the decoration through clearDecoration.
	 */
	private void setValidationMessage(boolean required, ControlDecoration decoration, boolean setErrorMessage, String msg) {
		if (msg != null) {
			if (setErrorMessage) {
				fMessageBox.setErrorMessage(msg);
			}
			decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
		} else {
		    clearDecoration(decoration, required);
		}
	}

	/**
	 * With required true the field shows the required marker instead of nothing; every call in
	 * this class passes true.
	 */
	private void clearDecoration(ControlDecoration decoration, boolean required) {
	    if (required) {
	        decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
	    } else {
	    	decoration.hide();
	        decoration.setImage(null);
	        decoration.show();
	    }
	}
	
	/**
	 * Relies on combo items and fAnalysisTools sharing one order.
	 */
	private static UnitTestToolData getToolDataByIndex(int index) {
		return fAnalysisTools[index];
	}

	/**
	 * Returns the first entry whose id equals the given one, or null when none matches, including
	 * for a null id.
	 */
	private static UnitTestToolData getToolDataById(String id) {
		for (int i=0; i < fAnalysisTools.length; i++) {
			if (fAnalysisTools[i].getToolId().equals(id)) {
				return fAnalysisTools[i];
			} 
		}	  
		return null;
	}

	/**
	 * Same search as getToolDataById but yields the position, or -1 when the id is unknown.
	 */
	private static int getIndexForToolData(String id)  {
		for (int i=0; i < fAnalysisTools.length; i++) {
			if (fAnalysisTools[i].getToolId().equals(id)) {
				return i;
			} 
		}	  
		return -1;
	}
 
	private String[] getToolLabels() {
		return UnitTestToolData.getToolNames(fAnalysisTools);
	}

	/**
	 * Array order sets the combo order and therefore the selection indices.
	 */
	private UnitTestToolData[] getAnalysisTools() {

		UnitTestToolData[] tools = new UnitTestToolData[2];

		tools[0] = new UnitTestToolData(MSTEST, "com.ibm.team.scm.vsclient.mstest"); //$NON-NLS-1$
		tools[1] = new UnitTestToolData(NUNIT, "com.ibm.team.scm.vsclient.nunit"); //$NON-NLS-1$

		return tools;
	}

	/**
	 * Bold variant of the JFace default font, used for the heading label.
	 */
	private Font getBoldFont() {
		return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
	}

}
