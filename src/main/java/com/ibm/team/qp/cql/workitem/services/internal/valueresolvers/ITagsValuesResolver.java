/*
 * Fixes IValuesResolver's value type to plain strings; TagsValuesResolver implements it.
 */
package com.ibm.team.qp.cql.workitem.services.internal.valueresolvers;

public interface ITagsValuesResolver extends IValuesResolver<String> {
}
