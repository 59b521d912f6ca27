/*
 * Streams the contexts of a set of items as an HTTP entity body. The constructor collects the
 * distinct non-public context UUIDs of the items. writeTo then writes three sections in a fixed
 * order: context members, context URL mappings and subcontexts. It ends with a lone "#". Each
 * section sits between its BEGIN/END markers and is read through its own runInTransaction call.
 * Every marker and record is a separate writeUTF string ending in a newline, with fields separated
 * by commas. All queries take their IN-list length and their bound values from the same contextIds
 * set, which is never changed after construction.
 */
package com.ibm.team.serversplit.service.internal;

import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.service.TeamRepositoryExceptionHelper;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.MediatorDependencies;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.rdb.ConnectionRunnable;
import com.ibm.team.serversplit.common.dto.ItemDTO;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.entity.ContentProducer;

@SuppressWarnings("nls")
public class ContextTablesContentProducer implements ContentProducer {

	public static final String COMMA = ","; //$NON-NLS-1$
	public static final String NEWLINE = "\n"; //$NON-NLS-1$

	public static final String HASH = "#"; //$NON-NLS-1$
	/**
	 * Markers are written through storeSingleLine, so each goes out as one writeUTF string such as
	 * "#BEGIN_CONTEXT_MEMBERS#\n".
	 */
	public static final String BEGIN_CONTEXT_MEMBERS = HASH + "BEGIN_CONTEXT_MEMBERS" + HASH; //$NON-NLS-1$
	public static final String END_CONTEXT_MEMBERS = HASH + "END_CONTEXT_MEMBERS" + HASH; //$NON-NLS-1$

	public static final String BEGIN_CONTEXT_URL_MAPPING = HASH + "BEGIN_CONTEXT_URL_MAPPING" + HASH; //$NON-NLS-1$
	public static final String END_CONTEXT_URL_MAPPING = HASH + "END_CONTEXT_URL_MAPPING" + HASH; //$NON-NLS-1$

	public static final String BEGIN_SUBCONTEXTS = HASH + "BEGIN_SUBCONTEXTS" + HASH; //$NON-NLS-1$
	public static final String END_SUBCONTEXTS = HASH + "END_SUBCONTEXTS" + HASH; //$NON-NLS-1$

	/**
	 * Names in braces pass through the repository query rewriter before the statement is prepared;
	 * getQueryWithInClause appends the WHERE ... IN clause.
	 */
	private static final String SUBCONTEXTS_QUERY = "select {CONTEXT_UUID}, {SUBCONTEXT_UUID}, {OWNING_CONTEXT_UUID}, {REVISION_NUMBER} from {REPOSITORY.CONTEXT_SUBCONTEXTS} "; //$NON-NLS-1$
	private static final String CONTEXT_URL_MAPPING_QUERY = "select {CONTEXT_URL}, {CONTEXT_UUID} from {REPOSITORY.CONTEXT_URL_MAPPING} "; //$NON-NLS-1$
	private static final String CONTEXT_UUID = "{CONTEXT_UUID}"; //$NON-NLS-1$

	/**
	 * The public context is removed from contextIds, and rows made up only of this UUID are
	 * skipped when records are written.
	 */
	private static final String PUBLIC_CONTEXT = IContext.PUBLIC.getUuidValue();

	private static final Log LOGGER = LogFactory.getLog(ContextTablesContentProducer.class);

	private final IInternalTransactionService transactionService;
	private final IComponentMetadataProviderManagerService componentMetadataProviderManagerService;
	/**
	 * Filled only in the constructor; a HashSet, so duplicate contexts collapse to one entry and
	 * the IN-list length counts distinct contexts.
	 */
	private final Set<String> contextIds;


	/**
	 * Builds a UNION of two selects. The first gives the members of subcontexts whose parent is
	 * one of the contexts; the second gives the direct members of those contexts. Each IN list
	 * gets one placeholder per context, so 3 ids give "in (?,?,?)" twice and need 6 bound values.
	 * One "?" is always written, so the set must not be empty.
	 */
	private String getQueryToFetchContextMembers() {
		StringBuilder query = new StringBuilder();
		// Members of the subcontexts of the given contexts, plus the direct members of the given contexts
		query.append(
				"SELECT {X.CONTEXT_UUID}, {X.MEMBER_UUID} FROM {REPOSITORY.CONTEXT_MEMBERS X} JOIN {REPOSITORY.CONTEXT_SUBCONTEXTS Y} ON {X.CONTEXT_UUID} = {Y.SUBCONTEXT_UUID} "); //$NON-NLS-1$
		query.append(" WHERE {Y.CONTEXT_UUID} in (?"); //$NON-NLS-1$
		for (int i = 1; i < contextIds.size(); i++) {
			query.append(",?"); //$NON-NLS-1$
		}
		query.append(") UNION SELECT {Z.CONTEXT_UUID}, {Z.MEMBER_UUID} FROM {REPOSITORY.CONTEXT_MEMBERS Z} WHERE {Z.CONTEXT_UUID} in (?"); //$NON-NLS-1$
		for (int i = 1; i < contextIds.size(); i++) {
			query.append(",?"); //$NON-NLS-1$
		}
		query.append(")"); //$NON-NLS-1$
		return query.toString();
	}

