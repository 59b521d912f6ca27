package com.ibm.team.opaque.service;

import com.ibm.team.repository.service.ICrudService;

/**
 * Defines CRUD operations {@link Opaque} items.
 * <p>
 * See {@link com.ibm.team.repository.service.ICrudService} for information about performing CRUD operations.
 * </p>
 * 
 * @noimplement clients should not implement this interface directly
 */
public interface IOpaqueCrudService extends ICrudService {

}
