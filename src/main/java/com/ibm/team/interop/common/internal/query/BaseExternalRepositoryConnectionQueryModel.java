/*
 * Declares a typed query model for connections to external repositories, extending the simple-item
 * query model rather than the auditable one. It exposes a name string field, a link to one project
 * area, and eight collections of extension entries. Nested interfaces pair these accessors with
 * the single-item or many-item marker, and only the single-item form has a ROOT constant. The sync
 * rule model's externalRepository accessor returns the single-item form declared here, so a query
 * can go from a rule to its connection and on to that connection's name or project area.
 */
package com.ibm.team.interop.common.internal.query;

import com.ibm.team.interop.common.internal.query.impl.ExternalRepositoryConnectionQueryModelImpl;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.repository.common.model.query.BaseBigDecimalExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseBooleanExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseIntExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseLargeStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseLongExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseMediumStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.model.query.BaseStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseTimestampExtensionEntryQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

/**
 * Strongly-typed Base ItemQueryModel.
 * Use subinterfaces instead.
 */
public interface BaseExternalRepositoryConnectionQueryModel extends BaseSimpleItemQueryModel {
    /**
     * Single-item form, and the type that the sync rule model's externalRepository accessor
     * returns.
     */
    public static interface ExternalRepositoryConnectionQueryModel extends BaseExternalRepositoryConnectionQueryModel, ISingleItemQueryModel {
        /**
         * Created when the interface is first initialized, passing null for both constructor
         * arguments. Being an interface field it is public, static and final, so one instance is
         * shared by all callers.
         */
        public static final BaseExternalRepositoryConnectionQueryModel.ExternalRepositoryConnectionQueryModel ROOT = new ExternalRepositoryConnectionQueryModelImpl(null, null);
    }
    
    /**
     * Many-item counterpart, with no members of its own and no ROOT constant.
     */
    public static interface ManyExternalRepositoryConnectionQueryModel extends BaseExternalRepositoryConnectionQueryModel, IManyItemQueryModel {
    }
    
    /**
     * String field for the connection's name. The sync rule model has a field with the same name,
     * but the two are separate fields on different models.
     */
    public IStringField name();
    /**
     * Uses the single-item project area model from the process package, the same type the sync
     * rule model's projectArea returns.
     */
    public BaseProjectAreaQueryModel.ProjectAreaQueryModel projectArea();
    /**
     * The extension accessors each return a many-item model for one value type. They are declared
     * here in alphabetical order of type, while the proxy and state models list the same eight in
     * a different order; callers name them, so the order has no effect.
     */
    public BaseBigDecimalExtensionEntryQueryModel.ManyBigDecimalExtensionEntryQueryModel bigDecimalExtensions();
    public BaseBooleanExtensionEntryQueryModel.ManyBooleanExtensionEntryQueryModel booleanExtensions();
    public BaseIntExtensionEntryQueryModel.ManyIntExtensionEntryQueryModel intExtensions();
    public BaseLargeStringExtensionEntryQueryModel.ManyLargeStringExtensionEntryQueryModel largeStringExtensions();
    public BaseLongExtensionEntryQueryModel.ManyLongExtensionEntryQueryModel longExtensions();
    public BaseMediumStringExtensionEntryQueryModel.ManyMediumStringExtensionEntryQueryModel mediumStringExtensions();
    public BaseStringExtensionEntryQueryModel.ManyStringExtensionEntryQueryModel stringExtensions();
    public BaseTimestampExtensionEntryQueryModel.ManyTimestampExtensionEntryQueryModel timestampExtensions();
}