	public ContextTablesContentProducer(ItemDTO[] items, 
			IInternalTransactionService transactionService,
			IComponentMetadataProviderManagerService componentMetadataProviderManagerService) {
		this.transactionService = transactionService;
		this.componentMetadataProviderManagerService = componentMetadataProviderManagerService;
		this.contextIds = new HashSet<String>();
		// Items must be non-null, since the array is iterated directly.
		filterContextIds(items);
	}

	@Override
	public void writeTo(final OutputStream outputStream) throws IOException {
		DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
		try {
			/*
			 * Method calls to write out context tables.
			 */
			exportContextMembers(dataOutputStream);
			// The order members, URL mappings, subcontexts is the order the sections appear in the
			// stream.
			exportContextURLMapping(dataOutputStream);
			exportSubcontexts(dataOutputStream);
			/*
			 * Write a hash (#) to signify end of context data.
			 */
			dataOutputStream.writeUTF(HASH);
		} catch (TeamRepositoryException te) {
			// The failure is only logged, so writeTo returns normally. The body then stops at the
			// failed section, without its END marker or the closing "#".
			LOGGER.error("Exception occured: ", te); //$NON-NLS-1$
		}
	}

	/**
	 * Example: items whose contexts are A, A, public and null leave contextIds as {A}. Null ids
	 * are skipped, the duplicate collapses and the public id is removed after the loop.
	 */
	private void filterContextIds(ItemDTO[] items) {
		/*
		 * Only the contexts of the items which are passed in are exported;
		 * the public context is excluded.
		 */
		for(ItemDTO itemDTO : items) {
			UUID contextId = itemDTO.getItem().getContextId();
			if(contextId == null) {
				continue;
			}
			// Reads the same context id as the null check above, which has already ruled out null
			// here.
			contextIds.add(itemDTO.getItem().getContextId().getUuidValue());
		}
		contextIds.remove(PUBLIC_CONTEXT);
	}

	private void exportContextMembers(final DataOutputStream outputStream) throws TeamRepositoryException {
		// The markers are written outside the transaction, so the BEGIN/END pair appears even when
		// the set is empty or no rows match.
		storeSingleLine(outputStream, BEGIN_CONTEXT_MEMBERS);

		transactionService.runInTransaction(true, new ConnectionRunnable() {

			@Override
			public void run(Connection connection) throws TeamRepositoryException {
				doExportContextMembers(connection, outputStream);
			}

		});
		storeSingleLine(outputStream, END_CONTEXT_MEMBERS);
	}

	private void doExportContextMembers(Connection connection, DataOutputStream outputStream) throws TeamRepositoryException {
		// Skips the query for an empty set, because the generated SQL would still contain one
		// placeholder with nothing bound to it.
		if (contextIds.size() <= 0) {
			return;
		}

		String query = getQueryRewriter().rewriteQuery(getQueryToFetchContextMembers());
		List<String> params = new ArrayList<String>();
		params.addAll(contextIds);
		// The set is added twice, once for each IN list. Both copies come from the same unchanged
		// set, so they follow the same iteration order as the placeholders.
		params.addAll(contextIds);
		Object[] parameters = params.toArray();

		PreparedStatement ps = prepareQuery(connection, query, parameters);
		ResultSet rs = null;
		try {
			rs = ps.executeQuery();
			if (rs != null)
				while (rs.next()) {
					String contextId = rs.getString(1);
					String memberUUID = rs.getString(2);
					addContextMemberInfoToStream(outputStream, contextId, memberUUID);
				}
		} catch (Exception e) {
			String exceptionMessage = handleException(query, parameters);
			throw new InternalRepositoryException(exceptionMessage, e);
		} finally {
			closeResultSet(rs);
			closePreparedStatement(ps);
		}
	}

