/*
 * Wraps an SWT text field in a composite with a status decoration and content assist, and exposes
 * its contents as a JFace structured selection of strings. In multi-selection mode the text is
 * split on a separator into trimmed, non-empty values; otherwise the whole trimmed text is one
 * value. Each modification that passes the optional validator is published through
 * realSetSelection, and setSelection writes values back as separator-joined text. Proposals come
 * from the content provider and input, so setContentProvider must precede setInput, which does
 * nothing without a provider.
 */
package com.ibm.team.internal.filesystem.ui.picker;

import com.ibm.team.filesystem.ui.framework.geometry.Units;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.internal.viewers.SettableSelectionProvider;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.fieldassist.ContentAssistCommandAdapter;

public class TextControl extends SettableSelectionProvider {
	
	/**
	 * The whole string is the pattern given to String.split when parsing values, and its first
	 * character also serves as the content-assist activation character.
	 */
	private static final String DEFAULT_SEPARATOR = Messages.TextControl_0;

	/**
	 * VERIFY_STRICT rejects edits that would leave invalid text; VERIFY_WARN accepts them and
	 * shows a severity decoration instead.
	 */
	public static enum Options {
		VERIFY_STRICT, VERIFY_WARN
	}
	
	private Text fText;
	private Composite fTextContainer;
	private ControlDecoration fControlDecoration;
	private IValidator fValidator;
	private boolean fMultiSelection;
	private final ContentAssistCommandAdapter fContentAssistCommandAdapter;
	private final MultiContentProposalProvider fProposalProvider;
	private IStructuredContentProvider fContentProvider;
	private Object fInput;

	/**
	 * Kept in fields so setValidator can remove exactly these instances before installing a new
	 * one.
	 */
	private VerifyListener fStrictVerificationListener = new VerifyListener() {
		public void verifyText(VerifyEvent e) {
			TextControl.this.handleVerification(e);
		}
	};

