/*
 * Represents a WVCM configuration resource that is backed by a repository workspace, either as the
 * workspace configuration itself or as a configuration projected onto one component of that
 * workspace. Lookup checks that the workspace or component exists before it builds the resource.
 * Property reads are routed to the workspace, the component, the latest baseline or snapshot, or
 * the root folder. Checkin either goes to the workspace or creates a baseline on the component.
 * Commits put configuration operations into the component's single active change set, and a
 * counter shared by all instances tracks changes per change set so that the set is closed once the
 * provider's maximum is exceeded.
 */
package com.ibm.team.connector.scm.client;

import com.ibm.rational.wvcm.ri.impl.ConfigurationImpl;
import com.ibm.rational.wvcm.ri.impl.PropValue;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import com.ibm.rational.wvcm.ri.srvc.SrvcResource;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.wvcm.Configuration;
import javax.wvcm.ControllableResource;
import javax.wvcm.Location;
import javax.wvcm.PropertyNameList;
import javax.wvcm.WvcmException;

public class JzRepoConfiguration extends JzRepoResource
{
    /**
     * Static, so every configuration instance adds to the same per-change-set totals; a change
     * set's count builds up across commits made through any instance until closeChangeSet removes
     * it.
     */
    private static ChangesPerChangeSetCounter changeSetCounter = new ChangesPerChangeSetCounter();

    public JzRepoConfiguration(JzProvider provider, Location loc)
    {
        super(provider, loc);
    }

    @Override
    public Class<?> get_proxyClass() { return ConfigurationImpl.class; }

    /**
     * Lazily filled on the first getMyWorkspace call and never cleared, so each instance resolves
     * its workspace at most once.
     */
    JzRepoWorkspace _myWsCache = null;

    public JzRepoWorkspace getMyWorkspace(SrvcFeedback feedback)
        throws WvcmException
    {
        if (this._myWsCache == null)
        {
            // Resolution goes through getWvcmWorkspace; a null result is not cached, so a later
            // call tries again.
            this._myWsCache = getWvcmWorkspace(feedback);
        }
        return this._myWsCache;
    }

    /**
     * Caching of the resource's associated component.
     *
     * The component is computed directly from the workspace and the
     * configuration's component location.
     */
    JzRepoComponent _myCompCache = null;

    /**
     * Depends on getMyWorkspace, so calling this also fills the workspace cache.
     */
    public JzRepoComponent getMyComponent(SrvcFeedback feedback)
        throws WvcmException
    {
        if (this._myCompCache == null)
        {
            // The workspace step gets a nested share of the feedback and the component lookup gets
            // the full feedback object.
            this._myCompCache = getMyWorkspace(feedback.nest(30)).getJzRepoComponent(location()
                                                                                     .getComponentLocation(),
                                                                                     feedback);
        }
        return this._myCompCache;
    }

    /**
     * Static so that lookup can resolve the component before any configuration instance exists;
     * the cast assumes the provider returns a JzRepoWorkspace for a workspace location.
     */
    private static
        JzRepoComponent getJzRepoComponent(JzProvider provider,
                                           JzLocation myLoc,
                                           SrvcFeedback feedback)
        throws WvcmException
    {
        JzRepoWorkspace ws = (JzRepoWorkspace)
            provider.get(myLoc.getWorkspaceLocation(),
                         feedback.nest(50));
        JzRepoComponent c = ws.getJzRepoComponent(myLoc.getComponentLocation(),
                                                  feedback);
        return c;
    }

