package com.ibm.team.qp.data.providers;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.data.queries.WorkItemCriteria;
import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.List;

/**
 * Reads work item handles for a project area. The paged reads return one page plus what is needed
 * to fetch the next one.
 */
public interface IDataProvider {
    
    /**
     * Gets the root work items that match the query criteria.
     * 
     * @param serviceProvider - a service provider to be used to access remote service
     * @throws TeamRepositoryException
     */
    PagedData<IWorkItemHandle> getRoots( DataProviderCriteria dataProviderCriteria, IServiceProvider serviceProvider) throws TeamRepositoryException;
    
    /**
     * Executes a query to get the first page of work items matching given criteria.
     * 
     * @param serviceProvider - a service provider to be used to access remote service
     * @throws TeamRepositoryException
     */
    PagedData<IWorkItemHandle> getData( DataProviderCriteria dataProviderCriteria, IServiceProvider serviceProvider) throws TeamRepositoryException;
    
    
    /**
     * Returns every match in one list, with no paging. Only the limit in the criteria bounds the
     * size.
     */
    List<IWorkItemHandle> getAllData( DataProviderCriteria dataProviderCriteria, IServiceProvider serviceProvider) throws TeamRepositoryException;
    
    /**
     * Fetches a page of work items of a previously executed query. Typically called after getData(DataProviderCriteria criteria) 
     * to get a subsequent page of work items
     * 
     * @throws TeamRepositoryException
     */
    PagedData<IWorkItemHandle> getPagedData(PagedDataProviderParams criteria, IServiceProvider serviceProvider) throws TeamRepositoryException;
    
    /**
     * Fluent holder for query inputs. The criteria field must be set before a query runs, because
     * the provider reads it directly. A page size of zero or less means the provider's default
     * page size is used.
     */
    final class DataProviderCriteria {
        public IProjectAreaHandle projectArea;
        public WorkItemCriteria criteria;
        /**
         * The varargs setters keep the caller's array itself, so changing that array later changes
         * the sort order.
         */
        public String[] sortAscending;
        public String[] sortDescending;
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

        public DataProviderCriteria sortAscending(String... properties) {
            this.sortAscending = properties;
            return this;
        }
        
        public DataProviderCriteria sortDescending(String... properties) {
            this.sortDescending = properties;
            return this;
        }
    }
    
    /**
     * Inputs for fetching a later page. Fill in the start index and query token from the previous
     * page, so the fetch continues where that page stopped.
     */
    class PagedDataProviderParams {
        public IProjectAreaHandle projectArea;
      
        public int pageSize;
        /**
         * This value is also reported back as the current page start index of the fetched page.
         */
        public int startIndex;
        public UUID queryToken;
        
        public PagedDataProviderParams() {
        }
        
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
