/*
 * Declares the queries that gather repository metrics: single ContributorsData and
 * ProjectSummaryData snapshots, and lists of ProjectData, WorkItemsData and ItemCountData, each
 * able to throw TeamRepositoryException.
 */
package com.ibm.team.repository.service.internal.serviceability.metrics;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

public interface IApplicationMetricsService {
    public ContributorsData getContributorsMetrics() throws TeamRepositoryException;

    public ProjectSummaryData getProjectSummaryMetrics() throws TeamRepositoryException;

    public List<ProjectData> getProjectMetrics() throws TeamRepositoryException;

    public List<WorkItemsData> getWorkItemMetrics() throws TeamRepositoryException;

    public List<ItemCountData> getItemCountData() throws TeamRepositoryException;
}