    /**
     * Lookup the Configuration resource via its non-persisted
     * location.
     *
     * This verifies that the target exists in the repository, i.e.
     * the workspace and, for projected configurations, the component.
     * Returns null if the component is not found.
     */
    public static JzRepoConfiguration lookup(JzProvider provider,
                                             JzLocation myLoc,
                                             SrvcFeedback feedback)
        throws WvcmException
    {
        JzRepoConfiguration result = null;
        JzLocation.Kind myLocKind  = myLoc.kind();
        // A workspace configuration needs only the workspace to exist; every other location kind
        // is treated as a projected configuration.
        if (JzLocation.Kind.WorkspaceConfiguration.equals(myLocKind))
        {
            // This is directly the Workspace Configuration
            // resource-- verify that the workspace actually exists
            // and return the Configuration Resource.
            JzRepoWorkspace ws = JzRepoWorkspace.lookup(provider, myLoc, feedback);
            // A missing workspace yields null rather than an exception, matching the not-found
            // handling of the projected case below.
            if (ws != null)
            {
                result = new JzRepoConfiguration(provider, myLoc);
            }
            return result;
        }
        // In the other location cases we assume we have a Projected
        // Configuration Resource, look up the component in the
        // repository and if found, return the Configuration as well.

        try
        {
            JzRepoComponent myComp = getJzRepoComponent(provider, myLoc, feedback);
            if (myComp != null)
            {
                // The new location is rebuilt from the workspace location and the component's own
                // location, rather than reusing the requested location.
                JzLocation configLoc =
                    JzLocation.createConfigurationLoc(myLoc.getWorkspaceLocation(),
                                                      myComp.location());
                result = new JzRepoConfiguration(provider, configLoc);
            }
        }
        catch (WvcmException e)
        {
            // Only NOT_FOUND is turned into a null result; any other reason code propagates to the
            // caller unchanged.
            if (! WvcmException.ReasonCode.NOT_FOUND.equals(e.getReasonCode()))
            {
                throw e;
            }
            provider.logIgnoredExceptionAsNotAlwaysVisible("JzRepoConfiguration.lookup", e);
            result = null;
        }
        return result;
    }

    /**
     * Implementation for delayed checkin.
     */
    public void doCheckin(ControllableResource.CheckinFlag[] flags,
                          Map<PropertyNameList.PropertyName<?>, PropValue> updates,
                          List<PropertyNameList.PropertyName<?>> updated,
                          SrvcFeedback feedback)
        throws WvcmException
    {
        // Workspace configurations delegate checkin to their workspace and create no baseline; the
        // code after this block runs only for projected configurations.
        if (JzLocation.Kind.WorkspaceConfiguration.equals(this.location().kind()))
        {
            // For a workspace configuration resource the checkin is
            // delegated to the workspace; no baseline is created.
            JzRepoWorkspace ws =
                this.lookupWorkspaceConfigurationWorkspace(feedback);
            if (ws != null)
            {
                ws.doWorkspaceConfigurationCheckin(flags,
                                                   updates,
                                                   updated,
                                                   feedback);
                return;
            }

            // An unresolved workspace is reported as IllegalArgumentException, not WvcmException,
            // so callers that catch only WvcmException will not see it.
            throw new IllegalArgumentException
                ("Could not resolve location to a workspace: " +
                 location().toString());
        }

        JzRepoComponent c = getMyComponent(feedback.nest(30));

        // The display name is optional: with no DISPLAY_NAME entry it stays null and is passed on
        // as null.
        PropValue displayNamePVal = updates.get(Configuration.DISPLAY_NAME);
        String displayName
            = (displayNamePVal != null)
            ? ((String) displayNamePVal.get_value())
            : null;
        // DISPLAY_NAME is reported back as applied only when a name was supplied and the caller
        // gave a list to collect into.
        if ((displayName != null) && (updated != null))
        {
            updated.add(Configuration.DISPLAY_NAME);
        }

        // CHECKIN_IDENTICAL anywhere in the flags enables identOK; null or empty flags leave it
        // false, and createBaselineIfNeeded receives the result.
        boolean identOK = false;
        if (flags != null)
        {
            for (ControllableResource.CheckinFlag flag : flags)
            {
                if (flag.equals(ControllableResource.CheckinFlag.CHECKIN_IDENTICAL))
                {
                    identOK = true;
                }
            }
        }

        c.createBaselineIfNeeded(getMyWorkspace(feedback.nest(60)),
                                 identOK,
                                 displayName,
                                 feedback);
    }


