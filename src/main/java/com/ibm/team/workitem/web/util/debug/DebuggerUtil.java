/*
 * Debugging helpers that wrap methods of a live JavaScript object for tracing, deferring, running
 * once, or running an action before or after. Every stubber works through _replace: when(target)
 * snapshots the object, then overwrites each function property with a stub. The first stub called
 * restores all properties from the snapshot and installs replaceMethod's wrapper, built around the
 * bound original, on just that property. That selecting call does not itself run the original
 * method, so the wrapper takes effect from the next call.
 */
package com.ibm.team.workitem.web.util.debug;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.api.common.CallBacks;

public class DebuggerUtil extends DojoObject {

	/**
	 * Dumps the state of the target to console and logs every method invocation of the target
	 * @param targetObject to trace
	 */
	public static void trace(DojoObject targetObject) {
		final String[] blackList = Properties.getProperties(ReferenceDojoClass.class);
		// One-element array so the inner classes can increment a shared counter; the numbering
		// runs across all methods traced by one call.
		final int[] invocationNumber = { 1 };

		objectEach(targetObject, new ObjectIterator() {
			public void performAction(final String prop) {
				IJSFunction method = (IJSFunction) Properties.getProperty(targetObject, prop);
				// Ignore base dojo methods -> only trace our own code
				if (dojo.isFunction(method) && JSArrays.indexOf(blackList, prop) == -1) {
					doBefore(new ISequentialAction() {
						public void performAction(Object[] actionArgs) {
							Console.log(invocationNumber[0]++ + ": " + declaredClass(targetObject) + "#" + prop);
							if (actionArgs != null) {
								Console.log(actionArgs);
							}

						}
					}).when(targetObject);

					// after stubbing out the method, actually call it
					method = (IJSFunction) Properties.getProperty(targetObject, prop);
					// Calling the armed stub with no arguments selects this property: it installs
					// the logging wrapper here and restores the others, so each loop pass adds one
					// wrapper on top of those from earlier passes.
					Functions.applyScoped(method, targetObject, null);
				}
			}

		});
	}

	/**
	 * Logs a running invocation count whenever a method on the given object is invoked and logs
	 * the contents of the arguments array
	 * @param targetObject
	 */
	public static <T> T traceMethod(T targetObject) {
		final int[] invocationNumber = { 1 };
		// Only the first method called on the returned object after this gets the counting
		// wrapper, as set up by when.
		return doBefore(
			new ISequentialAction() {
				public void performAction(Object[] actionArgs) {
					Console.log("Invocation " + invocationNumber[0]++);
					if (actionArgs != null) {
						Console.log(actionArgs);
					}

				}
			}
		).when(targetObject);
	}

	/**
	 * Defers invocations of methods on the inputted target object until the given deferred
	 * resolves. If it resolves to true, the deferred invocations are run with their original
	 * arguments. If false is returned, no action will be taken.
	 * @param deferred
	 * @return Stubber that holds invocations back until the deferred indicates it is ok to
	 * continue.
	 */
	public static DeferredStubber until(final Deferred<Boolean> deferred) {
		return new DeferredStubber() {
			public <U> U defer(U targetObject) {
				return _replace(new IMethodReplace<IJSFunction>() {
					public IJSFunction invoke(final IJSFunction originalMethod, final Object[] replaceArgs) {
						return new IClosureFunction() {
							public Object close() {
								// Captured here because _currentArgs inlines a read of the
								// enclosing function's arguments; inside the promise handler it
								// would see the handler's arguments instead.
								final Object[] _currentArgs = _currentArgs();
								deferred.then(
									new Promise.IDeferredHandler<Boolean>() {
										public Boolean handle(Boolean result) {
											if (result) {
												Functions.apply(originalMethod, _currentArgs);
											}
											return result;
										}
									}, 
									new Promise.IDeferredHandler<JSError>() {
										public JSError handle(JSError object) {
											// Only log rejections of the deferred object
											Console.error("deferred in DeferredStubber rejected. No queued invocations will be flushed");
											return object;
										}
									}, null
								);
								// The call returns undefined at once; the original's return value,
								// if it runs later, is dropped.
								return Undefined.VALUE();
							}
						};
					}
				}).when(targetObject);
			}
		};
	}

	public static UtilStubber doOnce() {
		return _replace(new IMethodReplace<IJSFunction>() {
			public IJSFunction invoke(final IJSFunction originalMethod, Object[] replaceArgs) {

				// A new flag per installed wrapper, so each wrapper lets exactly one invocation
				// through and later calls return undefined.
				final boolean[] invoked = new boolean[1];

				return new IClosureFunction() {
					public Object close() {
						if (invoked[0]) {
							return Undefined.VALUE();
						} else {
							invoked[0] = true;
							return Functions.apply(originalMethod, _currentArgs());
						}
					}
				};
			}
		});
	}

