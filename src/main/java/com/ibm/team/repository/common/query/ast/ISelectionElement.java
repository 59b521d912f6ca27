package com.ibm.team.repository.common.query.ast;

/**
 * An element that a data query can select, group by or order by.
 */
public interface ISelectionElement {
}
