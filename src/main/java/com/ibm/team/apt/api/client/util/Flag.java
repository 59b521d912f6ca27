/*
 * Defines option flags and a membership test that scans an array, returning false when it is
 * empty.
 */
package com.ibm.team.apt.api.client.util;

public enum Flag
{
	None, Refresh, IgnoreNotFoundItem;

	public static boolean contains(Flag[] array, Flag flag)
	{
		for (Flag f : array)
		{
			if (f == flag)
				return true;
		}
		return false;
	}
}
