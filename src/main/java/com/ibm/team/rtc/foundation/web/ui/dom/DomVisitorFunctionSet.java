/*
 * Pairs the enter and leave closures that DomTraverser._dispatch chose for one node; _accept calls
 * enterFunction before the node's children and leaveFunction after them.
 */
package com.ibm.team.rtc.foundation.web.ui.dom;

public class DomVisitorFunctionSet {

	public DomVisitor.IVisitorFunction enterFunction;
	public DomVisitor.IVisitorFunction leaveFunction;

	public DomVisitorFunctionSet(DomVisitor.IVisitorFunction enterFunction, DomVisitor.IVisitorFunction leaveFunction) {
		this.enterFunction = enterFunction;
		this.leaveFunction = leaveFunction;
	}

}
