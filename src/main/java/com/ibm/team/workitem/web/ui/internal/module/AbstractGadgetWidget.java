/*
 * Framed widget for gadgets, adding nothing to AbstractFramedWidget's behavior.
 */
package com.ibm.team.workitem.web.ui.internal.module;

public abstract class AbstractGadgetWidget extends AbstractFramedWidget {

}
