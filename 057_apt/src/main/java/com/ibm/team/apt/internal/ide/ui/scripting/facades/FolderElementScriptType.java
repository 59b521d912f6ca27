/*
 * Lets scripts create folder elements whose adopt test, adopt action, ordering and label come from
 * script functions. The script constructor builds the FolderElement and then reads four properties
 * from the options object. It converts each property to its Java callback interface through the
 * current environment's scripting helper, passes it through ScriptUtilities.createScopedFunction
 * with this wrapper, and installs it on the element. unwrap and getSubject narrow the inherited
 * results to FolderElement, so callers need no cast.
 */
package com.ibm.team.apt.internal.ide.ui.scripting.facades;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.internal.ide.ui.common.structure.FolderElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.FolderElement.IFolderLabelGetter;
import com.ibm.team.apt.internal.ide.ui.common.structure.GenericElement.IAdoptFunction;
import com.ibm.team.apt.internal.ide.ui.common.structure.GenericElement.IElementComparator;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.ScriptUtilities;
import com.ibm.team.rtc.common.scriptengine.annotation.Constructor;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;
import com.ibm.team.rtc.common.scriptengine.internal.util.IScriptingHelper;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

@WrapType(FolderElement.class)
@Stub("com.ibm.team.apt.ui.structure.FolderElement")
public class FolderElementScriptType extends GenericElementScriptType {

	public FolderElementScriptType(Context cx, Scriptable scope, FolderElement element) {
		super(cx, scope, element);
	}

	/**
	 * The this(...) call must come first so that getSubject returns the new element before the
	 * callbacks are set. The options keys read are "canAdopt", "adopt", "comperator" (spelled
	 * exactly that way) and "label", and scripts must use those exact names.
	 */
	@Constructor
	public FolderElementScriptType(Context cx, Scriptable scope, String id, String defaultLabel, Object value, ScriptableObject options, boolean builtIn) {
		this(cx, scope, new FolderElement(id, defaultLabel, value, builtIn));

		IScriptingHelper scriptingHelper = (IScriptingHelper)IScriptEnvironment.CURRENT.adapt(IScriptingHelper.class);
		getSubject().setCanAdopt((IAdoptFunction)ScriptUtilities.createScopedFunction((IAdoptFunction)scriptingHelper.convertToJava(ScriptableObject.getProperty(options, "canAdopt"), IAdoptFunction.class), this)); //$NON-NLS-1$
		getSubject().setAdopter((IAdoptFunction)ScriptUtilities.createScopedFunction((IAdoptFunction)scriptingHelper.convertToJava(ScriptableObject.getProperty(options, "adopt"), IAdoptFunction.class), this)); //$NON-NLS-1$
		getSubject().setComparator((IElementComparator)ScriptUtilities.createScopedFunction((IElementComparator)scriptingHelper.convertToJava(ScriptableObject.getProperty(options, "comperator"), IElementComparator.class), this)); //$NON-NLS-1$
		getSubject().setFolderLabelGetter((IFolderLabelGetter)ScriptUtilities.createScopedFunction((IFolderLabelGetter)scriptingHelper.convertToJava(ScriptableObject.getProperty(options, "label"), IFolderLabelGetter.class), this)); //$NON-NLS-1$
	}

	@Override
	public FolderElement unwrap() {
		return (FolderElement)super.unwrap();
	}

	@Override
	public FolderElement getSubject() {
		return (FolderElement)super.getSubject();
	}

}
