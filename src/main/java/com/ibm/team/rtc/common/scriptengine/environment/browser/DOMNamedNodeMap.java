package com.ibm.team.rtc.common.scriptengine.environment.browser;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.rtc.common.scriptengine.AbstractWrapperScriptType;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.Property;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * JavaScript INTERFACE DOMNamedNodeMap.
 */
@Stub("DOMNamedNodeMap")
@WrapType(NamedNodeMap.class)
public class DOMNamedNodeMap extends AbstractWrapperScriptType {
	// Reads go straight to the wrapped map, so changes to the element's attributes show up here.
	public DOMNamedNodeMap(Context cx, Scriptable scope, NamedNodeMap subject) {
		super(cx, scope, subject);
	}
	
	/**
	 * The number of nodes in this map.
	 * 
	 * @return Length of this map.
	 */
	@Property(name = "length", accessor = Property.Kind.Getter)
	public int getLength() {
		return getSubject().getLength();
	}
	
	/**
	 * Retrieves a node specified by its index in this map.
	 * 
	 * @param index The index of the node to be retrieved.
	 * @return The node at the corresponding index.
	 */
	@Function
	public Node item(int index) {
		// An index outside 0 to length-1 returns null, as NamedNodeMap.item defines.
		return getSubject().item(index);
	}
	
	
	// Narrows the return type so the accessors above need no cast.
	@Override
	protected NamedNodeMap getSubject() {
		return (NamedNodeMap)super.getSubject();
	}
}
