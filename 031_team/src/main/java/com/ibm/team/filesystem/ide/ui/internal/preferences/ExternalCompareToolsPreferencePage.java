/*
 * Builds and runs an Eclipse preference page where the user picks an external compare tool from a
 * combo and edits its two-way compare, three-way merge and auto-resolve executable paths and
 * argument templates, plus two policies that set when external compare and external auto resolve
 * are used. createContents builds the policy groups, the combo and the three tool groups, loads
 * every field, resolves the selected tool from the stored name and then points the tool fields at
 * that tool's preference keys. Editors register through addField into both the page's own list and
 * the superclass, and the nested editors report validation results into a shared error map that
 * drives the page's message and validity. performOk writes the auto-resolve policy and paths to
 * the core plugin store and the chosen tool name to the UI store, then lets the superclass store
 * the registered editors.
 */
package com.ibm.team.filesystem.ide.ui.internal.preferences;

import com.ibm.team.filesystem.ide.ui.internal.util.KeyStrokeUtil;
import com.ibm.team.filesystem.rcp.core.internal.compare.ExternalCompareToolManager;
import com.ibm.team.filesystem.rcp.core.internal.compare.ExternalCompareToolsUtil;
import com.ibm.team.filesystem.rcp.core.internal.compare.IExternalCompareTool;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Preference page for configuring external compare, merge and auto resolve tools.
 * <p>
 * Compare preferences are stored in the UI plugin preference store, auto resolve preferences in the core plugin
 * preference store.
 */

