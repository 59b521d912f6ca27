/*
 * Saves new items through a repository item service during repository initialization, giving each
 * item a caller-supplied id and recording that id in a class-wide set. Both add methods follow the
 * same order: assign the id, require a context id that is set and not null, save, then record the
 * id. Contributors are converted into contributor records before saving, so the item returned by
 * addNewAuditable can differ from the one passed in. The recorded ids build up in a static set
 * shared by all instances and can be read back through getItemsCreated.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorIdentity;
import com.ibm.team.repository.common.IContributorUserId;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ContributorRecord;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryInitializerContext;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.Collection;
import java.util.HashSet;

import org.eclipse.emf.ecore.EObject;

public class RepositoryInitalizerContext2 implements IRepositoryInitializerContext
{
    private IRepositoryItemService  trueService;

    private IContentService         contentService;

    /**
     * Static, so every instance adds to the same set; it holds UUID string values, so saving the
     * same sentinel twice leaves one entry.
     */
    private static final Collection<String>     itemIdsCreated = new HashSet<String>(11);

    public RepositoryInitalizerContext2(IRepositoryItemService repositoryService, 
                                        IContentService contentService, 
                                        String componentId)
    {
        this.trueService = repositoryService;
        this.contentService = contentService;
    }

    @Override
    public Auditable addNewAuditable(Auditable newItem, UUID sentinel) throws TeamRepositoryException
    {
        // The sentinel becomes the item's id before saving, and the same sentinel is what gets
        // recorded after the save.
        newItem.setItemId(sentinel);
        checkContext(newItem);
        
        
        // Contributors are stored as contributor records
        if  (newItem instanceof IContributor) {
            // The cast assumes any IContributor passed here is the model Contributor class; the
            // record copies the archived flag, context, details, email and name, and gets one
            // identity made from the item id (the sentinel) and one user id entry.
            Contributor c = (Contributor) newItem;
            ContributorRecord  cr = RepositoryFactory.eINSTANCE.createContributorRecord();
            cr.initNew();
            cr.setArchived(c.isArchived());
            cr.setContextId(c.getContextId());
            cr.setDetails(c.getDetails());
            cr.setEmailAddress(c.getEmailAddress());
            cr.setName(c.getName());
            cr.getIdentities().add(IContributorIdentity.FACTORY.create(c.getItemId()));
            cr.getUserIds().add(IContributorUserId.FACTORY.create(c.getUserId()));
            newItem = cr;
        }        

        // The saved item from the service replaces the local reference, so for contributors the
        // caller gets back the saved record rather than the contributor object passed in.
        newItem = trueService.saveItem(newItem);

        // Reached only after saveItem returns; if the save throws, the sentinel is not recorded.
        storeItemCreated(sentinel);

        return newItem;
    }
    
    @Override
    public void addNewSimpleItem(SimpleItem newItem, UUID sentinel) throws TeamRepositoryException
    {
        newItem.setItemId(sentinel);
        checkContext(newItem);
        
        trueService.saveItem(newItem);

        storeItemCreated(sentinel);
    }
    
    private void storeItemCreated(UUID itemID)
    {
        itemIdsCreated.add(itemID.getUuidValue());
    }
    
    /**
     * Returns the static field itself, so the caller sees ids added by later saves.
     */
    public static Collection getItemsCreated()
    {
        return itemIdsCreated;
    }

    @Override
    public IContentService getContentService() throws TeamRepositoryException
    {
        return contentService;
    }
    



    /**
     * Rejects an item whose context id feature was never set on its EMF object, and also one where
     * it was set but to null; both throw before anything is saved.
     */
    private void checkContext(IItem item) throws TeamRepositoryException
    {
        EObject eObject = (EObject)item.getAdapter(EObject.class);
        if (!eObject.eIsSet(RepositoryPackage.eINSTANCE.getItem_ContextId()))
            throw new TeamRepositoryException("Context id must be set");
        
        UUID id = item.getContextId();
        if (id == null)
            throw new TeamRepositoryException("Context id must not be null");
    }

}
