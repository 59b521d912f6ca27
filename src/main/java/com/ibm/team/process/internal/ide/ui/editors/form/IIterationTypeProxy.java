/*
 * Iteration type proxy that also reports whether the type is archived.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

public interface IIterationTypeProxy extends IIterationStructureProxyElement {
	public boolean isArchived();
}
