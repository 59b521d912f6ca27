/*
 * Mixin binding that lets Java classes mix in dijit._Container.
 */
package com.ibm.team.scm.web.ui.internal.widgets.resourcesEditor;

import com.ibm.jdojo.lang.annotations.Mixin;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub("dijit._Container")
@Mixin
public interface _ContainerStub {

}
