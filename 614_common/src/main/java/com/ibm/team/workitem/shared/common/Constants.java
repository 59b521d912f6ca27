package com.ibm.team.workitem.shared.common;

import com.ibm.jdojo.lang.annotations.Inline;

public class Constants {

    /**
     * Work item component id.
     */
    @Inline("\"com.ibm.team.workitem\"")
    public final static String  WORKITEM_COMPONENT_ID                   = "com.ibm.team.workitem";
    /**
     * Configuration property id for old links presentation mode.
     */
    @Inline("\"oldlinks.presentation\"")
    public final static String  WORKITEM_CONFIGURATION_OLD_LINKS        = "oldlinks.presentation";
    /**
     * Configuration property id for voting support.
     */
    @Inline("\"enableVoting\"")
    public final static String  WORKITEM_CONFIGURATION_ENABLE_VOTING    = "enableVoting";

}
