package com.ibm.team.qp.data.providers;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.data.queries.WorkItemCriteria;
import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Data provider provide WorkItemHandles based on different criteria
 * 
 */
public interface IDataProvider {

    /**
     * Returns all Root Work Items that satisfies the given criteria.
     * 
     * @param dataProviderCriteria
     * @param serviceProvider
     * @return Work Items hierarchy roots
     * @throws TeamRepositoryException
     */
    PagedData<IWorkItemHandle> getRoots(DataProviderCriteria dataProviderCriteria, IServiceProvider serviceProvider)
            throws TeamRepositoryException;

    /**
     * Returns all Work Items that satisfies the given criteria.
     * 
     * @param dataProviderCriteria
     * @param serviceProvider
     * @return paged data
     * @throws TeamRepositoryException
     */
    PagedData<IWorkItemHandle> getData(DataProviderCriteria dataProviderCriteria, IServiceProvider serviceProvider)
            throws TeamRepositoryException;

    /**
     * Returns all data after performing a query
     *
     * @param dataProviderCriteria
     * @param serviceProvider
     * @return WorkItem handles
     * @throws TeamRepositoryException
     */
    List<IWorkItemHandle> getAllData(DataProviderCriteria dataProviderCriteria, IServiceProvider serviceProvider)
            throws TeamRepositoryException;

    /**
     * Returns all data after performing a full text
     * 
     * 
     * @param fullText The text to be searched
     * @param dataProviderCriteria
     * @param serviceProvider
     * @return WorkItem handles
     * @throws TeamRepositoryException
     */
    List<IWorkItemHandle> getAllDataWithFullText(String fullText, DataProviderCriteria dataProviderCriteria,
            IServiceProvider serviceProvider) throws TeamRepositoryException;

    /**
     * Fetches a further page of an earlier query through its token; the start index is also
     * reported as the page's current start index.
     */
    PagedData<IWorkItemHandle> getPagedData(PagedDataProviderParams criteria, IServiceProvider serviceProvider)
            throws TeamRepositoryException;

    /**
     * Criteria for Data Provider
     */
    final class DataProviderCriteria {
        /**
         * Public fields may be set directly or through the chained setters below; both forms have
         * the same effect.
         */
        public IProjectAreaHandle projectArea;
        public WorkItemCriteria criteria;
        /**
         * Insertion order is kept, so sort priority follows call order. Re-adding an attribute
         * keeps its first position but takes the latest direction. For example, sorting ascending
         * by a and b, then descending by a, gives a descending then b ascending.
         */
        public final Map<String, Boolean> sortBy = new LinkedHashMap<>();
        /**
         * Holds only the last array passed to sortAscending, while sortBy keeps every call.
         */
        public String[] sortAscending;
        public String[] sortDescending;
        /**
         * Zero or negative lets DataProvider use its default page size of 512.
         */
        public int pageSize;
        public int limit;

        public DataProviderCriteria projectArea(IProjectAreaHandle projectArea) {
            this.projectArea = projectArea;
            return this;
        }

        public DataProviderCriteria criteria(WorkItemCriteria criteria) {
            this.criteria = criteria;
            return this;
        }

        public DataProviderCriteria pageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        public DataProviderCriteria limit(int limit) {
            this.limit = limit;
            return this;
        }

        public DataProviderCriteria sortAscending(String... sortAscending) {
            this.sortAscending = sortAscending;
            sort(true, sortAscending);
            return this;
        }

        public DataProviderCriteria sortDescending(String... sortDescending) {
            this.sortDescending = sortDescending;
            sort(false, sortDescending);
            return this;
        }

        /**
         * A null array is ignored and leaves the existing sort order unchanged.
         */
        public DataProviderCriteria sort(boolean sortAscending, String... sortBy) {
            if (sortBy != null) {
                for (String attribute : sortBy) {
                    this.sortBy.put(attribute, sortAscending);
                }

                return this;
            }

            return this;
        }
    }

    class PagedDataProviderParams {

        /**
         * The project area of the query that the token names.
         */
        public IProjectAreaHandle projectArea;
        public int pageSize;
        public int startIndex;
        public UUID queryToken;

        public PagedDataProviderParams projectArea(IProjectAreaHandle projectArea) {
            this.projectArea = projectArea;
            return this;
        }

        public PagedDataProviderParams pageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        public PagedDataProviderParams startIndex(int startIndex) {
            this.startIndex = startIndex;
            return this;
        }

        public PagedDataProviderParams queryToken(UUID queryToken) {
            this.queryToken = queryToken;
            return this;
        }
    }
}
