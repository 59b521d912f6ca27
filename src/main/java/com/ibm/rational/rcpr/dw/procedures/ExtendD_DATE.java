/*
 * Adds whole calendar years of day rows to the SCHEMA.D_DATE table, before its earliest year
 * and/or after its latest year, using settings taken from system properties. The constructor does
 * all the work: it opens a connection with auto-commit off through getInsightConnection, sets the
 * default locale, and validates start, end and the table's current bounds. It then calls
 * buildCalendar once for each side that needs rows, and buildCalendar inserts one row per day with
 * its day, week, month and quarter attributes and running counters. After rows are appended at the
 * end, recalculateCounters renumbers those counters over the whole table in date order.
 * DBMStypeVal, set while connecting, steers the SQL dialect in the later methods, and the run is
 * committed as one transaction.
 */
package com.ibm.rational.rcpr.dw.procedures;

import com.ibm.rational.rcpr.dw.exceptions.RRCalendarException;

import java.io.File;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Extends the D_DATE calendar table with whole years before and/or after the years it already holds.
 * The requested range and the connection settings are read from system properties.
 */

public class ExtendD_DATE {
    /**
     * Connection and run settings are read from system properties when the object is created,
     * before the constructor body runs; any of them is null if not supplied.
     */
    private String USER = System.getProperty("user");
    private String PASSWD = System.getProperty("passwd");
    private String DBMS = System.getProperty("dbms");
    private String ALIAS = System.getProperty("alias");
    private String SCHEMA = System.getProperty("schema");
    /**
     * START and END are whole years as decimal text, parsed with Integer.parseInt, so a
     * non-numeric value throws NumberFormatException out of the constructor.
     */
    private String START = System.getProperty("start");
    private String END = System.getProperty("end");
    private String COMPUTERNAME = System.getProperty("computer");
    private String INSTANCE = System.getProperty("instance");
    private String INTGSEC = System.getProperty("security");
    private String PORT = System.getProperty("port");

    /**
     * Dialect code set by getInsightConnection: 1 DB2, 2 Oracle, 3 SQLServer, 4 DB2Z, 5 Derby, 6
     * DB2AS400, 0 for any other name; buildCalendar and recalculateCounters branch on 2 and 3.
     */
    private int DBMStypeVal = 0;
    private Locale loc = null;