	private void addContextMemberInfoToStream(DataOutputStream outputStream, String userContext, String memberUUID)
			throws IOException {
		// Drops only the row where both context and member are the public context.
		if (userContext.equals(PUBLIC_CONTEXT) && memberUUID.equals(PUBLIC_CONTEXT)) {
			return;
		}

		// The capacity is only a starting size; longer UUIDs still fit. writeUTF fails if a
		// record's encoded form exceeds 65535 bytes.
		StringBuffer buffer = new StringBuffer(55);
		buffer.append(userContext);
		buffer.append(COMMA);
		buffer.append(memberUUID);
		buffer.append(NEWLINE);
		outputStream.writeUTF(buffer.toString());
	}

	private void exportContextURLMapping(final DataOutputStream outputStream) throws TeamRepositoryException {
		storeSingleLine(outputStream, BEGIN_CONTEXT_URL_MAPPING);

		transactionService.runInTransaction(true, new ConnectionRunnable() {

			@Override
			public void run(Connection connection) throws TeamRepositoryException {
				doExportContextURLMapping(connection, outputStream);
			}

		});

		storeSingleLine(outputStream, END_CONTEXT_URL_MAPPING);
	}

	private void doExportContextURLMapping(Connection connection, DataOutputStream outputStream) throws TeamRepositoryException {
		if (contextIds.size() <= 0) {
			return;
		}

		// With two contexts this becomes "... from {REPOSITORY.CONTEXT_URL_MAPPING} WHERE
		// {CONTEXT_UUID} in (?,?)" before it is rewritten.
		String query = getQueryRewriter().rewriteQuery(getQueryWithInClause(CONTEXT_URL_MAPPING_QUERY, CONTEXT_UUID));
		Object[] parameters = contextIds.toArray();
		PreparedStatement ps = prepareQuery(connection, query, parameters);
		ResultSet rs = null;
		try {
			rs = ps.executeQuery();
			if (rs != null)
				while (rs.next()) {
					String contextURL = rs.getString(1);
					String contextId = rs.getString(2);
					addContextURLMappingInfoToStream(outputStream, contextURL, contextId);
				}
		} catch (Exception e) {
			String exceptionMessage = handleException(query, parameters);
			throw new InternalRepositoryException(exceptionMessage, e);
		} finally {
			closeResultSet(rs);
			closePreparedStatement(ps);
		}
	}

	private void addContextURLMappingInfoToStream(DataOutputStream outputStream, String contextURL, String contextId) throws IOException {
		// Exclude public context id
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

	private void exportSubcontexts(final DataOutputStream outputStream) throws TeamRepositoryException {
		storeSingleLine(outputStream, BEGIN_SUBCONTEXTS);

		transactionService.runInTransaction(true, new ConnectionRunnable() {

			@Override
			public void run(Connection connection) throws TeamRepositoryException {
				doExportSubcontexts(connection, outputStream);
			}

		});
		storeSingleLine(outputStream, END_SUBCONTEXTS);
	}

	private void doExportSubcontexts(Connection connection, DataOutputStream outputStream) throws TeamRepositoryException {
		if (contextIds.size() <= 0) {
			return;
		}

		String query = getQueryRewriter().rewriteQuery(getQueryWithInClause(SUBCONTEXTS_QUERY, CONTEXT_UUID));
		Object[] parameters = contextIds.toArray();
		PreparedStatement ps = prepareQuery(connection, query, parameters);
		ResultSet rs = null;
		try {
			rs = ps.executeQuery();
			if (rs != null)
				while (rs.next()) {
					String contextId = rs.getString(1);
					String subcontextId = rs.getString(2);
					String owningContextId = rs.getString(3);
					// The revision is appended as decimal text. A row gives a record such as
					// "c,s,o,3\n".
					int revisionNumber = rs.getInt(4);
					addSubcontextInfoToStream(outputStream, contextId, subcontextId, owningContextId, revisionNumber);
				}
		} catch (SQLException e) {
			String exceptionMessage = handleException(query, parameters);
			throw TeamRepositoryExceptionHelper.wrapInternalException(exceptionMessage, e);
		} catch (IOException e) {
			String exceptionMessage = handleException(query, parameters);
			throw new InternalRepositoryException(exceptionMessage, e);
		} finally {
			closeResultSet(rs);
			closePreparedStatement(ps);
		}
	}

	private void addSubcontextInfoToStream(DataOutputStream outputStream, String contextId, String subcontextId, String owningContextId,
			int revisionNumber) throws IOException {

		// Exclude public context id
		if (contextId.equals(PUBLIC_CONTEXT) && subcontextId.equals(PUBLIC_CONTEXT) && owningContextId.equals(PUBLIC_CONTEXT)) {
			return;
		}

		StringBuffer buffer = new StringBuffer(78);
		buffer.append(contextId);
		buffer.append(COMMA);
		buffer.append(subcontextId);
		buffer.append(COMMA);
		buffer.append(owningContextId);
		buffer.append(COMMA);
		buffer.append(revisionNumber);
		buffer.append(NEWLINE);
		outputStream.writeUTF(buffer.toString());
	}

	/**
	 * Appends " WHERE key in (?" plus ",?" for each further context. For example, 1 context gives
	 * "in (?)" and 4 give "in (?,?,?,?)".
	 */
	private String getQueryWithInClause(String query, String key) {
		StringBuilder sb = new StringBuilder();
		sb.append(query);
		sb.append(new StringBuilder(" WHERE ").append(key).append(" in (?")); //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 1; i < contextIds.size(); i++) {
			sb.append(",?"); //$NON-NLS-1$
		}
		sb.append(")"); //$NON-NLS-1$
		return sb.toString();

	}

