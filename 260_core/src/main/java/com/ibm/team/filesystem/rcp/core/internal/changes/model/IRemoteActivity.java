package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.rcp.core.internal.oslc.OslcLinkWrapper;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.util.Date;
import java.util.List;

public interface IRemoteActivity {

    /**
     * Error kinds reported by errorType; NONE means no error.
     */
    public static enum ErrorType {
        NONE, HIDDEN, UNRESOLVED
    };

    IActivitySource getActivitySource();

    /**
     * @return This activity's change set handle, or null if the change set has not yet been loaded (for a remote activity), or if this is
     *         a local activity that has no corresponding change set handle
     */
    IChangeSetHandle getChangeSetHandle();

    /**
     * This may be null; FileChangeFactory then treats the activity as having no change set and
     * skips it.
     */
    IChangeSet getChangeSet();

    List<ISubcomponentChange> getSubcomponentChanges();

    List getChanges();

    List<IFileSystemWorkItem> getWorkItems();

    List<OslcLinkWrapper> getOslcLinks();

    ISourceChangeSet getOriginalSourceChangeSet();

    ISourceChangeSet getSourceChangeSet();

    IContributor getModifiedBy();

    Date getModified();

    List getFolders();

    List getChanges(IActivityFolder sourceFolderNode);

    boolean errorChanges();

    ErrorType errorType();
}
