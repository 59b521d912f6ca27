/*
 * Declares an empty DojoObject subclass with no members of its own.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.parts;

import com.ibm.jdojo.lang.DojoObject;

public class TextAttributePart extends DojoObject {
}
