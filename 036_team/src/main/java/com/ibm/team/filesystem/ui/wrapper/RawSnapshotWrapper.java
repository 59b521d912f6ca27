/*
 * Wraps a snapshot (baseline set) given directly, looking up its repository from the snapshot
 * itself rather than taking it as an argument. It adapts to IBaselineSet, orders snapshots newest
 * first by creation date, and bases equality on the snapshot and repository.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.common.NullUtil;
import com.ibm.team.scm.common.IBaselineSet;

public class RawSnapshotWrapper extends AbstractWrapper {

    private IBaselineSet bset;

    private ITeamRepository repository;

    public RawSnapshotWrapper(IBaselineSet baselineSet) {
        super(baselineSet);
        this.bset = baselineSet;
        // The repository is resolved once at construction and kept, so later calls to
        // getRepository do not look it up again.
        this.repository = ClientRepositoryUtil.getRepository(baselineSet);
    }

    public int compareTo(Object o) {
        if (o instanceof RawSnapshotWrapper) {
            RawSnapshotWrapper other = (RawSnapshotWrapper)o;
            // Negating the comparison puts later creation dates first; for example, a snapshot
            // created yesterday sorts before one created last week.
            return -NullUtil.compare(bset.getCreationDate(), other.bset.getCreationDate());
        }
        // Any other kind of object compares as equal, which leaves its position relative to
        // snapshots up to the sort's stability.
        return 0;
    }

    @Override
    public ITeamRepository getRepository() {
        return this.repository;
    }

    @Override
    public Object getAdapter(Class adapter) {
        if (adapter == IBaselineSet.class) {
            return this.bset;
        }
        return super.getAdapter(adapter);
    }

    public IBaselineSet getSnapshot() {
        return bset;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((bset == null) ? 0 : bset.hashCode());
        result = prime * result + ((repository == null) ? 0 : repository.hashCode());
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        RawSnapshotWrapper other = (RawSnapshotWrapper)obj;
        if (bset == null) {
            if (other.bset != null)
                return false;
        } else if (!bset.equals(other.bset))
            return false;
        if (repository == null) {
            if (other.repository != null)
                return false;
        } else if (!repository.equals(other.repository))
            return false;
        return true;
    }
}
