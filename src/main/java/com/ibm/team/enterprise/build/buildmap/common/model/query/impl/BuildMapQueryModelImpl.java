/*
 * Provides the query-path model for BuildMap items, implementing both the single and the many
 * BuildMap query interfaces in one class. Scalar fields (strings, UUIDs, booleans) are created in
 * initProperties and registered there by name. Each reference to another item model is created
 * lazily on the first call to its getter, under a lock on this instance, and then cached. Every
 * child model is built with this model's _implementation as its parent path plus the property
 * name, so chaining getters extends a query path step by step. getReference maps reference names
 * back to those getters, so the names registered in initProperties and the names matched there
 * must stay the same.
 */
package com.ibm.team.enterprise.build.buildmap.common.model.query.impl;

import com.ibm.team.build.internal.common.model.query.impl.BuildDefinitionQueryModelImpl;
import com.ibm.team.build.internal.common.model.query.impl.BuildResultQueryModelImpl;
import com.ibm.team.enterprise.build.buildmap.common.model.query.BaseBuildMapQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.internal.querypath.UUIDField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.ItemQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.workitem.common.internal.model.query.impl.WorkItemQueryModelImpl;

import java.util.List;
import java.util.Map;

/**
 * Implementation of the base query for BuildMap
 */
public class BuildMapQueryModelImpl extends AuditableQueryModelImpl implements BaseBuildMapQueryModel.ManyBuildMapQueryModel, BaseBuildMapQueryModel.BuildMapQueryModel
{
    /**
     * Reference fields like this one stay null until their getter first runs, so read them through
     * the getter rather than the field.
     */
    private ItemQueryModelImpl buildableFile;
    private BuildDefinitionQueryModelImpl buildDefinition;
    private BuildResultQueryModelImpl buildResult;
    /**
     * Scalar fields are assigned only in initProperties, so their getters return null until that
     * method has run.
     */
    private StringField resourcePrefix;
    private UUIDField languageDefinitionUUID;
    private UUIDField languageDefinitionStateUUID;
    private InputBuildFileQueryModelImpl self;
    private InputBuildFileQueryModelImpl inputs;
    private OutputBuildFileQueryModelImpl outputs;
    private OutputBuildFileQueryModelImpl parserOutputs;
    private WorkItemQueryModelImpl workitems;
    private BooleanField archived;
    private BooleanField temporary;
    private StringField reserved;
    private SimpleItemQueryModelImpl logs;

    /**
     * anExtent is the parent path and aField is this model's property name within it; the static
     * ROOT passes null for both, making it the start of a path.
     */
    public BuildMapQueryModelImpl(IQueryPath anExtent, String aField)
    {
        super(anExtent, aField);
        // Tags the path with the BuildMap item type and its namespace, so queries built from it
        // target that type.
        _implementation.setItemType("BuildMap", "com.ibm.team.enterprise.build.buildmap"); //$NON-NLS-2$//$NON-NLS-1$
    }

    /**
     * Single-valued reference: unlike inputs and the other collections, nothing here clears the
     * single-value flag.
     */
    public ItemQueryModelImpl buildableFile()
    {
        // Locking on this makes the check and the creation one step, so two threads calling at
        // once share one child model instead of each building its own.
        synchronized (this)
        {
            if (buildableFile == null)
            {
                // The child takes this model's path as its parent and the property name as its
                // field, so fields read from the returned model resolve through this reference.
                buildableFile = new ItemQueryModelImpl(_implementation, "buildableFile"); //$NON-NLS-1$
            }

            return buildableFile;
        }
    }

    public BuildDefinitionQueryModelImpl buildDefinition()
    {
        synchronized (this)
        {
            if (buildDefinition == null)
            {
                buildDefinition = new BuildDefinitionQueryModelImpl(_implementation, "buildDefinition"); //$NON-NLS-1$
            }

            return buildDefinition;
        }
    }

    public BuildResultQueryModelImpl buildResult()
    {
        synchronized (this)
        {
            if (buildResult == null)
            {
                buildResult = new BuildResultQueryModelImpl(_implementation, "buildResult"); //$NON-NLS-1$
            }

            return buildResult;
        }
    }

    /**
     * Returns the field made in initProperties; no lock is needed because nothing is created here.
     */
    public StringField resourcePrefix()
    {
        return resourcePrefix;
    }

    public UUIDField languageDefinitionUUID()
    {
        return languageDefinitionUUID;
    }

    public UUIDField languageDefinitionStateUUID()
    {
        return languageDefinitionStateUUID;
    }

    /**
     * self is typed as an InputBuildFile model, not a BuildMap one, and is single-valued.
     */
    public InputBuildFileQueryModelImpl self()
    {
        synchronized (this)
        {
            if (self == null)
            {
                self = new InputBuildFileQueryModelImpl(_implementation, "self"); //$NON-NLS-1$
            }

            return self;
        }
    }

    public InputBuildFileQueryModelImpl inputs()
    {
        synchronized (this)
        {
            if (inputs == null)
            {
                inputs = new InputBuildFileQueryModelImpl(_implementation, "inputs"); //$NON-NLS-1$
                // Marks this reference as many-valued, matching the ManyInputBuildFileQueryModel
                // return type in the interface; outputs, parserOutputs, workitems and logs set the
                // same flag, while the four single references do not.
                getImplementation(inputs).setSingleValueRef(false);
            }

            return inputs;
        }
    }

