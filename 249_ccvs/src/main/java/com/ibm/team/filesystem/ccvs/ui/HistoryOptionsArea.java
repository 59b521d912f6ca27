/*
 * Builds the radio group that chooses how much CVS history to import: the complete history of the
 * tag or branch, a date and time range, or the state at a version tag. Each choice writes the
 * start date, end date and version tag properties of the shared ImportConfiguration and clears the
 * ones the other choices use. Any configuration property change calls updateEnablements, so only
 * the fields of the selected choice stay active. isComplete lets the hosting page block finishing
 * while the tag choice has no tag, and the property listener is removed when the parent widget is
 * disposed.
 */
package com.ibm.team.filesystem.ccvs.ui;

import com.ibm.team.filesystem.ccvs.internal.CVSImportMessages;
import com.ibm.team.scm.client.importz.internal.ui.AbstractOptionsArea;
import com.ibm.team.scm.client.importz.internal.ui.ImportConfiguration;

import java.util.Calendar;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.team.internal.ccvs.core.CVSTag;
import org.eclipse.team.internal.ccvs.core.ICVSRemoteResource;
import org.eclipse.team.internal.ccvs.core.ICVSResource;
import org.eclipse.team.internal.ccvs.ui.tags.TagSelectionDialog;
import org.eclipse.team.internal.ccvs.ui.tags.TagSource;

public class HistoryOptionsArea extends AbstractOptionsArea {

    /**
     * Shared with the wizard; it holds both the folders read by browseForVersionTag and the
     * history properties written here.
     */
    private ImportConfiguration configuration;

    /**
     * Two-column group, with the radio buttons on the left and the date, time and tag fields on
     * the right.
     */
    private Group group;

    private Button importCompleteHistory;
    private Button dateRange;
    private DateTime startDate;
    private DateTime endDate;
    private Label startDateLabel;
    private Label endDateLabel;
    private DateTime startTime;
    private DateTime endTime;
    private Button tagState;
    private Label tagLabel;
    private Text tagField;
    private Button tagBrowse;

