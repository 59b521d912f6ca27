package com.ibm.team.datawarehouse.service.starjobs.util;

import com.ibm.team.datawarehouse.service.rrc.util.DBVendor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class for ETL functions
 */
public class ETLUtil {

    public static String   odsSchemaNameStub = "$ODS";
    
    public static String    dwSchemaNameStub = "$DW";
    
    public static String    calmSchemaNameStub = "$CALM";
    
    /*
     * Wrapper class holding the last generated Id so that subsequent
     * calls can increment it instead of querying the table again
     */
    public static class IdHolder {
        /**
         * A value of -1 marks that no id has been loaded yet.
         */
        private int id = -1;
    }
    
    
    /**
     * Get the current time
     * 
     * @return the current time as a Timestamp
     */
    public static Timestamp getCurrentTime() {
        long curTime = Calendar.getInstance().getTimeInMillis();
        return new Timestamp(curTime);
    }

    
    /**
     * 
     * @param dw
     * @param colName
     * @param tableName
     * @param ODSSchemaName
     * @param startValue
     * @return MAX(id) + 1 for the table, or startValue if no id was read
     * @throws SQLException
     */
    public static int generateId(Connection dw, String colName, String tableName, String ODSSchemaName, int startValue) throws SQLException {

        PreparedStatement s = null;
		ResultSet r = null;
        int id = -1;
        try {
        	s = dw.prepareStatement(new StringBuilder()
				.append("SELECT MAX(").append(colName)
				.append(" ) FROM ").append(ODSSchemaName).append(".")
				.append(tableName).toString());
        	r = s.executeQuery();
        	if (r.next())
        		id = r.getInt(1);
        } finally {
        	if (r != null)
        		r.close();
        	if (s != null)
        		s.close();
        }
        // MAX always yields one row, and on an empty table its NULL reads as 0 through getInt, so
        // the result is then 1. startValue comes back only when no row is read or the stored
        // maximum is -1.
        if (id == -1)
        	return startValue; // no id read? return lowest
        return id + 1;
    }
    
    /**
     * Generate a dimension Id
     * 
     * This uses the currIdHolder to keep track of the next id to generate.
     * If the parameter currIdHolder is null, we do not use idHolder; we simply generate a new id
     * 
     * @param dw
     * @param colName
     * @param tableName
     * @param ODSSchemaName
     * @param startValue
     * @param currIdHolder
     * @return
     * @throws SQLException
     */
    public static int generateId(Connection dw, String colName, String tableName, String ODSSchemaName, int startValue,
    								IdHolder currIdHolder) throws SQLException {
    	// Only the first call, or any call without a holder, queries the table. Later calls
    	// increment the holder in memory, so rows written meanwhile by others are not seen.
    	if (currIdHolder == null || currIdHolder.id == -1) {
    		int id = generateId(dw,colName,tableName, ODSSchemaName, startValue);
    		if (currIdHolder != null)
    			currIdHolder.id = id;
    		return id;
    	}
    	currIdHolder.id++;
    	return currIdHolder.id;
    }
    

    /**
     * Extract the part after the last '.', and convert its first character to
     * uppercase if it is not already.
     * 
     * @param str
     *            the dotted name
     * @return the last part with the first character uppercase
     */
    public static String extractStr(String str) {
        String rtn = str;
        if (str != null) {
            int index = str.lastIndexOf('.');
            if (index != -1) {
                index++;
                StringBuilder sb = new StringBuilder(str.substring(index));
                // No '.' returns str unchanged, first character included. A trailing '.' leaves an
                // empty part, and setCharAt(0) then throws.
                sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
                rtn = sb.toString();
            }
        }
        return rtn;
    }

