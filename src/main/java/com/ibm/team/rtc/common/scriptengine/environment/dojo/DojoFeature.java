package com.ibm.team.rtc.common.scriptengine.environment.dojo;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptRunnable;
import com.ibm.team.rtc.common.scriptengine.IScriptTypeConverterFactory;
import com.ibm.team.rtc.common.scriptengine.environment.AbstractScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.environment.AbstractScriptFeature;
import com.ibm.team.rtc.common.scriptengine.environment.FileScriptFeature;
import com.ibm.team.rtc.common.scriptengine.environment.IAdaptableScriptEnvironmentFeature;
import com.ibm.team.rtc.common.scriptengine.environment.IScriptEnvironmentFeature;
import com.ibm.team.rtc.common.scriptengine.environment.IScriptTypeFeature;
import com.ibm.team.rtc.common.scriptengine.internal.DojoScriptTypeConverterFactory;
import com.ibm.team.rtc.common.scriptengine.internal.ScriptEnginePlugin;
import com.ibm.team.rtc.common.scriptengine.internal.types.ITypeConstructorFunction;
import com.ibm.team.rtc.common.scriptengine.internal.types.api.ApiClassFeature;
import com.ibm.team.rtc.common.scriptengine.internal.types.api.ApiTypeResolver;
import com.ibm.team.rtc.common.scriptengine.internal.util.IScriptingHelper;
import com.ibm.team.rtc.common.scriptengine.internal.util.jdojo.JDojoTypeUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * A {@link IScriptEnvironmentFeature} that loads the Dojo JavaScript toolkit, and some simple
 * extensions. Also installs custom type resolvers ({@link ITypeResolver}) to support custom type
 * conversion and on-demand type resolving.
 * <p>
 * Note that during the resolving of some type, the resolving of other types may occur (for example,
 * to resolve dependencies). When resolving is in progress, the resolving of all other types will be
 * blocked. This is to ensure that there is only one construction function per type name.
 * </p>
 */
public class DojoFeature implements IAdaptableScriptEnvironmentFeature {

	/**
	 * The plug-in ID of the dojo toolkit.
	 */
	private static final String DOJO_PLUGIN_ID = "org.dojotoolkit.dojo"; //$NON-NLS-1$

	/**
	 * The Dojo loader feature.
	 */
	private static final IScriptEnvironmentFeature fDojoFeature = FileScriptFeature.create(DOJO_PLUGIN_ID, new Path("resources/dojo.js")); //$NON-NLS-1$

	/**
	 * The custom type resolvers.
	 */
	private final List<ITypeResolver> fTypeResolvers;

	/**
	 * Resolvers that help load defines which are linked together but don't actually depend on each
	 * other.
	 */
	private final Collection<IDependencyResolver> fAdditionalDependencyResolvers;

	/**
	 * All loaded type features, by type URIs.
	 */
	private final Map<String, IScriptTypeFeature> fTypeFeatureCache = new WeakHashMap<String, IScriptTypeFeature>();

	/**
	 * Holds the resolving and resolved type constructor functions, for internal bookkeeping.
	 */
	private final Map<String, ITypeConstructorFunction> fConstructorCache = new HashMap<String, ITypeConstructorFunction>();

	/**
	 * The instance lock that prevents other JS from running concurrently with the Dojo loader.
	 */
	private final Object fTypeResolveLock = new Object();

	/**
	 * This feature extension point.
	 */
	private IDojoTypeContext fTypeContext;

	/**
	 * The locale to use when retrieving localized content.
	 */
	private final Locale fLocale = Locale.getDefault();

	private int fRecursiveLoadCount = 0;

	/**
	 * Creates a new Dojo scripting feature.
	 * 
	 * @param typeResolvers
	 *            The type resolvers to use.
	 */
	public DojoFeature(ITypeResolver... typeResolvers) {
		this(Collections.<IDependencyResolver> emptyList(), typeResolvers);
	}

	/**
	 * Creates a new Dojo scripting feature.
	 * 
	 * @param typeResolvers
	 *            The type resolvers to use.
	 * @param dependencyResolvers
	 *            Any additional dependency resolvers to invoke when a resolver is requesting
	 *            another define from the Dojo loader.
	 */
	public DojoFeature(Collection<IDependencyResolver> dependencyResolvers, ITypeResolver... typeResolvers) {
		fAdditionalDependencyResolvers = dependencyResolvers;
		fTypeResolvers = Collections.unmodifiableList(Arrays.asList(typeResolvers));
	}

