/*
 * Builds a group with a label and a read-only drop-down of the IDE's encodings, preselecting a
 * stored encoding or UTF-8. create must be called before addModifyListener, getEncodingCombo or
 * getValidationStatus return useful values, since the combo and status are made there. Each
 * selection change records the chosen name as the result, writes it to the optional preferences
 * under a fixed key, and feeds a charset validator into the combined validation status. The
 * validator reads the combo text through a computed value that strips bidirectional formatting,
 * and both observables are disposed when the group is disposed.
 */
package com.ibm.team.filesystem.ide.ui.internal.dialogs;

import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.databinding.CombinedStatus;
import com.ibm.team.repository.rcp.ui.internal.databinding.ValidatorStatus;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.util.List;

import org.eclipse.core.databinding.observable.value.ComputedValue;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.ide.IDEEncoding;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;
import org.osgi.service.prefs.Preferences;

/**
 * A part that allows the user to select an encoding
 */
public class EncodingPart  {

    /**
     * The same key is used for reading the default and writing each choice, so the last selection
     * becomes the next dialog's preselected encoding.
     */
    private final String ENCODING_PREFERENCE_KEY = "com.ibm.team.filesystem.ide.ui.internal.dialogs.EncodingPart.DefaultEncoding"; //$NON-NLS-1$
    
    private EncodingPartInput fInput;
    private Combo fEncodingCombo;

    private IObservableValue fTextObservable;
    private ValidatorStatus fValidatorObservable;
    private CombinedStatus fValidationStatus;
    /**
     * Set once when the combo is filled and replaced on every text change; it stays null until
     * create runs.
     */
    private EncodingResult fEncodingResult;


    public static class EncodingPartInput {
        
        private String fEncodingTitle;
        private String fEncodingLabel;
        /**
         * May be null, in which case nothing is read or stored and UTF-8 is the default.
         */
        private Preferences fPreferences;
    
        public EncodingPartInput(String encodingTitle, String encodingLabel, Preferences preferences) {
            fEncodingTitle = encodingTitle;
            fEncodingLabel = encodingLabel;
            fPreferences = preferences;
        }
        
        public String getEncodingTitle() {
            return fEncodingTitle;
        }
        public String getEncodingLabel() {
            return fEncodingLabel;
        }
        public Preferences getPreferences() {
            return fPreferences;
        }
    }

    public static class EncodingResult {
        private String fEncoding;

        public EncodingResult(String encoding) {
            fEncoding = encoding;
        }
        
        public String getEncoding() {
            return fEncoding;
        }
    }
    
    public EncodingPart(EncodingPartInput input) {
        this.fInput = input;
    }
    
    public IObservableValue getValidationStatus() {
        return fValidationStatus;
    }

    public Combo getEncodingCombo() {
        return fEncodingCombo;
    }

    public void addModifyListener(ModifyListener listener) {
        fEncodingCombo.addModifyListener(listener);
    }
    
    public EncodingResult getResult() {
        return fEncodingResult;
    }
    
    public void create(Composite composite, WidgetFactoryContext context) {
        
        // Created before the group because the combo's modify listener adds to it on every change.
        fValidationStatus = new CombinedStatus();
        Group group = createEncodingGroup(composite, context.getToolkit(), 2);
        
        // Must be called after createEncodingGroup()
        Dialog.applyDialogFont(composite);
        
        // generateLayout replaces the two-column layout set in createEncodingGroup with a
        // three-column one.
        GridLayoutFactory.fillDefaults().numColumns(3).margins(LayoutConstants.getMargins()).generateLayout(group);
    }

