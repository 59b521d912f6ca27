/*
 * Turns JSON commands of the form {"cmd": name, "statusObj": {...}} into objects that edit the
 * objective-status list of a test plan or test case. The cmd string picks a constant of the
 * private CommandFactory enum. That constant parses the status object once and returns an
 * anonymous command whose modify later finds the item's list and adds, overwrites or removes an
 * entry matched by integer id. Static helpers convert single statuses to and from JSON and wrap a
 * status back into command JSON, so the output of objectiveToStatusCommand can be read by create.
 */
package com.ibm.rqm.planning.service.internal.rest;

import com.ibm.rqm.planning.common.IObjective;
import com.ibm.rqm.planning.common.IObjectiveHandle;
import com.ibm.rqm.planning.common.IObjectiveStatus;
import com.ibm.rqm.planning.common.ITestCase;
import com.ibm.rqm.planning.common.ITestPlan;
import com.ibm.rqm.planning.common.model.ObjectiveStatus;
import com.ibm.rqm.planning.common.model.PlanningFactory;
import com.ibm.rqm.planning.common.service.rest.RestUtils;
import com.ibm.rqm.string.StringUtils;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A set of commands for modifying the objective statuses of plans and test cases.
 *
 */
public abstract class ObjectiveStatusCommand {

	/**
	 * Command names; create and createMultiple resolve them with CommandFactory.valueOf, so they
	 * must equal the enum constant names exactly.
	 */
	public static final String CREATE = "create";
	public static final String UPDATE = "update";
	public static final String REMOVE = "remove";

	/**
	 * Keys of the outer command object and of the nested status object.
	 */
	public static final String CMD = "cmd";
	public static final String STATUS_OBJ = "statusObj";
	public static final String ID = "id";
	public static final String GROUP = "group";
	public static final String GROUP_ORDER = "groupOrder";
	public static final String COMMENT = "comment";
	public static final String ACTUAL_VALUE = "actualValue";
	public static final String STATE = "state";
	public static final String OBJECTIVE_ITEM_ID = "objectiveItemId";
	public static final String OBJECTIVE_STATE_ID = "objectiveStateId";

	/**
	 * Each constant builds one kind of command from the parsed statusObj.
	 */
	private enum CommandFactory {
		create {
			protected ObjectiveStatusCommand create(JSONObject params) {
				// The status is parsed when the command is created, not when it is applied.
				final IObjectiveStatus newStatus = fromJSON(params);
				return new ObjectiveStatusCommand() {

					private IObjectiveStatus status = newStatus;

					@Override
					public void modify(IItem item) throws TeamRepositoryException {
						// The new status always gets the next free id, replacing any id from the
						// JSON. Existing ids 0, 3 and 1 give 4, and an empty list gives 0.
						List<IObjectiveStatus> statuses = getObjectives(item);
						((ObjectiveStatus) status).setId(maxId(statuses));
						statuses.add(status);
					}
				};
			}
		},
		update {
			protected ObjectiveStatusCommand create(JSONObject params) {
				final IObjectiveStatus updStatus = fromJSON(params);
				return new ObjectiveStatusCommand() {

					private IObjectiveStatus status = updStatus;

					@Override
					public void modify(IItem item) throws TeamRepositoryException {
						List<IObjectiveStatus> statuses = getObjectives(item);
						// Matched by id. Every listed field of the match is overwritten with the
						// parsed value, and an id with no match leaves the list unchanged without
						// error.
						IObjectiveStatus found = findStatus(statuses, status);
						if (found != null) {
							found.setActualValue(status.getActualValue());
							found.setComment(status.getComment());
							found.setState(status.getState());
							found.setGroup(status.getGroup());
							found.setGroupOrder(status.getGroupOrder());
							found.setObjective(status.getObjective());
							found.setObjectiveStateId(status.getObjectiveStateId());
						}
					}
				};
			}
		},
		remove {
			protected ObjectiveStatusCommand create(JSONObject params) {
				// A remove needs only the id, so nothing else is parsed into this status.
				final IObjectiveStatus rmvStatus = PlanningFactory.eINSTANCE.createObjectiveStatus();
				((ObjectiveStatus) rmvStatus).setId(RestUtils.getInteger(params, ID));
				return new ObjectiveStatusCommand() {
					private IObjectiveStatus status = rmvStatus;

					@Override
					public void modify(IItem item) throws TeamRepositoryException {
						// Removes the first status with the same id; an id not in the list is
						// ignored.
						List<IObjectiveStatus> statuses = getObjectives(item);
						IObjectiveStatus found = findStatus(statuses, status);
						if (found != null) {
							statuses.remove(found);
						}
					}
				};

			}
		};

