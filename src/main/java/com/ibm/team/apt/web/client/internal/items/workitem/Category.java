/*
 * Wraps a category transfer object and answers its archived flag, unassigned flag and category id
 * directly from the source, with no conversion or caching, so every call reflects the current
 * state of that transfer object.
 */
package com.ibm.team.apt.web.client.internal.items.workitem;

import com.ibm.team.apt.api.common.workitem.ICategory;
import com.ibm.team.apt.web.client.internal.dto.CategoryItemDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;

public class Category extends UIItem<CategoryItemDTO> implements ICategory {

    /**
     * Constructor
     *
     * @param source
     */
    public Category(CategoryItemDTO source) {
        super(source);
    }

    @Override
    public boolean isArchived() {
        return fSource.archived;
    }

    public boolean isUnassigned() {
        return fSource.unassigned;
    }

    public String getCategoryId() {
        return fSource.categoryId;
    }

}
