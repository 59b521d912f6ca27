package com.ibm.team.workitem.web.ui.internal.view.layout;

import com.ibm.jdojo.lang.DojoObject;

/**
 * No-op stub. 
 */
public class SimpleRichTextWidget extends DojoObject {
}
