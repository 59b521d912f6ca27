/*
 * Decides, from one or more subjects, whether a resolution should abort.
 */
package com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.utils;

public interface IBailOutStrategy<T>
{
	public boolean shouldBailOut(T... subjects);
}
