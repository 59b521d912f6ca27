// Stand-in for the installer host program's agent API com.ibm.cic (no registry serves it).
package com.ibm.cic.agent.ui.extensions;

import org.eclipse.core.runtime.IAdaptable;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.ui.api.IAgentUI;

/**
 * What the agent hands a custom panel: the agent, its wizard, the profile the panel works on and
 * all the jobs of the current run. As an adaptable it gives IAgent, IAgentUI, IProfile,
 * IAgentJob[] and IAgentJob (the first job).
 */
public class CustomPanelData implements IAdaptable {

	private final IAgent agent;
	private final IAgentUI agentUI;
	private final IProfile profile;
	private final IAgentJob[] jobs;

	public CustomPanelData(IAgent agent, IAgentUI agentUI, IProfile profile, IAgentJob[] jobs) {
		this.agent = agent;
		this.agentUI = agentUI;
		this.profile = profile;
		this.jobs = jobs == null ? new IAgentJob[0] : jobs.clone();
	}

	public IAgent getAgent() {
		return agent;
	}

	public IProfile getProfile() {
		return profile;
	}

	public IAgentJob[] getAllJobs() {
		return jobs.clone();
	}

	@SuppressWarnings("unchecked")
	public <T> T getAdapter(Class<T> adapter) {
		Object found = null;
		if (adapter == IAgent.class) {
			found = agent;
		} else if (adapter == IAgentUI.class) {
			found = agentUI;
		} else if (adapter == IProfile.class) {
			found = profile;
		} else if (adapter == IAgentJob[].class) {
			found = jobs.clone();
		} else if (adapter == IAgentJob.class) {
			found = jobs.length > 0 ? jobs[0] : null;
		} else if (adapter.isInstance(this)) {
			found = this;
		}
		return (T) found;
	}
}
