/*
 * Copies repository permission data and version-table rows between repositories as a stream of
 * records, each written with DataOutputStream.writeUTF and read back with readUTF. exportData
 * writes a version record, then four sections framed by begin and end markers (context members,
 * context URL mappings, subcontexts, version tables), then a lone "#" terminator. Each section
 * reads its rows with a JDBC query run inside a transaction from the internal transaction service.
 * importData loops over the records and dispatches on the begin markers, and each section importer
 * reads until its end marker, inserting rows through an IRowReceiver. A row is one record of
 * comma-separated values ending in a newline, so the writer and the reader must change together.
 */
package com.ibm.team.repository.migration.internal.impl;

import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.AbstractDataMigrationHandler;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.migration.internal.service.IContributorIdentityMappingService;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.MediatorDependencies;
import com.ibm.team.repository.service.internal.dataaccess.IRow;
import com.ibm.team.repository.service.internal.dataaccess.IRowReceiver;
import com.ibm.team.repository.service.internal.dataaccess.InsertVersionRow;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.ContextMembersInserter;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.ContextURLMappingInserter;
import com.ibm.team.repository.service.internal.permission.read.dataaccess.SubContextMembersInserter;
import com.ibm.team.repository.service.internal.rdb.ConnectionRunnable;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Table;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EPackage;

/**
 * Exports and imports repository data: context members, context URL mappings,
 * subcontexts and the rows of the version tables.
 */
public class RepositoryDataMigrationHandler extends AbstractDataMigrationHandler {
	/**
	 * Field separator inside each row record. Import splits on it with StringTokenizer, which
	 * drops empty fields, so every position in a row needs a non-empty value.
	 */
	private static final String COMMA = ","; //$NON-NLS-1$
	/**
	 * Every marker and data record ends with this character. The importers cut each row at its
	 * first occurrence, and the version-table importer cuts the table name at it.
	 */
	private static final String NEWLINE = "\n"; //$NON-NLS-1$
	
	// The file stored in the external archive begins with a version
	// line.  If the format ever changes, the version can be incremented 
	// and can be checked during import.
	private static final String HASH = "#";
	/**
	 * Import recognises the version record by this prefix alone and ignores the value that follows
	 * it.
	 */
	private static final String VERSION = "VERSION:"; //$NON-NLS-1$
	private static final String VERSION_ONE = "1"; //$NON-NLS-1$
	
	// The file will contain zero or more context member rows.
	private static final String BEGIN_CONTEXT_MEMBERS = HASH + "BEGIN_CONTEXT_MEMBERS" + HASH; //$NON-NLS-1$
	/**
	 * End markers are matched with startsWith, so a data record that began with this text would be
	 * read as the end of its section.
	 */
	private static final String END_CONTEXT_MEMBERS = HASH + "END_CONTEXT_MEMBERS" + HASH; //$NON-NLS-1$
	
	// The file will contain zero or more CONTEXT_URL_MAPPING rows.
	private static final String BEGIN_CONTEXT_URL_MAPPING = HASH + "BEGIN_CONTEXT_URL_MAPPING" + HASH; //$NON-NLS-1$
	private static final String END_CONTEXT_URL_MAPPING = HASH + "END_CONTEXT_URL_MAPPING" + HASH; //$NON-NLS-1$
	
	// The file will contain zero or more subcontext rows.
	private static final String BEGIN_SUBCONTEXTS = HASH + "BEGIN_SUBCONTEXTS" + HASH; //$NON-NLS-1$
	private static final String END_SUBCONTEXTS = HASH + "END_SUBCONTEXTS" + HASH; //$NON-NLS-1$
	
	/**
	 * This section holds zero or more nested table blocks, each framed by START_VERSION_TABLE and
	 * END_VERSION_TABLE records.
	 */
	private static final String BEGIN_VERSION_TABLES = HASH + "BEGIN_VERSION_TABLES" + HASH; //$NON-NLS-1$
	private static final String END_VERSION_TABLES = HASH + "END_VERSION_TABLES" + HASH; //$NON-NLS-1$
	/**
	 * Prefix of the record that opens one table block; the rest of that record is the logical
	 * class name, e.g. "%START ns@Widget\n".
	 */
	private static final String START_VERSION_TABLE = "%START "; //$NON-NLS-1$
	/**
	 * Import checks only this prefix when closing a block and ignores the class name written after
	 * it.
	 */
	private static final String END_VERSION_TABLE = "%END "; //$NON-NLS-1$
	
	/**
	 * Braced names are placeholders that getQueryRewriter().rewriteQuery turns into physical table
	 * and column names. The column order fixes the getString indexes used by the matching export
	 * method.
	 */
	private static final String ALL_CONTEXTS_MEMBERS_QUERY = "select {CONTEXT_UUID}, {MEMBER_UUID} from {REPOSITORY.CONTEXT_MEMBERS}"; //$NON-NLS-1$
	private static final String ALL_CONTEXT_URL_MAPPING_QUERY = "select {CONTEXT_URL}, {CONTEXT_UUID} from {REPOSITORY.CONTEXT_URL_MAPPING}"; //$NON-NLS-1$
	private static final String ALL_SUBCONTEXTS_QUERY = "select {CONTEXT_UUID}, {SUBCONTEXT_UUID}, {OWNING_CONTEXT_UUID} from {REPOSITORY.CONTEXT_SUBCONTEXTS}"; //$NON-NLS-1$

	
	/**
	 * UUID string of the built-in public context; the export filters compare each row against it.
	 */
	private static final String PUBLIC_CONTEXT = IContext.PUBLIC.getUuidValue();
	
