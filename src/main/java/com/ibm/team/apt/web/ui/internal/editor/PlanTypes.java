/*
 * Groups five plan type id strings as public constants; the class holds no state or behaviour
 * beyond these fixed values, so changing a value changes every place that reads it.
 */
package com.ibm.team.apt.web.ui.internal.editor;

import com.ibm.jdojo.lang.DojoObject;

public class PlanTypes extends DojoObject {
    
    public final static String RELEASE_BACKLOG_ID = "com.ibm.team.apt.plantype.release.project";
    public final static String ITERATION_PLAN_ID = "com.ibm.team.apt.plantype.default";
    public final static String PRODUCT_BACKLOG_ID = "com.ibm.team.apt.plantype.product.backlog";
    public static final String CROSS_PROJECT_PLAN_ID = "com.ibm.team.apt.plantype.crossProject";
    public static final String ITERATION_KANBAN_ID = "com.ibm.team.apt.plantype.kanbanBoard";
    
}
