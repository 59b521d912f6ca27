/*
 * Builds an object for the given interface by copying the members of each implementor onto a fresh
 * empty object, in the order the implementors are passed.
 */
package com.ibm.team.workitem.web.internal.setup;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Inline;

public class SetupFactory<T> extends DojoObject
{
	final Class<T> fInterface;

	private SetupFactory(Class<T> interfaze)
	{
		this.fInterface = interfaze;
	}
	
	public T getSetup(Object... implementors)
	{
		T result = this._init();
		for (Object implementor: implementors)
		{
			// dojo.mixin overwrites existing members, so a later implementor wins over an earlier
			// one for a member name they share.
			dojo.mixin(result, implementor);
		}
		return result;
	}
	
	@Inline("{}")
	private native T _init();
	
	public static <K> SetupFactory<K> create(Class<K> clazz)
	{
		return new SetupFactory<K>(clazz);
	}
}
