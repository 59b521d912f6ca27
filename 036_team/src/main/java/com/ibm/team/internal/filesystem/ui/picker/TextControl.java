/*
 * Wraps a text field in a composite and exposes it as a selection provider. The text is split into
 * trimmed values, on a separator when multi-selection is on. Each value can be checked by an
 * optional validator. A modify listener publishes the values as a structured selection, but only
 * while all of them pass. Validation either cancels edits or marks the field with a decoration
 * icon. Content assist offers sorted element labels once setInput runs after setContentProvider.
 * setSelection writes values back into the text, which fires that modify listener again.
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

@SuppressWarnings("restriction")
public class TextControl extends SettableSelectionProvider {

    /**
     * VERIFY_STRICT rejects any edit that would make the text invalid; VERIFY_WARN accepts the
     * edit and shows a severity icon instead.
     */
    public static enum Options {
        VERIFY_STRICT, VERIFY_WARN
    };

    /**
     * The whole string is used as a regular expression by split in getValues, while only its first
     * character opens content assist.
     */
    private static final String DEFAULT_SEPARATOR = Messages.TextControl_0;

    /**
     * Attached only in VERIFY_STRICT mode by setValidator.
     */
    private VerifyListener fStrictVerificationListener = new VerifyListener() {
        public void verifyText(VerifyEvent e) {
            handleVerification(e);
        }
    };
    /**
     * Attached only in VERIFY_WARN mode by setValidator.
     */
    private ModifyListener fWarnModifyListener = new ModifyListener() {
        public void modifyText(ModifyEvent e) {
            handleVerification(e);
        }
    };

    private Text fText;
    private Composite fTextContainer;
    private ControlDecoration fControlDecoration;
    private IValidator fValidator;

    private boolean fMultiSelection;

    /**
     * Stays disabled until setInput has supplied proposals.
     */
    private final ContentAssistCommandAdapter fContentAssistCommandAdapter;
    private final MultiContentProposalProvider fProposalProvider;
    private IStructuredContentProvider fContentProvider;
    private Object fInput;

    public TextControl(Composite parent, WidgetFactoryContext ctx, int style) {

        WidgetToolkit toolkit = ctx.getToolkit();

        fTextContainer = toolkit.createComposite(parent);
        GridLayoutFactory.fillDefaults().applyTo(fTextContainer);
        fText = toolkit.createText(fTextContainer, "", style); //$NON-NLS-1$
        GridDataFactory.fillDefaults().grab(true, false).applyTo(fText);

        // Hidden until a failing status is shown; it hangs on the container rather than the text.
        fControlDecoration = new ControlDecoration(fTextContainer, SWT.CENTER | SWT.LEFT);
        fControlDecoration.hide();
        fControlDecoration.setShowHover(true);

        fProposalProvider = new MultiContentProposalProvider();

        // Typing the separator's first character opens the proposal popup.
        fContentAssistCommandAdapter = new ContentAssistCommandAdapter(fText, new TextContentAdapter(),
                fProposalProvider, null, new char[] { DEFAULT_SEPARATOR.charAt(0) }, true);
        // With PROPOSAL_REPLACE an accepted proposal replaces the field's text instead of being
        // inserted at the caret.
        fContentAssistCommandAdapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
        fContentAssistCommandAdapter.setEnabled(false);
        // Multi-selection is the default, which also hands the separator to the proposal provider.
        useMultiSelection(true);
        installListeners();
    }

    /**
     * Set the width hint of the text control
     * 
     * @param chars
     */
    public void setWidthHintInChars(int chars) {
        // A hint of -1 leaves the width to the layout, so zero or negative counts set no width.
        // For example, 20 chars becomes 20 times the per-character pixel width. The new layout
        // data also drops the horizontal grab set in the constructor.
        int widthInPixels = -1;
        if (chars > 0) {
            widthInPixels = Units.getCharsToPixels().multiply(new Point(chars, 0)).x;
        }
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(widthInPixels, -1).applyTo(fText);
    }

    public Text getTextControl() {
        return fText;
    }

    public Composite getTextContainer() {
        return fTextContainer;
    }

    public void setValidator(IValidator validator, Options options) {
        fValidator = validator;

        // Both listeners are removed first, so repeated calls leave at most one attached. A null
        // option attaches neither, yet the validator still drives isInputValid and selection
        // publishing.
        fText.removeVerifyListener(fStrictVerificationListener);
        fText.removeModifyListener(fWarnModifyListener);

        if (options == Options.VERIFY_STRICT)
            fText.addVerifyListener(fStrictVerificationListener);
        else if (options == Options.VERIFY_WARN)
            fText.addModifyListener(fWarnModifyListener);
    }

    /**
     * With no validator everything is valid; otherwise every parsed value must return an OK
     * status.
     */
    public boolean isInputValid() {
        if (this.fValidator == null)
            return true;

        IStatus status = validate(fText.getText());
        return status.isOK();
    }

    public void useMultiSelection(boolean multi) {
        this.fMultiSelection = multi;

        // A null separator puts the proposal provider in single-value mode.
        fProposalProvider.setSeparator(fMultiSelection ? DEFAULT_SEPARATOR : null);
    }

    public void setContentProvider(IStructuredContentProvider contentProvider) {
        this.fContentProvider = contentProvider;
    }

    /**
     * Without a content provider the input is ignored and fInput keeps its old value. inputChanged
     * gets a null viewer.
     */
    public void setInput(Object input) {
        if (fContentProvider != null) {
            fContentProvider.inputChanged(null, fInput, input);
            fInput = input;

            fProposalProvider.setProposals(createLabels());
            fContentAssistCommandAdapter.setEnabled(true);
        }
    }

    /**
     * Rebuilds the text as it would look after the edit. For text "ab" with start=1, end=1 and
     * text "x", it validates "axb". Setting doit to false cancels the keystroke or paste.
     */
    protected void handleVerification(VerifyEvent e) {
        if (fValidator != null) {
            String currentText = fText.getText();
            String newText = currentText.substring(0, e.start) + e.text + currentText.substring(e.end);

            IStatus status = validate(newText);
            if (!status.isOK()) {
                e.doit = false;
                fControlDecoration.showHoverText(status.getMessage());
            } else {
                fControlDecoration.hideHover();
            }
        }
    }

    /**
     * Runs after the change has been applied, so it cannot reject the edit and only updates the
     * decoration.
     */
    protected void handleVerification(ModifyEvent e) {
        if (fValidator != null) {
            IStatus status = validate(fText.getText());
            showValidationStatus(status);
        }
    }

    @Override
    public void setSelection(ISelection selection) {
        if (!(selection instanceof IStructuredSelection))
            return;
        IStructuredSelection structuredSelection = (IStructuredSelection) selection;

        List<String> currentValues = getCurrentValues();

        // Compares both ways as sets, ignoring order and duplicates. Text "b, a" against selection
        // [a, b] returns early, leaving the text and caret untouched.
        if (currentValues.containsAll(structuredSelection.toList()) && structuredSelection.toList().containsAll(currentValues))
            return;

        StringBuffer buffer = new StringBuffer();
        // Elements are written with toString, joined by the separator plus one space, so a and b
        // become "a", separator, " b".
        for (Iterator<Object> iter = structuredSelection.toList().iterator(); iter.hasNext();) {
            buffer.append(iter.next());

            if (iter.hasNext()) {
                buffer.append(DEFAULT_SEPARATOR);
                buffer.append(" "); //$NON-NLS-1$
            }
        }
        fText.setText(buffer.toString());
    }

    private void installListeners() {
        // Invalid text publishes nothing, so listeners keep the last valid selection.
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
     * In single mode the whole trimmed text is one value and blank text gives an empty list. In
     * multi mode, pieces are trimmed and blanks dropped, so "a", separator, " ", separator, "b"
     * yields [a, b].
     */
    private List<String> getValues(String text) {
        if (!fMultiSelection) {
            text = text.trim();
            return text.length() > 0 ? Collections.singletonList(text) : Collections.<String> emptyList();
        }

        List<String> values = new ArrayList<String>();
        for (String value : text.split(DEFAULT_SEPARATOR)) {
            value = value.trim();
            if (value.length() > 0) {
                values.add(value);
            }
        }

        return values;
    }

    /**
     * Returns the first non-OK status in value order, or OK when there are no values. Callers must
     * ensure fValidator is non-null.
     */
    private IStatus validate(String text) {
        List<String> currentValues = getValues(text);
        for (String value : currentValues) {
            IStatus newStatus = fValidator.validate(value);
            if (!newStatus.isOK())
                return newStatus;
        }

        return Status.OK_STATUS;
    }

    /**
     * The icon comes from the status severity, and the message appears as the decoration's hover
     * text.
     */
    private void showValidationStatus(IStatus status) {
        if (status.isOK()) {
            fControlDecoration.hide();
        } else {
            String fieldDecorationId = getDecorationId(status);
            FieldDecoration decoration = FieldDecorationRegistry.getDefault().getFieldDecoration(fieldDecorationId);

            fControlDecoration.setDescriptionText(status.getMessage());
            fControlDecoration.setImage(decoration.getImage());
            fControlDecoration.show();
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
        // Any other non-OK severity, such as CANCEL, falls back to the information icon.
        default:
            return FieldDecorationRegistry.DEC_INFORMATION;
        }
    }

    /**
     * Requires a content provider, which setInput checks. Labels are the elements' toString
     * values, sorted in natural String order.
     */
    private String[] createLabels() {
        Object[] elements = this.fContentProvider.getElements(fInput);
        ArrayList<String> labels = new ArrayList<String>(elements.length);

        for (Object element : elements) {
            String string = element.toString();
            labels.add(string);
        }

        Collections.sort(labels);
        return labels.toArray(new String[labels.size()]);
    }
}
