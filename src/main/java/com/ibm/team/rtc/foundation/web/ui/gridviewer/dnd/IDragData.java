/*
 * Marker type for whatever a drag operation carries; it declares no members.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd;

public interface IDragData {
}
