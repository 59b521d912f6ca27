/*
 * Aborts only when the first subject is null and ignores any further subjects.
 */
package com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.utils;

public class NullValueBailOutStrategy<T> implements IBailOutStrategy<T>
{

	@Override
	public boolean shouldBailOut(T... oneValue)
	{
		if(oneValue[0] == null) {
			return true;
		}
		return false;
	}
}
