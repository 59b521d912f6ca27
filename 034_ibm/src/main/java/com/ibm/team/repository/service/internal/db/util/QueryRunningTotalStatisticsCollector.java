/*
 * Keeps running totals of SQL timings, one data point per distinct upper-cased statement text.
 * Each collect call finds its data point through getDataFor, which sorts the statement by its
 * first token into the read, write or other map. It then stores the exact raw text in a fourth
 * map, so a later call with the same string skips the upper-casing and tokenizing. That raw-text
 * cache and the three kind maps share the same data point objects.
 */
package com.ibm.team.repository.service.internal.db.util;

import com.ibm.team.repository.service.internal.query.crud.util.VapStringReader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QueryRunningTotalStatisticsCollector implements IQueryStatisticsCollector, IQueryStatisticsConstants {

	static final String DATA_RESULT_MSG = Messages.getServerString("CollectingResultSetData");	//$NON-NLS-1$

	protected static Log logger = LogFactory.getLog(QueryRunningTotalStatisticsCollector.class);

	// Hold query data by type of statement (points to objects below)
	private Map<String, QueryDataPoint>  fReadQueryData;
	private Map<String, QueryDataPoint>  fWriteQueryData;
	private Map<String, QueryDataPoint>  fOtherQueryData;

	// Hold data for all queries
	private Map<String, QueryDataPoint> fAnyQueryData;

	public QueryRunningTotalStatisticsCollector() {
		super();
		fReadQueryData = new HashMap<String, QueryDataPoint> ();
		fWriteQueryData = new HashMap<String, QueryDataPoint> ();
		fOtherQueryData = new HashMap<String, QueryDataPoint> ();
		fAnyQueryData = new HashMap<String, QueryDataPoint> ();
	}

	public Map<String, QueryDataPoint> readQueryData() {
		return fReadQueryData;
	}

	public Map<String, QueryDataPoint> writeQueryData() {
		return fWriteQueryData;
	}

	public Map<String, QueryDataPoint> otherQueryData() {
		return fOtherQueryData;
	}

	public QueryDataPoint getDataFor(String rawQuery) {
		// Check if we already processed for an operation statement to get the key.
		QueryDataPoint dataPoint = fAnyQueryData.get(rawQuery);
		// A hit here needs the exact raw string; "select 1" and "SELECT 1" each get their own
		// cache entry, but both resolve to the one data point keyed "SELECT 1".
		if (dataPoint != null) {
			return dataPoint;
		}

		// Now check the upper case of the operation statement.
		String query = rawQuery.toUpperCase();
		// Read is tested before write, so a statement starting with WITH is filed as a read.
		// Anything not starting with SELECT, WITH, INSERT, UPDATE or DELETE goes to the other map
		// as a plain QueryDataPoint.
		if (isRead(query)) {
			dataPoint = readQueryData().get(query);
			if (dataPoint == null) {
				dataPoint = new ReadQueryDataPoint(query);
				readQueryData().put(query, dataPoint);
			}
		} else if (isWrite(query)) {
			dataPoint = writeQueryData().get(query);
			if (dataPoint == null) {
				dataPoint = new WriteQueryDataPoint(query);
				writeQueryData().put(query, dataPoint);
			}
		} else {
			dataPoint = otherQueryData().get(query);
			if (dataPoint == null) {
				dataPoint = new QueryDataPoint(query);
				otherQueryData().put(query, dataPoint);
			}
		}
		// Cache raw query.
		fAnyQueryData.put(rawQuery,  dataPoint);
		return dataPoint;
	}

	public List getMetadata() {
		return QueryStatistics.COL_NAMES_LIST;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.db.util.IQueryStatisticsCollector#collect(java.lang.String, int)
	 */
	public void collect(String query, int time) {
		QueryDataPoint data = getDataFor(query);
		data.update(time);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.db.util.IQueryStatisticsCollector#collect(java.lang.String, int, int)
	 */
	public void collect(String query, int time, int rowsAffected) {
		QueryDataPoint data = getDataFor(query);
		// The cast relies on getDataFor having given write statements a WriteQueryDataPoint; other
		// kinds record only the time and drop the row count.
		if (data.isWrite()) {
			WriteQueryDataPoint dataPoint = (WriteQueryDataPoint) data;
			dataPoint.update(time, rowsAffected);
		}
		else {
			data.update(time);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.db.util.IQueryStatisticsCollector#collect(java.lang.String, int, int, int)
	 */
	public void collect(String query, int time, int resultSetTime,
			int resultSetSize) {
		QueryDataPoint data = getDataFor(query);
		// Statements not classified as reads record nothing here, not even their time.
		if (data.isRead()) {
			ReadQueryDataPoint dataPoint = (ReadQueryDataPoint) data;
			dataPoint.update(time, resultSetTime, resultSetSize);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.db.util.IQueryStatisticsCollector#updateDataFor(java.lang.String, int, int)
	 */
	public void updateDataFor(String query, int resultSetTime, int resultSetSize) {
// non-op
	}

	// Get the query operation (the first token of the statement)
	private String queryOp(String query) {
		VapStringReader reader = new VapStringReader(query);
		reader.skipSpaces();
		return reader.nextToken().toUpperCase();
	}

	private boolean isWrite(String query) {
		String op = queryOp(query);
		// Only the first token after leading spaces counts; for example "  delete from t" yields
		// DELETE and is a write.
		if (!(op.equals("INSERT") || op.equals("UPDATE")|| op.equals("DELETE"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return false;
		}
		return true;
	}

	private boolean isRead(String query) {
		String op = queryOp(query);
		if (!(op.equals("SELECT") || op.equals("WITH"))) { //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		return true;

	}

	public IQueryStatistics toStatistics() {
		// Each call builds a new RunningTotalQueryStatistics around this collector.
		return new RunningTotalQueryStatistics(this);
	}

 }