		protected abstract ObjectiveStatusCommand create(JSONObject params) throws TeamRepositoryException;

		/**
		 * Only test plans and test cases are handled; any other item type raises an exception
		 * naming that type.
		 */
		protected List<IObjectiveStatus> getObjectives(IItem item) throws TeamRepositoryException {
			if (item.getItemType().equals(ITestPlan.ITEM_TYPE)) {
				ITestPlan plan = (ITestPlan) item;
				return plan.getObjectives();
			} else if (item.getItemType().equals(ITestCase.ITEM_TYPE)) {
				ITestCase testCase = (ITestCase) item;
				return testCase.getObjectives();
			}
			throw new TeamRepositoryException("Invalid ItemType: " + item.getItemType().getName());
		}
	};

	protected static Log log = LogFactory.getLog(ObjectiveStatusCommand.class);

	/**
	 * Parses one command. An IOException from parsing is wrapped, while an unknown cmd name makes
	 * Enum.valueOf throw IllegalArgumentException.
	 */
	public static ObjectiveStatusCommand create(String commandString) throws TeamRepositoryException {
		try {
			JSONObject commandObject = JSONObject.parse(new StringReader(commandString));
			String command = RestUtils.getString(commandObject, CMD);
			JSONObject statusObj = (JSONObject) commandObject.get(STATUS_OBJ);
			return CommandFactory.valueOf(command).create(statusObj);
		} catch (IOException e) {
			throw new TeamRepositoryException("Illegal JSON objective status command", e);
		}
	}

	/**
	 * Builds commands in array order; any bad element stops the whole call, so no partial array is
	 * returned.
	 */
	public static ObjectiveStatusCommand[] createMultiple(String commandsString) throws TeamRepositoryException {
		try {
			JSONArray commandArray = JSONArray.parse(new StringReader(commandsString));
			List<ObjectiveStatusCommand> commands = new ArrayList<ObjectiveStatusCommand>();

			for (Object jsonObj : commandArray) {
				JSONObject commandObject = (JSONObject) jsonObj;
				String command = RestUtils.getString(commandObject, CMD);
				JSONObject statusObj = (JSONObject) commandObject.get(STATUS_OBJ);
				commands.add(CommandFactory.valueOf(command).create(statusObj));
			}
			return commands.toArray(new ObjectiveStatusCommand[commands.size()]);
		} catch (IOException e) {
			throw new TeamRepositoryException("Illegal JSON objective status command", e);
		}
	}

	/**
	 * The constructor is package-private, so subclasses can only come from this package, such as
	 * the enum's anonymous commands.
	 */
	ObjectiveStatusCommand() {
	}

	/*
	 * Applies this command to the objective statuses of the given test plan or test case.
	 */
	public abstract void modify(IItem item) throws TeamRepositoryException;

	/**
	 * Returns the first status whose int id equals the given one, or null.
	 */
	protected IObjectiveStatus findStatus(List<IObjectiveStatus> statuses, IObjectiveStatus status) {
		for (IObjectiveStatus s : statuses) {
			if (s.getId() == status.getId()) {
				return s;
			}
		}
		return null;
	}

	/**
	 * Convert a list of JSON objective status objects to an array of {@link IObjectiveStatus objects}.
	 * 
	 * @param arrayJSON
	 *            A JSONArray of JSON objective status objects.
	 * @return An array of {@link IObjectiveStatus objects} that corresponds to the input array.
	 * @see #fromJSON(JSONObject)
	 */
	public static IObjectiveStatus[] fromJSON(JSONArray arrayJSON) {
		List<IObjectiveStatus> statuses = new ArrayList<IObjectiveStatus>();
		// Each array element is cast to JSONObject, so a non-object element raises a
		// ClassCastException.
		for (JSONObject statusJSON : (Iterable<JSONObject>) arrayJSON) {
			statuses.add(fromJSON(statusJSON));
		}
		return statuses.toArray(new IObjectiveStatus[statuses.size()]);
	}

