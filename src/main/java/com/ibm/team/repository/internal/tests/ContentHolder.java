/*
 * Simple item holding two independent IContent features, content and content2, each with its own
 * four accessors.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.SimpleItem;

public interface ContentHolder extends SimpleItem, ContentHolderHandle
{

    /**
     * Resolved once at interface initialization from the EClass name and a fixed namespace string,
     * not the package nsURI.
     */
    IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(TestsPackage.eINSTANCE.getContentHolder().getName(),
        "com.ibm.team.repository.tests");

    public IContent getContent();

    public void setContent(IContent content);

    public void unsetContent();

    public boolean isSetContent();

    public IContent getContent2();

    public void setContent2(IContent content2);

    public void unsetContent2();

    public boolean isSetContent2();

}
