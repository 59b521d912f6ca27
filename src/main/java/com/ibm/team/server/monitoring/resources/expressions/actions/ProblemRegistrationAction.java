package com.ibm.team.server.monitoring.resources.expressions.actions;

import com.ibm.team.server.monitoring.ExecutionContext;
import com.ibm.team.server.monitoring.jmx.ObjectRegistration;
import com.ibm.team.server.monitoring.jmx.SmarterServerJMX;
import com.ibm.team.server.monitoring.management.IManagedItem;
import com.ibm.team.server.monitoring.resources.IActiveResource;
import com.ibm.team.server.monitoring.resources.IActivity;
import com.ibm.team.server.monitoring.resources.ISessionResource;
import com.ibm.team.server.monitoring.resources.IUserScenario;
import com.ibm.team.server.monitoring.resources.impl.UserScenario;
import com.ibm.team.server.monitoring.resources.links.LinkType;

import javax.management.ObjectName;

/**
 * Registers a resource as a JMX problem bean. The bean's parent is the user scenario and/or
 * activity of the current execution. The action also keeps the activity's pending-registration
 * count in step with this work.
 */
public class ProblemRegistrationAction implements IAction {

	public static final String NAME = "problem";

	/**
	 * Counts one pending registration on the activity. The finally block in execute decrements it
	 * once the registration attempt ends.
	 */
	public void preExecute(IActiveResource resource, ExecutionContext exeContext) {
		IActivity activity = exeContext.getActivity();
		if (activity != null && resource != null) {
			activity.incrementPendingRegistrations();
		}
	}

	public void execute(IActiveResource resource, ExecutionContext exeContext) {
		ObjectName resourceRegName = null;
		ObjectName regObjectName = null;
		IActivity activity = null;
		try {
			// A resource that is already registered as a problem is skipped, so it is never
			// registered twice.
			if (!resource.isRegisteredProblem()) {
				if (!(resource instanceof UserScenario)) {
					IUserScenario userScenario = exeContext.getUserScenario();
					activity = exeContext.getActivity();

					// The UserScenario may not be set (will be null) as we can
					// only break by the system
					// metrics and not by a user scenario.
					if (userScenario != null) {
						// attach the user scenario as a parent of the problem
						regObjectName = SmarterServerJMX.aspectOf().registerBean(userScenario, NAME);
					}

					// set the activity as a parent of the problem
					if (activity != null) {
						// The parent passed here is the scenario's registration name, or null when
						// there is no scenario. The result replaces it, so the resource below ends
						// up as a child of the activity when there is one, otherwise of the
						// scenario.
						regObjectName = SmarterServerJMX.aspectOf().registerChildBean(activity, NAME, regObjectName);
						if (regObjectName != null) {
							// A link is added only when the activity registration produced a name.
							resource.addLocalLink(LinkType.ACTIVITY, regObjectName.toString());
						}
					}

					// set the session as a parent resource
					ObjectRegistration<ISessionResource> sessionReg = exeContext.getSessionRegistration();
					if (sessionReg != null) {
						resource.addLocalLink(LinkType.SESSION, sessionReg.getRegistrationName());
					}
				}

				// register this as a problem with the resource as its parent
				resourceRegName = SmarterServerJMX.aspectOf().registerChildBean(resource, NAME, regObjectName);
			}
		} finally {
			// Runs in finally so the pending count still drops when a registration throws.
			if (activity != null) {
				// decrement pending registrations
				activity.decrementPendingRegistrations(exeContext);
				// The problem count rises only when the resource itself was registered.
				if (resourceRegName != null) {
					activity.incrementProblemRegistration();
				}
			}
		}
	}

	/**
	 * No-op; changes to managed items need no further action here.
	 */
	public void changed(IManagedItem abstractManagedItem, ExecutionContext exeContext) {
		// this is not supported for this context.
	}

	/**
	 * {@inheritDoc}
	 */
	public String getId() {
		return "com.ibm.team.server.monitoring.problemRegistration"; //$NON-NLS-1$
	}

}
