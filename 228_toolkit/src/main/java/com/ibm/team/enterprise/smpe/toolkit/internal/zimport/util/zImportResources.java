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
import com.ibm.team.scm.client.IFlowNodeConnection.IComponentOp;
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
 * The RTC resources.
 */
public class zImportResources
{
    /**
     * The internal debugger.
     */
    private final IDebugger            dbg;
    
    /**
     * The internal simple name of this class for debugging purposes.
     */
    private final String               simpleName;
    
    /**
     * True only when this instance's startup call started the platform; shutdown() reads it so
     * that a platform already running before this object existed is left running.
     */
    private final boolean              started;
    
    private final IProcessArea         processArea;
    
    private final IProgressMonitor     monitor;
    private final ITeamRepository      repository;
    
    /**
     * Constructor.
     * <p>
     * 
     * @param repositoryAddress the repository address
     * @param userId  the user id
     * @param password  the password
     * @param processAreaName  the process area name
     * @param monitor  the progress monitor
     * @param dbg  the debugger
     * 
     * @throws TeamRepositoryException  a repository exception occurred
     * 
     */
    public zImportResources(String repositoryAddress, String userId, String password, 
                            String processAreaName, IProgressMonitor monitor, IDebugger dbg)
            throws TeamRepositoryException
    {
        this.dbg = dbg;
        
        // Evaluated at runtime, so a subclass logs under its own name.
        this.simpleName = this.getClass().getSimpleName();
        
        this.monitor = monitor;
        
        // First make sure platform is started
        this.started = Repository.startup(dbg);
        
        // Platform was already running: drop an existing session for this address before logging in
        if (this.started==false && Repository.loggedIn(repositoryAddress, dbg))
        {
            Repository.logout(repositoryAddress, dbg);
        }
        
        try {
            // Login happens after any earlier session for the same address was dropped, so the
            // repository held here is always a fresh login.
            this.repository = Repository.login(repositoryAddress, userId, password, monitor, dbg);
        }
        catch(TeamRepositoryException e)
        {
            // Rethrown with the user id in the message; the original exception is kept as the
            // cause.
            throw new TeamRepositoryException(NLS.bind(Messages.ZIR_ERROR_LOGIN, userId), e);
        }
        
        // Every stream and component operation below is scoped to this process area, so a missing
        // area ends construction rather than leaving a half-usable object.
        this.processArea = CCMProcessArea.getProcessArea(repository, processAreaName, monitor, dbg);
        if (this.processArea==null)
            throw new TeamRepositoryException(NLS.bind(Messages.ZIR_ERROR_PROCESSAREA, processAreaName));

        // input debug if any
        if (dbg.isDebug()) {
            Debug.setup(dbg, simpleName);
        }
    }
    
    /**
     * Logout from the repository.
     * 
     * @throws TeamRepositoryException  a repository exception occurred
     */
    public void logout() 
            throws TeamRepositoryException
    {
        Repository.logout(this.repository);
    }
    
    /**
     * Logout the repository and shutdown the Jazz Platform
     * 
     * @throws TeamRepositoryException  A repository exception occurred
     * 
     */
    public void shutdown() 
            throws TeamRepositoryException
    {
        // Logout comes before shutdown, because the platform can only be stopped after the session
        // that uses it is released.
        Repository.logout(this.repository);
        // The platform is only shut down by the instance that started it.
        if (this.started)
            Repository.shutdown(this.repository, this.dbg);
    }
    
