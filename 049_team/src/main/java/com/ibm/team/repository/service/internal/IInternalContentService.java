/*
 * Declares internal content-storage operations: persisting an item's content through a repository
 * data mediator, saving all content of a saved item state, setting the content locator, and
 * setting whether content must be claimed from a temporary directory.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.model.Item;

public interface IInternalContentService {

    void internalPersistAndMaybeCompressStoredContent(IItem item, Content content, IRepositoryDataMediator mediator) throws TeamRepositoryException;

    void saveAllContent(Item savedState, IRepositoryDataMediator mediator) throws TeamRepositoryException;

    void setContentLocator(IContentLocator locator);

    void setMustClaimContentFromTempDir(boolean mustClaimContentFromTempDir);

}
