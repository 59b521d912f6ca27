package com.ibm.team.enterprise.buildablesubset.common.model.query;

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

/**
 * Base query model for a criterion of a buildable subset.
 */
public interface BaseCriterionQueryModel extends BaseSimpleItemQueryModel {

    /**
     * The query model for several of these.
     */
    public static interface ManyCriterionQueryModel extends BaseCriterionQueryModel, IManyItemQueryModel {
    }

    /**
     * The query model for one of these.
     */
    public static interface CriterionQueryModel extends BaseCriterionQueryModel, ISingleItemQueryModel {
    }

    /**
     * Get the reference query model <code>parent</code>: the criterion this one belongs to.
     */
    public BaseCriterionQueryModel.CriterionQueryModel parent();

    /**
     * Get the reference query model <code>children</code>: the criteria that belong to this one.
     */
    public BaseCriterionQueryModel.ManyCriterionQueryModel children();

    /**
     * Get the reference query model <code>bigDecimalExtensions</code>.
     */
    public BaseBigDecimalExtensionEntryQueryModel.ManyBigDecimalExtensionEntryQueryModel bigDecimalExtensions();

    /**
     * Get the reference query model <code>booleanExtensions</code>.
     */
    public BaseBooleanExtensionEntryQueryModel.ManyBooleanExtensionEntryQueryModel booleanExtensions();

    /**
     * Get the reference query model <code>intExtensions</code>.
     */
    public BaseIntExtensionEntryQueryModel.ManyIntExtensionEntryQueryModel intExtensions();

    /**
     * Get the reference query model <code>largeStringExtensions</code>.
     */
    public BaseLargeStringExtensionEntryQueryModel.ManyLargeStringExtensionEntryQueryModel largeStringExtensions();

    /**
     * Get the reference query model <code>longExtensions</code>.
     */
    public BaseLongExtensionEntryQueryModel.ManyLongExtensionEntryQueryModel longExtensions();

    /**
     * Get the reference query model <code>mediumStringExtensions</code>.
     */
    public BaseMediumStringExtensionEntryQueryModel.ManyMediumStringExtensionEntryQueryModel mediumStringExtensions();

    /**
     * Get the reference query model <code>stringExtensions</code>.
     */
    public BaseStringExtensionEntryQueryModel.ManyStringExtensionEntryQueryModel stringExtensions();

    /**
     * Get the reference query model <code>timestampExtensions</code>.
     */
    public BaseTimestampExtensionEntryQueryModel.ManyTimestampExtensionEntryQueryModel timestampExtensions();
}
