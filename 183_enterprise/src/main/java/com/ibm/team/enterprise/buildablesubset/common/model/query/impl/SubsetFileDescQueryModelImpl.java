/*
 * Query-path model for a subset file description helper. It has one boolean field, alwaysBuild,
 * built in initProperties, and three references built on first access under this object's lock:
 * component, fileItem and criteriaRefs. Only criteriaRefs is marked with setSingleValueRef(false).
 * getReference resolves those three names, and every other name goes to HelperQueryModelImpl.
 */
package com.ibm.team.enterprise.buildablesubset.common.model.query.impl;

import com.ibm.team.enterprise.buildablesubset.common.model.query.BaseSubsetFileDescQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.ItemQueryModelImpl;
import com.ibm.team.scm.common.internal.query.impl.ComponentQueryModelImpl;

import java.util.List;
import java.util.Map;

public class SubsetFileDescQueryModelImpl extends HelperQueryModelImpl
	implements BaseSubsetFileDescQueryModel.ManySubsetFileDescQueryModel, BaseSubsetFileDescQueryModel.SubsetFileDescQueryModel
{
    public SubsetFileDescQueryModelImpl(IQueryPath anExtent, String aField)
    {
        super(anExtent, aField);
    }

    /**
     * No setSingleValueRef call here or in fileItem(), so both references keep the default setting
     * of a newly built model.
     */
    public ComponentQueryModelImpl component()
    {
        synchronized (this)
        {
            if (component == null)
            {
                component =  new ComponentQueryModelImpl(_implementation, "component");
            }
            return component;
        }
    }

    public ItemQueryModelImpl fileItem()
    {
        synchronized (this)
        {
            if (fileItem == null)
            {
                fileItem = new ItemQueryModelImpl(_implementation, "fileItem");
            }
            return fileItem;
        }
    }

    public BooleanField alwaysBuild()
    {
        return alwaysBuild;
    }

    /**
     * Uses StringHelperQueryModelImpl from this package, so a query reaches each string through
     * criteriaRefs().value(). The reference is the only one in this class created with
     * setSingleValueRef(false).
     */
    public StringHelperQueryModelImpl criteriaRefs()
    {
        synchronized (this)
        {
            if (criteriaRefs == null)
            {
                criteriaRefs =  new StringHelperQueryModelImpl(_implementation, "criteriaRefs");
                getImplementation(criteriaRefs).setSingleValueRef(false);
            }
            return criteriaRefs;
        }
    }

    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
    {
        // The superclass registers its entries first. Reference names and the field are added in
        // declaration order: "component", "fileItem", then the alwaysBuild field in both the list
        // and the map, then "criteriaRefs".
        super.initProperties(allFieldNames, allReferenceNames, allFields);
		allReferenceNames.add("component");
		allReferenceNames.add("fileItem");
        alwaysBuild = new BooleanField(_implementation, "alwaysBuild");
		allFieldNames.add("alwaysBuild");
		allFields.put("alwaysBuild", alwaysBuild);
		allReferenceNames.add("criteriaRefs");
    }

    protected AbstractQueryPathModel getReference(String name)
    {
        // Example: getReference("fileItem") fails the first test and returns fileItem(), building
        // it on the first call. A name such as "alwaysBuild" is a field, not a reference, so it
        // falls through to the superclass.
        if ("component".equals(name))
		{
			return component();
		}
		if ("fileItem".equals(name))
		{
			return fileItem();
		}
		if ("criteriaRefs".equals(name))
		{
			return criteriaRefs();
		}
		return super.getReference(name);
    }

	private  ComponentQueryModelImpl component;
	private  ItemQueryModelImpl fileItem;
    private BooleanField alwaysBuild;
	private  StringHelperQueryModelImpl criteriaRefs;
}
