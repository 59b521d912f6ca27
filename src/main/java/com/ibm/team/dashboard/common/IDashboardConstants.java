package com.ibm.team.dashboard.common;

import com.ibm.team.dashboard.common.internal.Scope;

/**
 * Various dashboard constants.
 */
public interface IDashboardConstants {

    /**
     * The contributor scope option.
     */
    String SCOPE_CONTRIBUTOR = Scope.CONTRIBUTOR_LITERAL.getLiteral();

    /**
     * The team area scope option.
     */
    String SCOPE_TEAM_AREA = Scope.TEAM_AREA_LITERAL.getLiteral();

    /**
     * The project area scope option.
     */
    String SCOPE_PROJECT_AREA = Scope.PROJECT_AREA_LITERAL.getLiteral();

}
