/*
 * Puts a text field in its own grid composite and reads its content as a list of values, split on
 * commas while multi-selection is on (the constructor turns it on). Every edit is parsed and
 * published as a structured selection of those values, or as an empty selection when the optional
 * validator rejects one. The validator options choose between a verify listener that blocks edits
 * producing an invalid value and a modify listener that only shows a decoration. setSelection
 * writes values back joined with ", " and skips the write when the set of values already matches.
 */
package com.ibm.team.enterprise.metadata.ui.query.control;

import com.ibm.team.enterprise.metadata.query.common.IValidator;
import com.ibm.team.enterprise.metadata.ui.query.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * The text control for comma delimited user input
 */
public class TextControl extends AbstractSelectionProvider {

	/**
	 * Used both to split input and to join values; the space added after it on write is removed by
	 * trimming on read.
	 */
	private static final String DEFAULT_SEPARATOR = ","; //$NON-NLS-1$

	public static enum Options {
		/**
		 * Prevent the user to enter invalid chars
		 */
		VERIFY_STRICT,
		/**
		 * Raise a warning in case of invalid chars
		 */
		VERIFY_WARN,
	};

	/**
	 * Installed only for VERIFY_STRICT; it runs before the text changes, so it can veto the edit.
	 */
	private VerifyListener strictVerificationListener = new VerifyListener() {
		public void verifyText(VerifyEvent e) {
			handleVerification(e);
		}
	};

