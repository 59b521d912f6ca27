package com.ibm.team.apt.web.ui.internal.page;

import com.ibm.jdojo.lang.DojoObject;

/**
 * Topic strings shared by the publishers and subscribers of plan page events. Both sides must use
 * the same string, so change a value only together with every listener of the old one.
 * RANK_CELL_EDITED is the only topic under "rtc/plans/item" rather than "rtc/plans/page".
 */
public class Events extends DojoObject {

    /**
     * Invoked from menu during inital load of menu
     */
    public static final String PLAN_ACTION_COMPONENT_MENU_REFRESH = "rtc/plans/page/menu/refresh";

    /**
     * Invoked when new plan action was cancelled in the plan editor.
     */
    public static final String PLAN_ACTION_NEW_PLAN_CANCELLED = "rtc/plans/page/new/cancelled";

    /**
     * Invoked when the user opens a plan using 'Open Plan...' in the component
     * menu. the action should then set the plan as the active plan.
     */
    public static final String PLAN_OPENED_TOPIC = "rtc/plans/page/plan/opened";

    /**
     * User delted plan, or plan action attempted to open deleted plan
     */
    public static final String PLAN_DELETED_TOPIC = "rtc/plans/page/plan/deleted";
    
    /**
     * Invoked when the user opens a plan using the menu history in the component
     * menu. the action should then set the plan as the active plan.
     */
    public static final String PLAN_OPENED_FROM_COMPONENT_MENU_TOPIC = "rtc/plans/page/menu/plan/opened";

    /** 
     * Invoked when the user saves rank in the plan explorer. the action should sync items that are open in an editor.
     */
    public static final String RANK_CELL_EDITED = "rtc/plans/item/rankcell/edited";

    /**
     * Invoked when applying the explicit rank from the unfiltered model to the
     * filtered model. This is the rank in the current plan moddle.
     */
    public static final String EXPLICIT_RANK_APPLIED_TOPIC = "rtc/plans/page/plan/explicitrank/applied";

    /** 
     * Invoked after plan save occours in the explorer or plan edtior.
     */
    public static final String PLAN_ACTION_SAVED_TOPIC = "rtc/plans/page/plan/menu/saved";

    /**
     * Plan's model state needs refresh, usually after Active Book refresh. 
     */
    public static final String PLAN_NEEDS_REFRESH = "rtc/plans/page/plan/torefresh";
    
    /**
     * Event that is fired before the editor prints its content.
     */
    public static final String PLAN_BEFORE_PRINT = "rtc/plans/page/plan/aboutToPrint";
    
    /**
     * Event that is fired after the editor prints its content.
     */
    public static final String PLAN_AFTER_PRINT = "rtc/plans/page/plan/printed";

}
