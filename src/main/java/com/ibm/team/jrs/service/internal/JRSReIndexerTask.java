/*
 * Rebuilds the indexes of every stored resource after the outermost transaction that scheduled it
 * commits. The first data element is the progress resource. It is skipped while indexing, and at
 * the end it receives an XML progress report as its content. Resources are queried in pages of
 * 100, fetched in full and handed one at a time to the indexing service. Each failure is logged
 * and recorded in the report instead of stopping the run. When all pages are done, the report is
 * marked completed and the schema indexer service is told the reindexer is no longer running.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.IJRSIndexingService;
import com.ibm.team.jrs.service.IJRSSchemaIndexerService;
import com.ibm.team.jrs.service.internal.util.ProgressResource;
import com.ibm.team.jrs.service.internal.util.Queries;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IPostOutermostTransactionTask;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.async.AbstractPostOutermostTransactionTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * This ReindexerTask will rebuild the entire index
 */
public class JRSReIndexerTask extends AbstractPostOutermostTransactionTask implements IPostOutermostTransactionTask
{
    public String getTaskId() {
        return "JRSReIndexer";
    }
    
    public void transactionSucceeded(EObject[] data, boolean wasReadOnly) {
        // The caller must pass the progress resource as the first element. Its URI is what the
        // index walk compares against.
        Resource progressResource  = (Resource)data[0];
        ProgressResource progressXml = new ProgressResource("reindexing", "running");
        try {
            IQueryService queryService = getService(IQueryService.class);
            IJRSIndexingService indexer = getService(IJRSIndexingService.class);
            IItemQuery         query         = Queries.getAllResourcesQuery();
            // First page of the all-resources query, with no parameters and up to 100 items.
            // resultSize is the total number of matches, not the length of this page.
            IItemQueryPage     queryPage     = queryService.queryItems(query, new Object[0], 100);
            int                resultSize    = queryPage.getResultSize();
            // pageSize is read once from the first page and then used to step the offset for every
            // later page.
            int                pageSize      = queryPage.getSize();
            int                count         = 0;

            this.getLog().info("Reindexer processing "+resultSize+" resources.");
            
            // With 250 matches and a first page of 100, count goes 0, 100, 200, 300, so pages are
            // fetched at offsets 100 and 200 and then the loop ends. With no matches the loop
            // never runs, and the report is still marked completed.
            while (count < resultSize) {
                List<?>     itemHandles     = queryPage.getItemHandles();
                IItem[]     resources     = getService(IRepositoryItemService.class).fetchItems(itemHandles.toArray(new IItemHandle[itemHandles.size()]),
                                                                                       IRepositoryItemService.COMPLETE);
                for(int j = 0; j < resources.length; j++ ){
                    Resource resource = (Resource)resources[j];
                    // The progress resource is excluded, so its own status content is not indexed
                    // or counted as an operation.
                    if (!resource.getUri().equals(progressResource.getUri())) {
                        // A failure on one resource is caught here so the rest of the run
                        // continues. The report gets only the exception class name, while the log
                        // gets the full exception text.
                        try {
                            indexer.onReindex(resource);
                        } catch (Exception e) {
                            this.getLog().error("Failed to update indexes for "+resource.getUri()+", exception:"+e);
                            progressXml.addOperationError("Failed to update indexes for "+resource.getUri()+
                                                          ", exception: "+e.getClass().getCanonicalName());
                        }
                        // Counted whether indexing succeeded or failed, so the count is the number
                        // of resources attempted.
                        progressXml.incrementOperationCount();
                    }
                }

                count += pageSize;
                if(count < resultSize) {
                    // The current page's token ties each later page to the same query.
                    queryPage = (IItemQueryPage) queryService.fetchPage(queryPage.getToken(), count, 100);
                }
            }
            
            progressXml.setOperationStatus("completed");
            updateStatus(progressResource, progressXml);

            IJRSSchemaIndexerService caller = getService(IJRSSchemaIndexerService.class);
            caller.setReindexerRunning(false);
            
        } catch (Exception e) {
            // Any other failure, such as in a query, fetch or save, ends the run here and is only
            // logged.
            this.getLog().error("Reindexer ignoring, exception:"+e);
        }
    }

    /**
     * Writes the report to memory so its exact byte length can be given when it is stored. The
     * stored content is then set on a working copy of the progress resource, and that copy is
     * saved.
     */
    private void updateStatus(Resource progressResource, ProgressResource progressXml) throws TeamRepositoryException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        progressXml.write(baos);

        IContentService contentService = (IContentService) getService(IContentService.class);
        IContent content = contentService.storeContent2("application/xml","",new ByteArrayInputStream(baos.toByteArray()),
                baos.size(),null);
        Resource toUpdate = (Resource)progressResource.getWorkingCopy();
        toUpdate.setContent(content);

        IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        repositoryItemService.saveItem(toUpdate);
    }

    /**
     * Nothing is indexed when the scheduling transaction fails; the event is only logged.
     */
    public void transactionFailed(EObject[] data) {
        this.getLog().info("ReIndexerTask.transactionFailed");        
    }

}
