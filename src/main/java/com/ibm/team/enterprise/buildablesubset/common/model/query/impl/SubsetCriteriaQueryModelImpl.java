/*
 * Query model for subset criteria that exposes one boolean field, dynamic, which initProperties
 * creates and registers under that name in the field name list and the field map.
 */
package com.ibm.team.enterprise.buildablesubset.common.model.query.impl;

import com.ibm.team.enterprise.buildablesubset.common.model.query.BaseSubsetCriteriaQueryModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;

import java.util.List;
import java.util.Map;

public class SubsetCriteriaQueryModelImpl extends HelperQueryModelImpl
	implements BaseSubsetCriteriaQueryModel.ManySubsetCriteriaQueryModel, 
	BaseSubsetCriteriaQueryModel.SubsetCriteriaQueryModel
{
    public SubsetCriteriaQueryModelImpl(IQueryPath anExtent, String aField)
    {
        super(anExtent, aField);
    }

    /**
     * Returns the field built in initProperties; it stays null until that method runs.
     */
    public BooleanField dynamic()
    {
        return dynamic;
    }

    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
    {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        dynamic = new BooleanField(_implementation, "dynamic");
		// The list entry and the map key use the same string, so lookups by name find this field.
		allFieldNames.add("dynamic");
		allFields.put("dynamic", dynamic);
    }

    private BooleanField dynamic;
}
