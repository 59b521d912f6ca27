/*
 * An editor part that edits one integer preference, stored under the "count" key of a preferences
 * working copy, through a single text field. The constructor builds the label and field and keeps
 * field and preference in step both ways. A modify listener writes the parsed text into the
 * preferences, and a preference listener writes the stored value back only when it differs from
 * what the field parses to. A validator reports problems with the text through the site's message
 * area, and dispose removes the preference listener.
 */
package com.ibm.team.internal.filesystem.ui.views.search;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.databinding.CombinedStatus;
import com.ibm.team.repository.rcp.ui.internal.databinding.DatabindingUtil;
import com.ibm.team.repository.rcp.ui.internal.databinding.ValidatorStatus;
import com.ibm.team.repository.rcp.ui.parts.AbstractEditorPart;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.MnemonicGenerator;
import com.ibm.team.repository.rcp.ui.workingcopy.IPreferencesWorkingCopy;
import com.ibm.team.repository.rcp.ui.workingcopy.IWorkingCopy;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class SearchPreferencesPart extends AbstractEditorPart {

    public static final String COUNT = "count"; //$NON-NLS-1$
    public static final int DEFAULT_COUNT = 1024;

    private Text value;
    /**
     * Gathers the field validator's status so one binding at the end of the constructor can show
     * it.
     */
    private CombinedStatus validationStatus = new CombinedStatus();
    private IEclipsePreferences prefs;

    private IEclipsePreferences.IPreferenceChangeListener preferenceChangeListener = new IEclipsePreferences.IPreferenceChangeListener() {
        public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
            if (event.getKey().equals(COUNT)) {
                int newValue = prefs.getInt(COUNT, DEFAULT_COUNT);
                int intValue;

                try {
                    // Unparsable text counts as 0, so an empty field with a stored 1024 is
                    // refilled with "1024".
                    intValue = Integer.parseInt(value.getText());
                } catch (NumberFormatException e1) {
                    // not a number, treat the current text as 0
                    intValue = 0;
                }

                // Skipping equal values keeps setText from firing the modify listener again for a
                // value it just wrote.
                if (newValue != intValue) {
                    value.setText("" + newValue); //$NON-NLS-1$
                }
            }
        }
    };

    public SearchPreferencesPart(IControlSite site, Object input) {
        super(site, input);
        MnemonicGenerator mg = site.getMnemonicGenerator();
        site.getNameable().setName(Messages.SearchPreferencesPart_0);
        site.getNameable().setContentDescription(Messages.SearchPreferencesPart_1);

        IPreferencesWorkingCopy workingCopy = (IPreferencesWorkingCopy) getWorkingCopy();
        prefs = workingCopy.getPreferences();

        // Registered on the preferences for the life of the part; dispose must remove it.
        prefs.addPreferenceChangeListener(preferenceChangeListener);

        Composite parent = site.getParent();
        WidgetToolkit toolkit = site.getToolkit();

        final Composite lastEntriesGroup = toolkit.createComposite(parent);
        toolkit.createLabel(lastEntriesGroup, mg.generate(Messages.SearchPreferencesPart_2));

        value = toolkit.createText(lastEntriesGroup, "" + prefs.getInt(COUNT, DEFAULT_COUNT), SWT.BORDER); //$NON-NLS-1$
        value.addKeyListener(new KeyListener() {
            public void keyPressed(KeyEvent e) {
                // Setting doit to false cancels the key, so only digits and control keys such as
                // backspace, delete, escape and enter get through; the validator still checks
                // whatever text reaches the field.
                e.doit = Character.isDigit(e.character) || e.character == SWT.CR || e.character == SWT.ESC || e.character == '\n' || e.character == SWT.BS
                    || e.character < ' ' || e.character == SWT.DEL;
            }

            public void keyReleased(KeyEvent e) {
            }
        });
        // Ten digits allow 9999999999, above the int maximum 2147483647, so parsing can still fail
        // and the validator reports it.
        value.setTextLimit(10);

        // The validator is evaluated against the field text on every modify event.
        ValidatorStatus valueValidator = new ValidatorStatus(SWTObservables.observeText(value, SWT.Modify));
        valueValidator.addValidator(new IValidator() {
            public IStatus validate(Object value) {
                String text = (String) value;
                // Empty text is an error shown without an icon.
                if (text.length() == 0) {
                    return DatabindingUtil.createNoIconMessage(IStatus.ERROR, Messages.SearchPreferencesPart_3);
                }

                int intValue;

                try {
                    intValue = Integer.parseInt(text);
                } catch (NumberFormatException e1) {
                    // Covers overflowing input such as "9999999999" as well as non-digits.
                    return StatusUtil.newStatus(this, NLS.bind(Messages.SearchPreferencesPart_4, text));
                }

                if (intValue == 0) {
                    return StatusUtil.newStatus(this, Messages.SearchPreferencesPart_5);
                }

                // Values above 2048 are accepted but flagged with a warning; 4096 gives a warning,
                // not an error.
                if (intValue > 2048) {
                    return StatusUtil.newStatus(this, IStatus.WARNING, Messages.SearchPreferencesPart_6);
                }

                return Status.OK_STATUS;
            }
        });
        validationStatus.addStatus(valueValidator);

        value.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                String text = value.getText();
                int intValue;

                try {
                    // Unparsable text is stored as 0; the preference listener then also parses the
                    // field as 0 and leaves it untouched.
                    intValue = Integer.parseInt(text);
                } catch (NumberFormatException e1) {
                    // ignore, message will be reported by the validator
                    intValue = 0;
                }

                // Writing only on change avoids a preference change event when the value is
                // already stored.
                if (prefs.getInt(COUNT, 0) != intValue) {
                    prefs.putInt(COUNT, intValue);
                }
            }
        });

        // Two columns place the label and the text field side by side.
        GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(lastEntriesGroup);
        GridLayoutFactory.fillDefaults().numColumns(1).generateLayout(parent);

        // Shows the combined validation status in the site's message area and keeps it updated.
        DatabindingUtil.bindMessage(site, validationStatus);
    }

    @Override
	protected void dispose() {
        // Removed before the superclass disposes, matching the registration in the constructor.
        prefs.removePreferenceChangeListener(preferenceChangeListener);
        super.dispose();
    }

    @Override
    public IWorkingCopy getWorkingCopy() {
        return super.getWorkingCopy();
    }
}
