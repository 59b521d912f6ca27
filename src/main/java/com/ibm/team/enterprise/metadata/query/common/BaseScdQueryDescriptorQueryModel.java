/*
 * Declares the query-side view of the scd query descriptor, used to build predicates against
 * stored descriptors. It offers a string field for the name, navigation into the linked project
 * area and stream (typed as a workspace model), and one many-valued collection per extension entry
 * value type. The nested single-item interface holds the shared root, and the many-item interface
 * is the form for collections of descriptors.
 */
package com.ibm.team.enterprise.metadata.query.common;

import com.ibm.team.enterprise.metadata.query.common.impl.ScdQueryDescriptorQueryModelImpl;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.repository.common.model.query.BaseAuditableQueryModel;
import com.ibm.team.repository.common.model.query.BaseBigDecimalExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseBooleanExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseIntExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseLargeStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseLongExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseMediumStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseStringExtensionEntryQueryModel;
import com.ibm.team.repository.common.model.query.BaseTimestampExtensionEntryQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.scm.common.internal.query.BaseWorkspaceQueryModel;

/**
 * Base query model interface for predicates defined by
 * ScdQueryDescriptor. Supports query predicate operations.
 */
public interface BaseScdQueryDescriptorQueryModel extends BaseAuditableQueryModel {

    /**
     * Adds no members of its own. It only joins the descriptor predicates with many-item query
     * behaviour.
     */
    public interface ManyScdQueryDescriptorQueryModel extends BaseScdQueryDescriptorQueryModel, IManyItemQueryModel {
    }

    /**
     * Root query model class, provides roots for building predicates
     */
    public interface ScdQueryDescriptorQueryModel extends BaseScdQueryDescriptorQueryModel, ISingleItemQueryModel {

        /**
         * Single shared constant, created once when this interface is initialised, from which
         * predicate chains start. Both constructor arguments are null.
         */
        public static final ScdQueryDescriptorQueryModel ROOT = new ScdQueryDescriptorQueryModelImpl(null, null);

    }

    /**
     * The only string field declared in this interface. The internal expression attribute has no
     * query field here.
     */
    IStringField name();

    /**
     * Navigates the associations to project area.
     */
    BaseProjectAreaQueryModel.ProjectAreaQueryModel projectArea();

    /**
     * Navigates the associations to stream.
     */
    BaseWorkspaceQueryModel.WorkspaceQueryModel stream();

    /**
     * Each extension accessor returns a many-valued model for one value type, from big decimal
     * through timestamp, so predicates can range over a descriptor's extension entries.
     */
    BaseBigDecimalExtensionEntryQueryModel.ManyBigDecimalExtensionEntryQueryModel bigDecimalExtensions();

    BaseBooleanExtensionEntryQueryModel.ManyBooleanExtensionEntryQueryModel booleanExtensions();

    BaseIntExtensionEntryQueryModel.ManyIntExtensionEntryQueryModel intExtensions();

    BaseLargeStringExtensionEntryQueryModel.ManyLargeStringExtensionEntryQueryModel largeStringExtensions();

    BaseLongExtensionEntryQueryModel.ManyLongExtensionEntryQueryModel longExtensions();

    BaseMediumStringExtensionEntryQueryModel.ManyMediumStringExtensionEntryQueryModel mediumStringExtensions();

    BaseStringExtensionEntryQueryModel.ManyStringExtensionEntryQueryModel stringExtensions();

    /**
     * Last of the eight extension collections. Its timestamp entries are queried like the others.
     */
    BaseTimestampExtensionEntryQueryModel.ManyTimestampExtensionEntryQueryModel timestampExtensions();
}