	/**
	 * Installed only for VERIFY_WARN; it runs after the text has changed and only updates the
	 * decoration.
	 */
	private ModifyListener warnModifyListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			handleVerification(e);
		}
	};

	private Text text; // the text control
	private Composite textContainer; // the composite holding on to the text control

	private ControlDecoration controlDecoration; // the control decoration for showing info/warning/error information

	private IValidator validator;
	/**
	 * When false, the whole trimmed text is a single value, commas included.
	 */
	private boolean multiSelection;

	public TextControl(Composite parent, int style) {
		this(parent, style, false);
	}

	public TextControl(Composite parent, int style, boolean supportContentAssist) {
		textContainer = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(textContainer);
		text = new Text(textContainer, style);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(text);

		// Hidden until a non-OK status is shown by showValidationStatus or a strict veto.
		controlDecoration = new ControlDecoration(text, SWT.CENTER | SWT.LEFT);
		controlDecoration.hide();
		controlDecoration.setShowHover(true);
		useMultiSelection(true);

		installListeners();
	}

	public void setWidthHintInChars(int chars) {
		// A non-positive count gives -1, which equals SWT.DEFAULT. The new GridData replaces the
		// constructor's grab layout, so the field no longer grabs extra width.
		int pWid = chars > 0 ? Utils.convertWidthInCharsToPixels(text, chars) : -1;
		text.setLayoutData(new GridData(pWid, SWT.DEFAULT));
	}

	public Text getTextControl() {
		return text;
	}

	public Composite getTextContainer() {
		return textContainer;
	}

	public void setValidator(IValidator validator, Options options) {
		this.validator = validator;

		// remove verification listeners
		text.removeVerifyListener(strictVerificationListener);
		// Both listeners are removed first, so repeated calls never stack them and null options
		// leaves neither installed.
		text.removeModifyListener(warnModifyListener);

		if (options == Options.VERIFY_STRICT) {
			// add strict verification
			text.addVerifyListener(strictVerificationListener);
		} 
		else if (options == Options.VERIFY_WARN) {
			// add verification only for a warning being shown
			text.addModifyListener(warnModifyListener);
		}
	}

	public boolean isInputValid() {
		if (validator == null) {
			// no validator set
			return true;
		}

		IStatus status = validate(text.getText());
		// INFO still counts as valid; WARNING or ERROR makes the published selection empty.
		if (status.isOK() || IStatus.INFO == status.getSeverity()) {
			return true;
		}
		return false;
	}

	public void useMultiSelection(boolean enable) {
		this.multiSelection = enable;
	}

	public void setInput(Object input) {
		if (input instanceof ConditionControlInput) {
			Object value = ((ConditionControlInput) input).getValue();
			if (value != null) {
				text.setText(value.toString());
			}
		}
	}

	protected void handleVerification(VerifyEvent e) {
		if (validator != null) {
			// build pre-verification string
			String oldText = text.getText();
			// Builds the text the edit would produce: old "a,b" with start=end=3 and text ",c"
			// gives "a,b,c", which is validated before the widget changes.
			String newText = oldText.substring(0, e.start) + e.text + oldText.substring(e.end);

			// perform pre-verification validation
			IStatus status = validate(newText);
			if (!status.isOK()) {
				// Any non-OK status, INFO included, blocks the keystroke, and its message is shown
				// as hover text.
				e.doit = false;
				controlDecoration.showHoverText(status.getMessage());
			}
			else {
				controlDecoration.hideHover();
			}
		}
	}

	protected void handleVerification(ModifyEvent e) {
		if (validator != null) {
			IStatus status = validate(text.getText());
			showValidationStatus(status);
		}
	}

	public void setSelection(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			
			List<String> currentSelections = getCurrentValues();
			// The lists are compared both ways, so order and duplicates are ignored. Text "b, a"
			// matches selection [a, b] and keeps its order, and no setText or modify event
			// follows.
			if (currentSelections.containsAll(structuredSelection.toList()) && structuredSelection.toList().containsAll(currentSelections)) {
				// no changes, ignore
				return;
			}

			// update the text by selection
			StringBuffer stringBuffer = new StringBuffer();
			for (Iterator<Object> iterator = structuredSelection.toList().iterator(); iterator.hasNext();) {
				Object value = iterator.next();
				// Each element's toString is written, so [a, b, c] becomes "a, b, c".
				stringBuffer.append(value);
				if (iterator.hasNext()) {
					stringBuffer.append(DEFAULT_SEPARATOR);
					stringBuffer.append(" ");
				}
			}
			text.setText(stringBuffer.toString());
		}
	}

	private void installListeners() {
		// forward text modifications to the selection provider
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (isInputValid()) {
					// This listener fires on every edit, including setText calls from setSelection
					// and setInput.
					notifySelectionChanged(new StructuredSelection(getCurrentValues()));
				}
				else {
					// selection is empty in case of an invalid input
					notifySelectionChanged(StructuredSelection.EMPTY);
				}
			}
		});
	}

	private List<String> getCurrentValues() {
		return getValues(text.getText());
	}

	private List<String> getValues(String text) {
		if (!multiSelection) {
			String t = text.trim();
			return t.length() > 0 ? Collections.singletonList(t) : Collections.<String>emptyList();
		}
		
		List<String> values = new ArrayList<String>();
		// " a, ,b " yields [a, b]; empty parts are dropped, so blank text gives an empty list.
		for (String part : text.split(DEFAULT_SEPARATOR)) {
			String t = part.trim();
			if (t.length() > 0) {
				values.add(t);
			}
		}
		return values;
	}

	private IStatus validate(String text) {
		// The first failing value's status is returned and later values are not checked; an empty
		// list is OK. The callers check the validator for null before calling this.
		for (String value : getValues(text)) {
			IStatus validationStatus = this.validator.validate(value);
			if (!validationStatus.isOK()) {
				return validationStatus;
			}
		}
		return Status.OK_STATUS;
	}

	public void showValidationStatus(IStatus status) {
		if (status.isOK()) {
			controlDecoration.hide();
		}
		else {
			// calculate the decoration id
			String fieldDecorationId = getDecorationId(status);
			// Severity picks a standard registry decoration; see getDecorationId.
			FieldDecoration fieldDecoration = FieldDecorationRegistry.getDefault().getFieldDecoration(fieldDecorationId);

			// show the decoration
			controlDecoration.setDescriptionText(status.getMessage());
			controlDecoration.setImage(fieldDecoration.getImage());
			controlDecoration.show();
		}
	}

	private String getDecorationId(IStatus status) {
		switch (status.getSeverity()) {
		case IStatus.INFO:
			return FieldDecorationRegistry.DEC_INFORMATION;
		case IStatus.WARNING:
			return FieldDecorationRegistry.DEC_WARNING;
		case IStatus.ERROR:
			return FieldDecorationRegistry.DEC_ERROR;
		default:
			// CANCEL and any other severity fall back to the information image.
			return FieldDecorationRegistry.DEC_INFORMATION;
		}
	}

	public void setFocus() {
		if (text != null) {
			text.setFocus();
		}
	}

	public Object getExpression() {
		// Always null; this control builds no expression.
		return null;
	}

	@Override
	public List<String> getSelectDisplayValues() {
		return getCurrentValues();
	}
}
