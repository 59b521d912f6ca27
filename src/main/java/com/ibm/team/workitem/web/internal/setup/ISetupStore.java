/*
 * Key-value store contract for setup results, where each write may choose whether it persists.
 */
package com.ibm.team.workitem.web.internal.setup;

public interface ISetupStore
{

	boolean contains(String key);

	<T> T getItem(String key);

	<T> void setItem(String key, T value);

	<T> void setItem2(String key, T value, boolean persist);

	void clear();

}
