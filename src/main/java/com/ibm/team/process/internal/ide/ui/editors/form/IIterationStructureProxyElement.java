/*
 * Common id and display name shared by iteration structure proxies.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

public interface IIterationStructureProxyElement {
	public String getId();
	public String getName();
}