	public void define(Context cx, Scriptable scope, IScriptEnvironment scriptEnvironment) {
		if (ScriptEnginePlugin.TRACE_SCRIPT_ENVIRONMENTS) {
			ScriptEnginePlugin.trace("-> initialize DojoFeature on scriptEnvironment [%08x]", System.identityHashCode(scriptEnvironment));
		}

		// setTypeConverterFactory below casts to AbstractScriptEnvironment, so any other
		// environment type is rejected here.
		Assert.isLegal(scriptEnvironment instanceof AbstractScriptEnvironment);

		// Each define call replaces the context, so after defining on several environments
		// getAdapter returns the one for the most recent.
		fTypeContext = new DojoTypeContext(scriptEnvironment);

		// The order matters: conversion rules go in before any Dojo script runs, and
		// configureEnvironment must run before configureLiveConnect.
		configureTypeConversion(cx, scope, scriptEnvironment);
		configureEnvironment(cx, scope, scriptEnvironment);
		configureLiveConnect(cx, scope, scriptEnvironment);

		if (ScriptEnginePlugin.TRACE_SCRIPT_ENVIRONMENTS) {
			ScriptEnginePlugin.trace("<- initialize DojoFeature on scriptEnvironment [%08x]", System.identityHashCode(scriptEnvironment));
		}
	}

	public <T> T getAdapter(Class<T> type) {
		return IDojoTypeContext.class.equals(type) ? type.cast(fTypeContext) : null;
	}

	protected void configureTypeConversion(Context cx, Scriptable scope, final IScriptEnvironment scriptEnvironment) {
		IScriptTypeConverterFactory converterFactory = new DojoScriptTypeConverterFactory(scriptEnvironment);

		for (ITypeResolver typeResolver : fTypeResolvers) {
			typeResolver.initializeConversion(converterFactory);
		}

		((AbstractScriptEnvironment) scriptEnvironment).setTypeConverterFactory(converterFactory);
	}

	protected void configureEnvironment(Context cx, Scriptable scope, final IScriptEnvironment scriptEnvironment) {
		// dojoConfig must exist in scope before dojo.js is evaluated, because the loader reads it
		// while starting up.
		configureDojo(cx, scope, scriptEnvironment);
		fDojoFeature.define(cx, scope, scriptEnvironment);
		// This runs after dojo.js is evaluated, since it reads the global dojo object that dojo.js
		// creates.
		defineDojoExtensions(cx, scope, scriptEnvironment);
	}

	@SuppressWarnings("serial")
	protected void configureDojo(Context cx, Scriptable scope, final IScriptEnvironment scriptEnvironment) {
		// Global entry point called by the text that getText returns for plain .js modules.
		BaseFunction __script_engine_inject_url = new BaseFunction() {
			@Override
			public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
				injectUrl(cx, scope, args, scriptEnvironment);
				return Undefined.instance;
			}
		};

		ScriptableObject.putProperty(scope, "__script_engine_inject_url", __script_engine_inject_url); //$NON-NLS-1$

		ScriptableObject dojoConfig = (ScriptableObject) cx.newObject(scope);
		ScriptableObject loaderPatch = (ScriptableObject) cx.newObject(scope);
		ScriptableObject has = (ScriptableObject) cx.newObject(scope);

		// These has() flags are reported absent, so the loader takes its non-browser code paths.
		ScriptableObject.putProperty(has, "host-browser", 0); //$NON-NLS-1$
		ScriptableObject.putProperty(has, "dom", 0); //$NON-NLS-1$
		ScriptableObject.putProperty(has, "dojo-timeout-api", 0); //$NON-NLS-1$
		ScriptableObject.putProperty(has, "dojo-dom-ready-api", 0); //$NON-NLS-1$
		// capture exceptions and save them in dojo.global[dojo.config.loaderCatch]
		ScriptableObject.putProperty(has, "dojo-sniff", 0); //$NON-NLS-1$
		// for debugging the loader
		ScriptableObject.putProperty(has, "dojo-test-sniff", 0); //$NON-NLS-1$

