/*
 * Starting step of a join chain, taking its table from the given map; it has no previous step and
 * reports itself as the root.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.service.internal.IMappingService;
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
		// Null marks the start of the chain.
		return null;
	}



	public boolean isRoot()
	{
		return true;
	}



	public void markInclusion()
	{

	}
}