    /**
     * Add RTC components to an RTC stream.
     * 
     * @param stream  the RTC stream
     * @param components  the RTC components
     * 
     * @throws TeamRepositoryException  a repository exception occurred
     */
    public final void addComponentsToStream(IWorkspaceConnection stream, List<IComponent> components) 
            throws TeamRepositoryException 
    {
        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName, new MethodName(){}.getName());
        }
        
        // All additions are collected first and applied in one call, so the stream gets a single
        // update rather than one per component. An empty list applies no change.
        final List<IComponentOp> ops = new ArrayList<IComponentOp>();
        for (IComponent component : components) 
        {
            ops.add(stream.componentOpFactory().addComponent(component, false));
        }
        
        // Uses the monitor given to the constructor, not a per-call one.
        stream.applyComponentOperations(ops, this.monitor);
        
        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName, new MethodName(){}.getName());
        }
    }
    
    /**
     * Add RTC components to an RTC workspace.
     * 
     * @param workspace  the RTC workspace
     * @param components  the RTC components
     * 
     * @throws TeamRepositoryException  a repository exception occurred
     */
    public final void addComponentsToWorkspace(IWorkspaceConnection  workspace, List<IComponent> components) 
            throws TeamRepositoryException 
    {
        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName, new MethodName(){}.getName());
        }
        
        // Same batching as for streams: one apply call for all components.
        final List<IComponentOp> ops = new ArrayList<IComponentOp>();
        for (IComponent component : components) {
            ops.add(workspace.componentOpFactory().addComponent(component, false));
        }
        workspace.applyComponentOperations(ops, this.monitor);
        
        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName, new MethodName(){}.getName());
        }
    }
    
    /**
     * Check if RTC components are in RTC stream.
     * 
     * @param stream  the RTC stream
     * @param rtcComponentList  the RTC component names
     * 
     * @return true if all components in rtcComponentList are in stream, false otherwise
     * 
     * @throws TeamRepositoryException  a repository exception occurred
     */
    public final boolean areComponentsInStream(IWorkspaceConnection stream, Set<String> rtcComponentList) 
            throws TeamRepositoryException
    {
        // What components are in this stream?
        List<IComponentHandle> componentHandles = SCMComponent.getComponentByWorkspace(repository, stream, dbg);
        List<IComponent> components = SCMComponent.getComponents(repository, componentHandles, monitor, dbg);
        List<String> componentNames = new ArrayList<String>();
        for (IComponent component : components) {
            componentNames.add(component.getName());
        } 
        // Names are compared with String.equals, so matching is exact and case-sensitive. An empty
        // rtcComponentList always yields true.
        boolean result = componentNames.containsAll(rtcComponentList);

        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(result));
        }
        
        return result;
    }
    
    /**
     * Check if RTC components are in RTC workspace.
     * 
     * @param workspace the RTC workspace
     * @param rtcComponentList  the RTC component names
     * 
     * @return true if all components in rtcComponentList are in workspace, false otherwise
     * 
     * @throws TeamRepositoryException  a repository exception occurred
     */
    public final boolean areComponentsInWorkspace(IWorkspaceConnection workspace, Set<String>  rtcComponentList) 
            throws TeamRepositoryException
    {
        // What components are in this workspace?
        List<IComponentHandle> componentHandles = SCMComponent.getComponentByWorkspace(repository, workspace, dbg);
        List<IComponent> components = SCMComponent.getComponents(repository, componentHandles, monitor, dbg);
        List<String> componentNames = new ArrayList<String>();
        for (IComponent component : components) {
            componentNames.add(component.getName());
        }  
        // Exact, case-sensitive name match. An empty rtcComponentList always yields true.
        boolean result = componentNames.containsAll(rtcComponentList);

        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(result));
        }
        
        return result;
    }
    
    /**
     * Create components in process area.
     * 
     * @param componentNameList  the list of RTC component names
     * 
     * @return the list of components
     * 
     * @throws TeamRepositoryException  a repository exception occurred
     */
    public final List<IComponent> createComponents(Set<String> componentNameList) 
            throws TeamRepositoryException
    {
        List<IComponent> result = null;
        
        List<IComponent> matches = new ArrayList<IComponent>();
        List<IComponent> components = SCMComponent.getComponents(repository, processArea, true, monitor, dbg);
        Map<String, IComponent> componentMap = new HashMap<String, IComponent>(components.size());

        // When componentNameList is null the result is null, not an empty list.
        if (components!=null && componentNameList!=null) 
        {
            // Put all the components in the process area into a map
            for (IComponent component : components) {
                // If the process area holds two components with the same name, the one listed
                // later wins.
                componentMap.put(component.getName(), component);
            }
            
            // Result order follows the iteration order of the given Set, not the order in the
            // process area.
            for (String componentName : componentNameList) 
            {
                // Does the component name already exist within the process area?
                if (componentMap.containsKey(componentName)) 
                {
                    // An existing component is reused, so calling this again with the same names
                    // creates nothing new.
                    matches.add(componentMap.get(componentName));
                }
                else 
                {
                    // Only names absent from the process area are created, each inside this
                    // process area.
                    IComponent component = SCMComponent.createComponent(repository, processArea, componentName, monitor, dbg);
                    matches.add(component);
                }
            }
            result = matches;
        }
        
        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(result));
        }
        
        return result;
    }
    
    /**
     * Create a stream.
     * <p>
     * Streams are like components and only like to be created in the process area.
     * 
     * @param streamName  the RTC stream name
     * @return the stream
     * 
     * @throws TeamRepositoryException  a repository exception occurred
     */
    public final IWorkspaceConnection createStream(String streamName) 
            throws TeamRepositoryException
    {
        IWorkspaceConnection result = SCMStream.createStream(repository, processArea, streamName, streamName, monitor, dbg);
        
        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(result));
        }
        
        return result;
    }
    
    /**
     * Create a workspace.
     * <p>
     * Workspaces like to be created in the personnel area.
     * 
     * @param workspaceName  the RTC workspace name
     * 
     * @return  the workspace
     * 
     * @throws TeamRepositoryException  a repository exception occurred
     */
    public final IWorkspaceConnection createWorkspace(String workspaceName) 
            throws TeamRepositoryException
    {
        IWorkspaceConnection result = SCMWorkspace.createWorkspace(repository, workspaceName, workspaceName, monitor, dbg);
        
        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(result));
        }
        
        return result;
    }
    
    /**
     * Get components in the process area.
     * <p>
     * Stop checking if any one of rtcComponentList items are not found.
     * 
     * @param rtcComponentList  the component names
     * 
     * @return  the list of components
     * 
     * @throws TeamRepositoryException  a repository exception occurred
     */
    public final List<IComponent> getComponents(Set<String> rtcComponentList) 
            throws TeamRepositoryException
    {
        List<IComponent> result = null;
        
        List<IComponent> matches = new ArrayList<IComponent>();
        // Includes the same components that createComponents() searches, so the two methods see
        // the same set of names.
        List<IComponent> components = SCMComponent.getComponents(repository, processArea, true, monitor, dbg);
        Map<String, IComponent> componentMap = new HashMap<String, IComponent>(components.size());

        if (components!=null && rtcComponentList!=null) 
        {
            // Put all the components in the process area into a map
            for (IComponent component : components) {
                componentMap.put(component.getName(), component);
            }

            // See if all the desired components are in the process area
            for (String componentName : rtcComponentList) 
            {
                if (componentMap.containsKey(componentName)) {
                    matches.add(componentMap.get(componentName));
                }
                else {
                    // One missing name makes the whole result null, even if other names matched.
                    // This early return skips the debug trace below.
                    return result; // stop, someone not there
                }
            }

            // Reached only when every requested name was found. An empty rtcComponentList gives an
            // empty list, not null.
            result = matches;
        }
        
        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(result));
        }
        
        return result;
    }
    
    /**
     * Get a stream.
     * 
     * @param streamName  the stream name
     * 
     * @return the stream or null if not found
     * 
     * @throws TeamRepositoryException  a repository exception occurred
     */
    public final IWorkspaceConnection getStream(String streamName)
            throws TeamRepositoryException
    {
        IWorkspaceConnection result = null;
        
        // A stream is looked up with the process area name as its owner, matching where
        // createStream() puts it.
        IWorkspaceHandle workspaceHandle = SCMStream.findStreamHandleByNameAndOwner(repository, streamName, processArea.getName(), monitor, this.dbg);
        if (workspaceHandle!=null) 
        {
            result = SCMStream.getStreamConnection(repository, workspaceHandle, monitor, this.dbg);
        }
        
        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(result));
        }
        
        return result;
    }
    
    /**
     * Get a workspace.
     * 
     * @param workspaceName  the workspace name
     * 
     * @return the workspace or null if not found
     * 
     * @throws TeamRepositoryException  a repository exception occurred
     */
    public final IWorkspaceConnection getWorkspace(String workspaceName) 
            throws TeamRepositoryException
    {
        IWorkspaceConnection result = null;
        
        // A workspace is looked up with the logged-in user id as its owner, because
        // createWorkspace() does not pass the process area.
        IWorkspaceHandle workspaceHandle = SCMWorkspace.findWorkspaceHandleByNameAndOwner(repository, workspaceName, repository.getUserId(), monitor, dbg);
        if (workspaceHandle!=null) 
        {
            result = SCMWorkspace.getWorkspaceConnection(repository, workspaceHandle, monitor, dbg);
        }
        
        if (dbg.isDebug()) {
            Debug.inout(dbg, simpleName, new MethodName(){}.getName(), LogString.valueOf(result));
        }
        
        return result;
    }
    
    /**
     * The workspace deliver target is the stream.
     * 
     * @param workspace  the RTC workspace
     * @param stream  the RTC stream
     * 
     * @return true if the workspace flow is set to deliver to the stream, false otherwise
     * 
     * @throws TeamRepositoryException  a repository exception occurred
     */
    public final boolean isFlowSet(final IWorkspaceConnection workspace, final IWorkspaceConnection stream) 
            throws TeamRepositoryException
    {
        boolean result = true;

        // Refreshed first so the flow table read below reflects the repository and not a cached
        // copy.
        workspace.refresh(monitor);

        // The target is the stream's resolved workspace handle. It is compared by item id below,
        // so a different handle instance for the same stream still matches.
        IWorkspaceHandle target = (IWorkspaceHandle)stream.getResolvedWorkspace().getItemHandle();
        IFlowEntry flowEntry = workspace.getFlowTable().getCurrentDeliverFlow();
        // No current deliver flow at all counts as not set.
        if (flowEntry==null) {
            result = false;
        }
        else 
        {
            IFlowNodeHandle flowNodeHandle = flowEntry.getFlowNode();
            if (flowNodeHandle==null) {
                result = false;
            }
            else if (!flowNodeHandle.sameItemId(target)) {
                result = false;
            }
        }

        return result;
    }
    
    /**
     * Set RTC workspace deliver target to RTC stream for all components.
     * 
     * @param workspace  the RTC workspace
     * @param stream  the RTC stream
     * @param components  the components
     * 
     * @throws TeamRepositoryException  a repository exception occurred
     */
    public final void setFlow(final IWorkspaceConnection workspace, final IWorkspaceConnection stream, List<IComponent> components) 
            throws TeamRepositoryException
    {
        IWorkspaceHandle target = (IWorkspaceHandle)stream.getResolvedWorkspace().getItemHandle();
        // Edits are made on a working copy and take effect only when setFlowTable() stores it at
        // the end.
        IFlowTable flowTable = workspace.getFlowTable().getWorkingCopy();
        // The flow is scoped to the given components, and setComponentScopes() repeats that scope
        // for the same target.
        flowTable.addDeliverFlow(target, null, null, components, null);
        flowTable.setComponentScopes(target, components);
        // Looked up after addDeliverFlow() so that the entry for the target exists.
        IFlowEntry flowEntry = flowTable.getDeliverFlow(target);
        // Made both current and default so the workspace delivers to this stream without further
        // selection.
        flowTable.setCurrent(flowEntry);
        flowTable.setDefault(flowEntry);
        // One call writes the whole table back; nothing before this line changes the workspace in
        // the repository.
        workspace.setFlowTable(flowTable, this.monitor);
    }
}
