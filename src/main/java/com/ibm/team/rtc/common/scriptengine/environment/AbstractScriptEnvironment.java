package com.ibm.team.rtc.common.scriptengine.environment;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptRunnable;
import com.ibm.team.rtc.common.scriptengine.IScriptTypeConverter;
import com.ibm.team.rtc.common.scriptengine.IScriptTypeConverterFactory;
import com.ibm.team.rtc.common.scriptengine.ScriptEnvironmentSetupException;
import com.ibm.team.rtc.common.scriptengine.internal.ScriptEnginePlugin;
import com.ibm.team.rtc.common.scriptengine.internal.util.IScriptingHelper;

import org.eclipse.core.runtime.Assert;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrapFactory;

/**
 * This is a default implementation of a
 * {@link com.ibm.team.rtc.common.scriptengine.IScriptEnvironment script environment}.
 * It is completely independent from any predefined functionality.
 * 
 * There are two things a subclass needs to implement:
 * <ul>
 * <li>call {@link #setTypeConverterFactory(IScriptTypeConverterFactory)} </li>
 * <li>implement {@link #initializeScope(Context, ScriptableObject)} to
 * initialize the script scope.</li>
 * </ul>
 */
public abstract class AbstractScriptEnvironment implements IScriptEnvironment {
	/**
	 * One factory per environment; each execute installs it on the context and puts the previous
	 * one back afterwards.
	 */
	private final WrapFactory fWarpFactory;

	private ScriptableObject fScope;

	private IScriptTypeConverterFactory fTypeConverterFactory;

	private IScriptingHelper fScriptingHelper;

	public AbstractScriptEnvironment() {
		fWarpFactory = new ScriptTypeConverterWrapFactory();
	}

	public IScriptTypeConverterFactory getTypeConverterFactory() {
		return fTypeConverterFactory;
	}

	public void setTypeConverterFactory(IScriptTypeConverterFactory typeConverterFactory) {
		fTypeConverterFactory = typeConverterFactory;
	}

	/**
	 * Execute the code
	 * 
	 * @param code
	 *            An instance of the type whose run method is called with a
	 *            script context and a script scope.
	 * @throws E
	 *             If the method
	 *             {@link IScriptRunnable#run(Context, Scriptable)} throws an
	 *             exception of this type then it is propagated.
	 * @throws ScriptEnvironmentSetupException
	 *             If the initialization of the environment fails.
	 * @return Whatever the
	 *         {@link IScriptRunnable#run(Context, Scriptable)} method returns.
	 * @category public
	 */
	public <V, E extends Exception> V execute(final IScriptRunnable<V, E> code) throws E, ScriptEnvironmentSetupException {
		// Every enter is paired with the exit in the outermost finally, so nested execute calls on
		// one thread stay balanced.
		final Context cx = fgContextFactory.enter();
		try {
			// Each piece of state is set up in order and restored in reverse order, so a nested
			// execute leaves the outer call's values intact.
			final ContextState environmentState = new ContextState(cx, CurrentEnvironmentAccessor.ENVIRONMENT_KEY, this);
			try {
				final WrapFactory oldWrapFactory = cx.getWrapFactory();
				cx.setWrapFactory(fWarpFactory);
				try {
					final Scriptable scope;
					try {
						// Only JavaScriptException is logged before wrapping; any other setup
						// failure is wrapped without logging.
						scope = getScope(cx);
					} catch (JavaScriptException e) {
						ScriptEnginePlugin.log("Failed to initialize script environment", e); //$NON-NLS-1$
						throw new ScriptEnvironmentSetupException(e);
					} catch (Exception e) {
						throw new ScriptEnvironmentSetupException(e);
					}
					// The scope is published only after getScope returns; getScope publishes the
					// new scope itself while it initializes.
					final ContextState scopeState = new ContextState(cx, CurrentEnvironmentAccessor.SCOPE_KEY, scope);
					try {
						return code.run(cx, scope);
					} catch (JavaScriptException e) {
						ScriptEnginePlugin.log("Failed to execute script", e); //$NON-NLS-1$
						// Script failures are logged here and rethrown unchanged; other exceptions
						// from run pass through without logging.
						throw e;
					} finally {
						scopeState.restore();
					}
				} finally {
					cx.setWrapFactory(oldWrapFactory);
				}
			} finally {
				environmentState.restore();
			}
		} finally {
			fgContextFactory.exit();
		}
	}

	public void cleanup() {
		if (fTypeConverterFactory != null) {
			fTypeConverterFactory.cleanup();
		}
	}

