package com.ibm.team.enterprise.smpe.toolkit.internal.zimport.util;

import com.ibm.team.build.extensions.client.util.CCMProcessArea;
import com.ibm.team.build.extensions.client.util.Repository;
import com.ibm.team.build.extensions.client.util.SCMComponent;
import com.ibm.team.build.extensions.client.util.SCMStream;
import com.ibm.team.build.extensions.client.util.SCMWorkspace;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.enterprise.smpe.toolkit.internal.zimport.nls.Messages;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IFlowNodeConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IFlowNodeHandle;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Perform common functions on repository resources such as components, flows,
 * workspaces, and streams.
 */
public class zImportResources {

    /**
     * The debugger.
     */
    private final IDebugger dbg;

    /**
     * The progress monitor.
     */
    private final IProgressMonitor monitor;

    /**
     * The name of this class.
     */
    private final String simpleName;

    /**
     * The process area.
     */
    private final IProcessArea processArea;

    /**
     * If true, then the repository connector was started.
     */
    private final boolean started;

    /**
     * The repository connection.
     */
    private final ITeamRepository repository;

    /**
     * A repository API that manages resources such as components, flows,
     * streams, and workspaces.
     *
     * @param repositoryUrl
     *            The URL address of the repository connection.
     * @param repositoryUser
     *            The repository user.
     * @param repositoryPassword
     *            The password the user.
     * @param processAreaName
     *            The repository process area name.
     * @param monitor
     *            The progress monitor.
     * @param dbg
     *            The debugger.
     * @throws TeamRepositoryException
     */
    public zImportResources(String repositoryUrl, String repositoryUser, String repositoryPassword,
            String processAreaName, IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
        this.dbg = dbg;
        this.simpleName = this.getClass().getSimpleName();
        this.monitor = monitor;

        // Start the repository connector.
        this.started = Repository.startup(dbg);

        // Login to the repository
        try {
            this.repository = Repository.login(repositoryUrl, repositoryUser, repositoryPassword, monitor, dbg);
        } catch (TeamRepositoryException e) {
            throw new TeamRepositoryException(NLS.bind(Messages.ZIR_ERROR_LOGIN, repositoryUser), e);
        }

        // Connect the process area
        this.processArea = CCMProcessArea.getProcessArea(repository, processAreaName, monitor, dbg);
        if (processArea == null) {
            throw new TeamRepositoryException(
                    NLS.bind(Messages.ZIR_ERROR_PROCESSAREA, processAreaName));
        }

        // Setup the debugger
        if (dbg.isDebug()) {
            Debug.setup(dbg, simpleName);
        }

    }

    /**
     * Log out of the repository.
     *
     * @throws TeamRepositoryException
     */
    public void logout() throws TeamRepositoryException {
        Repository.logout(repository);
    }

    /**
     * Log out of the repository, and shut down the repository connector.
     *
     * @throws TeamRepositoryException
     */
    public void shutdown() throws TeamRepositoryException {
        Repository.logout(repository);

        // Stop the repository connector only if this instance started it
        if (started) {
            Repository.shutdown(repository, dbg);
        }
    }

    /**
     * Does the work of adding given components to the given stream.
     *
     * @param stream
     *            The stream to add the components to.
     * @param components
     *            The components to add to the stream.
     * @throws TeamRepositoryException
     */
    public final void addComponentsToStream(IWorkspaceConnection stream, List<IComponent> components)
            throws TeamRepositoryException {

        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        List<IFlowNodeConnection.IComponentOp> componentOps = new ArrayList<IFlowNodeConnection.IComponentOp>();

        for (IComponent component : components) {
            componentOps.add(stream.componentOpFactory().addComponent(component, false));
        }
        stream.applyComponentOperations(componentOps, monitor);

        if (dbg.isDebug()) {
            Debug.lvmth(dbg, simpleName, new MethodName() {
            }.getName());
        }
    }

