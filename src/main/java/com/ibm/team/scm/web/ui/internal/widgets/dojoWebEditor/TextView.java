/*
 * Java binding for the global orion.textview.TextView script class, exposing only destroy.
 */
package com.ibm.team.scm.web.ui.internal.widgets.dojoWebEditor;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub(noRequires = true, value="window.orion.textview.TextView", useQualified = true)
public class TextView extends DojoObject {

	public void destroy() {
		
	}

}