    /**
     * Validation failures raise RRCalendarException, both before the try block and inside it, and
     * that exception is not caught here, so it reaches the caller without reaching the commit
     * below.
     */
    public ExtendD_DATE() throws RRCalendarException, SQLException {

        Connection con = null;
        String stmt = null; //general query stmt
        int startYear = 0;
        int endYear = 0;
        Date min_dt = null;
        Date max_dt = null;
        Statement s1 = null;
        ResultSet rs = null;
        int total_rows = 0;
        int maxID = 0;


        //Connect to the database
        con = this.getInsightConnection();
        //Connection established
        System.out.println("Connection Established");

        // Must run before buildCalendar, because the day and month names there are formatted with
        // the default locale that getLocale may switch to en_US.
        this.getLocale();

        //Check input parameters
        if (START == null) {
            throw new RRCalendarException("CRRRD4587E");
        }
        if (END == null) {
            throw new RRCalendarException("CRRRD4588E");
        }
        // A start year after the end year is rejected, e.g. start=2020 with end=2010; equal years,
        // meaning a single year, are allowed.
        if (Integer.parseInt(START) > Integer.parseInt(END)) {
            throw new RRCalendarException("CRRRD4587E");
        }
        startYear = Integer.parseInt(START);
        if (Integer.parseInt(END) < Integer.parseInt(START)) {
            throw new RRCalendarException("CRRRD4588E");
        }
        endYear = Integer.parseInt(END);
        // SCHEMA is only checked for being empty; it is concatenated into every SQL statement as
        // the table qualifier.
        if (SCHEMA.length() == 0) {
            throw new RRCalendarException("CRRRD4589E");
        }


        // Because auto-commit is off, a SQLException anywhere in this block rolls back everything
        // done in the run, and the constructor then returns normally after logging.
        try {
            //Check if the calendar is empty
            stmt = "SELECT COUNT(*) FROM " + SCHEMA + ".D_DATE";
            s1 = con.createStatement();
            s1.execute(stmt);
            rs = s1.getResultSet();
            if (rs.next()) total_rows = rs.getInt(1);
            rs.close();
            s1.close();
            rs = null;
            s1 = null;
            stmt = null;

            // For an empty table no rows are inserted and control goes straight to the commit.
            if (total_rows != 0) {

                //Check that the calendar has dates for a whole year, otherwise stop execution
                stmt = "SELECT MIN(PERIOD_START_DATE), MAX(PERIOD_START_DATE) FROM " + SCHEMA + ".D_DATE WHERE DATE_ID<>-1";
                s1 = con.createStatement();
                s1.execute(stmt);
                rs = s1.getResultSet();
                if (rs.next()) {
                    min_dt = rs.getDate(1);
                    max_dt = rs.getDate(2);
                }
                rs.close();
                s1.close();
                rs = null;
                s1 = null;
                stmt = null;

                // Only the numeric parts of the dates are read: "d" gives the day 1–31 unpadded,
                // "MM" the month 01–12, and parseInt drops any leading zero.
                SimpleDateFormat fmt_day = new SimpleDateFormat("d");
                SimpleDateFormat fmt_month = new SimpleDateFormat("MM");
                SimpleDateFormat fmt_year = new SimpleDateFormat("yyyy");

                //Check that the calendar doesn't start with an incomplete year
                if (Integer.parseInt(fmt_day.format(min_dt)) != 1 || Integer.parseInt(fmt_month.format(min_dt)) != 1) {
                    throw new RRCalendarException("CRRRD4590E");
                }
                //Check that the calendar doesn't end with an incomplete year
                if (Integer.parseInt(fmt_day.format(max_dt)) != 31 || Integer.parseInt(fmt_month.format(max_dt)) != 12) {
                    throw new RRCalendarException("CRRRD4591E");
                }

                //Check that the calendar can be extended, i.e. the users requested calendar is not already included in the dw.D_DATE table
                if (Integer.parseInt(fmt_year.format(min_dt)) > startYear) {
                    if (Integer.parseInt(fmt_year.format(min_dt)) > endYear) {
                        throw new RRCalendarException("CRRRD4593E");
                    }
                    // New rows take DATE_IDs after the current maximum, so these earlier years get
                    // higher IDs than the rows they precede in date.
                    stmt = "SELECT MAX(DATE_ID) FROM " + SCHEMA + ".D_DATE";
                    s1 = con.createStatement();
                    s1.execute(stmt);
                    rs = s1.getResultSet();
                    if (rs.next()) maxID = rs.getInt(1);
                    rs.close();
                    s1.close();
                    rs = null;
                    s1 = null;
                    stmt = null;

                    // Builds from startYear through the year before the first stored year, both
                    // inclusive.
                    this.buildCalendar(con, maxID, startYear, Integer.parseInt(fmt_year.format(min_dt)) - 1);
                }
                // Later years are built only when the requested end is after the last stored year.
                // The requested start may be at most one year past that year: with stored years up
                // to 2015 and end=2020, start=2016 builds 2016–2020, start=2017 is rejected, and
                // any earlier start still builds from 2016.
                if (Integer.parseInt(fmt_year.format(max_dt)) < endYear) {
                    if (Integer.parseInt(fmt_year.format(max_dt)) < startYear - 1) {
                        throw new RRCalendarException("CRRRD4594E");
                    }
                    // Read again rather than reusing maxID, because the earlier-years branch may
                    // already have inserted rows in this same transaction; those uncommitted rows
                    // are visible on this connection, so their IDs are not reused.
                    stmt = "SELECT MAX(DATE_ID) FROM " + SCHEMA + ".D_DATE";
                    s1 = con.createStatement();
                    s1.execute(stmt);
                    rs = s1.getResultSet();
                    if (rs.next()) maxID = rs.getInt(1);
                    rs.close();
                    s1.close();
                    rs = null;
                    s1 = null;
                    stmt = null;

                    // Starts at the year after the last stored one, not at startYear, so years
                    // already in the table are not inserted a second time.
                    this.buildCalendar(con, maxID, Integer.parseInt(fmt_year.format(max_dt)) + 1, endYear);

                    // buildCalendar's counters restart at 1, so the whole table is renumbered in
                    // date order, letting QUARTER_NO, MONTH_NO, WEEK_NO and WEEK_NO_ISO run on
                    // across the old and new rows.
                    this.recalculateCounters(con);
                }

            }

            // One commit covers every insert and update made during the run.
            con.commit();
            con.close();

        } catch (SQLException e) {
            con.rollback();
            System.out.println(e.getErrorCode() + ":" + e.getMessage());
            e.printStackTrace();
            return;
        }

    }//End constructor


