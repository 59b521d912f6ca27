/*
 * Gadget container that inherits the frame operations declared by its stub helper.
 */
package com.ibm.team.workitem.web.ui.internal.module;

public abstract class AbstractGadgetContainerWidget extends AbstractGadgetContainerWidget_JDojo_Helper {

}
