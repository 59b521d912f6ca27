/*
 * Provides the script-side constructor function for a Java type. Subclasses choose the Java
 * constructor and build and fill the instance prototype, and this base class turns script 'new'
 * calls into reflective construction. The constructor finds the Java constructor and its
 * marshaller, attaches the function to its prototype and scope, creates the prototype and defines
 * 'superclass'. initialize must run afterwards to fill the prototype. Plain calls return
 * undefined, while construct converts the arguments, invokes the Java constructor and converts the
 * result back.
 */
package com.ibm.team.rtc.common.scriptengine.internal.types;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.InstanciationDeniedException;
import com.ibm.team.rtc.common.scriptengine.NamedFunction;
import com.ibm.team.rtc.common.scriptengine.internal.marshaller.IInvocationMarshaller;
import com.ibm.team.rtc.common.scriptengine.internal.marshaller.StandardMethodInvocationMarshaller;
import com.ibm.team.rtc.common.scriptengine.internal.util.ExceptionHelper;
import com.ibm.team.rtc.common.scriptengine.internal.util.IScriptingHelper;

import java.lang.reflect.Constructor;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public abstract class AbstractTypeConstructorFunction extends BaseFunction implements NamedFunction, ITypeConstructorFunction {

	protected final Class<?> fTypeClass;
	private final Constructor<?> fConstructor;
	private final IInvocationMarshaller fMarshaller;
	
	public AbstractTypeConstructorFunction(Class<?> typeClass, IScriptEnvironment scriptEnvironment) {
		fTypeClass= typeClass;
		fConstructor= findConstructor(scriptEnvironment);
		// When findConstructor yields null there is no marshaller. Arity and length then report 0,
		// and construct refuses to create an instance.
		fMarshaller= (fConstructor != null ? new StandardMethodInvocationMarshaller(fConstructor, scriptEnvironment) : null);
		scriptEnvironment.adapt(IScriptingHelper.class).initPrototypeAndScope(this);
		ClassProptotype instanceProptotype= createClassPrototype(scriptEnvironment);
		// 'superclass' is the prototype's own prototype only when that is another ClassProptotype;
		// otherwise, for example when it is the plain Object prototype, it is undefined.
		Object superclassProperty = instanceProptotype.getPrototype();
		if (!(superclassProperty instanceof ClassProptotype)) {
			superclassProperty= Undefined.instance;
		}
		defineProperty("superclass", superclassProperty, READONLY | PERMANENT); //$NON-NLS-1$
		// Installs the instance prototype as this function's 'prototype' property, which scripts
		// cannot replace.
		setImmunePrototypeProperty(instanceProptotype);
	}

	/**
	 * Fills the prototype created in the constructor by delegating to the subclass.
	 */
	public void initialize(Context cx, Scriptable scope, IScriptEnvironment scriptEnvironment) {
		initializeClassPrototype(scriptEnvironment);
	}

	@Override
	public ClassProptotype getClassPrototype() {
		return (ClassProptotype)super.getClassPrototype();
	}
 	
	// Function methods
	
	@Override
	public int getArity() {
		return (fMarshaller != null ? fMarshaller.getArity() : 0);
	}
	
	@Override
	public int getLength() {
		return (fMarshaller != null ? fMarshaller.getArity() : 0);
	}
	
	public String getFunctionName() {
		return "constructor"; //$NON-NLS-1$
	}
	
	@Override
	public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
		// direct call to a type function has no effect
		return Undefined.instance;
	}
	
	@Override
	public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
		// Types without a usable constructor cannot be instantiated from scripts.
		if (fConstructor == null) {
			throw new InstanciationDeniedException(fTypeClass);
		}
		try {
			// Any failure, including an exception thrown by the Java constructor, is passed to
			// ExceptionHelper.handle, and the exception it returns is thrown.
			return (Scriptable)fMarshaller.convertResult(cx, scope, 
					fConstructor.newInstance(fMarshaller.convertArguments(cx, scope, args)));
		}
		catch (Exception e) {
			throw ExceptionHelper.handle(e);
		}
	}
	
	// ITypeConstructor methods

	/**
	 * Searches for an appropriate constructor to be used from script land.
	 * @param scriptEnvironment The used script environment.
	 * @return The found constructor, {@code null} if none is found. 
	 */
	protected abstract Constructor<?> findConstructor(IScriptEnvironment scriptEnvironment);

	protected abstract ClassProptotype createClassPrototype(IScriptEnvironment scriptEnvironment);

	protected abstract void initializeClassPrototype(IScriptEnvironment scriptEnvironment);

	
	// protected methods
	/**
	 * Register a static field.
	 * @param field The field accessor.
	 */
	protected void defineStaticField(FieldAccessor field) {
		// Static fields are always permanent and become read-only when the Java field is final.
		// Reads and writes go through the accessor's getValue and setValue, which GETTER and
		// SETTER refer to.
		int attributes= PERMANENT;
		if (field.isReadonly()) {
			attributes|= READONLY;
		}
		defineProperty(field.getPropertyName(), field, FieldAccessor.GETTER, FieldAccessor.SETTER, attributes);
	}
	
	protected void defineStaticFunction(NamedFunction function) {
		// Static functions can be neither replaced nor deleted.
		defineProperty(function.getFunctionName(), function, READONLY | PERMANENT);
	}
	
}
