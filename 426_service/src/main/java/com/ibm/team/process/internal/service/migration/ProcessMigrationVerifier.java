/*
 * Repository verifier that checks stored process data. It loads every project area, then every
 * team area, then every process definition, and hands each item to the internal process service
 * for validation. verify runs the three passes in that order and turns the first validation or
 * repository failure into an ERROR status. fetchAllItems pages through the query results and
 * fetches complete items, and validate checks them one at a time.
 */
package com.ibm.team.process.internal.service.migration;

import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.service.ProcessDataValidationException;
import com.ibm.team.process.internal.common.query.BaseProcessDefinitionQueryModel;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.process.internal.common.query.BaseTeamAreaQueryModel;
import com.ibm.team.process.internal.service.IProcessInternalServerService;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IItemServiceIterator;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ItemServiceIteratorFactory;
import com.ibm.team.repository.service.verifiers.IRepositoryVerifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class ProcessMigrationVerifier extends AbstractService implements IRepositoryVerifier {

	private static final int QUERY_PAGE_SIZE = 100;
	
	/**
	 * Every level runs the same three passes. The first item that fails stops the run, so later
	 * items and later item types are not checked.
	 */
	public IStatus verify(int level) {
		try {
			validate(fetchAllItems(BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT));
			validate(fetchAllItems(BaseTeamAreaQueryModel.TeamAreaQueryModel.ROOT));
			validate(fetchAllItems(BaseProcessDefinitionQueryModel.ProcessDefinitionQueryModel.ROOT));
		} catch (ProcessDataValidationException e) {
			return new Status(IStatus.ERROR, ProcessMigrationPlugin.PLUGIN_ID, e.getMessage(), e);
		} catch (TeamRepositoryException e) {
			return new Status(IStatus.ERROR, ProcessMigrationPlugin.PLUGIN_ID, NLS.bind(Messages.getString("ProcessMigrationVerifier.0"), e.getMessage()), e); //$NON-NLS-1$
		}
		
		return new Status(IStatus.OK, "com.ibm.team.process", Messages.getString("ProcessMigrationVerifier.1") ); //$NON-NLS-1$ //$NON-NLS-2$
	}

	
	/**
	 * Looks up the process service once, then validates the items in list order. The first
	 * ProcessDataValidationException leaves the loop and reaches verify.
	 */
	private void validate(List processItems) throws ProcessDataValidationException, TeamRepositoryException {
		IProcessInternalServerService processService = (IProcessInternalServerService)getService(IProcessInternalServerService.class);
		Iterator iter = processItems.iterator();
		while (iter.hasNext()) {
			IProcessItem item = (IProcessItem) iter.next();
			processService.validateProcessItem(item);
		}

	}
	
    @SuppressWarnings("unchecked")
    private List fetchAllItems(IItemQueryModel model) throws TeamRepositoryException {
		List items = new ArrayList();
    	IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
        IQueryService queryService = (IQueryService) getService(IQueryService.class);
        IItemQueryPage page = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, QUERY_PAGE_SIZE);
        if (page.getResultSize() > 0) {
        	IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        	List handles = page.getItemHandles();
        	IItemServiceIterator itemIterator = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(itemService, (IItemHandle[]) handles.toArray(new IItemHandle[handles.size()]), IRepositoryItemService.COMPLETE);
            while(itemIterator.hasNext()) {
            	items.add(itemIterator.next());
            }

            // fetchPage continues the same query through its token from the next start position.
            // The loop ends once a page reports no further page.
            while(page.hasNext()) {
	            page = (IItemQueryPage) queryService.fetchPage(page.getToken(), page.getNextStartPosition(), QUERY_PAGE_SIZE);
	        	handles = page.getItemHandles();
	        	itemIterator = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(itemService, (IItemHandle[]) handles.toArray(new IItemHandle[handles.size()]), IRepositoryItemService.COMPLETE);
	            while(itemIterator.hasNext()) {
	            	items.add(itemIterator.next());
	            }
            }
        }
        return items;
    }


}
