package com.ibm.team.apt.internal.ide.ui.scripting.facades;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.internal.client.ResolvedIterationPlan;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.rtc.common.scriptengine.AbstractScriptType;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptRunnable;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.internal.util.IScriptingHelper;

import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.CompilerEnvirons;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Node;
import org.mozilla.javascript.Parser;
import org.mozilla.javascript.ScriptOrFnNode;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Token;

/**
 * Wrapper for attribute stores of resolved plans.
 */
@Stub("com.ibm.team.apt.ui.model.OptionsStore")
public class StoreScriptType extends AbstractScriptType {

	/**
	 * Custom exception class to make it easier to detect parse failures.
	 */
	private static class StoreParseException extends RuntimeException {

		public StoreParseException(String messageFormat, Object... args) {
			super(String.format(messageFormat, args));
		}
	}

	/**
	 * Custom error handler used for parsing the stored JSON data. Parse errors are turned into
	 * {@link StoreParseException}s so that we can fall back to using an empty store.
	 */
	private static final ErrorReporter PARSE_ERROR_HANDLER = new ErrorReporter() {

		public void warning(String message, String sourceName, int line, String lineSource, int lineOffset) {
			// warnings are ignored
		}

		public EvaluatorException runtimeError(String message, String sourceName, int line, String lineSource, int lineOffset) {
			// This exception is not a StoreParseException, so the constructor's catch does not
			// handle it and it reaches the caller.
			throw new UnsupportedOperationException();
		}

		public void error(String message, String sourceName, int line, String lineSource, int lineOffset) {
			throw new StoreParseException("Error parsing plan store: %s (%d:%d) [%s]", message, line, lineOffset, lineSource);
		}
	};

	/** The JavaScript object that represents the actual store data. */
	private Scriptable fStoreObject;

	/** Sub stores. */
	private Map<String, StoreScriptType> fSubStores;

	/**
	 * The plan that is associated with this store.
	 */
	private final ResolvedIterationPlan fPlan;

	/**
	 * Creates a store wrapper. If the memento contains a serialized store, it is parsed and deserialized into the store. Otherwise, it is initialized with an empty store.
	 * @param cx The JavaScript context to operate on.
	 * @param scope The scope in which to look up global variables and the like. Necessary to
	 * 	convert the stored JSON into a JavaScript object.
	 * @param storeMemento The memento instance to use as the serialization source and target for
	 * 	the store.
	 * @param plan The plan which uses this store for persisting data.
	 */
	public StoreScriptType(Context cx, Scriptable scope, IMemento storeMemento, ResolvedIterationPlan plan) {
		super(cx, scope);
		fPlan = plan;
		String storeSource = storeMemento.getTextData();
		// Null text data skips parsing and falls through to the empty store below.
		if (storeSource != null) {
			try {
				// use a custom compiler environment with our own parse error handler, so that
				// broken store data only gets logged
				CompilerEnvirons options = new CompilerEnvirons();
				options.setErrorReporter(PARSE_ERROR_HANDLER);

				// parse and convert the JSON string
				ScriptOrFnNode parsed = new Parser(options, PARSE_ERROR_HANDLER).parse(storeSource, "Plan Option Store (JSON)", 0); //$NON-NLS-1$
				// Any node type that convert does not handle throws StoreParseException, which is
				// caught below and leaves fStoreObject null.
				fStoreObject = (Scriptable)convert(cx, scope, parsed);
			} catch (StoreParseException e) {
				PlanningUIPlugin.log("failed to load plan option store", e); //$NON-NLS-1$
			}
		}
		// This is also reached after a logged parse failure, so the store is never null after
		// construction.
		if (fStoreObject == null) {
			// either the stored data could not be parsed or there was no stored data at all: use
			// an empty store object
			fStoreObject = cx.newObject(scope);
		}
	}

	/**
	 * Creates a substore instance.
	 */
	private StoreScriptType(Context cx, Scriptable scope, Scriptable subStore, ResolvedIterationPlan plan) {
		super(cx, scope);
		fStoreObject = subStore;
		fPlan = plan;
	}

	/** Writes the store, including its sub stores, to the given memento. */
	public void serialize(IMemento serializeTo) {
		// Sub store contents are merged into the root first. toSource writes source text that this
		// class's constructor can parse back on the next load.
		serializeTo.putTextData((String)ScriptableObject.callMethod(getUpdatedStoreObject(), "toSource", new Object[0])); //$NON-NLS-1$
	}

