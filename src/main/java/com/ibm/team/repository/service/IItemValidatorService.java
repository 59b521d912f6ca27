package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IStatus;

/**
 * A service interface to validate items in the server context. This service is used on the server to validate 
 * items (typically before saving them).
 * <p>
 * To retrieve an instance of this service use:
 * 
 * <pre>
 * IItemValidatorService service = (IItemValidatorService) ServiceLocator.getServiceWithSharedLibraries(<bundle id>, 
 *                                 				IItemValidatorService.class, null);
 * </pre>
 * </p>
 *  
 */
public interface IItemValidatorService {

    /**
     * Special value for item properties 
     * which are supposed to be validated all.
     * 
     * It will validate all the item's properties.
     */
    static final String[] VALIDATE_ALL_PROPERTIES = null;
    
    /** 
     * Validate that the item carries values that are appropriate for the item 
     * descriptions and other constraints that the item may have. 
     * 
     * @param item
     *            the item to validate
     * @param properties
     *            If <code>IItemValidatorService.VALIDATE_ALL_PROPERTIES</code>
     *            (or <code>null</code>) is supplied, validation occurs on all
     *            properties.
     * @return a status containing the result of the validation. The status can
     *         be a multi status detailing the validation problems.
     */
    IStatus validateItem(IItem item, String[] properties) throws TeamRepositoryException;
}
