package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;

import java.sql.PreparedStatement;

import org.eclipse.emf.ecore.EObject;

/**
 * Binds the values of a data source to the parameters of a prepared statement. A {@link Row}
 * holds the statement text and hands its data source to an ISetParameters when the statement
 * runs.
 */
public interface ISetParameters {

	/**
	 * @return the statement whose parameters this binds
	 */
	public String getSQL();

	/**
	 * Binds the values of eObject to the parameters of ps.
	 */
	public void setParameters(EObject eObject, PreparedStatement ps) throws InternalRepositoryException;
}
