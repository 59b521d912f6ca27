package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.filesystem.ide.ui.internal.util.DisplayHelper;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.ide.ui.IProcessAspectEditorSite;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.internal.ide.ui.editors.form.util.MessageBox;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * An editor for the RequiredContentAspect.  The component scope is handled
 * by a ComponentScopeDefinitionBlock held in the model.
 */
public class RequiredContentAspectEditor extends OperationDetailsAspectEditor {

	/**
	 * Tag for filePattern.
	 */
	private static final String TAG_FILE_PATTERN= "filePattern";
	
	/**
	 * Attribute for pattern.
	 */
	private static final String ATTR_PATTERN= "pattern";
	
	/**
	 * Tag for requiredText.
	 */
	private static final String TAG_REQUIRED_TEXT = "requiredText";

	/**
	 * Tag for insertText.
	 */
	private static final String TAG_INSERT_TEXT = "insertText";
	
	/**
	 * Attribute for text.
	 */
	private static final String ATTR_TEXT= "text";
	
	/**
	 * Model
	 */
	private Model fModel;

	/**
	 * Field for required text.
	 */
	private Text fRequiredTextField;
	
	/**
	 * File pattern field.
	 */
	private Text fFilePatternField;
	
	/**
	 * Field for insert text.
	 */
	private Text fInsertTextField;

	/**
	 * Message box control.
	 */
	private MessageBox fMessageBox;
	
	/**
	 * Decoration for file pattern field.
	 */
	private ControlDecoration fFilePatternDecoration;
	
	/**
	 * Decoration for the required text field.
	 */
	private ControlDecoration fRequiredTextDecoration;
	
	/**
	 * Flag to indicate input is being set to the UI and listeners
	 * should be suspended.
	 */
	private boolean fSettingInput;
	
	/**
	 * Class holding the model. This contains contents of the required content
	 * pattern and required text.
	 */
	private static class Model {

		/**
		 * Pattern for the files within scope.
		 */
		String filePattern;

		/**
		 * Required text.
		 */
		String requiredText;

		/**
		 * Optional insert text.
		 */
		String insertText;

		/**
		 * Component scope definition block.
		 */
		ComponentScopeDefinitionBlock fComponentBlock;
		
		/**
		 * Create model instance.
		 */
		Model() {
			// Fields start empty rather than null, so updateUI can pass them straight to setText
			// and saveTo always has a value to write.
			filePattern= "";
			requiredText= "";
			insertText= "";
			fComponentBlock= new ComponentScopeDefinitionBlock();
		}
		
		/**
		 * Read the contents of the memento containing the file pattern, required
		 * text, insert text, and components.
		 * 
		 * @param memento Memento to read from.
		 */
		public void readFrom(IMemento memento) {
			// A missing child leaves the current value unchanged. Read values are trimmed: null
			// gives "" and " .*\.cs " gives ".*\.cs".
			IMemento filePatternMemento= memento.getChild(TAG_FILE_PATTERN);
			if (filePatternMemento != null) {
				filePattern= normalize(filePatternMemento.getString(ATTR_PATTERN));
			}
			
			IMemento requiredTextMemento= memento.getChild(TAG_REQUIRED_TEXT);
			if (requiredTextMemento != null) {
				requiredText= normalize(requiredTextMemento.getString(ATTR_TEXT));
			}
			
			IMemento insertTextMemento= memento.getChild(TAG_INSERT_TEXT);
			if (insertTextMemento != null) {
				insertText= normalize(insertTextMemento.getString(ATTR_TEXT));
			}
			
			// Components are read from the same memento as the other children. The block owns that
			// format.
			fComponentBlock.readComponents(memento);
		}
		
		/**
		 * Save the contents of the model to the specified memento.  This includes
		 * file pattern, required text, insert text if set, and components.
		 * 
		 * @param memento Memento to save to.
		 * @return <code>true</code>.
		 */
		public boolean saveTo(IMemento memento) {
			// File pattern and required text are written even when empty. Values come from the
			// fields untrimmed, and trimming only happens on the next readFrom.
			IMemento child= memento.createChild(TAG_FILE_PATTERN);
			child.putString(ATTR_PATTERN, filePattern);

			child= memento.createChild(TAG_REQUIRED_TEXT);
			child.putString(ATTR_TEXT, requiredText);

			// Blank insert text, including whitespace only, writes no child, and it reads back as
			// "".
			if (isNotNull(insertText)) {
				child= memento.createChild(TAG_INSERT_TEXT);
				child.putString(ATTR_TEXT, insertText);
			}
			
			fComponentBlock.saveComponents(memento);
			
			return true;
		}
	}

