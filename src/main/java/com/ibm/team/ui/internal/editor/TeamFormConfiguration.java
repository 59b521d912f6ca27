/*
 * Holds a fixed mapping from guide ids to column indices, plus a horizontal flag. The shared
 * instances are built once by chaining the private add, and callers only read them through
 * getIndex and isHorizontal.
 */
package com.ibm.team.ui.internal.editor;

import com.ibm.team.ui.editor.ITeamFormConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * A configuration of a team form layout.
 * 
 */
public class TeamFormConfiguration implements ITeamFormConfiguration {

    public static final ITeamFormConfiguration EMPTY_CONFIGURATION = new TeamFormConfiguration(false);
    /**
     * Two ids may share an index here: label and wideContent both resolve to 0.
     */
    public static final ITeamFormConfiguration LABEL_CONTENT_CONFIGURATION = new TeamFormConfiguration(false)
            .add("label", 0).add("content", 1).add("wideContent", 0).add("label2", 2).add("content2", 3);  
    public static final ITeamFormConfiguration HORIZONTAL_LABEL_CONTENT_CONFIGURATION = new TeamFormConfiguration(true)
            .add("label", 0).add("content", 1);
    
    private Map<String, Integer> fGuideIds = new HashMap<String, Integer>();
    private boolean fHorizontal;

    private TeamFormConfiguration(boolean horizontal) {
        fHorizontal = horizontal;
    }
    
    private TeamFormConfiguration add(String guideId, int index) {
        fGuideIds.put(guideId, Integer.valueOf(index));
        return this;
    }
    
    public int getIndex(String guideId) {
        Integer index = fGuideIds.get(guideId);
        // Unknown ids, including null, yield -1 rather than an exception.
        return index != null ? index.intValue() : -1;
    }
    
    public boolean isHorizontal() {
        return fHorizontal;
    }
    
}
