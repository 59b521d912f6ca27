package com.ibm.team.scm.common.dto;

import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.internal.dto.ComponentOperationDescriptor;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;

/**
 * One component operation of a batch that the scm service's updateComponents2 runs on a workspace
 * or stream: an add (kind 1), a drop (kind 2) or a replace (kind 3) of a component, with the
 * baseline or workspace that seeds an add or a replace.
 */
public interface IComponentOpDescriptor {

	/** Makes the descriptors that callers hand to updateComponents2. */
	Factory FACTORY = new Factory();

	IComponentHandle getComponent();

	/**
	 * @return 1 for an add, 2 for a drop, 3 for a replace
	 */
	int getKind();

	/**
	 * @return the baseline or workspace the component is added or replaced from; null for a drop
	 */
	IContextHandle getReplaceOrAddSeed();

	boolean requiresDetailedReport();

	/**
	 * Makes component operation descriptors.
	 */
	final class Factory {
		Factory() {
		}

		/**
		 * Adds the component as it stands in the seed, a baseline or a workspace.
		 */
		public IComponentOpDescriptor addComponent(IComponentHandle component, IContextHandle seed, boolean requiresDetailedReport) {
			return create(1, component, seed, requiresDetailedReport);
		}

		public IComponentOpDescriptor dropComponent(IComponentHandle component, boolean requiresDetailedReport) {
			return create(2, component, null, requiresDetailedReport);
		}

		/**
		 * Replaces the component with its configuration in the seed, a baseline or a workspace.
		 */
		public IComponentOpDescriptor replaceComponent(IComponentHandle component, IContextHandle seed, boolean requiresDetailedReport) {
			return create(3, component, seed, requiresDetailedReport);
		}

		private static IComponentOpDescriptor create(int kind, IComponentHandle component, IContextHandle seed, boolean requiresDetailedReport) {
			ComponentOperationDescriptor descriptor = ScmDtoFactory.eINSTANCE.createComponentOperationDescriptor();
			descriptor.setKind(kind);
			descriptor.setComponent(component);
			descriptor.setReplaceOrAddSeed(seed);
			descriptor.setRequiresDetailedReport(requiresDetailedReport);
			return descriptor;
		}
	}
}