	/**
	 * Convert a JSON objective status object to an {@link IObjectiveStatus} object.
	 * 
	 * @param statusJSON
	 *            A JSONObject representing a JSON objective status object.
	 * @return An {@link IObjectiveStatus} that corresponds to the input object.
	 * @see #toJSON(IObjectiveStatus)
	 */
	public static IObjectiveStatus fromJSON(JSONObject statusJSON) {
		IObjectiveStatus status = PlanningFactory.eINSTANCE.createObjectiveStatus();
		status.setGroup(RestUtils.getString(statusJSON, GROUP));
		status.setGroupOrder(RestUtils.getInteger(statusJSON, GROUP_ORDER));
		status.setComment(RestUtils.getString(statusJSON, COMMENT));
		status.setActualValue(RestUtils.getInteger(statusJSON, ACTUAL_VALUE));
		status.setState(RestUtils.getString(statusJSON, STATE));
		// The id is copied only when present; otherwise the status keeps the factory's default id.
		Integer id = RestUtils.getInteger(statusJSON, ID);
		if (id != null) {
			((ObjectiveStatus) status).setId(id);
		}
    	String objectiveItemId = RestUtils.getString(statusJSON, OBJECTIVE_ITEM_ID);
		IObjectiveHandle objectiveHandle = null;
		// The objective handle, and with it the objective state id, is set only when
		// objectiveItemId passes StringUtils.isSet; otherwise the missing reference is only logged
		// at debug level.
		if (StringUtils.isSet(objectiveItemId)) {
			objectiveHandle = (IObjectiveHandle) IObjective.ITEM_TYPE.createItemHandle(UUID.valueOf(objectiveItemId), null);
			status.setObjective(objectiveHandle);
			
			String objectiveStateId = RestUtils.getString(statusJSON, OBJECTIVE_STATE_ID);
			if (objectiveStateId != null) {
				status.setObjectiveStateId(UUID.valueOf(objectiveStateId));
			}
		} else {
			// Without an objective item id no objective handle is set
			log.debug("Objective reference is missing the required " + OBJECTIVE_ITEM_ID +  " property, " + OBJECTIVE_ITEM_ID + " is " + objectiveItemId + " and objectiveHandle is " + objectiveHandle);
			log.debug("statusJSON is " + statusJSON);
		}
		return status;
	}

	public static JSONObject toJSON(IObjectiveStatus status) {
		JSONObject statusJSON = new JSONObject();

		// Negative ids are left out, so a status with id -1 is written without an id key, while id
		// 0 is written.
		if (status.getId() > -1) {
			statusJSON.put(ID, status.getId());
		}
		RestUtils.setString(statusJSON, GROUP, status.getGroup());
		RestUtils.setInteger(statusJSON, GROUP_ORDER, status.getGroupOrder());
		RestUtils.setString(statusJSON, COMMENT, status.getComment());
		RestUtils.setInteger(statusJSON, ACTUAL_VALUE, status.getActualValue());
		RestUtils.setString(statusJSON, STATE, status.getState());
		if (status.getObjective() != null) {
			// Always put in the objectiveItemId
			RestUtils.setString(statusJSON, OBJECTIVE_ITEM_ID, status.getObjective().getItemId().getUuidValue());
			// Then try to include the objective state id
			if (status.getObjective().hasFullState()) {
				RestUtils.setString(statusJSON, OBJECTIVE_STATE_ID, status.getObjective().getStateId().getUuidValue());
			}
		}
		return statusJSON;
	}

	/**
	 * A single static lock shared by every caller of maxId.
	 */
	private static Object MUTEX = new Object();

	/**
	 * Returns one more than the largest id in the list, or 0 for an empty list, scanning while
	 * holding MUTEX.
	 */
	static int maxId(List<IObjectiveStatus> statuses) {
		synchronized (MUTEX) {
			int maxId = -1;
			for (IObjectiveStatus status : statuses) {
				if (maxId < status.getId()) {
					maxId = status.getId();
				}
			}
			return ++maxId;
		}
	}

	/**
	 * Wraps a status in command JSON under the given cmd, the same shape that create parses.
	 */
	public static JSONObject objectiveToStatusCommand(String command, IObjectiveStatus status) {
		JSONObject cmdJSON = new JSONObject();
		cmdJSON.put(CMD, command);
		cmdJSON.put(STATUS_OBJ, toJSON(status));
		return cmdJSON;
	}

}
