/*
 * Stores RDF documents in an Oracle table with an XMLType column and answers XQuery by wrapping it
 * in SQL. The constructor fills the inherited connection defaults and insert statement, and verify
 * checks that the server can hold XMLType. createTableStructure runs its DDL through create, which
 * skips objects that already exist so setup can be rerun. transformQuery turns an XQuery into a
 * jurisdiction-scoped SELECT, and getResults reads that SELECT's single CLOB column back as
 * strings.
 */
package com.ibm.team.jrs.service.rdfstore.internal;

import com.ibm.team.repository.common.UUID;

import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * This implementation of an RDF store uses the native XML capabilities of Oracle 11g
 * to persist and index the rdf documents from resources.
 */
public class OracleStore extends AbstractDbStore {

	/**
	 * transformQuery joins scopeHead, the quoted XQuery, scopeTail, the jurisdiction predicate and
	 * scopeEnd in that order, so the XQuery runs against the RDF column of each row whose
	 * jurisdiction matches.
	 */
	private static final String scopeHead = "SELECT XMLQuery('";

	private static final String scopeTail = "' PASSING RDF RETURNING CONTENT).getClobVal() FROM JRS_RDF_INDEX WHERE JRS_ID IN (SELECT "
		+ "JRS_ID FROM JRS_RDF_INDEX WHERE JURISDICTION ";

	private static final String scopeEnd = ")";

	@Override
	protected boolean verify() {
		// Returns true only when the major version is 11 or more and at least one SYS user-defined
		// type name starts with XMLTYPE; every other case, a SQLException included, logs and
		// returns false.
		try {
			int majorVersion = metadata.getDatabaseMajorVersion();
			if (majorVersion < 11) {
				getLog().error("Oracle Version must be >= 11.");
			} else {
				ResultSet rs = metadata.getUDTs(null, "SYS", "XMLTYPE%", null);
				boolean xmlSupported = false;
				if (rs.next()) {
					xmlSupported = true;
				}
				rs.close();

				if (xmlSupported)
					return true;
			}
		} catch (SQLException e) {
			getLog().error("Exception validating database:" + e);
		}
		return false;
	}

	@Override
	protected void createSchemaStructure() throws SQLException {
		// Oracle doesn't create a schema; it uses the default for the session
	}

	private void create(Statement statement, String sql) {
		// Execute; catch and ignore object already exists errors
		try {
			getLog().debug("Execute: "+sql.substring(0, 20)+"...");
			statement.execute(sql);
		} catch (SQLException e) {
			// Failures are logged rather than thrown, so the remaining DDL statements still run;
			// SQLState 42000 with error code 955 or 4081 returns without any log entry.
			if (e.getSQLState().equals("42000")) {
				if ((e.getErrorCode() == 955) || (e.getErrorCode() == 4081)) {
					return;
				}
			}
			getLog().error(
					"SQL error, exception:" + e + "(" + sql.substring(0, 20)
							+ ")");
		}
	}

	@Override
	protected void createTableStructure() throws SQLException {

		String tableName = defaultSchemaName + "." + defaultTableName;
		String createSequence = "CREATE SEQUENCE " +tableName + "$SEQUENCE " + //
				"\tMINVALUE 1 MAXVALUE 999999999999999999999999999 " + //
				"\tINCREMENT BY 1 START WITH 1 CACHE 20 ORDER  NOCYCLE";
		String createTableStatement = "CREATE TABLE "+tableName //
				+ "    ( JRS_ID NUMBER(38,0) NOT NULL, " //
				+ "      URI_PRIMARY VARCHAR2(255 CHAR) NOT NULL , " //
				+ "      URI_SECONDARY VARCHAR2(255 CHAR) , " //
				+ "      JURISDICTION VARCHAR2(128 CHAR) NOT NULL , " //
				+ "      RDF " + xmlTypeName + " NOT NULL ) ";
		// On each insert the trigger fills JRS_ID from the sequence, which is why insertRowText
		// leaves that column out.
		String createTrigger = "CREATE TRIGGER "+tableName+"$SEQ_TRG" //
				+ "\tBEFORE INSERT ON JRS_RDF_INDEX " //$NON-NLS-1$
				+ "\tFOR EACH ROW " //
				+ "\tBEGIN " //$NON-NLS-1$
				+ "\t\tSELECT JRS_RDF_INDEX$SEQUENCE.NEXTVAL INTO :NEW.JRS_ID FROM DUAL; " //$NON-NLS-1$
				+ "END;"; //$NON-NLS-1$
		String enableTrigger = "ALTER TRIGGER "+tableName+"$SEQ_TRG ENABLE";
		String indexStatement1a = "CREATE UNIQUE INDEX "+tableName+"$PK ON "+tableName +" (JRS_ID) " //$NON-NLS-1$
				+ "\tPCTFREE 10 INITRANS 2 MAXTRANS 255" //$NON-NLS-1$
				+ "\tSTORAGE(INITIAL 65536 NEXT 1048576 MINEXTENTS 1 MAXEXTENTS 2147483645" //$NON-NLS-1$
				+ "\tPCTINCREASE 0 FREELISTS 1 FREELIST GROUPS 1 BUFFER_POOL DEFAULT)";
		String indexStatement1b = "CREATE INDEX "+tableName+"$URI ON "+tableName+" (URI_PRIMARY) " //$NON-NLS-1$
				+ "\tPCTFREE 10 INITRANS 2 MAXTRANS 255" //$NON-NLS-1$
				+ "\tSTORAGE(INITIAL 65536 NEXT 1048576 MINEXTENTS 1 MAXEXTENTS 2147483645" //$NON-NLS-1$
				+ "\tPCTINCREASE 0 FREELISTS 1 FREELIST GROUPS 1 BUFFER_POOL DEFAULT)";
		String indexStatement1c = "CREATE INDEX "+tableName+"$JURISDICTION ON "+tableName+" (JURISDICTION)" //$NON-NLS-1$
				+ "\tPCTFREE 10 INITRANS 2 MAXTRANS 255" //$NON-NLS-1$
				+ "\tSTORAGE(INITIAL 65536 NEXT 1048576 MINEXTENTS 1 MAXEXTENTS 2147483645" //$NON-NLS-1$
				+ "\tPCTINCREASE 0 FREELISTS 1 FREELIST GROUPS 1 BUFFER_POOL DEFAULT)";

		getLog().debug("Creating Table structure.");
		
		Statement statement = writeConnection.get().createStatement();
		// The sequence comes first and the table second because the trigger reads the sequence and
		// fires on the table; the indexes need the table as well.
		create(statement, createSequence);
		create(statement, createTableStatement);
		create(statement, createTrigger);
		create(statement, enableTrigger);
		create(statement, indexStatement1a);
		create(statement, indexStatement1b);
		create(statement, indexStatement1c);

		String indexStatement2Text = "CREATE INDEX JRS_RDF_INDEX$RDF ON JRS_RDF_INDEX (RDF) " //$NON-NLS-1$
				+ "\tINDEXTYPE IS XDB.XMLINDEX PARAMETERS('PATH TABLE jrs_rdf_index$path_table"
				+ "\t(PCTFREE 5 PCTUSED 90 INITRANS 5"
				+ "\t STORAGE (INITIAL 1k NEXT 2k MINEXTENTS 3 BUFFER_POOL KEEP)"
				+ "\t NOLOGGING ENABLE ROW MOVEMENT PARALLEL 3)" //
				+ "\tPATH ID INDEX jrs_rdf_index$path_id_ix (LOGGING PCTFREE 1 INITRANS 3)"
				+ "\tORDER KEY INDEX jrs_rdf_index$key_ix (LOGGING PCTFREE 1 INITRANS 3)"
				+ "\tVALUE INDEX jrs_rdf_index$value_ix (LOGGING PCTFREE 1 INITRANS 3)') NOPARALLEL";
		create(statement, indexStatement2Text);
		String alterIndexStatementText = "ALTER INDEX jrs_rdf_index$rdf REBUILD" //$NON-NLS-1$
				+ "\tPARAMETERS ('PATHS (INCLUDE ADD (/*/* /*/@* /*/*/@*))')"; //$NON-NLS-1$
		// The rebuild adds the listed paths to the XML index created just before, so it must
		// follow that statement.
		create(statement, alterIndexStatementText);

		statement.close();
	}

