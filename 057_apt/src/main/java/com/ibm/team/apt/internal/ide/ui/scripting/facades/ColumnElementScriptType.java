/*
 * Exposes a plan row's column element to scripts and builds the column description that decides
 * which plan items the column accepts and what dropping one there does. The script constructor
 * turns a column index, an optional workflow id and a state id into a description, then wraps a
 * new ColumnElement under the given row. Without a workflow, the column matches a state group.
 * With a workflow, it matches one workflow state, looked up through the project area's work item
 * client. Both description kinds accept an item that is already in the target or that one workflow
 * action can move there, and adopting records that action on the item or clears it.
 */
package com.ibm.team.apt.internal.ide.ui.scripting.facades;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.common.structure.ColumnDescription;
import com.ibm.team.apt.internal.ide.ui.common.structure.ColumnElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.RowElement;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.Messages;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.rtc.common.scriptengine.annotation.Constructor;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.internal.util.Utils;
import com.ibm.team.workitem.common.internal.workflow.WorkflowManager;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.net.URL;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

@WrapType(ColumnElement.class)
@Stub("com.ibm.team.apt.ui.structure.ColumnElement")
public class ColumnElementScriptType extends GroupElementScriptType {
	public ColumnElementScriptType(Context cx, Scriptable scope, ColumnElement element) {
		super(cx, scope, element);
	}

	/**
	 * Builds the description before the element exists, reaching the project area through the
	 * row's parent and its plan, so the row must already sit under a parent with a plan. A lookup
	 * that fails with a logged error still yields a column, but with an unlabeled plain
	 * description.
	 */
	@Constructor
	public ColumnElementScriptType(Context cx, Scriptable scope, RowElement parent, int index, String workflowId, String stateId) {
		this(cx, scope, new ColumnElement(getColumn(index, workflowId, stateId, parent.getParent().getPlan().getProjectArea()), stateId, parent));
	}

	/**
	 * These two special state ids give an unlabeled plain description at the given index, checked
	 * before the workflow id is looked at.
	 */
	private static final String PARENT_COLUMN_ID = "column.parent"; //$NON-NLS-1$
	private static final String OTHER_WORKFLOWS_COLUMN = "other.workflows.column"; //$NON-NLS-1$

	/**
	 * Checks run in a fixed order: the special ids first, then the state-group case when
	 * workflowId is null, then the workflow and state lookups. For example, index 2 with a null
	 * workflow gives the in-progress label, state group id 4 and the in-progress image. Index 5
	 * with a null workflow is logged and falls back to a plain description. Unknown workflows and
	 * unknown states are also logged and fall back rather than throwing.
	 */
	private static ColumnDescription getColumn(int index, String workflowId, String stateId, IProjectArea projectArea) {
		if (PARENT_COLUMN_ID.equals(stateId)) {
			return new ColumnDescription(null, index);
		}
		if (OTHER_WORKFLOWS_COLUMN.equals(stateId)) {
			return new ColumnDescription(null, index);
		}

		if (workflowId == null) {
			// without a workflow the columns stand for state groups: column index, then workflow state group id
			switch (index) {
			case 1:
				return new StateGroupColumnDescription(Messages.TaskboardGroupByOwnerDescription_TODO_COLUMN_NAME, 1, 1, ImagePool.STATE_GROUP_TODO);
			case 2:
				return new StateGroupColumnDescription(Messages.TaskboardGroupByOwnerDescription_INPROGRESS_COLUMN_NAME, 2, 4, ImagePool.STATE_GROUP_INPROGRESS);
			case 3:
				return new StateGroupColumnDescription(Messages.TaskboardGroupByOwnerDescription_DONE_COLUMN_NAME, 3, 2, ImagePool.STATE_GROUP_DONE);
			// Only indexes 1 to 3 have a state group, so any other index reaches this branch.
			default:
				PlanningUIPlugin.log(new IllegalArgumentException("Unknown state group: " + stateId + " at index " + index)); //$NON-NLS-1$ //$NON-NLS-2$
				return new ColumnDescription(null, index);
			}
		}

		final IWorkItemClient workItemClient = (IWorkItemClient)ClientUtils.getClientLibrary(projectArea, IWorkItemClient.class);
		// The lookup runs with a NullProgressMonitor, so it blocks without reporting progress or
		// allowing cancellation.
		IWorkflowInfo workflow = ((WorkflowManager)workItemClient.getWorkflowManager()).getWorkflowInfo(projectArea, workflowId, true, new NullProgressMonitor());
		if (workflow == null) {
			PlanningUIPlugin.log(new IllegalArgumentException("Unknown workflow: " + workflowId)); //$NON-NLS-1$
			return new ColumnDescription(null, index);
		}
		Identifier<IState> state = Identifier.create(IState.class, stateId);
		String stateName = workflow.getStateName(state);
		if (stateName == null) {
			PlanningUIPlugin.log(new IllegalArgumentException("Unknown state: " + stateId)); //$NON-NLS-1$
			return new ColumnDescription(null, index);
		}
		// A state without an icon URL leaves the image null, and the column then shows no icon.
		ImageDescriptor icon = null;
		URL iconUrl = workflow.getStateIconName(state);
		if (iconUrl != null) {
			icon = ImageDescriptor.createFromURL(iconUrl);
		}
		return new StateColumnDescription(stateName, icon, index, stateId);
	}

