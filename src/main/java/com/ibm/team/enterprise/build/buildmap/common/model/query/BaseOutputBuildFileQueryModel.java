package com.ibm.team.enterprise.build.buildmap.common.model.query;

import com.ibm.team.enterprise.build.buildmap.common.model.query.impl.OutputBuildFileQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * Base query model interface for BuildMap OutputFile
 */
public interface BaseOutputBuildFileQueryModel extends BaseAuditableQueryModel
{
    /** 
     * Type of file
     */
    public IStringField type();

    /** 
     * Location type of file
     */
    public IStringField outputType();

    /** 
     * Deploy type associated with file
     */
    public IStringField deployType();

    /** 
     * Simple name of file
     */
    public IStringField buildFile();

    /** 
     * Full path of file
     */
    public IStringField buildPath();

    /** 
     * Timestamp of the file
     */
    public IDateTimeField timestamp();

    /** 
     * Was this a sequentially promoted output?
     */
    public IBooleanField sequential();

    /** 
     * Is this consumable as source?
     */
    public IBooleanField consumableAsSource();

    /** 
     * True if file is archived
     */
    public IBooleanField archived();

    /** 
     * Reserved field
     */
    public IStringField reserved();

    /** 
     * True if this is a hierarchical filesystem
     */
    public IBooleanField HFS();



    /**
     * Starting point for defining query paths
     */
    public interface OutputBuildFileQueryModel extends BaseOutputBuildFileQueryModel, ISingleItemQueryModel
    {
        /**
         * Shared root for OutputBuildFile query paths, built with no extent and no field name. The
         * same implementation class also backs the outputs and parserOutputs references of a build
         * map, where it receives the parent path and the reference name instead of nulls.
         */
        public static final OutputBuildFileQueryModel ROOT = new OutputBuildFileQueryModelImpl( null, null);
    }

    /**
     * Starting point for defining query paths with many results
     */
    public interface ManyOutputBuildFileQueryModel extends BaseOutputBuildFileQueryModel, IManyItemQueryModel
    {
        // This space intentionally left blank
    }
}
