/*
 * Implements the ViewletContributorInfo helper query model, whose only own property is the
 * viewletId string field, built and registered in initProperties.
 */
package com.ibm.team.dashboard.common.internal.query.impl;

import com.ibm.team.dashboard.common.internal.query.BaseViewletContributorInfoQueryModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;

import java.util.List;
import java.util.Map;

public class ViewletContributorInfoQueryModelImpl extends HelperQueryModelImpl implements BaseViewletContributorInfoQueryModel.ManyViewletContributorInfoQueryModel, BaseViewletContributorInfoQueryModel.ViewletContributorInfoQueryModel
{
    private StringField viewletId;

    public ViewletContributorInfoQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
    }
    

    

    /**
     * Returns null until initProperties has created the field.
     */
    public StringField viewletId() {      
        return viewletId;
    }


    

    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);

        // The field's own name, the entry added to allFieldNames and the key in allFields are one
        // string, so a lookup by name finds this field.
        this.viewletId = new StringField(_implementation, "viewletId");
        allFieldNames.add("viewletId");
        allFields.put("viewletId", this.viewletId);

    }

}
