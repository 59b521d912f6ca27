/*
 * Wraps a project area DTO and exposes each of its devLines strings as a timeline handle. A fresh
 * handle array is built on every getTimelines call, so it follows the DTO's current devLines.
 */
package com.ibm.team.apt.web.client.internal.items.process;

import com.ibm.jdojo.util.JSArray;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.api.common.process.ITimeline;
import com.ibm.team.apt.web.client.internal.dto.ProjectAreaItemDTO;

public class ProjectArea extends ProcessArea<ProjectAreaItemDTO>  implements IProjectArea {

    public ProjectArea(ProjectAreaItemDTO source) {
        super(source);
    }

    public IUIItemHandle<ITimeline>[] getTimelines() {

        // Requires devLines to be set; an empty array yields an empty handle array.
        String[] devLines = fSource.devLines;
        JSArray<IUIItemHandle<ITimeline>> timelinesHandlers = new JSArray<IUIItemHandle<ITimeline>>();

        // One handle per entry, in devLines order, duplicates included.
        for (String timelineId : devLines) {
            IUIItemHandle<ITimeline> handle = UIItemHandle.<ITimeline> fromHandle(timelineId);
            timelinesHandlers.push(handle);
        }
        return timelinesHandlers.toArray();
    }
}
