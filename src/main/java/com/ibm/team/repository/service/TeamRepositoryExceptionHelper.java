/*
 * Converts any throwable into a TeamRepositoryException, upgrading some SQL failures to a more
 * specific type. Each wrap method first calls getSpecializedException, which handles only
 * SQLException, and only when the current database provider flags it as a possible transaction log
 * overflow; then a DatabaseResourceExhaustedException is built by reflection. A null result or any
 * failure on that path is swallowed, and a plain TeamRepositoryException or
 * InternalRepositoryException wrapping the cause is returned. The origin-taking variants delegate
 * to the message variants, then set the origin.
 */
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.DatabaseResourceExhaustedException;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.db.provider.internal.DbProviderInfo;

import java.sql.SQLException;

/**
 * A helper class to create instances of the TeamRepositoryException class (or specific exceptions
 * derived from TeamRepositoryException).
 */
public class TeamRepositoryExceptionHelper {

	public static TeamRepositoryException wrapException(Throwable cause) {
		if(null != cause) {
			try {
				// Passing false selects the cause-only constructor, since this variant has no
				// message to pass on.
				TeamRepositoryException te = getSpecializedException(null, cause, false);
				if(null != te) {
					return te;
				}
			} catch(Exception e) {
				// squash
			}
		}

		// Reached for a null cause, for a cause that isn't specialised, and when building the
		// specialised exception threw.
		return new TeamRepositoryException(cause);
	}
	
	public static TeamRepositoryException wrapException(String message, Throwable cause) {
		if(null != cause) {
			try {
				TeamRepositoryException te = getSpecializedException(message, cause, true);
				if(null != te) {
					return te;
				}
			} catch(Exception e) {
				// squash
			}
		}
		
		return new TeamRepositoryException(message, cause);
	}
	
	public static TeamRepositoryException wrapException(Object origin, String message, Throwable cause) {
		TeamRepositoryException te = wrapException(message, cause);
		te.setOrigin(origin);
		return te;
	}
	
	public static InternalRepositoryException wrapInternalException(Throwable cause) {
		if(null != cause) {
			try {
				TeamRepositoryException te = getSpecializedException(null, cause, false);
				// A specialised result is kept only if it is already an
				// InternalRepositoryException; otherwise a generic internal wrapper is made.
				if(null != te && te instanceof InternalRepositoryException) {
					return (InternalRepositoryException) te;
				}
			} catch(Exception e) {
				// squash
			}
		}

		return new InternalRepositoryException(cause);
	}
	
	public static InternalRepositoryException wrapInternalException(String message, Throwable cause) {
		if(null != cause) {
			try {
				TeamRepositoryException te = getSpecializedException(message, cause, true);
				if(null != te && te instanceof InternalRepositoryException) {
					return (InternalRepositoryException) te;
				}
			} catch(Exception e) {
				// squash
			}
		}
		
		return new InternalRepositoryException(message, cause);
	}
	
	public static InternalRepositoryException wrapInternalException(Object origin, String message, Throwable cause) {
		InternalRepositoryException te = wrapInternalException(message, cause);
		te.setOrigin(origin);
		return te;
	}
	
	private static TeamRepositoryException getSpecializedException(String message, Throwable t, boolean useMessageInConstructor) throws Exception {
		if(t instanceof SQLException) {
			return getSpecializedExceptionForSQLException(message, (SQLException) t, useMessageInConstructor);
		} else {
			return null;
		}
	}
	
	private static TeamRepositoryException getSpecializedExceptionForSQLException(String message, SQLException e, boolean useMessageInConstructor) throws Exception {
		if(DbProviderInfo.CURRENT.isPossibleTransactionLogOverflowException(e)) {
			DatabaseResourceExhaustedException res = (DatabaseResourceExhaustedException) instantiateException(DatabaseResourceExhaustedException.class, message, e, useMessageInConstructor);
			// Records that the provider matched this SQLException as a possible transaction log
			// overflow.
			res.setCouldBeTransactionLogOverflow(true);
			return res;
		} else {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private static TeamRepositoryException instantiateException(Class exceptionClass, String message, Throwable cause, boolean useMessageInConstructor) throws Exception {
		// The class must declare a (String, Throwable) or (Throwable) constructor; if it doesn't,
		// the reflective call throws, and the public wrap methods catch this and fall back to a
		// generic wrapper.
		if(useMessageInConstructor) {
			return (TeamRepositoryException) exceptionClass.getDeclaredConstructor(new Class[] {String.class, Throwable.class}).newInstance(new Object[] {message, cause});
		} else {
			return (TeamRepositoryException) exceptionClass.getDeclaredConstructor(new Class[] {Throwable.class}).newInstance(new Object[] {cause});
		}
	}
}
