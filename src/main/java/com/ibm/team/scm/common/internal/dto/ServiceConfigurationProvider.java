package com.ibm.team.scm.common.internal.dto;

import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.ChangeHistoryHandle;

/**
 * Names a configuration that the SCM service reads from: a component in a workspace or stream,
 * a baseline, or one era of a change history.
 */
public interface ServiceConfigurationProvider {

	/**
	 * Creates the providers of configurations.
	 */
	interface IFactory {

		/**
		 * @return the configuration of the component in the workspace or stream
		 */
		ServiceConfigurationProvider create(IWorkspaceHandle workspace, IComponentHandle component);

		/**
		 * @return the configuration of the baseline
		 */
		ServiceConfigurationProvider create(IBaselineHandle baseline);

		/**
		 * @return the configuration at the end of the given era of a change history
		 */
		ServiceConfigurationProvider create(ChangeHistoryHandle history);
	}

	IFactory FACTORY = new IFactory() {
		public ServiceConfigurationProvider create(IWorkspaceHandle workspace, IComponentHandle component) {
			ConfigurationProvider result = ScmDtoFactory.eINSTANCE.createConfigurationProvider();
			result.setWorkspaceComponentPair(ServiceHistoryProvider.Pairs.create(workspace, component));
			return result;
		}

		public ServiceConfigurationProvider create(IBaselineHandle baseline) {
			ConfigurationProvider result = ScmDtoFactory.eINSTANCE.createConfigurationProvider();
			result.setBaseline(baseline);
			return result;
		}

		public ServiceConfigurationProvider create(ChangeHistoryHandle history) {
			ConfigurationProvider result = ScmDtoFactory.eINSTANCE.createConfigurationProvider();
			result.setChangeHistory(history);
			return result;
		}
	};
}