	/**
	 * Matches exactly one workflow state by its id and reaches other states through the item's own
	 * workflow actions.
	 */
	private static class StateColumnDescription extends ColumnDescription {
		private final ImageDescriptor fImage;
		private final String fStateId;

		public StateColumnDescription(String label, ImageDescriptor image, int index, String id) {
			super(label, index);
			fImage = image;
			fStateId = id;
		}

		@Override
		public ImageDescriptor getImage() {
			return fImage;
		}

		/**
		 * An item without a state is never accepted. An item already in this column's state is
		 * always accepted. Otherwise, the item is accepted only if one of the actions available
		 * from its current state leads to this state.
		 */
		@Override
		public boolean canAdopt(PlanItem item) {
			final Identifier<IState> state = item.getState();
			if (state == null) {
				return false;
			}
			if (fStateId.equals(state.getStringIdentifier())) {
				return true;
			}

			if (getAction(item) != null) {
				return true;
			}

			return false;
		}

		/**
		 * Mirrors canAdopt but changes the item. An item already in this state gets its pending
		 * workflow action cleared. Otherwise, it gets the first matching action. Returning false
		 * leaves the item untouched.
		 */
		@Override
		public boolean adopt(PlanItem item) {
			final Identifier<IState> state = item.getState();
			if (state == null) {
				return false;
			}
			if (fStateId.equals(state.getStringIdentifier())) {
				item.setWorkflowAction(null);
				return true;
			}

			final Identifier<IWorkflowAction> action = getAction(item);
			if (action == null) {
				return false;
			}
			item.setWorkflowAction(action);
			return true;
		}

		/**
		 * Walks the actions in the order getActionIds returns them and returns the first whose
		 * result state id, after Utils.stripOffPrefix with 's', equals this column's state id.
		 * Returns null when none matches.
		 */
		private Identifier<IWorkflowAction> getAction(PlanItem item) {
			final IWorkflowInfo workflowInfo = item.getWorkflowInfo();
			for (Identifier<IWorkflowAction> action : workflowInfo.getActionIds(item.getState())) {
				Identifier<IState> actionResultState = workflowInfo.getActionResultState(action);
				if (fStateId.equals(Utils.stripOffPrefix(actionResultState.getStringIdentifier(), 's'))) {
					return action;
				}
			}
			return null;
		}
	}

	/**
	 * Matches a workflow state group rather than a single state, using the group id given by
	 * getColumn.
	 */
	private static class StateGroupColumnDescription extends ColumnDescription {
		private final int fWorkflowStateGroupId;
		private ImageDescriptor fImage;

		public StateGroupColumnDescription(String label, int index, int workflowStateGroupId, ImageDescriptor image) {
			super(label, index);
			fWorkflowStateGroupId = workflowStateGroupId;
			fImage = image;
		}

		/**
		 * Accepts an item whose current state is in this column's group, or one that some action
		 * available from its state would move into the group.
		 */
		@Override
		public boolean canAdopt(PlanItem item) {
			final IWorkflowInfo workflowInfo = item.getWorkflowInfo();
			if (getWorkflowStateGroupId() == workflowInfo.getStateGroup(item.getState())) {
				return true;
			}

			if (getAction(workflowInfo, item.getState(), getWorkflowStateGroupId()) != null) {
				return true;
			}

			return false;
		}

		/**
		 * An item already in the group has its pending action cleared. Otherwise, the first action
		 * leading into the group is set. False means no action leads there and nothing changed.
		 */
		@Override
		public boolean adopt(PlanItem item) {
			final IWorkflowInfo workflowInfo = item.getWorkflowInfo();
			if (getWorkflowStateGroupId() == workflowInfo.getStateGroup(item.getState())) {
				item.setWorkflowAction(null);
				return true;
			}

			final Identifier<IWorkflowAction> action = getAction(workflowInfo, item.getState(), getWorkflowStateGroupId());
			if (action == null) {
				return false;
			}
			item.setWorkflowAction(action);
			return true;
		}

		public int getWorkflowStateGroupId() {
			return fWorkflowStateGroupId;
		}

		@Override
		public ImageDescriptor getImage() {
			return fImage;
		}

		/**
		 * Returns the first action, in getActionIds order, whose result state belongs to
		 * targetGroup. An empty action list returns null at once, the same result the loop would
		 * give.
		 */
		private Identifier<IWorkflowAction> getAction(IWorkflowInfo workflowInfo, Identifier<IState> sourceState, int targetGroup) {
            Identifier<IWorkflowAction> ret[] = workflowInfo.getActionIds(sourceState);
            if (ret.length == 0) {
                return null;
            }
            for (Identifier<IWorkflowAction> action : ret) {
                Identifier<IState> actionResultState = workflowInfo.getActionResultState(action);
                if (workflowInfo.getStateGroup(actionResultState) == targetGroup) {
                    return action;
                }
            }
            return null;
		}

		/**
		 * With no pending action, the current state's group decides. With an action, the group of
		 * the state that action leads to decides. So an item carrying a pending action is matched
		 * by where the action takes it.
		 */
		public boolean match(Identifier<IState> state, Identifier<IWorkflowAction> workflowAction, IWorkflowInfo workflowInfo) {
			if(workflowAction == null) {
				if (workflowInfo.getStateGroup(state) == getWorkflowStateGroupId()) {
					return true;
				}
			} else {
				Identifier<IState> resultState = workflowInfo.getActionResultState(workflowAction);
				if (workflowInfo.getStateGroup(resultState) == getWorkflowStateGroupId()) {
					return true;
				}
			}
			return false;
		}
	}
}
