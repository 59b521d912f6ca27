package com.ibm.rational.dataservices.interfaces.filter;

/**
 * A node of the filter of a request: a logical operator over nested filters or a comparison of a
 * field with a value.
 */
public interface IFilter {
}
