package com.ibm.team.enterprise.metadata.common.query;

import com.ibm.team.enterprise.metadata.internal.common.query.QueryPackage;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;

/**
 * A saved source code data query: its name, the project area it belongs to, and the query itself
 * kept as an internal expression.
 */
public interface IScdQueryDescriptor extends IScdQueryDescriptorHandle, IAuditable {

    public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(
            QueryPackage.eINSTANCE.getScdQueryDescriptor().getName(), QueryPackage.eNS_URI);

    public void setName(String name);

    public String getInternalExpression();

    public void setInternalExpression(String internalExpression);

    public IProjectAreaHandle getProjectArea();

    public void setProjectArea(IProjectAreaHandle projectArea);
}
