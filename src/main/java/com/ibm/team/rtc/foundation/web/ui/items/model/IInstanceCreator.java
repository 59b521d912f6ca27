/*
 * Creates an instance of a named type and passes it to a callback.
 */
package com.ibm.team.rtc.foundation.web.ui.items.model;

import com.ibm.jdojo.lang.reflection.Types;

public interface IInstanceCreator {

	public <T> void newInstance(String qualifiedName, Types.INewInstanceCallback<T> cbInstance, Object[] args);
	
}
