/*
 * Describes extension entries whose value is a collection of item handles, keyed by a string.
 * Besides separate key and value fields, it declares one method that builds a predicate over both
 * at once. The many form is declared before the single form here; both are plain query models.
 */
package com.ibm.team.repository.internal.tests.query;

import com.ibm.team.repository.common.model.query.BaseHelperQueryModel;
import com.ibm.team.repository.common.model.query.BaseItemHandleQueryModel;
import com.ibm.team.repository.common.query.ast.IManyQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseMultiItemExtensionEntryQueryModel extends BaseHelperQueryModel
{

    public interface ManyMultiItemExtensionEntryQueryModel extends BaseMultiItemExtensionEntryQueryModel, IManyQueryModel
    { }


    public interface MultiItemExtensionEntryQueryModel extends BaseMultiItemExtensionEntryQueryModel, ISingleQueryModel
    { }


    /**
     * Many-valued handle path: one entry's value can refer to several items.
     */
    BaseItemHandleQueryModel.ManyItemHandleQueryModel value();

    /**
     * String key field, usable on its own when only the key matters.
     */
    IStringField key();


    /**
     * Takes a string key expression and an item-handle input argument and returns a predicate for
     * use as a query condition, so a caller can test the key and its value with one call instead
     * of two separate conditions.
     */
    com.ibm.team.repository.common.query.ast.IPredicate _eqKeyValue(
        final com.ibm.team.repository.common.query.ast.IString _key,
        final com.ibm.team.repository.common.query.ast.IItemHandleInputArg _value );

}
