package com.ibm.team.repository.internal.samensprefixastest.tests2.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.model.query.BaseBigDecimalExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseBooleanExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseIntExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseItemHandleQueryModel;
import com.ibm.team.repository.common.model.query.BaseLargeStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseLongExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseMediumStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseTimestampExtensionEntryQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.internal.samensprefixastest.tests2.query.impl.SameNsPrefixAsTestAuditableQueryModelImpl;

/**
 * A model class for querying SameNsPrefixAsTestAuditable items.
 */
@SuppressWarnings("restriction")
public interface BaseSameNsPrefixAsTestAuditableQueryModel extends BaseAuditableQueryModel {
    /**
     * A typesafe query model class for querying a single SameNsPrefixAsTestAuditable item.
     */
    public static interface SameNsPrefixAsTestAuditableQueryModel extends BaseSameNsPrefixAsTestAuditableQueryModel,
            ISingleItemQueryModel {
        /**
         * Shared root model for queries on SameNsPrefixAsTestAuditable items, built with no extent
         * and no field name, so it is not a path under another model. As an interface field it is
         * implicitly public, static and final, and it is created once when this interface is
         * initialized. Every caller that starts a query from ROOT gets this same instance. The
         * lazily built reference models held inside it are therefore shared by all of those
         * callers too. That sharing is why the accessors in the implementation lock on the
         * instance before creating them. The implementation class serves both the single-item and
         * many-item interfaces, so the same object can appear wherever either is expected.
         */
        public static final BaseSameNsPrefixAsTestAuditableQueryModel.SameNsPrefixAsTestAuditableQueryModel ROOT =
                new SameNsPrefixAsTestAuditableQueryModelImpl(
                        null, null);
    }

    /**
     * A typesafe query model class for querying a many SameNsPrefixAsTestAuditable items.
     */
    public static interface ManySameNsPrefixAsTestAuditableQueryModel extends BaseSameNsPrefixAsTestAuditableQueryModel,
            IManyItemQueryModel {
    }

    /**
     * Returns the query model for the 'Name' attribute of SameNsPrefixAsTestAuditable items.
     */
    IStringField name();

    /**
     * Returns the query model for the 'Log Problem' reference of SameNsPrefixAsTestAuditable items.
     */
    BaseItemHandleQueryModel.ItemHandleQueryModel logProblem();

    /**
     * Returns the query model for the 'Big Decimal Extensions' reference of SameNsPrefixAsTestAuditable items.
     */
    BaseBigDecimalExtensionEntryQueryModel.ManyBigDecimalExtensionEntryQueryModel bigDecimalExtensions();

    /**
     * Returns the query model for the 'Boolean Extensions' reference of SameNsPrefixAsTestAuditable items.
     */
    BaseBooleanExtensionEntryQueryModel.ManyBooleanExtensionEntryQueryModel booleanExtensions();

    /**
     * Returns the query model for the 'Int Extensions' reference of SameNsPrefixAsTestAuditable items.
     */
    BaseIntExtensionEntryQueryModel.ManyIntExtensionEntryQueryModel intExtensions();

    /**
     * Returns the query model for the 'Large String Extensions' reference of SameNsPrefixAsTestAuditable items.
     */
    BaseLargeStringExtensionEntryQueryModel.ManyLargeStringExtensionEntryQueryModel largeStringExtensions();

    /**
     * Returns the query model for the 'Long Extensions' reference of SameNsPrefixAsTestAuditable items.
     */
    BaseLongExtensionEntryQueryModel.ManyLongExtensionEntryQueryModel longExtensions();

    /**
     * Returns the query model for the 'Medium String Extensions' reference of SameNsPrefixAsTestAuditable items.
     */
    BaseMediumStringExtensionEntryQueryModel.ManyMediumStringExtensionEntryQueryModel mediumStringExtensions();

    /**
     * Returns the query model for the 'String Extensions' reference of SameNsPrefixAsTestAuditable items.
     */
    BaseStringExtensionEntryQueryModel.ManyStringExtensionEntryQueryModel stringExtensions();

    /**
     * Returns the query model for the 'Timestamp Extensions' reference of SameNsPrefixAsTestAuditable items.
     */
    BaseTimestampExtensionEntryQueryModel.ManyTimestampExtensionEntryQueryModel timestampExtensions();

}
