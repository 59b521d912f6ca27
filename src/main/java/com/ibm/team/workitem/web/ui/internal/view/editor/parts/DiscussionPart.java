package com.ibm.team.workitem.web.ui.internal.view.editor.parts;

import com.ibm.jdojo.lang.DojoObject;

/**
 * Just a stub
 *
 */
public class DiscussionPart extends DojoObject {

}