    /**
     * 
     * Convert a String to camel case, keeping the separators, e.g. works_item
     * becomes Works_Item and graphical-model becomes Graphical-Model
     */
    public static String convertToCamelCase(String str) {
		if (str == null || str.trim().equals(""))
			return str;
		String cn = str.toLowerCase();
		// Lowercasing first means only the first character of each part ends up uppercase. Each
		// match is one character that is not a letter, digit, $ or backslash. Because $ and
		// backslash are excluded, the replacement handed to appendReplacement never holds a
		// character it treats specially.
		Pattern p = Pattern.compile("([^a-zA-Z0-9$\\\\])");
		Matcher m = p.matcher(cn);
		StringBuffer sb = new StringBuffer();
		StringBuffer temp = new StringBuffer();
		while (m.find()) {
			// Copies the text before the separator plus the separator itself into temp. For
			// example, "works_item" gives "works_", which becomes "Works_", and the tail "item"
			// becomes "Item". A second separator in a row gives just "_", which uppercasing leaves
			// as is.
			m.appendReplacement(temp, m.group(0));
			// We may be replacing in an empty string, so need to make sure we are
			// not at zero
			if (temp.length() > 0) {
				temp.setCharAt(0, Character.toUpperCase(temp.charAt(0)));
				sb.append(temp);
				temp = new StringBuffer();
			}
		}
		m.appendTail(temp);
		if (temp != null && temp.length() > 0) {
			temp.setCharAt(0, Character.toUpperCase(temp.charAt(0)));
			sb.append(temp);
		}
		// If special scenarios, keep going through sb until all after $ and \\
		// capitalized
		if (sb.indexOf("$") > 0 || sb.indexOf("\\") > 0) {
			int length = sb.length();
			for (int cursor = 0; cursor < sb.length(); cursor++) {
				if ((sb.charAt(cursor) == '$' || sb.charAt(cursor) == '\\')
						&& (cursor + 1 < length)) {
					sb.setCharAt(cursor + 1, Character.toUpperCase(sb
							.charAt(cursor + 1)));
				}
			}
		}
		return sb.toString();
	}
    
    
    /**
     * Close a PreparedStatement if it isn't null
     * 
     * @param s
     * @throws SQLException
     */
    public static void closeStatement(PreparedStatement s) throws SQLException {
    	if (s != null)
    		s.close();
    }
    
    /**
     * Close a PreparedStatement if it isn't null after first issuing 
     * executeBatch
     * 
     * @param s
     * @throws SQLException
     */
    public static void closeBatchStatement(PreparedStatement s) throws SQLException {
    	if (s != null) {
    		// Pending batched rows run before the close. If executeBatch throws, close is not
    		// reached.
    		s.executeBatch();
    		s.close();
    	}
    }
    
    /**
     * Return date id in D_DATE for the date of the input timestamp
     * If there is no date found, this might be because the date is larger than max date_id
     * We return -1.
     * @param ts
     * @param schemaName
     * @param dwc
     * @param dbVendor
     * @return date id
     * @throws SQLException
     */
    public static int getETLDateId(Timestamp ts, String schemaName, Connection dwc, String dbVendor) throws SQLException {

    	return selectETLDate(ts, schemaName, dwc, dbVendor, 1, 1);
    }
    
    /**
     * Return date id in requested table for the period containing the date of input ts
     * With the given etlGranularity and calendarType
     * etlGranularity = 1, daily,    calendarType = 1, Gregorian
     * etlGranularity = 2, weekly,   calendarType = 1, Gregorian
     * etlGranularity = 2, weekly,   calendarType = 2, ISO
     * etlGranularity = 3, monthly,  calendarType = 1, Gregorian
     * If there is no date found, this might be because the date is larger than max date_id
     * We return -1.
     * 
     * @param ts
     * @param schemaName
     * @param dwc
     * @param dbVendor
     * @param etlGranularity
     * @param calType
     * @return
     * @throws SQLException
     */
    public static int selectETLDate(Timestamp ts, String schemaName, Connection dwc, String dbVendor, int etlGranularity, int calType) throws SQLException {

    	int rtn = -1;
    	
    	String truncatedDate = null;
    	
    	if (ts == null || schemaName == null || dwc == null || dbVendor == null)
    		return rtn;
    	// Timestamp.toString starts with yyyy-mm-dd, so the first 10 characters are the date in
    	// the local time zone.
    	if (ts.toString().length() >= 10)
    		truncatedDate = ts.toString().substring(0, 10);
    	else
    		return rtn;

		String query = "";

		// Only these four granularity and calendar pairs build a SELECT. Any other pair leaves
		// query empty before the WHERE is added.
		if (etlGranularity == 1) { // daily
			query = String.format("SELECT D.DATE_ID FROM %s.D_DATE D ",
					schemaName);
		} else if (etlGranularity == 2 && calType == 1) { // weekly, Gregorian
			query = String
					.format(
							"SELECT W.DATE_ID FROM %s.D_WEEK W JOIN %s.D_DATE D ON W.WEEK_OF_YEAR=D.WEEK_OF_YEAR AND W.YEAR_OF=D.YEAR_OF ",
							schemaName, schemaName);
		
		} else if (etlGranularity == 2 && calType == 2) { // weekly, ISO
			query = String
					.format(
							"SELECT W.DATE_ID FROM %s.D_WEEK_ISO W JOIN %s.D_DATE D ON W.WEEK_OF_YEAR=D.WEEK_OF_YEAR_ISO AND W.YEAR_OF=D.YEAR_OF ",
							schemaName, schemaName);
		
		} else if (etlGranularity == 3) { // monthly
			query = String
					.format(
							"SELECT M.DATE_ID FROM %s.D_MONTH M JOIN %s.D_DATE D ON M.MONTH_OF_YEAR=D.MONTH_OF_YEAR AND M.YEAR_OF=D.YEAR_OF ",
							schemaName, schemaName);
		
		} 

		Statement s = null;
		ResultSet r = null;

		try {
			String dbmsType = dbVendor;

			// Oracle needs TO_DATE to compare the text against a DATE column. Other vendors
			// compare the quoted literal directly.
			if (DBVendor.getDBEnum(dbmsType) == DBVendor.ORACLE) {
				query = query
						+ String.format(
								" WHERE D.PERIOD_START_DATE=TO_DATE('%s' ,'yyyy-mm-dd')",
								truncatedDate);
			} else {
				query = query
						+ String.format(
								" WHERE D.PERIOD_START_DATE='%s'",
								truncatedDate);
			}
			s = dwc.createStatement();
			r = s.executeQuery(query);
			if (r != null)
				while (r.next()) {
					rtn = r.getInt(1);
					break;
				}
		} finally {
			if (r != null)
				r.close();
			if (s != null)
				s.close();
		}

    	return rtn;
    }
    