    /**
     * The tag is used only for the label of the complete-history button.
     */
    public HistoryOptionsArea(Composite parent, CVSTag tag, final ImportConfiguration importConfiguration) {
        this.configuration = importConfiguration;
        this.group = createGroup(parent, CVSImportMessages.HistoryOptionsArea_0, 2);

        Composite radioComposite = new Composite(group, SWT.NONE);
        GridData gridData = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
        radioComposite.setLayoutData(gridData);
        GridLayoutFactory.fillDefaults().equalWidth(false).generateLayout(radioComposite);
        importCompleteHistory = new Button(radioComposite, SWT.RADIO);
        // The label names the imported tag, or the default branch name when tag is null.
        importCompleteHistory.setText(NLS.bind(CVSImportMessages.HistoryOptionsArea_1, getName(tag)));
        importCompleteHistory.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
        // Each radio button goes through handleUpdate, so the configuration properties are
        // rewritten as soon as the choice changes.
        importCompleteHistory.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                handleUpdate();
            }
        });
        dateRange = new Button(radioComposite, SWT.RADIO);
        dateRange.setText(CVSImportMessages.HistoryOptionsArea_2);
        dateRange.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
        dateRange.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                handleUpdate();
            }
        });
        tagState = new Button(radioComposite, SWT.RADIO);
        tagState.setText(CVSImportMessages.HistoryOptionsArea_5);
        tagState.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
        tagState.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                handleUpdate();
            }
        });

        // Three columns give one row per setting: label, date and time for the start and the end,
        // then label, text and browse button for the tag.
        Composite datesComposite = new Composite(group, SWT.NONE);
        gridData = new GridData(GridData.CENTER, GridData.CENTER, true, false);
        datesComposite.setLayoutData(gridData);
        GridLayoutFactory.fillDefaults().numColumns(3).equalWidth(false).generateLayout(datesComposite);
        startDateLabel = new Label(datesComposite, SWT.NONE);
        startDateLabel.setText(CVSImportMessages.HistoryOptionsArea_3);
        startDateLabel.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false));
        startDate = new DateTime(datesComposite, SWT.DATE);
        // Picking a date or a time rebuilds the whole instant from both paired widgets, so start
        // and end each stay a single combined property.
        startDate.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                configuration.setProperty(
                        "com.team.ibm.scm.client.importz.startDate", getCalendar( //$NON-NLS-1$
                                startDate, startTime).getTime());
            }
            public void widgetDefaultSelected(SelectionEvent e) {}
        });
        startDate.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
        startTime = new DateTime(datesComposite, SWT.TIME);
        startTime.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                configuration.setProperty(
                        "com.team.ibm.scm.client.importz.startDate", getCalendar( //$NON-NLS-1$
                                startDate, startTime).getTime());
            }
            public void widgetDefaultSelected(SelectionEvent e) {}
        });
        startTime.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
        endDateLabel = new Label(datesComposite, SWT.NONE);
        endDateLabel.setText(CVSImportMessages.HistoryOptionsArea_4);
        endDateLabel.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false));
        endDate = new DateTime(datesComposite, SWT.DATE);
        endDate.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                configuration.setProperty(
                        "com.team.ibm.scm.client.importz.endDate", getCalendar(endDate, //$NON-NLS-1$
                                endTime).getTime());
            }
            public void widgetDefaultSelected(SelectionEvent e) {}
        });
        endDate.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
        endTime = new DateTime(datesComposite, SWT.TIME);
        endTime.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                configuration.setProperty(
                        "com.team.ibm.scm.client.importz.endDate", getCalendar(endDate, //$NON-NLS-1$
                                endTime).getTime());
            }
            public void widgetDefaultSelected(SelectionEvent e) {}
        });
        endTime.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));

        tagLabel = new Label(datesComposite, SWT.NONE);
        tagLabel.setText(CVSImportMessages.HistoryOptionsArea_6);
        tagLabel.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false));
        tagField = new Text(datesComposite, SWT.BORDER);
        tagField.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
        // Cancels the edit (doit = false) when the existing text followed by the inserted text
        // fails CVSTag.validateTagName.
        tagField.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent e) {
                if (!CVSTag.validateTagName(tagField.getText() + e.text)
                        .isOK()) {
                    e.doit = false;
                }
            }
        });
        // Every accepted edit stores the text as a version tag, even an empty one, and then
        // refreshes enablement.
        tagField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                configuration.setProperty(
                        "com.team.ibm.scm.client.importz.versionTag", new CVSTag( //$NON-NLS-1$
                                tagField.getText(), CVSTag.VERSION));
                updateEnablements();
            }
        });
        tagBrowse = new Button(datesComposite, SWT.PUSH);
        tagBrowse.setText(CVSImportMessages.HistoryOptionsArea_7);
        tagField.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
        tagBrowse.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                browseForVersionTag();
            }
            public void widgetDefaultSelected(SelectionEvent e) {}
        });

        // Reacts to any property change, including those this area makes itself, by recomputing
        // which fields are enabled.
        final IPropertyChangeListener propertyChangeListener = new IPropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                updateEnablements();
            }
        };
        this.configuration.addPropertyChangeListener(propertyChangeListener);
        // Detaches from the configuration together with the parent's widgets; otherwise the
        // configuration would keep calling updateEnablements on disposed controls.
        parent.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                HistoryOptionsArea.this.configuration
                        .removePropertyChangeListener(propertyChangeListener);
            }
        });
    }

    /**
     * Lets the user pick a version tag known for the selected folders. The folders come from the
     * SELECTED_FOLDERS property that ImportFromCVSWizard stores when it creates the configuration.
     */
    protected void browseForVersionTag() {
        ICVSRemoteResource[] resources = (ICVSRemoteResource[]) configuration.getProperty(ImportFromCVSWizard.SELECTED_FOLDERS);
        TagSource tagSource = TagSource.create((ICVSResource[])resources);
        // Offers version tags only (INCLUDE_VERSIONS) and supplies no deferred tags.
        TagSelectionDialog dialog = new TagSelectionDialog(group.getShell(), tagSource,
                CVSImportMessages.HistoryOptionsArea_8,
                CVSImportMessages.HistoryOptionsArea_9,
                TagSelectionDialog.INCLUDE_VERSIONS,
                false, null /* no deferred tags supported */);
        // A blocking open means the result is read only after the user closes the dialog; Cancel
        // leaves the field unchanged.
        dialog.setBlockOnOpen(true);
        int result = dialog.open();
        if (result == Window.OK) {
            // setText fires the modify listener, which stores the versionTag property.
            tagField.setText(dialog.getResult().getName());
            updateEnablements();
        }
    }

    private String getName(CVSTag tag) {
        if (tag == null)
            return CVSTag.DEFAULT.getName();
        return tag.getName();
    }

    /**
     * Defaults to the complete-history choice and to the current day, with the start at 00:00:00
     * and the end at 23:59:59. A switch to the date range without edits therefore covers the whole
     * of today. When getCalendar combines a pair, it reads only the day, month and year from the
     * date widget and only the hours, minutes and seconds from the time widget.
     */
    public void initControls() {
        super.initControls();

        importCompleteHistory.setSelection(true);
        dateRange.setSelection(false);

        // Calendar months are 0-based like those of the SWT DateTime, so the month passes through
        // unchanged.
        Calendar calendar = Calendar.getInstance();

        startDate.setDay(calendar.get(Calendar.DAY_OF_MONTH));
        startDate.setMonth(calendar.get(Calendar.MONTH));
        startDate.setYear(calendar.get(Calendar.YEAR));
        startDate.setHours(0);
        startDate.setMinutes(0);
        startDate.setSeconds(0);

        endDate.setDay(calendar.get(Calendar.DAY_OF_MONTH));
        endDate.setMonth(calendar.get(Calendar.MONTH));
        endDate.setYear(calendar.get(Calendar.YEAR));
        endDate.setHours(0);
        endDate.setMinutes(0);
        endDate.setSeconds(0);

        startTime.setDay(calendar.get(Calendar.DAY_OF_MONTH));
        startTime.setMonth(calendar.get(Calendar.MONTH));
        startTime.setYear(calendar.get(Calendar.YEAR));
        startTime.setHours(0);
        startTime.setMinutes(0);
        startTime.setSeconds(0);

        endTime.setDay(calendar.get(Calendar.DAY_OF_MONTH));
        endTime.setMonth(calendar.get(Calendar.MONTH));
        endTime.setYear(calendar.get(Calendar.YEAR));
        endTime.setHours(23);
        endTime.setMinutes(59);
        endTime.setSeconds(59);
    }

    /**
     * Enables the whole group from the area state set by the page. It then limits the date and
     * time fields to the date range choice and the tag fields to the tag choice.
     */
    protected void updateEnablements() {
        enableGroup(group, isEnabled());
        boolean showDateRange = dateRange.getSelection();
        startDateLabel.setEnabled(showDateRange);
        startDate.setEnabled(showDateRange);
        startTime.setEnabled(showDateRange);
        endDateLabel.setEnabled(showDateRange);
        endDate.setEnabled(showDateRange);
        endTime.setEnabled(showDateRange);
        boolean showTagRange = tagState.getSelection();
        tagLabel.setEnabled(showTagRange);
        tagField.setEnabled(showTagRange);
        tagBrowse.setEnabled(showTagRange);
    }

    /**
     * Takes year, month and day from the first widget and hours, minutes and seconds from the
     * second. With the defaults from initControls, the end pair yields today at 23:59:59.
     */
    private Calendar getCalendar(DateTime dateWidget, DateTime startWidget) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, dateWidget.getYear());
        calendar.set(Calendar.MONTH, dateWidget.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, dateWidget.getDay());
        calendar.set(Calendar.HOUR_OF_DAY, startWidget.getHours());
        calendar.set(Calendar.MINUTE, startWidget.getMinutes());
        calendar.set(Calendar.SECOND, startWidget.getSeconds());
        return calendar;
    }

    /**
     * Writes the properties for the selected choice and nulls the others, so the date range and
     * the version tag are never both set after this runs.
     */
    private void handleUpdate() {
        if (tagState.getSelection()) {
            configuration.setProperty(
                    "com.team.ibm.scm.client.importz.startDate", null); //$NON-NLS-1$
            configuration.setProperty(
                    "com.team.ibm.scm.client.importz.endDate", null); //$NON-NLS-1$
            String text = tagField.getText();
            // An empty field leaves versionTag as it was; isComplete keeps the page incomplete
            // until a tag is typed or chosen.
            if (text.length() > 0)
                configuration.setProperty(
                        "com.team.ibm.scm.client.importz.versionTag", new CVSTag( //$NON-NLS-1$
                                text, CVSTag.VERSION));
        } else if (dateRange.getSelection()) {
            configuration.setProperty(
                    "com.team.ibm.scm.client.importz.startDate", getCalendar(startDate, //$NON-NLS-1$
                            startTime).getTime());
            configuration.setProperty(
                    "com.team.ibm.scm.client.importz.endDate", getCalendar(endDate, //$NON-NLS-1$
                            endTime).getTime());
            configuration.setProperty(
                    "com.team.ibm.scm.client.importz.versionTag", null); //$NON-NLS-1$
        } else {
            configuration.setProperty(
                    "com.team.ibm.scm.client.importz.startDate", null); //$NON-NLS-1$
            configuration.setProperty(
                    "com.team.ibm.scm.client.importz.endDate", null); //$NON-NLS-1$
            configuration.setProperty(
                    "com.team.ibm.scm.client.importz.versionTag", null); //$NON-NLS-1$
        }
        updateEnablements();
    }
    
    /**
     * Returns false only when the tag choice is selected and the field is empty; the date range
     * and complete history choices always count as complete.
     */
    public boolean isComplete() {
        if (tagState.getSelection()) {
            if (tagField.getText().length() <= 0) {
                return false;
            }
        }
        return true;
    }
}
