/*
 * Marker type shared by drag sources and resize-dragable elements; it declares no members.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd;

public interface IDragable {
}
