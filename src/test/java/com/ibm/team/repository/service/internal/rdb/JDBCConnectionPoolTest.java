package com.ibm.team.repository.service.internal.rdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;
import org.mockito.AdditionalAnswers;

import com.ibm.team.repository.service.db.provider.IDbProvider;

/**
 * The pool of db.type JDBC: the connection factory opens a connection through the provider and
 * wraps it; the pool hands it out, rolls back what was not committed when it comes back, and hands
 * the same connection out again. Here over an in-memory Derby database.
 */
public class JDBCConnectionPoolTest {

	private static final String LOCATION = "memory:jdbcpool;create=true"; //$NON-NLS-1$

	@Test
	public void pooledConnectionIsRolledBackOnReleaseAndReused() throws Exception {
		IDbProvider provider = mock(IDbProvider.class);
		when(provider.getConnection(LOCATION)).thenAnswer(invocation -> DriverManager.getConnection("jdbc:derby:" + LOCATION)); //$NON-NLS-1$
		when(provider.getLoggableDatabaseLocation(anyString())).thenAnswer(AdditionalAnswers.returnsFirstArg());
		JDBCConnectionPool pool = new JDBCConnectionPool(new ConnectionFactory(provider, LOCATION), 1, 1000, provider);

		Connection connection = pool.getConnection();
		connection.setAutoCommit(false);
		Statement statement = connection.createStatement();
		statement.execute("CREATE TABLE T (N INT)"); //$NON-NLS-1$
		statement.execute("INSERT INTO T VALUES (1)"); //$NON-NLS-1$
		connection.commit();
		// not committed, and the statement is left open: both are the pool's to clean up
		statement.execute("INSERT INTO T VALUES (2)"); //$NON-NLS-1$
		pool.releaseConnection(connection);

		Connection again = pool.getConnection();
		assertSame(connection, again);
		assertTrue(again.getAutoCommit());
		try (Statement count = again.createStatement(); ResultSet result = count.executeQuery("SELECT COUNT(*) FROM T")) { //$NON-NLS-1$
			result.next();
			assertEquals(1, result.getInt(1));
		}
		pool.releaseConnection(again);

		pool.close();
		assertTrue(connection.isClosed());
	}
}
