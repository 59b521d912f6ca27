/*
 * Visitor for NodeDelta.accept; returning false skips the children of that delta.
 */
package com.ibm.team.rtc.common.scriptengine.environment.browser;

public interface IDocumentDeltaVisitor {
	boolean visit(NodeDelta delta);
}
