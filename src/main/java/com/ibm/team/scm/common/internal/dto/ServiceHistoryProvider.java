package com.ibm.team.scm.common.internal.dto;

import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.ChangeHistoryHandle;

/**
 * Names a change history that the SCM service reads from: a component in a workspace or stream,
 * a baseline, or the history itself.
 */
public interface ServiceHistoryProvider {

	/**
	 * Creates the providers of change histories.
	 */
	interface IFactory {

		/**
		 * @return the current history of the component in the workspace or stream
		 */
		ServiceHistoryProvider create(IWorkspaceHandle workspace, IComponentHandle component);

		/**
		 * @return the given era of the component's history, reached through the workspace or
		 *         stream; the era is read first
		 */
		ServiceHistoryProvider create(IWorkspaceHandle workspace, IComponentHandle component, ChangeHistoryHandle history);

		/**
		 * @return the history of the baseline
		 */
		ServiceHistoryProvider create(IBaselineHandle baseline);

		/**
		 * @return the given change history
		 */
		ServiceHistoryProvider create(ChangeHistoryHandle history);
	}

	IFactory FACTORY = new IFactory() {
		public ServiceHistoryProvider create(IWorkspaceHandle workspace, IComponentHandle component) {
			HistoryProvider result = ScmDtoFactory.eINSTANCE.createHistoryProvider();
			result.setWorkspaceComponentPair(Pairs.create(workspace, component));
			return result;
		}

		public ServiceHistoryProvider create(IWorkspaceHandle workspace, IComponentHandle component, ChangeHistoryHandle history) {
			HistoryProvider result = ScmDtoFactory.eINSTANCE.createHistoryProvider();
			result.setWorkspaceComponentPair(Pairs.create(workspace, component));
			result.setChangeHistory(history);
			return result;
		}

		public ServiceHistoryProvider create(IBaselineHandle baseline) {
			HistoryProvider result = ScmDtoFactory.eINSTANCE.createHistoryProvider();
			result.setBaseline(baseline);
			return result;
		}

		public ServiceHistoryProvider create(ChangeHistoryHandle history) {
			HistoryProvider result = ScmDtoFactory.eINSTANCE.createHistoryProvider();
			result.setChangeHistory(history);
			return result;
		}
	};

	/**
	 * Makes the workspace and component pairs that both kinds of provider hold.
	 */
	final class Pairs {
		private Pairs() {
		}

		static WorkspaceComponentPair create(IWorkspaceHandle workspace, IComponentHandle component) {
			WorkspaceComponentPair pair = ScmDtoFactory.eINSTANCE.createWorkspaceComponentPair();
			pair.setWorkspace(workspace);
			pair.setComponent(component);
			return pair;
		}
	}
}
