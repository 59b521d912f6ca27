/*
 * Provides the editor page for a process aspect that sets the working time per day, a quitting
 * time, the weekdays that are worked and a self-allocation permission. readConfiguration loads
 * stored values from the aspect's configuration element into fields and into the static day list,
 * which every instance of this editor shares. createContents builds SWT widgets whose listeners
 * write each edit back to those fields and call setDirty, and doSaveState writes the fields into a
 * memento. The fields are the only link between these stages. One GMT calendar is reused to
 * convert the quitting time between milliseconds since midnight and hours, minutes and seconds.
 */
package com.ibm.team.apt.internal.ide.ui.aspect.resources;

import com.ibm.team.apt.internal.ide.ui.aspect.AbstractProcessAspectEditor;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.ProcessAspect;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.TimeZone;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/**
 * The WorkResourcesAspectEditor is the editor extension for the work resources
 * aspect.
 */
@SuppressWarnings("restriction")
public final class WorkResourcesAspectEditor extends AbstractProcessAspectEditor {

    /**
     * The ID of the aspect editor extension for the work resources aspect.
     */
    public static final String ASPECT_ID = "com.ibm.team.apt.configuration.workResourcesSpecification"; //$NON-NLS-1$

    /**
     * Attribute keys written by doSaveState and read back by readConfiguration, so both sides must
     * use the same strings.
     */
    private static final String ATTRIBUTE_DAYS = "workDays"; //$NON-NLS-1$
    private static final String ATTRIBUTE_HOURS = "workHours"; //$NON-NLS-1$
    private static final String ATTRIBUTE_MINUTES = "workMinutes"; //$NON-NLS-1$
    private static final String ATTRIBUTE_ENDTIME = "quittingTime"; //$NON-NLS-1$
    private static final String ATTRIBUTE_UPDATE_ALLOCATION_SELF = "disallowAllocationBySelf"; //$NON-NLS-1$

    /**
     * Names of the child element that holds the attributes and of its nested element that holds
     * one boolean per day id.
     */
    private static final String ELEMENT_SPECIFICATION = "workResourcesSpecification"; //$NON-NLS-1$
    private static final String WORKING_DAYS_SPECIFICATION = "workingDaysSpecification"; //$NON-NLS-1$

    /**
     * Day ids double as attribute names inside the working-days element, so a flag stored under an
     * old id would read as false after a rename.
     */
    private static final String DAY_MONDAY = "monday"; //$NON-NLS-1$
    private static final String DAY_TUESDAY = "tuesday"; //$NON-NLS-1$
    private static final String DAY_WEDNESDAY = "wednesday"; //$NON-NLS-1$
    private static final String DAY_THURSDAY = "thursday"; //$NON-NLS-1$
    private static final String DAY_FRIDAY = "friday"; //$NON-NLS-1$
    private static final String DAY_SATURDAY = "saturday"; //$NON-NLS-1$
    private static final String DAY_SUNDAY = "sunday"; //$NON-NLS-1$

    // defaults
    private static final Collection<DayObject> dayObjectList = new ArrayList<DayObject>(
            7);
    /**
     * Defaults restored by readConfiguration before stored values are applied: 8 hours and 0
     * minutes per day.
     */
    private static final int WORK_DAY_HOURS = 8;
    private static final int WORK_DAY_MINUTES = 0;
    /**
     * Scratch calendar in GMT, so setting time 0 lands on midnight and hours and minutes map
     * straight to milliseconds since midnight, e.g. 17:00 gives 17 * 3,600,000 = 61,200,000; each
     * user resets or overwrites it before reading.
     */
    private final Calendar fWorkTimeCalendar = Calendar.getInstance(TimeZone
            .getTimeZone("GMT")); //$NON-NLS-1$;
    // 17:00 as milliseconds since midnight GMT
    private long fEndTime = 17 * 60 * 60 * 1000;
    /**
     * Number of working days. It is set to the checked-day count on save and when per-day flags
     * are read, and when no per-day flags are stored it alone picks the first fDays days.
     */
    private int fDays = 5;
    private int fHours = WORK_DAY_HOURS;
    private int fMinutes = WORK_DAY_MINUTES;
    /**
     * Mirrors the permission checkbox. readConfiguration sets it to false when the specification
     * element lacks the attribute, since Boolean.parseBoolean(null) is false.
     */
    private boolean fUpdateAllocation = true;

