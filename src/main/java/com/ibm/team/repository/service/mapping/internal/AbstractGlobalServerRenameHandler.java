/*
 * Base for rename handlers, joining AbstractService with IGlobalServerRenameHandler.
 */
package com.ibm.team.repository.service.mapping.internal;

import com.ibm.team.repository.service.AbstractService;

public abstract class AbstractGlobalServerRenameHandler extends AbstractService implements IGlobalServerRenameHandler {

}
