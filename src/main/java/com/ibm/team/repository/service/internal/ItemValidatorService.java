package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.validation.IInternalItemValidator;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IItemValidatorService;
import com.ibm.team.repository.service.internal.util.ItemEmfUtils;
import com.ibm.team.repository.service.internal.util.ItemURLRewriter;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.ecore.EObject;

/**
 * Service for validating modelled Items (IItem).
 */
public class ItemValidatorService extends AbstractService implements IItemValidatorService {

    /**
     * Validates the constraints of a modelled Item (IItem).  
     * 
     * The item is copied before validation; for simple items the predecessor is copied as well.
     * 
     * @param item the item proxy or simple item to be validated.
     * @param propertiesToValidate the properties to validate.
     * @return IStatus a status describing the results of the validate.
     *
     */
    public IStatus validateItem(IItem item, String[] propertiesToValidate) throws TeamRepositoryException {
        
    	// Make a fresh copy of the item.
        EObject itemEObject = (EObject)item.getAdapter(EObject.class); 
        // The URL rewrite and the validation below work on the object returned here, not on the
        // item argument.
        EObject copiedEObject = ItemEmfUtils.copyPersistent(itemEObject);
        Item itemCopy = (Item)copiedEObject;
        
        // For simple Items, copy the predecessor as well
        if (item.isSimple())
        	((SimpleItem)itemCopy).setPredecessor(((SimpleItem)item).getPredecessor());
        
        // Rewrite the item's URLs using the JPI mapping service.
		IJPIMappingService repackagingService = (IJPIMappingService)getService(IJPIMappingService.class);
        // Rewriting must come before validation so that constraints are checked against the
        // rewritten URLs.
        ItemURLRewriter.rewriteItem(itemCopy, repackagingService);
        
    	// Validate each property.
        return IInternalItemValidator.INSTANCE.validateConstraintsForFeatures(itemCopy, propertiesToValidate);
    }
}