	/**
	 * Before the scope exists, this runs an execute, which creates the scope through getScope and
	 * then calls adapt again. By then fScope is set, so the inner call takes the first branch and
	 * does not recurse further. Types other than the two handled here yield null.
	 */
	public <T> T adapt(final Class<T> type) {
		if (fScope != null) {
			if (IScriptTypeConverterFactory.class.equals(type)) {
				return type.cast(fTypeConverterFactory);
			} else if (IScriptingHelper.class.equals(type)) {
				return type.cast(fScriptingHelper);
			}
		} else {
			return execute(new IScriptRunnable<T, RuntimeException>() {
				public T run(Context cx, Scriptable scope) throws RuntimeException {
					return adapt(type);
				}
			});
		}
		return null;
	}

	/**
	 * Lazy creation of the scope. This method will be called by the
	 * {@link #execute(IScriptRunnable)} method once before the
	 * {@link IScriptRunnable#run(Context, Scriptable)} is called for the first
	 * time. You can use this method or better
	 * {@link #initializeScope(Context, ScriptableObject)} to initialize your
	 * environment within the lazy scope.
	 * 
	 * @param cx
	 *            the current java script context
	 * @return the scope object
	 * @throws Exception
	 *             If the initialization of the scope fails.
	 * @category protected
	 */
	protected synchronized Scriptable getScope(Context cx) throws Exception {
		// Synchronized so only one thread creates the scope. fScope is assigned before
		// initializeScope, so a re-entrant call on the same thread returns the partly initialized
		// scope instead of creating another.
		if (fScope == null) {
			// The script scope has to be created a java script context
			fScope = new NativeObject();
			// execute has not yet published this scope, so it is published here for the duration
			// of initialization.
			final ContextState scopeState = new ContextState(cx, CurrentEnvironmentAccessor.SCOPE_KEY, fScope);
			try {
				// The helper is created before initializeScope, so adapt(IScriptingHelper.class)
				// during feature setup already returns it.
				fScriptingHelper = new ScriptingHelperImplementation(cx, fScope, this);
				initializeScope(cx, fScope);
			} finally {
				scopeState.restore();
			}
		}
		return fScope;
	}

	/**
	 * Initialize the engine. This is the place where all Rhino native objects
	 * are initialized. The <code>cx</code> is within the java script scope so
	 * you do not have to do the that.
	 * 
	 * @param cx
	 *            the current java script context. This can be safely used also
	 *            in subsequent scripts.
	 * @param scope
	 *            the scope. The method may add values to the scope but it may
	 *            not initialize the scope itself (e.g. using
	 *            {@link Context#initStandardObjects(ScriptableObject)}
	 *            since this may blow up the heap.
	 * @throws Exception
	 *             indicates a failure during the initialization
	 * @category protected
	 */
	protected abstract void initializeScope(Context cx, ScriptableObject scope) throws Exception;

	/**
	 * Saves the context's current thread-local value for a key and installs a new one; restore
	 * puts the saved value back.
	 */
	private static class ContextState {
		private final Context fContext;

		private final Object fKey;

		private final Object fOldValue;

		ContextState(Context cx, Object key, Object newValue) {
			fContext = cx;
			fKey = key;
			fOldValue = fContext.getThreadLocal(fKey);
			fContext.putThreadLocal(fKey, newValue);
		}

		public void restore() {
			// A null saved value means the key was absent, so restore removes the key rather than
			// storing null.
			if (fOldValue != null) {
				fContext.putThreadLocal(fKey, fOldValue);
			} else {
				fContext.removeThreadLocal(fKey);
			}
		}
	}

	/**
	 * While a converter factory is set, every wrap goes through its converter; a null static type
	 * is looked up as Object.class. The factory must return a converter for every type, which is
	 * asserted.
	 */
	private final class ScriptTypeConverterWrapFactory extends WrapFactory {
		@Override
		public Object wrap(Context cx, Scriptable scope, Object obj, Class staticType) {
			IScriptTypeConverter converter = null;
			if (fTypeConverterFactory != null) {
				converter = fTypeConverterFactory.getConverter((staticType != null) ? staticType : Object.class);
				Assert.isNotNull(converter);
				return converter.toScript(cx, scope, obj);
			}
			return super.wrap(cx, scope, obj, staticType);
		}

		@Override
		public Scriptable wrapAsJavaObject(Context cx, Scriptable scope, Object javaObject, Class staticType) {
			// With a converter factory set, wrap never reaches super, so these direct entry points
			// are not expected to be called.
			Assert.isTrue(fTypeConverterFactory == null, "wrapAsJavaObject should not be called with a typeConverterFactory being available"); //$NON-NLS-1$
			return super.wrapAsJavaObject(cx, scope, javaObject, staticType);
		}

		@Override
		public Scriptable wrapNewObject(Context cx, Scriptable scope, Object obj) {
			Assert.isTrue(fTypeConverterFactory == null, "wrapNewObject should not be called with a typeConverterFactory being available"); //$NON-NLS-1$
			return super.wrapNewObject(cx, scope, obj);
		}
	}
}
