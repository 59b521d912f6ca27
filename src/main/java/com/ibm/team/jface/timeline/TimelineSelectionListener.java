/*
 * Callback registered on a Timeline, as TimelineViewer does, to learn of selected-range changes.
 */
package com.ibm.team.jface.timeline;

interface TimelineSelectionListener {

    public void selectedRangeChanged(TimelineSelectionEvent event);

}
