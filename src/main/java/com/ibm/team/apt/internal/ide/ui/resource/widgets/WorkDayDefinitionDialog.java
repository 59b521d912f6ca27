package com.ibm.team.apt.internal.ide.ui.resource.widgets;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.MessageFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.ibm.team.apt.common.resource.IWorkDayDefinition;

import java.util.Collection;
import java.util.Locale;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog to configure a work day.
 */
public final class WorkDayDefinitionDialog extends StatusDialog {

	/**
	 * End time as milliseconds after midnight, 1970-01-01 GMT. 0 means no end time and makes the
	 * day a non-work day.
	 */
	private long fEndTime;

	/**
	 * The locale of the control.
	 */
	private final Locale fLocale;

	/**
	 * The date format used to format week day names.
	 */
	private final DateFormat fWeekDayFormat;

	/**
	 * Unchecking the box only clears this flag; the two time values keep their last setting, so
	 * callers must check isWorkDay first.
	 */
	private boolean fWorkDay;

	/**
	 * Work day definitions to edit.
	 */
	private final Collection<IWorkDayDefinition> fWorkDayDefinitions;

	private long fWorkingTime;

	/**
	 * Create work day definition dialog.
	 * 
	 * @param parentShell
	 *            the parent shell
	 * @param title
	 *            the title of the dialog
	 * @param workDayDefinitions
	 *            the work day definitions
	 * @param locale
	 *            the locale of the dialog
	 */
	public WorkDayDefinitionDialog(Shell parentShell, String title,
			Collection<IWorkDayDefinition> workDayDefinitions, Locale locale) {

		super(parentShell);

		fEndTime = 61200000L; // 5:00 PM (17 hours after midnight)
		fWorkingTime = 28800000L; // 8 hours (3600000ms / hour, 8 hours => 08:00)

		Assert.isNotNull(workDayDefinitions);
		Assert.isNotNull(locale);

		setTitle(title);

		fWorkDayDefinitions = workDayDefinitions;

		// Initialize work and end times based on day definitions
		long tmpDayWorkEndTime = Long.MIN_VALUE;
		// Long.MIN_VALUE marks "not set or mixed", because 0 is a real value meaning no time.
		long tmpWorkEndTime = Long.MIN_VALUE;

		// The end time is taken only when every definition has the same one. The first difference
		// resets it to the sentinel and stops the loop. An empty collection also leaves the
		// sentinel, so the 17:00 default stays.
		for (IWorkDayDefinition dayDefinition : workDayDefinitions) {
			if (tmpWorkEndTime == Long.MIN_VALUE) {
				tmpWorkEndTime = dayDefinition.getEndTime();
			} else if (tmpWorkEndTime != dayDefinition.getEndTime()) {
				tmpWorkEndTime = Long.MIN_VALUE;
				break;
			}
		}

		// Same rule for the working time, which this loop keeps in tmpDayWorkEndTime.
		for (IWorkDayDefinition dayDefinition : workDayDefinitions) {
			if (tmpDayWorkEndTime == Long.MIN_VALUE) {
				tmpDayWorkEndTime = dayDefinition.getWorkingTime();
			} else if (tmpDayWorkEndTime != dayDefinition.getWorkingTime()) {
				tmpDayWorkEndTime = Long.MIN_VALUE;
				break;
			}
		}

		// 0 may also be returned...
		if (tmpDayWorkEndTime != Long.MIN_VALUE) {
			fWorkingTime = tmpDayWorkEndTime;
		}

		// 0 may also be returned...
		if (tmpWorkEndTime != Long.MIN_VALUE) {
			fEndTime = tmpWorkEndTime;
		}

		// A work day needs both values non-zero. Mixed values fall back to the non-zero defaults
		// and therefore count as a work day.
		fWorkDay = fWorkingTime != 0L && fEndTime != 0L;

		fLocale = locale;
		// Pattern EEEE gives the full weekday name, used in the checkbox text.
		fWeekDayFormat = new SimpleDateFormat("EEEE"); //$NON-NLS-1$
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(newShell,
				"com.ibm.team.apt.ide.ui.dialog_work_day_definition"); //$NON-NLS-1$
	}