	/**
	 * Get the store contents as a JavaScript object.
	 */
	@Function
	public Scriptable load() {
		return fStoreObject;
	}

	/**
	 * Replace the store contents with a new JavaScript object.
	 */
	@Function
	public void store(Scriptable store) {
		// Cached sub stores survive a replacement. At serialize they are written onto the new
		// object and overwrite properties with the same names.
		fStoreObject = store;
	}

	/**
	 * Create a sub store for values that should be separated from the main store contents.
	 */
	@Function
	public StoreScriptType subStore(IScriptEnvironment scriptEnvironment, String subStoreName) {
		// Sub stores are cached per name, so repeated calls return the same instance and its edits
		// are merged at serialize.
		StoreScriptType result = fSubStores != null ? fSubStores.get(subStoreName) : null;
		if (result == null) {
			Object storeContent = ScriptableObject.getProperty(fStoreObject, subStoreName);
			// Missing or non-object values are replaced by a fresh empty object. The parent
			// property itself is only overwritten when the store is serialized.
			if (!(storeContent instanceof Scriptable)) {
				storeContent = ((IScriptingHelper)scriptEnvironment.adapt(IScriptingHelper.class)).createSimpleObject();
			}

			final Scriptable finalStoreContent = (Scriptable)storeContent;
			// Construction runs through the environment so the new instance gets a Context and
			// scope.
			result = scriptEnvironment.execute(new IScriptRunnable<StoreScriptType, RuntimeException>() {
				public StoreScriptType run(Context cx, Scriptable scope) throws RuntimeException {
					return new StoreScriptType(cx, scope, finalStoreContent, fPlan);
				}
			});

			if (fSubStores == null) {
				fSubStores = new HashMap<String, StoreScriptType>();
			}
			fSubStores.put(subStoreName, result);
		}
		return result;
	}

	/**
	 * Mark the store as dirty by flagging the plan's auxiliary data as changed.
	 */
	@Function
	public void markDirty() {
		// This only flags the plan; nothing is written until serialize is called.
		fPlan.setAuxiliaryDataChanged();
	}

	/**
	 * Returns the {@link #fStoreObject} after updating it with the contents of {@link #fSubStores}.
	 */
	private Scriptable getUpdatedStoreObject() {
		if (fSubStores != null) {
			for (Map.Entry<String, StoreScriptType> storeEntry : fSubStores.entrySet()) {
				// Recursive: nested sub stores are merged bottom-up, and each one replaces the
				// parent property of the same name.
				ScriptableObject.putProperty(fStoreObject, storeEntry.getKey(), storeEntry.getValue().getUpdatedStoreObject());
			}
		}
		return fStoreObject;
	}

	/**
	 * Since the AST returned by the parser is not very useful, we must convert it to a JavaScript
	 * object so that we can perform JavaScript-style access on it.
	 */
	private Object convert(Context cx, Scriptable scope, Node source) throws StoreParseException {
		switch (source.getType()) {

		// literals
		case Token.NUMBER:
			// Every number comes back as a Double, so a stored 3 reads as 3.0 on the Java side.
			return source.getDouble();
		case Token.STRING:
			return source.getString();
		case Token.NULL:
			return null;
		case Token.FALSE:
			return false;
		case Token.TRUE:
			return true;

		// arrays
		case Token.ARRAYLIT:
			Scriptable result = cx.newArray(scope, 0);
			Node child = source.getFirstChild();
			int index = 0;
			while (child != null) {
				Object value = convert(cx, scope, child);
				// Elements keep their source order at indices 0, 1, 2 and so on.
				ScriptableObject.putProperty(result, index++, value);
				child = child.getNext();
			}
			return result;

		// objects
		case Token.OBJECTLIT: {
			result = cx.newObject(scope);
			child = source.getFirstChild();
			// Property ids and value children are in the same order, so the loop advances both
			// together.
			Object[] properties = (Object[])source.getProp(Node.OBJECT_IDS_PROP);
			for (Object property : properties) {
				Object value = convert(cx, scope, child);
				ScriptableObject.putProperty(result, String.valueOf(property), value);
				child = child.getNext();
			}
			return result;
		}

		// wrappers around the actual value
		case 133:
		case 135:
			return convert(cx, scope, source.getFirstChild());

		default:
			// An unsupported node makes the whole store fall back to empty, not just the one
			// value.
			throw new StoreParseException("Unexpected node of type %s", Token.name(source.getType())); //$NON-NLS-1$
		}
	}

}
