package com.ibm.team.apt.internal.ide.ui.resource.widgets;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/**
 * Widget to pick a time duration.
 */
public final class DurationPickerWidget {

	/**
	 * The group holds both label/spinner rows; setEnabled and setLayoutData act on it rather than
	 * on the spinners.
	 */
	private final Group container;
	private final Label fHourLabel;
	/**
	 * Cached copy of the hour spinner's selection, kept current by its listeners; getHours returns
	 * this field.
	 */
	private int fHours;
	private final Spinner fHourSpinner;
	private final Label fMinuteLabel;
	private int fMinutes;
	private final Spinner fMinuteSpinner;

	/**
	 * Initialize the time picker.
	 */
	public DurationPickerWidget(Composite parent, String label) {

		fHours = 0; // Hours
		fMinutes = 0; // Minutes

		container = new Group(parent, SWT.SHADOW_ETCHED_IN);
		container.setText(label);
		// Two columns, so each row is one label followed by its spinner: hours on the first row,
		// minutes on the second.
		final GridLayout layout= new GridLayout(2, false);
		container.setLayout(layout);

		fHourLabel = new Label(container, SWT.WRAP);
		fHourLabel.setText(Messages.DatePickerWidget_HOURS_LABEL);

		fHourSpinner = new Spinner(container, SWT.BORDER | SWT.WRAP);
		// Arguments are selection, minimum 0, maximum 23, no decimal digits, step 1, page step 4.
		// With SWT.WRAP, stepping past 23 goes back to 0.
		fHourSpinner.setValues(fHours, 0, 23, 0, 1, 4);
		fHourSpinner.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fHours = fHourSpinner.getSelection();
			}
		});
		// Modify also fires when the text is typed, which the selection listener does not cover.
		// Both are needed to keep fHours current.
		fHourSpinner.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				fHours = fHourSpinner.getSelection();
			}
		});

		fMinuteLabel = new Label(container, SWT.WRAP);
		fMinuteLabel.setText(Messages.DatePickerWidget_MINUTES_LABEL);

		fMinuteSpinner = new Spinner(container, SWT.BORDER | SWT.WRAP);
		// Range 0 to 59 with a page step of 15, so page keys move by quarter hours.
		fMinuteSpinner.setValues(fMinutes, 0, 59, 0, 1, 15);
		fMinuteSpinner.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fMinutes = fMinuteSpinner.getSelection();
			}
		});
		fMinuteSpinner.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				fMinutes = fMinuteSpinner.getSelection();
			}
		});
	}

	/**
	 * Adds a listener that will be notified when this <code>DurationPickerWidget</code> is modified.
	 * 
	 * @param listener
	 *            the listener
	 * 
	 * @exception org.eclipse.swt.SWTException
	 * <ul>
	 * <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 * <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 * </ul>
	 * 
	 */
	public void addModifyListener(ModifyListener listener) {
		// The listener is added to both spinners, so a change to either part notifies it; the
		// event source is a spinner, not this object.
		fHourSpinner.addModifyListener(listener);
		fMinuteSpinner.addModifyListener(listener);
	}

	/**
	 * Adds the listener to the collection of listeners who will be notified when the control is
	 * selected by the user, by sending it one of the messages defined in the
	 * <code>SelectionListener</code> interface.
	 * <p>
	 * <code>widgetSelected</code> is called when the selection changes. <code>widgetDefaultSelected</code> is
	 * called when the selection is default selected (for example, by pressing Enter).
	 * 
	 * @param listener
	 *            the listener which should be notified when the control is selected by the user
	 * 
	 * @exception org.eclipse.swt.SWTException
	 * <ul>
	 * <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 * <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 * </ul>
	 * 
	 */
	public void addSelectionListener(SelectionListener listener) {
		fHourSpinner.addSelectionListener(listener);
		fMinuteSpinner.addSelectionListener(listener);
	}

	/**
	 * Returns the hours part of the duration.
	 * 
	 * @return int an integer between 0 and 23
	 */
	public int getHours() {
		return fHours;
	}

	/**
	 * Returns the minutes part of the duration.
	 * 
	 * @return int an integer between 0 and 59
	 */
	public int getMinutes() {
		return fMinutes;
	}

	/**
	 * Removes the listener from the collection of listeners who will be notified when the control is
	 * modified.
	 * 
	 * @param listener
	 *            the listener which should no longer be notified when the text is modified
	 * 
	 * @exception org.eclipse.swt.SWTException
	 * <ul>
	 * <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 * <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 * </ul>
	 * 
	 */
	public void removeModifyListener(ModifyListener listener) {
		fHourSpinner.removeModifyListener(listener);
		fMinuteSpinner.removeModifyListener(listener);
	}

	/**
	 * Removes the listener from the collection of listeners who will be notified when the
	 * control is selected by the user.
	 * 
	 * @param listener
	 *            the listener which should no longer be notified
	 * 
	 * @exception org.eclipse.swt.SWTException
	 * <ul>
	 * <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 * <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 * </ul>
	 * 
	 */
	public void removeSelectionListener(SelectionListener listener) {
		fHourSpinner.removeSelectionListener(listener);
		fMinuteSpinner.removeSelectionListener(listener);
	}

	/**
	 * Enables the receiver if the argument is <code>true</code>, and disables it
	 * otherwise. A disabled control is typically not selectable from the user
	 * interface and draws with an inactive or "grayed" look.
	 * 
	 * @param enabled
	 *            the new enabled state
	 * 
	 * @exception org.eclipse.swt.SWTException
	 * <ul>
	 * <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 * <li>ERROR_THREAD_INVALID_ACCESS - if not called from the thread that created the receiver</li>
	 * </ul>
	 * 
	 */
	public void setEnabled(boolean enabled) {
		// Each child is disabled as well as the group, so the labels and spinners draw grayed too.
		container.setEnabled(enabled);
		fHourLabel.setEnabled(enabled);
		fHourSpinner.setEnabled(enabled);
		fMinuteLabel.setEnabled(enabled);
		fMinuteSpinner.setEnabled(enabled);
	}

	/**
	 * Set the hours for the duration.
	 * 
	 * @param hours
	 *            the new time value, must be an integer between 0 and 23
	 */
	public void setHours(int hours) {
		// Same range as the spinner limits; any other value makes Assert.isLegal throw
		// IllegalArgumentException.
		Assert.isLegal(hours >= 0 && hours <= 23);
		// The field is set directly, so getHours is correct without relying on the spinner firing
		// an event.
		fHours = hours;
		fHourSpinner.setSelection(fHours);
	}

	/**
	 * Set the minutes for the duration.
	 * 
	 * @param minutes
	 *            the new time value, must be an integer between 0 and 59
	 */
	public void setMinutes(int minutes) {
		// Same range as the minute spinner; any other value makes Assert.isLegal throw
		// IllegalArgumentException.
		Assert.isLegal(minutes >= 0 && minutes <= 59);
		fMinutes = minutes;
		fMinuteSpinner.setSelection(fMinutes);
	}

	/**
	 * Set the layout data for the <code>DurationPickerWidget</code>.
	 * 
	 * @param layoutData
	 *            the new layout data
	 */
	public void setLayoutData(GridData layoutData) {
		container.setLayoutData(layoutData);
	}
}
