/*
 * Adapts a query DTO to the Element model. The DTO's itemId becomes the element identifier, and
 * the label, description and editability are read from the DTO on each call.
 */
package com.ibm.team.workitem.web.ui2.internal.grid.view.query.model;

import com.ibm.team.workitem.web.client.dtos.query.QueryDTO;

public class Query extends Element {
    
    private final static String QUERY_LABEL_ELLIPSIS = "..."; //$NON-NLS-1$
    
    private final QueryDTO fDto;

    public Query(QueryDTO dto) {
        super(dto.itemId);
        fDto = dto;
    }

    public String getLabel() {
        String result = fDto.name;
        // A query that takes parameters gets "..." appended, so "Open bugs" becomes "Open
        // bugs...". A null name becomes "null...".
        if (fDto.hasParameters) {
            result = new StringBuilder(String.valueOf(result)).append(QUERY_LABEL_ELLIPSIS).toString();
        }
        return result;
    }

    public String getIconUrl() {
        return null;
    }
    
    public String getDescription() {
        return fDto.description;
    }

    public boolean isEditable() {
        return fDto.isEditable;
    }
}
