/*
 * Query model for a subset criterion with two plain fields, dynamic and label, and one reference,
 * childCriteria. initProperties creates the fields eagerly and registers all three names, while
 * the childCriteria model is built only when its accessor or getReference first asks for it.
 */
package com.ibm.team.enterprise.buildablesubset.common.model.query.impl;

import com.ibm.team.enterprise.buildablesubset.common.model.query.BaseSubsetCriteriaSubsetQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;

import java.util.List;
import java.util.Map;

public class SubsetCriteriaSubsetQueryModelImpl extends HelperQueryModelImpl
	implements BaseSubsetCriteriaSubsetQueryModel.ManySubsetCriteriaSubsetQueryModel, 
	BaseSubsetCriteriaSubsetQueryModel.SubsetCriteriaSubsetQueryModel
{
    public SubsetCriteriaSubsetQueryModelImpl(IQueryPath anExtent, String aField)
    {
        super(anExtent, aField);
    }

    public BooleanField dynamic()
    {
        return dynamic;
    }

    public StringField label()
    {
        return label;
    }

    /**
     * Builds the childCriteria model once under the instance lock and returns the cached one on
     * later calls; it is a plain HelperQueryModelImpl, and setSingleValueRef is never called on
     * it.
     */
    public HelperQueryModelImpl childCriteria()
    {
        synchronized (this)
        {
            if (childCriteria == null)
            {
                childCriteria =  new HelperQueryModelImpl(_implementation, "childCriteria");
            }
            return childCriteria;
        }
    }

    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
    {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        dynamic = new BooleanField(_implementation, "dynamic");
		allFieldNames.add("dynamic");
		allFields.put("dynamic", dynamic);
        label = new StringField(_implementation, "label");
		allFieldNames.add("label");
		allFields.put("label", label);
		// Only the name is registered here; getReference maps it to childCriteria().
		allReferenceNames.add("childCriteria");
    }

    protected AbstractQueryPathModel getReference(String name)
    {
        if ("childCriteria".equals(name))
		{
			return childCriteria();
		}
		// Names other than "childCriteria", including null, go to the superclass.
		return super.getReference(name);
    }

    private BooleanField dynamic;
    private StringField label;
	private  HelperQueryModelImpl childCriteria;
}
