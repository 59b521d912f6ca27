/*
 * Deletes a resource group's rows one day at a time: the select gives the group's earliest and
 * latest timestamps, and the delete runs once for each day-long window between them. The caller
 * keeps ownership of both statements; only the result set is closed here.
 */
package com.ibm.team.datawarehouse.service.repository.internal.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

public class Util {
	/**
	 * Delete the records of a resource group by scanning day by day,
	 * from the minimum to the maximum timestamp returned by the select statement.
	 */
	public static void deleteMigratedRecords(PreparedStatement deleteStatement,
			PreparedStatement selectStatement, String resourceGroupId)
			throws SQLException {

		ResultSet resultSet = null;
		
		// Parameter 1 is bound once; only the window bounds in parameters 2 and 3 change per
		// execution.
		deleteStatement.setString(1, resourceGroupId);

		try {
			selectStatement.setString(1, resourceGroupId);
			resultSet = selectStatement.executeQuery();
			
			if(resultSet.next()){
				Timestamp minDateTime = resultSet.getTimestamp(1);
				Timestamp maxDateTime = resultSet.getTimestamp(2);
				
				// Null bounds cause no deletes.
				if(minDateTime != null && maxDateTime != null){
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(minDateTime.getTime());
					c.add(Calendar.DAY_OF_YEAR, 1);
					Timestamp nextDay = new Timestamp(c.getTimeInMillis());

					// With min at day 0 10:00 and max at day 3 09:00, three deletes run, each
					// starting at 10:00; the last window ends after max.
					while(minDateTime.getTime() <= maxDateTime.getTime()){
						
						deleteStatement.setObject(2, minDateTime);
						deleteStatement.setObject(3, nextDay);
						deleteStatement.execute();
						
						minDateTime = nextDay;
						c.add(Calendar.DAY_OF_YEAR, 1);
						nextDay = new Timestamp(c.getTimeInMillis());
					}
					return;
				}
			}
			
		} finally {
			if (resultSet != null) resultSet.close();
		}
	}


}
