// Stand-in for the installer host program's agent API com.ibm.cic (no registry serves it).
package com.ibm.cic.agent.core;

import org.eclipse.core.runtime.IAdaptable;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;

/**
 * A job of the agent on one offering and profile. It is also the context the agent evaluates the
 * offering's checks in: as an adaptable it gives the job, the agent, the profile and the offering.
 */
public abstract class AgentJob implements IAgentJob, ISelectionExpression.EvaluationContext, IAdaptable {

	private final IAgent agent;
	private final IOffering offering;
	private final IProfile profile;
	private final IFeature[] features;

	protected AgentJob(IAgent agent, IOffering offering, IProfile profile, IFeature[] features) {
		this.agent = agent;
		this.offering = offering;
		this.profile = profile;
		this.features = features == null ? new IFeature[0] : features.clone();
	}

	public IOffering getOffering() {
		return offering;
	}

	public IProfile getAssociatedProfile() {
		return profile;
	}

	public IFeature[] getFeaturesArray() {
		return features.clone();
	}

	public boolean isInstall() {
		return false;
	}

	public boolean isUpdate() {
		return false;
	}

	public boolean isModify() {
		return false;
	}

	public boolean isUninstall() {
		return false;
	}

	@SuppressWarnings("unchecked")
	public <T> T getAdapter(Class<T> adapter) {
		Object found = null;
		if (adapter.isInstance(this)) {
			found = this;
		} else if (adapter == IAgent.class) {
			found = agent;
		} else if (adapter == IProfile.class) {
			found = profile;
		} else if (adapter == IOffering.class) {
			found = offering;
		} else if (adapter == IAgentJob[].class) {
			found = new IAgentJob[] { this };
		}
		return (T) found;
	}
}
