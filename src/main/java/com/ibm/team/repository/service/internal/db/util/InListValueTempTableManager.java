package com.ibm.team.repository.service.internal.db.util;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.common.internal.queryast.InList;
import com.ibm.team.repository.common.query.ast.IInListValueSource;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.db.provider.IDbProvider.IN_LIST_SOURCE_TYPE;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;

/**
 * Holds the values of the large in-lists of a query in temporary tables. A
 * large in-list reads its values from a value source when the query runs; the
 * SQL generator then tests the values in the table (its INPUT_ARG_COL column)
 * that {@link #get(IInListValueSource)} names, in place of an inline list.
 * {@link #build(Connection)} makes and fills the tables, {@link #drop(Connection)}
 * removes them again, both on the connection the query runs on.
 */
public class InListValueTempTableManager {

	private final IDbProvider provider;
	private final List<IInListValueSource> sources = new ArrayList<IInListValueSource>();
	private final Map<IInListValueSource, String> tables = new LinkedHashMap<IInListValueSource, String>();
	private boolean prepared = false;
	private boolean cleanupOnReset = false;

	/**
	 * @param query the query whose large in-lists get temp tables
	 * @param provider the provider of the database the query runs on
	 */
	public InListValueTempTableManager(AstQuery query, IDbProvider provider) {
		this.provider = provider;
		for (Iterator<EObject> it = query.eAllContents(); it.hasNext();) {
			EObject each = it.next();
			if (each instanceof InList) {
				IInListValueSource source = ((InList) each).getInputValueSource();
				if (source != null && !sources.contains(source)) {
					sources.add(source);
				}
			}
		}
	}

	/**
	 * Reads every value source of the query and fills a temp table with its
	 * values. Does nothing for a query without large in-lists.
	 */
	public void build(Connection conn) throws TeamRepositoryException {
		if (sources.isEmpty()) {
			return;
		}
		try {
			if (!prepared) {
				cleanupOnReset = provider.prepareConnectionForLargeInListValueTempTable(conn);
				prepared = true;
			}
			for (IInListValueSource source : sources) {
				if (tables.containsKey(source)) {
					continue;
				}
				List<Object> values = readAll(source);
				IN_LIST_SOURCE_TYPE type = typeOf(values);
				String tableName = provider.newLargeInListValueTempTable(type, values.size(), conn);
				tables.put(source, tableName);
				insert(conn, tableName, type, values);
			}
		} catch (SQLException e) {
			throw new InternalRepositoryException(e);
		}
	}

	/**
	 * Drops the temp tables made by {@link #build(Connection)} and gives the
	 * connection back its state.
	 */
	public void drop(Connection conn) throws TeamRepositoryException {
		try {
			for (String tableName : tables.values()) {
				provider.dropTempTable(tableName, conn);
			}
		} finally {
			tables.clear();
			if (prepared) {
				prepared = false;
				try {
					provider.resetConnectionForLargeInListValueTempTable(conn, cleanupOnReset);
				} catch (SQLException e) {
					throw new InternalRepositoryException(e);
				}
			}
		}
	}

	/**
	 * @return the name of the temp table that holds the values of the source,
	 *         or null when none was built for it
	 */
	public String get(IInListValueSource source) {
		return tables.get(source);
	}

	/**
	 * @return the built temp tables, by the value source whose values they hold
	 */
	public Map<IInListValueSource, String> tables() {
		return Collections.unmodifiableMap(tables);
	}

	private static List<Object> readAll(IInListValueSource source) throws TeamRepositoryException {
		List<Object> values = new ArrayList<Object>();
		while (source.hasNext()) {
			values.add(source.next());
		}
		return values;
	}

	private static IN_LIST_SOURCE_TYPE typeOf(List<Object> values) {
		for (Object each : values) {
			if (each instanceof UUID) {
				return IN_LIST_SOURCE_TYPE.UUID;
			}
			if (each instanceof Number) {
				return IN_LIST_SOURCE_TYPE.INT;
			}
			if (each != null) {
				return IN_LIST_SOURCE_TYPE.STRING;
			}
		}
		return IN_LIST_SOURCE_TYPE.STRING;
	}

	private void insert(Connection conn, String tableName, IN_LIST_SOURCE_TYPE type, List<Object> values) throws SQLException {
		if (values.isEmpty()) {
			return;
		}
		PreparedStatement ps = conn.prepareStatement(provider.createInsertForInLargeListTempTable(tableName));
		try {
			for (Object each : values) {
				if (type == IN_LIST_SOURCE_TYPE.INT) {
					ps.setInt(1, ((Number) each).intValue());
				} else if (type == IN_LIST_SOURCE_TYPE.UUID) {
					ps.setString(1, ((UUID) each).getUuidValue());
				} else {
					ps.setString(1, (String) each);
				}
				ps.addBatch();
			}
			ps.executeBatch();
		} finally {
			ps.close();
		}
	}
}