public class ExternalCompareToolsPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    /**
     * Public identifier string, equal to this class's fully qualified name.
     */
    public static final String ID = "com.ibm.team.filesystem.ide.ui.internal.preferences.ExternalCompareToolsPreferencePage";

    /**
     * Validation errors keyed by the field editor that reported them; the map is sorted by key
     * text, so updateErrorMessage shows the entry whose key text sorts lowest.
     */
    private Map<Object, String> errors = new TreeMap<Object, String>(new Comparator<Object>() {
        @Override
        public int compare(Object object1, Object object2) {
            // Two null keys count as equal.
            if ((object1 == null) && (object2 == null)) {
                return 0;
            }
            // If only one key is null the result is -1, whichever side it is on.
            if ((object1 == null) || (object2 == null)) {
                return -1;
            }
            // Non-null keys are ordered by their toString text, so two keys with the same text
            // share one entry.
            return object1.toString().compareTo(object2.toString());
        }
    });

    /**
     * Tool used for the preference keys the tool fields are first built with, and the fallback
     * selection when no tool name has been stored.
     */
    private IExternalCompareTool customTool = ExternalCompareToolManager.getCustomTool();
    /**
     * Tool name to tool, filled in init; the combo's items and the lookup of the selected tool
     * both come from its keys.
     */
    private Map<String, IExternalCompareTool> externalCompareToolsMap;
    /**
     * Tool shown in the tool fields; null when the stored or chosen name has no entry in the map,
     * in which case the tool fields are disabled.
     */
    private IExternalCompareTool selectedTool;
    private ComboFieldEditor externalToolsComboBox;
    private CustomFileFieldEditor twoWayComparePathFileField;
    private ArgumentStringFieldEditor twoWayLocalCompareArgumentsStringField;
    private ArgumentStringFieldEditor twoWayRemoteCompareArgumentsStringField;
    private CustomFileFieldEditor threeWayConflictComparePathFileField;
    private ArgumentStringFieldEditor threeWayConflictCompareArgumentsStringField;
    private CustomFileFieldEditor autoResolvePathFileField;
    private ArgumentStringFieldEditor threeWayAutoResolveArgumentsStringField;

    /**
     * Created on first use by getCorePreferenceStore and reused afterwards, so every write to the
     * core plugin's preferences goes to this one object.
     */
    private IPersistentPreferenceStore corePreferenceStore;
    private ArgumentStringFieldEditor autoResolveArgumentsStringField;
    private ExternalToolOptionsGroup compareOptions;
    private ExternalToolOptionsGroup autoResolveOptions;
    /**
     * Every editor passed to addField, including those made by the policy groups; initialize and
     * performDefaults walk this list because createFieldEditors adds nothing.
     */
    List<FieldEditor> editors = new ArrayList<FieldEditor>();
    /**
     * Group composites passed as parents to setEnabled; autoResolve is hidden whenever the
     * selected tool is not the custom one.
     */
    private Group twoWayCompare;
    private Group threeWayMerge;
    private Group autoResolve;

    /**
     * Creates an instance of this class.
     */
    public ExternalCompareToolsPreferencePage() {
        // Title text comes from the localized message bundle.
        setTitle(Messages.ExternalCompareToolsPreferencePage_0);
    }

    /**
     * Keeps the editor in this page's own list and still registers it with the superclass, whose
     * performOk stores each registered editor.
     */
    @Override
    protected void addField(FieldEditor editor) {
        editors.add(editor);
        super.addField(editor);
    }

    /**
     * Runs before createContents, so the tool map is ready when getComboBoxItems builds the combo;
     * the page's default store is the UI plugin store.
     */
    @Override
    public void init(IWorkbench workbench) {
        // Set the preference store for the preference page.
        IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
        setPreferenceStore(store);

        externalCompareToolsMap = ExternalCompareToolManager.getExternalCompareToolsMap();
    }

    @Override
    protected Control createContents(Composite parent) {

        // The creation order here is the top-to-bottom order of the page: compare policy,
        // auto-resolve policy, tool combo, then the two-way, merge and auto-resolve groups.
        createCompareOptionsGroup(parent);

        // Horizontal separator between the two policy groups.
        Label separatorLabel = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        separatorLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        createAutoResolveOptionsGroup(parent);

        separatorLabel = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        separatorLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        createExternalToolsComboBox(parent);
        createTwoWayCompareGroup(parent);
        createThreeWayMergeGroup(parent);
        createAutoResolveGroup(parent);
        // Applies standard margins to the parent and then generates a layout for each child.
        GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).applyTo(parent);
        GridLayoutFactory.fillDefaults().generateLayout(parent);
        applyDialogFont(parent);

        // Set the help link
        PlatformUI.getWorkbench().getHelpSystem()
                .setHelp(getControl(), "com.ibm.team.filesystem.ide.ui.preference_external_compare_tools");

        // Preload the field values
        initialize();

        // Name of the tool chosen the last time the page was saved; null or empty means nothing
        // was stored yet.
        String previouslyUsedTool = getPreferenceStore().getString("external_compare_previously_selected_compare_tool");
        if ((previouslyUsedTool == null) || "".equals(previouslyUsedTool)) {
            previouslyUsedTool = customTool.getName();
        }
        // Stays null when the name is not a key in the tool map; the calls below then disable the
        // tool fields.
        selectedTool = externalCompareToolsMap.get(previouslyUsedTool);

        // Validate any preference stored values and initialize the selected values for this tool
        checkState();
        // Runs after the selected tool is known: initialize loaded the tool fields with the custom
        // tool's keys, and this repoints and reloads them for the selected tool.
        reloadExternalToolArgsFromPrefs();

        // Modify the group enablements - Radio Buttons, groups tools are enabled/disabled, and fields are filled in
        modifyGroupEnablement();
        // The parent composite itself serves as the page's control.
        return parent;
    }

    /**
     * Initialize the field values
     */
    protected void initialize() {
        // Wires each editor to this page so its value and validity events reach propertyChange,
        // then loads its stored value.
        for (FieldEditor field : editors) {
            field.setPage(this);
            field.setPropertyChangeListener(this);

            // Editors given a store earlier, such as the auto-resolve policy fields on the core
            // store, keep it; all others use the page's UI store.
            if (field.getPreferenceStore() == null) {
                field.setPreferenceStore(getPreferenceStore());
            }
            field.load();
        }

        // The policy fields were already loaded by the loop; these calls load them again and then
        // enable the pattern text field to match the stored policy.
        compareOptions.initialize();
        autoResolveOptions.initialize();
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Every event from any registered editor passes through here, and the order of the steps
        // below matters.
        Object source = event.getSource();

        // Errors recorded for the previous tool's fields no longer apply once another tool is
        // chosen.
        if (source == externalToolsComboBox) {
            // Clear all errors when a different tool is selected
            errors.clear();
        }

        super.propertyChange(event);

        // Ask the options groups to update
        compareOptions.propertyChange(event);
        autoResolveOptions.propertyChange(event);

        // Update validity of any fields that may be impacted
        if (source == autoResolveOptions.radioFields) {
            // A change of auto-resolve policy changes whether these fields are required, so each
            // is checked again with the new value.
            threeWayAutoResolveArgumentsStringField.doCheckState(); // Check the use_external_tool_for_merge args
            autoResolvePathFileField.doCheckState();
            autoResolveArgumentsStringField.doCheckState(); // Check the custom auto resolve args
            modifyGroupEnablement(); // Refresh for visual changes
        } else if (source == externalToolsComboBox) { // If the combo value changed
            // Combo values equal the tool names, so the new value is a key of the tool map; an
            // unknown name leaves selectedTool null.
            selectedTool = externalCompareToolsMap.get((String) event.getNewValue());
            reloadExternalToolArgsFromPrefs();
            modifyGroupEnablement();
        }

        // Shows the first error still recorded, or clears the message and makes the page valid.
        updateErrorMessage();
    }

    /**
     * Pairs a policy radio group with a file-pattern text field that is enabled only for some
     * radio values, and tracks the current radio value so isExternalToolEnabled can answer whether
     * the external tool is in use.
     */
    class ExternalToolOptionsGroup {
        private Composite fileExtensionGroup;
        private Composite radioGroup;
        private RadioGroupFieldEditor radioFields;
        private StringFieldEditor textField;
        /**
         * Radio values that enable the pattern field; empty until the constructor replaces it.
         */
        private String[] textFieldEnabledValues = new String[0];
        private String radioPreferenceKey;
        /**
         * Last radio value seen; null until a radio change event arrives or
         * getRadioPreferenceValue reads it from the store.
         */
        private String radioPreferenceValue;
        /**
         * Radio values for which the external tool counts as enabled.
         */
        private String[] externalToolEnabledValues;

        /**
         * @param parent
         *            parent composite for this group
         * @param groupLabel
         *            group label displayed on border of group
         * @param labelsAndValues
         *            Array of Label and Value Array pair for creating the radio group
         * @param store
         * @param radioKey
         *            preference key used for the radio group
         * @param textKey
         *            preference key used for the string field
         * @param textEnabled
         *            If the checked radio button value is in this list, the string field will be enabled
         * @param externalToolEnabled
         *            If the checked radio button value is in this list, The external tool is enabled
         */
        public ExternalToolOptionsGroup(Composite parent, String groupLabel, String[][] labelsAndValues,
                IPreferenceStore store, String radioKey, String textKey, String[] textEnabled,
                String[] externalToolEnabled) {
            // Outer composite that holds the radio editor and, nested inside it, the pattern
            // field's composite.
            radioGroup = new Composite(parent, SWT.NULL);
            radioGroup.setFont(JFaceResources.getDialogFont());

            externalToolEnabledValues = externalToolEnabled;
            radioPreferenceKey = radioKey;
            textFieldEnabledValues = textEnabled;

            // Radio editor with one column whose loadDefault, after the superclass restores the
            // default choice, finds the selected button and enables the pattern field to match it.
            radioFields = new RadioGroupFieldEditor(radioKey, groupLabel, 1, labelsAndValues, radioGroup, true) {
                @Override
                public void loadDefault() {
                    super.loadDefault();
                    String selectedButton = null;
                    // Each radio button carries its value string as widget data, so the selected
                    // button's data is the chosen value.
                    Control[] children = getRadioBoxControl(radioGroup).getChildren();
                    for (Control child : children) {
                        if (child instanceof Button) {
                            Button button = (Button) child;
                            if (button.getSelection() && (button.getData() instanceof String)) {
                                selectedButton = (String) button.getData();
                            }
                        }
                    }
                    // If no button is selected, the pattern field's enablement is left as it was.
                    if (selectedButton != null) {
                        setTextFieldEnabled(selectedButton);
                    }
                }
            };
            // Registered through the outer page's addField, so the page loads, defaults and stores
            // it along with the other editors.
            addField(radioFields);
            applyDialogFont(radioGroup);

            // This will be only enabled if the radio button setting requires a text field
            fileExtensionGroup = new Composite(radioGroup, SWT.NULL);
            fileExtensionGroup.setFont(JFaceResources.getDialogFont());
            textField = new StringFieldEditor(textKey, Messages.ExternalCompareToolsPreferencePage_FILE_PATTERNS,
                    StringFieldEditor.UNLIMITED, SWT.NONE, fileExtensionGroup);
            addField(textField);

            // With a null store both fields stay unassigned here and receive the page's UI store
            // in initialize.
            if (store != null) {
                radioFields.setPreferenceStore(store);
                textField.setPreferenceStore(store);
            }

            GridLayoutFactory.fillDefaults().generateLayout(radioGroup);
            GridDataFactory.fillDefaults().grab(true, false).applyTo(radioGroup);
            GridLayoutFactory.fillDefaults().generateLayout(fileExtensionGroup);
            // The pattern composite is indented by twice the group margin width; Math.abs keeps
            // the indent non-negative.
            GridDataFactory.fillDefaults().grab(false, false)
                    .indent(Math.abs(LayoutConstants2.getGroupMargins().x * 2), 0).applyTo(fileExtensionGroup);
        }

        /**
         * Only events from this group's radio editor change the recorded value; other events pass
         * through unchanged.
         */
        public void propertyChange(PropertyChangeEvent event) {
            if (event.getSource() == radioFields) {
                // This does not always happen due to timing or the behavior of the event. getRadioPreferenceValue
                // falls back to reading the value from the preference store
                radioPreferenceValue = (String) event.getNewValue();
                setTextFieldEnabled(radioPreferenceValue);
            }
        }

        /**
         * Enabling restores the pattern field to match the current radio value; disabling always
         * disables the pattern field as well.
         */
        public void setEnabled(boolean value) {
            radioFields.setEnabled(value, radioGroup);
            if (value) {
                setTextFieldEnabled(getRadioPreferenceValue());
            } else {
                textField.setEnabled(false, fileExtensionGroup);
            }
        }

        /**
         * Reload all fields
         *
         */
        public void load() {
            radioFields.load();
            textField.load();
        }

        /**
         * Persist all values and save them
         *
         */
        public void store() {
            // Writes both fields to their store, then saves the store at once when it is
            // persistent.
            radioFields.store();
            textField.store();

            IPreferenceStore store = radioFields.getPreferenceStore();
            if (store instanceof IPersistentPreferenceStore) {
                try {
                    ((IPersistentPreferenceStore) store).save();
                } catch (IOException e) {
                    // A failed save is logged as a warning and not rethrown, so the caller goes
                    // on.
                    ILog log = UiPlugin.getDefault().getLog();
                    log.log(new Status(IStatus.WARNING, "com.ibm.team.filesystem.ide.ui",
                            Messages.ExternalCompareToolsPreferencePage_ERROR_SAVING_PREFERENCES, e));
                }
            }
        }

        /**
         * True only when the value equals an entry of textFieldEnabledValues; for example
         * "inclusive" enables the field, while "always" or a null value disables it.
         */
        private void setTextFieldEnabled(String value) {
            boolean enabled = false;
            for (String s : textFieldEnabledValues) {
                enabled = enabled || s.equals(value);
            }
            textField.setEnabled(enabled, fileExtensionGroup);
        }

        /**
         * Falls back to the stored policy when no radio event has set the value yet, and keeps the
         * result for later calls.
         */
        private String getRadioPreferenceValue() {
            if (radioPreferenceValue == null) { // If we have not yet saved the preference value, reload it from the real source
                radioPreferenceValue = radioFields.getPreferenceStore().getString(radioPreferenceKey);
            }
            return radioPreferenceValue;
        }

        /**
         * Loads both fields and then enables the pattern field to match the stored policy.
         */
        public void initialize() {
            load();
            setTextFieldEnabled(getRadioPreferenceValue());
        }

        /**
         * Reads radioPreferenceValue directly, so while it is still null the answer is false; for
         * example "never" gives false and "always" gives true.
         */
        public boolean isExternalToolEnabled() {
            for (String s : externalToolEnabledValues) {
                if (s.equals(radioPreferenceValue)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Create the Compare Options Group and the tools to edit its values
     *
     * @param parent
     */
    private void createCompareOptionsGroup(Composite parent) {
        // Values for Compare Options
        String[][] labelsAndValues = new String[][] {
                { Messages.ExternalCompareToolsPreferencePage_RADIO_NEVER, "never" },
                { Messages.ExternalCompareToolsPreferencePage_RADIO_ALWAYS, "always" },
                { Messages.ExternalCompareToolsPreferencePage_RADIO_INCLUSIVE, "inclusive" },
                { Messages.ExternalCompareToolsPreferencePage_RADIO_EXCLUSIVE, "exclusive" } };

        // Only the two pattern-based policies need the file pattern list.
        String[] textFieldEnabledValues = new String[] { "inclusive", "exclusive" };

        // Every policy except "never" sends compares to the external tool.
        String[] toolEnabledValues = new String[] { "always", "inclusive", "exclusive" };

        // A null store makes these two fields use the page's UI store.
        compareOptions = new ExternalToolOptionsGroup(parent, Messages.ExternalCompareToolsPreferencePage_COMPARE_TITLE,
                labelsAndValues, null, "external_compare_tool_policy",
                "external_compare_file_patterns_list", textFieldEnabledValues, toolEnabledValues);
    }

    /**
     * Create the Auto resolve Options Group and the tools to edit its values
     *
     * @param parent
     */
    private void createAutoResolveOptionsGroup(Composite parent) {
        // Values for Auto Resolve Options
        String[][] labelsAndValues = new String[][] {
                { Messages.ExternalCompareToolsPreferencePage_RADIO_NEVER, "never" },
                { Messages.ExternalCompareToolsPreferencePage_RADIO_ALWAYS, "always" },
                { Messages.ExternalCompareToolsPreferencePage_RADIO_INCLUSIVE, "inclusive" },
                { Messages.ExternalCompareToolsPreferencePage_RADIO_EXCLUSIVE, "exclusive" } };

        // Same value sets as the compare policy: patterns for "inclusive" and "exclusive",
        // external tool for all but "never".
        String[] textFieldEnabledValues = new String[] { "inclusive", "exclusive" };

        String[] toolEnabledValues = new String[] { "always", "inclusive", "exclusive" };

        // Passes the core plugin store, so the auto-resolve policy and its patterns are kept there
        // and not in the UI store.
        autoResolveOptions = new ExternalToolOptionsGroup(parent,
                Messages.ExternalCompareToolsPreferencePage_AUTO_RESOLVE_TITLE, labelsAndValues,
                getCorePreferenceStore(), "external_auto_resolve_tool_policy",
                "external_auto_resolve_tool_file_patterns_list", textFieldEnabledValues, toolEnabledValues);
    }

    /**
     * Create the external tools combo field, a title used to describe it, and a set of preference fields to manipulate
     * the tool.
     *
     * @param parent
     */
    private void createExternalToolsComboBox(Composite parent) {
        // Composite holding the combo's label and drop-down.
        Composite comboComposite = new Composite(parent, SWT.NONE);
        comboComposite.setFont(JFaceResources.getDialogFont());

        // Stores the chosen tool name under the same key createContents reads and performOk
        // writes; the empty doLoadDefault leaves the current choice in place on Restore Defaults.
        externalToolsComboBox = new ComboFieldEditor("external_compare_previously_selected_compare_tool",
                Messages.ExternalCompareToolsPreferencePage_2, getComboBoxItems(), comboComposite) {
            @Override
            protected void doLoadDefault() {
            }
        };
        addField(externalToolsComboBox);
        applyDialogFont(comboComposite);
        // Two columns: the label and the combo.
        GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(comboComposite);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(comboComposite);
    }

    /**
     * @param parent
     */
    private void createTwoWayCompareGroup(Composite parent) {
        // Fields are created with the custom tool's keys; reloadExternalToolArgsFromPrefs later
        // swaps in the selected tool's keys.
        twoWayCompare = new Group(parent, SWT.NONE);
        twoWayCompare.setFont(JFaceResources.getDialogFont());
        twoWayCompare.setText(Messages.ExternalCompareToolsPreferencePage_3);
        twoWayComparePathFileField = new CustomFileFieldEditor(customTool.get2WayCompareExecutablePathPrefKey(),
                Messages.ExternalCompareToolsPreferencePage_4, false, SWT.NONE, twoWayCompare);
        twoWayComparePathFileField.setChangeButtonText(Messages.BrowsableFilenameField_0);
        // The 500-pixel width hint keeps the path text wide; the group grabs extra horizontal
        // space.
        GridDataFactory.fillDefaults().hint(500, -1).grab(true, false)
                .applyTo(twoWayComparePathFileField.getTextControl(twoWayCompare));
        // Marks this path as a two-way field, so it is checked only when the selected tool
        // supports two-way compare.
        twoWayComparePathFileField.using2Way(true);
        twoWayComparePathFileField.setErrorMessage(Messages.ExternalCompareToolsPreferencePage_10);
        addField(twoWayComparePathFileField);

        twoWayLocalCompareArgumentsStringField = new ArgumentStringFieldEditor(
                customTool.get2WayLocalCompareArgumentsPrefKey(), Messages.ExternalCompareToolsPreferencePage_5,
                StringFieldEditor.UNLIMITED, SWT.NONE, twoWayCompare);
        twoWayLocalCompareArgumentsStringField.using2WayLocalCompareArguments(true);
        // Both placeholders must appear in non-empty text for the field to be valid.
        twoWayLocalCompareArgumentsStringField.setRequiredLabels(new String[] {"${file1Path}",
                "${file2Path}" });
        // The error message names the two required placeholders.
        twoWayLocalCompareArgumentsStringField.setErrorMessage(NLS.bind(
                Messages.ExternalCompareToolsPreferencePage_11, "${file1Path}",
                "${file2Path}"));
        addField(twoWayLocalCompareArgumentsStringField);
        // Adds the content-assist hint decoration and the placeholder proposals to this field.
        createContentAssist(twoWayLocalCompareArgumentsStringField, twoWayCompare);
        // Spanning two columns lines the argument text up with the path text plus its browse
        // button.
        GridDataFactory.fillDefaults().hint(500, -1).span(2, 1).grab(true, false)
                .applyTo(twoWayLocalCompareArgumentsStringField.getTextControl(twoWayCompare));

        twoWayRemoteCompareArgumentsStringField = new ArgumentStringFieldEditor(
                customTool.get2WayRemoteCompareArgumentsPrefKey(), Messages.ExternalCompareToolsPreferencePage_6,
                StringFieldEditor.UNLIMITED, SWT.NONE, twoWayCompare);
        twoWayRemoteCompareArgumentsStringField.using2WayRemoteCompareArguments(true);
        twoWayRemoteCompareArgumentsStringField.setRequiredLabels(new String[] {"${file1Path}",
                "${file2Path}" });
        twoWayRemoteCompareArgumentsStringField.setErrorMessage(NLS.bind(
                Messages.ExternalCompareToolsPreferencePage_12, "${file1Path}",
                "${file2Path}"));
        addField(twoWayRemoteCompareArgumentsStringField);
        createContentAssist(twoWayRemoteCompareArgumentsStringField, twoWayCompare);
        GridDataFactory.fillDefaults().hint(500, -1).span(2, 1).grab(true, false)
                .applyTo(twoWayRemoteCompareArgumentsStringField.getTextControl(twoWayCompare));
        applyDialogFont(twoWayCompare);
        // Three columns: label, text field and the path editor's browse button.
        GridLayoutFactory.fillDefaults().numColumns(3).extendedMargins(LayoutConstants2.getGroupMargins())
                .generateLayout(twoWayCompare);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(twoWayCompare);
    }

    /**
     * @param parent
     */
    private void createThreeWayMergeGroup(Composite parent) {
        // Same layout as the two-way group, for the three-way merge executable, its arguments and
        // the auto-resolve arguments.
        threeWayMerge = new Group(parent, SWT.NONE);
        threeWayMerge.setFont(JFaceResources.getDialogFont());
        threeWayMerge.setText(Messages.ExternalCompareToolsPreferencePage_7);
        threeWayConflictComparePathFileField = new CustomFileFieldEditor(
                customTool.get3WayMergeExecutablePathPrefKey(), Messages.ExternalCompareToolsPreferencePage_8, false,
                SWT.NONE, threeWayMerge);
        // This button uses a different message key from the two-way one.
        threeWayConflictComparePathFileField.setChangeButtonText(Messages.JazzInputPatchPage_BROWSE);
        GridDataFactory.fillDefaults().hint(500, -1).grab(true, false)
                .applyTo(threeWayConflictComparePathFileField.getTextControl(threeWayMerge));
        // Checked only when the selected tool supports three-way merge.
        threeWayConflictComparePathFileField.using3Way(true);
        threeWayConflictComparePathFileField.setErrorMessage(Messages.ExternalCompareToolsPreferencePage_13);
        addField(threeWayConflictComparePathFileField);

        threeWayConflictCompareArgumentsStringField = new ArgumentStringFieldEditor(
                customTool.get3WayMergeArgumentsPrefKey(), Messages.ExternalCompareToolsPreferencePage_9,
                StringFieldEditor.UNLIMITED, SWT.NONE, threeWayMerge);
        threeWayConflictCompareArgumentsStringField.using3WayMergeArguments(true);
        // Merge arguments must contain both file paths and the ancestor path.
        threeWayConflictCompareArgumentsStringField.setRequiredLabels(new String[] {"${file1Path}",
                "${file2Path}", "${ancestorFilePath}" });
        threeWayConflictCompareArgumentsStringField.setErrorMessage(NLS.bind(
                Messages.ExternalCompareToolsPreferencePage_14, "${file1Path}", new Object[] {
                        "${file2Path}", "${ancestorFilePath}" }));
        addField(threeWayConflictCompareArgumentsStringField);
        createContentAssist(threeWayConflictCompareArgumentsStringField, threeWayMerge);
        GridDataFactory.fillDefaults().hint(500, -1).span(2, 1).grab(true, false)
                .applyTo(threeWayConflictCompareArgumentsStringField.getTextControl(threeWayMerge));

        // Auto-resolve arguments for the selected tool; performOk copies its value into the custom
        // auto-resolve arguments when the tool is not custom.
        threeWayAutoResolveArgumentsStringField = new ArgumentStringFieldEditor(
                customTool.getAutoResolveArgumentsPrefKey(), Messages.ExternalCompareToolsPreferencePage_AUTO_RESOLVE_ARGUMENTS_NAME, StringFieldEditor.UNLIMITED, SWT.NONE, threeWayMerge);
        // Auto-resolve arguments also need the merge output path, four placeholders in all.
        threeWayAutoResolveArgumentsStringField.setRequiredLabels(new String[] {"${file1Path}",
                "${file2Path}", "${ancestorFilePath}",
                "${mergeFilePath}" });
        threeWayAutoResolveArgumentsStringField.setErrorMessage(NLS.bind(Messages.ExternalCompareToolsPreferencePage_AUTO_RESOLVE_MISSING_ARGUMENTS, "${file1Path}", new Object[] { "${file2Path}", "${ancestorFilePath}", "${mergeFilePath}"}));
        addField(threeWayAutoResolveArgumentsStringField);
        createContentAssist(threeWayAutoResolveArgumentsStringField, threeWayMerge);
        GridDataFactory.fillDefaults().hint(500, -1).span(2, 1).grab(true, false)
                .applyTo(threeWayAutoResolveArgumentsStringField.getTextControl(threeWayMerge));
        // Checked only when the tool supports auto resolve and the auto-resolve policy enables the
        // external tool.
        threeWayAutoResolveArgumentsStringField.usingAutoResolveArguments(true);

        applyDialogFont(threeWayMerge);
        GridLayoutFactory.fillDefaults().numColumns(3).extendedMargins(LayoutConstants2.getGroupMargins())
                .generateLayout(threeWayMerge);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(threeWayMerge);
    }

    /**
     * Builds the group with the custom tool's own auto-resolve executable and argument fields;
     * modifyGroupEnablement shows it only for the custom tool.
     */
    private void createAutoResolveGroup(Composite parent) {
        autoResolve = new Group(parent, SWT.NONE);
        autoResolve.setFont(JFaceResources.getDialogFont());
        autoResolve.setText(Messages.ExternalCompareToolsPreferencePage_AUTO_RESOLVE_GROUP_NAME);
        // Uses the custom tool's auto-resolve path key, which reloadExternalToolArgsFromPrefs
        // replaces only when the selected tool is custom.
        autoResolvePathFileField = new CustomFileFieldEditor(
                customTool.getAutoResolveExecutablePathPrefKey(), Messages.ExternalCompareToolsPreferencePage_AUTO_RESOLVE_EXECUTABLE_NAME, false,
                SWT.NONE, autoResolve);
        autoResolvePathFileField.setChangeButtonText(Messages.JazzInputPatchPage_BROWSE);
        GridDataFactory.fillDefaults().hint(500, -1).grab(true, false)
                .applyTo(autoResolvePathFileField.getTextControl(autoResolve));
        // Checked only when the tool supports auto resolve and the auto-resolve policy enables the
        // external tool.
        autoResolvePathFileField.usingAutoResolve(true);
        autoResolvePathFileField.setErrorMessage(Messages.ExternalCompareToolsPreferencePage_AUTO_RESOLVE_EXECUTABLE_ERROR);
        addField(autoResolvePathFileField);

        // Bound to a separate key for custom auto-resolve arguments, distinct from the key of the
        // merge group's auto-resolve argument field.
        autoResolveArgumentsStringField = new ArgumentStringFieldEditor(
                customTool.getCustomAutoResolveArgumentsPrefKey(), Messages.ExternalCompareToolsPreferencePage_AUTO_RESOLVE_ARGUMENTS_NAME,
                StringFieldEditor.UNLIMITED, SWT.NONE, autoResolve);
        autoResolveArgumentsStringField.setRequiredLabels(new String[] {"${file1Path}",
                "${file2Path}", "${ancestorFilePath}",
                "${mergeFilePath}" });
        autoResolveArgumentsStringField.setErrorMessage(NLS.bind(Messages.ExternalCompareToolsPreferencePage_AUTO_RESOLVE_MISSING_ARGUMENTS, "${file1Path}", new Object[] { "${file2Path}", "${ancestorFilePath}", "${mergeFilePath}"}));
        addField(autoResolveArgumentsStringField);
        createContentAssist(autoResolveArgumentsStringField, autoResolve);
        GridDataFactory.fillDefaults().hint(500, -1).span(2, 1).grab(true, false).applyTo(
                autoResolveArgumentsStringField.getTextControl(autoResolve));
        autoResolveArgumentsStringField.usingAutoResolveArguments(true);

        applyDialogFont(autoResolve);
        GridLayoutFactory.fillDefaults().numColumns(3).extendedMargins(LayoutConstants2.getGroupMargins())
                .generateLayout(autoResolve);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(autoResolve);
    }

    /**
     * Instance-scope store for the core plugin's preferences, where auto-resolve settings are
     * kept.
     */
    private IPersistentPreferenceStore getCorePreferenceStore() {
        if (corePreferenceStore == null) {
            corePreferenceStore = new ScopedPreferenceStore(new InstanceScope(), "com.ibm.team.filesystem.rcp.core");
        }
        return corePreferenceStore;
    }

    /**
     * Fields are built in createContents instead; keeping this empty avoids a second set of
     * editors.
     */
    @Override
    protected void createFieldEditors() {
        // No Field Editors. A list of them is used to ask all of the fields to store and load their values
    }

    /**
     * Restores every registered editor to its default; the combo's empty doLoadDefault keeps the
     * chosen tool.
     */
    @Override
    protected void performDefaults() {
        for (FieldEditor field : editors) {
            field.loadDefault(); // Restores all values to their defaults
        }
    }

    /**
     * Returning false while no valid tool is selected keeps the dialog from closing with nothing
     * written.
     */
    @Override
    public boolean performOk() {
        if (selectedTool == null) {
            return false;
        }
        // Non-custom tools have no visible auto-resolve group, so its fields take the merge
        // executable and the merge group's auto-resolve arguments; for example a merge path P
        // becomes the auto-resolve path P.
        if (!selectedTool.isCustom()) {
            autoResolvePathFileField.setStringValue(threeWayConflictComparePathFileField.getStringValue());
            autoResolveArgumentsStringField.setStringValue(threeWayAutoResolveArgumentsStringField.getStringValue());
        }
        // Stores the auto-resolve policy and its pattern list to the core store and saves it.
        autoResolveOptions.store();
        // The auto-resolve executable and arguments are also written under fixed core keys.
        getCorePreferenceStore().setValue("external_auto_resolve_tool_path", autoResolvePathFileField.getStringValue());
        getCorePreferenceStore().setValue("external_auto_resolve_tool_args", autoResolveArgumentsStringField.getStringValue());

        IPreferenceStore store = getPreferenceStore();
        // Remembered so the next createContents reselects this tool.
        store.setValue("external_compare_previously_selected_compare_tool", selectedTool.getName());
        // The superclass stores each registered editor to its own store.
        return super.performOk();
    }

    /**
     * Builds the combo rows from the tool map, with each name as both label and value; for example
     * keys "B" and "A" give rows A then B.
     */
    private String[][] getComboBoxItems() {
        ArrayList<String> externalCompareToolNames = new ArrayList<String>();
        // With no map yet the result is an empty array and the combo has no items.
        if (externalCompareToolsMap != null) {
            externalCompareToolNames.addAll(externalCompareToolsMap.keySet());
            Collections.sort(externalCompareToolNames);
        }

        String[][] result = new String[externalCompareToolNames.size()][2];
        for (int i = 0; i < result.length; i++) {
            String name = externalCompareToolNames.get(i);
            result[i][0] = name;
            result[i][1] = name;
        }
        return result;
    }

    /**
     * Points each tool field at the selected tool's preference key and reloads it, so edits are
     * stored per tool.
     */
    private void reloadExternalToolArgsFromPrefs() {
        if (selectedTool != null) {
            twoWayComparePathFileField.setPreferenceName(selectedTool.get2WayCompareExecutablePathPrefKey());
            twoWayComparePathFileField.load();

            twoWayLocalCompareArgumentsStringField.setPreferenceName(selectedTool.get2WayLocalCompareArgumentsPrefKey());
            twoWayLocalCompareArgumentsStringField.load();

            twoWayRemoteCompareArgumentsStringField.setPreferenceName(selectedTool.get2WayRemoteCompareArgumentsPrefKey());
            twoWayRemoteCompareArgumentsStringField.load();

            threeWayConflictComparePathFileField.setPreferenceName(selectedTool.get3WayMergeExecutablePathPrefKey());
            threeWayConflictComparePathFileField.load();

            threeWayConflictCompareArgumentsStringField.setPreferenceName(selectedTool.get3WayMergeArgumentsPrefKey());
            threeWayConflictCompareArgumentsStringField.load();

            threeWayAutoResolveArgumentsStringField.setPreferenceName(selectedTool.getAutoResolveArgumentsPrefKey());
            threeWayAutoResolveArgumentsStringField.load();

            // Only the custom tool uses the separate auto-resolve group; other tools get those
            // values copied in performOk.
            if (selectedTool.isCustom()) {
                autoResolvePathFileField.setPreferenceName(selectedTool.getAutoResolveExecutablePathPrefKey());
                autoResolvePathFileField.load();

                autoResolveArgumentsStringField.setPreferenceName(selectedTool.getCustomAutoResolveArgumentsPrefKey());
                autoResolveArgumentsStringField.load();
            }
        } else {
            // Without a tool, the tool fields are detached from their keys, disabled and emptied.
            disableAllFields();
        }
    }

    /**
     * Sets which fields are editable and whether the auto-resolve group is shown, from the
     * selected tool's kind and capabilities.
     */
    private void modifyGroupEnablement() {
        if (selectedTool != null) {
            if (selectedTool.isCustom()) {
                // Enable all tools
                twoWayComparePathFileField.setEnabled(true, twoWayCompare);
                twoWayLocalCompareArgumentsStringField.setEnabled(true, twoWayCompare);
                twoWayRemoteCompareArgumentsStringField.setEnabled(true, twoWayCompare);
                threeWayConflictComparePathFileField.setEnabled(true, threeWayMerge);
                threeWayConflictCompareArgumentsStringField.setEnabled(true, threeWayMerge);
                threeWayAutoResolveArgumentsStringField.setEnabled(false, threeWayMerge);
                autoResolve.setVisible(true);
            } else {
                // Non-custom tools hide the group; their auto-resolve settings follow the merge
                // settings.
                autoResolve.setVisible(false);

                // The tool is fixed as to what it supports, enable what is allowed and disable what's not
                if (selectedTool.doesToolSupport2WayCompare()) {
                    twoWayComparePathFileField.setEnabled(true, twoWayCompare);
                    twoWayLocalCompareArgumentsStringField.setEnabled(true, twoWayCompare);
                    twoWayRemoteCompareArgumentsStringField.setEnabled(true, twoWayCompare);
                } else {
                    // Do not show the items if the default tool may have put values in them.
                    twoWayComparePathFileField.setStringValue(null);
                    twoWayComparePathFileField.setEnabled(false, twoWayCompare);
                    twoWayLocalCompareArgumentsStringField.setStringValue(null);
                    twoWayLocalCompareArgumentsStringField.setEnabled(false, twoWayCompare);
                    twoWayRemoteCompareArgumentsStringField.setStringValue(null);
                    twoWayRemoteCompareArgumentsStringField.setEnabled(false, twoWayCompare);
                }

                if (selectedTool.doesToolSupport3WayMerge()) {
                    threeWayConflictComparePathFileField.setEnabled(true, threeWayMerge);
                    threeWayConflictCompareArgumentsStringField.setEnabled(true, threeWayMerge);
                } else {
                    // Do not show the items if the default tool may have put values in them.
                    threeWayConflictComparePathFileField.setStringValue(null);
                    threeWayConflictComparePathFileField.setEnabled(false, threeWayMerge);
                    threeWayConflictCompareArgumentsStringField.setStringValue(null);
                    threeWayConflictCompareArgumentsStringField.setEnabled(false, threeWayMerge);
                }
                // The merge group's auto-resolve arguments are editable only while the policy
                // enables the external tool.
                if (selectedTool.doesToolSupportAutoResolve()) {
                    autoResolveOptions.setEnabled(true);
                    threeWayAutoResolveArgumentsStringField.setEnabled(autoResolveOptions.isExternalToolEnabled(), threeWayMerge);
                } else {
                    // A tool without auto resolve forces the policy to "never" in the core store.
                    getCorePreferenceStore().setValue("external_auto_resolve_tool_policy", "never");
                    // Setting the recorded value directly makes isExternalToolEnabled return false
                    // straight away, before any radio event.
                    autoResolveOptions.radioPreferenceValue = "never";
                    // Reloading shows the forced "never" choice in the radio buttons.
                    autoResolveOptions.load();
                    autoResolveOptions.setEnabled(false);
                    threeWayAutoResolveArgumentsStringField.setEnabled(false, threeWayMerge);
                }
            }
        } else {
            disableAllFields();
        }
    }

    /**
     * Empties the preference names of the two-way and merge fields, so later loads or stores do
     * not touch any tool's keys, then disables and clears them.
     */
    private void disableAllFields() {
        // Do not show the items if the default tool may have put values in them.
        twoWayComparePathFileField.setPreferenceName(""); //$NON-NLS-1$
        twoWayComparePathFileField.setEnabled(false, twoWayCompare);
        twoWayComparePathFileField.setStringValue(null);
        twoWayLocalCompareArgumentsStringField.setPreferenceName(""); //$NON-NLS-1$
        twoWayLocalCompareArgumentsStringField.setEnabled(false, twoWayCompare);
        twoWayLocalCompareArgumentsStringField.setStringValue(null);
        twoWayRemoteCompareArgumentsStringField.setPreferenceName(""); //$NON-NLS-1$
        twoWayRemoteCompareArgumentsStringField.setEnabled(false, twoWayCompare);
        twoWayRemoteCompareArgumentsStringField.setStringValue(null);
        threeWayConflictComparePathFileField.setPreferenceName(""); //$NON-NLS-1$
        threeWayConflictComparePathFileField.setEnabled(false, threeWayMerge);
        threeWayConflictComparePathFileField.setStringValue(null);
        threeWayConflictCompareArgumentsStringField.setPreferenceName(""); //$NON-NLS-1$
        threeWayConflictCompareArgumentsStringField.setEnabled(false, threeWayMerge);
        threeWayConflictCompareArgumentsStringField.setStringValue(null);
    }

    /**
     * Picks the first entry in key order, so with several errors one message is shown and the page
     * stays invalid until all are removed.
     */
    private void updateErrorMessage() {
        if (errors.size() > 0) {
            Map.Entry<Object, String> entry = errors.entrySet().iterator().next();
            setErrorMessage(entry.getValue());
            setValid(false);
        } else {
            setErrorMessage(null);
            setValid(true);
        }
    }

    /**
     * A second error for the same key replaces the first; the newest message is shown even if it
     * is not first in order.
     */
    private void addError(Object objectId, String message) {
        errors.put(objectId, message);
        setErrorMessage(message);
        setValid(false);
    }

    /**
     * While other errors remain, the message and invalid state are left unchanged.
     */
    private void removeError(Object objectId) {
        errors.remove(objectId);

        if (errors.size() == 0) {
            setErrorMessage(null);
            setValid(true);
        }
    }

    /**
     * Gives an argument field a content-assist hint icon that shows only while the field is
     * active, and attaches a placeholder proposal list for the fields matched below.
     */
    private void createContentAssist(final ArgumentStringFieldEditor argumentsField, Composite parent) {

        // Add a visual cue for the argument field
        // Only show while the field is active
        final ControlDecoration argsDecoration = new ControlDecoration(argumentsField.getTextControl(parent), SWT.LEFT
                | SWT.TOP);
        // Hidden until the field is activated and hidden again when it is deactivated
        argsDecoration.hide();

        // Add the listeners for setting visibility only when the field is active
        Listener nameListener = new Listener() {
            @Override
            public void handleEvent(Event event) {
                if (event.type == SWT.Activate) {
                    argsDecoration.show();
                }
                if (event.type == SWT.Deactivate) {
                    argsDecoration.hide();
                }
            }
        };
        argumentsField.getTextControl(parent).addListener(SWT.Activate, nameListener);
        argumentsField.getTextControl(parent).addListener(SWT.Deactivate, nameListener);

        // Set the name description, these setting will not be visible until the field is active
        KeyStroke keyStroke = KeyStrokeUtil.getContentProposalKeyStroke();
        String contentMessage = NLS.bind(Messages.ExternalCompareToolsPreferencePage_CONTENT_ASSIST_1,
                keyStroke.format());
        argsDecoration.setDescriptionText(contentMessage);
        argsDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(
                FieldDecorationRegistry.DEC_CONTENT_PROPOSAL).getImage());

        // Create the content assist and add it to the client
        IContentProposalProvider argsProposalProvider = null;
        // The provider is chosen by comparing the field's identity with the page's argument
        // fields.
        if (argumentsField == twoWayLocalCompareArgumentsStringField) {
            argsProposalProvider = getTwoWayLocalCompareArgsProposalProvider();
        } else if (argumentsField == twoWayRemoteCompareArgumentsStringField) {
            argsProposalProvider = getTwoWayRemoteCompareArgsProposalProvider();
        } else if (argumentsField == threeWayConflictCompareArgumentsStringField) {
            argsProposalProvider = getThreeWayMergeArgsProposalProvider();
        }

        // Fields other than the three matched above get the decoration only.
        if (argsProposalProvider != null) {
            ContentProposalAdapter argsProposalAdapter = new ContentProposalAdapter(
                    argumentsField.getTextControl(parent), new TextContentAdapter(), argsProposalProvider, keyStroke, null);

            // Ask the ArgumentEditor to do a structure/validity check
            argsProposalAdapter.addContentProposalListener(new IContentProposalListener() {
                public void proposalAccepted(IContentProposal proposal) {
                    argumentsField.contentAssistItemAdded();
                }
            });

            // Popup size in pixels, fixed per field.
            if (argumentsField == twoWayLocalCompareArgumentsStringField) {
                argsProposalAdapter.setPopupSize(new Point(407, 129));
            } else if (argumentsField == twoWayRemoteCompareArgumentsStringField) {
                argsProposalAdapter.setPopupSize(new Point(374, 92));
            } else if (argumentsField == threeWayConflictCompareArgumentsStringField) {
                argsProposalAdapter.setPopupSize(new Point(422, 168));
            }
        }
    }

    /**
     * Proposals for two-way local compare arguments; LinkedHashMap keeps insertion order, which
     * becomes the order of the list shown.
     */
    private static IContentProposalProvider getTwoWayLocalCompareArgsProposalProvider() {
        Map<String, String> proposalMap = new LinkedHashMap<String, String>();
        // Each label binds the placeholder and its description into the same message pattern.
        proposalMap.put(
                "${file1Path}",
                NLS.bind(Messages.ExternalCompareToolsPreferencePage_CONTENT_ASSIST_2,
                        "${file1Path}",
                        Messages.ExternalCompareToolsPreferencePage_CONTENT_ASSIST_3));
        proposalMap.put(
                "${file1Title}",
                NLS.bind(Messages.ExternalCompareToolsPreferencePage_CONTENT_ASSIST_2,
                        "${file1Title}",
                        Messages.ExternalCompareToolsPreferencePage_CONTENT_ASSIST_4));
        proposalMap.put(
                "${file2Path}",
                NLS.bind(Messages.ExternalCompareToolsPreferencePage_CONTENT_ASSIST_2,
                        "${file2Path}",
                        Messages.ExternalCompareToolsPreferencePage_CONTENT_ASSIST_5));
        proposalMap.put(
                "${file2Title}",
                NLS.bind(Messages.ExternalCompareToolsPreferencePage_CONTENT_ASSIST_2,
                        "${file2Title}",
                        Messages.ExternalCompareToolsPreferencePage_CONTENT_ASSIST_6));
        proposalMap.put(
                "${mergeFilePath}",
                NLS.bind(Messages.ExternalCompareToolsPreferencePage_CONTENT_ASSIST_2,
                        "${mergeFilePath}",
                        Messages.ExternalCompareToolsPreferencePage_CONTENT_ASSIST_9));
        proposalMap.put(
                "${mergeFileTitle}",
                NLS.bind(Messages.ExternalCompareToolsPreferencePage_CONTENT_ASSIST_2,
                        "${mergeFileTitle}",
                        Messages.ExternalCompareToolsPreferencePage_CONTENT_ASSIST_10));

        CustomContentProposalProvider twoWayCompareProvider = new CustomContentProposalProvider(proposalMap);
        return twoWayCompareProvider;
    }

    /**
     * Proposals for two-way remote compare arguments, using descriptions of their own and no merge
     * placeholders.
     */
    private static IContentProposalProvider getTwoWayRemoteCompareArgsProposalProvider() {
        Map<String, String> proposalMap = new LinkedHashMap<String, String>();
        proposalMap.put(
                "${file1Path}",
                NLS.bind(Messages.ExternalCompareToolsPreferencePage_CONTENT_ASSIST_2,
                        "${file1Path}",
                        Messages.ExternalCompareToolsPreferencePage_CONTENT_ASSIST_FILE1_PATH));
        proposalMap.put(
                "${file1Title}",
                NLS.bind(Messages.ExternalCompareToolsPreferencePage_CONTENT_ASSIST_2,
                        "${file1Title}",
                        Messages.ExternalCompareToolsPreferencePage_CONTENT_ASSIST_FILE1_TITLE));
        proposalMap.put(
                "${file2Path}",
                NLS.bind(Messages.ExternalCompareToolsPreferencePage_CONTENT_ASSIST_2,
                        "${file2Path}",
                        Messages.ExternalCompareToolsPreferencePage_CONTENT_ASSIST_FILE2_PATH));
        proposalMap.put(
                "${file2Title}",
                NLS.bind(Messages.ExternalCompareToolsPreferencePage_CONTENT_ASSIST_2,
                        "${file2Title}",
                        Messages.ExternalCompareToolsPreferencePage_CONTENT_ASSIST_FILE2_TITLE));

        CustomContentProposalProvider twoWayCompareProvider = new CustomContentProposalProvider(proposalMap);
        return twoWayCompareProvider;
    }

    /**
     * Proposals for three-way merge arguments: file, ancestor and merge placeholders, each with a
     * path and a title form.
     */
    private static IContentProposalProvider getThreeWayMergeArgsProposalProvider() {
        Map<String, String> proposalMap = new LinkedHashMap<String, String>();
        proposalMap.put(
                "${file1Path}",
                NLS.bind(Messages.ExternalCompareToolsPreferencePage_CONTENT_ASSIST_2,
                        "${file1Path}",
                        Messages.ExternalCompareToolsPreferencePage_CONTENT_ASSIST_3));
        proposalMap.put(
                "${file1Title}",
                NLS.bind(Messages.ExternalCompareToolsPreferencePage_CONTENT_ASSIST_2,
                        "${file1Title}",
                        Messages.ExternalCompareToolsPreferencePage_CONTENT_ASSIST_4));
        proposalMap.put(
                "${file2Path}",
                NLS.bind(Messages.ExternalCompareToolsPreferencePage_CONTENT_ASSIST_2,
                        "${file2Path}",
                        Messages.ExternalCompareToolsPreferencePage_CONTENT_ASSIST_5));
        proposalMap.put(
                "${file2Title}",
                NLS.bind(Messages.ExternalCompareToolsPreferencePage_CONTENT_ASSIST_2,
                        "${file2Title}",
                        Messages.ExternalCompareToolsPreferencePage_CONTENT_ASSIST_6));
        proposalMap.put("${ancestorFilePath}", NLS.bind(
                Messages.ExternalCompareToolsPreferencePage_CONTENT_ASSIST_2, "${ancestorFilePath}",
                Messages.ExternalCompareToolsPreferencePage_CONTENT_ASSIST_7));
        proposalMap.put("${ancestorFileTitle}", NLS.bind(
                Messages.ExternalCompareToolsPreferencePage_CONTENT_ASSIST_2,
                "${ancestorFileTitle}", Messages.ExternalCompareToolsPreferencePage_CONTENT_ASSIST_8));
        proposalMap.put(
                "${mergeFilePath}",
                NLS.bind(Messages.ExternalCompareToolsPreferencePage_CONTENT_ASSIST_2,
                        "${mergeFilePath}",
                        Messages.ExternalCompareToolsPreferencePage_CONTENT_ASSIST_9));
        proposalMap.put(
                "${mergeFileTitle}",
                NLS.bind(Messages.ExternalCompareToolsPreferencePage_CONTENT_ASSIST_2,
                        "${mergeFileTitle}",
                        Messages.ExternalCompareToolsPreferencePage_CONTENT_ASSIST_10));

        CustomContentProposalProvider threeWayMergeCompareProvider = new CustomContentProposalProvider(proposalMap);
        return threeWayMergeCompareProvider;
    }

    /**
     * Text editor for an argument template that checks the text only when its role, set by the
     * using flags, applies to the selected tool and the text control is visible.
     */
    private class ArgumentStringFieldEditor extends StringFieldEditor {
        private boolean using2WayLocalCompareArguments = false;
        private boolean using2WayRemoteCompareArguments = false;
        private boolean using3WayMergeArguments = false;
        private boolean usingAutoResolveArguments = false;
        /**
         * Placeholders that non-empty text must contain; null skips the check.
         */
        private String[] requiredLabels = null;

        /**
         * This class performs additional validation
         * 
         * @param name
         *            see parent documentation
         * @param labelText
         *            see parent documentation
         * @param width
         *            see parent documentation
         * @param strategy
         *            see parent documentation
         * @param parent
         *            see parent documentation
         */
        public ArgumentStringFieldEditor(String name, String labelText, int width, int strategy, Group parent) {
            super(name, labelText, width, strategy, parent);
        }

        public void using2WayLocalCompareArguments(boolean value) {
            using2WayLocalCompareArguments = value;
        }

        public void using2WayRemoteCompareArguments(boolean value) {
            using2WayRemoteCompareArguments = value;
        }

        public void using3WayMergeArguments(boolean value) {
            using3WayMergeArguments = value;
        }

        public void usingAutoResolveArguments(boolean value) {
            usingAutoResolveArguments = value;
        }

        public void setRequiredLabels(String[] requiredLabels) {
            this.requiredLabels = requiredLabels;
        }

        /**
         * Reruns validation so the error state follows text inserted by content assist.
         */
        public void contentAssistItemAdded() {
            refreshValidState(); // Force the error message to be validated once again with the text that was added
        }

        /**
         * This method is overwritten to publicly allow the secondary fields to be validated.
         */
        @Override
        public boolean doCheckState() {
            boolean isValid = true;
            // All four roles are tested, so a field whose role the selected tool does not support
            // is treated as valid.
            if ((selectedTool != null) && (getTextControl().isVisible())
                    && ((using2WayLocalCompareArguments && selectedTool.doesToolSupport2WayCompare())
                            || (using2WayRemoteCompareArguments && selectedTool.doesToolSupport2WayCompare())
                            || (using3WayMergeArguments && selectedTool.doesToolSupport3WayMerge())
                            || (usingAutoResolveArguments && selectedTool.doesToolSupportAutoResolve() && autoResolveOptions.isExternalToolEnabled()))) {
                String fieldText = getStringValue();
                if (fieldText == null) {
                    isValid = false;
                } else {
                    // An empty template is rejected for a non-custom tool but accepted for the
                    // custom one.
                    if (fieldText.equals("") && !selectedTool.isCustom()) { //$NON-NLS-1$ //Empty is only allowed for custom
                        isValid = false;
                    }

                    if (requiredLabels != null) { // There are labels to check
                        // Empty text skips the placeholder check; for example "-m ${file1Path}
                        // ${file2Path}" in the merge field lacks ${ancestorFilePath} and is
                        // invalid.
                        if (fieldText.length() > 0) {
                            for (String label : requiredLabels) {
                                if (!fieldText.contains(label)) {
                                    isValid = false;
                                }
                            }
                        }
                    }
                }

            }
            // The result goes into the page's error map keyed by this editor, using the message
            // set by setErrorMessage.
            if (isValid) {
                removeError(this);
            } else {
                addError(this, getErrorMessage());
            }
            return isValid;
        }
    }

    /**
     * File path editor whose validity comes only from doCheckState, with flags that tie it to the
     * two-way, merge or auto-resolve role.
     */
    private class CustomFileFieldEditor extends FileFieldEditor {
        private boolean using2Way = false;
        private boolean using3Way = false;
        private boolean usingAutoResolve = false;

        public CustomFileFieldEditor(String name, String labelText, boolean enforceAbsolute, int validationStrategy,
                Composite parent) {
            super(name, labelText, enforceAbsolute, validationStrategy, parent);
        }

        /**
         * Besides setting the text, sizes the browse button to the larger of the standard dialog
         * button width and its preferred width.
         */
        @Override
        public void setChangeButtonText(String text) {
            super.setChangeButtonText(text);

            // We manually set the size of the button
            Text textControl = getTextControl();
            // The text control can be null, in which case only the text is set.
            if (textControl != null) {
                Button changeButton = getChangeControl(textControl.getParent());
                GridData gd = new GridData();
                gd.horizontalAlignment = SWT.FILL;
                int widthHint = convertHorizontalDLUsToPixels(changeButton, IDialogConstants.BUTTON_WIDTH);
                gd.widthHint = Math.max(widthHint, changeButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
                changeButton.setLayoutData(gd);
            }
        }

        public void using2Way(boolean value) {
            using2Way = value;
        }

        public void using3Way(boolean value) {
            using3Way = value;
        }

        public void usingAutoResolve(boolean value) {
            usingAutoResolve = value;
        }

        /**
         * This method is overwritten to have a standard field error checking method
         */
        @Override
        protected boolean checkState() {
            // Routes the framework's validity check to doCheckState, so only the rules below
            // decide this field's validity.
            return doCheckState();
        }

        /**
         * This method is overwritten to publicly allow the secondary fields to be validated.
         */
        public boolean doCheckState() {
            // Like the argument editor, but the file flags are checked and a non-empty path is
            // tested for existence.
            boolean isValid = true;
            if ((selectedTool != null) && (getTextControl().isVisible())
                    && ((using2Way && selectedTool.doesToolSupport2WayCompare())
                            || (using3Way && selectedTool.doesToolSupport3WayMerge())
                            || (usingAutoResolve && selectedTool.doesToolSupportAutoResolve() && autoResolveOptions.isExternalToolEnabled()))) {
                String fieldText = getStringValue();
                if (fieldText == null) {
                    isValid = false;
                } else {
                    if (fieldText.equals("") && !selectedTool.isCustom()) { //$NON-NLS-1$ //Empty is only allowed for custom
                        isValid = false;
                    }
                    // The existence check runs only on MS Windows; elsewhere any non-empty path
                    // passes, and a missing file there, such as a mistyped executable path, makes
                    // the field invalid.
                    if (ExternalCompareToolsUtil.isMSWindows() && (fieldText.length() > 0)) {
                        // The path is only checked on MS Windows
                        try {
                            // Verify that the file exists
                            if (!(new File(fieldText).exists())) {
                                isValid = false;
                            }
                        } catch (SecurityException e) {
                            isValid = false;
                        }
                    }
                }
            }
            if (isValid) {
                removeError(this);
            } else {
                addError(this, getErrorMessage());
            }
            return isValid;
        }
    }

    /**
     * Proposal provider built once from placeholder-to-label pairs.
     */
    private static class CustomContentProposalProvider implements IContentProposalProvider {
        private IContentProposal[] proposals;

        /**
         * Fills the array in the map's iteration order, which for the LinkedHashMaps above is
         * insertion order.
         */
        public CustomContentProposalProvider(Map<String, String> map) {
            proposals = new IContentProposal[map.size()];
            int i = 0;
            for (Map.Entry<String, String> entry : map.entrySet()) {
                proposals[i++] = new CustomContentPropsal(entry.getKey(), entry.getValue());
            }
        }

        /**
         * Returns the same full array whatever the text or caret position.
         */
        public IContentProposal[] getProposals(String contents, int position) {
            return proposals;
        }

    }

    /**
     * One placeholder proposal: the inserted content and its label text.
     */
    private static class CustomContentPropsal implements IContentProposal {
        private String content;
        private String label;

        public CustomContentPropsal(String propsal, String label) {
            this.content = propsal;
            this.label = label;
        }

        public String getContent() {
            return content;
        }

        /**
         * Places the cursor right after the inserted placeholder.
         */
        public int getCursorPosition() {
            return content.length();
        }

        /**
         * No extra description text is given.
         */
        public String getDescription() {
            return null;
        }

        public String getLabel() {
            return label;
        }
    }
}
