/*
 * Read-only contract for a data handler descriptor: its element and attribute names, its name
 * attribute, and the extension service descriptor that supplies the IProjectMoveDataHandler.
 */
package com.ibm.team.projectmove.internal.impl;

import com.ibm.team.projectmove.internal.handler.IProjectMoveDataHandler;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;

public interface IProjectMoveDataHandlerDescriptor {

    public static final String ELEMENT = "dataHandler";  //$NON-NLS-1$

    public static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$

    public abstract String getNameAttribute();

    public abstract IExtensionServiceElementDescriptor<IProjectMoveDataHandler> getDataHandlerDescriptor();

}