	// We always write VERSION followed by VERSION_ONE ("1") as the first
	// line of the file stream. The import currently skips this line.
	
	private final static Log LOGGER = LogFactory.getLog(RepositoryDataMigrationHandler.class);
	
	/**
	 * Writes the archive in a fixed order. A TeamRepositoryException partway leaves the sections
	 * already written in the stream, with no "#" terminator. The stream is neither flushed nor
	 * closed here, so the caller owns it.
	 */
	public void exportData(OutputStream outputStream) throws TeamRepositoryException {
		DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
		
		// Produces the single record "VERSION:1\n".
		storeVersionInfo(dataOutputStream);

		// Context members
		exportContextMembers(dataOutputStream);

		// Context URL Mapping
		exportContextURLMapping(dataOutputStream);
		
		// Subcontexts
		exportSubcontexts(dataOutputStream);
		
		// For each EClass that has a version table, we will export the
		// data for the version table.
		exportVersionTables(dataOutputStream);

		// We always send #, to indicate the end of the file stream
		storeEndOfFileMarker(dataOutputStream);
	}

	private void storeVersionInfo(DataOutputStream outputStream) throws TeamRepositoryException {
		StringBuffer buffer = new StringBuffer(VERSION);
		buffer.append(VERSION_ONE);
		buffer.append(NEWLINE);

		storeStringToOutputStream(outputStream, buffer.toString());
	}

	private void exportContextMembers(DataOutputStream outputStream) throws TeamRepositoryException {
		// Markers go through storeSingleLine, so each is its own record with a trailing newline,
		// e.g. "#BEGIN_CONTEXT_MEMBERS#\n". Import matches them with startsWith, so the newline
		// does not matter.
		storeSingleLine(outputStream, BEGIN_CONTEXT_MEMBERS);
		
		doExportContextMembers(outputStream);
		
		storeSingleLine(outputStream, END_CONTEXT_MEMBERS);
	}

	private void doExportContextMembers(final DataOutputStream outputStream) throws TeamRepositoryException {
		IInternalTransactionService internalTransactionService =  getInternalTransactionService();

		// The query runs on a connection supplied inside runInTransaction, which every export
		// calls with true. Rows are streamed out while that call is still open.
		internalTransactionService.runInTransaction(true, new ConnectionRunnable() {
			public void run(Connection connection) throws TeamRepositoryException {
				doExportContextMembers(connection, outputStream);
			}
		});
	}

