/*
 * Script wrapper for a generic tree Node. Scripts can move to the parent or children, read the
 * stored element and its ordinal, and search for an element. Children are turned into a Node array
 * for scripts.
 */
package com.ibm.team.apt.internal.client.scripting.facades;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.internal.common.util.Node;
import com.ibm.team.rtc.common.scriptengine.AbstractWrapperScriptType;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

@Stub(value="com.ibm.team.apt.client.util.Node")
@WrapType(Node.class)
public class NodeScriptType extends AbstractWrapperScriptType {

	/**
	 * Accepts a node of any element type, so generic checks are dropped on the script side.
	 */
	public NodeScriptType(Context cx, Scriptable scope, Node<?> wrapped) {
		super(cx, scope, wrapped);
	}

	@Function
	public boolean isRoot() {
		return getSubject().isRoot();
	}

	@Function
	public Node getParent() {
		return getSubject().getParent();
	}

	@Function
	public Object getElement() {
		return getSubject().getElement();
	}

	@Function
	public Node[] getChildren() {
		// The base class toArray converts the children into an array whose component type is Node,
		// and the result is cast to Node[].
		return (Node[]) toArray(getSubject().getChildren(), Node.class);
	}

	@Function
	public int ordinal() {
		return getSubject().ordinal();
	}

	@Function
	public Node find(Object element) {
		// Casts to the raw Node type so the untyped script argument can be passed to find.
		return ((Node) getSubject()).find(element);
	}

	@Override
	protected Node<?> getSubject() {
		// Returns the subject as a wildcard Node, which is why find needs the raw cast above.
		return (Node) super.getSubject();
	}

}
