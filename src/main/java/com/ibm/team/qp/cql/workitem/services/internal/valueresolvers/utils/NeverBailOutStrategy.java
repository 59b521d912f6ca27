/*
 * This strategy never aborts, whatever subjects it is given.
 */
package com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.utils;

public class NeverBailOutStrategy<T> implements IBailOutStrategy<T>
{
	@Override
	public boolean shouldBailOut(T... subjects)
	{
		return false;
	}
}