    public void doCheckout(ControllableResource.CheckoutFlag[] flags,
                           Map<PropertyNameList.PropertyName<?>, PropValue> reserved,
                           List<PropertyNameList.PropertyName<?>> locked,
                           SrvcFeedback sfb)
        throws WvcmException
    {
        // TODO is this really needed?
    }

    public void doCheckout(ControllableResource.CheckoutFlag[] flags, SrvcFeedback feedback)
        throws WvcmException
    {
        // TODO is this really needed?
    }
    
    /**
     * Override getThisProperty since we are a special virtual resource
     */
    @Override
    protected Object getThisProperty(PropertyNameList.PropertyName<?> propertyName,
                                     SrvcResource configuration,
                                     SrvcFeedback feedback)
        throws WvcmException
    {
        // For CHECKED_IN, a workspace configuration reports its latest snapshot while a projected
        // one reports the component's latest baseline.
        if (propertyName.equals(Configuration.CHECKED_IN))
        {
            if (JzLocation.Kind.WorkspaceConfiguration.equals(this.location().kind()))
            {
                JzRepoWorkspace ws = this.lookupWorkspaceConfigurationWorkspace(feedback);
                if (ws != null)
                {
                    return ws.lookupLatestSnapshot(feedback);
                }
                
                throw new IllegalArgumentException
                    ("Could not resolve location to a workspace: " +
                     location().toString());
            }
            
            return getLatestBaseline(feedback);
        }
        else if (propertyName.equals(Configuration.VERSION_HISTORY))
        {
            // The version history of a configuration is its component.
            return getMyComponent(feedback);
        }
        else if (propertyName.equals(Configuration.ROOT_FOLDER))
        {
            return getRootFolder(feedback);
        }
        else if (propertyName.equals(Configuration.WORKSPACE))
        {
            return getMyWorkspace(feedback);
        }
        
        // Properties not matched above fall through to the generic resource handling.
        return super.getThisProperty(propertyName, configuration, feedback);
    }

    private JzRepoWorkspace
        lookupWorkspaceConfigurationWorkspace(SrvcFeedback feedback)
        throws WvcmException
    {
        // Builds the workspace location from this configuration's display name, so that name must
        // be the workspace's name for the lookup to succeed.
        JzLocation wsLoc = JzLocation.createWorkspaceLoc(location().getDisplayName());
        JzRepoWorkspace result =
            JzRepoWorkspace.lookup(provider(), wsLoc, feedback);
        return result;
    }

    /**
     * The baseline is looked up through the workspace connection, so the result is the latest
     * baseline as seen from this workspace.
     */
    public JzRepoResource getLatestBaseline(SrvcFeedback feedback)
        throws WvcmException
    {
        JzRepoWorkspace ws = getMyWorkspace(feedback.nest(10));
        JzRepoComponent c = getMyComponent(feedback.nest(30));
        logDebug("getting baseline in ws: " + ws.location().string());
        JzRepoBaseline latestBaseline =
            c.getLatestBaseline(ws.getConnection(feedback.nest(60)), feedback);
        return latestBaseline;
    }

    public SrvcResource getRootFolder(SrvcFeedback feedback)
        throws WvcmException
    {
        JzRepoComponent myComp = getMyComponent(feedback.nest(30));
        // The root folder's parent location is worked out by the workspace from the component; the
        // cast expects createFromVersionable to return a folder for the root folder handle.
        JzLocation parentLoc =
            getMyWorkspace(feedback.nest(60)).computeBcfLoc(myComp);
        
        JzRepoControllableFolder result = (JzRepoControllableFolder)
            createFromVersionable(provider(),
                                  parentLoc,
                                  myComp.getRootFolderHandle(feedback));
        return result;
    }

    // ---------------------------------------------------------------
    // Commit support

    public void commit(IWorkspaceConnection.IConfigurationOp configOp,
                       JzLocation location,
                       SrvcFeedback feedback)
        throws WvcmException
    {
        // A null operation does nothing; otherwise it is wrapped in a one-entry map and committed
        // as a non-automatic commit.
        if (null != configOp)
        {
            Map<JzLocation, IWorkspaceConnection.IConfigurationOp> op =
                new HashMap<JzLocation, IWorkspaceConnection.IConfigurationOp>();
            op.put(location, configOp);
            commit(op, false, feedback);
        }
    }

