/*
 * Rebuilds Java values from JSON written as typed envelopes: an object whose TYPE names the kind
 * and whose VALUE holds the payload, optionally with repositoryUri and, for change sets, stateId.
 * getField pulls a named envelope out of a parent object and dispatches on TYPE to converters for
 * item handles, longs, strings, dates, lists and workspace component states; lists and states
 * recurse through the same dispatch. The caller's repository is used unless an envelope names its
 * own URI, which then applies to that value and everything nested in it. Malformed envelopes raise
 * IllegalArgumentException.
 */
package com.ibm.team.internal.filesystem.ui.web.common;

import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.dto2.ScmDto2Factory;
import com.ibm.team.scm.common.internal.dto2.WorkspaceComponentState;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *
 * Provides deserialization for IWorkspaceHandle, IComponentHandle, and WorkspaceComponentState
 *
 */
public class SimpleJSONdeSerializer {

	/**
	 * Names matched against TYPE, both in a value envelope and as the element type of a list.
	 */
	private static final String TYPE_DATE = "Date"; //$NON-NLS-1$
	private static final String TYPE_LONG = "Long"; //$NON-NLS-1$
	private static final String TYPE_STRING = "String"; //$NON-NLS-1$

	private static final String TYPE_I_WORKSPACE_HANDLE = "IWorkspaceHandle"; //$NON-NLS-1$
	private static final String TYPE_I_COMPONENT_HANDLE = "IComponentHandle"; //$NON-NLS-1$
	private static final String TYPE_I_CHANGE_SET_HANDLE= "IChangeSetHandle"; //$NON-NLS-1$
	private static final String TYPE_WORKSPACE_COMPONENT_STATE = "WorkspaceComponentState"; //$NON-NLS-1$
	private static final String TYPE_LIST = "List"; //$NON-NLS-1$

	/**
	 * Keys read from an envelope or from a workspace component state payload, next to TYPE and
	 * VALUE.
	 */
	private static final String FIELD_REPOSITORY = "repositoryUri"; //$NON-NLS-1$
	private static final String FIELD_WORKSPACE = "workspace"; //$NON-NLS-1$
	private static final String FIELD_COMPONENT = "component"; //$NON-NLS-1$
	private static final String FIELD_STATE = "state"; //$NON-NLS-1$
	private static final String FIELD_STATE_ID= "stateId"; //$NON-NLS-1$

	private static final String KEY_TYPE = "TYPE"; //$NON-NLS-1$
	private static final String KEY_VALUE = "VALUE"; //$NON-NLS-1$

	/**
	 * A missing field returns null instead of failing, so absent parts of a workspace component
	 * state stay null. A present field must be an envelope object.
	 */
	public static Object getField(String fieldName, JSONObject json, ITeamRepository repo) {
		JSONObject field = (JSONObject)json.get(fieldName);
		if (field == null) {
			return null;
		}
		return getObject(field, repo);
	}

	private static Object getObject(JSONObject json, ITeamRepository repo) {
		String type = (String)json.get(KEY_TYPE);
		if (type == null) {
			throw new IllegalArgumentException();
		}
		return getObject(type, json, repo);
	}

	/**
	 * The type is passed separately so list elements can be read with the list's element type
	 * instead of their own TYPE. VALUE is required for every envelope, including list elements.
	 */
	private static Object getObject(String type, JSONObject json, ITeamRepository repo) {
		Object value = json.get(KEY_VALUE);
		if (value == null) {
			throw new IllegalArgumentException();
		}

		// A non-null result replaces the caller's repository for this value and is handed down to
		// nested values.
		ITeamRepository repository = getRepository(json.get(FIELD_REPOSITORY));
		if (repository != null) {
			repo = repository;
		}

		switch (type) {
			case TYPE_WORKSPACE_COMPONENT_STATE:
				return getWorkspaceComponentState(value, repo);

			case TYPE_I_WORKSPACE_HANDLE:
				return getWorkspaceHandle(value, repo);

			case TYPE_I_COMPONENT_HANDLE:
				return getComponentHandle(value, repo);

			case TYPE_I_CHANGE_SET_HANDLE:
				return getChangeSetHandle(value, repo, json);

			case TYPE_LONG:
				return getLong(value);

			case TYPE_STRING:
				return getString(value);

			case TYPE_DATE:
				return getDate(value);

			case TYPE_LIST:
				return getList(value, repo);
		}
		// Type names outside the cases above are rejected here.
		throw new IllegalArgumentException("Unsupported type"); //$NON-NLS-1$
	}

