package com.ibm.team.datawarehouse.service.planning.util;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Connection;
import java.sql.DriverManager;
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

public class EtlUtil {
	public static final String JDBC_URL = "jdbc:rds:/";

	public static Timestamp getCurrentTime() {
		long curTime = Calendar.getInstance().getTimeInMillis();
		return new Timestamp(curTime);
	}
	
	public static Connection createDataServicesConnection(String path) throws TeamRepositoryException {
		try {
			return DriverManager.getConnection(JDBC_URL + path);
		} catch (SQLException e) {
			throw new TeamRepositoryException(e);
		}

	}
	
	/**
	 * Generates the next ID for a table as the maximum of the given column plus one.
	 * 
	 * @param dw
	 * @param colName
	 * @param tableName
	 * @param ODSSchemaName
	 * @param startValue used when no maximum was read
	 * @return id
	 * @throws SQLException
	 */
	public static int generateId(Connection dw, String colName, String tableName, String ODSSchemaName, int startValue) throws SQLException {
		PreparedStatement s = null;
		ResultSet r = null;
		int id = -1;
		try {
			// Column, schema and table names are concatenated into the SQL text, so they must be
			// plain identifiers.
			s = dw.prepareStatement("SELECT MAX(" + colName + " ) FROM " + ODSSchemaName + "." + tableName);
			r = s.executeQuery();
			while (r.next()) {
				// On an empty table MAX yields NULL, which getInt reads as 0, so the result is 1.
				// startValue is used only when no row comes back. Example: a maximum of 41 gives
				// 42.
				id = r.getInt(1);
				break;
			}
		} finally {
			if (r != null) {
				r.close();
			}
			if (s != null) {
				s.close();
			}
		}

		if (id == -1) {
			id = startValue;
		} else {
			id++;
		}
		return id;
	}
	
	/**
	 * Returns the part after the last '.' with its first letter in upper case.
	 * 
	 * @param str
	 * @return
	 */
	public static String extractStr(String str) {
		String rtn = str;

		if (str != null) {
			int index = str.lastIndexOf('.');
			if (index != -1) {
				index = index + 1;
				StringBuilder sb = new StringBuilder(str.substring(index));
				// A string ending in '.' leaves an empty suffix here, and setCharAt throws.
				// Example: "a.b.status" gives "Status". A string without '.' comes back unchanged.
				sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
				rtn = sb.toString();
			}
		}

		return rtn;
	}

	/**
	 * Lower-cases the string and upper-cases the first letter of each part
	 * separated by non-alphanumeric characters.
	 * 
	 * @param str
	 * @return
	 */
	public static String convertToCamelCase(String str) {
		if (str == null || str.trim().equals("")) {
			return str;
		}
		String cn = str.toLowerCase();

		Pattern p = Pattern.compile("([^a-zA-Z0-9])");
		Matcher m = p.matcher(cn);
		StringBuffer sb = new StringBuffer();
		StringBuffer temp = new StringBuffer();
		while (m.find()) {
			// Each chunk gets the text before the separator plus the separator itself, so
			// separators are kept. Example: "WORK_ITEM" gives "Work_Item".
			m.appendReplacement(temp, m.group(0));
			temp.setCharAt(0, Character.toUpperCase(temp.charAt(0)));
			sb.append(temp);
			temp = new StringBuffer();
		}
		m.appendTail(temp);
		// If the string ends with a separator, the tail is empty and setCharAt throws.
		temp.setCharAt(0, Character.toUpperCase(temp.charAt(0)));
		sb.append(temp);
		return sb.toString();
	}
	
	public static void closeStatement(PreparedStatement s) throws SQLException {
		if (s != null) {
			s.close();
		}
	}
	
	/**
	 * Returns -1 for a null timestamp, an empty result or any failure. Errors are printed, not
	 * thrown.
	 */
	public static int getETLDateId (Timestamp ts, String schemaName, Connection dwc) {
        String dateQueryStr;
        ResultSet r = null;
        Statement s = null;
        int rtn = -1;
        if (ts == null) {
              return rtn;
        }    
        String tsStr = ts.toString();
        // Timestamp.toString yields "yyyy-mm-dd hh:mm:ss.f...", so 22 characters keep at most two
        // fractional digits.
        String truncatedDate = tsStr.substring(0, Math.min(22, tsStr.length())); 
        dateQueryStr = "VALUES ( " + schemaName + ".SELECT_ETL_DATE ( 1, CAST('" + truncatedDate + "' AS TIMESTAMP), 2))";
        try {
               s = dwc.createStatement();
               r = s.executeQuery(dateQueryStr);
               if (r != null) {
                     while (r.next()) {
                           rtn = r.getInt(1);
                           break;
                     }
               }
        } catch (Exception ex) {
               ex.printStackTrace();
        } finally {
               try {
                     if (r != null) {
                            r.close();
                     }
                     if (s != null) {
                            s.close();
                     }
               } catch (SQLException e) {
                     System.out.println("Exception occured. " + e.getMessage());
               }
        }
        return rtn;
	}
	
	/**
	 * Replaces the schema name placeholders and the given strings in the input sql and returns the updated sql
	 * @param sql the input sql
	 * @param odsSchemaName the replacement value for the ODS schema placeholder
	 * @param dwSchemaName the replacement value for the DW schema placeholder
	 * @param calmSchemaName the replacement value for the CALM schema placeholder
	 * @param stringsToReplace further strings to replace, mapped to their replacements
	 * @return the sql with all replacements applied
	 */
	public static String formatSQL(String sql, String odsSchemaName, String dwSchemaName, String calmSchemaName, Map<String, String> stringsToReplace) {
		
		String replacedSql = sql;

		// A null schema name leaves its placeholder in the SQL.
		if (odsSchemaName != null) {
			replacedSql = replacedSql.replace(Constants.odsSchemaNameStub, odsSchemaName);
		}
		if (dwSchemaName != null) {
			replacedSql = replacedSql.replace(Constants.dwSchemaNameStub, dwSchemaName);
		}
		if (calmSchemaName != null) {
			replacedSql = replacedSql.replace(Constants.calmSchemaNameStub, calmSchemaName);
		}
		
		if ( stringsToReplace != null) {

			Iterator<Map.Entry<String, String>> stringSetIterator = stringsToReplace.entrySet().iterator();
			while (stringSetIterator.hasNext()) {
				Map.Entry<String, String> stringToReplace = stringSetIterator.next();
				// Map entries are applied after the schema placeholders, in the map's iteration
				// order, and each works on the previous result. Matching is literal, not regex.
				replacedSql = replacedSql.replace(stringToReplace.getKey(), stringToReplace.getValue());
			}

			return replacedSql;
		
		}

		return replacedSql;
		
	}
}
