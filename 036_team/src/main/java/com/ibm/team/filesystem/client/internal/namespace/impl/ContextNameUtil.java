/*
 * Builds localized display names for the context an item comes from (a repository, a workspace or
 * stream component, or a baseline) by binding names into message templates with NLS.bind. The
 * overloads for connections and sharing descriptors only pick the kind of context and pass names
 * on to getStreamContextName, getWorkspaceContextName or getBaselineContextName, so each of those
 * kinds is formatted by one template.
 */
package com.ibm.team.filesystem.client.internal.namespace.impl;

import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;

import org.eclipse.osgi.util.NLS;

public class ContextNameUtil {

	public static String getContextName(IBaselineConnection baseline) {
		// The baseline name shown is the label BaselineWrapper derives from the resolved baseline,
		// not a name stored on the connection.
		return getBaselineContextName(BaselineWrapper.getLabel(baseline.getResolvedBaseline()));
	}

	public static String getContextName(ITeamRepository repository) {
		return NLS.bind(Messages.ContextNameUtil_0, repository.getName());
	}

	public static String getContextName(IWorkspaceConnection workspace, IComponent component) {
		// A null component does not fail; a fixed message text takes the place of the component
		// name, so the workspace part is still formatted.
		String componentName = (component == null) ? Messages.ContextNameUtil_4 : component.getName();
		return getContextName(workspace, componentName);
	}

	public static String getContextName(IWorkspaceConnection workspace, String componentName) {
		// Streams and workspaces use different templates, and the choice rests only on isStream.
		if (workspace.isStream()) {
			return getStreamContextName(workspace.getName(), componentName);
		} else {
			return getWorkspaceContextName(workspace.getName(), componentName);
		}
	}

	public static String getContextName(ISharingDescriptor descr) {
		// A descriptor not tied to a workspace is treated as a baseline: its connection name
		// becomes the baseline name and its component name is dropped.
		if (descr.associatedWithWorkspace()) {
			return getWorkspaceContextName(descr.getConnectionName(), descr.getComponentName());
		} else {
			return getBaselineContextName(descr.getConnectionName());
		}
	}

	public static String getStreamContextName(String workspaceName, String componentName) {
		return NLS.bind(Messages.ContextNameUtil_1, workspaceName, componentName);
	}

	public static String getWorkspaceContextName(String workspaceName, String componentName) {
		return NLS.bind(Messages.ContextNameUtil_2, workspaceName, componentName);
	}

	public static String getBaselineContextName(String baselineName) {
		return NLS.bind(Messages.ContextNameUtil_3, baselineName);
	}

	/**
	 * Dispatches on the runtime type. The component is used only for workspace connections, and
	 * any type other than the two checked throws IllegalArgumentException.
	 */
	public static String getContextName(IConnection connection, IComponent component) {
		if (connection instanceof IWorkspaceConnection) {
			IWorkspaceConnection wc = (IWorkspaceConnection)connection;
			return ContextNameUtil.getContextName(wc, component);
		} else if (connection instanceof IBaselineConnection) {
			IBaselineConnection bc = (IBaselineConnection)connection;
			return ContextNameUtil.getContextName(bc);
		} else {
			throw new IllegalArgumentException("Unknown connection type"); //$NON-NLS-1$
		}
	}
}
