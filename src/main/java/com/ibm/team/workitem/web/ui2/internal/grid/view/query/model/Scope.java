/*
 * Declares an enum with no constants, so no Scope value can exist.
 */
package com.ibm.team.workitem.web.ui2.internal.grid.view.query.model;

public enum Scope {
    ;
}
