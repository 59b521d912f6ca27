package com.ibm.team.jface.calendar;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.text.SimpleDateFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import org.eclipse.swt.graphics.Point;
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
 * This class creates a date picker, similar to a popup calendar. 
 */
public class DatePicker {

  /**
   * Pattern.matches needs the whole text to match, so minutes may be one digit "0"-"9" or two
   * digits "00"-"59".
   */
  private static final String MINUTES_VALIDATOR = "[0-9]|[0-5][0-9]"; //$NON-NLS-1$
  /**
   * Accepts hours 0 to 24, with an optional leading zero such as "07".
   */
  private static final String VALIDATOR_24_HOUR = "0?[0-9]|1[0-9]|2[0-4]"; //$NON-NLS-1$
  /**
   * Accepts hours 0 to 12, with an optional leading zero.
   */
  private static final String VALIDATOR_12_HOUR = "0?[0-9]|1[0-2]"; //$NON-NLS-1$
  /**
   * This width is applied only on GTK, to both the hours and minutes combos.
   */
  private static final int COMBO_WIDTH = 62;

  private static final String GTK = "gtk"; //$NON-NLS-1$

  public enum ViewModes {
    DATE,
    DATETIME;
  }

  /** Long text format for dates and/or time. */
  public static final int LONG = DateFormat.LONG;
  /** Short abbreviated text format for dates and/or time. */
  public static final int SHORT = DateFormat.SHORT;

  /**
   * Holds the date shown in the picker and, after a selection, the date the getters return.
   */
  private Calendar fCalendar;
  private Shell fPicker;
  private DateTime fDateTime;
  private Locale fLocale;
  /**
   * Set only by rememberDate; while false, getDateObject and getDate return null.
   */
  private boolean fSelected;
  /**
   * Ends the event loop in open; the shell is disposed only after that loop exits.
   */
  private boolean fExit;
  private int fFormatStyle;
  private Combo fHours;
  private Combo fMinutes;
  private Combo fAmPm;
  private Link fOk;
  private ViewModes fViewMode;

  /**
   * Constructs a new <code>DatePicker</code> object with a default
   * locale and format style.
   * @param parentShell the parent shell of this dialog.
   */
  public DatePicker(Shell parentShell) {
    init(parentShell, null, DateFormat.DEFAULT, ViewModes.DATE);
  }

  /**
   * Constructs a new <code>DatePicker</code> object with a default
   * locale and a user-specified format style.
   * 
   * @param parentShell the parent shell of this dialog.
   * @param formatStyle the formatting pattern to be used when formatting the dates. This is one of
   *        the formatting styles that are defined in <code>DateFormat</code>. 
   * @see DateFormat
   */
  public DatePicker(Shell parentShell, int formatStyle) {
    init(parentShell, null, formatStyle, ViewModes.DATE);
  }

  /**
   * Constructs a new <code>DatePicker</code> object with a default locale and a 
   * user-specified format and view style.
   * 
   * @param parentShell the parent shell of this dialog.
   * @param formatStyle the formatting pattern to be used when formatting the dates. This is one of
   *        the formatting styles that are defined in <code>DateFormat</code>.
   * @param viewMode defines of this should be a date only picker or if it contains date and time.
   * @see com.ibm.icu.text.DateFormat DateFormat
   */
  public DatePicker(Shell parentShell, int formatStyle, ViewModes viewMode) {
    init(parentShell, null, formatStyle, viewMode);
  }

  /**
   * Constructs a new <code>DatePicker</code> object with the given locale and a default 
   * format style.
   * @param parentShell the parent shell of this dialog.
   * @param locale the <code>Locale</code> to be used when formatting the dates.
   * @see Locale
   */
  public DatePicker(Shell parentShell, Locale locale) {
    init(parentShell, locale, DateFormat.DEFAULT, ViewModes.DATE);
  }