    // UI
    private Spinner fHourSpinner;
    private Spinner fMinutesSpinner;
    /**
     * Edits only hours and minutes, so once the user changes it, any seconds read from storage
     * become zero.
     */
    private DateTime fEndTimeControl;
    /**
     * Lists the days with one checkbox each; the checked state mirrors DayObject.isWorking.
     */
    private CheckboxTableViewer fViewer;
    private Button fButtonUpdateAllocation;

    /**
     * Displays one day of the week
     */
    protected final static class DayObject {
        /**
         * Stable key used as the memento attribute name, while name is only the displayed label.
         */
        public String id;
        public String name;
        /**
         * Changed in place by the checkbox listener and by readConfiguration; getWorkingDays
         * derives the viewer's checked elements from it.
         */
        public boolean isWorking;

        public DayObject(String dayId, String dayName, boolean working) {
            this.id = dayId;
            this.name = dayName;
            this.isWorking = working;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void createContents(Composite container) {
        // Three columns: a label goes in the first column and its control spans the other two,
        // while the work-time group spans all three.
        GridLayoutFactory.fillDefaults().numColumns(3).applyTo(container);

        //
        // Work Time
        Group workTimeGroup = new Group(container, SWT.SHADOW_ETCHED_IN);
        workTimeGroup.setText(Messages.WorkResourcesAspectEditor_WORK_TIME_PER_DAY);
        GridLayout layout = new GridLayout(2, false);
        workTimeGroup.setLayout(layout);
        GridDataFactory.fillDefaults().span(3, 1).applyTo(workTimeGroup);

        // First row: hours label and input
        Label label = new Label(workTimeGroup, SWT.NONE);
        label.setText(Messages.WorkResourcesAspectEditor_HOURS);
        fHourSpinner = new Spinner(workTimeGroup, SWT.WRAP | SWT.BORDER);
        // Arguments are selection, minimum, maximum, digits, increment and page increment, so
        // hours run from 0 to 24 and wrap at either end because of SWT.WRAP.
        fHourSpinner.setValues(fHours, 0, 24, 0, 1, 4);
        // Selection events and text-modify events both route here, so typed values are caught as
        // well as arrow clicks; updateHoursFromUI ignores repeats of the current value.
        fHourSpinner.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                updateHoursFromUI();
            }
        });
        fHourSpinner.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                updateHoursFromUI();
            }
        });

        // Second row: minutes label and input
        label = new Label(workTimeGroup, SWT.NONE);
        label.setText(Messages.WorkResourcesAspectEditor_MINUTES);
        fMinutesSpinner = new Spinner(workTimeGroup, SWT.BORDER);
        // Minutes range from 0 to 60 with page steps of 10, and without SWT.WRAP the value stops
        // at the ends.
        fMinutesSpinner.setValues(fMinutes, 0, 60, 0, 1, 10);
        fMinutesSpinner.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                updateMinutesFromUI();
            }
        });
        fMinutesSpinner.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                updateMinutesFromUI();
            }
        });
        UI.hookHelpListener(container, "com.ibm.team.apt.ide.ui.aspect_work_env"); //$NON-NLS-1$

        //
        // Work End Time
        final Label endLabel = new Label(container, SWT.WRAP);
        endLabel.setText(Messages.WorkResourcesAspectEditor_END_TIME_LABEL);

        fEndTimeControl = new DateTime(container, SWT.TIME | SWT.SHORT | SWT.BORDER);
        // fEndTimeControl must be assigned first, because setEndTime writes into it.
        setEndTime();
        fEndTimeControl.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // Resetting to epoch zero clears the date and the seconds, so the result is pure
                // hours and minutes since midnight GMT, e.g. 8:30 gives 30,600,000.
                fWorkTimeCalendar.setTimeInMillis(0);
                fWorkTimeCalendar.set(Calendar.HOUR_OF_DAY,
                        fEndTimeControl.getHours());
                fWorkTimeCalendar.set(Calendar.MINUTE,
                        fEndTimeControl.getMinutes());
                fEndTime = fWorkTimeCalendar.getTimeInMillis();
                setDirty();
            }
        });
        GridDataFactory.swtDefaults().span(2, 1).applyTo(fEndTimeControl);

        //
        // Working Days
        Label workingDaysLabel = new Label(container, SWT.NONE);
        workingDaysLabel.setText(Messages.WorkResourcesAspectEditor_WORKINGDAYS);
        GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING)
                .applyTo(workingDaysLabel);

        fViewer = CheckboxTableViewer
                .newCheckList(container, SWT.CHECK | SWT.BORDER);
        // ArrayContentProvider turns the collection passed to setInput into one row per DayObject.
        fViewer.setContentProvider(new ArrayContentProvider());
        fViewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                DayObject type = (DayObject) element;
                return type.name;
            }

            @Override
            public Image getImage(Object element) {
                return null;
            }
        });
        // Loads the current dayObjectList and checks the days whose isWorking flag is set.
        updateUI();

        fViewer.addCheckStateListener(new ICheckStateListener() {
            public void checkStateChanged(CheckStateChangedEvent event) {
                Object element = event.getElement();
                DayObject day = (DayObject) element;
                // Writes the new state back to the matching DayObject by id, because the viewer
                // does not change the model on its own.
                setWorkingDay(day.id, event.getChecked());
                setDirty();
            }
        });

        fViewer.getControl().getAccessible()
                .addAccessibleListener(new AccessibleAdapter() {
                    public void getName(AccessibleEvent e) {
                        // Only the table itself, not a single row, gets the working-days label as
                        // its accessible name.
                        if (e.childID == ACC.CHILDID_SELF) {
                            e.result = Messages.WorkResourcesAspectEditor_WORKINGDAYS;
                        }
                    }
                });
        GridDataFactory.swtDefaults().span(2, 1).applyTo(fViewer.getControl());

        //
        // Permissions
        Label permissionsLabel = new Label(container, SWT.NONE);
        permissionsLabel.setText(Messages.WorkResourcesAspectEditor_PERMISSIONS);
        GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING)
                .applyTo(permissionsLabel);

        fButtonUpdateAllocation = new Button(container, SWT.CHECK);
        fButtonUpdateAllocation
                .setText(Messages.WorkResourcesAspectEditor_UPDATE_ALLOCATION_SELF_LABEL);
        fButtonUpdateAllocation.setBackground(container.getBackground());
        // Starts from the value already loaded into fUpdateAllocation.
        fButtonUpdateAllocation.setSelection(fUpdateAllocation);
        fButtonUpdateAllocation.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                fUpdateAllocation = fButtonUpdateAllocation.getSelection();
                setDirty();
            }
        });
        GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER)
                .applyTo(fButtonUpdateAllocation);
        GridDataFactory.swtDefaults().span(2, 1)
                .applyTo(fButtonUpdateAllocation);
    }

    /**
     * Converts fEndTime back to hours and minutes through the GMT calendar and shows them; seconds
     * are not displayed.
     */
    private void setEndTime() {
        fWorkTimeCalendar.setTimeInMillis(fEndTime);
        fEndTimeControl.setHours(fWorkTimeCalendar.get(Calendar.HOUR_OF_DAY));
        fEndTimeControl.setMinutes(fWorkTimeCalendar.get(Calendar.MINUTE));
    }

    /**
     * Parses "HH:MM:SS" into milliseconds since midnight GMT, e.g. "17:30:00" gives 63,000,000.
     * Input that does not split into exactly three parts returns the current fEndTime, and
     * non-numeric parts throw NumberFormatException, which readConfiguration catches.
     */
    private long readEndTime(String endtime) {
        String[] timeArray = endtime.split(":"); //$NON-NLS-1$
        if (timeArray.length == 3) {
            fWorkTimeCalendar.setTimeInMillis(0);
            fWorkTimeCalendar.set(Calendar.HOUR_OF_DAY,
                    Integer.parseInt(timeArray[0]));
            fWorkTimeCalendar
                    .set(Calendar.MINUTE, Integer.parseInt(timeArray[1]));
            fWorkTimeCalendar
                    .set(Calendar.SECOND, Integer.parseInt(timeArray[2]));
            return fWorkTimeCalendar.getTimeInMillis();
        }
        return fEndTime;
    }

    /**
     * Formats fEndTime with %tT as a zero-padded 24-hour "HH:MM:SS", the form readEndTime parses,
     * e.g. 61,200,000 gives "17:00:00".
     */
    private String writeEndTime(long time) {
        fWorkTimeCalendar.setTimeInMillis(fEndTime);
        return String.format("%tT", fWorkTimeCalendar); //$NON-NLS-1$
    }

    /**
     * Sets the flag on every DayObject whose id equals dayId; an id that matches none changes
     * nothing.
     */
    private void setWorkingDay(String dayId, boolean work) {
        for (DayObject day : dayObjectList) {
            if (dayId.equals(day.id)) {
                day.isWorking = work;
            }
        }
    }

    /**
     * setInput comes before setCheckedElements, because only elements already in the viewer can be
     * checked.
     */
    private void updateUI() {
        fViewer.setInput(dayObjectList);
        fViewer.setCheckedElements(getWorkingDays());
    }

    /**
     * Collects the days with isWorking set, in list order, as an array for setCheckedElements; an
     * empty list yields an empty array.
     */
    private final DayObject[] getWorkingDays() {
        Collection<DayObject> result = new ArrayList<DayObject>(
                dayObjectList.size());
        for (DayObject day : dayObjectList) {
            if (day.isWorking)
                result.add(day);
        }
        return result.toArray(new DayObject[result.size()]);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doSaveState(IMemento memento) {
        // Writes a specification child with hours, minutes, day count, quitting time and
        // permission, plus a nested child with one boolean per day id.
        IMemento spec = memento.createChild(ELEMENT_SPECIFICATION);

        IMemento workDaySpec = spec.createChild(WORKING_DAYS_SPECIFICATION);
        int count = 0;
        for (DayObject day : dayObjectList) {
            workDaySpec.putBoolean(day.id, day.isWorking);
            if (day.isWorking)
                count++;
        }
        // Recomputes fDays from the checked days so the saved count matches the flags, e.g.
        // checking Monday to Thursday saves 4; an empty list keeps the earlier count.
        if (dayObjectList.size() > 0)
            fDays = count;

        spec.putInteger(ATTRIBUTE_HOURS, fHours);
        spec.putInteger(ATTRIBUTE_MINUTES, fMinutes);
        spec.putInteger(ATTRIBUTE_DAYS, fDays);
        spec.putString(ATTRIBUTE_ENDTIME, writeEndTime(fEndTime));
        spec.putBoolean(ATTRIBUTE_UPDATE_ALLOCATION_SELF, fUpdateAllocation);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doSetInput(ProcessAspect aspect) {
        readConfiguration();
    }

    @SuppressWarnings("boxing")
    private void readConfiguration() {
        // Defaults are restored first, so a missing aspect, element or attribute leaves these
        // values rather than ones from an earlier load; the day list is rebuilt with Monday to
        // Friday working.
        fHours = WORK_DAY_HOURS;
        fMinutes = WORK_DAY_MINUTES;
        fDays = 5;
        initialiseWorkingDays();

        ProcessAspect aspect = getAspect();
        if (aspect != null) {
            ModelElement element = aspect.getConfigurationElement();
            if (element != null) {
                element = findConfigurationElement(element,
                        ELEMENT_SPECIFICATION);
                if (element != null) {
                    String hours = element.getAttribute(ATTRIBUTE_HOURS);
                    String minutes = element.getAttribute(ATTRIBUTE_MINUTES);
                    String days = element.getAttribute(ATTRIBUTE_DAYS);
                    String endTime = element.getAttribute(ATTRIBUTE_ENDTIME);
                    String updateAllocation = element
                            .getAttribute(ATTRIBUTE_UPDATE_ALLOCATION_SELF);

                    // Integer.parseInt throws NumberFormatException for null as well as for bad
                    // text, so an absent or malformed value keeps the default.
                    try {
                        fHours = Integer.parseInt(hours);
                    } catch (NumberFormatException e) {
                    }

                    if (minutes != null) {
                        try {
                            fMinutes = Integer.parseInt(minutes);
                        } catch (NumberFormatException e) {
                        }
                    }

                    try {
                        fDays = Integer.parseInt(days);
                    } catch (NumberFormatException e) {
                    }

                    // A malformed quitting time keeps the previous fEndTime, which is not reset
                    // above.
                    if (endTime != null) {
                        try {
                            fEndTime = readEndTime(endTime);
                        } catch (NumberFormatException e) {
                        }
                    }

                    // Looked up under the specification element. When it is present, its per-day
                    // flags take priority over the stored day count, fDays becomes the number of
                    // days flagged true, and absent days read as false.
                    element = findConfigurationElement(element,
                            WORKING_DAYS_SPECIFICATION);
                    if (element != null) {
                        int count = 0;
                        for (DayObject day : dayObjectList) {
                            String value = element.getAttribute(day.id);
                            day.isWorking = Boolean.parseBoolean(value);
                            if (day.isWorking)
                                count++;
                            fDays = count;
                        }
                    } else {
                        // Without per-day flags, the first fDays days in list order are marked as
                        // working, e.g. 6 marks Monday to Saturday and 0 marks none.
                        int count = 0;
                        for (DayObject day : dayObjectList) {
                            if (count < fDays)
                                day.isWorking = true;
                            else
                                day.isWorking = false;
                            count++;
                        }
                    }
                    fUpdateAllocation = Boolean.parseBoolean(updateAllocation);
                }
            }
        }
    }

    /**
     * Clears and refills the list in Monday-to-Sunday order, which sets both the first-fDays rule
     * in readConfiguration and the row order in the viewer.
     */
    private void initialiseWorkingDays() {
        dayObjectList.clear();
        dayObjectList.add(new DayObject(DAY_MONDAY,
                Messages.WorkResourcesAspectEditor_MONDAY, true));
        dayObjectList.add(new DayObject(DAY_TUESDAY,
                Messages.WorkResourcesAspectEditor_TUESDAY, true));
        dayObjectList.add(new DayObject(DAY_WEDNESDAY,
                Messages.WorkResourcesAspectEditor_WEDNESDAY, true));
        dayObjectList.add(new DayObject(DAY_THURSDAY,
                Messages.WorkResourcesAspectEditor_THURSDAY, true));
        dayObjectList.add(new DayObject(DAY_FRIDAY,
                Messages.WorkResourcesAspectEditor_FRIDAY, true));
        dayObjectList.add(new DayObject(DAY_SATURDAY,
                Messages.WorkResourcesAspectEditor_SATURDAY, false));
        dayObjectList.add(new DayObject(DAY_SUNDAY,
                Messages.WorkResourcesAspectEditor_SUNDAY, false));
    }

    @Override
    protected String getOptionName() {
        return Messages.WorkResourcesAspectEditor_PROJECT_WORK_SETTINGS;
    }

    /**
     * Marks the editor dirty only on a real change, so the paired selection and modify events for
     * one edit, or a setSelection to the stored value, do not set it.
     */
    private void updateHoursFromUI() {
        int selection = fHourSpinner.getSelection();
        if (selection != fHours) {
            fHours = selection;
            setDirty();
        }
    }

    private void updateMinutesFromUI() {
        int selection = fMinutesSpinner.getSelection();
        if (selection != fMinutes) {
            fMinutes = selection;
            setDirty();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void revert() {
        // Fields are reloaded before the widgets are refreshed from them; setDirty(false) comes
        // last so that any setDirty from listeners fired by these updates is cleared.
        readConfiguration();
        fHourSpinner.setSelection(fHours);
        fMinutesSpinner.setSelection(fMinutes);
        fButtonUpdateAllocation.setSelection(fUpdateAllocation);
        setEndTime();
        updateUI();
        setDirty(false);
    }
}