	/**
	 * Streams every CONTEXT_MEMBERS row as one record. Any failure, including an IOException from
	 * writing, is rethrown as InternalRepositoryException carrying the query text. The statement
	 * and result set are closed in finally on both paths.
	 */
	private void doExportContextMembers(Connection connection, DataOutputStream outputStream) throws TeamRepositoryException {
		final String query = getQueryRewriter().rewriteQuery(ALL_CONTEXTS_MEMBERS_QUERY);
		final Object [] parameters = new Object[0];

		final PreparedStatement ps = prepareQuery(connection, query, parameters);

		ResultSet rs = null;
		try {
			rs = ps.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					String contextId = rs.getString(1);
					String memberUUID = rs.getString(2);
					addContextMemberInfoToStream(outputStream, contextId, memberUUID);
				}
			}
		} catch (final Exception e) {
			// handleException builds the message from the SQL and the parameter array, which is
			// empty here.
			final String exceptionMessage = handleException(query, parameters);
			throw new InternalRepositoryException(exceptionMessage, e);
		} finally {
			closeResultSet(rs);
			closePreparedStatement(ps);
		}
	}
	
	/**
	 * Writes "contextUUID,memberUUID\n" as one record. Only the pair where both values are public
	 * is dropped; a public context with any other member is still written.
	 */
	private void addContextMemberInfoToStream(DataOutputStream outputStream, String userContext, String memberUUID) throws IOException {
		// Don't bother sending the PUBLIC_CONTEXT/PUBLIC_CONTEXT entry because the target system will have it already.
		if (userContext.equals(PUBLIC_CONTEXT) && memberUUID.equals(PUBLIC_CONTEXT)) {
			return;
		}

		// 55 is only an initial capacity; longer content grows the buffer.
		StringBuffer buffer = new StringBuffer(55);
		buffer.append(userContext);
		buffer.append(COMMA);
		buffer.append(memberUUID);
		buffer.append(NEWLINE);
		
		// writeUTF puts a two-byte length before the encoded text, so readUTF on import returns
		// exactly this string, newline included.
		outputStream.writeUTF(buffer.toString());
	}
	
	private void exportContextURLMapping(DataOutputStream outputStream) throws TeamRepositoryException {
		storeSingleLine(outputStream, BEGIN_CONTEXT_URL_MAPPING);
		
		doExportContextURLMapping(outputStream);
		
		storeSingleLine(outputStream, END_CONTEXT_URL_MAPPING);
	}

	private void doExportContextURLMapping(final DataOutputStream outputStream) throws TeamRepositoryException {
		IInternalTransactionService internalTransactionService =  getInternalTransactionService();

		internalTransactionService.runInTransaction(true, new ConnectionRunnable() {
			public void run(Connection connection) throws TeamRepositoryException {
				doExportContextURLMapping(connection, outputStream);
			}
		});
	}

	/**
	 * URL mapping rows go out as "contextURL,contextUUID\n". Failure handling matches the context
	 * member export.
	 */
	private void doExportContextURLMapping(Connection connection, DataOutputStream outputStream) throws TeamRepositoryException {
		final String query = getQueryRewriter().rewriteQuery(ALL_CONTEXT_URL_MAPPING_QUERY);
		final Object [] parameters = new Object[0];

		final PreparedStatement ps = prepareQuery(connection, query, parameters);

		ResultSet rs = null;
		try {
			rs = ps.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					String contextURL = rs.getString(1);
					String contextId = rs.getString(2);
					addContextURLMappingInfoToStream(outputStream, contextURL, contextId);
				}
			}
		} catch (final Exception e) {
			final String exceptionMessage = handleException(query, parameters);
			throw new InternalRepositoryException(exceptionMessage, e);
		} finally {
			closeResultSet(rs);
			closePreparedStatement(ps);
		}
	}

	private void addContextURLMappingInfoToStream(DataOutputStream outputStream, String contextURL, String contextId) throws IOException {
		// Don't bother sending the PUBLIC_CONTEXT/PUBLIC_CONTEXT entry because the target system will have it already.
		if (contextURL.equals("_PUBLIC_CONTEXT") && contextId.equals(PUBLIC_CONTEXT)) { //$NON-NLS-1$
			return;
		}

		StringBuffer buffer = new StringBuffer(55);
		buffer.append(contextURL);
		buffer.append(COMMA);
		buffer.append(contextId);
		buffer.append(NEWLINE);
		
		outputStream.writeUTF(buffer.toString());
	}

	private void exportSubcontexts(DataOutputStream outputStream) throws TeamRepositoryException {
		storeSingleLine(outputStream, BEGIN_SUBCONTEXTS);
		
		doExportSubcontexts(outputStream);
		
		storeSingleLine(outputStream, END_SUBCONTEXTS);
	}
	
	private void doExportSubcontexts(final DataOutputStream outputStream) throws TeamRepositoryException {
		IInternalTransactionService internalTransactionService =  getInternalTransactionService();

		internalTransactionService.runInTransaction(true, new ConnectionRunnable() {
			public void run(Connection connection) throws TeamRepositoryException {
				doExportSubcontexts(connection, outputStream);
			}
		});
	}
	
	/**
	 * Unlike the other two section exports, this one catches SQLException and IOException
	 * separately. SQL errors go through TeamRepositoryExceptionHelper.wrapInternalException, write
	 * errors become InternalRepositoryException, and runtime exceptions pass through unwrapped.
	 */
	private void doExportSubcontexts(Connection connection, DataOutputStream outputStream) throws TeamRepositoryException {
		final String query = getQueryRewriter().rewriteQuery(ALL_SUBCONTEXTS_QUERY);
		final Object [] parameters = new Object[0];

		final PreparedStatement ps = prepareQuery(connection, query, parameters);

		ResultSet rs = null;
		try {
			rs = ps.executeQuery();
			if (rs != null) {
				while (rs.next()) {
					String contextId = rs.getString(1);
					String subcontextId = rs.getString(2);
					String owningContextId = rs.getString(3);
					addSubcontextInfoToStream(outputStream, contextId, subcontextId, owningContextId);
				}
			}
		} catch (final SQLException e) {
			final String exceptionMessage = handleException(query, parameters);
			throw TeamRepositoryExceptionHelper.wrapInternalException(exceptionMessage, e);
		} catch (IOException e) {
			final String exceptionMessage = handleException(query, parameters);
			throw new InternalRepositoryException(exceptionMessage, e);
		} finally {
			closeResultSet(rs);
			closePreparedStatement(ps);
		}
	}

	/**
	 * Writes "context,subcontext,owning\n". A row is skipped only when all three values equal the
	 * public context.
	 */
	private void addSubcontextInfoToStream(DataOutputStream outputStream, String contextId, String subcontextId, String owningContextId) throws IOException {
		// Don't bother sending the PUBLIC_CONTEXT/PUBLIC_CONTEXT/PUBLIC_CONTEXT entry because the target system will have it already.
		if (contextId.equals(PUBLIC_CONTEXT) && subcontextId.equals(PUBLIC_CONTEXT) &&
			owningContextId.equals(PUBLIC_CONTEXT)) {
			return;
		}
		
		StringBuffer buffer = new StringBuffer(78);
		buffer.append(contextId);
		buffer.append(COMMA);
		buffer.append(subcontextId);
		buffer.append(COMMA);
		buffer.append(owningContextId);
		buffer.append(NEWLINE);

		outputStream.writeUTF(buffer.toString());
	}

	private void exportVersionTables(DataOutputStream outputStream) throws TeamRepositoryException {
		storeSingleLine(outputStream, BEGIN_VERSION_TABLES);

		doExportVersionTables(outputStream);

		storeSingleLine(outputStream, END_VERSION_TABLES);
	}
	
	/**
	 * Walks every package the component service returns. The set of exported table names is
	 * created per package, so duplicate tables are suppressed only within one package.
	 */
	private void doExportVersionTables(final DataOutputStream outputStream) throws TeamRepositoryException {
		// The logger name is the class name plus ".versionTables", so this debug output can be
		// enabled on its own. Import uses the same name.
		final JazzLog versionTableLogger = JazzLog.getLog(RepositoryDataMigrationHandler.class.getName()+".versionTables");
		
		Collection<EPackage> allPackages = getComponentService().getComponentPackages();
		for (EPackage ePackage : allPackages) {
			doExportVersionTablesForPackage(ePackage, outputStream, versionTableLogger);
		}
	}
	
	private void doExportVersionTablesForPackage(EPackage ePackage, DataOutputStream outputStream, final JazzLog versionTableLogger) throws TeamRepositoryException {
		versionTableLogger.debug("Start export of version tables for package {0}", new Object[] { ePackage.getNsURI() });

		Set<String> exportedVersionTableNames = new HashSet<String>();
		// Only EClass classifiers can map to item tables, so other classifiers in the package are
		// passed over.
		for (EClassifier eClassifier : ePackage.getEClassifiers()) {
			if (eClassifier instanceof EClass) {
				doExportVersionTablesForEClass((EClass)eClassifier, exportedVersionTableNames, outputStream, versionTableLogger);
			}
		}
		versionTableLogger.debug("End export of version tables for package {0}", new Object[] { ePackage.getNsURI() });
	}
	
	/**
	 * Classes with no table map or no version table are skipped. When several classes share one
	 * version table, it is exported once, under the first class found. Import later resolves that
	 * class name back to the same table.
	 */
	private void doExportVersionTablesForEClass(EClass eClass, Set<String> exportedVersionTableNames, DataOutputStream outputStream, final JazzLog versionTableLogger) throws TeamRepositoryException {
		ItemTableMap classMap = getMappingService().getTableMapForEClass(eClass);
		if (classMap == null) {
			return;
		}
		Table versionTable = classMap.getVersionTable();
		if (versionTable == null) {
			return;
		}
		String versionTableName = versionTable.getName();
		if (exportedVersionTableNames.contains(versionTableName)) {
			return;
		}
		
		doExportVersionTable(versionTable, eClass, outputStream, versionTableLogger);
		// The name is recorded only after the table was written; an exception in the export ends
		// the whole export anyway.
		exportedVersionTableNames.add(versionTableName);
	}

	/**
	 * Frames one table's rows with "%START nsURI@Name" and "%END nsURI@Name" records. It uses
	 * IRepositoryRunnable rather than ConnectionRunnable because it needs the mediator's
	 * IDbProvider to read the CREATED column. countHolder is a one-element array so the anonymous
	 * class can pass the row count back for the final log line.
	 */
	private void doExportVersionTable(final Table versionTable, EClass eClass, final DataOutputStream outputStream, final JazzLog versionTableLogger) throws TeamRepositoryException {
		// Joins the namespace URI and the class name with '@', e.g. namespace ns and class Widget
		// give "ns@Widget". getVersionTable splits on '@' to find both again.
		final String logicalEClassName = eClass.getEPackage().getNsURI()+"@"+eClass.getName();

		versionTableLogger.debug("Start export of table {0}, class {1}", new Object[] { versionTable.getName(), logicalEClassName });

		// The start record is written before the transaction, so a failed query leaves a table
		// block in the stream with no end record.
		storeSingleLine(outputStream, START_VERSION_TABLE + logicalEClassName);

		final String query = getQueryForAllRows(versionTable);
		final int[] countHolder = new int[1];
		
		getInternalTransactionService().runInTransaction(true, new IRepositoryRunnable() {
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				// Both casts require the mediator to be the relational implementation; any other
				// type throws ClassCastException.
				Connection connection = ((IRdbRepositoryDataMediator) txMediator).getTxConnection();
				final IDbProvider provider = ((IRdbRepositoryDataMediator)txMediator).getProvider();
				
				final PreparedStatement ps = prepareQuery(connection, query, new Object[0]);

				ResultSet rs = null;
				try {
					rs = ps.executeQuery();
					int count = 0;
					while (rs.next()) {
						String itemId = rs.getString(1);
						String stateId = rs.getString(2);
						String configId = rs.getString(3);
						boolean isCurrent = rs.getBoolean(4);
						// Column indexes 1 to 5 follow the select order in getQueryForAllRows.
						// CREATED is read through the provider rather than rs.getTimestamp.
						Timestamp created = provider.getTimestamp(rs, 5);
						addVersionRowToStream(outputStream, itemId, stateId, configId, isCurrent, created);
						count++;
					}
					countHolder[0] = count;
					return null;
				} catch (final SQLException e) {
					// SQL errors are wrapped by the helper, and write failures become a plain
					// TeamRepositoryException.
					throw TeamRepositoryExceptionHelper.wrapException(e);
				} catch (IOException e) {
					throw new TeamRepositoryException(e);
				} finally {
					closeResultSet(rs);
					closePreparedStatement(ps);
				}
			}
		});

		// Reached only when the transaction returned normally, so a finished block always has a
		// matching end record.
		storeSingleLine(outputStream, END_VERSION_TABLE + logicalEClassName);
		
		versionTableLogger.debug("End export of table {0}, class {1}, processed {2} entries", new Object[] { versionTable.getName(), logicalEClassName, countHolder[0] });
	}

	/**
	 * Builds the select from the Table's own physical column names and qualified table name
	 * instead of the rewriter. The five columns must stay in this order because the export loop
	 * and the import tokenizer both read them by position.
	 */
	private String getQueryForAllRows(Table versionTable) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("select ");
		
		sb.append(versionTable.getColumnName("ITEM_ID"));
		sb.append(", ");
		sb.append(versionTable.getColumnName("STATE_ID"));
		sb.append(", ");
		sb.append(versionTable.getColumnName("CONFIG_ID"));
		sb.append(", ");
		sb.append(versionTable.getColumnName("IS_CURRENT"));
		sb.append(", ");
		sb.append(versionTable.getColumnName("CREATED"));
		sb.append(" from ");
		sb.append(versionTable.getQualifiedName());
		
		return sb.toString();
	}
	
	/**
	 * Row record is itemId,stateId,configId,isCurrent,created plus a newline. The boolean appends
	 * as "true" or "false", and the Timestamp appends in the yyyy-mm-dd hh:mm:ss.fffffffff form
	 * that Timestamp.valueOf parses. Neither form holds a comma, so import sees five fields.
	 */
	private void addVersionRowToStream(DataOutputStream outputStream, String itemId, String stateId, String configId, boolean isCurrent, Timestamp created) throws IOException {
		StringBuffer buffer = new StringBuffer(78);
		buffer.append(itemId);
		buffer.append(COMMA);
		buffer.append(stateId);
		buffer.append(COMMA);
		buffer.append(configId);
		buffer.append(COMMA);
		buffer.append(isCurrent);
		buffer.append(COMMA);
		buffer.append(created);
		buffer.append(NEWLINE);
		
		outputStream.writeUTF(buffer.toString());
	}

	/**
	 * Appends the newline and writes the line as one record. An IOException comes back as
	 * TeamRepositoryException.
	 */
	private void storeSingleLine(DataOutputStream outputStream, String line) throws TeamRepositoryException {
		StringBuffer buffer = new StringBuffer(line);
		buffer.append(NEWLINE);

		storeStringToOutputStream(outputStream, buffer.toString());
	}

	/**
	 * Reads records until the lone "#" terminator. Records that match no marker are skipped one at
	 * a time, and sections are recognised in any order. If the stream ends before "#", readUTF
	 * throws EOFException, which is reported as TeamRepositoryException. A null stream gets
	 * IllegalArgumentException instead.
	 */
	public void importData(InputStream inputStream) throws TeamRepositoryException {
		if (inputStream == null) {
			throw new IllegalArgumentException("Stream is null");
		}

		DataInputStream dataInputStream = new DataInputStream(inputStream);

		try {
			for (;;) {
				String value = dataInputStream.readUTF();

				// The version record and the begin markers carry trailing newlines, so they are
				// matched with startsWith. The terminator is written without a newline and is
				// compared with equals.
				if (value.startsWith(VERSION)) {
					// Skip the version line for now.
				} else if (value.startsWith(BEGIN_CONTEXT_MEMBERS)) {
					// Each section importer reads up to and including its end marker, so this loop
					// resumes at the next top-level record.
					importContextMembers(dataInputStream);
				} else if (value.startsWith(BEGIN_CONTEXT_URL_MAPPING)) {
					importContextURLMapping(dataInputStream);
				} else if (value.startsWith(BEGIN_SUBCONTEXTS)) {
					importSubcontexts(dataInputStream);
				} else if (value.startsWith(BEGIN_VERSION_TABLES)) {
					importVersionTables(dataInputStream);
				} else if (value.equals(HASH)) {
					break;
				}
			}

		} catch (IOException e) {
			throw new TeamRepositoryException("Error read context member information from tar", e);
		}
	}
	
	/**
	 * Each context member is inserted in its own runInTransaction call, made with false as in
	 * every import, rather than one call per section.
	 */
	private void writeContextMember(final String contextId, final String memberId) throws TeamRepositoryException {
		IInternalTransactionService internalTransactionService =  getInternalTransactionService();
		
		internalTransactionService.runInTransaction(false, new ConnectionRunnable() {
			public void run(Connection connection) throws TeamRepositoryException {
				doWriteContextMembers(connection, contextId, memberId);
			}
		});
	}
	
	/**
	 * Parses both strings with UUID.valueOf before building anything, so a malformed id fails
	 * before any insert. A ContextMembersInserter row then goes to a receiver built from the
	 * connection and the mediator dependencies.
	 */
	private void doWriteContextMembers(Connection connection, String contextIdAsString, String memberIdAsString) throws TeamRepositoryException {
		UUID contextId = UUID.valueOf(contextIdAsString);
		UUID memberId = UUID.valueOf(memberIdAsString);

		IRowReceiver rowReceiver = IRowReceiver.Locator.getRowReceiver(connection, getMediatorDependencies()); 
		IRow row = new ContextMembersInserter(contextId, memberId);
		rowReceiver.receiveInsert(row);
	}
	
	/**
	 * Reads rows until the end marker and cuts each at its newline, e.g. "c1,m1\n" gives context
	 * c1 and member m1. A record with no newline makes substring throw
	 * StringIndexOutOfBoundsException. A record with fewer than two fields makes nextToken throw
	 * NoSuchElementException, and neither is caught here.
	 */
	private void importContextMembers(DataInputStream inputStream) throws TeamRepositoryException {
		try {
			for (;;) {
				String value = inputStream.readUTF();
				if (value.startsWith(END_CONTEXT_MEMBERS)) {
					break;
				}

				String contextAndMemberId = value.substring(0, value
						.indexOf(NEWLINE));
				StringTokenizer tokenizer = new StringTokenizer(
						contextAndMemberId, COMMA);
				String contextId = tokenizer.nextToken();
				String memberId = tokenizer.nextToken();

				// Only the member is remapped; the context id is written exactly as exported.
				String primaryIdentityId = getPrimaryIdentityId(memberId);
				writeContextMember(contextId, primaryIdentityId);
			}
		} catch (IOException e) {
			throw new TeamRepositoryException(
					"Error reading context member information from tar", e);
		}
	}

	/**
	 * Returns memberId unchanged if it is null, if isTablesCreated reports true, or if
	 * isApplicationDataImport reports false. Otherwise it asks the identity mapping service for a
	 * replacement. It returns that replacement's UUID string, or memberId when the service returns
	 * null.
	 */
	private String getPrimaryIdentityId(String memberId) {
		if (memberId == null) {
			return memberId;
		}
		if (isTablesCreated(getMigrationParameters())) {
			return memberId;
		}
		if (!isApplicationDataImport(getMigrationParameters())) {
			// not importing application
			return memberId;
		}
		UUID primaryIdentityId = getContributorIdentityMappingService().getReplacementIdentityId(UUID.valueOf(memberId));
		if (primaryIdentityId == null) {
			// identity is already primary
			return memberId;
		}
		String primaryIdentityIdString = primaryIdentityId.getUuidValue();
		logMemberChangedToPrimaryIdentity(memberId, primaryIdentityIdString);
		return primaryIdentityIdString;
	}
	
	private void logMemberChangedToPrimaryIdentity(String originalMemberId, String primaryIdentityItemId) {
		// The pattern is bound with the original and replacement ids, and the result is logged at
		// debug level only.
		String pattern = Messages.getServerString("RepositoryDataMigrationHandler.MemberIdReplacedWithPrimaryIdentityId");
		String message = NLS.bind(pattern, originalMemberId, primaryIdentityItemId);
		LOGGER.debug(message);
	}
	
	/**
	 * Same record handling as the member import. Fields are taken by position as URL then context
	 * id, and malformed records fail the same way.
	 */
	private void importContextURLMapping(DataInputStream inputStream) throws TeamRepositoryException {
		try {
			for (;;) {
				String value = inputStream.readUTF();
				if (value.startsWith(END_CONTEXT_URL_MAPPING)) {
					break;
				}

				String contextURLAndId = value.substring(0, value
						.indexOf(NEWLINE));
				StringTokenizer tokenizer = new StringTokenizer(
						contextURLAndId, COMMA);
				String contextURL = tokenizer.nextToken();
				String contextId = tokenizer.nextToken();

				writeContextURLMapping(contextURL, contextId);
			}
		} catch (IOException e) {
			throw new TeamRepositoryException(
					"Error reading context URL mapping information from tar", e);
		}
	}

	/**
	 * One runInTransaction call per mapping row.
	 */
	private void writeContextURLMapping(final String contextURL, final String contextId) throws TeamRepositoryException {
		IInternalTransactionService internalTransactionService =  getInternalTransactionService();
		
		internalTransactionService.runInTransaction(false, new ConnectionRunnable() {
			public void run(Connection connection) throws TeamRepositoryException {
				doWriteContextURLMapping(connection, contextURL, contextId);
			}
		});
	}
	
	/**
	 * Only the context id is parsed as a UUID; the URL is inserted as the exported string.
	 */
	private void doWriteContextURLMapping(Connection connection, String contextURL, String contextIdAsString) throws TeamRepositoryException {
		UUID contextId = UUID.valueOf(contextIdAsString);

		IRowReceiver rowReceiver = IRowReceiver.Locator.getRowReceiver(connection, getMediatorDependencies()); 
		IRow row = new ContextURLMappingInserter(contextURL, contextId);
		rowReceiver.receiveInsert(row);
	}
	
	/**
	 * Each row must hold three comma-separated fields, read as context, subcontext and owning
	 * context.
	 */
	private void importSubcontexts(DataInputStream inputStream) throws TeamRepositoryException {
		try {
			for (;;) {
				String value = inputStream.readUTF();
				if (value.startsWith(END_SUBCONTEXTS)) {
					break;
				}

				String contextAndMemberId = value.substring(0, value
						.indexOf(NEWLINE));
				StringTokenizer tokenizer = new StringTokenizer(
						contextAndMemberId, COMMA);
				String contextId = tokenizer.nextToken();
				String subcontextId = tokenizer.nextToken();
				String owningContextId = tokenizer.nextToken();

				writeSubcontext(contextId, subcontextId, owningContextId);
			}
		} catch (IOException e) {
			throw new TeamRepositoryException(
					"Error reading subcontext information from tar", e);
		}
	}
	
	private void writeSubcontext(final String contextId, final String subcontextId, final String owningContextId) throws TeamRepositoryException {
		IInternalTransactionService internalTransactionService =  getInternalTransactionService();
		
		internalTransactionService.runInTransaction(false, new ConnectionRunnable() {
			public void run(Connection connection) throws TeamRepositoryException {
				doWriteSubcontext(connection, contextId, subcontextId, owningContextId);
			}
		});
	}

	/**
	 * All three ids go through UUID.valueOf before the SubContextMembersInserter row is built.
	 */
	private void doWriteSubcontext(Connection connection, String contextIdAsString, String subcontextIdAsString, String owningContextIdAsString) throws TeamRepositoryException {
		UUID contextId = UUID.valueOf(contextIdAsString);
		UUID subcontextId = UUID.valueOf(subcontextIdAsString);
		UUID owningContextId = UUID.valueOf(owningContextIdAsString);

		IRowReceiver rowReceiver = IRowReceiver.Locator.getRowReceiver(connection, getMediatorDependencies()); 
		IRow row = new SubContextMembersInserter(contextId, subcontextId, owningContextId);
		rowReceiver.receiveInsert(row);
	}

	/**
	 * Expects table blocks until the end marker. Any other record here aborts the import with a
	 * TeamRepositoryException that shows that record. The text between "%START " and the newline
	 * is passed on, e.g. "%START ns@Widget\n" gives "ns@Widget".
	 */
	private void importVersionTables(DataInputStream inputStream) throws TeamRepositoryException {
		JazzLog versionTableLogger = JazzLog.getLog(RepositoryDataMigrationHandler.class.getName()+".versionTables");

		try {
			for (;;) {
				String value = inputStream.readUTF();
				if (value.startsWith(END_VERSION_TABLES)) {
					break;
				} else if (!value.startsWith(START_VERSION_TABLE)) {
					throw new TeamRepositoryException("Error reading version table data.  Expected start of new table, but got " + value);
				}
				String eClassName = value.substring(START_VERSION_TABLE.length(), value.indexOf(NEWLINE));
				importVersionTable(inputStream, eClassName, versionTableLogger);
			}
		} catch (IOException e) {
			throw new TeamRepositoryException("Error reading subcontext information from tar", e);
		}
	}

	/**
	 * Resolves the target table before opening the transaction. It then reads every row of one
	 * block inside a single runInTransaction call and inserts them through one row receiver.
	 * Stream reads happen inside the transaction, and an IOException there is rethrown from inside
	 * the runnable as TeamRepositoryException.
	 */
	private void importVersionTable(final DataInputStream inputStream, String eClassName, final JazzLog versionTableLogger) throws TeamRepositoryException {
		versionTableLogger.debug("Importing data for version table {0}", new Object[] { eClassName });

		final int[] countHolder = new int[1];
		final Table versionTable = getVersionTable(eClassName);
		IInternalTransactionService internalTransactionService =  getInternalTransactionService();
		
		internalTransactionService.runInTransaction(false, new ConnectionRunnable() {
			public void run(Connection connection) throws TeamRepositoryException {
				IRowReceiver rowReceiver = IRowReceiver.Locator.getRowReceiver(connection, getMediatorDependencies()); 
				int count = 0;
				for (;;) {
					String value;
					try {
						value = inputStream.readUTF();
					} catch (IOException e) {
						throw new TeamRepositoryException(e);
					}
					if (value.startsWith(END_VERSION_TABLE)) {
						break;
					}
					String versionRowInfo = value.substring(0, value.indexOf(NEWLINE));

					StringTokenizer tokenizer = new StringTokenizer(versionRowInfo, COMMA);
					String itemIdString = tokenizer.nextToken();
					String stateIdString = tokenizer.nextToken();
					// The third field is the exported CONFIG_ID value. It is held here as
					// contextId and passed in that position to InsertVersionRow.
					String contextIdString = tokenizer.nextToken();
					String isCurrentString = tokenizer.nextToken();
					String createdString = tokenizer.nextToken();
					
					UUID itemId = UUID.valueOf(itemIdString);
					UUID stateId = UUID.valueOf(stateIdString);
					UUID contextId = UUID.valueOf(contextIdString);
					// Boolean.valueOf gives true only for "true", ignoring case. Timestamp.valueOf
					// needs the escape format that Timestamp.toString produced on export.
					boolean isCurrent = Boolean.valueOf(isCurrentString).booleanValue();
					Timestamp created = Timestamp.valueOf(createdString);
					writeVersionRow(rowReceiver, versionTable, itemId, stateId, contextId, isCurrent, created);
					count++;
				}
				countHolder[0] = count;
			}
		});
		versionTableLogger.debug("Finished importing data for version table {0}, processed {1} items", new Object[] { eClassName, countHolder[0] });
	}

	/**
	 * Splits "ns@Widget" on '@' into package "ns" and class "Widget", looks the class up in that
	 * package, and returns its version table. If the classifier is not an EClass, or the class has
	 * no version table, the import stops with TeamRepositoryException.
	 */
	private Table getVersionTable(String qualifiedClassName) throws TeamRepositoryException {
		StringTokenizer st = new StringTokenizer(qualifiedClassName, "@");
		String packageName = st.nextToken();
		String eClassName = st.nextToken();
		
		EClassifier eClassifier = getComponentService().getPackage(packageName).getEClassifier(eClassName);
		if (!(eClassifier instanceof EClass)) {
			throw new TeamRepositoryException("Unexpected version data found during import for class " + qualifiedClassName);
		}
		
		ItemTableMap classMap = getMappingService().getTableMapForEClass((EClass)eClassifier);
		Table versionTable = classMap.getVersionTable();

		if (versionTable == null) {
			throw new TeamRepositoryException("Unexpected version data found during import for class " + qualifiedClassName);
		}
		
		return versionTable;
	}
	
	/**
	 * Each version row becomes an InsertVersionRow for the resolved table, passed to the receiver
	 * shared across the block.
	 */
	private void writeVersionRow(IRowReceiver rowReceiver, Table versionTable, UUID itemId, UUID stateId, UUID contextId, boolean isCurrent, Timestamp created) throws TeamRepositoryException {
		IRow row = new InsertVersionRow(versionTable, itemId, stateId, contextId, isCurrent, created);
		rowReceiver.receiveInsert(row);
	}

	private void storeEndOfFileMarker(DataOutputStream outputStream)
			throws TeamRepositoryException {
		// Written without a newline, which is why importData compares the terminator with equals.
		storeStringToOutputStream(outputStream, HASH);
	}

	/**
	 * writeUTF writes a two-byte length and then the modified UTF-8 text. It throws
	 * UTFDataFormatException when the text exceeds 65535 encoded bytes, and any exception here
	 * becomes TeamRepositoryException.
	 */
	private void storeStringToOutputStream(
			DataOutputStream dataOutputStream, String value)
			throws TeamRepositoryException {
		try {
			dataOutputStream.writeUTF(value);
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Prepare the specified query and set its parameters.
	 * 
	 * @param conn
	 * @param sqlQuery
	 * @param nonNullParameters
	 * @return PreparedStatement
	 * @throws InternalRepositoryException
	 */
	private PreparedStatement prepareQuery(Connection conn, String sqlQuery, Object [] nonNullParameters) throws InternalRepositoryException {
		// Parameters are bound with 1-based JDBC indexes, so array element i-1 goes to index i.
		// Every caller in this class passes an empty array, so the loop body never runs.
		PreparedStatement ps;
		try {
			ps = conn.prepareStatement(sqlQuery);
		}
		catch (SQLException e) {
			// Preparation failed, so there is no statement to close yet.
			String message = NLS.bind("Error preparing query {0}", sqlQuery);
			throw TeamRepositoryExceptionHelper.wrapInternalException(message, e);
		}

		if (nonNullParameters != null) {
			int i = 0;
			try {
				for (i = 1; i <= nonNullParameters.length; i++) {
					Object parameter = nonNullParameters[i - 1];
					ps.setObject(i, parameter);
				}
			}
			catch (SQLException e) {
				// On a binding failure the statement is closed first, and the message names the
				// index that failed.
				closePreparedStatement(ps);
				String message = NLS.bind("Error setting parameter {0} in query {1}", Integer.valueOf(i), sqlQuery);
				throw TeamRepositoryExceptionHelper.wrapInternalException(message, e);
			}
		}

		return ps;
	}


	/**
	 * Builds the error text from a message line, the SQL statement, and one "  parameter[i] =
	 * value" line per parameter. With the empty arrays used here, only the statement is appended.
	 */
	private String handleException(String query, Object[] parameters) {
		StringBuilder sb = new StringBuilder();

		sb.append(Messages.getServerString("Error fetching context members"));
		sb.append(NEWLINE);

		sb.append("SQL Statement = "); //$NON-NLS-1$
		sb.append(query);

		for (int i = 0; i < parameters.length; i++) {
			Object object = parameters[i];
			sb.append(NEWLINE);
			sb.append("  parameter[");  //$NON-NLS-1$
			sb.append(i);
			sb.append("] = "); //$NON-NLS-1$
			sb.append(object);
		}

		return sb.toString();
	}
	
	/**
	 * Close the result set. Do not throw exceptions.
	 * 
	 * @param rs
	 */
	private void closeResultSet(ResultSet rs) {
		// Null is accepted because the result set stays null when executeQuery itself throws. A
		// close failure is swallowed.
		if (rs != null) {
			try {
				rs.close();
			}
			catch (SQLException e) {
				rs = null;
			}
		}
	}
	
	/**
	 * Close the prepared statement. Do not throw exceptions.
	 */
	private void closePreparedStatement(PreparedStatement ps) {
		// Null is accepted, and close errors are swallowed so they cannot replace an exception
		// already leaving the caller's try block.
		if (ps != null) {
			try {
				ps.close();
			}
			catch (SQLException e) {
				ps = null;
			}
		}
	}
	
	private RepositoryQueryRewriter getQueryRewriter() throws TeamRepositoryException {
		// The rewriter turns the braced placeholders in the three section queries into physical
		// names.
		return getMediatorDependencies().getQueryRewriter();
	}
	
	/**
	 * Both the export query rewriter and the import row receivers come from these dependencies,
	 * looked up through getService on every call.
	 */
	private MediatorDependencies getMediatorDependencies() throws InternalRepositoryException {
		return getService(IComponentMetadataProviderManagerService.class).getMediatorDependencies();
	}
		
	/**
	 * Like the accessors below, it calls the inherited getService each time instead of keeping a
	 * field.
	 */
	private IInternalTransactionService getInternalTransactionService() {
		return getService(IInternalTransactionService.class);
	}

	private IContributorIdentityMappingService getContributorIdentityMappingService() {
		return getService(IContributorIdentityMappingService.class);
	}

	private IComponentService getComponentService() {
		return getService(IComponentService.class);
	}
	
	private IMappingService getMappingService() {
		return getService(IMappingService.class);
	}	
}