	public static UtilStubber doBefore(ISequentialAction preAction) {
		return _replace(new IMethodReplace<IJSFunction>() {
			public IJSFunction invoke(final IJSFunction originalMethod, Object[] replaceArgs) {
				return _consecutive(originalMethod, preAction, true);
			}
		});
	}

	public static UtilStubber doAfter(ISequentialAction postAction) {
		return _replace(new IMethodReplace<IJSFunction>() {
			public IJSFunction invoke(final IJSFunction originalMethod, Object[] replaceArgs) {
				return _consecutive(originalMethod, postAction, false);
			}
		});
	}
	
	public static native String declaredClass(DojoObject object);

	static <T extends IJSFunction> UtilStubber _replace(final IMethodReplace<T> replaceMethod) {
		return new UtilStubber() {
			public <O> O when(O targetObject) {
				_setTemporaryObjectState(targetObject, replaceMethod);
				return targetObject;
			}
		};
	}

	private static <O, T extends IJSFunction> void _setTemporaryObjectState(final O targetObject,
		final IMethodReplace<T> replaceMethod) {
		// Snapshot taken before any stub is written, so the copy still holds the original
		// functions to restore.
		final O targetObjectCopy = _newObject();
		dojo.mixin(targetObjectCopy, targetObject);

		objectEach(targetObject, new ObjectIterator() {
			public void performAction(final String prop) {
				Object method = Properties.getProperty(targetObject, prop);
				if (dojo.isFunction(method)) {
					// The stub's own result is discarded; callers such as trace invoke it just to
					// pick the property to replace.
					Properties.setProperty(targetObject, prop, new CallBacks.INoArgsCallback() {
						public void invokeCallback() {
							_revertOriginalState(targetObject, targetObjectCopy, replaceMethod, _currentArgs(), prop);
						}
					});
				}
			}
		});
	}

	static <O, T extends IJSFunction> void _revertOriginalState(final O targetObject, final O targetObjectCopy, final IMethodReplace<T> replaceMethod,
		final Object[] replaceArgs, final String toReplace) {
		objectEach(targetObject, new ObjectIterator() {
			public void performAction(final String prop) {
				Object originalMethod = Properties.getProperty(targetObjectCopy, prop);
				// Only the property whose stub was called gets the wrapper; every other property,
				// functions and data alike, is reset from the snapshot taken at arming time.
				Object newProp = (prop == toReplace) ? replaceMethod.invoke(dojo.hitch(targetObject, (IJSFunction) originalMethod), replaceArgs)
					: originalMethod;
				Properties.setProperty(targetObject, prop, newProp);
			}
		});
	}

	public static <O> void objectEach(final O object, final ObjectIterator iterator) {
		String[] props = Properties.getPropertyNames(object);
		for (String prop : props) {
			iterator.performAction(prop);
		}
	}

	private static IJSFunction _consecutive(final IJSFunction originalMethod, final ISequentialAction sequentialAction,
		final boolean inverseOrder) {
		return new IClosureFunction() {
			public Object close() {
				// Both the action and the original get the same argument array, and the original's
				// return value is returned in either order.
				Object[] currentArgs = _currentArgs();
				Object returnVal;
				// inverseOrder true runs the action first (doBefore); false runs it after the
				// original (doAfter).
				if (!inverseOrder) {
					returnVal = Functions.apply(originalMethod, currentArgs);
					Functions.apply(sequentialAction, currentArgs);
				} else {
					Functions.apply(sequentialAction, currentArgs);
					returnVal = Functions.apply(originalMethod, currentArgs);
				}
				return returnVal;
			}

		};
	}

	/**
	 * Inlined, so arguments means those of the JavaScript function the call sits in; it must be
	 * called directly in the closure body.
	 */
	@Inline("Array.prototype.slice.call(arguments, 0)")
	static native Object[] _currentArgs();

	@Inline("{}")
	private static native <O> O _newObject();

	/**
	 * Receives the original method already bound to the target, plus the arguments of the stub
	 * call that selected it, and returns the function to install.
	 */
	public interface IMethodReplace<T extends IJSFunction> extends IJSFunction {
		T invoke(T originalMethodProxy, Object[] args);
	}

	interface ObjectIterator extends IJSFunction {
		void performAction(String object);
	}

	public interface DeferredStubber extends IJSFunction {
		public <T> T defer(T obj);
	}

	public interface UtilStubber extends IJSFunction {
		<T> T when(T obj);
	}

	public interface ISequentialAction extends IJSFunction {
		void performAction(Object[] args);
	}

	interface IClosureFunction extends IJSFunction {
		Object close();
	}
}
