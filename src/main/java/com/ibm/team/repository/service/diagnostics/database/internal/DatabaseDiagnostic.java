/*
 * Runs a database diagnostic in three steps: check the database version, then the JDBC driver
 * version, and, if both pass, report OK with an HTML summary of the two versions. Each step
 * borrows the current connection through the connection pool service's withCurrentConnection and
 * runs a callback that asks the pool's database provider to do the work. The check methods write
 * ERROR and a localized message into the shared result working copy and return false. That makes
 * executeTest stop before later steps, so the driver is checked only after the database version
 * passes.
 */
package com.ibm.team.repository.service.diagnostics.database.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.diagnostic.AbstractDiagnostic;
import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult;
import com.ibm.team.repository.service.diagnostics.database.internal.nls.Messages;
import com.ibm.team.repository.service.internal.rdb.IConnectionPoolService;
import com.ibm.team.repository.service.internal.rdb.IConnectionRunnable;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;

public class DatabaseDiagnostic extends AbstractDiagnostic {
	/**
	 * Identifier returned by getId.
	 */
	public static final String ID = "com.ibm.team.repository.service.diagnostics.database.internal.databaseDiagnostic";
	
	/**
	 * Keys looked up in the Messages bundle; each pattern is bound with one value through
	 * NLS.bind.
	 */
	private static final String NLS_DB_VERSION = "DatabaseDiagnostic.DbVersion";
	private static final String NLS_FAILED_JDBC_DRIVER_CHECK = "DatabaseDiagnostic.FailedJdbcDriverCheck";
	private static final String NLS_FAILED_VERSION_CHECK = "DatabaseDiagnostic.FailedVersionCheck";
	private static final String NLS_JDBC_VERSION = "DatabaseDiagnostic.JdbcVersion";

	protected void executeTest(IDiagnosticTestResult workingCopy,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// A failing check has already set ERROR status and a description on the working copy, so
		// returning here leaves that error as the final result.
		if (!checkDatabaseVersion(workingCopy)) {
			return;
		}
		
		if (!checkJDBCDriverVersion(workingCopy)) {
			return;
		}
		
		// Status and description are set only once both checks have returned true.
		workingCopy.setStatus("OK"); //$NON-NLS-1$
		workingCopy.setLongStatusDescription(getDatabaseVersionInformation());
	}

	public String getId() {
		return ID;
	}

	private boolean checkDatabaseVersion(final IDiagnosticTestResult workingCopy) throws TeamRepositoryException {
		// The callback returns true or false instead of throwing, so a failed check becomes a
		// recorded result rather than an exception out of the diagnostic.
		Boolean result = (Boolean) getConnectionPoolService().withCurrentConnection(new IConnectionRunnable<Boolean>() {
			public Boolean run(Connection txConnection) throws TeamRepositoryException {
				IDbProvider dbProvider = getConnectionPoolService().getProvider();
				try {
					dbProvider.checkDbVersion(txConnection, true);
				} catch (SQLException e) {
					// Only SQL failures are logged at debug level; repository exceptions are
					// reported without logging.
					getLog().debug(e);
					workingCopy.setStatus("ERROR"); //$NON-NLS-1$
					String pattern = Messages.getClientString(NLS_FAILED_VERSION_CHECK);
					String message = NLS.bind(pattern, e.getMessage());
					workingCopy.setLongStatusDescription(message);
					return false;  				} catch (TeamRepositoryException e) {
					workingCopy.setStatus("ERROR"); //$NON-NLS-1$
					String pattern = Messages.getClientString(NLS_FAILED_VERSION_CHECK);
					String message = NLS.bind(pattern, e.getMessage());
					workingCopy.setLongStatusDescription(message);
					return false;
  				}
				return true;
			}
		});
		
		return result;
	}
	
	/**
	 * Uses the same error handling as the database version check, but binds the exception text
	 * into the driver-specific failure message.
	 */
	private boolean checkJDBCDriverVersion(final IDiagnosticTestResult workingCopy) throws TeamRepositoryException {
		Boolean result = (Boolean) getConnectionPoolService().withCurrentConnection(new IConnectionRunnable<Boolean>() {
			public Boolean run(Connection txConnection) throws TeamRepositoryException {
				IDbProvider dbProvider = getConnectionPoolService().getProvider();
				try {
					dbProvider.checkJDBCDriverVersion(txConnection);
				} catch (SQLException e) {
					getLog().debug(e);
					workingCopy.setStatus("ERROR"); //$NON-NLS-1$
					String pattern = Messages.getClientString(NLS_FAILED_JDBC_DRIVER_CHECK);
					String message = NLS.bind(pattern, e.getMessage());
					workingCopy.setLongStatusDescription(message);
					return false;  				} catch (TeamRepositoryException e) {
					workingCopy.setStatus("ERROR"); //$NON-NLS-1$
					String pattern = Messages.getClientString(NLS_FAILED_JDBC_DRIVER_CHECK);
					String message = NLS.bind(pattern, e.getMessage());
					workingCopy.setLongStatusDescription(message);
					return false;
  				}
				return true;
			}
		});
		
		return result;
	}
	
	/**
	 * Runs after both checks have passed, on its own borrowed connection.
	 */
	private String getDatabaseVersionInformation() throws TeamRepositoryException {
		String result = (String) getConnectionPoolService().withCurrentConnection(new IConnectionRunnable<String>() {
			public String run(Connection txConnection) throws TeamRepositoryException {
				try {
					return buildDatabaseVersionString(txConnection);
				} catch (SQLException e) {
					// run can only throw TeamRepositoryException, so SQL errors are wrapped. They
					// then leave executeTest as exceptions rather than as an ERROR status.
					throw new TeamRepositoryException(e);
				}
			}
		});
		
		return result;
	}
	
	/**
	 * Builds "<div>" + database message + "<br/>" + driver message + "</div>". For example, the
	 * messages "DB 10" and "Driver 4" give "<div>DB 10<br/>Driver 4</div>".
	 */
	private String buildDatabaseVersionString(Connection txConnection) throws TeamRepositoryException, SQLException {
		IDbProvider dbProvider = getConnectionPoolService().getProvider();
		// 1000 is only the starting buffer size; the writer grows if the text is longer.
		StringWriter sw = new StringWriter(1000);
		sw.append("<div>"); //$NON-NLS-1$
		String dbPattern = Messages.getClientString(NLS_DB_VERSION);
		String dbMessage = NLS.bind(dbPattern, dbProvider.getDbVersion(txConnection));
		sw.append(dbMessage).append("<br/>"); //$NON-NLS-1$
		String jdbcPattern = Messages.getClientString(NLS_JDBC_VERSION);
		String jdbcMessage = NLS.bind(jdbcPattern,
				dbProvider.getJDBCDriverVersion(txConnection));
		sw.append(jdbcMessage);
		sw.append("</div>"); //$NON-NLS-1$
		return sw.toString();
	}

	/**
	 * Every step calls this again and does not cache the service.
	 */
	private IConnectionPoolService getConnectionPoolService() {
		return ((IConnectionPoolService) getService(IConnectionPoolService.class));
	}

}