	private static ITeamRepository getRepository(Object obj) {
		String repoURI = (String) obj;

		if (repoURI != null) {
			return RepositoryUtils.getTeamRepository(repoURI);
		}

		return null;
	}

	/**
	 * The list payload is itself an object: TYPE gives the element type and VALUE a JSON array of
	 * element envelopes whose own TYPE is ignored. For example {TYPE:"List", VALUE:{TYPE:"Long",
	 * VALUE:[{VALUE:"5"},{VALUE:"7"}]}} yields [5, 7]; an empty array yields an empty list.
	 */
	private static List<Object> getList(Object obj, ITeamRepository repo) {
		JSONObject json = (JSONObject) obj;
		String arrayType = (String) json.get(KEY_TYPE);
		JSONArray value = (JSONArray) json.get(KEY_VALUE);
		if (value == null) {
			throw new IllegalArgumentException("Improperly serialized array");//$NON-NLS-1$
		}
		List<Object> result = new ArrayList<Object>(value.size());
		for (Object jsonElement : value) {
			result.add(getObject(arrayType, (JSONObject) jsonElement, repo));
		}
		return result;
	}

	/**
	 * The payload is a UUID string; the handle carries no state id.
	 */
	private static IWorkspaceHandle getWorkspaceHandle(Object obj, ITeamRepository repo) {
		String uuidString = (String) obj;
		UUID id = UUID.valueOf(uuidString);
		IWorkspaceHandle workspace = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(repo, id, null);
		return workspace;
	}

	private static IComponentHandle getComponentHandle(Object obj, ITeamRepository repo) {
		String uuidString = (String) obj;
		UUID id = UUID.valueOf(uuidString);
		IComponentHandle component = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(repo, id, null);
		return component;
	}

	/**
	 * The state id comes from the envelope, not the payload; when the key is absent or null the
	 * handle is created without a state.
	 */
	private static IChangeSetHandle getChangeSetHandle(Object obj, ITeamRepository repo, JSONObject json) {
		String uuidString= (String) obj;
		UUID id= UUID.valueOf(uuidString);

		UUID stateId = null;
		if (json.containsKey(FIELD_STATE_ID) && json.get(FIELD_STATE_ID) != null) {
			stateId = UUID.valueOf((String)json.get(FIELD_STATE_ID));
		}

		IChangeSetHandle changeSet = (IChangeSetHandle) IChangeSet.ITEM_TYPE.createItemHandle(repo, id, stateId);
		return changeSet;
	}

	/**
	 * Longs travel as decimal strings, so "42" gives 42; a non-numeric string throws
	 * NumberFormatException.
	 */
	private static Long getLong(Object obj) {
		String longString = (String) obj;
		return Long.parseLong(longString);
	}

	private static String getString(Object obj) {
		return (String) obj;
	}

	/**
	 * The payload is milliseconds since the epoch as a string; "0" gives the epoch instant itself.
	 */
	private static Date getDate(Object obj) {
		String longString = (String) obj;
		long value = Long.valueOf(longString);
		return new Date(value);
	}

	/**
	 * The payload is an object whose workspace, component and state entries are envelopes of their
	 * own. A repositoryUri inside the payload overrides the repository once more for those
	 * entries, and any missing entry is set as null.
	 */
	private static WorkspaceComponentState getWorkspaceComponentState(Object obj, ITeamRepository repo) {
		JSONObject json = (JSONObject) obj;

		ITeamRepository repository = getRepository(json.get(FIELD_REPOSITORY));
		if (repository != null) {
			repo = repository;
		}

		WorkspaceComponentState state = ScmDto2Factory.eINSTANCE.createWorkspaceComponentState();
		state.setWorkspace((IWorkspaceHandle) SimpleJSONdeSerializer.getField(FIELD_WORKSPACE, json, repo));
		// Each field is cast to the expected kind, so an envelope with a different TYPE fails with
		// ClassCastException here.
		state.setComponent((IComponentHandle) SimpleJSONdeSerializer.getField(FIELD_COMPONENT, json, repo));
		state.setState((Long) SimpleJSONdeSerializer.getField(FIELD_STATE, json, repo));
		return state;
	}
}
