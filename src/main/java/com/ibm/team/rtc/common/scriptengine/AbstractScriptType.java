package com.ibm.team.rtc.common.scriptengine;

import com.ibm.team.rtc.common.scriptengine.environment.dojo.IDojoTypeContext;
import com.ibm.team.rtc.common.scriptengine.internal.types.ITypeConstructorFunction;

import java.lang.reflect.Array;
import java.util.Collection;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * Abstract base class for a script object.
 */
public abstract class AbstractScriptType extends AbstractScriptable {
	private final ITypeConstructorFunction fConstructor;

	/**
	 * Constructor intended for use from within script function calls.
	 */
	protected AbstractScriptType(Context cx, Scriptable scope) {
		// Must run while a script environment is current on this thread; otherwise adapt yields
		// null. The lookup is by runtime class, so each subclass gets its own constructor function
		// and prototype.
		fConstructor = IScriptEnvironment.CURRENT.adapt(IDojoTypeContext.class).getTypeConstructorFunction(getClass());
		setParentScope(scope);
		setPrototype(fConstructor.getClassPrototype());
	}
	
	@Override
	public String getClassName() {
		// The script-visible class name comes from the constructor function, not from the Java
		// class name.
		return fConstructor.getScriptTypeName();
	}

	protected final IScriptTypeConverter getConverter(Class<?> typeClass) {
		return IScriptEnvironment.CURRENT.adapt(IScriptTypeConverterFactory.class).getConverter(typeClass);
	}

	/**
	 * @deprecated Use centralized {@link IScriptEnvironment#adapt(Class)}.
	 */
	@Deprecated
	protected <T> T getAdapter(Class<T> type) {
		return IScriptEnvironment.CURRENT.adapt(type);
	}

	/**
	 * Utility method for converting specific Collection types or derivatives into an array.
	 * 
	 * @deprecated
	 */
	@Deprecated
	protected static <T,  C extends Collection<? extends T>> T[] toArray(C collection, Class<T> type) {
		// A null collection yields null, not an empty array. The array is sized exactly, so
		// toArray fills it in place and returns it.
		return collection != null
			? collection.toArray((T[]) Array.newInstance(type, collection.size()))
			: null;
	}	
}
