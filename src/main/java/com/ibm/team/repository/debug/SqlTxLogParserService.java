/*
 * Accepts an uploaded transaction log through a multipart POST and folds its SQL timing lines into
 * per-statement totals. parseFile finds the upload field and hands its stream to parse. parse
 * keeps the latest statement text and execution time while scanning, and adds one run to a
 * Statement each time a result-set processing line follows. The runs are then summed, each
 * Statement is given the grand total, and the list is returned sorted by time, largest first.
 */
package com.ibm.team.repository.debug;

import com.ibm.juno.server.ReaderResource;
import com.ibm.juno.server.RestException;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.team.repository.service.internal.db.util.SqlUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Service that parses a Jazz tx.log and returns the contents in a
 * high-level representation that can easily be analyzed.
 */
@RestResource(
	path="/sqlTxLogParser",
	messages="nls/messages"
)
public class SqlTxLogParserService extends DebugRestServlet {

	private static final String NLS_malformedMultiPartFormPost = "malformedMultiPartFormPost";

	@RestMethod(name="GET", path="/")
	public ReaderResource getUploadPage(RestRequest req) throws IOException {
		return req.getReaderResource("SqlTxLogUpload.html", true);
	}

	@RestMethod(name="POST", path="/")
	public Object parseFile(RestRequest req) throws Exception {

		// Fields are read as a stream in upload order, and the first field named contents is
		// parsed and returned at once, so later fields are never read. A request that is not
		// multipart, or has no such field, ends in a 400.
		if (ServletFileUpload.isMultipartContent(req)) {
			ServletFileUpload upload = new ServletFileUpload();
			FileItemIterator iter = upload.getItemIterator(req);
			while (iter.hasNext()) {
				FileItemStream item = iter.next();
				String fName = item.getFieldName();
				if (fName.equals("contents"))
					return parse(item.openStream());
			}
		}
		throw new RestException(400, req.getMessage(NLS_malformedMultiPartFormPost));
	}

	private Map<String,Object> parse(InputStream is) throws Exception {

		BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

		String sql = null, executeTime = null;

		Pattern
			sqlPattern = Pattern.compile(".* sql => (.*)"),
			processingPattern = Pattern.compile(".* result set processing time => (.*) ms -- rows processed => (.*)"),
			executionPattern = Pattern.compile(".* execution time => (.*) ms.*");

		Map<String,Statement> statements = new HashMap<String,Statement>();

		for (String line = null; (line = br.readLine()) != null;) {

			Matcher m = sqlPattern.matcher(line);
			if (m.matches()) {
				// Statements are keyed by the text toGeneralSql returns, so log lines that map to
				// the same text share one entry. The execution time is reset so that a statement
				// with no execution line counts as 0 ms.
				sql = SqlUtils.toGeneralSql(m.group(1));
				executeTime = "0";
				continue;
			}

			m = executionPattern.matcher(line);
			if (m.matches()) {
				executeTime = m.group(1);
				continue;
			}
			m = processingPattern.matcher(line);
			if (m.matches()) {
				String
					processingTime = m.group(1),
					rowsProcessed = m.group(2);
				// A run is recorded only here, using the last sql and execution time seen.
				// Example: sql => X, then execution time => 5 ms, then processing time => 3 ms --
				// rows processed => 2 adds a run with time 8 and 2 rows. Another processing line
				// before the next sql line reuses the 5 ms.
				if (! statements.containsKey(sql)) {
					statements.put(sql, new Statement(sql));
				}
				Statement st = statements.get(sql);
				st.add(Integer.parseInt(executeTime), Integer.parseInt(processingTime), Integer.parseInt(rowsProcessed));
			}
		}

		List<Statement> statementList = new LinkedList<Statement>(statements.values());

		long
			time = 0,
			runs = 0,
			rows = 0;

		for (Statement s : statementList) {
			time += s.time;
			runs += s.runs;
			rows += s.rows;
		}
		// Every statement needs the grand total before getPctTime is read.
		for (Statement s : statementList) {
			s.totalTime = time;
		}
		// Reversed subtraction orders by accumulated time, largest first.
		Collections.sort(statementList, new Comparator<Statement>(){
			@Override
			public int compare(Statement s1, Statement s2) {
				return (int)(s2.time - s1.time);
			}});

		Map<String,Object> result = new LinkedHashMap<String,Object>();
		result.put("time", time);
		result.put("runs", runs);
		result.put("rows", rows);
		result.put("statements", statementList);

		return result;

	}

	/** POJO for serializing a SQL statement. */
	public static class Statement {
		public String sql;
		public int runs;
		public long rows;
		public long time;
		public long procTime;
		public long execTime;

		private long totalTime;

		private Statement(String sql) {
			this.sql = sql;
		}

		private void add(int execTime, int procTime, int rows) {
			this.execTime += execTime;
			this.procTime += procTime;
			this.time += execTime + procTime;
			this.rows += rows;
			runs++;
		}

		/**
		 * runs is at least 1, since every Statement gets a run right after it is created.
		 */
		public int getAvgTime() {
			return (int)(time / runs);
		}

		/**
		 * Whole percent of the grand total, truncated: 8 ms of 40 ms gives 20. The result is 0
		 * when the grand total is 0.
		 */
		public int getPctTime() {
			return (int)(totalTime == 0 ? 0 : (time * 100) / totalTime);
		}
	}

}