    /**
     * Does the work of adding given components to the given workspace.
     *
     * @param workspace
     *            The workspace to add the components to.
     * @param components
     *            The components to add to the workspace.
     * @throws TeamRepositoryException
     */
    public final void addComponentsToWorkspace(IWorkspaceConnection workspace, List<IComponent> components)
            throws TeamRepositoryException {

        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName, new MethodName() {
            }.getName());
        }

        List<IFlowNodeConnection.IComponentOp> componentOps = new ArrayList<IFlowNodeConnection.IComponentOp>();

        for (IComponent component : components) {
            componentOps.add(workspace.componentOpFactory().addComponent(component, false));
        }
        workspace.applyComponentOperations(componentOps, monitor);

        if (dbg.isDebug()) {
            Debug.lvmth(dbg, simpleName, new MethodName() {
            }.getName());
        }
    }

    /**
     * Are the specified components in the specified stream?
     *
     * @param stream
     *            The stream to check
     * @param rtcComponentList
     *            A list of components to look for
     * @return true, if all the components in the list are found
     * @throws TeamRepositoryException
     */
    public final boolean areComponentsInStream(IWorkspaceConnection stream, Set<String> rtcComponentList)
            throws TeamRepositoryException {
        // Get a list of the components in the stream
        List<IComponentHandle> componentHandles = SCMComponent.getComponentByWorkspace(repository, stream, dbg);

        // Resolve the handles
        List<IComponent> components = SCMComponent.getComponents(repository, componentHandles, monitor, dbg);

        // Build a list with only the component names
        List<String> componentNames = new ArrayList<String>();

        for (IComponent component : components) {
            componentNames.add(component.getName());
        }

        // Does the list contain all the required components
        boolean result = componentNames.containsAll(rtcComponentList);

        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName() {
            }.getName(), LogString.valueOf(result));
        }
        return result;
    }

    /**
     * Are the specified components in the specified workspace?
     *
     * @param workspace
     *            The workspace to check
     * @param rtcComponentList
     *            A list of components to look for
     * @return true, if all the components in the list are found
     * @throws TeamRepositoryException
     */
    public final boolean areComponentsInWorkspace(IWorkspaceConnection workspace, Set<String> rtcComponentList)
            throws TeamRepositoryException {
        // Get a list of component handles from the workspace
        List<IComponentHandle> componentHandles = SCMComponent.getComponentByWorkspace(repository, workspace, dbg);

        // Resolve the handles
        List<IComponent> components = SCMComponent.getComponents(repository, componentHandles, monitor, dbg);

        // Build a list with only the component names
        List<String> componentNames = new ArrayList<String>();
        for (IComponent component : components) {
            componentNames.add(component.getName());
        }

        // Does the list contain all the required components
        boolean result = componentNames.containsAll(rtcComponentList);

        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName() {
            }.getName(), LogString.valueOf(result));
        }
        return result;
    }

    /**
     * Create components in the process area.
     *
     * @param componentNameList
     *            A list of components to create.
     * @return The list of components, modifiable.
     * @throws TeamRepositoryException
     */
    public final List<IComponent> createComponents(Set<String> componentNameList) throws TeamRepositoryException {
        // By default the result is null
        List<IComponent> result = null;

        // Create a list to hold the matching component names
        List<IComponent> matches = new ArrayList<IComponent>();
        // Get the list of components in the process area.
        List<IComponent> components = SCMComponent.getComponents(repository, processArea, true, monitor, dbg);

        // Create a map containing the component names and IComponent objects
        Map<String, IComponent> componentMap = new HashMap<String, IComponent>(components.size());

        if (components != null && componentNameList != null) {
            for (IComponent component : components) {
                componentMap.put(component.getName(), component);
            }

            // Create any components in the list that don't exist in the process
            // area.
            for (String componentName : componentNameList) {
                if (componentMap.containsKey(componentName)) {
                    matches.add(componentMap.get(componentName));
                } else {
                    matches
                            .add(SCMComponent.createComponent(repository, processArea, componentName, monitor, dbg));
                }
            }
            // Successful long-path result
            result = matches;
        }

        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName() {
            }.getName(), LogString.valueOf(result));
        }
        return result;
    }

    /**
     * Create a stream in the process area.
     *
     * @param streamName
     *            The stream name.
     * @return the stream.
     * @throws TeamRepositoryException
     */
    public final IWorkspaceConnection createStream(String streamName) throws TeamRepositoryException {
        IWorkspaceConnection result =
                SCMStream.createStream(repository, processArea, streamName, streamName, monitor, dbg);

        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName() {
            }.getName(), LogString.valueOf(result));
        }
        return result;
    }

    /**
     * Create a workspace.
     *
     * @param workspaceName
     *            The workspace name.
     * @return the workspace.
     * @throws TeamRepositoryException
     */
    public final IWorkspaceConnection createWorkspace(String workspaceName) throws TeamRepositoryException {
        IWorkspaceConnection result = SCMWorkspace.createWorkspace(repository, workspaceName, workspaceName, monitor,
                dbg);

        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName() {
            }.getName(), LogString.valueOf(result));
        }
        return result;
    }

    /**
     * Get a list of components in the process area.
     *
     * @param rtcComponentList
     *            A list of components to look for
     * @return A list of IComponent elements, or null if any of the component in
     *         the list were not found
     * @throws TeamRepositoryException
     */
    public final List<IComponent> getComponents(Set<String> rtcComponentList) throws TeamRepositoryException {
        // By default the result is null
        List<IComponent> result = null;
        // Create a list to hold the matching component names
        List<IComponent> matches = new ArrayList<IComponent>();
        // Get the list of components in the process area.
        List<IComponent> components = SCMComponent.getComponents(repository, processArea, true, monitor, dbg);

        // Create a map containing the component names and IComponent objects
        Map<String, IComponent> componentMap = new HashMap<String, IComponent>(components.size());

        if (components != null && rtcComponentList != null) {
            for (IComponent component : components) {
                componentMap.put(component.getName(), component);
            }

            // Does the list contain all the required components
            for (String componentName : rtcComponentList) {
                if (componentMap.containsKey(componentName)) {
                    // Save the matching IComponent object
                    matches.add(componentMap.get(componentName));
                } else {
                    // The list of matches is incomplete, return null
                    return result;
                }
            }
            // Successful long-path result
            result = matches;
        }

        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName() {
            }.getName(), LogString.valueOf(result));
        }
        return result;
    }

    /**
     * Get a stream.
     *
     * @param streamName
     *            The name of the stream.
     * @return The stream if found, or null.
     * @throws TeamRepositoryException
     */
    public final IWorkspaceConnection getStream(String streamName) throws TeamRepositoryException {
        // By default the result is null
        IWorkspaceConnection result = null;

        IWorkspaceHandle workspaceHandle =
                SCMStream.findStreamHandleByNameAndOwner(repository, streamName, processArea.getName(), monitor, dbg);

        if (workspaceHandle != null) {
            result = SCMStream.getStreamConnection(repository, workspaceHandle, monitor, dbg);
        }
        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName() {
            }.getName(), LogString.valueOf(result));
        }
        return result;
    }

    /**
     * Get a workspace.
     *
     * @param workspaceName
     *            The name of the workspace.
     * @return The workspace if found, or null.
     * @throws TeamRepositoryException
     */
    public final IWorkspaceConnection getWorkspace(String workspaceName) throws TeamRepositoryException {
        // By default the result is null
        IWorkspaceConnection result = null;

        IWorkspaceHandle workspaceHandle = SCMWorkspace.findWorkspaceHandleByNameAndOwner(repository, workspaceName,
                repository.getUserId(), monitor, dbg);

        if (workspaceHandle != null) {
            result = SCMWorkspace.getWorkspaceConnection(repository, workspaceHandle, monitor, dbg);
        }
        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName() {
            }.getName(), LogString.valueOf(result));
        }
        return result;
    }

    /**
     * Is the specified stream the deliver target of the specified workspace?
     * <p>
     * The workspace is refreshed from the repository before checking.
     *
     * @param workspace
     *            The workspace to check.
     * @param stream
     *            The stream to check.
     * @returns true, if the specified stream is the deliver target of the
     *          specified workspace.
     * @throws TeamRepositoryException
     */
    public final boolean isFlowSet(IWorkspaceConnection workspace, IWorkspaceConnection stream)
            throws TeamRepositoryException {
        // Refresh the workspace from the repository to ensure current data
        workspace.refresh(monitor);

        // Get the repository handle for the stream
        IWorkspaceHandle target = (IWorkspaceHandle) stream.getResolvedWorkspace().getItemHandle();

        // Select the current deliver flow.
        IFlowEntry flowEntry = workspace.getFlowTable().getCurrentDeliverFlow();

        if (flowEntry == null) {
            return false;
        }
        // Make sure a flow node is set on the current deliver flow
        IFlowNodeHandle flowNodeHandle = flowEntry.getFlowNode();

        if (flowNodeHandle == null) {
            return false;
        }
        // Is the current deliver flow the deliver target of the workspace?
        if (!flowNodeHandle.sameItemId(target)) {
            // Not the current deliver target
            return false;
        }
        return true;
    }

    /**
     * Set the deliver flow of the specified workspace to the specified stream.
     *
     * @param workspace
     *            The workspace to set the deliver flow.
     * @param stream
     *            The jazz stream used for the deliver flow.
     * @param componentList
     *            The components that should be set for the deliver scope.
     * @throws TeamRepositoryException
     */
    public final void setFlow(IWorkspaceConnection workspace, IWorkspaceConnection stream, List<IComponent> componentList)
            throws TeamRepositoryException {
        // Get the repository handle for the stream
        IWorkspaceHandle target = (IWorkspaceHandle) stream.getResolvedWorkspace().getItemHandle();

        // Select the flow table of the workspace and make it modifiable
        IFlowTable flowTable = workspace.getFlowTable().getWorkingCopy();

        // Add the specified stream as the deliver flow target
        flowTable.addDeliverFlow(target, null, null, componentList, null);

        // Updated the component scopes
        flowTable.setComponentScopes(target, componentList);

        // Get the deliver flow entry
        IFlowEntry flowEntry = flowTable.getDeliverFlow(target);

        // Set the current and default deliver flow target.
        flowTable.setCurrent(flowEntry);
        flowTable.setDefault(flowEntry);

        // Save the changes back to the workspace
        workspace.setFlowTable(flowTable, monitor);
    }
}
