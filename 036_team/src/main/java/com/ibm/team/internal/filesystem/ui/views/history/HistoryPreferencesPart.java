/*
 * Builds a preference page with three settings: how many history entries to show, what a
 * double-click in history does, and whether to search intermediate change sets. Each widget is
 * kept in step with an IEclipsePreferences node taken from the site's working copy. Widget changes
 * are written straight into that node through modify and change listeners. A preference change
 * listener pushes outside changes to the count and double-click keys back into the widgets. The
 * count text is also validated, and the combined status is shown through the site, while dispose
 * detaches the listener from the node.
 */
package com.ibm.team.internal.filesystem.ui.views.history;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.databinding.CombinedStatus;
import com.ibm.team.repository.rcp.ui.internal.databinding.DatabindingUtil;
import com.ibm.team.repository.rcp.ui.internal.databinding.ValidatorStatus;
import com.ibm.team.repository.rcp.ui.internal.menus.CheckAction;
import com.ibm.team.repository.rcp.ui.internal.menus.RadioAction;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.ToolkitUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.WritableValue;
import com.ibm.team.repository.rcp.ui.parts.AbstractEditorPart;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.MnemonicGenerator;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.repository.rcp.ui.workingcopy.IPreferencesWorkingCopy;
import com.ibm.team.repository.rcp.ui.workingcopy.IWorkingCopy;

