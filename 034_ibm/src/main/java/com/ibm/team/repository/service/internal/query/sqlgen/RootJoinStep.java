/*
 * Serves as the first step of a join chain: it has no previous step, does nothing when marked for
 * inclusion, and writes its mapped table, passing whether the discriminator is tested in the where
 * clause, followed by its alias.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.lpa.common.util.JazzStringBuilder;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;

public class RootJoinStep extends AbstractJoinStep
{

	public RootJoinStep(IMappingService mappingService, TableMap aMap, String alias, String rootClassName)
	{
		super(mappingService, alias, rootClassName);
		table(aMap.getTable());
	}



	public IJoinStep previous()
	{
		return null;
	}



	public boolean isRoot()
	{
		return true;
	}



	public void markInclusion()
	{

	}



	public void toSqlOn(FromClauseGenerator callback, TableJoins tableJoins, JazzStringBuilder b)
			throws InternalRepositoryException
	{
		joinTableOn(callback, tableJoins.hasDiscriminatorInWhereClause(), b);
		b.space().append(alias());
	}



}
