/*
 * Empty abstract DojoObject subclass that declares no fields or methods.
 */
package com.ibm.team.workitem.web.ui.internal.view;

import com.ibm.jdojo.lang.DojoObject;

public abstract class AbstractEditorWidget extends DojoObject {
}
