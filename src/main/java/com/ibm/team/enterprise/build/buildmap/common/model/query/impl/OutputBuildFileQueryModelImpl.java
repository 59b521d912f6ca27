/*
 * Builds the query-path model for OutputBuildFile items, reached from a BuildMap through its
 * outputs and parserOutputs references or from ROOT. It has only scalar fields, eleven of them,
 * all created in initProperties and registered by name. With no references of its own it needs no
 * lazy accessors and does not override getReference, so every name lookup goes straight to the
 * superclass.
 */
package com.ibm.team.enterprise.build.buildmap.common.model.query.impl;

import com.ibm.team.enterprise.build.buildmap.common.model.query.BaseOutputBuildFileQueryModel;
import com.ibm.team.repository.common.internal.querypath.BooleanField;
import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;

import java.util.List;
import java.util.Map;

/**
 * Implementation of the base query for OutputBuildFile
 */
public class OutputBuildFileQueryModelImpl extends AuditableQueryModelImpl implements BaseOutputBuildFileQueryModel.ManyOutputBuildFileQueryModel, BaseOutputBuildFileQueryModel.OutputBuildFileQueryModel
{
    /**
     * Each field stays null until initProperties assigns it; the getters below only return it.
     */
    private StringField type;
    private StringField outputType;
    private StringField deployType;
    private StringField buildFile;
    private StringField buildPath;
    private DateTimeField timestamp;
    private BooleanField sequential;
    private BooleanField consumableAsSource;
    private BooleanField archived;
    private StringField reserved;
    private BooleanField HFS;

    /**
     * Sets the OutputBuildFile item type after super; one class serves both the outputs and
     * parserOutputs children, which differ only in aField.
     */
    public OutputBuildFileQueryModelImpl(IQueryPath anExtent, String aField)
    {
        super(anExtent, aField);
        _implementation.setItemType("OutputBuildFile", "com.ibm.team.enterprise.build.buildmap"); //$NON-NLS-2$//$NON-NLS-1$
    }

    public StringField type()
    {
        return type;
    }

    /**
     * outputType and deployType are string fields separate from type, each registered under its
     * own name.
     */
    public StringField outputType()
    {
        return outputType;
    }

    public StringField deployType()
    {
        return deployType;
    }

    public StringField buildFile()
    {
        return buildFile;
    }

    public StringField buildPath()
    {
        return buildPath;
    }

    public DateTimeField timestamp()
    {
        return timestamp;
    }

    public BooleanField sequential()
    {
        return sequential;
    }

    public BooleanField consumableAsSource()
    {
        return consumableAsSource;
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

    /**
     * Inherited properties come first, then the eleven fields in declaration order; each is built,
     * named in allFieldNames and mapped in allFields with one matching string. allReferenceNames
     * is passed on to super but gets nothing added here.
     */
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
    {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        type = new StringField(_implementation, "type"); //$NON-NLS-1$
        allFieldNames.add("type");  //$NON-NLS-1$
        allFields.put("type", type); //$NON-NLS-1$
        outputType = new StringField(_implementation, "outputType"); //$NON-NLS-1$
        allFieldNames.add("outputType");  //$NON-NLS-1$
        allFields.put("outputType", outputType); //$NON-NLS-1$
        deployType = new StringField(_implementation, "deployType"); //$NON-NLS-1$
        allFieldNames.add("deployType");  //$NON-NLS-1$
        allFields.put("deployType", deployType); //$NON-NLS-1$
        buildFile = new StringField(_implementation, "buildFile"); //$NON-NLS-1$
        allFieldNames.add("buildFile");  //$NON-NLS-1$
        allFields.put("buildFile", buildFile); //$NON-NLS-1$
        buildPath = new StringField(_implementation, "buildPath"); //$NON-NLS-1$
        allFieldNames.add("buildPath");  //$NON-NLS-1$
        allFields.put("buildPath", buildPath); //$NON-NLS-1$
        timestamp = new DateTimeField(_implementation, "timestamp"); //$NON-NLS-1$
        allFieldNames.add("timestamp");  //$NON-NLS-1$
        allFields.put("timestamp", timestamp); //$NON-NLS-1$
        // sequential and consumableAsSource are boolean fields, registered the same way as
        // archived and HFS.
        sequential = new BooleanField(_implementation, "sequential"); //$NON-NLS-1$
        allFieldNames.add("sequential");  //$NON-NLS-1$
        allFields.put("sequential", sequential); //$NON-NLS-1$
        consumableAsSource = new BooleanField(_implementation, "consumableAsSource"); //$NON-NLS-1$
        allFieldNames.add("consumableAsSource");  //$NON-NLS-1$
        allFields.put("consumableAsSource", consumableAsSource); //$NON-NLS-1$
        archived = new BooleanField(_implementation, "archived"); //$NON-NLS-1$
        allFieldNames.add("archived");  //$NON-NLS-1$
        allFields.put("archived", archived); //$NON-NLS-1$
        reserved = new StringField(_implementation, "reserved"); //$NON-NLS-1$
        allFieldNames.add("reserved");  //$NON-NLS-1$
        allFields.put("reserved", reserved); //$NON-NLS-1$
        HFS = new BooleanField(_implementation, "HFS"); //$NON-NLS-1$
        allFieldNames.add("HFS");  //$NON-NLS-1$
        allFields.put("HFS", HFS); //$NON-NLS-1$
    }

}
