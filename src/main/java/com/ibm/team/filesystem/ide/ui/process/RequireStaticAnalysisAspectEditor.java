/*
 * Builds the form for a process rule that requires a static analysis run, letting the user pick
 * one of two built-in tools and edit its name, home directory, command, arguments and excluded
 * projects. init fills a static table of tool descriptors, and restoreState looks the stored tool
 * id up in that table, so init has to run before restoreState. createControl builds the widgets
 * and defers updateUI, which copies the selected tool into the fields and validates. User edits
 * mark the editor dirty and revalidate, and saveState copies the fields back into the tool and
 * writes them to a memento.
 */
package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.process.internal.rcp.ui.DisplayHelper;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;
import com.ibm.team.process.ide.ui.ProcessAspect;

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

public class RequireStaticAnalysisAspectEditor extends OperationDetailsAspectEditor {

	/**
	 * Memento keys: one "toolinfo" child holds the tool id plus one string per editable field.
	 */
	private static final String TOOL_INFO = "toolinfo"; //$NON-NLS-1$
	private static final String TOOL_ID = "id"; //$NON-NLS-1$
	private static final String TOOL_NAME = "name"; //$NON-NLS-1$
	private static final String TOOL_HOME = "home"; //$NON-NLS-1$
	private static final String TOOL_CMD = "command"; //$NON-NLS-1$
	private static final String ARGUMENTS = "arguments"; //$NON-NLS-1$
	private static final String EXCLUDE_PROJECTS = "excludeprojects"; //$NON-NLS-1$
	private static final String EMPTY = ""; //$NON-NLS-1$
	/**
	 * Default command given to the FxCop entry in getAnalysisTools.
	 */
	private static final String FXCOP_CMD = "FxCopCmd.exe"; //$NON-NLS-1$

	/**
	 * Null until restoreState finds a stored tool or the user picks one in the combo; while null,
	 * validation reports an error on the combo.
	 */
	private ToolData fAnalysisTool;
	/**
	 * Static, so every instance shares one table, and each init replaces it with fresh entries.
	 */
	private static ToolData [] fAnalysisTools;
	private Combo fToolCombo;	
	private Text fToolNameField;
	private Text fToolHomeField;
	private Text fToolCmdField;
	private Text fToolArgumentsField;
	private Text fExcludeProjectsField;
	/**
	 * Decoration on the tool combo that shows the error image when no tool is selected.
	 */
	private ControlDecoration fTestSuiteDecoration;
    private ControlDecoration fToolCommandDecoration;
    private com.ibm.team.process.internal.ide.ui.editors.form.util.MessageBox fMessageBox;
	/**
	 * True while updateUI writes the fields, so the modify listeners neither dirty the editor nor
	 * revalidate.
	 */
	private boolean fSettingInput;
	
	/**
	 * One analysis tool: a fixed id and base name plus the user-editable settings that are stored
	 * in the memento.
	 */
	private static class ToolData {
		private String fToolName;
		private String fToolId;
		private String fDisplayName;
		private String fToolHome;
		private String fToolCmd;
		private String fArguments;
		private String fExcludedProjects;
		
		/**
		 * Display name, home and arguments start null, and excluded projects is never set here, so
		 * it is also null.
		 */
		public ToolData(String toolName, String toolId, String toolCmd) 
		{
			super();
			fToolName = toolName;
			fToolId = toolId;
			fToolCmd = toolCmd;
			fDisplayName = null;
			fToolHome = null;
			fArguments = null;
		}

		public String getArguments() {
			return fArguments;
		}

		public void setArguments(String fArguments) {
			this.fArguments = fArguments;
		}

		public String getToolHome() {
			return fToolHome;
		}

		public String getToolCmd() {
			return fToolCmd;
		}

		public void setToolHome(String fToolHome) {
			this.fToolHome = fToolHome;
		}

		public void setToolCommand(String fToolCmd) {
			this.fToolCmd = fToolCmd;
		}

		public String getToolName() {
			return fToolName;
		}

		public String getToolId() {
			return fToolId;
		}

		public void setDisplayName(String displayName) {
			fDisplayName = displayName;
		}
		
		/**
		 * Falls back to the base tool name when no display name is set or it is blank, so a stored
		 * name of "  " shows the tool's own name.
		 */
		public String getDisplayName() {
			if (fDisplayName == null || fDisplayName.trim().length()==0)
				return fToolName;
			return fDisplayName;
		}

		public void setExcludedProjects(String excludedProjects) {
			fExcludedProjects = excludedProjects;
		}
		
		public String getExcludedProjects() {
			return fExcludedProjects;
		}

