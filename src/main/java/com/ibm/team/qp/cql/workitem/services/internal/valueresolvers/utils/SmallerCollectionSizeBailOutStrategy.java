/*
 * Aborts when the first collection is smaller than the second: sizes 2 and 3 abort, but 3 and 3 do
 * not.
 */
package com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.utils;

import java.util.Collection;

public class SmallerCollectionSizeBailOutStrategy implements IBailOutStrategy<Collection<?>>
{
	@Override
	public boolean shouldBailOut(Collection<?>... twoCollections)
	{
		if(twoCollections[0].size() < twoCollections[1].size())
		{
			return true;
		}
		return false;
	}
}
