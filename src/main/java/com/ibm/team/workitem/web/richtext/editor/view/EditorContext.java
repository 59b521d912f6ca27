/*
 * Declares an empty editor context type with no state or behavior.
 */
package com.ibm.team.workitem.web.richtext.editor.view;

public class EditorContext
{
}