		/**
		 * Null fields become empty strings, and the display name goes under the "name" key so
		 * readFrom restores it as the display name; the result is always true.
		 */
		public boolean save(IMemento memento) {
	        IMemento tagMemento = memento.createChild(TOOL_INFO);
			tagMemento.putString(TOOL_ID, getToolId());
			tagMemento.putString(TOOL_NAME, getValue(getDisplayName()));
			tagMemento.putString(TOOL_HOME, getValue(getToolHome()));
			tagMemento.putString(TOOL_CMD, getValue(getToolCmd()));
			tagMemento.putString(ARGUMENTS, getValue(getArguments()));
			tagMemento.putString(EXCLUDE_PROJECTS, getValue(getExcludedProjects()));
			return true;
		}

		/**
		 * Returns null when there is no "toolinfo" child or the id matches no table entry;
		 * otherwise it returns the table entry itself, overwritten with the stored values.
		 */
		public static ToolData readFrom(IMemento memento) {
			IMemento tagMemento = memento.getChild(TOOL_INFO);
			ToolData toolData = null;
			if (tagMemento != null) {
				toolData = RequireStaticAnalysisAspectEditor.getToolDataById(tagMemento.getString(TOOL_ID));
				if (toolData != null) {
					toolData.setDisplayName(tagMemento.getString(TOOL_NAME));
					toolData.setToolHome(tagMemento.getString(TOOL_HOME));
					toolData.setToolCommand(tagMemento.getString(TOOL_CMD));
					toolData.setArguments(tagMemento.getString(ARGUMENTS));
					toolData.setExcludedProjects(tagMemento.getString(EXCLUDE_PROJECTS));
				}
			}
			return toolData;
		}

		/**
		 * Names come out in table order, so combo item i is table entry i; a null or empty table
		 * gives null.
		 */
		public static String[] getToolNames(ToolData[] analysisTools) {
			String tools[] = null;
			if (analysisTools != null && analysisTools.length > 0) {
				tools = new String[analysisTools.length];
				for (int i=0; i< analysisTools.length; i++)
					tools[i] = analysisTools[i].getToolName();
			}
			return tools;
		}
		