		Function injectUrl = new BaseFunction() {
			@Override
			public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
				injectUrl(cx, scope, args, scriptEnvironment);
				// The callback is invoked even when injectUrl could not load anything, because its
				// result is ignored.
				if (args.length >= 2 && args[1] instanceof Function) {
					((Function) args[1]).call(cx, scope, thisObj, null);
				}
				return Undefined.instance;
			}
		};

		Function getText = new BaseFunction() {
			@Override
			public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
				String text = getText(cx, scope, args, scriptEnvironment);
				// The text passed to the callback may be null when the loader allowed failure.
				if (args.length >= 3 && args[2] instanceof Function) {
					((Function) args[2]).call(cx, scope, thisObj, new Object[] { text });
				}
				return Undefined.instance;
			}
		};

		ScriptableObject.putProperty(dojoConfig, "baseUrl", "dojo/"); //$NON-NLS-1$ //$NON-NLS-2$
		ScriptableObject.putProperty(dojoConfig, "locale", fLocale.getLanguage().toLowerCase() + "-" + fLocale.getCountry().toLowerCase()); //$NON-NLS-1$ //$NON-NLS-2$
		// dojo/_base/url is loaded as part of loader startup.
		ScriptableObject.putProperty(dojoConfig, "deps", new NativeArray(new String[] { "dojo/_base/url" })); //$NON-NLS-1$ //$NON-NLS-2$
		ScriptableObject.putProperty(loaderPatch, "injectUrl", injectUrl); //$NON-NLS-1$
		ScriptableObject.putProperty(loaderPatch, "getText", getText); //$NON-NLS-1$
		ScriptableObject.putProperty(dojoConfig, "has", has); //$NON-NLS-1$
		ScriptableObject.putProperty(dojoConfig, "loaderPatch", loaderPatch); //$NON-NLS-1$
		ScriptableObject.putProperty(scope, "dojoConfig", dojoConfig); //$NON-NLS-1$
	}

	protected void defineDojoExtensions(Context cx, Scriptable scope, final IScriptEnvironment scriptEnvironment) {
		Scriptable dojo = (Scriptable) ScriptableObject.getProperty(scope, "dojo"); //$NON-NLS-1$
		ScriptableObject.putProperty(dojo, "isRhino", Boolean.TRUE); //$NON-NLS-1$

		final Function requireFunction = (Function) ScriptableObject.getProperty(dojo, "require"); //$NON-NLS-1$
		ScriptableObject.putProperty(dojo, "require", new BaseFunction() { //$NON-NLS-1$ 
					private static final long serialVersionUID = 1L;

					@Override
					public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
						// Every dojo.require holds the resolve lock. Java monitors are reentrant,
						// so nested loads on the same thread through injectUrl do not deadlock.
						synchronized (fTypeResolveLock) {
							return requireFunction.call(cx, scope, thisObj, args);
						}
					}
				});

	}

	/**
	 * Removing these globals takes away direct Java package access from scripts. A missing global
	 * is simply skipped.
	 */
	protected void configureLiveConnect(Context cx, Scriptable scope, IScriptEnvironment scriptEnvironment) {
		for (String topName : new String[] { "java", "Packages" }) { //$NON-NLS-1$ //$NON-NLS-2$
			Object topProperty = ScriptableObject.getProperty(scope, topName);
			if (topProperty != Scriptable.NOT_FOUND) {
				ScriptableObject.deleteProperty(scope, topName);
			}
		}
	}

	protected boolean isOnBrowser() {
		return false;
	}

	private boolean injectUrl(Context cx, Scriptable scope, Object[] args, IScriptEnvironment scriptEnvironment) {
		// Loads of nested dependencies re-enter this method on the same thread while the lock is
		// held.
		synchronized (fTypeResolveLock) {
			Assert.isLegal(args.length >= 1 && args[0] instanceof String);
			String uri = (String) args[0];

			// fRecursiveLoadCount only changes when tracing is on and is used only for the depth
			// in the trace output.
			if (ScriptEnginePlugin.TRACE_TYPE_RESOLVING) {
				ScriptEnginePlugin.trace("-> DojoFeature[%08x]: loadUri(%s) [depth:%02d, scriptEnvironment[%08x]]", System.identityHashCode(this),
						uri, fRecursiveLoadCount, System.identityHashCode(scriptEnvironment));
				fRecursiveLoadCount++;
			}

			try {
				// The current feature to load, if there is any
				IScriptTypeFeature typeFeature = null;

				// Load on-demand type features. This could include several
				// features if there
				// are dependencies.
				if (fTypeFeatureCache.containsKey(uri)) {
					typeFeature = fTypeFeatureCache.get(uri);
					if (ScriptEnginePlugin.TRACE_TYPE_RESOLVING) {
						ScriptEnginePlugin.trace("-> DojoFeature.loadUri() cache hit"); //$NON-NLS-1$
					}
				}
				else {
					// Add a pre-require with additional dependencies when required
					String typeName = uri.replace('/', '.');
					if (typeName.endsWith(".js")) { //$NON-NLS-1$
						typeName = typeName.substring(0, typeName.length() - 3);
					}
					loadAdditionalDependencies(cx, scope, typeName);

					// Load the actual feature file
					typeFeature = getFeature(typeName);
					fTypeFeatureCache.put(uri, typeFeature);
				}

				boolean result = false;
				if (typeFeature != null) {
					if (ScriptEnginePlugin.TRACE_TYPE_RESOLVING) {
						ScriptEnginePlugin.trace("-> DojoFeature.loadUri() typeFeature[%08x]: %s", System.identityHashCode(typeFeature),
								typeFeature.toString());
						fRecursiveLoadCount++;
					}
					String typeName = typeFeature.getProvidedTypeName();
					Assert.isTrue(!isResolving(typeName), String.format("Resolving of type '%s' is recursive", typeName));
					// A key mapped to null marks the type as being resolved, which isResolving and
					// getTypeConstructorFunction test for. The finally block always clears the
					// marker.
					fConstructorCache.put(typeName, null);
					try {
						try {
							Object evalResult = Undefined.instance;
							// Load the feature, triggers loading of dependencies using the Dojo loader
							if (typeFeature instanceof AbstractScriptFeature) {
								evalResult = ((AbstractScriptFeature)typeFeature).evalScript(cx, scope, scriptEnvironment);
							}
							else {
								typeFeature.define(cx, scope, scriptEnvironment);
							}
							// Invoke the callback function if present.
							if (args.length >= 2 && args[1] instanceof Function) {
								((Function) args[1]).call(cx, scope, scope, new Object[] { evalResult });
							}
							result = true;
						}
						catch (EvaluatorException e) {
							ScriptEnginePlugin.log("failed to load URI: " + uri, e); //$NON-NLS-1$
						}
					}
					finally {
						fConstructorCache.remove(typeName);
					}

					// The constructor is cached so that later getTypeConstructorFunction calls for
					// this type return it without running script.
					IScriptingHelper scriptingHelper = scriptEnvironment.adapt(IScriptingHelper.class);
					if (scriptingHelper != null) {
						Object ctorVal = scriptingHelper.getObject(typeName);

						if (ctorVal instanceof ITypeConstructorFunction) {
							fConstructorCache.put(typeName, (ITypeConstructorFunction) ctorVal);
						}
					}
					typeFeature.initialize(cx, scope, scriptEnvironment);
				}
				else if (!isNlsLookup(uri)) {
					// We know nothing about this URI.
					ScriptEnginePlugin.log(new Status(IStatus.WARNING, "com.ibm.team.rtc.common.scriptengine", "unable to find file: " + uri)); //$NON-NLS-1$ //$NON-NLS-2$
				}
				return result;
			}
			finally {
				if (ScriptEnginePlugin.TRACE_TYPE_RESOLVING) {
					ScriptEnginePlugin.trace("<- DojoFeature[%08x]: loadUri(%s) [depth:%02d, scriptEnvironment[%08x]]", System.identityHashCode(this),
							uri, fRecursiveLoadCount, System.identityHashCode(scriptEnvironment));
					fRecursiveLoadCount--;
				}
			}
		}
	}

	/**
	 * A dependency is only required if one of the type resolvers can resolve it. Each dojo.require
	 * re-enters injectUrl under the same lock.
	 */
	private void loadAdditionalDependencies(Context cx, Scriptable scope, String typeName) {
		for (IDependencyResolver resolver : fAdditionalDependencyResolvers) {
			List<String> dependencyNames = resolver.getDependencies(typeName);
			for (String dependencyName : dependencyNames) {
				IScriptTypeFeature scriptTypeFeature = getFeature(dependencyName);
				if(scriptTypeFeature != null) {
					cx.evaluateString(scope, "dojo.require('" + dependencyName + "')", "internal-loader", 1, null);
				}
			}
		}
	}

	/**
	 * Resolvers are tried in order and the first non-null feature wins, so the order of the
	 * constructor arguments decides precedence.
	 */
	private IScriptTypeFeature getFeature(final String typeName) {
		IScriptTypeFeature typeFeature = null;
		for (int i = 0; i < fTypeResolvers.size() && typeFeature == null; ++i) {
			typeFeature = fTypeResolvers.get(i).resolve(typeName.toString());
		}
		return typeFeature;
	}

	private String getText(Context cx, Scriptable scope, Object[] args, IScriptEnvironment scriptEnvironment) {
		// args[0] is either an object with a "uri" property or a string. Anything else fails the
		// null assertion.
		Assert.isLegal(args.length >= 1);
		String uri = null;
		if(args[0] instanceof Scriptable) {
			uri = Context.toString(ScriptableObject.getProperty((Scriptable)args[0], "uri")); //$NON-NLS-1$
		}
		else if(args[0] instanceof String) {
			uri = (String)args[0];
		}
		
		Assert.isNotNull(uri);
		boolean failOk = args.length > 1 && Context.toBoolean(args[1]);

		// Non-NLS scripts are not returned as text. The loader instead evaluates a call that
		// routes the load through injectUrl, which adds locking and type bookkeeping.
		if (!isNlsLookup(uri) && uri.endsWith(".js")) { //$NON-NLS-1$
			return "__script_engine_inject_url('" + args[0] + "');"; //$NON-NLS-1$ //$NON-NLS-2$
		}

		InputStream resource = null;
		try {
			for (ITypeResolver resolver : fTypeResolvers) {
				if (!(resolver instanceof IResourceResolver)) {
					continue;
				}
				resource = ((IResourceResolver) resolver).resolveResource(uri);
				if (resource != null) {
					break;
				}
			}
			// When failOk is set, a missing or unreadable resource yields null instead of a script
			// error.
			if (resource == null && failOk) {
				return null;
			}
			else if (resource == null) {
				throw Context.reportRuntimeError("Failed to load " + uri); //$NON-NLS-1$
			}
			try {
				char[] buffer = new char[2048];
				BufferedReader reader = new BufferedReader(new InputStreamReader(resource, "UTF-8")); //$NON-NLS-1$
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				OutputStreamWriter writer = new OutputStreamWriter(output, "UTF-8"); //$NON-NLS-1$
				int length;
				while ((length = reader.read(buffer)) >= 0) {
					writer.write(buffer, 0, length);
				}
				writer.flush();
				writer.close();
				return new String(output.toByteArray(), "UTF-8"); //$NON-NLS-1$
			}
			catch (IOException e) {
				if (failOk) {
					return null;
				}
				ScriptEnginePlugin.log(e);
				throw Context.reportRuntimeError("Failed to load " + uri); //$NON-NLS-1$
			}
		}
		finally {
			if (resource != null) {
				// Errors while closing are ignored so that they cannot replace the returned text
				// or the original error.
				try {
					resource.close();
				}
				catch (IOException e) {
				}
			}
		}
	}

	/**
	 * A URI counts as NLS if it has the form ".../nls/<lang or lang-country>/file" matching the
	 * current locale, or ".../nls/file". With locale en_US, "x/nls/en-us/a.js" and "x/nls/a.js"
	 * match, but "x/nls/de/a.js" does not.
	 */
	private boolean isNlsLookup(String uri) {
		boolean isNLSLookup = false;
		String[] parts = uri.split("/"); //$NON-NLS-1$
		if (parts.length >= 3 && "nls".equals(parts[parts.length - 3])) { //$NON-NLS-1$
			String candidateLocale = fLocale.getLanguage().toLowerCase();
			isNLSLookup |= candidateLocale.equals(parts[parts.length - 2]);
			candidateLocale += "-" + fLocale.getCountry().toLowerCase(); //$NON-NLS-1$
			isNLSLookup |= candidateLocale.equals(parts[parts.length - 2]);
		}
		else if (parts.length >= 2 && "nls".equals(parts[parts.length - 2])) { //$NON-NLS-1$
			isNLSLookup = true;
		}
		return isNLSLookup;
	}

	/**
	 * There are three states: no key means unknown, a null value means resolving is in progress,
	 * and a non-null value means the type is resolved.
	 */
	private boolean isResolving(final String typeName) {
		ITypeConstructorFunction constructorFunction = fConstructorCache.get(typeName);
		if (constructorFunction == null) {
			return fConstructorCache.containsKey(typeName);
		}
		return false;
	}

	/**
	 * This is the IDojoTypeContext handed out by getAdapter, bound to the environment from the
	 * latest define call.
	 */
	private class DojoTypeContext implements IDojoTypeContext {
		private final IScriptEnvironment fScriptEnvironment;

		public DojoTypeContext(IScriptEnvironment scriptEnvironment) {
			this.fScriptEnvironment = scriptEnvironment;
		}

		/**
		 * The first ApiTypeResolver that knows the name wins.
		 */
		public Class<?> resolveApiType(String typeName) {
			for (ITypeResolver typeResolver : fTypeResolvers) {
				if (typeResolver instanceof ApiTypeResolver) {
					Class<?> apiType = ((ApiTypeResolver) typeResolver).resolveClass(typeName);
					if (apiType != null) {
						return apiType;
					}
				}
			}
			return null;
		}

		public boolean isApiType(Class<?> type) {
			for (ITypeResolver typeResolver : fTypeResolvers) {
				if (typeResolver instanceof ApiTypeResolver && ((ApiTypeResolver) typeResolver).isApiType(type)) {
					return true;
				}
			}
			return false;
		}

		public ITypeConstructorFunction getTypeConstructorFunction(final Class<?> typeClass) {
			// We need to invoke getConstructorFunction holding the JavaScript
			// lock because we don't want to
			// suspend execution of JavaScript when the definition is not yet
			// present. But simultaneously, when
			// requesting a type R with dependency D, other JavaScript must not be
			// running during the loading
			// of D.
			synchronized (fTypeResolveLock) {
				final String typeName = JDojoTypeUtils.getScriptTypeName(typeClass);
				ITypeConstructorFunction constructorFunction = fConstructorCache.get(typeName);
				if (constructorFunction != null) {
					return constructorFunction;
				}
				// A null mapping here means injectUrl is still evaluating this type on the current
				// thread.
				Assert.isTrue(!fConstructorCache.containsKey(typeName), String.format(
						"getConstructorFunction of '%s' invoked while resolving this very type", typeName));

				constructorFunction = fScriptEnvironment.execute(new IScriptRunnable<ITypeConstructorFunction, RuntimeException>() {
					public ITypeConstructorFunction run(Context cx, Scriptable scope) throws RuntimeException {
						IScriptingHelper scriptingHelper = fScriptEnvironment.adapt(IScriptingHelper.class);
						if (scriptingHelper != null) {
							Object ctorVal = scriptingHelper.getObject(typeName);

							if (ctorVal instanceof ITypeConstructorFunction) {
								return (ITypeConstructorFunction) ctorVal;
							}
						}

						IScriptTypeFeature apiTypeFeature;
						// Interfaces never get an ApiClassFeature, so their constructor must come
						// from a resolver's define.
						if (typeClass.isInterface()) {
							// Can't load API classes that the ApiClassFeature
							// doesn't know
							apiTypeFeature = null;
						}
						else {
							// Make sure that the class is loaded if the user script
							// didn't load it with her own type resolvers.
							boolean resolvableType = false;
							for (ITypeResolver typeResolver : fTypeResolvers) {
								if (typeResolver.resolve(typeName) != null) {
									resolvableType = true;
									break;
								}
							}
							// An ApiClassFeature is only created when no type resolver provides
							// the type.
							apiTypeFeature = resolvableType ? null : new ApiClassFeature(typeClass);
						}

						if (apiTypeFeature != null) {
							apiTypeFeature.define(cx, scope, fScriptEnvironment);
							apiTypeFeature.initialize(cx, scope, fScriptEnvironment);
						}

						Function ctor = fScriptEnvironment.adapt(IScriptingHelper.class).getConstructor(typeName);

						return (ctor instanceof ITypeConstructorFunction) ? (ITypeConstructorFunction) ctor : null;
					}
				});

				// When the constructor is non-null, later calls return it directly from the cache.
				fConstructorCache.put(typeName, constructorFunction);

				return constructorFunction;
			}
		}
	}
}
