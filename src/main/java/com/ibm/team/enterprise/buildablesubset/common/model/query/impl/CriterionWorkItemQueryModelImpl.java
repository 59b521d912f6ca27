/*
 * Builds the query model for a criterion tied to a work item, adding one work item reference and
 * eight typed extension-entry references to the criterion model it extends. Each reference is
 * built lazily by its accessor under the instance lock and cached in a private field, so repeated
 * calls return the same object. initProperties publishes the reference names, and getReference
 * maps the same names back to the accessors, so the two lists must stay in step.
 */
package com.ibm.team.enterprise.buildablesubset.common.model.query.impl;

import com.ibm.team.enterprise.buildablesubset.common.model.query.BaseCriterionWorkItemQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.BigDecimalExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.BooleanExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.IntExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.LargeStringExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.LongExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.MediumStringExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.StringExtensionEntryQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.TimestampExtensionEntryQueryModelImpl;
import com.ibm.team.workitem.common.internal.model.query.impl.WorkItemQueryModelImpl;

import java.util.List;
import java.util.Map;

public class CriterionWorkItemQueryModelImpl extends CriterionQueryModelImpl
	implements BaseCriterionWorkItemQueryModel.ManyCriterionWorkItemQueryModel,
	BaseCriterionWorkItemQueryModel.CriterionWorkItemQueryModel
{
    public CriterionWorkItemQueryModelImpl(IQueryPath anExtent, String aField)
    {
        // super must run first because the next line uses the inherited _implementation.
        super(anExtent, aField);
        // Passes the item type name and namespace string to setItemType; every child model below
        // is built against this same _implementation.
        _implementation.setItemType("CriterionWorkItem", "com.ibm.team.enterprise.buildablesubset");
    }

    /**
     * Returns the work item reference, creating it on the first call; unlike the extension
     * accessors, it never calls setSingleValueRef.
     */
    public WorkItemQueryModelImpl workItem()
    {
        // Holding the lock across the null check and the assignment means two threads calling at
        // once still share one instance; every accessor in this file locks on the same object.
        synchronized (this)
        {
            if (workItem == null)
            {
                workItem =  new WorkItemQueryModelImpl(_implementation, "workItem");
            }
            return workItem;
        }
    }

    public BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions()
    {
        synchronized (this)
        {
            if (bigDecimalExtensions == null)
            {
                bigDecimalExtensions =  new BigDecimalExtensionEntryQueryModelImpl(_implementation, "bigDecimalExtensions");
                // Passes false to setSingleValueRef before the model is cached, so no caller gets
                // it before the flag is set; all seven extension accessors below repeat this step.
                getImplementation(bigDecimalExtensions).setSingleValueRef(false);
            }
            return bigDecimalExtensions;
        }
    }

    public BooleanExtensionEntryQueryModelImpl booleanExtensions()
    {
        synchronized (this)
        {
            if (booleanExtensions == null)
            {
                booleanExtensions =  new BooleanExtensionEntryQueryModelImpl(_implementation, "booleanExtensions");
                getImplementation(booleanExtensions).setSingleValueRef(false);
            }
            return booleanExtensions;
        }
    }

    /**
     * Follows the same pattern for int entries: built once under the lock, flagged, then returned
     * on every later call.
     */
    public IntExtensionEntryQueryModelImpl intExtensions()
    {
        synchronized (this)
        {
            if (intExtensions == null)
            {
                intExtensions =  new IntExtensionEntryQueryModelImpl(_implementation, "intExtensions");
                getImplementation(intExtensions).setSingleValueRef(false);
            }
            return intExtensions;
        }
    }

    public LargeStringExtensionEntryQueryModelImpl largeStringExtensions()
    {
        synchronized (this)
        {
            if (largeStringExtensions == null)
            {
                largeStringExtensions =  new LargeStringExtensionEntryQueryModelImpl(_implementation, "largeStringExtensions");
                getImplementation(largeStringExtensions).setSingleValueRef(false);
            }
            return largeStringExtensions;
        }
    }

    public LongExtensionEntryQueryModelImpl longExtensions()
    {
        synchronized (this)
        {
            if (longExtensions == null)
            {
                longExtensions =  new LongExtensionEntryQueryModelImpl(_implementation, "longExtensions");
                getImplementation(longExtensions).setSingleValueRef(false);
            }
            return longExtensions;
        }
    }

    public MediumStringExtensionEntryQueryModelImpl mediumStringExtensions()
    {
        synchronized (this)
        {
            if (mediumStringExtensions == null)
            {
                mediumStringExtensions =  new MediumStringExtensionEntryQueryModelImpl(_implementation, "mediumStringExtensions");
                getImplementation(mediumStringExtensions).setSingleValueRef(false);
            }
            return mediumStringExtensions;
        }
    }

    public StringExtensionEntryQueryModelImpl stringExtensions()
    {
        synchronized (this)
        {
            if (stringExtensions == null)
            {
                stringExtensions =  new StringExtensionEntryQueryModelImpl(_implementation, "stringExtensions");
                getImplementation(stringExtensions).setSingleValueRef(false);
            }
            return stringExtensions;
        }
    }

    public TimestampExtensionEntryQueryModelImpl timestampExtensions()
    {
        synchronized (this)
        {
            if (timestampExtensions == null)
            {
                timestampExtensions =  new TimestampExtensionEntryQueryModelImpl(_implementation, "timestampExtensions");
                getImplementation(timestampExtensions).setSingleValueRef(false);
            }
            return timestampExtensions;
        }
    }

    /**
     * Only names are registered here, after super.initProperties runs, so no reference model is
     * built until an accessor or getReference asks for it.
     */
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
    {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
		// Each string must match a test in getReference exactly; a name added here but not handled
		// there falls through to super.getReference.
		allReferenceNames.add("workItem");
		allReferenceNames.add("bigDecimalExtensions");
		allReferenceNames.add("booleanExtensions");
		allReferenceNames.add("intExtensions");
		allReferenceNames.add("largeStringExtensions");
		allReferenceNames.add("longExtensions");
		allReferenceNames.add("mediumStringExtensions");
		allReferenceNames.add("stringExtensions");
		allReferenceNames.add("timestampExtensions");
    }

    /**
     * Maps a reference name to its lazily built model. For example, "longExtensions" goes to
     * longExtensions(), which builds and flags the model on first use and returns the cached one
     * afterwards.
     */
    protected AbstractQueryPathModel getReference(String name)
    {
        // Matching is exact and case-sensitive; a null name fails every test, because equals on a
        // literal is false for null, and goes to the superclass.
        if ("workItem".equals(name))
		{
			return workItem();
		}
		if ("bigDecimalExtensions".equals(name))
		{
			return bigDecimalExtensions();
		}
		if ("booleanExtensions".equals(name))
		{
			return booleanExtensions();
		}
		if ("intExtensions".equals(name))
		{
			return intExtensions();
		}
		if ("largeStringExtensions".equals(name))
		{
			return largeStringExtensions();
		}
		if ("longExtensions".equals(name))
		{
			return longExtensions();
		}
		if ("mediumStringExtensions".equals(name))
		{
			return mediumStringExtensions();
		}
		if ("stringExtensions".equals(name))
		{
			return stringExtensions();
		}
		if ("timestampExtensions".equals(name))
		{
			return timestampExtensions();
		}
		return super.getReference(name);
    }

	/**
	 * These fields are null until their accessor first runs, and they are only read or written
	 * inside synchronized blocks.
	 */
	private  WorkItemQueryModelImpl workItem;
	private  BigDecimalExtensionEntryQueryModelImpl bigDecimalExtensions;
	private  BooleanExtensionEntryQueryModelImpl booleanExtensions;
	private  IntExtensionEntryQueryModelImpl intExtensions;
	private  LargeStringExtensionEntryQueryModelImpl largeStringExtensions;
	private  LongExtensionEntryQueryModelImpl longExtensions;
	private  MediumStringExtensionEntryQueryModelImpl mediumStringExtensions;
	private  StringExtensionEntryQueryModelImpl stringExtensions;
	private  TimestampExtensionEntryQueryModelImpl timestampExtensions;
}
