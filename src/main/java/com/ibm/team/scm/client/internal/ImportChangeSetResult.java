/*
 * Pairs a change set with an update report; both are set once by the constructor and returned
 * exactly as given, null included, with no way to change them afterwards.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.scm.client.interop.IImportChangeSetResult;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.dto.IUpdateReport;

/**
 * An implementation of {@link IImportChangeSetResult}.
 */
public class ImportChangeSetResult
  implements IImportChangeSetResult
{
    private final IChangeSet changeSet;

    private final IUpdateReport report;

    public ImportChangeSetResult(IChangeSet changeSet, IUpdateReport report) {
        this.changeSet = changeSet;
        this.report = report;
    }

    public IChangeSet getChangeSet() {
        return this.changeSet;
    }

    public IUpdateReport getUpdateReport() {
        return this.report;
    }
}
