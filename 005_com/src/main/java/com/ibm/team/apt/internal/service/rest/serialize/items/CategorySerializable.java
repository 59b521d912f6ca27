/*
 * Builds a CategoryItemDTO for a category handle. The superclass fills the common fields first.
 * The category is then fetched through the context with only the properties in PROFILE, and its
 * default team area, archived and unassigned flags and category id are copied over when the fetch
 * returns an item. getProperties hands out the same PROFILE array.
 */
package com.ibm.team.apt.internal.service.rest.serialize.items;

import com.ibm.team.apt.internal.common.rest.dto.CategoryItemDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractItemUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;

public class CategorySerializable extends AbstractItemUIItemSerializable<ICategoryHandle, CategoryItemDTO>  {

    /**
     * The same array drives the partial fetch in serialize and is returned by getProperties, so
     * the two stay in step.
     */
    public final static String[] PROFILE = new String[] {
                ICategory.NAME_PROPERTY,
                ICategory.ITEM_ID_PROPERTY,
                ICategory.CATEGORY_ID,
                ICategory.ARCHIVED_PROPERTY,
    };
    public CategorySerializable(ICategoryHandle target) {
        super(target);
    }

    @Override
    public CategoryItemDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
        CategoryItemDTO result = (CategoryItemDTO) super.serialize(cx);

        // A null result leaves the DTO with only the fields the superclass set.
        ICategory category = (ICategory) cx.fetchItem(fTarget, PROFILE);
        // The default team area is copied only when the category marks it as set and the handle is
        // non-null; its item UUID is stored as a string.
        if (category != null && category.isSetDefaultTeamArea()) {
            ITeamAreaHandle defaultTeamArea = category.getDefaultTeamArea();
            if (defaultTeamArea != null) {
                result.setDefaultTeamArea(defaultTeamArea.getItemId().getUuidValue());
            }
        }
        if (category != null) {
            result.setArchived(category.isArchived());
            result.setUnassigned(category.isUnassigned());
            // The category id goes into the DTO in its internal string representation.
            result.setCategoryId(category.getCategoryId().getInternalRepresentation());
        }
        return result;
    }
    
    @Override
    public String[] getProperties() {
        return PROFILE;
    }
    @Override
    protected CategoryItemDTO createDTO() {
        return RestFactory.eINSTANCE.createCategoryItemDTO();
    }
}
