/*
 * A development line view exposing its iterations and archived flag.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

public interface IDevelopmentLineProxy extends
		IIterationStructureProxyElement {

	IIterationProxy[] getIterations();

	boolean isArchived();

}