	private ModifyListener fWarnModifyListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			TextControl.this.handleVerification(e);
		}
	};

	public TextControl(Composite parent, WidgetFactoryContext context, int style) {
		WidgetToolkit toolkit = context.getToolkit();
		fTextContainer = toolkit.createComposite(parent);
		GridLayoutFactory.fillDefaults().applyTo(fTextContainer);
		fText = toolkit.createText(fTextContainer, "", style);  //$NON-NLS-1$
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fText);
		// Hidden until a validation result needs to be shown.
		fControlDecoration = new ControlDecoration(fTextContainer, SWT.CENTER | SWT.LEFT);
		fControlDecoration.hide();
		fControlDecoration.setShowHover(true);
		fProposalProvider = new MultiContentProposalProvider();
		// Content assist replaces the field text with the accepted proposal and stays disabled
		// until setInput supplies proposals.
		fContentAssistCommandAdapter = new ContentAssistCommandAdapter(fText, new TextContentAdapter(), fProposalProvider, null, new char[] { DEFAULT_SEPARATOR.charAt(0) }, true);
		fContentAssistCommandAdapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
		fContentAssistCommandAdapter.setEnabled(false);

		// Multi-selection is the default; useMultiSelection(false) changes both value parsing and
		// the proposal separator.
		useMultiSelection(true);
		installListeners();
	}
	
	public void setWidthHintInChars(int chars) {
		// A count of zero or less falls back to SWT.DEFAULT, leaving the width to the layout.
		int widthInPixels = chars > 0 ? Units.getCharsToPixels().multiply(new Point(chars, 0)).x : SWT.DEFAULT;
		
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(widthInPixels, SWT.DEFAULT)
				.applyTo(fText);
	}
	
	public Text getTextControl() {
		return fText;
	}
	
	public Composite getTextContainer() {
		return fTextContainer;
	}
	
	
	/**
	 * Removing both listeners first keeps repeated calls from stacking duplicates. A null options
	 * value installs neither, so the validator is then consulted only by isInputValid when the
	 * selection is published.
	 */
	public void setValidator(IValidator validator, Options options) {
		fValidator = validator;
		fText.removeVerifyListener(fStrictVerificationListener);
		fText.removeModifyListener(fWarnModifyListener);

		if (options == Options.VERIFY_STRICT)
			fText.addVerifyListener(fStrictVerificationListener);
		else if (options == Options.VERIFY_WARN)
			fText.addModifyListener(fWarnModifyListener);
	}

	/**
	 * Without a validator any text counts as valid, including empty text.
	 */
	public boolean isInputValid() {
		if (fValidator == null) return true;
		return validate(fText.getText()).isOK();
	} 
	
	/**
	 * The proposal provider gets a null separator in single mode, so proposals then cover the
	 * whole field.
	 */
	public void useMultiSelection(boolean multi) {
		fMultiSelection = multi;
		fProposalProvider.setSeparator(fMultiSelection ? DEFAULT_SEPARATOR : null);
	}
	
	public void setContentProvider(IStructuredContentProvider contentProvider) {
		fContentProvider = contentProvider;
	}

	/**
	 * The provider is told of the change with a null viewer and the previous input, and the
	 * proposals are rebuilt from the new input.
	 */
	public void setInput(Object input) { 
		if (fContentProvider != null) {
			fContentProvider.inputChanged(null, fInput, input);
			fInput = input;
			//to trigger a rebuild of the proposals
			fProposalProvider.setProposals(createLabels());
			fContentAssistCommandAdapter.setEnabled(true);
		}
	}

	/**
	 * Rebuilds the text as it would read after the edit by replacing start to end with e.text;
	 * e.g. current "abc", start 1, end 2, text "x" gives "axc". Clearing doit cancels the edit,
	 * and the hover explains the rejection.
	 */
	protected void handleVerification(VerifyEvent e) { 
		if (fValidator != null) {
			String currentText = fText.getText();
			StringBuilder newText = new StringBuilder(currentText.substring(0, e.start)).append(e.text).append(currentText.substring(e.end));

			IStatus status = validate(newText.toString());
			if (!status.isOK()) {
				//eat input
				e.doit = false;
				fControlDecoration.showHoverText(status.getMessage());
			} else {
				fControlDecoration.hideHover();
			}
		}
	}
	
	/**
	 * Validates the text already in place and only decorates it; the edit itself is never blocked
	 * here.
	 */
	protected void handleVerification(ModifyEvent e) {
		if (fValidator != null) {
			IStatus status = validate(fText.getText());
			showValidationStatus(status);
		}
	}

	/**
	 * Mutual containsAll treats equal value sets in any order as unchanged and returns early,
	 * avoiding a setText that would fire the modify listener and republish the same selection.
	 * Values are joined with the separator plus a space; non-structured selections are ignored.
	 */
	@Override
	public void setSelection(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection s = (IStructuredSelection) selection;
			List<String> currentValues = getCurrentValues();
			if (currentValues.containsAll(s.toList()) && s.toList().containsAll(currentValues)) {
				return;
			} 

			StringBuffer buffer = new StringBuffer();
			Iterator<Object> it = s.toList().iterator();
			while (it.hasNext()) {
				Object value = it.next();
				buffer.append(value);
				if (it.hasNext()) {
					buffer.append(DEFAULT_SEPARATOR).append(" ");
				}
			}
			fText.setText(buffer.toString());
		}
	}

	/**
	 * Invalid text publishes no selection, so listeners only ever see values that passed
	 * validation.
	 */
	private void installListeners() {
		fText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (isInputValid()) {
					realSetSelection(new StructuredSelection(getCurrentValues()));
				}
			}
		});
	}

	private List<String> getCurrentValues() {
		return getValues(fText.getText());
	}

	/**
	 * Blank segments are dropped, so two values around an empty segment yield just those two
	 * values, and empty or whitespace-only text yields an empty list.
	 */
	private List<String> getValues(String text) {
		if (!fMultiSelection) {
			String trimmed = text.trim();
			return trimmed.length() > 0 ? Collections.singletonList(trimmed) : Collections.<String> emptyList();
		} else {
			ArrayList<String> values = new ArrayList<String>();
			for (String val : text.split(DEFAULT_SEPARATOR)) {
				String trimmed = val.trim();
				if (trimmed.length() > 0) {
					values.add(trimmed);
				}
			}
			return values;
		}
	}

	/**
	 * Validates each parsed value in order and returns the first non-OK status; text with no
	 * values is therefore OK.
	 */
	private IStatus validate(String text) {
		List<String> currentValues = getValues(text);
		for (Iterator<String> it = currentValues.iterator(); it.hasNext();) { 
			String val = it.next();
			IStatus status = fValidator.validate(val);
			if (!status.isOK()) {
				return status;
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * An OK status hides the decoration; any other status sets its message as the description and
	 * the image registered for its severity.
	 */
	private void showValidationStatus(IStatus status) {
		if (status.isOK()) {
			fControlDecoration.hide();
		} else {
			// show a decoration matching the status severity
			String fieldDecorationId = getDecorationId(status);
			FieldDecoration decoration = FieldDecorationRegistry.getDefault().getFieldDecoration(fieldDecorationId);
			fControlDecoration.setDescriptionText(status.getMessage());
			fControlDecoration.setImage(decoration.getImage());
			fControlDecoration.show();
		}
	}

	/**
	 * Any severity other than INFO, WARNING or ERROR, such as CANCEL, falls back to the
	 * information decoration.
	 */
	private String getDecorationId(IStatus status) {
		switch (status.getSeverity()) {
			case IStatus.INFO: { 
				return FieldDecorationRegistry.DEC_INFORMATION;
			}
			case IStatus.WARNING: {
				return FieldDecorationRegistry.DEC_WARNING;
			}
			case IStatus.ERROR: {
				return FieldDecorationRegistry.DEC_ERROR;
			}
			default: {
				return FieldDecorationRegistry.DEC_INFORMATION;
			}
		}
	}

	/**
	 * Labels are each element's toString, sorted by String natural order, which is case-sensitive,
	 * so "B" sorts before "a".
	 */
	private String[] createLabels() {
		Object[] elements = fContentProvider.getElements(fInput);
		ArrayList<String> labels = new ArrayList<String>(elements.length);
		for (Object object : elements) {
			String label = object.toString();
			labels.add(label);
		}
		Collections.sort(labels);
		return labels.toArray(new String[labels.size()]);
	}

}
