package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.text.SimpleDateFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * Modeless picker for date and time.
 * 
 */
@SuppressWarnings("nls")
public class DateTimePicker {
	
	private Calendar fCalendar;
	private DateTime fDateTime;
	private Shell fPicker;
	private Locale fLocale;
	private boolean fSelected;
	private boolean fExit;
	private Combo fHours;
	private Combo fMinutes;
	private Combo fAmPm;
		
	/**
	 * Create a date/time picker using the default locale.
	 * 
	 * @param parent the parent shell
	 * @param datePickerStyle style to use for the date picker
	 */
	public DateTimePicker(final Shell parent, int datePickerStyle) {
		init(parent, null, datePickerStyle);
	}
	
	/**
	 * Create a date/time picker using the default locale.
	 * 
	 * @param parent the parent shell
	 */
	public DateTimePicker(final Shell parent) {
		init(parent, null, DateFormat.MEDIUM);
	}

	/**
	 * Initialize this.
	 * 
	 * @param parent the parent
	 * @param locale the locale for the date picker, or null if the default locale should be used
	 * @param datePickerStyle style to use for the date picker
	 */
	private void init(Shell parent, Locale locale, int datePickerStyle) {
		fLocale = locale;
		// Style 0 sets no trim flags, so the picker appears as a bare popup without a title bar.
		fPicker = new Shell(parent, 0);
		fPicker.setLayout(new GridLayout(1, false));
		GridData data = new GridData(GridData.FILL_BOTH);
		fPicker.setLayoutData(data);
		// Losing focus closes the picker without accepting a value, so getDateObject stays null.
		fPicker.addShellListener(new ShellAdapter() {
			public void shellDeactivated(ShellEvent event) {
				close();
			}
		});
		createPickerArea();
		Dialog.applyDialogFont(fPicker);
	}

	/**
	 * Create the picker area.
	 */
	private void createPickerArea() {
		Color white = fPicker.getDisplay().getSystemColor(SWT.COLOR_WHITE);
		fPicker.setBackground(white);
		Composite area = new Composite(fPicker, SWT.NULL);
		area.setBackground(white);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		area.setLayout(layout);
		GridData data = new GridData(GridData.FILL_BOTH);
		area.setLayoutData(data);
		createCalendar(area, white);
		createTimeOfDay(area, white);
		createButtonBar(area, white);
	}