  /**
   * Constructs a new <code>DatePicker</code> object with 
   * the given locale and a user-specified format style.
   * 
   * @param parentShell the parent shell of this dialog.
   * @param locale the <code>Locale</code> to be used when formatting the dates.
   * @param formatStyle the formatting pattern to be used when formatting the dates. This is one of
   *        the formatting styles that are defined in <code>DateFormat</code>.
   * @see Locale
   * @see com.ibm.icu.text.DateFormat DateFormat
   */
  public DatePicker(Shell parentShell, Locale locale, int formatStyle) {
    init(parentShell, locale, formatStyle, ViewModes.DATE);
  }

  private void init(Shell parentShell, Locale locale, int formatStyle, ViewModes viewMode) {
    fViewMode = viewMode;
    fLocale = locale;
    // SWT.NONE gives a shell without trim, so the popup has no title bar.
    fPicker = new Shell(parentShell, SWT.NONE);
    fPicker.setLayout(new GridLayout(1,false));
    fPicker.setLayoutData(new GridData(GridData.FILL_BOTH));
    fPicker.addShellListener(new ShellAdapter() {

      /* (non-Javadoc)
       * @see org.eclipse.swt.events.ShellAdapter#shellDeactivated(org.eclipse.swt.events.ShellEvent)
       */
      public void shellDeactivated(ShellEvent e) {
        // Losing focus, such as a click outside the picker, closes it without selecting, so the
        // getters return null.
        close();
      }});

    fFormatStyle = formatStyle;
    createPickerArea();
    Dialog.applyDialogFont(fPicker);
  }

  private void createPickerArea() {
    Color white = fPicker.getDisplay().getSystemColor(SWT.COLOR_WHITE);
    fPicker.setBackground(white);
    Composite area = new Composite(fPicker, SWT.NONE);
    area.setBackground(white);
    GridLayout layout = new GridLayout(1,false);
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    area.setLayout(layout);
    area.setLayoutData(new GridData(GridData.FILL_BOTH));

    // The calendar must be created before the time row, because createTimeOfDay calls setDate,
    // which uses fCalendar and fDateTime.
    createCalendar(area, white);
    if(fViewMode == ViewModes.DATETIME)
      createTimeOfDay(area, white);

    // fOk is assigned here, after the time row's key listener refers to it; that listener only
    // runs on key events after open, when fOk already exists.
    createButtonBar(area, white);
  }

