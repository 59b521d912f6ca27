package com.ibm.team.repository.service.internal.rdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.Context;

import org.apache.derby.jdbc.EmbeddedDataSource;
import org.junit.Test;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.jndi.IJNDIService;

/**
 * Work run in a new connection is committed when it returns and rolled back when it throws; the
 * work it calls joins its connection. The pool is the data source pool of a J2EE server, here over
 * an in-memory Derby database.
 */
public class ConnectionPoolServiceTest {

	@Test
	public void newConnectionCommitsOrRollsBackAndIsJoined() throws Exception {
		final ConnectionPoolService service = service("cps"); //$NON-NLS-1$
		service.withNewConnection(new IConnectionRunnable<Object>() {
			public Object run(final Connection connection) throws TeamRepositoryException {
				execute(connection, "CREATE TABLE T (N INT)"); //$NON-NLS-1$
				execute(connection, "INSERT INTO T VALUES (1)"); //$NON-NLS-1$
				// the work it calls runs on the same connection
				service.withCurrentConnection(new IConnectionRunnable<Object>() {
					public Object run(Connection joined) {
						assertSame(connection, joined);
						return null;
					}
				});
				return null;
			}
		});
		try {
			service.withNewConnection(new IConnectionRunnable<Object>() {
				public Object run(Connection connection) throws TeamRepositoryException {
					execute(connection, "INSERT INTO T VALUES (2)"); //$NON-NLS-1$
					throw new TeamRepositoryException("failed"); //$NON-NLS-1$
				}
			});
			fail();
		} catch (TeamRepositoryException expected) {
			// the insert is rolled back
		}
		int rows = service.withCurrentConnection(new IConnectionRunnable<Integer>() {
			public Integer run(Connection connection) throws TeamRepositoryException {
				try (Statement statement = connection.createStatement();
						ResultSet result = statement.executeQuery("SELECT COUNT(*) FROM T")) { //$NON-NLS-1$
					result.next();
					return result.getInt(1);
				} catch (SQLException e) {
					throw new TeamRepositoryException(e);
				}
			}
		});
		assertEquals(1, rows);
	}

	private static void execute(Connection connection, String sql) throws TeamRepositoryException {
		try (Statement statement = connection.createStatement()) {
			statement.execute(sql);
		} catch (SQLException e) {
			throw new TeamRepositoryException(e);
		}
	}

	private static ConnectionPoolService service(String database) throws Exception {
		EmbeddedDataSource dataSource = new EmbeddedDataSource();
		dataSource.setDatabaseName("memory:" + database); //$NON-NLS-1$
		dataSource.setCreateDatabase("create"); //$NON-NLS-1$
		Context context = mock(Context.class);
		when(context.lookup("jdbc/repository")).thenReturn(dataSource); //$NON-NLS-1$
		IJNDIService jndi = mock(IJNDIService.class);
		when(jndi.getInitialContext()).thenReturn(context);
		final IConnectionPool pool = new DataSourceConnectionPool("jdbc/repository", jndi); //$NON-NLS-1$
		// the pool that activate builds for db.type J2EE; activation itself needs the service registry
		return new ConnectionPoolService() {
			@Override
			public IConnectionPool getConnectionPool() {
				return pool;
			}
		};
	}
}
