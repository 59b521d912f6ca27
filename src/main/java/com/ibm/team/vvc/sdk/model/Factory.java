package com.ibm.team.vvc.sdk.model;

import com.ibm.team.vvc.sdk.model.internal.ChangeSet;
import com.ibm.team.vvc.sdk.model.internal.Root;
import com.ibm.team.vvc.sdk.model.internal.Snapshot;
import com.ibm.team.vvc.sdk.model.internal.Workspace;

/**
 * Provide the factory for creating a VVC model.
 */
public class Factory
{
    /**
     * Don't instantiate.
     */
    private Factory()
    {
    }

    /**
     * @return the root of the model
     */
    public static IRoot getRoot()
    {
        // Every call delegates to Root.getRoot().
        return Root.getRoot();
    }
    
    /**
     * Create an IWorkspace from a given path
     * @param path
     * @return the workspace
     */
    public static IWorkspace createWorkspace(String path) {
    		// A new object is built from the path alone; the path is not checked and no request is
    		// sent here.
    		return new Workspace(path);
    }

    /**
     * Create an ISnapshot from a given path
     * @param path
     * @return the snapshot
     */
    public static ISnapshot createSnapshot(String path) {
    		return new Snapshot(path);
    }

    /**
     * Create an IChangeSet from a given path
     * @param path
     * @param s the state of the change set
     * @return the change set
     */
    public static IChangeSet createChangeSet(String path, IChangeSet.State s) {
    		// The state is passed through as given.
    		return new ChangeSet(path,s);
    }
}