    public OutputBuildFileQueryModelImpl outputs()
    {
        synchronized (this)
        {
            if (outputs == null)
            {
                // outputs and parserOutputs are separate references of the same OutputBuildFile
                // type, and each gets its own cached model.
                outputs = new OutputBuildFileQueryModelImpl(_implementation, "outputs"); //$NON-NLS-1$
                getImplementation(outputs).setSingleValueRef(false);
            }

            return outputs;
        }
    }

    public OutputBuildFileQueryModelImpl parserOutputs()
    {
        synchronized (this)
        {
            if (parserOutputs == null)
            {
                parserOutputs = new OutputBuildFileQueryModelImpl(_implementation, "parserOutputs"); //$NON-NLS-1$
                getImplementation(parserOutputs).setSingleValueRef(false);
            }

            return parserOutputs;
        }
    }

    public WorkItemQueryModelImpl workitems()
    {
        synchronized (this)
        {
            if (workitems == null)
            {
                workitems = new WorkItemQueryModelImpl(_implementation, "workitems"); //$NON-NLS-1$
                getImplementation(workitems).setSingleValueRef(false);
            }

            return workitems;
        }
    }

    public BooleanField archived()
    {
        return archived;
    }

    public BooleanField temporary()
    {
        return temporary;
    }

    public StringField reserved()
    {
        return reserved;
    }

    public SimpleItemQueryModelImpl logs()
    {
        synchronized (this)
        {
            if (logs == null)
            {
                logs = new SimpleItemQueryModelImpl(_implementation, "logs"); //$NON-NLS-1$
                getImplementation(logs).setSingleValueRef(false);
            }

            return logs;
        }
    }

    /**
     * Fills the three collections passed in: each scalar name goes into allFieldNames and, with
     * its field object, into allFields, while reference names go only into allReferenceNames
     * because their models are built on demand. Calling super first puts the inherited auditable
     * properties ahead of these.
     */
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
    {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        // References are registered by name only; getReference turns each name into its model.
        allReferenceNames.add("buildableFile"); //$NON-NLS-1$
        allReferenceNames.add("buildDefinition"); //$NON-NLS-1$
        allReferenceNames.add("buildResult"); //$NON-NLS-1$
        resourcePrefix = new StringField(_implementation, "resourcePrefix"); //$NON-NLS-1$
        allFieldNames.add("resourcePrefix");  //$NON-NLS-1$
        allFields.put("resourcePrefix", resourcePrefix); //$NON-NLS-1$
        languageDefinitionUUID = new UUIDField(_implementation, "languageDefinitionUUID"); //$NON-NLS-1$
        allFieldNames.add("languageDefinitionUUID");  //$NON-NLS-1$
        allFields.put("languageDefinitionUUID", languageDefinitionUUID); //$NON-NLS-1$
        languageDefinitionStateUUID = new UUIDField(_implementation, "languageDefinitionStateUUID"); //$NON-NLS-1$
        allFieldNames.add("languageDefinitionStateUUID");  //$NON-NLS-1$
        allFields.put("languageDefinitionStateUUID", languageDefinitionStateUUID); //$NON-NLS-1$
        allReferenceNames.add("self"); //$NON-NLS-1$
        allReferenceNames.add("inputs"); //$NON-NLS-1$
        allReferenceNames.add("outputs"); //$NON-NLS-1$
        allReferenceNames.add("parserOutputs"); //$NON-NLS-1$
        allReferenceNames.add("workitems"); //$NON-NLS-1$
        archived = new BooleanField(_implementation, "archived"); //$NON-NLS-1$
        allFieldNames.add("archived");  //$NON-NLS-1$
        allFields.put("archived", archived); //$NON-NLS-1$
        temporary = new BooleanField(_implementation, "temporary"); //$NON-NLS-1$
        allFieldNames.add("temporary");  //$NON-NLS-1$
        allFields.put("temporary", temporary); //$NON-NLS-1$
        reserved = new StringField(_implementation, "reserved"); //$NON-NLS-1$
        allFieldNames.add("reserved");  //$NON-NLS-1$
        allFields.put("reserved", reserved); //$NON-NLS-1$
        allReferenceNames.add("logs"); //$NON-NLS-1$
    }

    /**
     * Resolves a reference by name through the lazy getters, so a lookup by name returns the same
     * cached instance as a direct getter call. Any name not matched here, such as an inherited
     * reference, is passed to the superclass.
     */
    protected AbstractQueryPathModel getReference(String name)
    {
        if ("buildableFile".equals(name)) //$NON-NLS-1$
        {
            return buildableFile();
        }
        if ("buildDefinition".equals(name)) //$NON-NLS-1$
        {
            return buildDefinition();
        }
        if ("buildResult".equals(name)) //$NON-NLS-1$
        {
            return buildResult();
        }
        if ("self".equals(name)) //$NON-NLS-1$
        {
            return self();
        }
        if ("inputs".equals(name)) //$NON-NLS-1$
        {
            return inputs();
        }
        if ("outputs".equals(name)) //$NON-NLS-1$
        {
            return outputs();
        }
        if ("parserOutputs".equals(name)) //$NON-NLS-1$
        {
            return parserOutputs();
        }
        if ("workitems".equals(name)) //$NON-NLS-1$
        {
            return workitems();
        }
        if ("logs".equals(name)) //$NON-NLS-1$
        {
            return logs();
        }

        return super.getReference(name);
    }

}
