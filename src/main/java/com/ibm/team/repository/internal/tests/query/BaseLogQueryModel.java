/*
 * Models an auditable log item with the widest set of queryable paths in these test models. It has
 * a name and a numeric id, several collections of helper entries, and contribution links that are
 * single-valued in one case and many-valued in another. It also has one extension-entry collection
 * for each supported value type. Each path returns another query model, so a query can start at
 * ROOT and descend into entries, contributions or extensions to place conditions there.
 */
package com.ibm.team.repository.internal.tests.query;

import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.model.query.BaseBigDecimalExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseBooleanExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseIntExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseLargeStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseLongExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseMediumStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseTimestampExtensionEntryQueryModel;
import com.ibm.team.repository.common.query.ast.INumericField;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseLogQueryModel extends BaseAuditableQueryModel
{
    public interface LogQueryModel extends BaseLogQueryModel, com.ibm.team.repository.common.query.ast.ISingleItemQueryModel
    {
        /**
         * Shared instance of the implementation class, created once with both constructor
         * arguments null.
         */
        public static final BaseLogQueryModel.LogQueryModel ROOT =
                new com.ibm.team.repository.internal.tests.query.impl.LogQueryModelImpl( null, null );
    }


    public interface ManyLogQueryModel extends BaseLogQueryModel, com.ibm.team.repository.common.query.ast.IManyItemQueryModel
    { }


    /**
     * String field that predicates can compare against.
     */
    IStringField name();

    BaseLogEntryQueryModel.ManyLogEntryQueryModel logEntries(); // test field for ManyAttribute

    /**
     * Leads to contributions that can in turn be followed through their own children() path.
     */
    BaseLogExContributionQueryModel.ManyLogExContributionQueryModel contributions(); // test field for ManyItem

    BaseLogExContributionQueryModel.LogExContributionQueryModel primaryContribution(); // test field for ItemHandleAttribute

    BaseNewLogEntryForTestingMigrationQueryModel.ManyNewLogEntryForTestingMigrationQueryModel logEntriesForTestingMigration(); // test field for ManyAttribute

    /**
     * Collection of key/value string entries; a condition on both key and value needs two
     * predicates on this path.
     */
    BaseLogEntryDataEntryQueryModel.ManyLogEntryDataEntryQueryModel moreData();

    /**
     * Collection of entries whose value is a set of item handles; that model provides a combined
     * key-and-value predicate.
     */
    BaseMultiItemExtensionEntryQueryModel.ManyMultiItemExtensionEntryQueryModel itemExtensions();

    /**
     * Numeric field, compared by value rather than as text.
     */
    INumericField numericId();

    /**
     * This and the following seven accessors each return the many-valued extension-entry model for
     * one value type. To filter on an extension value, a query must first pick the collection
     * whose type matches that value.
     */
    BaseBigDecimalExtensionEntryQueryModel.ManyBigDecimalExtensionEntryQueryModel bigDecimalExtensions();

    BaseBooleanExtensionEntryQueryModel.ManyBooleanExtensionEntryQueryModel booleanExtensions();

    BaseTimestampExtensionEntryQueryModel.ManyTimestampExtensionEntryQueryModel timestampExtensions();

    /**
     * Plain string extensions, kept apart from the medium and large string collections below, so a
     * query must use the collection the value was stored in.
     */
    BaseStringExtensionEntryQueryModel.ManyStringExtensionEntryQueryModel stringExtensions();

    BaseIntExtensionEntryQueryModel.ManyIntExtensionEntryQueryModel intExtensions();

    BaseLargeStringExtensionEntryQueryModel.ManyLargeStringExtensionEntryQueryModel largeStringExtensions();

    BaseLongExtensionEntryQueryModel.ManyLongExtensionEntryQueryModel longExtensions();

    BaseMediumStringExtensionEntryQueryModel.ManyMediumStringExtensionEntryQueryModel mediumStringExtensions();

}
