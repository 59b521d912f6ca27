package com.ibm.rational.rcpr.dw.procedures;

import com.ibm.rational.rcpr.dw.exceptions.RRCalendarException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.Date;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Writes an SQL script, work_spc/scripts/initD_Date.sql, with one INSERT into SCHEMA.D_DATE per
 * day from January 1 of the start year to December 31 of the end year. It is configured by the
 * system properties dbms, alias, schema, start and end.
 */
public class PopulateD_DATE {

	private String DBMS = System.getProperty("dbms"); //$NON-NLS-1$
	private String ALIAS = System.getProperty("alias"); //$NON-NLS-1$
	private String SCHEMA = System.getProperty("schema"); //$NON-NLS-1$
	private String START = System.getProperty("start"); //$NON-NLS-1$
	private String END = System.getProperty("end"); //$NON-NLS-1$
	private int DBMStypeVal = 0;
	private String opSys = null;
	private Locale loc = null;

	public PopulateD_DATE() throws RRCalendarException, SQLException {
		String stmt = null;
		int startYear = 0;
		int endYear = 0;
		Date dt = null;
		int previous_month = 0;
		int previous_year = 0;
		int week_of_year = 0;
		int week_of_month_iso = 0;
		// DATE_ID starts at 1 and rises by one per day.
		int dateIDCounter = 1;
		int previous_quarter = 0;
		int quarter_no = 0;
		int month_no = 0;
		int previous_week = 0;
		int previous_week_iso = 0;
		int week_no = 0;
		int week_no_iso = 0;
		File calFile = null;
		PrintWriter pw = null;
		String stmtTerm = null;
		String day_name = null;
		String month_name = null;

		setDBMSType();
		opSys = System.getProperty("os.name").toLowerCase();

		/* Set the error file Locale */
		getLocale();

		try {
			new File("work_spc").mkdir(); //$NON-NLS-1$
			new File("work_spc", "scripts").mkdir(); //$NON-NLS-1$ //$NON-NLS-2$
			// Any earlier script is overwritten, because FileOutputStream truncates the file.
			new File("work_spc/scripts/initD_Date.sql").createNewFile(); //$NON-NLS-1$
			calFile = new File("work_spc/scripts/initD_Date.sql"); //$NON-NLS-1$
			pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(calFile
					.getAbsolutePath()), "UTF-8")); //$NON-NLS-1$

		} catch (IOException e) {

			System.out.println(e.getMessage());
			e.printStackTrace();

		}

		// START and END must parse as integers, or parseInt throws NumberFormatException. The file
		// is already created and truncated before these checks run.
		if (START == null) {
			/* Please specify a start year. */
			throw new RRCalendarException("CRRRD4587E"); //$NON-NLS-1$
		} else if (END == null) {
			/* Please specify an end year. */
			throw new RRCalendarException("CRRRD4588E"); //$NON-NLS-1$
		} else if (Integer.parseInt(START) > Integer.parseInt(END)) {
			/*
			 * The start year is after the end year. Please specify the
			 * start year before the end year.
			 */
			throw new RRCalendarException("CRRRD4587E"); //$NON-NLS-1$
		} else {
			startYear = Integer.parseInt(START);
		}
		if (Integer.parseInt(END) < Integer.parseInt(START)) {
			/*
			 * The end year is before the start year. Please specify the end
			 * year after the start year.
			 */
			throw new RRCalendarException("CRRRD4588E"); //$NON-NLS-1$
		} else {
			endYear = Integer.parseInt(END);
		}

		if (SCHEMA.length() == 0) {
			/* Schema cannot be empty please specify a schema. */
			throw new RRCalendarException("CRRRD4589E"); //$NON-NLS-1$
		}

		if (DBMStypeVal == 1 || DBMStypeVal == 4 || DBMStypeVal == 5 || DBMStypeVal == 6) {
			pw.println("SET CURRENT SCHEMA= " + SCHEMA + ";" + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
			pw.flush();
			stmtTerm = ";"; //$NON-NLS-1$
		}

		if (DBMStypeVal == 2) {
			// The spool log and the closing EXIT are for running the script in SQL*Plus.
			pw.println("spool logs/initD_Date.log\n"); //$NON-NLS-1$
			pw.println("ALTER SESSION SET CURRENT_SCHEMA= " + SCHEMA + ";" + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
			pw.flush();
			stmtTerm = ";"; //$NON-NLS-1$
		}

		if (DBMStypeVal == 3) {
			pw.println("USE " + ALIAS + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
			pw.println("GO\n"); //$NON-NLS-1$
			pw.println("CREATE SCHEMA AUTHORIZATION " + SCHEMA + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
			pw.println("GO\n"); //$NON-NLS-1$
			// Lets the explicit DATE_ID values be inserted. It is switched off again after the
			// loop.
			pw.println("SET IDENTITY_INSERT " + SCHEMA + ".D_DATE ON" + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
			pw.println("GO\n"); //$NON-NLS-1$
			pw.flush();
			// SQL Server batches end with GO on its own line.
			stmtTerm = "\nGO"; //$NON-NLS-1$
		}

		// This calendar gives US-style numbering: weeks start on Sunday, and week 1 is the week
		// holding January 1.
		java.util.Calendar calendar = new GregorianCalendar(startYear, 0, 1);
		calendar.setFirstDayOfWeek(Calendar.SUNDAY);
		calendar.setMinimalDaysInFirstWeek(1);

		// This calendar gives ISO 8601 numbering: weeks start on Monday, and week 1 needs at least
		// 4 days in the new year. Both calendars must advance together at the bottom of the loop.
		java.util.Calendar calendar_iso = new GregorianCalendar(startYear, 0, 1);
		calendar_iso.setFirstDayOfWeek(Calendar.MONDAY);
		calendar_iso.setMinimalDaysInFirstWeek(4);

		String dt_string = calendar.get(java.util.Calendar.YEAR) + "-" //$NON-NLS-1$
				+ (calendar.get(java.util.Calendar.MONTH) + 1) + "-" //$NON-NLS-1$
				+ calendar.get(java.util.Calendar.DAY_OF_MONTH);
		SimpleDateFormat fmt_date = new SimpleDateFormat("yyyy-MM-dd"); //$NON-NLS-1$
		SimpleDateFormat fmt_month = new SimpleDateFormat("MMMM"); //$NON-NLS-1$
		SimpleDateFormat fmt_day = new SimpleDateFormat("EEEE"); //$NON-NLS-1$
		// Date.valueOf accepts the unpadded month and day built above, such as 2020-1-5.
		dt = Date.valueOf(dt_string);
		previous_year = calendar.get(java.util.Calendar.YEAR);

		// dt holds the date written by the previous pass, so the loop stops only after
		// endYear-12-31 is written. With start=end=2020 this gives 366 rows. The format pads to
		// yyyy-MM-dd, so the text compares equal to endYear + "-12-31".
		while (!(fmt_date.format(dt)).equals(endYear + "-12-31")) { //$NON-NLS-1$

			dt_string = calendar.get(java.util.Calendar.YEAR) + "-" //$NON-NLS-1$
					+ (calendar.get(java.util.Calendar.MONTH) + 1) + "-" //$NON-NLS-1$
					+ calendar.get(java.util.Calendar.DAY_OF_MONTH);
			dt = Date.valueOf(dt_string);
			int day_of_week_iso = 0;
			// Maps Calendar's Sunday=1..Saturday=7 onto ISO Monday=1..Sunday=7, so Sunday 1
			// becomes 7 and Monday 2 becomes 1.
			switch (calendar_iso.get(java.util.Calendar.DAY_OF_WEEK)) {

			case 1:
				day_of_week_iso = 7;
				break;
			case 2:
				day_of_week_iso = 1;
				break;
			case 3:
				day_of_week_iso = 2;
				break;
			case 4:
				day_of_week_iso = 3;
				break;
			case 5:
				day_of_week_iso = 4;
				break;
			case 6:
				day_of_week_iso = 5;
				break;
			case 7:
				day_of_week_iso = 6;
				break;

			}

			int quarter = 0;
			switch (calendar.get(java.util.Calendar.MONTH) + 1) {

			case 1:
				quarter = 1;
				break;
			case 2:
				quarter = 1;
				break;
			case 3:
				quarter = 1;
				break;
			case 4:
				quarter = 2;
				break;
			case 5:
				quarter = 2;
				break;
			case 6:
				quarter = 2;
				break;
			case 7:
				quarter = 3;
				break;
			case 8:
				quarter = 3;
				break;
			case 9:
				quarter = 3;
				break;
			case 10:
				quarter = 4;
				break;
			case 11:
				quarter = 4;
				break;
			case 12:
				quarter = 4;
				break;
			default:
				quarter = 1;
			}

			// In a new month, a first day from Monday to Thursday makes that part week 1. A later
			// first day leaves it as week 0 until the next Monday.
			if ((calendar_iso.get(java.util.Calendar.MONTH) + 1) != previous_month) {
				if (day_of_week_iso < 5) {
					week_of_month_iso = 1;
				} else {
					week_of_month_iso = 0;
				}
			} else if (day_of_week_iso == 1) {
				week_of_month_iso++;
			}
			// Calendar puts the last December days into week 1 of the next year. Here the count
			// goes on instead. For 2019-12-29 (Sunday) week 52 becomes 53, and December 30 and 31
			// stay 53. Week 1 only starts on January 1.
			if ((previous_year == calendar.get(java.util.Calendar.YEAR))
					&& ((calendar.get(java.util.Calendar.MONTH) + 1) == 12)
					&& (calendar.get(java.util.Calendar.WEEK_OF_YEAR)) == 1) {
				if ((calendar.get(java.util.Calendar.DAY_OF_WEEK) == 1)) {
					week_of_year++;
				}

			} else {
				week_of_year = calendar.get(java.util.Calendar.WEEK_OF_YEAR);
			}
			// These are running counters across the whole range, not within a year. Each one grows
			// when its value changes from the previous day. Their previous values start at 0, so
			// the first day counts as 1.
			if (previous_quarter != quarter) {
				quarter_no++;
			}
			if (previous_month != (calendar.get(java.util.Calendar.MONTH) + 1)) {
				month_no++;
			}
			if (previous_week != week_of_year) {
				week_no++;
			}
			if (previous_week_iso != calendar_iso
					.get(java.util.Calendar.WEEK_OF_YEAR)) {
				week_no_iso++;
			}

			// Oracle needs an explicit TO_DATE. SQL Server gets N'' literals so that localized
			// names keep Unicode.
			if (DBMStypeVal == 2) {
				dt_string = "TO_DATE('" + fmt_date.format(dt) //$NON-NLS-1$
						+ "','YYYY-MM-DD')"; //$NON-NLS-1$
			} else {
				dt_string = "'" + fmt_date.format(dt) + "'"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (DBMStypeVal == 3) {
				// The names follow the default locale, which getLocale may have reset to en_US.
				day_name = "N'" + fmt_day.format(dt) + "'"; //$NON-NLS-1$ //$NON-NLS-2$
				month_name = "N'" + fmt_month.format(dt) + "'"; //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				day_name = "'" + fmt_day.format(dt) + "'"; //$NON-NLS-1$ //$NON-NLS-2$
				month_name = "'" + fmt_month.format(dt) + "'"; //$NON-NLS-1$ //$NON-NLS-2$
			}

			/*
			 * Next we build the SQL string adding the date and data values for
			 * the all the columns.
			 */
			stmt = "INSERT INTO " + SCHEMA //$NON-NLS-1$
					+ ".D_DATE (DATE_ID,PERIOD_START_DATE,DAY_OF_WEEK,DAY_OF_WEEK_ISO,DAY_OF_MONTH,DAY_OF_YEAR,DAY_NAME,WEEK_OF_MONTH,WEEK_OF_MONTH_ISO,WEEK_OF_YEAR,WEEK_OF_YEAR_ISO,MONTH_OF_YEAR,MONTH_NAME,QUARTER_OF_YEAR,YEAR_OF,QUARTER_NO,WEEK_NO,WEEK_NO_ISO,MONTH_NO) VALUES(" //$NON-NLS-1$
					+ dateIDCounter
					+ "," //$NON-NLS-1$
					+ dt_string
					+ "," //$NON-NLS-1$
					+ calendar.get(java.util.Calendar.DAY_OF_WEEK)
					+ "," //$NON-NLS-1$
					+ day_of_week_iso
					+ "," //$NON-NLS-1$
					+ calendar.get(java.util.Calendar.DAY_OF_MONTH)
					+ "," //$NON-NLS-1$
					+ calendar.get(java.util.Calendar.DAY_OF_YEAR)
					+ "," //$NON-NLS-1$
					+ day_name
					+ "," //$NON-NLS-1$
					+ calendar.get(java.util.Calendar.WEEK_OF_MONTH)
					+ "," //$NON-NLS-1$
					+ week_of_month_iso
					+ "," //$NON-NLS-1$
					+ week_of_year
					+ "," //$NON-NLS-1$
					+ calendar_iso.get(java.util.Calendar.WEEK_OF_YEAR)
					+ "," //$NON-NLS-1$
					+ (calendar.get(java.util.Calendar.MONTH) + 1)
					+ "," //$NON-NLS-1$
					+ month_name
					+ "," //$NON-NLS-1$
					+ quarter
					+ "," //$NON-NLS-1$
					+ calendar.get(java.util.Calendar.YEAR)
					+ "," //$NON-NLS-1$
					+ quarter_no
					+ "," //$NON-NLS-1$
					+ week_no
					+ "," //$NON-NLS-1$
					+ week_no_iso
					+ "," + month_no + ")" + stmtTerm + "\n"; //$NON-NLS-1$ //$NON-NLS-2$

			pw.println(stmt);
			pw.flush();
			// The previous values must be captured before both calendars are advanced.
			previous_month = calendar.get(java.util.Calendar.MONTH) + 1;
			previous_year = calendar.get(java.util.Calendar.YEAR);
			previous_quarter = quarter;
			previous_week = week_of_year;
			previous_week_iso = calendar_iso
					.get(java.util.Calendar.WEEK_OF_YEAR);
			calendar.add(java.util.Calendar.DAY_OF_MONTH, 1);
			calendar_iso.add(java.util.Calendar.DAY_OF_MONTH, 1);
			dateIDCounter++;

		} // end of while

		if (DBMStypeVal == 3) {
			pw.println("SET IDENTITY_INSERT " + SCHEMA + ".D_DATE OFF\n"); //$NON-NLS-1$ //$NON-NLS-2$
			pw.println("GO\n"); //$NON-NLS-1$
			pw.flush();
		} else if (DBMStypeVal == 2) {
			pw.println("COMMIT;\n"); //$NON-NLS-1$
			pw.println("EXIT;\n"); //$NON-NLS-1$
			pw.flush();
		} else {
			pw.println("COMMIT;"); //$NON-NLS-1$
			pw.flush();
		}
		pw.flush();
		pw.close();
		calFile = null;

	}

	/**
	 * Matching is exact and case-sensitive. An unmatched name leaves DBMStypeVal at 0.
	 */
	private void setDBMSType() {
		if (DBMS.compareTo("DB2") == 0) { //$NON-NLS-1$
			DBMStypeVal = 1;
		} else if (DBMS.compareTo("Oracle") == 0) { //$NON-NLS-1$
			DBMStypeVal = 2;
		} else if (DBMS.compareTo("SQLServer") == 0) { //$NON-NLS-1$
			DBMStypeVal = 3;
		} else if (DBMS.compareTo("DB2Z") == 0) { //$NON-NLS-1$
			DBMStypeVal = 4;
		} else if (DBMS.compareTo("Derby") == 0) { //$NON-NLS-1$
			DBMStypeVal = 5;
		} else if (DBMS.compareTo("DB2AS400") == 0) { //$NON-NLS-1$
			DBMStypeVal = 6;
		}
	}

	public static void main(String[] args) {
		try {
			new PopulateD_DATE();
		} catch (RRCalendarException e) {

			System.out.println(e.getMessage());

		} catch (SQLException e) {

			e.printStackTrace();
		}

	}

	/*
	 * Get the current locale and fall back to en_US as the default locale
	 * when no error message property file exists for its language.
	 */
	private static void getLocale() {
		// This local hides the field, so the only lasting effect is Locale.setDefault below.
		Locale loc=null;

		String locale = System.getProperty("user.language"); //$NON-NLS-1$
		String language = null;
		if (locale == null) {
			locale = "en"; //$NON-NLS-1$
		}
		// The checks run in order, and the last match wins.
		if (locale.contains("en")) { //$NON-NLS-1$
			// Reports English
			language = "en"; //$NON-NLS-1$
		}
		if (locale.contains("de")) { //$NON-NLS-1$
			// Reports German
			language = "de"; //$NON-NLS-1$
		}
		if (locale.contains("es")) { //$NON-NLS-1$
			// Reports Spanish
			language = "es"; //$NON-NLS-1$
		}
		if (locale.contains("fr")) { //$NON-NLS-1$
			// Reports French
			language = "fr"; //$NON-NLS-1$
		}
		if (locale.contains("it")) { //$NON-NLS-1$
			// Reports Italian
			language = "it"; //$NON-NLS-1$
		}
		if (locale.contains("jp")) { //$NON-NLS-1$
			// Reports Japanese
			language = "jp"; //$NON-NLS-1$
		}
		if (locale.contains("ko")) { //$NON-NLS-1$
			// Reports Korean
			language = "ko"; //$NON-NLS-1$
		}
		if (locale.contains("pl")) { //$NON-NLS-1$
			// Reports Polish
			language = "pl"; //$NON-NLS-1$
		}
		if (locale.contains("pt_BR")) { //$NON-NLS-1$
			// Reports Brazilian Portuguese
			language = "pt_BR"; //$NON-NLS-1$
		}
		if (locale.contains("zh")) { //$NON-NLS-1$
			// Reports Chinese
			language = "zh"; //$NON-NLS-1$
		}
		if (locale.contains("zh_TW")) { //$NON-NLS-1$
			// Reports Traditional Chinese
			language = "zh_TW"; //$NON-NLS-1$
		}
		if (locale.contains("zh_CN")) { //$NON-NLS-1$
			// Reports Chinese
			language = "zh"; //$NON-NLS-1$
		}
		if (locale.contains("ru")) { //$NON-NLS-1$
			// Reports Russian
			language = "ru"; //$NON-NLS-1$
		}
		if (locale.contains("hu")) { //$NON-NLS-1$
			// Reports Hungarian
			language = "hu"; //$NON-NLS-1$
		}
		if (locale.contains("cs")) { //$NON-NLS-1$
			// Reports Czech
			language = "cs"; //$NON-NLS-1$
		}

		loc=new Locale(locale);

		// When no language matched, language is null and the file looked up is
		// cal_errors_null.properties. The locale then falls back to en_US.
		if (!new File("lang/cal_errors_" + language + ".properties").isFile()) { //$NON-NLS-1$ //$NON-NLS-2$
			System.out.println("Filelang/cal_errors_" + language + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
			Locale currentLoc = loc;
			loc=new Locale("en","US");
			Locale.setDefault(loc);
		}

	}
}