    private Group createEncodingGroup(Composite parent, WidgetToolkit toolkit, int numColumns) {
        
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        
        Group top = new Group(parent, SWT.NONE);
        top.setText(fInput.getEncodingTitle());
        Composite topControl = top;
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        topControl.setLayoutData(data);
        topControl.setLayout(layout);
        
        toolkit.createLabel(top, fInput.getEncodingLabel());
        fEncodingCombo = new Combo(top, SWT.DROP_DOWN | SWT.READ_ONLY);
        // The combo is filled before the modify listener is attached, so the initial selection
        // does not trigger that listener.
        populateEncodingsCombo();
        
        IObservableValue unprocessedText = SWTObservables.observeText(fEncodingCombo);
        fTextObservable = new ComputedValue() {
            @Override
            protected Object calculate() {
                // TextProcessor.deprocess removes the directional markers that may surround
                // displayed text, so the validator sees the plain charset name.
                return TextProcessor.deprocess((String) unprocessedText.getValue());
            }
        };
        
        fValidatorObservable= new ValidatorStatus(fTextObservable, new IValidator() {
            public IStatus validate(Object value) {
                String text= (String) value;
                try {
                    // Charset.isSupported throws IllegalCharsetNameException for malformed names;
                    // that case and an unsupported name both yield an ERROR status.
                    if (Charset.isSupported(text)) {
                        return Status.OK_STATUS;
                    }
                } catch (IllegalCharsetNameException e) {
                }
                return StatusUtil.newStatus(this, IStatus.ERROR, IDEWorkbenchMessages.WorkbenchPreference_unsupportedEncoding);
            }
        });
        
        fEncodingCombo.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // Guards against modify events arriving while or after the combo is disposed.
                if (fEncodingCombo == null || fEncodingCombo.isDisposed()) {
                    return;
                }
                
                String encoding = fEncodingCombo.getText();
                fEncodingResult = new EncodingResult(encoding);
                Preferences prefs = fInput.getPreferences();
                if (prefs != null) {
                    prefs.put(ENCODING_PREFERENCE_KEY, encoding);
                }
                // The validator is added to the combined status here, after a change, so
                // validation reflects the current text.
                fValidationStatus.addStatus(fValidatorObservable);
            }
        });
        
        topControl.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                // Disposing the observables on group disposal detaches them from the combo's text.
                onDispose();
            }
        });
        
        data = new GridData();
        fEncodingCombo.setLayoutData(data);
        
        return top;
    }

    private void populateEncodingsCombo() {
        
        // Used when there are no preferences or the key has no stored value.
        String defaultEncoding = "UTF-8"; //$NON-NLS-1$
        int defaultEncodingIndex = -1;
        Preferences prefs = fInput.getPreferences();
        if (prefs != null) {
            defaultEncoding = prefs.get(ENCODING_PREFERENCE_KEY, defaultEncoding);
        }
        
        List encodings = IDEEncoding.getIDEEncodings();
        String[] encodingStrings = new String[encodings.size()];
        // Array positions match list positions, so the matched index can be passed straight to
        // select; non-String entries leave their slot unset.
        for (int i = 0; i < encodings.size(); i++) {
            Object o = encodings.get(i);
            if (o instanceof String) {
                String encoding = (String) o;
                if (encoding.equals(defaultEncoding)) {
                    defaultEncodingIndex = i;
                }
                encodingStrings[i] = encoding;
            }
        }
        fEncodingCombo.setItems(encodingStrings);
        if (defaultEncodingIndex != -1) {
            fEncodingCombo.select(defaultEncodingIndex);
        } else {
            // Used when the default is not among the listed encodings, for example a stored name
            // no longer offered.
            fEncodingCombo.setText(defaultEncoding);
        }
        
        // The result is read back from the combo rather than taken from defaultEncoding, so it
        // matches what the combo actually shows.
        String encoding = fEncodingCombo.getText();
        fEncodingResult = new EncodingResult(encoding);
        if (prefs != null) {
            prefs.put(ENCODING_PREFERENCE_KEY, encoding);
        }
    }

    private void onDispose() {
        fValidatorObservable.dispose();
        fTextObservable.dispose();
    }
}