    IChangeSetHandle createChangeSet(SrvcFeedback feedback)
        throws WvcmException
    {
        IWorkspaceConnection wsConn = getWorkspaceConnection(feedback.nest(10));
        // Gets a connection and the component handle, then creates the set through the private
        // overload below.
        IComponentHandle componentItemHandle =
            getMyComponent(feedback.nest(30)).getComponentItemHandle(feedback.nest(50));
        return createChangeSet(wsConn, componentItemHandle, feedback);
    }

    private
        IChangeSetHandle createChangeSet(IWorkspaceConnection wsConn,
                                         IComponentHandle componentItemHandle,
                                         SrvcFeedback feedback)
        throws WvcmException
    {
        try
        {
            // The new change set is logged under its resource location, and any
            // TeamRepositoryException is rethrown wrapped as a WvcmException.
            IChangeSetHandle result = wsConn.createChangeSet(componentItemHandle,
                                                             JzProvider.getMonitor(feedback, 100));
            logCreation("ChangeSet",
                        JzRepoChangeSet.create(this.provider(), result, feedback).location());
            return result;
        }
        catch (TeamRepositoryException e)
        {
            throw JzProvider.wrapException(e);
        }
    }
    
    public IChangeSetHandle getActiveChangeSetHandle(SrvcFeedback feedback)
        throws WvcmException
    {
        IWorkspaceConnection wsConn = this.getWorkspaceConnection(feedback.nest(30));
        IComponentHandle cH = getMyComponent(feedback.nest(60)).getComponentItemHandle(feedback.nest(80));
        // Zero active change sets creates one, exactly one is reused, and two or more fail with
        // IllegalStateException, since commits expect a single active set per component.
        List sets = wsConn.activeChangeSets(cH);
        final int count = sets.size();
        IChangeSetHandle result = null;
        if (count > 1)
        {
            throw new IllegalStateException
                ("got too many active change sets: " + Integer.toString(count));
        }
        else if (count == 1)
        {
            // We have only one change set.  Reuse it...
            logDebug("reusing active change set");
            result = (IChangeSetHandle) sets.get(0);
        }
        else
        {
            // No active change set, create one....
            result = createChangeSet(wsConn, cH, feedback);
        }
        return result;
    }

    public void commit(Map<JzLocation, IWorkspaceConnection.IConfigurationOp> opDescs, boolean isAutoCommit,
                       SrvcFeedback feedback)
        throws WvcmException
    {
        // A null map does nothing; the active change set is found or created before the commit so
        // that every operation in the map goes into that one set.
        if (opDescs != null)
        {
            JzProvider provider = provider();
            IWorkspaceConnection wsConn =
                this.getWorkspaceConnection(feedback.nest(20));
            IChangeSetHandle activeCS =
                this.getActiveChangeSetHandle(feedback.nest(30));
            
            int size = opDescs.size();
            provider.logDiagInfo("committing %d operation(s) to the active change set", size); 
            // The location list is joined only when debug logging is on, which avoids building the
            // string otherwise.
            if (provider.isDebugLogEnabled())
            {
                JzLocation[] locations = opDescs.keySet().toArray(new JzLocation[size]);
                logDebug("committing: " + join(JzProvider.COMMA_SPACE, locations));
            }
            
            try
            {
                long startTime = System.nanoTime();
                Collection<IWorkspaceConnection.IConfigurationOp> ops = opDescs.values();
                wsConn.commit(activeCS, ops, JzProvider.getMonitor(feedback, 90));
                // Adds this batch's operation count to the set's running total: with a limit of
                // 100, a total of 95 plus 10 operations gives 105 and closes the set, while a
                // total of exactly 100 leaves it open.
                int changeCount = changeSetCounter.countChanges(activeCS, ops.size());
                long duration = System.nanoTime() - startTime;
                // Integer division truncates, so 1999999 nanoseconds is logged as 1 millisecond.
                long durationMilliseconds = duration / 1000000;
                provider.logDiagInfo("duration of change set commit (milliseconds): %d", durationMilliseconds);
                if (changeCount > provider.maxChangesPerChangeSet())
                {
                    JzRepoWorkspace myWs = getMyWorkspace(feedback);
                    closeChangeSet(myWs, activeCS, feedback);
                }
                else
                {
                    provider.logDiagInfo("leaving change set open");
                }
            }
            catch (TeamRepositoryException e)
            {
                throw JzProvider.wrapException(e);
            }
        }
    }

