/*
 * Lets scripts build generic group elements that carry an id, a label and a value of any type. The
 * adopt test, adopt action and ordering are supplied as script functions in an options object. Id,
 * comparison and adoption calls come from GroupElementScriptType, and getValue is added here. The
 * folder element wrapper extends this type.
 */
package com.ibm.team.apt.internal.ide.ui.scripting.facades;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.internal.ide.ui.common.structure.GenericElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.GenericElement.IAdoptFunction;
import com.ibm.team.apt.internal.ide.ui.common.structure.GenericElement.IElementComparator;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.ScriptUtilities;
import com.ibm.team.rtc.common.scriptengine.annotation.Constructor;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;
import com.ibm.team.rtc.common.scriptengine.internal.util.IScriptingHelper;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

@WrapType(GenericElement.class)
@Stub("com.ibm.team.apt.ui.structure.GenericElement")
public class GenericElementScriptType extends GroupElementScriptType {

	public GenericElementScriptType(Context cx, Scriptable scope, GenericElement element) {
		super(cx, scope, element);
	}

	/**
	 * Follows the same steps as the folder constructor but installs only three callbacks, read
	 * from "canAdopt", "adopt" and "comperator". The comparator key must be spelled that way in
	 * the options object.
	 */
	@Constructor
	public GenericElementScriptType(Context cx, Scriptable scope, String id, String label, Object value, ScriptableObject options) {
		this(cx, scope, new GenericElement(id, label, value));

		IScriptingHelper scriptingHelper = (IScriptingHelper)IScriptEnvironment.CURRENT.adapt(IScriptingHelper.class);
		getSubject().setCanAdopt((IAdoptFunction)ScriptUtilities.createScopedFunction((IAdoptFunction)scriptingHelper.convertToJava(ScriptableObject.getProperty(options, "canAdopt"), IAdoptFunction.class), this)); //$NON-NLS-1$
		getSubject().setAdopter((IAdoptFunction)ScriptUtilities.createScopedFunction((IAdoptFunction)scriptingHelper.convertToJava(ScriptableObject.getProperty(options, "adopt"), IAdoptFunction.class), this)); //$NON-NLS-1$
		getSubject().setComparator((IElementComparator)ScriptUtilities.createScopedFunction((IElementComparator)scriptingHelper.convertToJava(ScriptableObject.getProperty(options, "comperator"), IElementComparator.class), this)); //$NON-NLS-1$
	}

	/**
	 * Declared as Object so that an element value of any type can be returned to scripts.
	 */
	@Function
	public Object getValue() {
		return getSubject().getValue();
	}

	/**
	 * Narrows the inherited subject so the calls above can use GenericElement methods without
	 * casting.
	 */
	@Override
	protected GenericElement getSubject() {
		return (GenericElement)super.getSubject();
	}
}