    /*
     * Return a SQL string formatted to include the correct ods, dw and calm schema names
     */
    public static String formatSQL(String sql, String odsSchemaName, String dwSchemaName, String calmSchemaName,
    		Map<String, String> stringsToReplace) {
    	
        String replacedSql = sql;
        // The schema stubs are replaced before the map entries, so map keys see the schema names
        // already in place. A null schema name leaves its stub in the SQL.
        if (odsSchemaName != null)
        	replacedSql = replacedSql.replace(odsSchemaNameStub, odsSchemaName);
        if (dwSchemaName != null)
        	replacedSql = replacedSql.replace(dwSchemaNameStub, dwSchemaName);
        if (calmSchemaName != null)
        	replacedSql = replacedSql.replace(calmSchemaNameStub, calmSchemaName);
        
        // now do the rest
        if (stringsToReplace != null) {
	        Iterator<Map.Entry<String, String>> stringSetIterator = stringsToReplace.entrySet().iterator();
	        
	        while (stringSetIterator.hasNext()) {
	            Map.Entry<String,String> stringToReplace = stringSetIterator.next();
	            // Entries apply one after another in map iteration order, so a later entry also
	            // rewrites text inserted by an earlier one.
	            replacedSql = replacedSql.replace(stringToReplace.getKey(), stringToReplace.getValue());
	        }
	    }
        return replacedSql;
    }
    
    /*
     * Determine the default end date
     * We access the D_DATE dimension table
     * If max of the period start date is after the current time then return its date id
     * Otherwise return the date id of the current date
     */
    public static int getDefaultEndDate(Connection dwc, String dbVendor, String odsSchemaName, String dwSchemaName, String calmSchemaName) throws SQLException {
    	
    	Statement s = null;
		ResultSet r = null;
		int dateId = 0;
    	
    	s = dwc.createStatement();
		r = s.executeQuery(formatSQL(new StringBuilder()
					.append("SELECT MAX(PERIOD_START_DATE) ")
					.append(" FROM ").append(dwSchemaNameStub).append(".D_DATE ")
					.toString(),
					odsSchemaName, dwSchemaName, calmSchemaName, null));
		
		// When D_DATE already extends past now, its last period start is used instead of today.
		if (r.next() && r.getTimestamp(1) != null && getCurrentTime().before(r.getTimestamp(1)))
			dateId = getETLDateId(r.getTimestamp(1), dwSchemaName, dwc, dbVendor);
		else
			dateId = getETLDateId(getCurrentTime(), dwSchemaName, dwc, dbVendor);
    	
		r.close();
		
    	return dateId;
    }

}
