/*
 * Declares an empty Dojo object class with no members of its own.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.parts;

import com.ibm.jdojo.lang.DojoObject;

public class HTMLAttributePart extends DojoObject {
}
