package com.ibm.team.enterprise.build.buildmap.common.model.query;

import com.ibm.team.enterprise.build.buildmap.common.model.query.impl.InputBuildFileQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.model.query.BaseItemQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.query.ast.IUUIDField;
import com.ibm.team.scm.common.internal.query.BaseComponentQueryModel;

/**
 * Base query model interface for BuildMap InputFile
 */
public interface BaseInputBuildFileQueryModel extends BaseAuditableQueryModel
{
    /** 
     * Type of file
     */
    public IStringField type();

    /** 
     * Simple name of file
     */
    public IStringField buildFile();

    /** 
     * Full path of file
     */
    public IStringField buildPath();

    /** 
     * Owning component
     */
    public BaseComponentQueryModel.ComponentQueryModel component();

    /** 
     * Referenced versionable
     */
    public BaseItemQueryModel.ItemQueryModel file();

    /** 
     * State of versionable
     */
    public IUUIDField fileStateUUID();

    /** 
     * Full load (source) location
     */
    public IStringField SCMLocation();

    /** 
     * Timestamp of the file
     */
    public IDateTimeField timestamp();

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
     * The input was resolved to this location
     */
    public IStringField resolvedTo();



    /**
     * Starting point for defining query paths
     */
    public interface InputBuildFileQueryModel extends BaseInputBuildFileQueryModel, ISingleItemQueryModel
    {
        /**
         * Shared root for InputBuildFile query paths, built with no extent and no field name. The
         * same implementation class also backs the self and inputs references of a build map,
         * where it receives the parent path and the reference name instead of nulls. One instance
         * is created and shared by every caller.
         */
        public static final InputBuildFileQueryModel ROOT = new InputBuildFileQueryModelImpl( null, null);
    }

    /**
     * Starting point for defining query paths with many results
     */
    public interface ManyInputBuildFileQueryModel extends BaseInputBuildFileQueryModel, IManyItemQueryModel
    {
        // This space intentionally left blank
    }
}