	/**
	 * Binds values by JDBC's 1-based index, so array element i-1 goes to placeholder i. If binding
	 * fails, the statement is closed here and the failing index is reported. If preparing fails,
	 * no statement exists to close. A null array returns the statement unbound.
	 */
	private PreparedStatement prepareQuery(Connection conn, String sqlQuery, Object[] nonNullParameters) throws InternalRepositoryException {
		PreparedStatement ps;
		try {
			ps = conn.prepareStatement(sqlQuery);
		} catch (SQLException e1) {
			String message = NLS.bind("Error preparing query {0}", sqlQuery, new Object[0]); //$NON-NLS-1$
			throw TeamRepositoryExceptionHelper.wrapInternalException(message, e1);
		}

		if (nonNullParameters != null) {
			int i = 0;
			try {
				for (i = 1; i <= nonNullParameters.length; i++) {
					Object parameter = nonNullParameters[i - 1];
					ps.setObject(i, parameter);
				}
				return ps;
			} catch (SQLException e) {
				closePreparedStatement(ps);
				String message = NLS.bind("Error setting parameter {0} in query {1}", Integer.valueOf(i), new Object[] { sqlQuery }); //$NON-NLS-1$
				throw TeamRepositoryExceptionHelper.wrapInternalException(message, e);
			}
		}
		return ps;
	}

	/**
	 * Builds the error text only; it throws nothing. All three exports use the same "Error
	 * fetching context members" header, followed by the SQL and one line for each parameter.
	 */
	private String handleException(String query, Object[] parameters) {
		StringBuilder sb = new StringBuilder();
		sb.append(Messages.getServerString("Error fetching context members")).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append("SQL Statement = ").append(query); //$NON-NLS-1$
		for (int i = 0; i < parameters.length; i++) {
			Object object = parameters[i];
			sb.append("\n  parameter[").append(i).append("] = ").append(object); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return sb.toString();
	}

	/**
	 * Adds the newline and writes the result as one writeUTF string; any write failure becomes a
	 * TeamRepositoryException.
	 */
	private void storeSingleLine(DataOutputStream outputStream, String line) throws TeamRepositoryException {
		StringBuffer buffer = new StringBuffer(line);
		buffer.append(NEWLINE);
		storeStringToOutputStream(outputStream, buffer.toString());
	}

	private void storeStringToOutputStream(DataOutputStream dataOutputStream, String value) throws TeamRepositoryException {
		try {
			dataOutputStream.writeUTF(value);
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}

	}

	/**
	 * Close failures are ignored, so cleanup in a finally block does not replace the exception
	 * already in flight.
	 */
	private void closeResultSet(ResultSet rs) {
		if (rs != null)
			try {
				rs.close();
			} catch (SQLException e_ignore) {
				rs = null;
			}
	}

	private void closePreparedStatement(PreparedStatement ps) {
		if (ps != null)
			try {
				ps.close();
			} catch (SQLException e_ignore) {
				ps = null;
			}
	}

	/**
	 * The rewriter is fetched from the mediator dependencies afresh for each query.
	 */
	private RepositoryQueryRewriter getQueryRewriter() throws TeamRepositoryException {
		return getMediatorDependencies().getQueryRewriter();
	}

	private MediatorDependencies getMediatorDependencies() throws InternalRepositoryException {
		return componentMetadataProviderManagerService.getMediatorDependencies();
	}

}
