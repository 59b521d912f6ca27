/*
 * Localizable messages for rejecting a native drop of work items into a plan: one for a single
 * item, one for several items that cannot be dropped at the location, and one for an item already
 * in the plan.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.dnd;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {

    public final static String NativeDropReferenceWorkItemCreator_ITEM_CANNOT_BE_DROPPED_AT_LOCATION = "The work item cannot be dropped at this location."; //$NON-NLS-1$
    public final static String NativeDropReferenceWorkItemCreator_ITEMS_CANNOT_BE_DROPPED_AT_LOCATION = "The work items cannot be dropped at this location."; //$NON-NLS-1$
    public final static String NativeDropReferenceWorkItemCreator_ITEM_EXISTS = "The work item already exists in the plan"; //$NON-NLS-1$

}
