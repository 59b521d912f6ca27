package com.ibm.team.rtc.common.scriptengine.environment.browser;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.rtc.common.scriptengine.AbstractWrapperScriptType;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.Property;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;
import com.ibm.team.rtc.common.scriptengine.internal.util.IScriptingHelper;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * JavaScript INTERFACE DOMNodeList.
 */
@Stub("DOMNodeList")
@WrapType(NodeList.class)
public class DOMNodeListScriptType extends AbstractWrapperScriptType {
	public DOMNodeListScriptType(Context cx, Scriptable scope, NodeList subject) {
		super(cx, scope, subject);
	}
	
	/**
	 * The number of nodes in this list.
	 * 
	 * @return Length of this list.
	 */
	@Property(name = "length", accessor = Property.Kind.Getter)
	public int getLength() {
		return ((NodeList)getSubject()).getLength();
	}
	
	/**
	 * Returns the item at the given index from this list.
	 * 
	 * @param index
	 * @return The node at the given index.
	 */
	@Function
	public Node item(int index) {
		// An out-of-range index returns null, as NodeList.item defines.
		return ((NodeList)getSubject()).item(index);
	}
	
	
	/**
	 * Returns the item at the given index from this list.
	 * 
	 * @see org.mozilla.javascript.ScriptableObject#get(int, org.mozilla.javascript.Scriptable)
	 * @param index
	 * @param start
	 * @return The node at the given index, converted for the script.
	 */
	@Override
	public Object get(int index, Scriptable start) {
		// Indexed access from script, such as list[0], arrives here. The raw node is converted to
		// its script form through the current environment's scripting helper. An out-of-range
		// index yields null from item before conversion.
		IScriptingHelper scriptingHelper = IScriptEnvironment.CURRENT.adapt(IScriptingHelper.class);
		return scriptingHelper.convertToScript(((NodeList)getSubject()).item(index), Node.class);
	}
}