	public OracleStore() {
		super();

		defaultDriverClass = "oracle.jdbc.OracleDriver";
		defaultDatabaseUrl = "jdbc:oracle:thin@10.37.129.3:1521/ORCL";
		defaultDatabaseUser = "JRS";
		defaultDatabasePassword = "PASSWORD_PLACEHOLDER";

		xmlTypeName = "SYS.XMLTYPE";
		jdbcTypeName = "CLOB";

		String tableName = defaultSchemaName + "." + defaultTableName;
		// The fourth parameter is bound as text and converted by XMLType(?) into the RDF column's
		// type.
		insertRowText = "INSERT INTO " + tableName //
				+ " (URI_PRIMARY, URI_SECONDARY, JURISDICTION, RDF) "
				+ "VALUES (?, ?, ?, XMLType(?))";
	}

	@Override
	protected String transformQuery(String rawQuery, List<UUID> jurisdictions)
			throws SQLException {
		String predicate = createSqlPredicate(jurisdictions);

		// Trim the 'xquery ' prefix and remove the JRS_RDF_INDEX collection references
		String newQuery = null;
		// This drops the first seven characters whatever they are, so rawQuery must begin with
		// "xquery ". Collection references are removed before quotes are doubled, because doubling
		// first would turn 'JRS_RDF_INDEX' into ''JRS_RDF_INDEX'' and the replace would miss it.
		newQuery = rawQuery.substring("xquery ".length());
		newQuery = newQuery.replace("collection(\"JRS_RDF_INDEX\")", "");
		newQuery = newQuery.replace("collection('JRS_RDF_INDEX')", "");
		// Quote the XQuery text as the content of an SQL string literal
		newQuery = newQuery.replace("'", "''");
		
		// Wrap in our scoping SQL
		StringBuilder sb = new StringBuilder();
		// For example, "xquery for $x in collection('JRS_RDF_INDEX')/a return $x" becomes SELECT
		// XMLQuery('for $x in /a return $x' PASSING RDF ...) ... WHERE JURISDICTION, followed by
		// the predicate and ")".
		sb.append(OracleStore.scopeHead);
		sb.append(newQuery);
		sb.append(OracleStore.scopeTail);
		sb.append(predicate);
		sb.append(OracleStore.scopeEnd);

		return sb.toString();
	}

	@SuppressWarnings("boxing")
	@Override
	protected List<String> getResults(ResultSet rs, int column, int limit)
			throws SQLException {
		
		List<String> results = new ArrayList<String>();

		if (limit == -1) {
			while (rs.next()) {
				// CLOB positions start at 1, so getSubString(1, length) copies the whole document;
				// both branches read every remaining row.
				Clob clob = rs.getClob(column);
				String xml = clob.getSubString(1, (int) clob.length());
				results.add(xml);
			}
			return results;
		}
		
		int count = 0;
		while (rs.next()) {
			Clob clob = rs.getClob(column);
			String xml = clob.getSubString(1, (int) clob.length());
			results.add(xml);
			count++;
		}
		return results;
	}
}
