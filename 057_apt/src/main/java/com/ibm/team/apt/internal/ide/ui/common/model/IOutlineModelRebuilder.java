/*
 * Extends the updater so the root entry of the outline can be created.
 */
package com.ibm.team.apt.internal.ide.ui.common.model;

public interface IOutlineModelRebuilder extends IOutlineModelUpdater {

	public <T> OutlineEntry<T> createRootEntry(T element);
	
}