  private void createTimeOfDay(Composite parent, Color white) {
    Composite area = new Composite(parent, SWT.NONE);
    area.setBackground(white);
    GridLayout layout = new GridLayout(5,false);
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    layout.marginBottom = 10;
    area.setLayout(layout);
    area.setLayoutData(new GridData(GridData.FILL_BOTH));

    Label label = new Label(area, SWT.NONE);
    label.setText(Messages.DatePicker_TIME);
    label.setLayoutData(new GridData());
    label.setBackground(white);
    label.setToolTipText(Messages.DatePicker_TIME_DESCRIPTION);

    NumberFormat l_nfDecimal = NumberFormat.getIntegerInstance();
    l_nfDecimal.setMinimumIntegerDigits(2);

    KeyListener keyListener = new KeyListener() {

      public void keyReleased(KeyEvent e) {
        if (e.character != SWT.CR && e.character != SWT.LF) {
          fOk.setEnabled(timeIsValid());
        } else {
          // The time combos exist only in DATETIME mode, so the first branch is the one that runs.
          // Enter with an invalid time disables OK instead of selecting.
          if(fViewMode == ViewModes.DATETIME)
            if(timeIsValid())
              rememberDate();
            else
              fOk.setEnabled(false);
          else
            rememberDate();
        }
      }

      public void keyPressed(KeyEvent e) {/* Not supported */}};

    fHours = new Combo(area, SWT.DROP_DOWN);
    fHours.setTextLimit(2);
    // The hour items start at 0 in 24-hour mode and at 1 in 12-hour mode; setDate relies on this
    // when it picks an item by index.
    if(getUses24HourFormat()) {
      for (int l_i = 0; l_i < 24; ++l_i)
        fHours.add(l_nfDecimal.format(l_i));
    } else {
      for (int l_i = 1; l_i <= 12; ++l_i)
        fHours.add(l_nfDecimal.format(l_i));
    }
    fHours.setBackground(white);
    // This layout data is shared by the hours and minutes combos.
    GridData comboLayoutData = new GridData();
    if(GTK.equals(SWT.getPlatform())) comboLayoutData.widthHint = COMBO_WIDTH;
    fHours.setLayoutData(comboLayoutData);
    fHours.addKeyListener(keyListener);

    Label separator = new Label(area, SWT.NONE);
    separator.setText(getTimeSeparator());
    separator.setBackground(white);
    separator.setLayoutData(new GridData());
    
    fMinutes = new Combo(area, SWT.DROP_DOWN);
    fMinutes.setTextLimit(2);
    // Adds 00, 15, 30 and 45. Because the combo is editable, other minutes can still be typed.
    for(int l_i = 0; l_i <= 45; l_i = l_i + 15)
      fMinutes.add(l_nfDecimal.format(l_i));
    fMinutes.setBackground(white);
    fMinutes.setLayoutData(comboLayoutData);
    fMinutes.addKeyListener(keyListener);

    // Read-only, so the selection index is always 0 for AM or 1 for PM, which rememberDate depends
    // on.
    fAmPm = new Combo(area, SWT.DROP_DOWN | SWT.READ_ONLY);
    fAmPm.setItems(new String[] { Messages.DatePicker_AM, Messages.DatePicker_PM });
    fAmPm.setBackground(white);
    fAmPm.setLayoutData(new GridData());
    fAmPm.addKeyListener(keyListener);
    
    fAmPm.setVisible(!getUses24HourFormat());
    // In the grid, creation order sets the column order, so moving the combo places AM/PM before
    // the hours.
    if(!getUses24HourFormat() && getAmPmAppearsFirst())
      fAmPm.moveAbove(fHours);

    // The time row starts at today 12:00:00.
    Calendar initialDate = fLocale != null ? Calendar.getInstance(fLocale) : Calendar.getInstance();
    initialDate.set(Calendar.HOUR_OF_DAY, 12);
    initialDate.set(Calendar.MINUTE, 0);
    initialDate.set(Calendar.SECOND, 0);
    setDate(initialDate.getTime());
  }

