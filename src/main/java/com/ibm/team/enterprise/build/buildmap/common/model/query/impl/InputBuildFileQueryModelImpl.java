/*
 * Provides the query-path model for InputBuildFile items, which BuildMap uses for its self and
 * inputs references. Ten scalar fields are created in initProperties and registered by name. The
 * two references, component and file, are built lazily under a lock on this instance and then
 * cached. getReference maps those two names back to their getters and hands any other name to the
 * superclass.
 */
package com.ibm.team.enterprise.build.buildmap.common.model.query.impl;

import com.ibm.team.enterprise.build.buildmap.common.model.query.BaseInputBuildFileQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.internal.querypath.UUIDField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.ItemQueryModelImpl;
import com.ibm.team.scm.common.internal.query.impl.ComponentQueryModelImpl;

import java.util.List;
import java.util.Map;

/**
 * Implementation of the base query for InputBuildFile
 */
public class InputBuildFileQueryModelImpl extends AuditableQueryModelImpl implements BaseInputBuildFileQueryModel.ManyInputBuildFileQueryModel, BaseInputBuildFileQueryModel.InputBuildFileQueryModel
{
    /**
     * Scalar fields are set only in initProperties, so each getter returns null before that runs.
     */
    private StringField type;
    private StringField buildFile;
    private StringField buildPath;
    private ComponentQueryModelImpl component;
    private ItemQueryModelImpl file;
    private UUIDField fileStateUUID;
    private StringField SCMLocation;
    private DateTimeField timestamp;
    private BooleanField archived;
    private StringField reserved;
    private BooleanField HFS;
    private StringField resolvedTo;

    /**
     * anExtent is the parent path this model extends and aField is its property name there; ROOT
     * passes null for both.
     */
    public InputBuildFileQueryModelImpl(IQueryPath anExtent, String aField)
    {
        super(anExtent, aField);
        // Sets the InputBuildFile item type in the same namespace that BuildMap uses.
        _implementation.setItemType("InputBuildFile", "com.ibm.team.enterprise.build.buildmap"); //$NON-NLS-2$//$NON-NLS-1$
    }

    public StringField type()
    {
        return type;
    }

    public StringField buildFile()
    {
        return buildFile;
    }

    public StringField buildPath()
    {
        return buildPath;
    }

    /**
     * Lazily builds the component reference under a lock on this, so concurrent callers get one
     * shared model. It is single-valued, since nothing clears the single-value flag.
     */
    public ComponentQueryModelImpl component()
    {
        synchronized (this)
        {
            if (component == null)
            {
                component = new ComponentQueryModelImpl(_implementation, "component"); //$NON-NLS-1$
            }

            return component;
        }
    }

    /**
     * Follows the same pattern as component: the child model takes this path as its parent and
     * "file" as its name, so fields queried through it resolve via this reference.
     */
    public ItemQueryModelImpl file()
    {
        synchronized (this)
        {
            if (file == null)
            {
                file = new ItemQueryModelImpl(_implementation, "file"); //$NON-NLS-1$
            }

            return file;
        }
    }

    public UUIDField fileStateUUID()
    {
        return fileStateUUID;
    }

    public StringField SCMLocation()
    {
        return SCMLocation;
    }

    public DateTimeField timestamp()
    {
        return timestamp;
    }

    public BooleanField archived()
    {
        return archived;
    }

    public StringField reserved()
    {
        return reserved;
    }

    public BooleanField HFS()
    {
        return HFS;
    }

    public StringField resolvedTo()
    {
        return resolvedTo;
    }

    /**
     * Each scalar is created, its name is appended to allFieldNames, and the object is put into
     * allFields under that same name, so the listed name and the map key always agree. The two
     * reference names go only into allReferenceNames, because their models come from the lazy
     * getters.
     */
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
    {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        type = new StringField(_implementation, "type"); //$NON-NLS-1$
        allFieldNames.add("type");  //$NON-NLS-1$
        allFields.put("type", type); //$NON-NLS-1$
        buildFile = new StringField(_implementation, "buildFile"); //$NON-NLS-1$
        allFieldNames.add("buildFile");  //$NON-NLS-1$
        allFields.put("buildFile", buildFile); //$NON-NLS-1$
        buildPath = new StringField(_implementation, "buildPath"); //$NON-NLS-1$
        allFieldNames.add("buildPath");  //$NON-NLS-1$
        allFields.put("buildPath", buildPath); //$NON-NLS-1$
        allReferenceNames.add("component"); //$NON-NLS-1$
        allReferenceNames.add("file"); //$NON-NLS-1$
        fileStateUUID = new UUIDField(_implementation, "fileStateUUID"); //$NON-NLS-1$
        allFieldNames.add("fileStateUUID");  //$NON-NLS-1$
        allFields.put("fileStateUUID", fileStateUUID); //$NON-NLS-1$
        SCMLocation = new StringField(_implementation, "SCMLocation"); //$NON-NLS-1$
        allFieldNames.add("SCMLocation");  //$NON-NLS-1$
        allFields.put("SCMLocation", SCMLocation); //$NON-NLS-1$
        timestamp = new DateTimeField(_implementation, "timestamp"); //$NON-NLS-1$
        allFieldNames.add("timestamp");  //$NON-NLS-1$
        allFields.put("timestamp", timestamp); //$NON-NLS-1$
        archived = new BooleanField(_implementation, "archived"); //$NON-NLS-1$
        allFieldNames.add("archived");  //$NON-NLS-1$
        allFields.put("archived", archived); //$NON-NLS-1$
        reserved = new StringField(_implementation, "reserved"); //$NON-NLS-1$
        allFieldNames.add("reserved");  //$NON-NLS-1$
        allFields.put("reserved", reserved); //$NON-NLS-1$
        HFS = new BooleanField(_implementation, "HFS"); //$NON-NLS-1$
        allFieldNames.add("HFS");  //$NON-NLS-1$
        allFields.put("HFS", HFS); //$NON-NLS-1$
        resolvedTo = new StringField(_implementation, "resolvedTo"); //$NON-NLS-1$
        allFieldNames.add("resolvedTo");  //$NON-NLS-1$
        allFields.put("resolvedTo", resolvedTo); //$NON-NLS-1$
    }

    /**
     * Only component and file are resolved here, returning the same cached instances as the
     * getters; any other name, including inherited references, goes to super.getReference.
     */
    protected AbstractQueryPathModel getReference(String name)
    {
        if ("component".equals(name)) //$NON-NLS-1$
        {
            return component();
        }
        if ("file".equals(name)) //$NON-NLS-1$
        {
            return file();
        }

        return super.getReference(name);
    }

}
