/*
 * Declares an empty @Stub subclass of _ComponentMenu that adds no members.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.jdojo.jazz.app._ComponentMenu;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub
public class WorkItemsComponentMenu_JDojo_Helper extends _ComponentMenu {

}
