/*
 * Lets process builders turn an item handle into a full item (AbstractProcessBuilder.resolve falls
 * back to it when a handle has no full state) and store named, typed byte content as content.
 */
package com.ibm.team.process.common.internal.setup.builders;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.rtc.common.internal.setup.builders.IArtifactBuilderContext;

public interface IProcessBuilderContext extends IArtifactBuilderContext {

    IItem resolve(IItemHandle itemHandle) throws TeamRepositoryException;

    IContent storeContent(String name, String contentType, byte[] content) throws TeamRepositoryException;

}