    /**
     * Closes the set through the workspace, then drops its entry from the shared counter so that a
     * later set starts counting from zero.
     */
    public void closeChangeSet(JzRepoWorkspace myWs,
                               IChangeSetHandle changeSetHandle,
                               SrvcFeedback feedback)
            throws WvcmException
    {
        myWs.closeChangeSets(feedback.nest(50), changeSetHandle);
        Integer changeCount = changeSetCounter.recordClosedChangeSet(changeSetHandle);
        // A null count means no commits were counted for this set through the counter, so the
        // generic completion message is used instead of one with a count.
        if (changeCount == null)
        {
            feedback.notifyCompleted(Messages.JzRepoConfiguration_MSG_COMPLETED_CHANGE_SET);
        }
        else
        {
            feedback.notifyCompleted(NLS.bind(Messages.JzRepoConfiguration_MSG_CLOSED_CHANGE_SET_WITH_COUNT,
                    changeCount));
        }
    }
    
    public
        String join(String separator, JzLocation... values)
    {
        // No values gives the provider's empty string; otherwise the separator goes only between
        // items, so locations a, b, c give a, separator, b, separator, c with none at either end.
        if (values.length == 0)
        {
            return JzProvider.EMPTY_STRING;
        }
        StringBuilder buf = new StringBuilder(values[0].string());
        for (int i = 1; i < values.length; ++i)
        {
            buf.append(separator);
            buf.append(values[i].string());
        }
        return buf.toString();
    }

    /**
     * Close out the current 'activity' for the contextual
     * workspace/component after applying the deferred content
     * commits.
     */
    public void closeCurrentActivity(SrvcFeedback feedback)
        throws WvcmException
    {
        JzProvider provider = this.provider();
        // Deferred content commits are applied first so that their changes are in place before the
        // component's current activities are closed.
        provider.applyDeferredContentCommits(this, feedback.nest(10));
        
        JzRepoWorkspace ws = this.getMyWorkspace(feedback.nest(20));
        JzRepoComponent comp = this.getMyComponent(feedback.nest(40));
        ws.closeCurrentActivities(comp, feedback.nest(100));
    }

    /**
     * Keeps the running number of committed operations per change set, keyed by the set's item id,
     * from its first commit until it is closed.
     */
    public static class ChangesPerChangeSetCounter
    {
        private final Map<UUID, Integer> changeSetUuidsToCommitCount =
            new HashMap<UUID, Integer>(1);
        
        /**
         * Call when a commit has been made in a change set.
         */
        public int countChanges(IChangeSetHandle handle, int count)
        {
            // Keying by item id lets different handle objects for the same change set share one
            // total.
            UUID key = handle.getItemId();
            Integer oldValue = changeSetUuidsToCommitCount.get(key);
            // A first commit of 3 stores 3; a later commit of 2 to the same set stores and returns
            // 5.
            int newValue = count + ((oldValue == null) ? 0 : oldValue.intValue());
            changeSetUuidsToCommitCount.put(key, newValue);
            return newValue; 
        }
        
        /**
         * Call when a change set has been completed.
         */
        public
            Integer recordClosedChangeSet(IChangeSetHandle handle)
        {
            UUID key = handle.getItemId();
            // Removing returns the final total and forgets the set; a set never counted gives
            // null.
            return changeSetUuidsToCommitCount.remove(key);
        }
    }
}
