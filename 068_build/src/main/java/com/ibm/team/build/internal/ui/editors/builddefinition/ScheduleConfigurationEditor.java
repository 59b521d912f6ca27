/*
 * Edits a build definition's schedule in one form section. A checkbox turns the schedule on, a
 * table lists the schedule entries, and detail widgets edit the single selected entry: a
 * continuous interval or a time of day, the build days, and the schedule properties. Entries are
 * stored in GMT in the working copy and are shown converted into each entry's configured zone,
 * using the server's time zone fetched in the background; until that zone arrives, every widget
 * stays disabled. Most edits copy the widget values into the selected entry, convert the whole
 * list back to GMT, store it in the working copy and then re-run validate() to post or clear error
 * messages.
 */
package com.ibm.team.build.internal.ui.editors.builddefinition;

import com.ibm.icu.util.TimeZone;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildSchedule;
import com.ibm.team.build.common.model.IBuildScheduleEntry;
import com.ibm.team.build.internal.client.ITeamBuildRecordClient;
import com.ibm.team.build.internal.common.builddefinition.BuildConfigurationElementExtension;
import com.ibm.team.build.internal.common.builddefinition.BuildConfigurationElementExtensionManager;
import com.ibm.team.build.internal.common.helper.BuildEngineHelper;
import com.ibm.team.build.internal.common.helper.BuildScheduleHelper;
import com.ibm.team.build.internal.common.model.BuildProperty;
import com.ibm.team.build.internal.common.model.dto.IBuildScheduleRecord;
import com.ibm.team.build.internal.ui.BuildPropertyControl;
import com.ibm.team.build.internal.ui.BuildUIMessages;
import com.ibm.team.build.internal.ui.IBuildPropertyControlListener;
import com.ibm.team.build.internal.ui.dialogs.BuildPropertyDialog;
import com.ibm.team.build.internal.ui.editors.BuildItemEditor;
import com.ibm.team.build.internal.ui.editors.BuildItemEditorJob;
import com.ibm.team.build.internal.ui.helper.BuildScheduleTextHelper;
import com.ibm.team.build.ui.properties.AbstractBuildPropertyEditor;
import com.ibm.team.build.ui.properties.IBuildPropertyEditorContext;
import com.ibm.team.build.ui.properties.ISchedulePropertyEditor;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class ScheduleConfigurationEditor extends BasicConfigurationElementEditor {

    /**
     * Only passes the element id and title to the base editor; no widgets exist until
     * createContent runs.
     */
    public ScheduleConfigurationEditor(String elementId, String title) {
        super(elementId, title);
    }

    // Number of character places required for the continuous interval in minutes
    private static final int INTERVAL_MAX_NUM_CHARS = 4; // 1440 (minutes in
                                                         // day)
    // Number of character places required for single scheduled interval text
    private static final int MINUTES_MAX_NUM_CHARS = BuildDefinitionEditorMessages.BuildScheduleControl_BUILD_INTERVAL_EVERY_X_MINUTES
            .length();
    // Number of character places required for full day names text
    private static final int DAYS_MAX_NUM_CHARS = BuildDefinitionEditorMessages.BuildScheduleControl_BUILD_DAY_MON
            .length()
            * 6 + 10;

    // The time zone of the remote server.
    private TimeZone fServerTimeZone;

    // The tracked controls within the UI
    protected Button fScheduleEnabledButton;

    // List of build schedule entries
    protected TableViewer fScheduleEntriesViewer;

    // Add an entry button
    protected Button fAddButton;

    // Remove an entry button
    protected Button fRemoveButton;

    // Add Property Button
    protected Button fAddPropertyButton;

    // Edit Property Button
    protected Button fEditPropertyButton;

    // Remove Property Button
    protected Button fRemovePropertyButton;

    /**
     * Radio button for building at a fixed interval in minutes; fTimeButton is its partner, but
     * the two live in different composites, so the handlers deselect the other one by hand.
     */
    protected Button fContinuousIntervalButton;
    protected Button fTimeButton;
    /**
     * Interval text holding the minutes between continuous builds; getContinuousInterval parses it
     * and maps non-numbers and values below 1 to -1.
     */
    protected Text fContinuousIntervalText;
    /**
     * Time-of-day picker; only its hours and minutes are read, by getBuildHour and getBuildMinute.
     */
    protected DateTime fTimeWidget;
    protected Button fSelectAllDaysButton;
    protected Button fDeselectAllDaysButton;
    /**
     * Checkbox list of the seven days, whose elements are the BuildScheduleTextHelper day
     * constants that the isBuildOn and setChecked calls look up.
     */
    protected CheckboxTableViewer fBuildDaysTableViewer;
    private Section fScheduleSection;
    /**
     * Property table for the selected entry; it is filled from the entry's schedule properties
     * each time a single entry is selected.
     */
    protected SchedulePropertyControl fSchedulePropertyControl;

    private FormToolkit fToolkit;
    /**
     * Set only while initializeWidgetData writes the interval text, so the resulting modify event
     * does not mark the editor dirty or write the half-loaded widgets back into the entry.
     */
    private boolean fIgnore = false;
    /**
     * Shows the display name of the selected entry's time zone, or nothing when zero or several
     * entries are selected.
     */
    private Label fTimeZoneLabel;

    /**
     * Delegates to the base editor only; widgets are refilled later from the working copy by
     * initializeWidgets.
     */
    @Override
    public void setWorkingCopy(IBuildDefinition buildDefinition) {
        super.setWorkingCopy(buildDefinition);
    }

    /**
     * Builds the section, fills it, wires the handlers and only then starts the server fetch. At
     * first fServerTimeZone is null, so initializeWidgets shows an empty, disabled editor;
     * fetchBuildScheduleCompleted later repeats the initialization with real data.
     */
    @Override
    public void createContent(Composite parent, FormToolkit toolkit) {
        fToolkit = toolkit;
        parent.setLayout(new TableWrapLayout());

        // The section's client composite is where every widget of this editor is created.
        fScheduleSection = createSection(parent,
                BuildDefinitionEditorMessages.BuildDefinitionEditor_SECTION_TITLE_SCHEDULE,
                BuildDefinitionEditorMessages.BuildDefinitionEditor_SECTION_DESCRIPTION_SCHEDULE, false);
        Composite composite = (Composite)fScheduleSection.getClient();

        // The toolkit must already be stored in fToolkit, because every create method below builds
        // its widgets through it.
        createWidgets(composite);
        initializeWidgets();
        addListeners();
        // Get remote server information.
        fetchBuildSchedule();
    }

    /**
     * Creates the widgets in display order: the enable checkbox, the entry table with its buttons,
     * the upper detail area for time and days, and the lower area for schedule properties.
     */
    private void createWidgets(Composite parent) {
        createScheduleEnablementButton(parent);
        createScheduleEntries(parent);
        createEntryPropertiesComposite(parent);
        createEntryPropertiesCompositeLower(parent);
    }

    /**
     * Fills the widgets from the working copy, or empties and disables them while the server zone
     * is unknown. In both cases it ends with validate(), so stale messages are cleared or new ones
     * posted.
     */
    private void initializeWidgets() {
        if (fServerTimeZone == null) {
            // Still waiting for schedule data from the remote server:
            // disable all widgets.
            fScheduleEnabledButton.setSelection(false);
            fScheduleEnabledButton.setEnabled(false);
            fScheduleEntriesViewer.setInput(new ArrayList<IBuildScheduleEntry>());
            setWidgetsEnabled(false);
        } else {
            // The checkbox mirrors the stored enabled flag, and that flag then decides through
            // setWidgetsEnabled whether the table and buttons can be used.
            boolean scheduleEnabled = fWorkingCopy.getBuildSchedule().isScheduleEnabled();
            fScheduleEnabledButton.setSelection(scheduleEnabled);
            fScheduleEnabledButton.setEnabled(true);

            // The viewer's input list is the editable, zone-converted list; later edits add to or
            // remove from this same list object.
            fScheduleEntriesViewer.setInput(convertedScheduleEntries(fWorkingCopy.getBuildSchedule(), fServerTimeZone));
            setWidgetsEnabled(scheduleEnabled);
        }

        validate();
    }

    /**
     * Converts each stored GMT entry into its configured zone, using defaultTimeZone as the
     * fallback, and returns the results in stored order; an empty schedule gives an empty list.
     */
    private List<IBuildScheduleEntry> convertedScheduleEntries(IBuildSchedule buildSchedule, TimeZone defaultTimeZone) {
        List<IBuildScheduleEntry> converted = new ArrayList<IBuildScheduleEntry>();
        for (Object o : buildSchedule.getBuildScheduleEntries()) {
            IBuildScheduleEntry entry = (IBuildScheduleEntry)o;
            converted.add(entry.toConfiguredTimeZoneFromGMT(defaultTimeZone));
        }
        return converted;
    }

    /**
     * Starts a background job that asks the build record client for this definition's schedule
     * record. The result is handed back to the UI thread, because the widgets may only be touched
     * there.
     */
    private void fetchBuildSchedule() {
        // Handle and display are read on the UI thread and captured as final locals so the job can
        // use them without touching widgets.
        final IBuildDefinitionHandle definitionHandle = (IBuildDefinitionHandle)fWorkingCopy.getItemHandle();
        final Display display = fScheduleSection.getDisplay();
        new BuildItemEditorJob(BuildDefinitionEditorMessages.ScheduleConfigurationEditor_FETCH_JOB_NAME, true,
                (BuildItemEditor)getEditor()) {
            @Override
            protected void internalRunProtected(IProgressMonitor monitor) throws Exception {
                ITeamBuildRecordClient client = (ITeamBuildRecordClient)ScheduleConfigurationEditor.this
                        .getTeamRepository().getClientLibrary(ITeamBuildRecordClient.class);
                // Asks for the record of one definition and takes element 0 of the returned array;
                // the one-slot String array is passed with its single null element as it stands.
                final IBuildScheduleRecord record = client.getBuildScheduleRecords(definitionHandle, new String[1],
                        null, monitor)[0];
                // asyncExec queues the completion on the UI thread and lets the job finish without
                // waiting for it.
                display.asyncExec(new Runnable() {
                    public void run() {
                        fetchBuildScheduleCompleted(record);
                    }
                });
            }
        }.schedule();
    }

    /**
     * Runs on the UI thread once the fetch returns: it stores the server zone and fills the
     * widgets for real.
     */
    protected void fetchBuildScheduleCompleted(IBuildScheduleRecord record) {
        // ICU TimeZone.getTimeZone turns the record's zone id into the zone used for every GMT
        // conversion in this editor.
        fServerTimeZone = TimeZone.getTimeZone(record.getTimeZoneID());
        // The editor may have been closed while the job ran, so widgets are touched only if the
        // section still exists.
        if (!fScheduleSection.isDisposed()) {
            initializeWidgets();
        }
    }

    /**
     * Returns the selected entry only when exactly one row is selected, and null for no row or
     * several rows. updateBuildDefinition and initializeWidgetData rely on this, so no entry is
     * edited during a multi-selection.
     */
    private IBuildScheduleEntry getWorkingBuildScheduleEntry() {
        IStructuredSelection selection = (IStructuredSelection)fScheduleEntriesViewer.getSelection();
        if (selection.size() == 1) {
            return (IBuildScheduleEntry)selection.getFirstElement();
        }
        return null;
    }

    /**
     * Routes each widget event to its handler. The handlers share one pattern: mark the editor
     * dirty, push the widget state into the model with updateBuildDefinition, then validate.
     */
    private void addListeners() {
        fScheduleEnabledButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleScheduleEnableButtonSelected();
            }
        });

        fScheduleEntriesViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent e) {
                handleScheduleEntriesViewerSelectionChanged();
            }
        });

        fAddButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleAddButtonSelected();
            }
        });

        fRemoveButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleRemoveButtonSelected();
            }
        });

        fContinuousIntervalButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleContinuousIntervalButtonSelected();
            }
        });

        // Fires on every keystroke and also on programmatic setText calls;
        // handleContinuousIntervalTextModified uses fIgnore to drop the ones raised while an entry
        // is being loaded.
        fContinuousIntervalText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                handleContinuousIntervalTextModified();
            }
        });

        fTimeButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleTimeButtonSelected();
            }
        });

        fTimeWidget.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleTimeWidgetSelected();
            }
        });

        // Fires for user clicks on a day's checkbox; the day state itself is read back from the
        // viewer in updateBuildDefinition.
        fBuildDaysTableViewer.addCheckStateListener(new ICheckStateListener() {
            public void checkStateChanged(CheckStateChangedEvent e) {
                handleDayCheckBoxSelected();
            }
        });

        fSelectAllDaysButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleSelectAllDaysButtonSelected();
            }
        });

        fDeselectAllDaysButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                handleDeselectAllDaysButtonSelected();
            }

        });

    }

    /**
     * Copies the widget state into the selected entry, then rebuilds the stored schedule from the
     * whole table. The entry must be updated first so that the GMT copy includes the edit. In
     * interval mode only the interval is set, and the previous hour and minute stay; in time mode
     * the interval is forced to 0, which marks a timed entry.
     */
    private void updateBuildDefinition() {
        // Update existing entry.
        IBuildScheduleEntry entry = getWorkingBuildScheduleEntry();
        if (entry != null) {
            if (fContinuousIntervalButton.getSelection()) {
                // getContinuousInterval returns the parsed minutes or -1 for bad text, so an
                // invalid interval is stored as -1 rather than lost.
                entry.setBuildInterval(getContinuousInterval());
            } else {
                entry.setBuildInterval(0);
                entry.setBuildHour(getBuildHour());
                entry.setBuildMinute(getBuildMinute());
            }
            entry.setBuildOnMonday(isBuildOnMonday());
            entry.setBuildOnTuesday(isBuildOnTuesday());
            entry.setBuildOnWednesday(isBuildOnWednesday());
            entry.setBuildOnThursday(isBuildOnThursday());
            entry.setBuildOnFriday(isBuildOnFriday());
            entry.setBuildOnSaturday(isBuildOnSaturday());
            entry.setBuildOnSunday(isBuildOnSunday());
        }
        // Every row of the viewer is converted, not only the selected one, so removals and
        // additions reach the working copy through the same path.
        List localEntries = (List)fScheduleEntriesViewer.getInput();
        // Copy entries (converting local input to repo input as we go).
        List<IBuildScheduleEntry> repoEntries = new ArrayList<IBuildScheduleEntry>();
        Iterator i = localEntries.iterator();
        while (i.hasNext()) {
            IBuildScheduleEntry tzRelativeEntry = (IBuildScheduleEntry)i.next();
            // The inverse of the conversion done in convertedScheduleEntries; for example, an
            // entry shown at 08:00 in a zone two hours ahead of GMT is stored at 06:00.
            IBuildScheduleEntry repoEntry = tzRelativeEntry.toGMTFromConfiguredTimeZone(fServerTimeZone);
            repoEntries.add(repoEntry);
        }
        fWorkingCopy.getBuildSchedule().setBuildScheduleEntries(repoEntries);

        // Refreshes the edited row's label and the zone label, since the time or days shown in
        // them may have changed.
        if (entry != null) {
            fScheduleEntriesViewer.update(entry, null);
            updateTimeZoneInfo(entry);
        }
    }

    /**
     * Stores the new enabled flag first. When the schedule is turned on with no entries, a default
     * entry is added and stored, so the table is not left empty.
     */
    protected void handleScheduleEnableButtonSelected() {
        setDirty(true);
        boolean scheduleEnabled = fScheduleEnabledButton.getSelection();
        fWorkingCopy.getBuildSchedule().setScheduleEnabled(scheduleEnabled);
        if (scheduleEnabled) {
            List entries = (List)fScheduleEntriesViewer.getInput();
            if (entries.isEmpty()) {
                addNewScheduleEntry();
                updateBuildDefinition();
            }
        }
        // Enables or disables the table, buttons and details together; with the schedule off, the
        // details stay disabled regardless of selection.
        setWidgetsEnabled(scheduleEnabled);
    }

    /**
     * Selection events come from the table, so the schedule is treated as enabled here.
     */
    protected void handleScheduleEntriesViewerSelectionChanged() {
        handleScheduleEntriesViewerSelectionChanged(true);
    }

    /**
     * Enables the details according to how many rows are selected. Zero rows: details and Remove
     * are off and the zone label is cleared. One row: that entry is loaded into the widgets.
     * Several rows: details are off, but Remove stays available so that several entries can be
     * deleted at once. It ends with validate() because the checks depend on the selection.
     */
    private void handleScheduleEntriesViewerSelectionChanged(boolean scheduleEnabled) {
        IStructuredSelection selection = (IStructuredSelection)fScheduleEntriesViewer.getSelection();
        switch (selection.size()) {
        case 0:
            setDetailsEnabled(false);
            fRemoveButton.setEnabled(false);
            updateTimeZoneInfo(null);
            break;
        case 1:
            initializeWidgetData();
            setDetailsEnabled(scheduleEnabled);
            fRemoveButton.setEnabled(scheduleEnabled);
            break;
        default:
            setDetailsEnabled(false);
            fRemoveButton.setEnabled(scheduleEnabled);
            updateTimeZoneInfo(null);
            break;
        }
        validate();
    }

    /**
     * Sets all seven day flags of the first selected entry directly, so the entry matches the
     * checkboxes that were just all checked or cleared.
     */
    private void setBuildAllDays(boolean build) {
        IStructuredSelection selection = (IStructuredSelection)fScheduleEntriesViewer.getSelection();
        IBuildScheduleEntry entry = (IBuildScheduleEntry)selection.getFirstElement();
        entry.setBuildOnMonday(build);
        entry.setBuildOnTuesday(build);
        entry.setBuildOnWednesday(build);
        entry.setBuildOnThursday(build);
        entry.setBuildOnFriday(build);
        entry.setBuildOnSaturday(build);
        entry.setBuildOnSunday(build);
    }

    /**
     * A new entry is selected as soon as it is added, so updateBuildDefinition then treats it as
     * the working entry and writes the current widgets into it.
     */
    protected void handleAddButtonSelected() {
        addNewScheduleEntry();
        setDirty(true);
        updateBuildDefinition();
        validate();
    }

    /**
     * Works out which row to select after the removal before anything is removed, while the table
     * indices are still valid. With several rows it picks the next row, or the one above if the
     * last row was selected: with 4 rows, index 3 moves to 2 and index 1 moves to 2. With a single
     * row the index stays 0, the removed entry itself, and no row remains to select.
     */
    protected void handleRemoveButtonSelected() {
        Table entriesViewerTable = fScheduleEntriesViewer.getTable();

        // Identify current selection and decide what to select next
        int newSelectionIndex = 0, originalSelectionIndex = entriesViewerTable.getSelectionIndex();
        int numberOfTableEntries = entriesViewerTable.getItemCount();
        if (entriesViewerTable.getItemCount() > 1) {
            if (originalSelectionIndex == (numberOfTableEntries - 1)) {
                newSelectionIndex = numberOfTableEntries - 2;
            } else {
                newSelectionIndex = originalSelectionIndex + 1;
            }
        }
        Object newSelectionData = entriesViewerTable.getItem(newSelectionIndex).getData();

        IStructuredSelection selection = (IStructuredSelection)fScheduleEntriesViewer.getSelection();
        if (!selection.isEmpty()) {
            ((List)fScheduleEntriesViewer.getInput()).removeAll(selection.toList());
            fScheduleEntriesViewer.remove(selection.toArray());
            // Selecting the neighbour loads its data into the details before updateBuildDefinition
            // reads the widgets back.
            fScheduleEntriesViewer.setSelection(new StructuredSelection(newSelectionData));
            setDirty(true);
            updateBuildDefinition();
        }
    }

    /**
     * Switches the selected entry to interval mode. An empty field is filled with 30 minutes so
     * the entry starts valid, and the text is focused and selected so typing replaces it.
     */
    protected void handleContinuousIntervalButtonSelected() {
        setDirty(true);
        fContinuousIntervalText.setEnabled(true);
        if (fContinuousIntervalText.getText().equals("")) { //$NON-NLS-N$
            // This setText raises a modify event with fIgnore false, so the entry is already
            // written once before the explicit update below.
            fContinuousIntervalText.setText("30"); //$NON-NLS-N$
        }
        fContinuousIntervalText.setFocus();
        fContinuousIntervalText.selectAll();
        // The time radio sits in a different composite, so SWT does not clear it on its own; it is
        // cleared here and the time picker is disabled.
        fTimeButton.setSelection(false);
        fTimeWidget.setEnabled(false);
        updateBuildDefinition();
        validate();
    }

    /**
     * Ignores modifications made while an entry is being loaded; otherwise each keystroke writes
     * the parsed interval into the entry and re-validates, so an entry holds -1 while the text is
     * not a positive number.
     */
    protected void handleContinuousIntervalTextModified() {
        if (!fIgnore) {
            setDirty(true);
            updateBuildDefinition();
            validate();
        }
    }

    /**
     * Switches to a fixed time of day: the interval radio and text are turned off by hand, and
     * updateBuildDefinition stores interval 0 together with the picker's hour and minute.
     */
    protected void handleTimeButtonSelected() {
        setDirty(true);
        fTimeWidget.setEnabled(true);
        fContinuousIntervalButton.setSelection(false);
        fContinuousIntervalText.setEnabled(false);
        updateBuildDefinition();
        validate();
    }

    protected void handleTimeWidgetSelected() {
        setDirty(true);
        updateBuildDefinition();
        validate();
    }

    /**
     * Checks every day in the viewer and also sets the flags on the entry directly;
     * updateBuildDefinition then copies the same values from the checkboxes.
     */
    protected void handleSelectAllDaysButtonSelected() {
        setDirty(true);
        fBuildDaysTableViewer.setAllChecked(true);
        setBuildAllDays(true);
        updateBuildDefinition();
        validate();
    }

    protected void handleDeselectAllDaysButtonSelected() {
        setDirty(true);
        fBuildDaysTableViewer.setAllChecked(false);
        setBuildAllDays(false);
        updateBuildDefinition();
        validate();
    }

    protected void handleDayCheckBoxSelected() {
        setDirty(true);
        updateBuildDefinition();
        validate();
    }

    /**
     * Reports the checkbox state, which can be off while the stored flag says otherwise only until
     * the handler has run.
     */
    public boolean getScheduleEnabled() {
        return fScheduleEnabledButton.getSelection();
    }

    /**
     * Maps the interval field to the value stored in the entry: 0 when the time radio is active,
     * the parsed minutes when positive, and -1 otherwise. For example "45" gives 45, while "0",
     * "-3", "abc" and "99999999999" all give -1.
     */
    protected int getContinuousInterval() {
        if (fContinuousIntervalButton.getSelection()) {
            try {
                int interval = Integer.parseInt(fContinuousIntervalText.getText());
                return interval > 0 ? interval : -1;
            } catch (NumberFormatException e) {
                return -1;
            }
        } else {
            // Not continuous
            return 0;
        }
    }

    /**
     * Read straight from the picker, so the hour is in the entry's configured zone, not GMT.
     */
    public int getBuildHour() {
        return fTimeWidget.getHours();
    }

    public int getBuildMinute() {
        return fTimeWidget.getMinutes();
    }

    /**
     * Each day getter asks the checkbox viewer for the state of one BuildScheduleTextHelper day
     * element.
     */
    public boolean isBuildOnMonday() {
        return fBuildDaysTableViewer.getChecked(BuildScheduleTextHelper.MONDAY);
    }

    public boolean isBuildOnTuesday() {
        return fBuildDaysTableViewer.getChecked(BuildScheduleTextHelper.TUESDAY);
    }

    public boolean isBuildOnWednesday() {
        return fBuildDaysTableViewer.getChecked(BuildScheduleTextHelper.WEDNESDAY);
    }

    public boolean isBuildOnThursday() {
        return fBuildDaysTableViewer.getChecked(BuildScheduleTextHelper.THURSDAY);
    }

    public boolean isBuildOnFriday() {
        return fBuildDaysTableViewer.getChecked(BuildScheduleTextHelper.FRIDAY);
    }

    public boolean isBuildOnSaturday() {
        return fBuildDaysTableViewer.getChecked(BuildScheduleTextHelper.SATURDAY);
    }

    public boolean isBuildOnSunday() {
        return fBuildDaysTableViewer.getChecked(BuildScheduleTextHelper.SUNDAY);
    }

    /**
     * The checkbox spans the full width of the section's wrap layout above the entry table.
     */
    private void createScheduleEnablementButton(Composite parent) {
        fScheduleEnabledButton = fToolkit.createButton(parent,
                BuildDefinitionEditorMessages.BuildScheduleControl_LABEL_USE_TEAM_SCHEDULER, SWT.CHECK);
        fScheduleEnabledButton.setLayoutData(new TableWrapData(256, 32, 1, 2));
    }

    /**
     * Two columns: the entry table on the left and the Add and Remove buttons stacked on the
     * right.
     */
    private void createScheduleEntries(Composite parent) {
        Composite scheduleEntriesComposite = fToolkit.createComposite(parent);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(scheduleEntriesComposite);
        scheduleEntriesComposite.setLayoutData(new TableWrapData(256, 256));

        createScheduleEntriesViewer(scheduleEntriesComposite);
        createScheduleModificationButtons(scheduleEntriesComposite);
    }

    /**
     * Multi-selection table for the entries; its width is sized to fit one entry's text, meaning
     * the interval phrase plus all day names plus a few spare characters.
     */
    private void createScheduleEntriesViewer(Composite parent) {
        Table table = fToolkit.createTable(parent,
                SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
        fScheduleEntriesViewer = new TableViewer(table);

        // For example, an interval phrase of 20 characters and a day-name label of 3 characters (3
        // × 6 + 10 = 28) give 20 + 28 + 4 = 52 character widths.
        int numChars = MINUTES_MAX_NUM_CHARS + DAYS_MAX_NUM_CHARS + 4; // buffer
        int tableWidth = getTextWidth(table, numChars);

        // Spans two rows so that both buttons fit beside the table.
        GridDataFactory.fillDefaults().grab(true, true).span(1, 2).hint(tableWidth, 200).applyTo(table);
        fScheduleEntriesViewer.setContentProvider(ArrayContentProvider.getInstance());
        fScheduleEntriesViewer.setLabelProvider(new ColumnLabelProvider() {
            // Looked up once when the label provider is created; system colours belong to the
            // display and are not disposed here.
            Color RED = fScheduleEntriesViewer.getControl().getDisplay().getSystemColor(SWT.COLOR_RED);

            @Override
            public String getText(Object element) {
                IBuildScheduleEntry entry = (IBuildScheduleEntry)element;
                // The row text depends on fServerTimeZone, so rows are labelled from the same zone
                // that the conversions use.
                return BuildScheduleTextHelper.getScheduleEntryText(entry, fServerTimeZone);
            }

            @Override
            public Color getForeground(Object element) {
                IBuildScheduleEntry entry = (IBuildScheduleEntry)element;
                // An entry with no build day is drawn in red, matching the "invalid schedules"
                // error that validate raises for other entries without days; null keeps the
                // default colour.
                return isDated(entry) ? null : RED;
            }
        });
    }

    /**
     * Estimates the pixel width of numChars characters from the control's average character width:
     * an average width of 7 pixels and 4 characters give 28 pixels. The GC is disposed at once,
     * since only its font metrics are needed.
     */
    private int getTextWidth(Control control, int numChars) {
        GC gc = new GC(control);
        FontMetrics fontMetrics = gc.getFontMetrics();
        gc.dispose();
        return fontMetrics.getAverageCharWidth() * numChars;
    }

    /**
     * Both buttons fill their column horizontally and sit at the top, so they take the width of
     * the wider label.
     */
    private void createScheduleModificationButtons(Composite parent) {
        fAddButton = fToolkit.createButton(parent,
                BuildDefinitionEditorMessages.BuildScheduleControl_ADD_ENTRY_BUTTON, SWT.PUSH);
        fAddButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
        fRemoveButton = fToolkit.createButton(parent,
                BuildDefinitionEditorMessages.BuildScheduleControl_REMOVE_ENTRY_BUTTON, SWT.PUSH);
        fRemoveButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
    }

    /**
     * Stacks the "build time" label, the interval row and the time-of-day row in one column.
     */
    private void createBuildTimeComposite(Composite parent) {
        Composite composite = fToolkit.createComposite(parent);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
        GridLayoutFactory.fillDefaults().applyTo(composite);

        /* Build time label */
        fToolkit.createLabel(composite, BuildDefinitionEditorMessages.BuildScheduleControl_LABEL_BUILD_TIME);
        /* Build time composite */
        createContinuousContainer(composite);
        createTimeContainer(composite);
    }

    /**
     * Two-column row: the interval radio followed by its text field.
     */
    private void createContinuousContainer(Composite parent) {
        Composite composite = fToolkit.createComposite(parent);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        composite.setLayoutData(gridData);

        GridLayout layout = new GridLayout(2, false);
        layout.horizontalSpacing = 8;
        composite.setLayout(layout);

        fContinuousIntervalButton = fToolkit.createButton(composite,
                BuildDefinitionEditorMessages.BuildScheduleControl_LABEL_CONTINUOUS_INTERVAL, SWT.RADIO);

        fContinuousIntervalText = fToolkit.createText(composite, "", SWT.BORDER); //$NON-NLS-1$
        // Width for four digits, enough for 1440, the number of minutes in a day; computeTrim then
        // adds the border so the digits are not clipped.
        int widthHint = getTextWidth(fContinuousIntervalText, INTERVAL_MAX_NUM_CHARS);
        widthHint = fContinuousIntervalText.computeTrim(0, 0, widthHint, -1).width;
        GridDataFactory.fillDefaults().hint(widthHint, -1).applyTo(fContinuousIntervalText);
    }

    /**
     * Three-column row: the time radio, the time picker and the zone label, which takes any spare
     * width.
     */
    private void createTimeContainer(Composite parent) {
        Composite composite = fToolkit.createComposite(parent);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        composite.setLayoutData(gridData);

        GridLayout layout = new GridLayout(3, false);
        composite.setLayout(layout);

        fTimeButton = fToolkit.createButton(composite, BuildDefinitionEditorMessages.BuildScheduleControl_LABEL_AT,
                SWT.RADIO);
        fTimeWidget = new DateTime(composite, SWT.TIME | SWT.SHORT | SWT.BORDER);
        // Adapting the picker gives it the form toolkit's colours and border handling like the
        // toolkit-created widgets around it.
        fToolkit.adapt(fTimeWidget, true, false);
        fTimeZoneLabel = fToolkit.createLabel(composite, ""); //$NON-NLS-N$
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(fTimeZoneLabel);
    }

    /**
     * A label above the days table with its select buttons.
     */
    private void createBuildDaysComposite(Composite parent) {
        Composite composite = fToolkit.createComposite(parent);
        GridDataFactory.fillDefaults().applyTo(composite);
        GridLayoutFactory.fillDefaults().applyTo(composite);

        /* Build days label */
        fToolkit.createLabel(composite, BuildDefinitionEditorMessages.BuildScheduleControl_LABEL_BUILD_DAYS);
        /* Build days list */
        createBuildDaysTable(composite);
    }

    /**
     * The table spans two rows so that the Select All and Deselect All buttons stack beside it.
     */
    private void createBuildDaysTable(Composite parent) {
        Composite composite = fToolkit.createComposite(parent);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);

        Table table = fToolkit.createTable(composite,
                SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
        fBuildDaysTableViewer = new CheckboxTableViewer(table);
        fBuildDaysTableViewer.setContentProvider(new BuildDaysContentProvider());
        fBuildDaysTableViewer.setLabelProvider(new LabelProvider());
        // The editor itself is passed as input; the rows come from BuildDaysContentProvider, and
        // the LabelProvider shows each element's toString.
        fBuildDaysTableViewer.setInput(this);

        createDaySelectionButtons(composite);
    }

    private void createDaySelectionButtons(Composite parent) {
        fSelectAllDaysButton = fToolkit.createButton(parent,
                BuildDefinitionEditorMessages.BuildScheduleControl_LABEL_SELECT_ALL, SWT.PUSH);
        fSelectAllDaysButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
        fDeselectAllDaysButton = fToolkit.createButton(parent,
                BuildDefinitionEditorMessages.BuildScheduleControl_LABEL_DESELECT_ALL, SWT.PUSH);
        fDeselectAllDaysButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
    }

    /**
     * Upper detail area for the selected entry: the time choice first, then the days. The extra
     * left margin separates it from the entry table.
     */
    private void createEntryPropertiesComposite(Composite parent) {
        Composite propertyComposite = fToolkit.createComposite(parent);
        propertyComposite.setLayoutData(new TableWrapData(256, 16));
        GridLayoutFactory.fillDefaults().extendedMargins(5, 0, 0, 0).applyTo(propertyComposite);

        createBuildTimeComposite(propertyComposite);
        createBuildDaysComposite(propertyComposite);
    }

    /**
     * The lower area spans both columns of the wrap layout so the property table gets the full
     * width.
     */
    private void createEntryPropertiesCompositeLower(Composite parent) {
        Composite propertyComposite = fToolkit.createComposite(parent);
        propertyComposite.setLayoutData(new TableWrapData(256, 256, 1, 2));
        GridLayoutFactory.fillDefaults().applyTo(propertyComposite);

        createSchedulePropertiesComposite(propertyComposite);
    }

    /**
     * Two-column grid with a top margin; the heading label spans both columns above the property
     * control.
     */
    private void createSchedulePropertiesComposite(Composite parent) {
        Composite composite = fToolkit.createComposite(parent);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
        GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(0, 0, 10, 0).applyTo(composite);

        Label scheduleLabel = fToolkit.createLabel(composite,
                BuildDefinitionEditorMessages.BuildScheduleControl_LABEL_SCHEDULE_PROPERTIES);
        GridDataFactory.fillDefaults().span(2, 1).applyTo(scheduleLabel);

        createSchedulePropertiesViewer(composite);
    }

    /**
     * Starts with an empty property list; real properties arrive through setBuildProperties when
     * an entry is selected. Every add, edit or removal marks the editor dirty and pushes the
     * schedule back into the working copy, and edits also re-validate.
     */
    private void createSchedulePropertiesViewer(Composite parent) {
        List<IBuildProperty> initialProperties = Collections.emptyList();
        fSchedulePropertyControl = new SchedulePropertyControl(parent, fToolkit, initialProperties,
                getTeamRepository(), true, BuildPropertyControl.LayoutSize.FULL);
        fSchedulePropertyControl.addListener(new IBuildPropertyControlListener() {
            public void propertyAdded(IBuildProperty buildProperty) {
                setDirty(true);
                updateBuildDefinition();
            }

            public void propertyEdited(IBuildProperty buildProperty) {
                setDirty(true);
                updateBuildDefinition();
                validate();
            }

            public void propertiesRemoved(IBuildProperty[] buildProperties) {
                setDirty(true);
                updateBuildDefinition();
            }
        });
        // Lets the workbench's global actions, such as delete, act on the property table while it
        // has focus, and gives it the standard context menu.
        fSchedulePropertyControl.replaceGlobalActionsOnFocus(getEditorSite());
        fSchedulePropertyControl.createAndRegisterDefaultContextMenu(getEditorSite());
    }

    /**
     * Clears this editor's three message slots, then adds messages again. A disabled schedule is
     * always valid. Otherwise it checks that the list is not empty, that at most one entry uses a
     * continuous interval, that other entries have a day and no -1 interval, that the selected
     * interval text is a positive integer, and that the selected entry has at least one day. The
     * result also sets the page's error indicator.
     */
    @Override
    public boolean validate() {
        boolean isValid = true;

        /* Clear old error messages */
        removeMessage(fScheduleEntriesViewer, fScheduleEntriesViewer.getTable());
        removeMessage(fBuildDaysTableViewer, fBuildDaysTableViewer.getTable());
        removeMessage(fContinuousIntervalText, fContinuousIntervalText);

        if (fScheduleEnabledButton.getSelection()) {
            List entries = (List)fScheduleEntriesViewer.getInput();
            if (!entries.isEmpty()) {
                // For the selected entry the widget state is checked instead of its stored fields;
                // with several rows selected, only the first is treated this way.
                IStructuredSelection selection = (IStructuredSelection)fScheduleEntriesViewer.getSelection();
                Object element = selection.getFirstElement();
                int multipleIntervals = 0;
                boolean currentIsContinuous = false;
                Iterator iterator = entries.iterator();
                while (iterator.hasNext()) {
                    Object object = iterator.next();
                    IBuildScheduleEntry entry = (IBuildScheduleEntry)object;
                    // Entries are compared by identity, because the selection holds the same
                    // objects as the viewer input.
                    if (element == entry) {
                        if (fContinuousIntervalButton.getSelection()) {
                            // Count multiple continuous entries
                            ++multipleIntervals;
                            currentIsContinuous = true;
                        }
                    } else {
                        // Other entries count as continuous when their stored interval is
                        // positive; an interval of -1 is not counted here but is reported below.
                        if (entry.getBuildInterval() > 0) {
                            // Count multiple continuous entries
                            ++multipleIntervals;
                        }
                        if (!isDated(entry)) {
                            addErrorMessage(fScheduleEntriesViewer,
                                    BuildDefinitionEditorMessages.BuildScheduleControl_ERROR_MULTIPLE_INVALID_SCHEDULES,
                                    fScheduleEntriesViewer.getTable());
                            isValid = false;
                        } else if (entry.getBuildInterval() < 0) {
                            addErrorMessage(fScheduleEntriesViewer,
                                    BuildDefinitionEditorMessages.BuildScheduleControl_ERROR_MULTIPLE_INVALID_SCHEDULES,
                                    fScheduleEntriesViewer.getTable());
                            isValid = false;
                        }
                    }
                }
                // The message goes where the user can act on it. If the selected entry is
                // continuous and another entry is too (count 2), the error is put on the interval
                // text. If only other entries clash, it goes on the entry table.
                if (currentIsContinuous) {
                    if (multipleIntervals > 1) {
                        addErrorMessage(fContinuousIntervalText,
                                BuildDefinitionEditorMessages.BuildScheduleControl_ERROR_MULTIPLE_CONTINUOUS_INTERVAL_SCHEDULES,
                                fContinuousIntervalText);
                        isValid = false;
                    } else if (!isPositiveInteger(fContinuousIntervalText.getText())) {
                        addErrorMessage(
                                fContinuousIntervalText,
                                NLS.bind(
                                        BuildDefinitionEditorMessages.BuildScheduleControl_ERROR_INVALID_NUMBER,
                                        Integer.MAX_VALUE), fContinuousIntervalText);
                        isValid = false;
                    }
                } else {
                    if (multipleIntervals > 1) {
                        addErrorMessage(fScheduleEntriesViewer,
                                BuildDefinitionEditorMessages.BuildScheduleControl_ERROR_MULTIPLE_CONTINUOUS_INTERVAL_SCHEDULES,
                                fScheduleEntriesViewer.getTable());
                        isValid = false;
                    }
                }
                // A null element means nothing is selected, so there are no day checkboxes to
                // check.
                if (element != null) {
                    // At least one day must be checked
                    int numberOfCheckedDays = fBuildDaysTableViewer.getCheckedElements().length;
                    if (numberOfCheckedDays < 1) {
                        addErrorMessage(fBuildDaysTableViewer,
                                BuildDefinitionEditorMessages.BuildScheduleControl_ERROR_NO_DAYS_SELECTED,
                                fBuildDaysTableViewer.getTable());
                        isValid = false;
                    }
                }
            } else {
                addErrorMessage(fScheduleEntriesViewer,
                        BuildDefinitionEditorMessages.BuildScheduleControl_ERROR_NO_SCHEDULES,
                        fScheduleEntriesViewer.getControl());
                isValid = false;
            }
        }
        // Raises the page's error indicator when any check failed and lowers it otherwise.
        setPageStatusIndicator(!isValid, false);

        return isValid;
    }

    /**
     * True when at least one of the seven day flags is set; an entry with none is drawn red and
     * rejected by validate.
     */
    private boolean isDated(IBuildScheduleEntry entry) {
        return entry.isBuildOnMonday() || entry.isBuildOnTuesday() || entry.isBuildOnWednesday()
                || entry.isBuildOnThursday() || entry.isBuildOnFriday() || entry.isBuildOnSaturday()
                || entry.isBuildOnSunday();
    }

    /**
     * Accepts only what Integer.parseInt accepts and is above zero: "15" gives true, while "0",
     * "-2", "", "1.5" and "2147483648" (past int range) give false.
     */
    private boolean isPositiveInteger(String number) {
        try {
            int i = Integer.parseInt(number);
            if (i <= 0) {
                return false;
            }
        } catch (NumberFormatException exception) {
            return false;
        }
        return true;
    }

    /**
     * Enables the entry table, property control and Add button from one flag, then re-applies the
     * selection rules with that flag so the detail widgets and Remove follow it as well.
     */
    private void setWidgetsEnabled(boolean scheduleButtonSelected) {
        fScheduleEntriesViewer.getTable().setEnabled(scheduleButtonSelected);
        fSchedulePropertyControl.setEnabled(scheduleButtonSelected);
        fAddButton.setEnabled(scheduleButtonSelected);
        handleScheduleEntriesViewerSelectionChanged(scheduleButtonSelected);
    }

    /**
     * The interval text and time picker are enabled only if their own radio is selected as well,
     * so only one input for the time is editable at a time.
     */
    private void setDetailsEnabled(boolean enabled) {
        fContinuousIntervalButton.setEnabled(enabled);
        fContinuousIntervalText.setEnabled(enabled ? fContinuousIntervalButton.getSelection() : false);
        fTimeButton.setEnabled(enabled);
        fTimeWidget.setEnabled(enabled ? fTimeButton.getSelection() : false);
        fBuildDaysTableViewer.getTable().setEnabled(enabled);
        fSchedulePropertyControl.setEnabled(enabled);
        fSelectAllDaysButton.setEnabled(enabled);
        fDeselectAllDaysButton.setEnabled(enabled);
    }

    /**
     * Loads the single selected entry into the detail widgets and does nothing without one.
     * Interval values map as follows: positive values select the interval radio and show the
     * number; -1 selects it and shows "-1" so the bad value stays visible to validate; 0 and other
     * negatives select the time radio and leave the text empty.
     */
    private void initializeWidgetData() {
        IBuildScheduleEntry workingBuildScheduleEntry = getWorkingBuildScheduleEntry();
        if (workingBuildScheduleEntry == null) {
            return;
        }
        // Gives the time picker a fixed date before the entry's hour and minute are set; seconds
        // are always 0.
        fTimeWidget.setDate(2012, 1, 1);
        fTimeWidget.setTime(
                workingBuildScheduleEntry.getBuildHour(),
                workingBuildScheduleEntry.getBuildMinute(),
                0);
        String intervalText = ""; //$NON-NLS-N$
        int interval = workingBuildScheduleEntry.getBuildInterval();
        if (interval <= 0) {
            if (interval != -1) {
                fContinuousIntervalButton.setSelection(false);
                fTimeButton.setSelection(true);
            } else {
                // -1 represents continuous building with an invalid interval
                intervalText = String.valueOf(interval);
                fContinuousIntervalButton.setSelection(true);
                fTimeButton.setSelection(false);
            }
        } else {
            intervalText = String.valueOf(interval);
            fContinuousIntervalButton.setSelection(true);
            fTimeButton.setSelection(false);
        }

        // The finally block guarantees fIgnore is reset even if setText throws, otherwise every
        // later edit of the interval would be ignored.
        try {
            fIgnore = true;
            fContinuousIntervalText.setText(intervalText);
        } finally {
            fIgnore = false;
        }

        fBuildDaysTableViewer.setChecked(BuildScheduleTextHelper.MONDAY,
                workingBuildScheduleEntry.isBuildOnMonday());
        fBuildDaysTableViewer.setChecked(BuildScheduleTextHelper.TUESDAY,
                workingBuildScheduleEntry.isBuildOnTuesday());
        fBuildDaysTableViewer.setChecked(BuildScheduleTextHelper.WEDNESDAY,
                workingBuildScheduleEntry.isBuildOnWednesday());
        fBuildDaysTableViewer.setChecked(BuildScheduleTextHelper.THURSDAY,
                workingBuildScheduleEntry.isBuildOnThursday());
        fBuildDaysTableViewer.setChecked(BuildScheduleTextHelper.FRIDAY,
                workingBuildScheduleEntry.isBuildOnFriday());
        fBuildDaysTableViewer.setChecked(BuildScheduleTextHelper.SATURDAY,
                workingBuildScheduleEntry.isBuildOnSaturday());
        fBuildDaysTableViewer.setChecked(BuildScheduleTextHelper.SUNDAY,
                workingBuildScheduleEntry.isBuildOnSunday());

        updateTimeZoneInfo(workingBuildScheduleEntry);

        // The property control is given the entry's own property list, then its layout is
        // recomputed because the row count may have changed.
        fSchedulePropertyControl.setBuildProperties(workingBuildScheduleEntry.getBuildScheduleProperties());

        fSchedulePropertyControl.getComposite().layout(true, true);
    }

    /**
     * Passing null clears the label; otherwise the label shows the zone resolved for the entry.
     */
    private void updateTimeZoneInfo(IBuildScheduleEntry scheduleEntry) {
        fTimeZoneLabel.setText(getTimeZoneText(scheduleEntry));
    }

    /**
     * Returns "" for null; otherwise returns the display name of the zone that BuildScheduleHelper
     * resolves for the entry, with the server zone passed in.
     */
    private String getTimeZoneText(IBuildScheduleEntry scheduleEntry) {
        if (scheduleEntry == null) {
            return ""; //$NON-NLS-N$
        }
        TimeZone entryZone = BuildScheduleHelper.getTimeZone(scheduleEntry, fServerTimeZone);
        return entryZone.getDisplayName();
    }

    @Override
    protected String getContextHelpId() {
        return "com.ibm.team.build.ui.editor_builddefinitionschedule";
    }

    /**
     * When the schedule is on, focus goes to the entry table, otherwise to the checkbox that turns
     * it on.
     */
    @Override
    public Control getFocusControl() {
        return fScheduleEnabledButton.getSelection() ? fScheduleEntriesViewer.getControl() : fScheduleEnabledButton;
    }

    /**
     * Creates an entry that builds every day at 08:00 in the local JVM's default time zone, with
     * the schedule override properties gathered from the configuration elements. It adds the entry
     * to the backing list and the viewer, then selects and reveals it. The selection event loads
     * it into the details, and callers then run updateBuildDefinition to store it.
     */
    private void addNewScheduleEntry() {
        IBuildScheduleEntry entry = BuildItemFactory.createBuildScheduleEntry();
        entry.setBuildHour(8);
        entry.setBuildMinute(0);
        entry.setBuildOnMonday(true);
        entry.setBuildOnTuesday(true);
        entry.setBuildOnWednesday(true);
        entry.setBuildOnThursday(true);
        entry.setBuildOnFriday(true);
        entry.setBuildOnSaturday(true);
        entry.setBuildOnSunday(true);
        entry.getBuildScheduleProperties().addAll(getNewEntryScheduleProperties());
        entry.setTimeZoneID(TimeZone.getDefault().getID());
        ((List)fScheduleEntriesViewer.getInput()).add(entry);
        fScheduleEntriesViewer.add(entry);
        fScheduleEntriesViewer.setSelection(new StructuredSelection(entry), true);
    }

    /**
     * Builds the property list for a new entry. It gathers copies of the schedule-override
     * properties declared by the extension of each configuration element, merges them into copies
     * of the definition's properties keyed by name, and returns the merged properties marked as
     * schedule overrides. The result follows HashMap iteration, so its order is unspecified.
     */
    private List<IBuildProperty> getNewEntryScheduleProperties() {

        BuildConfigurationElementExtensionManager extensionManager = BuildConfigurationElementExtensionManager
                .getInstance();
        List<BuildProperty> extensionScheduleProperties = new ArrayList<BuildProperty>();
        // Collect the schedule override properties of all configuration elements.
        for (Object configurationElement : fWorkingCopy.getConfigurationElements()) {
            IBuildConfigurationElement currentConfigurationElement = (IBuildConfigurationElement)configurationElement;
            BuildConfigurationElementExtension extension = extensionManager
                    .getBuildConfigurationElement(currentConfigurationElement.getElementId());
            // Elements with no registered extension or no generic properties add nothing.
            IBuildProperty[] configurationElementProperties = extension != null ? extension.getGenericProperties()
                    : null;
            if (configurationElementProperties != null) {
                for (IBuildProperty elementProperty : configurationElementProperties) {
                    // Keep only schedule override properties of the configuration element
                    if (elementProperty.isScheduleOverride()) {
                        // Copies are collected so that changes made during the merge never reach
                        // the extension's own property objects.
                        extensionScheduleProperties.add((BuildProperty)elementProperty.copyProperty());
                    }
                }
            }
        }

        IBuildProperty currentProperty = null;
        Map<String, IBuildProperty> currentProperties = new HashMap<String, IBuildProperty>();
        // The definition's properties are copied too; if two share a name, the later one replaces
        // the earlier in the map.
        for (Object property : fWorkingCopy.getProperties()) {
            currentProperty = (IBuildProperty)property;
            currentProperties.put(currentProperty.getName(), currentProperty.copyProperty());
        }
        // Merge the extension properties into the current definition properties. A property that already exists in
        // the definition is updated from the extension, otherwise the extension property is added.
        for (BuildProperty extensionScheduleProperty : extensionScheduleProperties) {
            String extensionPropertyName = extensionScheduleProperty.getName();
            BuildProperty property = (BuildProperty)currentProperties.get(extensionPropertyName);
            // If the extension property exists as a build property
            if (property != null) {
                String extensionPropertyValue = extensionScheduleProperty.getValue();
                // Use the kind of the extension property if it specifies one
                if (extensionScheduleProperty.isSetKind()) {
                    property.setKind(extensionScheduleProperty.getKind());
                }
                // Use the value of the extension property if the property value is empty
                if (property.getValue().isEmpty() && extensionScheduleProperty.isSetValue()
                        && !extensionPropertyValue.isEmpty()) {
                    property.setValue(extensionPropertyValue);
                }
                // Use the description of the extension property if the property has none
                if (!property.isSetDescription() ||
                        (property.getDescription().isEmpty() && extensionScheduleProperty.isSetDescription())) {
                    // The description is replaced when the property has none set, or when it is
                    // empty and the extension sets one.
                    property.setDescription(extensionScheduleProperty.getDescription());
                }
                // Use the label of the extension property if the property has none
                if (!property.isSetLabel() && extensionScheduleProperty.isSetLabel()) {
                    property.setLabel(extensionScheduleProperty.getLabel());
                }
                // If the well known flag is set by the extension property, set it
                if (extensionScheduleProperty.isSetWellKnown()) {
                    property.setWellKnown(extensionScheduleProperty.isWellKnown());
                }
                property.setScheduleOverride(true);
            } else {
                // Add the missing extension property
                ((Map)currentProperties).put(extensionPropertyName, extensionScheduleProperty);
            }
        }
        // Keep only the properties that override the schedule.
        List<IBuildProperty> newScheduleEntryProperties = new ArrayList<IBuildProperty>();
        // Definition properties that were already marked as schedule overrides are returned as
        // well, even if no extension mentions them.
        for (IBuildProperty property : currentProperties.values()) {
            if (property.isScheduleOverride()) {
                newScheduleEntryProperties.add(property);
            }
        }
        return newScheduleEntryProperties;
    }

    /**
     * Property table for a schedule entry. It shows every property without filtering, and editing
     * a well-known property goes straight to that property's own editor, which is handed the
     * definition's working copy when it supports ISchedulePropertyEditor.
     */
    public class SchedulePropertyControl extends BuildPropertyControl {

        public SchedulePropertyControl(Composite parent, FormToolkit toolkit, List<IBuildProperty> buildProperties,
                ITeamRepository teamRepository, boolean isEditable, BuildPropertyControl.LayoutSize layoutSize) {

            // The last argument tells the base control whether the definition's build engine
            // supports hidden properties.
            super(parent, toolkit, buildProperties, teamRepository, isEditable, layoutSize, BuildEngineHelper
                    .supportsHiddenProperty(ScheduleConfigurationEditor.this.fWorkingCopy));

            Object layoutData = getComposite().getLayoutData();
            // Makes the table about eleven rows tall when the control sits in a grid layout; other
            // layouts are left alone.
            if (layoutData instanceof GridData) {
                ((GridData)layoutData).heightHint = fTableViewer.getTable().getItemHeight() * 11;
            }

            /*
             * Disable filtering so that all properties added to this control are shown.
             */
            fTableViewer.resetFilters();
        }

        /**
         * Edit acts only on the first selected property and does nothing when no property is
         * selected.
         */
        @Override
        protected SelectionListener getEditPropertyListener() {
            return new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    IBuildProperty buildProperty = getSelectedProperty();
                    if (buildProperty != null) {
                        editProperty(buildProperty);
                    }
                }
            };
        }

        /**
         * Returns the first selected element if it is a property, and null for an empty selection
         * or any other element.
         */
        private IBuildProperty getSelectedProperty() {
            IStructuredSelection selection = getCurrentPropertySelection();
            Object element = selection.getFirstElement();
            if (element instanceof IBuildProperty) {
                return (IBuildProperty)element;
            } else {
                return null;
            }
        }

        /**
         * A double-click or open on a property row edits it; other selections are ignored.
         */
        @Override
        protected void handleOpen(OpenEvent event) {
            ISelection selection = event.getSelection();
            if (!(selection instanceof IStructuredSelection))
                return;
            Object element = ((IStructuredSelection)selection).getFirstElement();
            if (element instanceof IBuildProperty) {
                IBuildProperty buildProperty = (IBuildProperty)element;
                editProperty(buildProperty);
            }
        }

        /**
         * Well-known properties are edited through the property editor the dialog provides for
         * them, without opening the dialog. All other properties open the dialog. In both paths
         * the table is refreshed and the outer listener notified only when the edit is confirmed,
         * which marks the editor dirty and re-validates.
         */
        private void editProperty(final IBuildProperty buildProperty) {
            // The hidden-value option is offered only when both the build engine and the
            // property's kind support it.
            BuildPropertyDialog dialog = new BuildPropertyDialog(
                    fParentShell,
                    BuildUIMessages.BuildPropertyControl_EDIT_TITLE,
                    buildProperty,
                    fBuildProperties,
                    false, // property is not a fix
                    fTeamRepository,
                    BuildEngineHelper.supportsHiddenProperty(ScheduleConfigurationEditor.this.fWorkingCopy)
                            && BuildEngineHelper.doesPropertyKindSupportsHiddenProperty(buildProperty));

            if (buildProperty.isWellKnown()) {
                AbstractBuildPropertyEditor fPropertyEditor = dialog.getPropertyEditor(buildProperty);
                // set the working copy in property editor if it supports the interface
                if (fPropertyEditor instanceof ISchedulePropertyEditor) {
                    ((ISchedulePropertyEditor)fPropertyEditor)
                            .setWorkingCopy(ScheduleConfigurationEditor.this.fWorkingCopy);
                }
                // The context gives the property editor the property, the parent shell and the
                // repository it needs.
                IBuildPropertyEditorContext context = new IBuildPropertyEditorContext() {
                    public IBuildProperty getProperty() {
                        return buildProperty;
                    }

                    public Shell getShell() {
                        return fParentShell;
                    }

                    public ITeamRepository getTeamRepository() {
                        return fTeamRepository;
                    }
                };
                if (fPropertyEditor.editProperty(context)) {
                    fTableViewer.refresh();
                    notifyPropertyEdited(buildProperty);
                }
            } else {
                if (dialog.open() == Window.OK) {
                    fTableViewer.refresh();
                    notifyPropertyEdited(buildProperty);
                }
            }
        }

        /**
         * Returns true if this control is enabled, false otherwise.
         *
         * @return true if this control is enabled, false otherwise.
         */
        public boolean isEnabled() {
            // True only when both the Add button and the table are enabled.
            if (fAddPropertyButton.isEnabled() && fTableViewer.getTable().isEnabled()) {
                return true;
            }
            return false;
        }

        /**
         * Returns the Add Property button.
         *
         * @return the Add Property button.
         */
        public Button getAddPropertyButton() {
            return fAddPropertyButton;
        }

        /**
         * Returns the Edit Property button.
         *
         * @return the Edit Property button.
         */
        public Button getEditPropertyButton() {
            return fEditPropertyButton;
        }

        /**
         * Returns the Remove Property button.
         *
         * @return the Remove Property button.
         */
        public Button getRemovePropertyButton() {
            return fRemovePropertyButton;
        }

        /**
         * Exposes the same edit handler the control uses, so callers can trigger the same edit
         * behaviour.
         */
        public SelectionListener getEditPropertySelectionListener() {
            return getEditPropertyListener();
        }

    }

}