  /**
   * Creates the OK and Cancel links below the calendar.
   * @param area the parent composite
   * @param white the background color
   */
  private void createButtonBar(Composite area, Color white) {

    Composite okcancel = new Composite(area, SWT.NONE);
    okcancel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    okcancel.setBackground(white);
    GridLayout okcancellayout = new GridLayout(2, false);
    okcancellayout.marginHeight = 0;
    okcancellayout.marginWidth = 0;
    okcancel.setLayout(okcancellayout);

    Link l_resetButton;
    // On carbon the links are created in the other order, which puts OK in the right-hand column.
    if (!"carbon".equals(SWT.getPlatform())) { //$NON-NLS-1$
      fOk = new Link(okcancel, SWT.NONE);
      l_resetButton = new Link(okcancel, SWT.NONE);
    } else {
      l_resetButton = new Link(okcancel, SWT.NONE);
      fOk = new Link(okcancel, SWT.NONE); 
    }

    fOk.setBackground(white);
    fOk.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, true, true));
    fOk.setText(NLS.bind("<a>{0}</a>", IDialogConstants.OK_LABEL)); // $NON-NLS-1$
    fOk.addSelectionListener(new SelectionListener() {

      public void widgetDefaultSelected(SelectionEvent e) {/* nothing to do */}

      public void widgetSelected(SelectionEvent e) {
        // If the time is invalid, OK closes the picker without selecting, so the getters return
        // null.
        if(fViewMode == ViewModes.DATETIME) {
          if(timeIsValid())
            rememberDate();
          else 
            close();
        } else
          rememberDate();
      }
    });

    l_resetButton.setBackground(white);
    l_resetButton.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, true));
    l_resetButton.setText(NLS.bind("<a>{0}</a>", IDialogConstants.CANCEL_LABEL)); // $NON-NLS-1$
    l_resetButton.addSelectionListener(new SelectionListener() {

      public void widgetDefaultSelected(SelectionEvent e) {/* nothing to do */}

      public void widgetSelected(SelectionEvent e) {
        close();
      }

    });
  }

  /**
   * @return <code>true</code> if the entered hours and minutes are valid
   * for the time format in use.
   */
  protected boolean timeIsValid() {
    boolean l_valid = true;
    if(getUses24HourFormat()) {
      if(!Pattern.matches(VALIDATOR_24_HOUR, fHours.getText())) l_valid = false; 
    } else {
      if(!Pattern.matches(VALIDATOR_12_HOUR, fHours.getText())) l_valid = false;
    }
    if(!Pattern.matches(MINUTES_VALIDATOR, fMinutes.getText())) l_valid = false;
    return l_valid;
  }

  private void createCalendar(Composite area, Color white) {
    area.setBackground(white);
    fDateTime = new DateTime(area, SWT.CALENDAR);
    // A null locale falls back to the default locale.
    fCalendar = fLocale != null ? Calendar.getInstance(fLocale) : Calendar.getInstance();
    fDateTime.addMouseListener(new MouseListener() {

      public void mouseDoubleClick(MouseEvent e) {
        if (closeOnDoubleClick(e.x, e.y)) {
          rememberDate();
        }
      }

      public void mouseDown(MouseEvent e) {
        /* Nothing to do */
      }

      public void mouseUp(MouseEvent e) {
        /* Nothing to do */
      }});

    fDateTime.addKeyListener(new KeyListener() {

      public void keyReleased(KeyEvent e) {
        if (e.character == SWT.CR || e.character == SWT.LF) {
          rememberDate();
        }
      }

      public void keyPressed(KeyEvent e) {/* Not supported */}
    });
  }

  // On win32 and gtk, double clicks in the top 32 pixels of the calendar do not select a date.
  private boolean closeOnDoubleClick(int a_x, int a_y) {
    if(!"win32".equals(SWT.getPlatform()) && !"gtk".equals(SWT.getPlatform())) return true;//$NON-NLS-1$ //$NON-NLS-2$
    if(a_y < 32) return false;
    return true;
  }

  /**
   * Set the location (upper left corner) of this date picker.
   * This method is useful for placing the date picker close a widget. For
   * example, if you have a text field and a button beside the text field
   * to open the date picker, it may be more practical to place the date picker
   * right below the text field.
   * @param a_x
   * @param a_y
   * @see Shell#setLocation
   */
  public void setLocation(int a_x, int a_y) {
    fPicker.setLocation(a_x, a_y);
  }

  /**
   * Sets the selection of this date picker.
   * @see org.eclipse.swt.widgets.DateTime#setYear
   * @see org.eclipse.swt.widgets.DateTime#setMonth
   * @see org.eclipse.swt.widgets.DateTime#setDay
   */
  public void setDate(Date a_date) {
    fCalendar.setTime(a_date);
    fDateTime.setYear(fCalendar.get(Calendar.YEAR));
    // Calendar.MONTH and the SWT DateTime month are both 0-based.
    fDateTime.setMonth(fCalendar.get(Calendar.MONTH));
    fDateTime.setDay(fCalendar.get(Calendar.DAY_OF_MONTH));

    if(fViewMode == ViewModes.DATETIME) {
      NumberFormat l_nfDecimal = NumberFormat.getIntegerInstance();
      l_nfDecimal.setMinimumIntegerDigits(2);
      if(getUses24HourFormat()) {
        // Item i holds hour i, so HOUR_OF_DAY can be used directly as the index.
        fHours.select(fCalendar.get(Calendar.HOUR_OF_DAY));
        fMinutes.setText(String.valueOf(l_nfDecimal.format(fCalendar.get(Calendar.MINUTE))));
      } else {
        // Calendar.HOUR runs from 0 to 11; 0 is shown as 12. Items start at "01", so the index is
        // hour minus 1. For example, 00:30 gives HOUR 0, which becomes 12 and selects index 11
        // ("12").
        int l_hour = fCalendar.get(Calendar.HOUR);
        if(l_hour == 0) l_hour = 12;
        fHours.select(l_hour - 1);
        fMinutes.setText(String.valueOf(l_nfDecimal.format(fCalendar.get(Calendar.MINUTE))));
        // AM_PM is 0 for AM and 1 for PM, matching the combo's item order.
        fAmPm.select(fCalendar.get(Calendar.AM_PM) == 0 ? 0 : 1);
      }
    }
  }

  /**
   * Returns a date object based on the selection of this date picker
   * that was made by the user.
   * <p>
   * If the user pressed the RETURN key or double-clicked in the
   * date picker to select the date, or if the user pressed the ENTER key
   * or clicked in the OK button in the date picker dialog, then this method will
   * return a date object based on the user selection made in the time selection
   * widget. Otherwise, for example, the user clicked anywhere on the window (outside
   * the picker) and the date picker closed, this method will return <code>null</code>.
   * </p>
   * @return the date selected by the user, or <code>null</code>
   */
  public Date getDateObject() {
    if (fSelected) {
      return fCalendar.getTime();
    } else {
      return null;
    }
  }

  /**
   * Returns a date object, <em>in the default format style</em>,
   * based on the date selected by the user.
   * 
   * @return a date selected by the user in string format.
   */
  public String getDate() {
    if (fSelected) {
      DateFormat df = fLocale != null ? DateFormat.getDateInstance(fFormatStyle, fLocale) : DateFormat.getDateInstance(fFormatStyle);
      return df.format(fCalendar.getTime());
    } else {
      return null;
    }
  }

  /**
   * Returns a date object, formatted according to the given format style,
   * based on the date selected by the user.
   * @param a_formatStyle the format to use in formatting the date returned by this method.
   * @return a date selected by the user in string format.
   */
  public String getDate(int a_formatStyle) {
    if (fSelected) {
      DateFormat df = fLocale != null ? DateFormat.getDateInstance(a_formatStyle, fLocale) : DateFormat.getDateInstance(a_formatStyle);
      return df.format(fCalendar.getTime());
    } else {
      return null;
    }
  }

  private void rememberDate() {
    fSelected = true;
    // Clearing first means seconds and milliseconds are 0 after the set calls below.
    fCalendar.clear();
    if(fViewMode == ViewModes.DATETIME) {
      // trim allows spaces around the typed hour; text that is not a number throws
      // NumberFormatException.
      int l_hours = Integer.valueOf(fHours.getText().trim());
      if(!getUses24HourFormat()) {
        l_hours = Integer.valueOf(fHours.getText().trim());
        // Converts 12-hour input to 0 to 23. For example, 3 PM becomes 15, 12 PM stays 12, and 12
        // AM becomes 0.
        if(fAmPm.getSelectionIndex() == 1) {
          if(l_hours < 12)
            l_hours += 12;
        } else {
          if(l_hours == 12)
            l_hours -= 12;
        }
      }
      fCalendar.set(fDateTime.getYear(), fDateTime.getMonth(), fDateTime.getDay(), l_hours, Integer.valueOf(fMinutes.getText()));
    } else {
      fCalendar.set(fDateTime.getYear(), fDateTime.getMonth(), fDateTime.getDay());
    }
    // fSelected is already true, so the getters return the date once open returns.
    close();
  }

  /**
   * Opens the date picker and blocks until it is closed.
   * @see Shell#open()
   */
  public void open() {
    fPicker.pack();
    fPicker.open();
    Display display = fPicker.getDisplay();
    fExit = false;
    while (!fPicker.isDisposed() && !fExit) {
      if (!display.readAndDispatch())
        display.sleep();
    }

    // close only sets a flag, so the shell is closed and disposed here.
    if (!fPicker.isDisposed()) {
      fPicker.close();
      fPicker.dispose();
    }
  }

  /**
   * @param wHint 
   * @param hHint 
   * @return the size of the date picker.
   * @see Shell#computeSize
   */
  public Point computeSize(int wHint, int hHint) {
    return fPicker.computeSize(wHint, hHint);
  }

  /**
   * Closes the date picker.
   * @see Shell#close()
   * @see Shell#dispose()
   */
  public void close() {
    // The picker is torn down when open's loop next checks the flag.
    fExit = true;
  }

  /**
   *
   * @return <code>true</code> if this SWT session is using 24 hour time
   * format; otherwise returns <code>false</code>.
   */
  public static boolean getUses24HourFormat() {
    DateFormat l_format = DateFormat.getTimeInstance(SHORT);
    if(l_format instanceof SimpleDateFormat) {
      SimpleDateFormat l_dateFormat = (SimpleDateFormat)l_format;
      String l_patern = l_dateFormat.toPattern();
      if(indexOfUnescaped(l_patern, 'a') == -1) {
        return true;
      } else {
        return false;
      }
    } else {
      return true;
    }
  }

  /**
   *
   * @return <code>true</code> if the AM/PM designator appears in front
   * of the time digits for the locale in use; otherwise returns
   * <code>false</code>.
   */
  private static boolean getAmPmAppearsFirst() {
    DateFormat l_format = DateFormat.getTimeInstance(SHORT);
    if(l_format instanceof SimpleDateFormat) {
      SimpleDateFormat l_dateFormat = (SimpleDateFormat)l_format;
      String l_patern = l_dateFormat.toPattern();
      int aIndex = indexOfUnescaped(l_patern, 'a');
      int hIndex = indexOfUnescaped(l_patern, 'h');
      if((aIndex != -1) && (hIndex != -1)) {

        if(aIndex < hIndex) {
          return true;
        } else {
          return false;
        }
      } else {
        return false;
      }
    }
    return false;
  }

  /**
   * @param a_pattern the date format pattern
   * @param a_patternChar the pattern character to look for
   * @return the index of the first occurrence of the character that is not
   * preceded by a quote, or -1 if there is none.
   */
  private static int indexOfUnescaped(String a_pattern, char a_patternChar) {
    int index = 0;
    while(true) {
      index = a_pattern.indexOf(a_patternChar, index);
      if(index == -1) {
        return index;
      }
      // Index 0 has no preceding character to check.
      if(index <= 0) {
        return index;
      }
      if(a_pattern.charAt(index - 1) != '\'') {
        return index;
      }
      index++;
    }
  }

  /**
   * @return the separator between hours and minutes in the current time
   * format, or ":" if it cannot be determined.
   */
  public String getTimeSeparator() {
    String l_returnValue = ":"; //$NON-NLS-1$
    // Matches a digit, one non-digit, then two digits, such as "0:45" inside "10:45 AM".
    Pattern l_pattern = Pattern.compile("[0-9][^0-9][0-9][0-9]"); //$NON-NLS-1$
    String l_time = DateFormat.getTimeInstance(fFormatStyle).format(new Date());
    Matcher l_matcher = l_pattern.matcher(l_time);
    if(l_matcher != null) {
      if(l_matcher.find()) {
        // For a 4-character match, the character at position 1 is the separator; for "0:45" that
        // is ":".
        l_returnValue = l_matcher.group().substring(l_matcher.group().length() - 3, l_matcher.group().length() - 2);
      }
    }
    return l_returnValue;
  }

}
