/*
 * Holds a shared style class name applied to rich text content.
 */
package com.ibm.team.workitem.shared.common;

import com.ibm.jdojo.lang.DojoObject;

public class StyleSheets extends DojoObject {

    public static final String RICH_TEXT_CLASS = "com-ibm-team-workitem-shared-RichText";

}