import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class HistoryPreferencesPart extends AbstractEditorPart {

    /**
     * Entry count field; typing is limited to digits, and the text is parsed again on every
     * change.
     */
    private Text value;
    private WritableValue<Integer> openActionType;
    private WritableValue<Boolean> searchIntermediateChangeSets;
    protected IEclipsePreferences prefs;
    /**
     * Mirrors changes to the "count" and "doubleclickaction" keys into the widgets; it also fires
     * for this part's own writes, which is why the count branch compares values before touching
     * the text.
     */
    private IEclipsePreferences.IPreferenceChangeListener preferenceChangeListener = new IEclipsePreferences.IPreferenceChangeListener() {
        public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
            if (event.getKey().equals("count")) {
                int newValue = prefs.getInt("count", 100);
                int intValue;
                try {
                   // An unparsable field counts as 0, the same value the modify listener stores
                   // for it; so after the user clears the field, the stored 0 matches this 0 and
                   // the empty text is left alone.
                   intValue = Integer.parseInt(value.getText());
                } catch (NumberFormatException nfe) {
                    intValue = 0;
                }
                // Text is replaced only when the numbers differ; for example, "0100" against a
                // stored 100 keeps the user's text, and an unconditional setText would fire the
                // modify listener again on every edit.
                if (newValue != intValue) {
                    value.setText(new StringBuilder().append(newValue).toString());
                }
            }
            if (event.getKey().equals("doubleclickaction")) {
                openActionType.setValue(prefs.getInt("doubleclickaction", 0));
            }
        }
    };
    /**
     * Collects the validators' statuses; it is bound to the site at the end of the constructor.
     */
    private CombinedStatus validationStatus = new CombinedStatus();

    protected Control compareWithPreviousButton;
    protected Control openSelectedVersionButton;
    protected Control compareWithLocalVersionButton;
    protected Control searchIntermediateActionCheckBox;

    public HistoryPreferencesPart(IControlSite site, Object input) {
        super(site, input);

        WidgetFactoryContext context= site.getContext();
        MnemonicGenerator mnemonicGenerator= site.getMnemonicGenerator();
        
        site.getNameable().setName(Messages.HistoryPreferencesPart_partTitle);
        site.getNameable().setContentDescription(Messages.HistoryPreferencesPart_partDescription);

        // The cast requires the site's working copy to be a preferences working copy; any other
        // type throws ClassCastException here.
        IPreferencesWorkingCopy workingCopy = (IPreferencesWorkingCopy) getWorkingCopy();
        prefs = workingCopy.getPreferences();
        prefs.addPreferenceChangeListener(preferenceChangeListener);

        Composite parent= site.getParent();
        WidgetToolkit toolkit= site.getToolkit();
        
        // Number of entries to display option set
        Composite lastEntriesGroup = toolkit.createComposite(parent);
        
        toolkit.createLabel(lastEntriesGroup, mnemonicGenerator.generate(Messages.HistoryPreferencesPart_entriesToShowLabel));

        // Initial text is the stored count, 100 when the key is unset.
        value = toolkit.createText(lastEntriesGroup, new StringBuilder().append(prefs.getInt("count",
                        100)).toString(), SWT.BORDER);
        
        // Force only digits input
        value.addKeyListener(new KeyListener() {

            public void keyPressed(KeyEvent e) {
                // Digits pass, and so does any control character (below 32, which covers Enter,
                // Escape, Backspace and keys with no character such as arrows, or 127 Delete), so
                // that editing and navigation still work; letters, signs and spaces are blocked.
                e.doit = Character.isDigit(e.character)
                        || (e.character == '\r' || e.character == (char) 0x1B || e.character == '\n' || e.character == '\b' || e.character < 32 || e.character == 127);
            }

            public void keyReleased(KeyEvent e) {
                // do nothing
            }
        });
        
        // Show Validation Error if user does not enter a valid number of entries
        value.setTextLimit(10);
        // The 10-character limit still admits values such as 9999999999, which overflow int; the
        // validator reports these as too many entries.
        IObservableValue valueObservable = WidgetProperties.text(SWT.Modify).observe(value);
        ValidatorStatus valueValidator = new ValidatorStatus(valueObservable);
        valueValidator.addValidator(new IValidator() {

            // Checks run in order: empty text is an error, text that parseInt rejects is an error,
            // 0 is an error, and anything above 300 is only a warning; for example, 301 warns and
            // 300 passes.
            public IStatus validate(Object value) {
                String text = (String) value;
                if (text.length() == 0) {
                    return DatabindingUtil.createNoIconMessage(IStatus.ERROR,
                            Messages.HistoryPreferencesPart_missingEntriesToShowErrorMessage);
                }
                int intValue;
                try {
                    intValue = Integer.parseInt(text);
                } catch (NumberFormatException e) {
                    return StatusUtil.newStatus(this, NLS.bind(Messages.HistoryPreferencesPart_tooManyEntriesErrorMessage, text));
                }
                if (intValue == 0) {
                    return StatusUtil.newStatus(this, Messages.HistoryPreferencesPart_notEnoughEntriesErrorMessage);
                }
                if (intValue > 300) {
                    return StatusUtil.newStatus(this, IStatus.WARNING, Messages.HistoryPreferencesPart_excessiveEntriesSelectedWarning);
                }
                return Status.OK_STATUS;
            }
        });
        validationStatus.addStatus(valueValidator);

        // Update preferences when number of entries to display changes
        value.addModifyListener(new ModifyListener() {
            // Stores the parsed count on each change, with 0 when the text is empty or overflows.
            // The write is skipped when the stored value already matches, which is the case when
            // the preference listener has just set this text.
            public void modifyText(ModifyEvent e) {
                String text = value.getText();
                int intValue;
                try {
                    intValue = Integer.parseInt(text);
                } catch (NumberFormatException nfe) {
                    intValue = 0;
                }
                if (prefs.getInt("count", 0) != intValue) {
                    prefs.putInt("count", intValue);
                }
            }
        });

        // Layout entries to display widgets
        GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(lastEntriesGroup);

        // Double Click Action option set
        openActionType = new WritableValue<Integer>(new Integer(prefs.getInt("doubleclickaction", 1)));
        Group openActionsGroup = new Group(parent, SWT.NONE);
        openActionsGroup.setText(Messages.HistoryPreferencesPart_doubleClickGroup);
        SWTUtil.matchBackground(openActionsGroup);

        // Radio values tie each label to a stored number: 1 compares with the previous version, 0
        // opens the selected version, and 2 compares with the local version.
        compareWithPreviousButton = ToolkitUtil.createButton(context, openActionsGroup, new RadioAction(Messages.HistoryPreferencesPart_compareWithPreviousRadio, new Integer(1), openActionType));
        openSelectedVersionButton = ToolkitUtil.createButton(context, openActionsGroup, new RadioAction(Messages.HistoryPreferencesPart_openSelectedRadio, new Integer(0), openActionType));
        compareWithLocalVersionButton = ToolkitUtil.createButton(context, openActionsGroup, new RadioAction(Messages.HistoryPreferencesPart_compareWithLocalRadio, new Integer(2), openActionType));
        
        // Any change to the shared value, whether from a radio button or from the preference
        // listener, is stored under "doubleclickaction".
        openActionType.addListener(new IChangeListener() {
            public void changed(Object source, Object property) {
                prefs.putInt("doubleclickaction", openActionType.getValue());
            }
        });
        // Layout double click action widgets
        GridLayoutFactory.fillDefaults().numColumns(1).margins(LayoutConstants.getMargins()).generateLayout(openActionsGroup);
        
        // Search of intermediate change sets option set. 
        searchIntermediateChangeSets = new WritableValue(
                new Boolean(prefs.getBoolean("searchIntermediateChangeSet", false)));

        // The check box is driven by this action; its change listener writes the selection
        // straight to "searchIntermediateChangeSet".
        CheckAction searchIntermediateAction = new CheckAction(Messages.HistoryPreferencesPart_searchIntermediateChangeSetsButton);
        searchIntermediateActionCheckBox = ToolkitUtil.createButton(context, parent, searchIntermediateAction);
        searchIntermediateAction.addChangeListener(new IChangeListener() {
            public void changed(Object source, Object property) {
                CheckAction action = (CheckAction) source;
                prefs.putBoolean("searchIntermediateChangeSet", action.getSelection());
            }
        });
        // The starting state comes from the stored flag, false when unset; unlike the other two
        // settings, outside changes to this key are not reflected back into the check box.
        searchIntermediateAction.setSelected(((Boolean)searchIntermediateChangeSets.getValue()).booleanValue());
        
        // Layout search of intermediate changesets widget
        GridLayoutFactory.fillDefaults().numColumns(1).generateLayout(parent);
        
        // Shows the combined validation result as the site's message, so the count errors and the
        // over-300 warning appear there.
        DatabindingUtil.bindMessage(site, validationStatus);
    }

    protected void dispose() {
        // Detaches from the preferences node so that later changes no longer reach this part's
        // disposed widgets.
        prefs.removePreferenceChangeListener(preferenceChangeListener);
        super.dispose();
    }

    public IWorkingCopy getWorkingCopy() {
        return super.getWorkingCopy();
    }
}