	/**
	 * Determine if the specified string is not a null or an empty string.
	 * 
	 * @param string String to test.
	 * @return <code>true</code> if the string is not null or empty,
	 * <code>false</code> if the string is null or empty.
	 */
	private static boolean isNotNull(String string) {
		// Whitespace only counts as empty, so "  " gives false.
		if ((string != null) && (string.trim().length() > 0)) {
			return true;
		}

		return false;
	}

	/**
	 * Normalize the specified string by returning the trimmed string, or an 
	 * empty string if the input string is null.
	 * 
	 * @param string String to trim.
	 * @return &lt;trimmed string&gt; if the input string is not null, empty
	 * string otherwise.
	 */
	private static String normalize(String string) {
		return (string == null) ? "" : string.trim(); 
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.process.ide.ui.OperationDetailsAspectEditor#createControl(org.eclipse.swt.widgets.Composite, org.eclipse.ui.forms.widgets.FormToolkit)
	 */
	public void createControl(Composite parent, FormToolkit toolkit) {
		GridLayoutFactory.fillDefaults().spacing(10, 8).numColumns(1).applyTo(parent);

		Label heading= toolkit.createLabel(parent, Messages.RequiredContentAspectEditor_1);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(heading);
		heading.setFont(getBoldFont());

		Composite body= toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(body);
		// Three columns. Each label takes one column and its field spans the other two.
		GridLayoutFactory.fillDefaults().spacing(10, 8).numColumns(3).applyTo(body);
		
		Label label= toolkit.createLabel(body, Messages.RequiredContentAspectEditor_2);
		GridDataFactory.fillDefaults().applyTo(label);
		
		fFilePatternField= toolkit.createText(body, "", SWT.BORDER | SWT.SINGLE);
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(fFilePatternField);
		fFilePatternDecoration= new ControlDecoration(fFilePatternField, SWT.TOP | SWT.LEFT);

		fFilePatternField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// updateUI's setText also fires this listener. The flag stops it from overwriting
				// the model and marking the editor dirty.
				if (!fSettingInput) {
					fModel.filePattern= fFilePatternField.getText();
					setDirty();
					validateData();
				}
			}});

		label= toolkit.createLabel(body, Messages.RequiredContentAspectEditor_4);
		GridDataFactory.fillDefaults().applyTo(label);

		fRequiredTextField= toolkit.createText(body, "", SWT.BORDER | SWT.SINGLE);
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(fRequiredTextField);
		fRequiredTextDecoration= new ControlDecoration(fRequiredTextField,
				SWT.TOP | SWT.LEFT);	
		
		fRequiredTextField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (!fSettingInput) {
					fModel.requiredText= fRequiredTextField.getText();
					setDirty();
					validateData();
				}
			}});

		label= toolkit.createLabel(body, Messages.RequiredContentAspectEditor_6);
		// Top-aligned so the label stays level with the first line of the multi-line field.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).applyTo(label);

		fInsertTextField= toolkit.createText(body, "", SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);		
		// Height hint for four lines plus border and scrollbar trim. For example, a 15 pixel line
		// height gives 60, and computeTrim adds the trim to that.
		int h = fInsertTextField.getLineHeight() * 4;
		h = fInsertTextField.computeTrim(0, 0, 100, h).height;
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).hint(100, h).applyTo(fInsertTextField);
		
		fInsertTextField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (!fSettingInput) {
					fModel.insertText= fInsertTextField.getText();
					setDirty();
					validateData();
				}
			}});

		// Create the component scope controls.
		fModel.fComponentBlock.createControl(body, toolkit, this);
		
		fMessageBox= new MessageBox();
		Composite messageBoxControl= fMessageBox.createControl(parent, toolkit, this);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(messageBoxControl);

		// Populate the component block from the repository of the process item.
		ProcessAspect aspect= getAspect();
		// The cast assumes the process item's origin is an ITeamRepository. Any other origin
		// throws ClassCastException before populateUi runs.
		IProcessItem underlyingProcessItem= aspect.getProcessContainerWorkingCopy().getUnderlyingProcessItem();
		ITeamRepository repository= (ITeamRepository)underlyingProcessItem.getOrigin();
		
		fModel.fComponentBlock.populateUi(repository);

		DisplayHelper.asyncExec(messageBoxControl, new Runnable() {
			public void run() {
				updateUI();
			}
		});
	}

	/**
	 * Get the bold font.
	 * 
	 * @return Bold font.
	 */
	private Font getBoldFont() {
		return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
	}

	/**
	 * Update the UI with the model values.
	 */
	private void updateUI() {
		// Set before setText so the modify listeners ignore these changes made from code. Cleared
		// in finally even if a call throws.
		fSettingInput= true;
		
		try {
			fFilePatternField.setText(fModel.filePattern);
			fRequiredTextField.setText(fModel.requiredText);
			fInsertTextField.setText(fModel.insertText);
			validateData();
			
		} finally {
			fSettingInput= false;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.process.ide.ui.OperationDetailsAspectEditor#dispose()
	 */
	public void dispose() {
		// Nothing to do.
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.process.ide.ui.OperationDetailsAspectEditor#init(com.ibm.team.process.ide.ui.IProcessAspectEditorSite, com.ibm.team.process.ide.ui.ProcessAspect)
	 */
	public void init(IProcessAspectEditorSite site, ProcessAspect inputAspect) {
		super.init(site, inputAspect);
		// The model exists only after init, so restoreState, saveState and createControl all
		// depend on init running first.
		fModel= new Model();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.process.ide.ui.OperationDetailsAspectEditor#restoreState(com.ibm.team.foundation.common.util.IMemento)
	 */
	public void restoreState(IMemento memento) {
		fModel.readFrom(memento);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.process.ide.ui.OperationDetailsAspectEditor#saveState(com.ibm.team.foundation.common.util.IMemento)
	 */
	public boolean saveState(IMemento memento) {
		return fModel.saveTo(memento);
	}

	/**
	 * Validate the contents.  Checks the file pattern and the required text.
	 */
	private void validateData() {
		// The file pattern is checked first, and its result decides whether a required-text error
		// may use the message box. A pattern error therefore takes precedence, while the
		// required-text decoration still updates.
		boolean validFilePattern= validateFilePattern();
		boolean validRequiredText= validateRequiredText(validFilePattern);
		
		// The message box is cleared only when both checks pass. Otherwise it keeps the error set
		// above.
		if (validFilePattern && validRequiredText) {
			fMessageBox.clearMessage();
		}
	}

	/**
	 * Validate the file pattern.
	 * 
	 * @return <code>true</code> if the file pattern is valid, <code>false</code>
	 * if it is not.
	 */
	private boolean validateFilePattern() {
		// Validates the widget text, not the model.
		String filePattern= fFilePatternField.getText();
		if (isNull(filePattern)) {
			setValidationMessage(true, fFilePatternDecoration, true, Messages.RequiredContentAspectEditor_11);
			return false;
		}
		
		// The pattern is a Java regular expression, not a glob. ".*\.cs" passes, while "*.cs"
		// fails with a dangling metacharacter.
		if (!isValidFilePattern(filePattern)) {
			setValidationMessage(true, fFilePatternDecoration, true, Messages.RequiredContentAspectEditor_12);
			return false;
		}
		
		setValidationMessage(true, fFilePatternDecoration, true, null);
		return true;
	}
	
	/**
	 * Test if the specified string is empty or null.
	 * 
	 * @param string String to test.
	 * @return <code>true</code> if the string is null or empty, <code>false</code>
	 * otherwise.
	 */
	private static boolean isNull(String string) {
		if (string == null || string.trim().length() == 0) {
			return true;
		}

		return false;
	}

	/**
	 * Check if the specified string is a valid regular expression.
	 * 
	 * @param filePattern Regular expression to check.
	 * @return <code>true</code> if the regular expression is valid,
	 * <code>false</code> otherwise.
	 */
	private boolean isValidFilePattern(String filePattern) {
		if (isNotNull(filePattern)) {
			try {
				// Compiled untrimmed, so any surrounding spaces become part of the expression.
				Pattern.compile(filePattern);
				return true;

			} catch (PatternSyntaxException e) {
				// Not a valid expression.
				return false;
			}
		}
		
		return false;
	}

	/**
	 * Validate the required text.
	 * 
	 * @param primaryError Whether an error is shown in the message box.
	 * @return <code>true</code> if the required text is valid, <code>false</code> if it is not.
	 */
	private boolean validateRequiredText(boolean primaryError) {
		// With primaryError false, an error only marks the decoration and leaves the pattern's
		// message in the box.
		String requiredText= fRequiredTextField.getText();
		if (isNull(requiredText)) {
			setValidationMessage(true, fRequiredTextDecoration, primaryError, Messages.RequiredContentAspectEditor_13);
			return false;
		}
		
		setValidationMessage(true, fRequiredTextDecoration, primaryError, null);
		return true;
	}

	/**
	 * A null msg clears the error: required true shows the required marker, false removes the
	 * image. With setErrorMessage false the message box is not touched.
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

	private void clearDecoration(ControlDecoration decoration, boolean required) {
	    if (required) {
	        decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage());
	    } else {
	    	decoration.hide();
	        decoration.setImage(null);
	        decoration.show();
	    }
	}
}