    /**
     * Inserts one D_DATE row per day from 1 January of startYear through 31 December of endYear,
     * with DATE_IDs counting up from maxID + 1. Two calendars advance in step: one with
     * Sunday-first weeks, where the week containing 1 January is week 1, and one with ISO 8601
     * rules, where Monday starts the week and week 1 holds at least four January days. The
     * quarter, month and week running counters start from zero in each call and rise whenever
     * their value changes, so the first day gets 1 in each. A failed statement is rolled back and
     * logged, and the method returns without rethrowing.
     */
    private void buildCalendar(Connection con, int maxID, int startYear, int endYear) throws SQLException {
        String stmt = null; //general query stmt
        Date dt = null;
        int day_of_week_iso = 0, quarter = 0;
        int previous_month = 0, previous_year = 0, week_of_month_iso = 0, week_of_year = 0, dateIDCounter = maxID + 1, previous_quarter = 0, quarter_no = 0, month_no = 0, previous_week = 0, previous_week_iso = 0, week_no = 0, week_no_iso = 0;
        Statement s1 = null;
        String day_name = null, month_name = null;


        //Creation of a Gregorian calendar for instantiating dates
        Calendar calendar = new GregorianCalendar(startYear, 0, 1);
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar.setMinimalDaysInFirstWeek(1);
        //Creation of an ISO 8601 calendar for instantiating dates
        Calendar calendar_iso = new GregorianCalendar(startYear, 0, 1);
        calendar_iso.setFirstDayOfWeek(Calendar.MONDAY);
        calendar_iso.setMinimalDaysInFirstWeek(4);
        // The first date is built as unpadded text such as "2016-1-1", which Date.valueOf accepts
        // with one- or two-digit month and day.
        String dt_string = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
        SimpleDateFormat fmt_date = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat fmt_month = new SimpleDateFormat("MMMM");
        SimpleDateFormat fmt_day = new SimpleDateFormat("EEEE");
        //Convert to date
        dt = Date.valueOf(dt_string);

        // Seeds previous_year with startYear, so the December week rule below treats the first
        // year as the current one.
        previous_year = calendar.get(Calendar.YEAR);

        //Filling the dw.d_date table
        while (!fmt_date.format(dt).equals(endYear + "-12" + "-31")) {
            dt_string = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
            dt = Date.valueOf(dt_string);

            day_of_week_iso = 0;
            // Calendar numbers Sunday 1 through Saturday 7, while ISO numbers Monday 1 through
            // Sunday 7, so Sunday (1) maps to 7 and every other day moves down by one; Wednesday
            // 4, for example, becomes 3.
            switch (calendar_iso.get(Calendar.DAY_OF_WEEK)) {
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

            //Assign each month to its quarter
            quarter = 0;
            // Calendar months run 0–11, hence the +1; months 1–3 form quarter 1, 4–6 quarter 2,
            // 7–9 quarter 3 and 10–12 quarter 4.
            switch (calendar.get(Calendar.MONTH) + 1) {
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
                    break;
            }

            //Assign week of month number
            if (calendar_iso.get(Calendar.MONTH) + 1 != previous_month) {
                if (day_of_week_iso < 5) {
                    week_of_month_iso = 1;
                } else {
                    week_of_month_iso = 0;
                }
            } else {
                if (day_of_week_iso == 1) week_of_month_iso++;
            }


            // With Sunday-first weeks, Calendar reports week 1 for the last days of December
            // whenever the next 1 January is not a Sunday. Those December days keep the running
            // number instead, which rises only on a Sunday: if 28 December is a Sunday after week
            // 52, then 28–31 December all get 53. 1 January then resets to Calendar's value 1
            // through the else branch, because its year differs from previous_year.
            if ((previous_year == calendar.get(Calendar.YEAR)) && (calendar.get(Calendar.MONTH) + 1 == 12) && (calendar.get(Calendar.WEEK_OF_YEAR) == 1)) {
                if (calendar.get(Calendar.DAY_OF_WEEK) == 1) week_of_year++;
            } else {
                week_of_year = calendar.get(Calendar.WEEK_OF_YEAR);
            }


            //Assign quarter number
            if (previous_quarter != quarter) {
                quarter_no++;
            }
            //Assigning month number
            if (previous_month != calendar.get(Calendar.MONTH) + 1) {
                month_no++;
            }
            //Assigning week number
            if (previous_week != week_of_year) {
                week_no++;
            }

            //Assigning week ISO number
            if (previous_week_iso != calendar_iso.get(Calendar.WEEK_OF_YEAR)) {
                week_no_iso++;
            }

            //Formatting for the query
            if (DBMStypeVal == 2) {
                dt_string = "TO_DATE('" + fmt_date.format(dt) + "','YYYY-MM-DD')";
            } else {
                dt_string = "'" + fmt_date.format(dt) + "'";
            }
            // SET IDENTITY_INSERT ON lets SQL Server accept explicit values in a table's identity
            // column; here it is sent before every insert and turned off once after the loop.
            if (DBMStypeVal == 3) {
                try {
                    s1 = con.createStatement();
                    s1.execute("SET IDENTITY_INSERT " + SCHEMA + ".D_DATE ON");
                    s1.close();
                    s1 = null;
                } catch (SQLException e) {
                    con.rollback();
                    s1.close();
                    System.out.println(e.getErrorCode() + ":" + e.getMessage());
                    e.printStackTrace();
                    return;
                }
            }
            // N'' literals mark the names as Unicode for SQL Server, so localized day and month
            // names keep their characters.
            if (DBMStypeVal == 3) {
                day_name = "N'" + fmt_day.format(dt) + "'";
                month_name = "N'" + fmt_month.format(dt) + "'";
            } else {
                day_name = "'" + fmt_day.format(dt) + "'";
                month_name = "'" + fmt_month.format(dt) + "'";
            }

            //Building the necessary query and inserting the selected date as a record into the dw.d_date table
            stmt = "INSERT INTO " + SCHEMA + ".D_DATE (DATE_ID,PERIOD_START_DATE,DAY_OF_WEEK,DAY_OF_WEEK_ISO,DAY_OF_MONTH,DAY_OF_YEAR,"
                    + "DAY_NAME,WEEK_OF_MONTH,WEEK_OF_MONTH_ISO,WEEK_OF_YEAR,WEEK_OF_YEAR_ISO,MONTH_OF_YEAR,"
                    + "MONTH_NAME,QUARTER_OF_YEAR,YEAR_OF,QUARTER_NO,WEEK_NO,WEEK_NO_ISO,MONTH_NO)"
                    + " VALUES(" + dateIDCounter + "," + dt_string + "," + calendar.get(Calendar.DAY_OF_WEEK)
                    + "," + day_of_week_iso + "," + calendar.get(Calendar.DAY_OF_MONTH) + "," + calendar.get(Calendar.DAY_OF_YEAR)
                    + "," + day_name + "," + calendar.get(Calendar.WEEK_OF_MONTH) + "," + week_of_month_iso
                    + "," + week_of_year + "," + calendar_iso.get(Calendar.WEEK_OF_YEAR) + "," + (calendar.get(Calendar.MONTH) + 1)
                    + "," + month_name + "," + quarter + "," + calendar.get(Calendar.YEAR) + "," + quarter_no + "," + week_no + ","
                    + week_no_iso + "," + month_no + ")";
            try {
                s1 = con.createStatement();
                s1.execute(stmt);
                s1.close();
                s1 = null;
            } catch (SQLException e) {
                con.rollback();
                s1.close();
                System.out.println(e.getErrorCode() + ":" + e.getMessage());
                e.printStackTrace();
                return;
            }

            //Remember values for the next day
            previous_month = calendar.get(Calendar.MONTH) + 1;
            previous_year = calendar.get(Calendar.YEAR);
            previous_quarter = quarter;
            previous_week = week_of_year;
            previous_week_iso = calendar_iso.get(Calendar.WEEK_OF_YEAR);

            //Add 1 to the date
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            calendar_iso.add(Calendar.DAY_OF_MONTH, 1);
            dateIDCounter++;
        }

        if (DBMStypeVal == 3) {
            try {
                s1 = con.createStatement();
                s1.execute("SET IDENTITY_INSERT " + SCHEMA + ".D_DATE OFF");
                s1.close();
                s1 = null;
            } catch (SQLException e) {
                con.rollback();
                s1.close();
                System.out.println(e.getErrorCode() + ":" + e.getMessage());
                e.printStackTrace();
                return;
            }
        }
    }


    /**
     * Renumbers QUARTER_NO, MONTH_NO, WEEK_NO and WEEK_NO_ISO on every row except DATE_ID -1. It
     * walks the dates in ascending order and raises each counter whenever the stored week, ISO
     * week, month or quarter value differs from the previous row's. Rows for 30 December (week
     * 53), 31 December (53) and 1 January (1), for example, give the same WEEK_NO to the first two
     * and the next number to the third. Errors are rolled back and printed, not thrown.
     */
    private void recalculateCounters(Connection con) {
        String stmt = null, stmt2 = null;
        int current_week_of_year = 0, current_week_of_year_iso = 0, previous_week_of_year = 0, previous_week_of_year_iso = 0,
                previous_quarter_of_year = 0, current_quarter_of_year = 0, current_month_of_year = 0, previous_month_of_year = 0,
                week_no = 0, week_no_iso = 0, month_no = 0, quarter_no = 0;
        Statement s1 = null, s2 = null;
        ResultSet rs = null;
        Date current_date = null;
        String current_dt = null;

        //Select all dates using natural ordering and recalculate the values
        stmt = "SELECT PERIOD_START_DATE,WEEK_OF_YEAR,WEEK_OF_YEAR_ISO,MONTH_OF_YEAR,QUARTER_OF_YEAR"
                + " FROM " + SCHEMA + ".D_DATE " +
                " WHERE DATE_ID<>-1" +
                " ORDER BY PERIOD_START_DATE";
        try {
            s1 = con.createStatement();
            s1.execute(stmt);
            rs = s1.getResultSet();

            // The result set stays open while the updates run through a second statement on the
            // same connection.
            while (rs.next()) {
                current_date = rs.getDate(1);
                current_week_of_year = rs.getInt(2);
                current_week_of_year_iso = rs.getInt(3);
                current_month_of_year = rs.getInt(4);
                current_quarter_of_year = rs.getInt(5);

                //Recalculate week no values
                if (current_week_of_year != previous_week_of_year) {
                    week_no++;
                    previous_week_of_year = current_week_of_year;
                }
                //Recalculate week no ISO values
                if (current_week_of_year_iso != previous_week_of_year_iso) {
                    week_no_iso++;
                    previous_week_of_year_iso = current_week_of_year_iso;
                }

                //Recalculate month no values
                if (current_month_of_year != previous_month_of_year) {
                    month_no++;
                    previous_month_of_year = current_month_of_year;
                }

                //Recalculate quarter no values
                if (current_quarter_of_year != previous_quarter_of_year) {
                    quarter_no++;
                    previous_quarter_of_year = current_quarter_of_year;
                }
                //Formatting for the query
                if (DBMStypeVal == 2) {
                    current_dt = "TO_DATE('" + current_date.toString() + "','YYYY-MM-DD')";
                } else {
                    current_dt = "'" + current_date.toString() + "'";
                }

                //Building the necessary query and updating the period from the dw.d_date table
                stmt2 = "UPDATE " + SCHEMA + ".D_DATE " +
                        "SET WEEK_NO=" + week_no + ",WEEK_NO_ISO=" + week_no_iso +
                        ",MONTH_NO=" + month_no + ", QUARTER_NO=" + quarter_no +
                        " WHERE PERIOD_START_DATE=" + current_dt;
                s2 = con.createStatement();
                s2.execute(stmt2);
                s2.close();
                s2 = null;
            }

            rs.close();
            s1.close();
            rs = null;
            s1 = null;
        } catch (SQLException e) {
            try {
                con.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }


    }

    /**
     * Opens a connection for the DBMS named in the dbms property and turns auto-commit off, so the
     * caller controls the transaction. Each branch loads its JDBC driver class and then builds a
     * URL from ALIAS and the other properties. Names are matched case-sensitively, and an
     * unmatched name leaves DBMStypeVal at 0 and reaches the default branch, which opens nothing.
     * Connection failures are printed rather than thrown, leaving conn null.
     */
    private Connection getInsightConnection() {
        Connection conn = null;
        String DBUrl = null;

        if (DBMS.compareTo("DB2")==0){
            this.DBMStypeVal = 1;
        } else if (DBMS.compareTo("Oracle")==0 ){
            this.DBMStypeVal = 2;
        } else if (this.DBMS.compareTo("SQLServer")==0 ){
            this.DBMStypeVal = 3;
        }  else if (this.DBMS.compareTo("DB2Z")==0 ){
            this.DBMStypeVal = 4;
        }  else if (this.DBMS.compareTo("Derby")==0 ){
            this.DBMStypeVal = 5;
        }  else if (this.DBMS.compareTo("DB2AS400")==0 ){
            this.DBMStypeVal = 6;
        } 

        switch (this.DBMStypeVal) {
            // 1: genericDB2
            case 1:
                try { Class.forName("COM.ibm.db2.jdbc.app.DB2Driver").newInstance(); }
                catch (ClassNotFoundException e) { e.printStackTrace(); }
                catch (IllegalAccessException e) { e.printStackTrace(); }
                catch (InstantiationException e) { e.printStackTrace(); }

                try {
                    DBUrl = "jdbc:db2:" + this.ALIAS;
                    conn = DriverManager.getConnection(DBUrl, this.USER, this.PASSWD);
                } catch (SQLException cn) { cn.printStackTrace(); } break;
            // ORACLE
            case 2:
                try { Class.forName("oracle.jdbc.driver.OracleDriver"); }
                catch (ClassNotFoundException e) { e.printStackTrace(); }

                try {
                    // The thin driver is tried first against localhost, on port 1521 when no port
                    // property is set; if that fails for any reason, an OCI connection to ALIAS is
                    // tried instead.
                    if (PORT ==null ) PORT = "1521";
                    DBUrl = "jdbc:oracle:thin:@localhost:" +PORT+":" + this.ALIAS;
                    conn = DriverManager.getConnection(DBUrl, this.USER, this.PASSWD);
                } catch (SQLException cn) {
                    // Try oci connection.
                    try {
                        DBUrl = "jdbc:oracle:oci:@" + this.ALIAS;
                        conn = DriverManager.getConnection(DBUrl, this.USER, this.PASSWD);
                    } catch (SQLException cn1) { cn1.printStackTrace(); }
                }
                catch (Exception e) {
                    // Try oci connection.
                    try {
                        DBUrl = "jdbc:oracle:oci:@" + this.ALIAS;
                        conn = DriverManager.getConnection(DBUrl, this.USER, this.PASSWD);
                    }catch (Exception e1) { e1.printStackTrace(); }
                }
                break;
                // MSSQL
            case 3:
                try { Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver"); }
                catch (ClassNotFoundException e) { e.printStackTrace(); }

                String instance = null;

                // A named SQL Server instance is appended to the host as a backslash and the name;
                // without the instance property the plain COMPUTERNAME is used.
                if ( INSTANCE == null ) {
                    instance = "";
                }
                else {
                    instance = "\\" + INSTANCE;
                }


                try {
                    DBUrl = "jdbc:sqlserver://" +
                            this.COMPUTERNAME+instance+
                            ";databaseName=" +
                            this.ALIAS + ";integratedSecurity="+this.INTGSEC;


                    // In case of using Windows Authentication, integratedSecurity is true and 
                    // the getConnection does not need user and password information. 
                    if ( this.INTGSEC.compareTo("true")==0 ) {
                        conn = DriverManager.getConnection(DBUrl);
                    }
                    else {
                        conn = DriverManager.getConnection(DBUrl, this.USER, this.PASSWD);
                    }
                } catch (SQLException cn) { cn.printStackTrace(); } break;
                // DB2Z
            case 4:
                try { Class.forName("COM.ibm.db2.jdbc.app.DB2Driver").newInstance(); }
                catch (ClassNotFoundException e) { e.printStackTrace(); }
                catch (IllegalAccessException e) { e.printStackTrace(); }
                catch (InstantiationException e) { e.printStackTrace(); }

                try {
                    DBUrl = "jdbc:db2:" + ALIAS;
                    conn = DriverManager.getConnection(DBUrl, this.USER, this.PASSWD);
                } catch (SQLException cn) { cn.printStackTrace(); } break;
                // Derby    
            case 5:
                try { Class.forName("org.apache.derby.jdbc.EmbeddedDriver");}
                catch (ClassNotFoundException e) { e.printStackTrace(); }

                try {
                    // create=false makes Derby fail instead of creating a new database when ALIAS
                    // does not exist.
                    DBUrl = "jdbc:derby:" + ALIAS + ";create=false";
                    conn = DriverManager.getConnection(DBUrl, this.USER, this.PASSWD);
                } catch (SQLException cn) { cn.printStackTrace(); } break;
                // DB2AS400
            case 6:
                // DB2AS400 loads the JCC driver class but uses the same jdbc:db2: URL form as the
                // two DB2 branches.
                try { Class.forName("com.ibm.db2.jcc.DB2Driver").newInstance(); }
                catch (ClassNotFoundException e) { e.printStackTrace(); }
                catch (IllegalAccessException e) { e.printStackTrace(); }
                catch (InstantiationException e) { e.printStackTrace(); }

                try {
                    DBUrl = "jdbc:db2:" + ALIAS;
                    conn = DriverManager.getConnection(DBUrl, this.USER, this.PASSWD);
                }
                catch (SQLException cn) { cn.printStackTrace(); }
                break;
            default:
                break;
        }
        //Set AutoCommit to false
        try {
            // Every statement run on this connection is then held until the constructor's commit
            // or a rollback.
            conn.setAutoCommit(false);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return conn;
    }


    /**
     * All input comes from system properties, so args is not read; exceptions are printed and the
     * process ends.
     */
    public static void main(String[] args) {
        try {
            new ExtendD_DATE();
        } catch (RRCalendarException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //Falls back to the en_US default locale when no error messages exist for the user's language
    private static void getLocale() {
        Locale loc = null;
        // Picks a message-language code by substring checks on user.language, and later checks
        // override earlier ones, so a value containing "zh_TW" first matches "zh" and ends as
        // "zh_TW". When no check matches, language stays null and the file looked up becomes
        // cal_errors_null.properties.
        String locale = System.getProperty("user.language");
        String language = null;
        if (locale == null) {
            locale = "en";
        }
        if (locale.contains("en")) {
            language = "en";
        }
        if (locale.contains("de")) {
            language = "de";
        }
        if (locale.contains("es")) {
            language = "es";
        }
        if (locale.contains("fr")) {
            language = "fr";
        }
        if (locale.contains("it")) {
            language = "it";
        }
        if (locale.contains("jp")) {
            language = "jp";
        }
        if (locale.contains("ko")) {
            language = "ko";
        }
        if (locale.contains("pl")) {
            language = "pl";
        }
        if (locale.contains("pt_BR")) {
            language = "pt_BR";
        }
        if (locale.contains("zh")) {
            language = "zh";
        }
        if (locale.contains("zh_CN")) {
            language = "zh";
        }
        if (locale.contains("zh_TW")) {
            language = "zh_TW";
        }
        if (locale.contains("ru")) {
            language = "ru";
        }
        if (locale.contains("hu")) {
            language = "hu";
        }
        if (locale.contains("cs")) {
            language = "cs";
        }

        loc = new Locale(locale);
        // The path is relative to the working directory; when the file for the chosen language is
        // absent, the JVM default locale becomes en_US, which also makes buildCalendar write
        // English day and month names.
        if (!(new File("lang/cal_errors_"+language+".properties")).isFile()) {
            Locale.setDefault(new Locale("en","US"));
        }
    }

}//End class
