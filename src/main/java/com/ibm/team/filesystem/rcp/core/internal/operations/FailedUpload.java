/*
 * Records one shareable whose upload failed. The shareable and its share-context flag are fixed at
 * construction, and two more flags can be changed later through setters.
 */
package com.ibm.team.filesystem.rcp.core.internal.operations;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.operations.IFailedUpload;

public class FailedUpload implements IFailedUpload {

    private IShareable shareable;
    private boolean shareContext;
    private boolean forceConsistentDelimiters;
    private boolean ignoreOnRetry;

    public FailedUpload(IShareable shareable, boolean shareContext) {
        this.shareable = shareable;
        this.shareContext = shareContext;
        // Both adjustable flags start false, so a new record neither forces consistent delimiters
        // nor is marked to be ignored on retry until a setter runs.
        this.forceConsistentDelimiters = false;
        this.ignoreOnRetry = false;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.filesystem.client.operations.IFailedUpload#getShareable()
     */
    @Override
    public IShareable getShareable() {
        return shareable;
    }

    @Override
    public boolean isForceConsistentDelimiters() {
        return forceConsistentDelimiters;
    }

    @Override
    public boolean isShareContext() {
        return shareContext;
    }

    @Override
    public void setForceConsistentDelimiters(boolean force) {
        forceConsistentDelimiters = force;
    }

    @Override
    public void setIgnoreOnRetry(boolean ignoreOnRetry) {
        // Each setter overwrites its flag, so after repeated calls only the last value is kept.
        this.ignoreOnRetry = ignoreOnRetry;
    }

    @Override
    public boolean isIgnoreOnRetry() {
        return ignoreOnRetry;
    }
}
