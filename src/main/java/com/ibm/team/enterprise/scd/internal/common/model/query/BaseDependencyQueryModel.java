package com.ibm.team.enterprise.scd.internal.common.model.query;

import com.ibm.team.repository.common.model.query.BaseItemHandleQueryModel;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * Base query model for a dependency of a file's source code data.
 */
public interface BaseDependencyQueryModel extends BaseSimpleItemQueryModel {

    /**
     * The query model for several of these.
     */
    public static interface ManyDependencyQueryModel extends BaseDependencyQueryModel, IManyItemQueryModel {
    }

    /**
     * The query model for one of these.
     */
    public static interface DependencyQueryModel extends BaseDependencyQueryModel, ISingleItemQueryModel {
    }

    /**
     * Get the property query model <code>fileType</code>.
     */
    public IStringField fileType();

    /**
     * Get the property query model <code>logicalName</code>.
     */
    public IStringField logicalName();

    /**
     * Get the property query model <code>path</code>.
     */
    public IStringField path();

    /**
     * Get the property query model <code>referenceType</code>.
     */
    public IStringField referenceType();

    /**
     * Get the property query model <code>ignoreInBuild</code>.
     */
    public IBooleanField ignoreInBuild();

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
