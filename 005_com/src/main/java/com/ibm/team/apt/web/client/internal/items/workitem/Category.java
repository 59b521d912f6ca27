/*
 * Exposes a category transfer object as an ICategory item. Each accessor returns the matching
 * field of the wrapped source unchanged, with no defaults or conversion.
 */
package com.ibm.team.apt.web.client.internal.items.workitem;

import com.ibm.team.apt.api.common.workitem.ICategory;
import com.ibm.team.apt.web.client.internal.dto.CategoryItemDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;

public class Category extends UIItem<CategoryItemDTO> implements ICategory {
	
	public Category(CategoryItemDTO source) {
		super(source);
	}

	public boolean isArchived() {
		return fSource.archived;
	}

	public boolean isUnassigned() {
		return fSource.unassigned;
	}

	public String getCategoryId() {
		return fSource.categoryId;
	}

	public String getDefaultTeamArea() {
		return fSource.defaultTeamArea;
	}

}
