/*
 * Implemented by aspects that can rebuild their iteration structure on request.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

public interface IIterationContainerAspect {
	
	void rebuildIterationStructure();

}
