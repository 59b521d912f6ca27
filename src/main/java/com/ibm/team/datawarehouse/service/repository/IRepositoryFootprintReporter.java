package com.ibm.team.datawarehouse.service.repository;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

/**
 * An interface that may be implemented to add more footprint information
 * to the {@link IRepositorySnapshotService}.
 */
public interface IRepositoryFootprintReporter {

    /**
     * Gets a list of item type reports that describe the storage used by the items
     * that this reporter represents.
     * @return the reports for these items
     * @throws TeamRepositoryException if an error occurred
     */
    public List<IItemFootprintReport> getItemTypeFootprintReports() throws TeamRepositoryException;

}
