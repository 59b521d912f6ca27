/*
 * Holds one orchestrator action (an Action kind, two untyped arguments and fetch, pre-build and
 * post-build flags) and moves it between objects and JSON. The nested Action enum maps constant
 * names, list positions and display labels, with an empty slot at position 0. parseJson reads the
 * kind by name and, for COPY, turns the two argument UUID strings into resource definition handles
 * and resolves each through the supplied IFetchItem. toJson writes the kind, the argument UUIDs
 * and the flags back as strings. Every setter reports its new value to the debugger when debugging
 * is on.
 */
package com.ibm.team.enterprise.smpe.internal.common;

import com.ibm.team.build.extensions.common.IFetchItem;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.smpe.common.IOrchestratorAction;
import com.ibm.team.enterprise.smpe.common.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinitionHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class OrchestratorAction implements IOrchestratorAction {

	/**
	 * get(String) and isValid match the constant name, such as COPY, and not the label, because
	 * the enum keeps the default toString.
	 */
	public enum Action {
		COPY(Messages.BO_ACTION_COPY)
		;

		private final String label;
		private Action(String label) {
			this.label = label;
		}
		public String getLabel() {
			return this.label;
		}

		/**
		 * Position 0 holds null so that index 0 can stand for no action; COPY sits at 1, and
		 * getIndex(null) returns 0.
		 */
		private static List<Action> ValueList = new ArrayList<Action>() {
			private static final long serialVersionUID = 1L;
			{
				add(null);

				for (Action action : values()) {
					add(action);
				}
			}
		};

		/**
		 * Kept parallel to ValueList: the empty string at 0 lines up with the null entry, so
		 * getLabelIndex for COPY's label returns 1, the same position getIndex(COPY) gives.
		 */
		private static List<String> LabelList = new ArrayList<String>() {
			private static final long serialVersionUID = 1L;
			{
				add("");
				
				for (Action action : values()) {
					add(action.getLabel());
				}
			}
		};

		/**
		 * Returns null when s is null or names no constant, because equals never matches in either
		 * case.
		 */
		public static final Action get(String s) {
			for (Action action : values()) {
				if (action.toString().equals(s)) {
					return action;
				}
			}

			return null;
		}

		/**
		 * Index 0 yields null, and valid indexes run from 0 to values().length; anything outside
		 * that throws from List.get.
		 */
		public static final Action get(int i) {
			return ValueList.get(i);
		}

		/**
		 * The array starts with a null element, so its length is one more than values().length.
		 */
		public static final Action[] getArray() {
			return ValueList.toArray(new Action[ValueList.size()]);
		}

		public static final int getIndex(Action item) {
			return ValueList.indexOf(item);
		}

		public static final int getLabelIndex(String item) {
			return LabelList.indexOf(item);
		}
		
		public static final String[] getLabels() {
			return LabelList.toArray(new String[LabelList.size()]);
		}
		
		/**
		 * Returns the backing list itself, so a caller that changes it also changes what get(int),
		 * getIndex and getArray return.
		 */
		public static final List<Action> getList() {
			return ValueList;
		}

		public static final boolean isValid(String s) {
			for (Action action : values()) {
				if (action.toString().equals(s)) {
					return true;
				}
			}

			return false;
		}

		/**
		 * Gives the text "null" for a missing action; the two-argument form lets the caller choose
		 * that text instead.
		 */
		public static final String toString(Action item) {
			return toString(item, "null");
		}

		public static final String toString(Action item, String s) {
			return item == null ? s : item.toString();
		}

	}

	/**
	 * JSON keys shared by parseJson and toJson; each one must stay the same in both for a written
	 * object to read back.
	 */
	private static final String keyAction = "action";
	private static final String keyArgument1 = "argument1";
	private static final String keyArgument2 = "argument2";
	private static final String keyFetch = "fetch";
	private static final String keyPostBuild = "postBuild";
	private static final String keyPreBuild = "preBuild";

	private final IDebugger dbg;
	private final String simpleName;

	private Action action;
	private boolean fetch;
	private boolean preBuild;
	private boolean postBuild;
	private Object argument1;
	private Object argument2;

	public OrchestratorAction() {
		this(new Debugger(OrchestratorAction.class));
	}

	public OrchestratorAction(IDebugger dbg) {
		this.dbg = dbg;
		this.simpleName = this.getClass().getSimpleName();

		if (dbg.isDebug()) {
			Debug.setup(dbg, new String[] {simpleName});
		}
	}

	public OrchestratorAction(IOrchestratorAction orchestratorAction) {
		this(orchestratorAction, new Debugger(OrchestratorAction.class));
	}

	public OrchestratorAction(IOrchestratorAction orchestratorAction, IDebugger dbg) {
		// Assigned before copy runs, because every setter that copy calls checks dbg.isDebug().
		this.dbg = dbg;
		this.simpleName = this.getClass().getSimpleName();
		copy(orchestratorAction);

		if (dbg.isDebug()) {
			Debug.setup(dbg, new String[] {simpleName});
		}
	}

	public OrchestratorAction(JSONObject jsonObject, IFetchItem fetchItem) {
		this(jsonObject, fetchItem, new Debugger(OrchestratorAction.class));
	}

	public OrchestratorAction(JSONObject jsonObject, IFetchItem fetchItem, IDebugger dbg) {
		// Assigned before parseJson runs, for the same reason: each setter it calls dereferences
		// dbg.
		this.dbg = dbg;
		this.simpleName = this.getClass().getSimpleName();
		parseJson(jsonObject, fetchItem);

		if (dbg.isDebug()) {
			Debug.setup(dbg, new String[] {simpleName});
		}
	}

	@Override
	public final IOrchestratorAction copy(IOrchestratorAction original) {
		setAction(original.getAction());
		setArgument1(original.getArgument1());
		setArgument2(original.getArgument2());
		setFetch(original.isFetch());
		setPostBuild(original.isPostBuild());
		setPreBuild(original.isPreBuild());

		return this;
	}

	@Override
	public final IOrchestratorAction newCopy() {
		return new OrchestratorAction(this);
	}

	@Override
	public final IOrchestratorAction newInstance() {
		return new OrchestratorAction();
	}

	@Override
	public final IOrchestratorAction update(IOrchestratorAction updated) {
		// Same steps as copy; both replace all six values, including a null action or argument
		// from updated.
		setAction(updated.getAction());
		setArgument1(updated.getArgument1());
		setArgument2(updated.getArgument2());
		setFetch(updated.isFetch());
		setPostBuild(updated.isPostBuild());
		setPreBuild(updated.isPreBuild());

		return this;
	}

	@Override
	public final IOrchestratorAction parseJson(JSONObject jsonObject, IFetchItem fetchItem) {
		// A missing or unknown action name leaves action null, and then neither argument key is
		// read.
		setAction(Action.get((String) jsonObject.get(keyAction)));
		if (action != null) {
			switch (action) {
			case COPY:
				// The value returned by fetchItem.execute, not the handle built here, becomes
				// argument1.
				IResourceDefinitionHandle handle1 = (IResourceDefinitionHandle) IResourceDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf((String) jsonObject.get(keyArgument1)), null);
				setArgument1(fetchItem.execute(handle1));
				break;
			}
		}
		if (action != null) {
			switch (action) {
			case COPY:
				IResourceDefinitionHandle handle2 = (IResourceDefinitionHandle) IResourceDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf((String) jsonObject.get(keyArgument2)), null);
				setArgument2(fetchItem.execute(handle2));
				break;
			}
		}
		// Flags are read for any action; Boolean.parseBoolean is case-insensitive and gives false
		// for null, so "TRUE" gives true while "yes" or a missing key gives false.
		setFetch(Boolean.parseBoolean((String) jsonObject.get(keyFetch)));
		setPostBuild(Boolean.parseBoolean((String) jsonObject.get(keyPostBuild)));
		setPreBuild(Boolean.parseBoolean((String) jsonObject.get(keyPreBuild)));

		return this;
	}

	@Override
	public final JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();

		// With no action the result is an empty object, so the flags are dropped as well and
		// parseJson reads them back as false.
		if (action != null) {
			jsonObject.put(keyAction, action.toString());
			switch (action) {
			case COPY:
				// A null argument leaves its key out; a non-null one must be an
				// IResourceDefinitionHandle or the cast throws ClassCastException.
				if (argument1 != null) jsonObject.put(keyArgument1, ((IResourceDefinitionHandle) argument1).getUuid());
				break;
			}
			switch (action) {
			case COPY:
				if (argument2 != null) jsonObject.put(keyArgument2, ((IResourceDefinitionHandle) argument2).getUuid());
				break;
			}
			// Flags are written as the strings "true" or "false" so that Boolean.parseBoolean in
			// parseJson reads them back unchanged.
			jsonObject.put(keyFetch, Boolean.toString(fetch));
			jsonObject.put(keyPostBuild, Boolean.toString(postBuild));
			jsonObject.put(keyPreBuild, Boolean.toString(preBuild));
		}

		return jsonObject;
	}

	@Override
	public final Action getAction() {
		return action;
	}

	@Override
	public final boolean hasAction() {
		return Verification.isNonNull(action);
	}

	@Override
	public final void setAction(Action action) {
		this.action = action;

		if (dbg.isDebug()) {
			// Records the class name, the method name and the new value; the other setters below
			// follow the same pattern.
			Debug.inout(dbg, new String[] {simpleName, new MethodName() {}.getName(), LogString.valueOf(action)});
		}
	}

	@Override
	public final Object getArgument1() {
		return argument1;
	}

	@Override
	public final boolean hasArgument1() {
		return Verification.isNonNull(argument1);
	}

	@Override
	public final void setArgument1(Object argument1) {
		this.argument1 = argument1;

		if (dbg.isDebug()) {
			Debug.inout(dbg, new String[] {simpleName, new MethodName() {}.getName(), LogString.valueOf(argument1)});
		}
	}

	@Override
	public final Object getArgument2() {
		return argument2;
	}

	@Override
	public final boolean hasArgument2() {
		return Verification.isNonNull(argument2);
	}

	@Override
	public final void setArgument2(Object argument2) {
		this.argument2 = argument2;

		if (dbg.isDebug()) {
			Debug.inout(dbg, new String[] {simpleName, new MethodName() {}.getName(), LogString.valueOf(argument2)});
		}
	}

	@Override
	public final boolean isFetch() {
		return fetch;
	}

	@Override
	public final void setFetch(boolean fetch) {
		this.fetch = fetch;

		if (dbg.isDebug()) {
			Debug.inout(dbg, new String[] {simpleName, new MethodName() {}.getName(), LogString.valueOf(fetch)});
		}
	}

	@Override
	public final boolean isPostBuild() {
		return postBuild;
	}

	@Override
	public final void setPostBuild(boolean postBuild) {
		this.postBuild = postBuild;

		if (dbg.isDebug()) {
			Debug.inout(dbg, new String[] {simpleName, new MethodName() {}.getName(), LogString.valueOf(postBuild)});
		}
	}

	@Override
	public final boolean isPreBuild() {
		return preBuild;
	}

	@Override
	public final void setPreBuild(boolean preBuild) {
		this.preBuild = preBuild;

		if (dbg.isDebug()) {
			Debug.inout(dbg, new String[] {simpleName, new MethodName() {}.getName(), LogString.valueOf(preBuild)});
		}
	}

}