	@Override
	public void create() {
		super.create();
		// OK starts disabled; each listener below enables it on the first change.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		initializeDialogUnits(composite); // required to get all properties to work properly

		final GridLayout layout= new GridLayout(1, false);
		layout.marginWidth = 7;
		layout.marginHeight = 7;
		composite.setLayout(layout);

		createWorkTimeControls(composite);

		Dialog.applyDialogFont(composite);

		return composite;
	}

	/**
	 * Create controls for configuring the work and end times.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	private void createWorkTimeControls(Composite parent) {

		Assert.isNotNull(parent);

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 10;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		GridData data = null;

		final Button button = new Button(composite, SWT.CHECK);
		// init week day text
		Calendar cal = Calendar.getInstance();
		boolean singleWorkDay = false;
		// The weekday is named only when exactly one definition is edited. getDay().getValue() is
		// used directly as a Calendar DAY_OF_WEEK number.
		if (fWorkDayDefinitions.size() == 1) {
			singleWorkDay = true;
			cal.set(Calendar.DAY_OF_WEEK, fWorkDayDefinitions.iterator().next().getDay().getValue());
		}
		if (singleWorkDay) {
			button.setText(MessageFormat.format(Messages.WorkDayDefinitionDialog_SCHEDULE_PATTERN,
					new String[] { fWeekDayFormat.format(cal.getTime()) }));
		} else {
			button.setText(Messages.WorkDayDefinitionDialog_SCHEDULE_LABEL);
		}
		data = new GridData();
		data.verticalIndent = 8;
		data.horizontalSpan = 2;
		button.setLayoutData(data);

		// A GMT calendar maps the stored offset to hour and minute with no local zone shift, e.g.
		// 28,800,000 ms gives 08:00.
		final Calendar workTimeCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$
		// times are stored as offsets from midnight, 1970-01-01 GMT
		if (fWorkingTime != 0L) {
			workTimeCalendar.setTimeInMillis(fWorkingTime);
		} else {
			workTimeCalendar.setTimeInMillis(28800000L); // 8 hours
		}
		final DurationPickerWidget workingTime = new DurationPickerWidget(composite, Messages.WorkDayDefinitionDialog_WORKING_TIME_LABEL);
		data = new GridData(SWT.LEFT, SWT.FILL, true, false);
		data.horizontalSpan = 2;
		data.widthHint = 200;
		data.verticalIndent = 8;
		workingTime.setLayoutData(data);
		// Only the hour of the day is read, so any whole days in the offset are dropped:
		// 90,000,000 ms (25 h) shows as 1:00.
		workingTime.setHours(workTimeCalendar.get(Calendar.HOUR_OF_DAY));
		workingTime.setMinutes(workTimeCalendar.get(Calendar.MINUTE));
		workingTime.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				workTimeCalendar.setTimeInMillis(0L); // reset to 00:00:00
				workTimeCalendar.set(Calendar.HOUR_OF_DAY, workingTime.getHours());
				workTimeCalendar.set(Calendar.MINUTE, workingTime.getMinutes());
				// The result is hours and minutes in milliseconds, e.g. 7 h 30 min gives
				// 27,000,000.
				fWorkingTime = workTimeCalendar.getTimeInMillis();
				getButton(IDialogConstants.OK_ID).setEnabled(true);
			}
		});
		// The modify listener covers typed values, which do not fire a selection event.
		workingTime.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				workTimeCalendar.setTimeInMillis(0L); // reset to 00:00:00
				workTimeCalendar.set(Calendar.HOUR_OF_DAY, workingTime.getHours());
				workTimeCalendar.set(Calendar.MINUTE, workingTime.getMinutes());
				fWorkingTime = workTimeCalendar.getTimeInMillis();
				getButton(IDialogConstants.OK_ID).setEnabled(true);
			}
		});

		// The same calendar is reused for the end time, which is why every listener resets it
		// before computing.
		final Label endLabel = new Label(composite, SWT.WRAP);
		endLabel.setText(Messages.WorkDayDefinitionDialog_END_TIME_LABEL);
		// times are stored as offsets from midnight, 1970-01-01 GMT
		if (fEndTime != 0L) {
			workTimeCalendar.setTimeInMillis(fEndTime);
		} else {
			workTimeCalendar.setTimeInMillis(61200000L); // 5:00 PM 
		}
		data = new GridData();
		endLabel.setLayoutData(data);
		// SWT.TIME with SWT.SHORT shows hours and minutes only, matching what the listener reads
		// back.
		final DateTime endTime = new DateTime(composite, SWT.TIME | SWT.SHORT | SWT.BORDER);
		endTime.setHours(workTimeCalendar.get(Calendar.HOUR_OF_DAY));
		endTime.setMinutes(workTimeCalendar.get(Calendar.MINUTE));
		endTime.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				workTimeCalendar.setTimeInMillis(0L); // reset to 00:00:00
				workTimeCalendar.set(Calendar.HOUR_OF_DAY, endTime.getHours());
				workTimeCalendar.set(Calendar.MINUTE, endTime.getMinutes());
				fEndTime = workTimeCalendar.getTimeInMillis();
				getButton(IDialogConstants.OK_ID).setEnabled(true);
			}
		});
		data = new GridData(SWT.LEFT, SWT.FILL, false, false);
		endTime.setLayoutData(data);

		// The initial checkbox and enabled states follow the fWorkDay value computed in the
		// constructor.
		button.setSelection(fWorkDay);
		workingTime.setEnabled(fWorkDay);
		endLabel.setEnabled(fWorkDay);
		endTime.setEnabled(fWorkDay);

		button.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean enabled = button.getSelection();
				workingTime.setEnabled(enabled);
				endLabel.setEnabled(enabled);
				endTime.setEnabled(enabled);
				fWorkDay = enabled;
				if (fWorkDay) {
					// Re-checking with a zero value restores 8 hours and 17:00, so an enabled work
					// day never reports 0.
					if (fWorkingTime == 0L) {
						fWorkingTime = 28800000L; // 8 hours (3600000ms / hour, 8 hours => 08:00)
						workTimeCalendar.setTimeInMillis(fWorkingTime);
						workingTime.setHours(workTimeCalendar.get(Calendar.HOUR_OF_DAY));
						workingTime.setMinutes(workTimeCalendar.get(Calendar.MINUTE));
					}
					if (fEndTime == 0L) {
						fEndTime = 61200000L; // 17:00
						workTimeCalendar.setTimeInMillis(fEndTime);
						endTime.setHours(workTimeCalendar.get(Calendar.HOUR_OF_DAY));
						endTime.setMinutes(workTimeCalendar.get(Calendar.MINUTE));
					}
				}
				getButton(IDialogConstants.OK_ID).setEnabled(true);
			}
		});
	}

	/**
	 * Get the end time. This is the end time as an offset from midnight, i.e. midnight on the first
	 * of January 1970, GMT.
	 * 
	 * @return the timestamp of the end time
	 */
	public long getEndTime() {
		return fEndTime;
	}

	/**
	 * Get the work time. This is the work time as an offset from midnight, i.e. midnight on the first
	 * of January 1970, GMT.
	 * 
	 * @return the timestamp of the working time
	 */
	public long getWorkingTime() {
		return fWorkingTime;
	}

	/**
	 * Get the work day flag.
	 * 
	 * @return <code>true</code> if this is a work day, <code>false</code> otherwise
	 */
	public boolean isWorkDay() {
		return fWorkDay;
	}
}