	/**
	 * Create the area for the time of day controls.
	 * 
	 * @param parent the parent
	 * @param white the white color
	 */
	private void createTimeOfDay(Composite parent, Color white) {
		Composite area = new Composite(parent, SWT.NULL);
		area.setBackground(white);
		GridLayout layout = new GridLayout(5, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.marginBottom = 10;
		area.setLayout(layout);
		GridData data = new GridData(GridData.FILL_BOTH);
		area.setLayoutData(data);
		
		Label label = new Label(area, SWT.NONE);
		label.setText(Messages.DateTimePicker_0); 
		label.setLayoutData(new GridData());
		label.setBackground(white);
		label.setToolTipText(Messages.DateTimePicker_1);

		NumberFormat intFormat = NumberFormat.getIntegerInstance();
		// Two-digit minimum, so 5 is listed as "05".
		intFormat.setMinimumIntegerDigits(2);
		
		KeyListener keyListener = new KeyListener() {
			public void keyPressed(KeyEvent e) {
			}
			public void keyReleased(KeyEvent e) {
				// Enter in any time combo accepts the current selection, like OK.
				if (e.character == SWT.CR || e.character == SWT.LF) {
					rememberDate();
				}
			}
		};
		
		fHours = new Combo(area, SWT.READ_ONLY | SWT.DROP_DOWN);				
		// In 24-hour mode the items are 00 to 23, so an item's index equals the hour of day. In
		// 12-hour mode the items are 01 to 12, so the index is the hour minus one.
		if (getUses24HourFormat()) {
			for (int i = 0; i < 24; i++) {
				fHours.add(intFormat.format(i));
			}
		} else {
			for (int i = 1; i <= 12; i++) {
				fHours.add(intFormat.format(i));
			}
		}
		fHours.setBackground(white);
		fHours.setLayoutData(new GridData());
		fHours.addKeyListener(keyListener);
		
		Label separator = new Label(area, SWT.NONE);
		separator.setText(":");
		separator.setBackground(white);
		separator.setLayoutData(new GridData());
		
		fMinutes = new Combo(area, SWT.READ_ONLY | SWT.DROP_DOWN);				
		for (int i = 0; i < 60; i++) {
			fMinutes.add(intFormat.format(i));
		}
		fMinutes.setBackground(white);
		fMinutes.setLayoutData(new GridData());
		fMinutes.addKeyListener(keyListener);
		
		fAmPm = new Combo(area, SWT.READ_ONLY | SWT.DROP_DOWN);
		fAmPm.setItems(new String[] { Messages.DateTimePicker_2, Messages.DateTimePicker_3 } );
		fAmPm.setBackground(white);
		fAmPm.setLayoutData(new GridData());
		fAmPm.addKeyListener(keyListener);
		
		// The AM/PM combo is always created, even when hidden, so fAmPm is never null in setDate
		// or rememberDate.
		fAmPm.setVisible(!getUses24HourFormat());
		if (!getUses24HourFormat() && getAmPmAppearsFirst()) {
			// Reorders the combo within the grid so AM/PM comes before the hours when the locale's
			// pattern puts it first.
			fAmPm.moveAbove(fHours);
		}
	}

	/**
	 * Create the button bar.
	 * 
	 * @param parent the parent
	 * @param white the white color
	 */
	private void createButtonBar(Composite parent, Color white) {
		Composite okcancel;
		// The "today" link is only added on platforms other than win32.
		if (!"win32".equals(SWT.getPlatform())) { //$NON-NLS-1$
			Composite comp = new Composite(parent, SWT.NULL);
			comp.setBackground(white);
			GridLayout layout = new GridLayout(3, false);
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			comp.setLayout(layout);
			GridData data = new GridData(GridData.FILL_BOTH);
			comp.setLayoutData(data);
			Link today = new Link(comp, SWT.NONE);
			today.setBackground(white);
			GridData todaydata = new GridData();
			todaydata.horizontalIndent = 0;
			today.setLayoutData(todaydata);
			today.setText(NLS.bind("<a>{0}</a>", Messages.DateTimePicker_4)); //$NON-NLS-1$
			today.setToolTipText(Messages.DateTimePicker_5);
			today.addSelectionListener(new SelectionListener() {			
				public void widgetSelected(SelectionEvent e) {
					setDate(new Date());
				}
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
			okcancel = new Composite(comp, SWT.NULL);
			okcancel.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, true));
		} else {
			okcancel = new Composite(parent, SWT.NULL);
			okcancel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}
		okcancel.setBackground(white);
		GridLayout okcancellayout = new GridLayout(2, false);
		okcancellayout.marginHeight = 0;
		okcancellayout.marginWidth = 0;
		okcancel.setLayout(okcancellayout);
		Link ok;
		Link cancel;
		// The creation order sets the left-to-right order: on carbon, Cancel comes before OK.
		if (!"carbon".equals(SWT.getPlatform())) { //$NON-NLS-1$
			ok = new Link(okcancel, SWT.NONE);
			cancel = new Link(okcancel, SWT.NONE);
		} else {
			cancel = new Link(okcancel, SWT.NONE);
			ok = new Link(okcancel, SWT.NONE);
		}
		ok.setBackground(white);
		ok.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, true, true));
		ok.setText(NLS.bind("<a>{0}</a>", IDialogConstants.OK_LABEL)); //$NON-NLS-1$
		ok.addSelectionListener(new SelectionListener() {			
			public void widgetSelected(SelectionEvent e) {
				rememberDate();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		cancel.setBackground(white);
		cancel.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, true));
		cancel.setText(NLS.bind("<a>{0}</a>", IDialogConstants.CANCEL_LABEL)); //$NON-NLS-1$
		cancel.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				close();
			}			
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	/**
	 * Create the calender area.
	 * 
	 * @param area the area
	 * @param white the white color
	 */
	private void createCalendar(Composite area, Color white) {
		int flags = SWT.CALENDAR;
		fDateTime = new DateTime(area, flags);
		fCalendar = (fLocale != null) ? Calendar.getInstance(fLocale) : Calendar.getInstance();
		
		fDateTime.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
				if (closeOnDoubleClick(e.x, e.y)) {
					rememberDate();
				}
			}	
			public void mouseDown(MouseEvent e) {
			}
			public void mouseUp(MouseEvent e) {
			}
		});
		
		fDateTime.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
			}
			public void keyReleased(KeyEvent e) {
				if (e.character == SWT.CR || e.character == SWT.LF) {
					rememberDate();
				}
			}
		});        
	}

	
	private boolean closeOnDoubleClick(int x, int y) {
		if ("win32".equals(SWT.getPlatform()) ||
			"gtk".equals(SWT.getPlatform())) {
			// On win32 and gtk, a double click within the top 32 pixels of the calendar does not
			// accept the date. Other platforms accept any double click.
			if (y >= 32) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * Set the location of the picker.
	 * 
	 * @param x x location
	 * @param y y location
	 */
	public void setLocation(int x, int y) {
		fPicker.setLocation(x, y);
	}
	
	/**
	 * Set the date displayed.
	 * 
	 * @param date the date
	 */
	public void setDate(Date date) {
		fCalendar.setTime(date);
		fDateTime.setYear(fCalendar.get(Calendar.YEAR));
		fDateTime.setMonth(fCalendar.get(Calendar.MONTH));
		fDateTime.setDay(fCalendar.get(Calendar.DATE));
		if (getUses24HourFormat()) {
			fHours.select(fCalendar.get(Calendar.HOUR_OF_DAY));
			fMinutes.select(fCalendar.get(Calendar.MINUTE));
		} else {
			// Calendar.HOUR runs from 0 to 11, and 0 is shown as 12. For example, 12:30 AM gives
			// HOUR 0, shown as 12, at index 11. 3 PM gives index 2 with AM/PM index 1.
			int hour = fCalendar.get(Calendar.HOUR);
			if (hour == 0) {
				hour = 12;
			}
			fHours.select(hour - 1);
			fMinutes.select(fCalendar.get(Calendar.MINUTE));
			fAmPm.select((fCalendar.get(Calendar.AM_PM) == Calendar.AM) ? 0 : 1);
		}
	}
	
	/**
	 * @return the currently selected date, or null if no valid date has been selected.
	 */
	public Date getDateObject() {
		// only return the date if one was selected ("for OK only")
		if (fSelected) {
			// fSelected is only set by rememberDate. Cancel or loss of focus leaves it false, and
			// nothing resets it once set.
			return fCalendar.getTime();
		}
		return null;
	}

	/**
	 * Remember the last selected date and time. Close the selector.
	 */
	private void rememberDate() {
		fSelected = true;
		// Clearing first leaves seconds and milliseconds at zero, because the set call below fills
		// in only the fields down to minutes.
		fCalendar.clear();
		int hourOfDay;
		if (getUses24HourFormat()) {
			hourOfDay = fHours.getSelectionIndex();
		} else {
			// Converts the 12-hour selection to hour of day. Index 0 means hour 1. PM adds 12
			// except at 12, so index 2 PM gives 15. 12 AM becomes 0.
			hourOfDay = fHours.getSelectionIndex() + 1;
			if (fAmPm.getSelectionIndex() == 1) {
				if (hourOfDay < 12) {
					hourOfDay += 12;
				}
			} else {
				if (hourOfDay == 12) {
					hourOfDay -= 12;
				}
			}
		}
		// The DateTime month is zero-based, like Calendar.MONTH, so it is passed through
		// unchanged.
		fCalendar.set(fDateTime.getYear(), fDateTime.getMonth(), fDateTime.getDay(), hourOfDay, fMinutes.getSelectionIndex());
		close();
	}

	/**
	 * Open the picker. The picker will be closed when the user makes a selection or when the picker loses focus.
	 */
	public void open() {
		// Runs a nested event loop that blocks the caller until close() sets fExit or the shell is
		// disposed.
		fPicker.pack();
		fPicker.open();		
		Display display = fPicker.getDisplay();
		fExit = false;
		while (!fPicker.isDisposed() && !fExit) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// The shell is disposed when open returns, so each instance can be opened only once.
		if (!fPicker.isDisposed()) {
			fPicker.close();
			fPicker.dispose();
		}
	}
	
	/**
	 * Close the picker.
	 */
	public void close() {
		// Only sets a flag; the shell is disposed by the loop in open, so this can be called from
		// within listeners while that loop runs.
		fExit = true;
	}

	/**
	 * @return true if a 24 hour format is in use
	 */
	public static boolean getUses24HourFormat() {
		DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
		if (format instanceof SimpleDateFormat) {
			SimpleDateFormat simpleFormat = (SimpleDateFormat) format;
			String s = simpleFormat.toPattern();
			// 'a' is the AM/PM pattern letter. A short time pattern without it is treated as
			// 24-hour, as is any format that is not a SimpleDateFormat.
			if (indexOfUnescaped(s, 'a') == -1) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return true if the AM/PM indicator appears first in the time, otherwise false.
	 */
	private static boolean getAmPmAppearsFirst() {
		DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
		if (format instanceof SimpleDateFormat) {
			SimpleDateFormat simpleFormat = (SimpleDateFormat) format;
			String s = simpleFormat.toPattern();
			int aIndex = indexOfUnescaped(s, 'a');
			int hIndex = indexOfUnescaped(s, 'h');
			// AM/PM counts as first only when both 'a' and 'h' occur and 'a' comes before 'h'.
			if (aIndex != -1 && hIndex != -1) {
				if (aIndex < hIndex) { 
					return true;
				} else {
					return false;
				}
			}
			return false;
		} 
		return false;
	}

	/**
	 * @param s the pattern to search
	 * @param ch the character to find
	 * @return the index of the unescaped character specified by ch or -1 of ch is not found
	 */
	private static int indexOfUnescaped(String s, char ch) {
		int index = 0;
		while (true) {			
			index = s.indexOf(ch, index); 
			if (index != -1) {
				// A match directly after an apostrophe is treated as quoted literal text and
				// skipped. In "h 'at' a", the 'a' of "at" is skipped and the final 'a' is
				// returned.
				if (index > 0 && s.charAt(index-1) == '\'') {
					index++;
					continue;
				} else {
					return index;
				}
			} else {
				return -1;
			}
		}
	}
}
