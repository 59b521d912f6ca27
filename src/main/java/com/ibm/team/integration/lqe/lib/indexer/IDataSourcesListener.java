/*
 * Callbacks for when a TRS description is added or updated, or a TRS URL is removed.
 */
package com.ibm.team.integration.lqe.lib.indexer;

public interface IDataSourcesListener {

    void addedDataSource(ITrsDescription trsDescription);
    void updatedDataSource(ITrsDescription trsDescription);
    void removedDataSource(String trsUrl);
}
