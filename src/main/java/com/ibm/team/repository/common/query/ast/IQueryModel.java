package com.ibm.team.repository.common.query.ast;

/**
 * A model of the items or helpers that a query walks: its fields and references are the
 * elements that predicates and select lists are built from.
 */
public interface IQueryModel {
}
