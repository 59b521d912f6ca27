package com.ibm.team.enterprise.scd.internal.common.model.query;

import com.ibm.team.repository.common.model.query.BaseItemHandleQueryModel;
import com.ibm.team.repository.common.model.query.BaseItemQueryModel;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * Base query model for the source code data of one file.
 */
public interface BaseFileSourceCodeDataQueryModel extends BaseSimpleItemQueryModel {

    /**
     * The query model for several of these.
     */
    public static interface ManyFileSourceCodeDataQueryModel extends BaseFileSourceCodeDataQueryModel, IManyItemQueryModel {
    }

    /**
     * The query model for one of these.
     */
    public static interface FileSourceCodeDataQueryModel extends BaseFileSourceCodeDataQueryModel, ISingleItemQueryModel {
    }

    /**
     * Get the property query model <code>fileType</code>.
     */
    public IStringField fileType();

    /**
     * Get the property query model <code>language</code>.
     */
    public IStringField language();

    /**
     * Get the property query model <code>logicalName</code>.
     */
    public IStringField logicalName();

    /**
     * Get the reference query model <code>file</code>: the versionable the data was scanned from.
     */
    public BaseItemQueryModel.ItemQueryModel file();

    /**
     * Get the property query model <code>fileName</code>.
     */
    public IStringField fileName();

    /**
     * Get the property query model <code>filePath</code>.
     */
    public IStringField filePath();

    /**
     * Get the reference query model <code>dependencies</code>.
     */
    public BaseDependencyQueryModel.ManyDependencyQueryModel dependencies();

    /**
     * Get the reference query model <code>stringAttributes</code>.
     */
    public BaseStringAttributeQueryModel.ManyStringAttributeQueryModel stringAttributes();

    /**
     * Get the reference query model <code>booleanAttributes</code>.
     */
    public BaseBooleanAttributeQueryModel.ManyBooleanAttributeQueryModel booleanAttributes();

    /**
     * Get the reference query model <code>numberAttributes</code>.
     */
    public BaseNumberAttributeQueryModel.ManyNumberAttributeQueryModel numberAttributes();

    /**
     * Get the reference query model <code>complexAttributes</code>.
     */
    public BaseComplexAttributeQueryModel.ManyComplexAttributeQueryModel complexAttributes();

    /**
     * Get the reference query model <code>extendedItem</code>.
     */
    public BaseItemHandleQueryModel.ItemHandleQueryModel extendedItem();
}