		private static String getValue(String value) {
			return value != null ? value : EMPTY;
		}
	}
	
	
	/* (non-Javadoc)
	 * @see com.ibm.team.process.ide.ui.ProcessAspectEditor#init(com.ibm.team.process.ide.ui.IProcessAspectEditorSite, com.ibm.team.process.ide.ui.ProcessAspect)
	 */
	@Override
	public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
		super.init(site, inputAspect);
		// The table must exist before restoreState, because readFrom searches it by id.
		fAnalysisTools = getAnalysisTools();
	}

	@Override
	public void createControl(final Composite parent, FormToolkit toolkit) {

		// The parent holds the heading, the body and the message box in one column; the body pairs
		// labels and fields in two columns.
		GridLayoutFactory.fillDefaults().spacing(10,8).numColumns(1).applyTo(parent);
		Label heading = toolkit.createLabel(parent, Messages.RequireStaticAnalysisRunAspectEditor_0);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(heading);
		heading.setFont(getBoldFont());

		Composite body = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(body);
		GridLayoutFactory.fillDefaults().spacing(10,8).numColumns(2).applyTo(body);
		
		// Add tool selection combo
		Label label = toolkit.createLabel(body, Messages.RequireStaticAnalysisRunAspectEditor_1);
		GridDataFactory.fillDefaults().applyTo(label);
		// Read-only, so only the listed tools can be chosen.
		fToolCombo = new Combo(body, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().applyTo(fToolCombo);
		fTestSuiteDecoration = new ControlDecoration(fToolCombo, SWT.TOP | SWT.LEFT);

		fToolCombo.setItems(getAnalysisToolLabels());
		
		// Add Tool name field
		label = toolkit.createLabel(body, Messages.RequireStaticAnalysisRunAspectEditor_2);
		GridDataFactory.fillDefaults().applyTo(label);
		fToolNameField = toolkit.createText(body, EMPTY, SWT.BORDER | SWT.SINGLE);
		fToolNameField.setToolTipText(Messages.RequireStaticAnalysisRunAspectEditor_11);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fToolNameField);
		fToolNameField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setEditorDirty();
			}
		});
		
		fToolCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Selecting a tool switches to the table entry and resets the name field to its
				// base name, while the home, arguments and excluded-projects fields keep their
				// current text.
				fAnalysisTool = getToolDataByIndex(fToolCombo.getSelectionIndex());
				fToolNameField.setText(fAnalysisTool.getToolName());
				setToolCommand();
				setEditorDirty();
			}

			private void setToolCommand() {
		        // Only the FxCop id locks the command field: FxCop sets it to "FxCopCmd.exe"
		        // read-only, while the generic tool sets it empty and editable, which fails
		        // validation until the user fills it.
		        boolean isCustomTool = fAnalysisTool.getToolId().equals("com.ibm.team.scm.vsclient.fxcop"); //$NON-NLS-1$
				fToolCmdField.setEditable(!isCustomTool); 
				fToolCmdField.setText(fAnalysisTool.getToolCmd());
			}
		});
		
		// Add path to the tool
		label = toolkit.createLabel(body, Messages.RequireStaticAnalysisRunAspectEditor_3);
		GridDataFactory.fillDefaults().applyTo(label);
		fToolHomeField = toolkit.createText(body, EMPTY, SWT.BORDER | SWT.SINGLE);
		fToolHomeField.setToolTipText(Messages.RequireStaticAnalysisRunAspectEditor_12);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fToolHomeField);
		fToolHomeField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setEditorDirty();
			}
		});

		// Add Tool command field
		label = toolkit.createLabel(body, Messages.RequireStaticAnalysisRunAspectEditor_10);
		GridDataFactory.fillDefaults().applyTo(label);
		fToolCmdField = toolkit.createText(body, EMPTY, SWT.BORDER | SWT.SINGLE);
		fToolCmdField.setToolTipText(Messages.RequireStaticAnalysisRunAspectEditor_14);
		fToolCommandDecoration = new ControlDecoration(fToolCmdField, SWT.TOP | SWT.LEFT);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fToolCmdField);
		fToolCmdField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setEditorDirty();
			}
		});

		// Arguments to be passed to the tool
		label = toolkit.createLabel(body, Messages.RequireStaticAnalysisRunAspectEditor_4);
		GridDataFactory.fillDefaults().applyTo(label);
		fToolArgumentsField = toolkit.createText(body, EMPTY, SWT.BORDER | SWT.SINGLE);
		fToolArgumentsField.setToolTipText(Messages.RequireStaticAnalysisRunAspectEditor_15);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fToolArgumentsField);
		fToolArgumentsField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setEditorDirty();
			}
		});

		// Comma delimit projects excluded from analysis
		label = toolkit.createLabel(body, Messages.RequireStaticAnalysisRunAspectEditor_5);
		GridDataFactory.fillDefaults().applyTo(label);
		fExcludeProjectsField = toolkit.createText(body, EMPTY, SWT.BORDER | SWT.SINGLE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fExcludeProjectsField);
		fExcludeProjectsField.setToolTipText(Messages.RequireStaticAnalysisRunAspectEditor_6);
		fExcludeProjectsField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setEditorDirty();
			}
		});
		
        // Add the message box to consolidate error/warning and information messages
        fMessageBox = new com.ibm.team.process.internal.ide.ui.editors.form.util.MessageBox();
        // The message box goes into the parent under the body, so errors show below all fields.
        Composite c = fMessageBox.createControl(parent, toolkit, this);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(c);
 
		// Update the UI on the UI thread
		DisplayHelper.asyncExec(c, new Runnable() {
			public void run() {
				updateUI();
			}
		});
	}

	/**
	 * Update the UI based on the data
	 */
	public void updateUI() {
		// Set before the fields are written and reset in finally, so an exception cannot leave
		// later user edits ignored.
		fSettingInput = true;
		try {
			if (fAnalysisTool != null) {
				// getIndexForToolData returns -1 when the id is not in the table.
				fToolCombo.select(getIndexForToolData(fAnalysisTool.getToolId()));
				fToolNameField.setText(fAnalysisTool.getDisplayName());
				fToolHomeField.setText(fAnalysisTool.getToolHome());
				fToolCmdField.setText(fAnalysisTool.getToolCmd());
				fToolArgumentsField.setText(fAnalysisTool.getArguments());
				fExcludeProjectsField.setText(fAnalysisTool.getExcludedProjects());
			}
			// Runs even when no tool is set, so the missing-selection error shows as soon as the
			// form opens.
			validateData();
		} finally {
			fSettingInput = false;
		}
	}

	/**
	 * Dirty the editor if not programmatically setting the UI state
	 */
	private void setEditorDirty() {
		// Only real user edits reach setDirty; writes made by updateUI are skipped.
		if (!fSettingInput)
		{
			setDirty();
			validateData();
		}
	}

	public void restoreState(IMemento memento) {
		fAnalysisTool = ToolData.readFrom(memento);
	}

	/**
	 * Writes nothing and returns false when no tool is selected.
	 */
	public boolean saveState(IMemento memento) {
		if (fAnalysisTool != null)
		{
			// Field text is copied into the selected tool, which is also the shared table entry,
			// before it is written.
			fAnalysisTool.setDisplayName(fToolNameField.getText());
			fAnalysisTool.setToolHome(fToolHomeField.getText());
			fAnalysisTool.setToolCommand(fToolCmdField.getText());
			fAnalysisTool.setArguments(fToolArgumentsField.getText());
			fAnalysisTool.setExcludedProjects(fExcludeProjectsField.getText());
			return fAnalysisTool.save(memento);
		}
		return false;
	}

	public void dispose() {
	}

	
	private Font getBoldFont() {
		return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
	}

	private ToolData [] getAnalysisTools() {
		// Table order is FxCop then generic; that order fixes the combo indices, and the generic
		// tool starts with an empty command.
		ToolData fxCopTool = new ToolData(Messages.RequireStaticAnalysisRunAspectEditor_FxCopTool, "com.ibm.team.scm.vsclient.fxcop", FXCOP_CMD); //$NON-NLS-1$
		ToolData genericTool = new ToolData(Messages.RequireStaticAnalysisRunAspectEditor_Generic, "com.ibm.team.scm.vsclient.generic", EMPTY); //$NON-NLS-1$
		return new ToolData [] { fxCopTool, genericTool};
	}
	
	private String [] getAnalysisToolLabels() {
		return ToolData.getToolNames(fAnalysisTools);
	}

	
	/**
	 * Validate this editor
	 */
	private void validateData() {
		// The message box is cleared only on success; on failure validateTool has already posted
		// its error.
		if (validateTool()) {
			fMessageBox.clearMessage();
		}
	}

	/**
	 * Checks in order: no tool gives the combo error, then a blank command gives the command
	 * error; clearValidations runs first, so at most one decoration shows an error.
	 */
	private boolean validateTool() {
		if (fAnalysisTool == null)
		{
			clearValidations();
			setValidationMessage(true, fTestSuiteDecoration, true, Messages.RequireStaticAnalysisRunAspectEditor_7);
			return false;
		}
		else
		{
			if (!isValidStringValue(fToolCmdField.getText()))
			{
				clearValidations();
				setValidationMessage(true, fToolCommandDecoration, true, Messages.RequireStaticAnalysisRunAspectEditor_16);
				return false;
			}
		}
		clearValidations();
		return true;
	}

	/**
	 * Null, empty or whitespace-only text is invalid, so "   " fails.
	 */
	private boolean isValidStringValue(String sValue) {
		if (sValue == null || sValue.trim().length() < 1)
			return false;
		return true;
	}
	
	/**
	 * Resets both decorations to the required marker rather than hiding them.
	 */
	private void clearValidations() {
		setValidationMessage(true, fTestSuiteDecoration, true, null);
		setValidationMessage(true, fToolCommandDecoration, true, null);
	}
	
	/**
	 * A non-null message puts the error image on the decoration and, if setErrorMessage is true,
	 * in the message box; a null message clears the decoration, using required to pick the marker.
	 */
	private void setValidationMessage(boolean required, ControlDecoration decoration, boolean setErrorMessage, String msg) {
		if (msg != null)
		{
			if (setErrorMessage)
			{
				fMessageBox.setErrorMessage(msg);
			}
			decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
		} 
		else
		{
			clearDecoration(decoration, required);
		}
	}

	
	/**
	 * A required field keeps the required marker; otherwise the decoration is hidden, its image
	 * removed, and shown again empty.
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
	 * The index is a combo position, which matches the table because the combo items come from
	 * getToolNames in table order.
	 */
	private static ToolData getToolDataByIndex(int index) {
		return fAnalysisTools[index];
	}

	/**
	 * Linear search by id; returns null when nothing matches, including for a null id, because
	 * equals(null) is false.
	 */
	private static ToolData getToolDataById(String id) {
		for (int i=0; i<fAnalysisTools.length; i++)
		{
			if (fAnalysisTools[i].getToolId().equals(id))
				return fAnalysisTools[i];
		}
		return null;
	}

	/**
	 * Same search as getToolDataById, but returns the position for the combo, or -1 when not
	 * found.
	 */
	private static int getIndexForToolData(String id) {
		for (int i=0; i<fAnalysisTools.length; i++)
		{
			if (fAnalysisTools[i].getToolId().equals(id))
				return i;
		}
		return -1;
	}
	
}
