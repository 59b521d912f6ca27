// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.dto;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * The rows of a JDBC result set, each a map of column labels to values in column order. The result
 * set is read when the list is made, then closed.
 */
public class ResultSetList extends LinkedList<Map<String,Object>> {
	private static final long serialVersionUID = 1L;

	/**
	 * @param pos the number of rows to skip first
	 * @param limit the most rows to read
	 * @param includeRowNums whether each row starts with its number (from 1), under the label "ROW"
	 */
	public ResultSetList(ResultSet rs, int pos, int limit, boolean includeRowNums) throws SQLException {
		try {
			ResultSetMetaData md = rs.getMetaData();
			int n = md.getColumnCount();
			String[] labels = new String[n + 1];
			for (int i = 1; i <= n; i++)
				labels[i] = md.getColumnLabel(i);
			int row = 0;
			while (rs.next()) {
				row++;
				if (row <= pos)
					continue;
				if (row > pos + limit)
					break;
				Map<String,Object> l = new LinkedHashMap<String,Object>();
				if (includeRowNums)
					l.put("ROW", row);
				for (int i = 1; i <= n; i++) {
					Object o = rs.getObject(i);
					if (o instanceof java.sql.Clob)
						o = ((java.sql.Clob)o).getSubString(1, (int)Math.min(Integer.MAX_VALUE, ((java.sql.Clob)o).length()));
					else if (o instanceof java.sql.Blob)
						o = "[blob " + ((java.sql.Blob)o).length() + " bytes]";
					l.put(labels[i], o);
				}
				add(l);
			}
		} finally {
			rs.close();
		}
	}
}
