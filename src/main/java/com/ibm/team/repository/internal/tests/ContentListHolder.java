/*
 * Simple item with a content list; having no setter, it is changed through the returned List.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.model.SimpleItem;

import java.util.List;

public interface ContentListHolder extends SimpleItem, ContentListHolderHandle
{

    public List getContent();

    public void unsetContent();

    public boolean isSetContent();

}
