package com.ibm.team.calm.foundation.common.oslc;

import com.ibm.team.calm.foundation.common.Property;

public class OSLCPlanIdentifiers {
  
    /**
     * <div class="geeSpecDoc">
     * The schedule of this planned item.
     * </div>
     * <p>
     *   Corresponds to the <code>http://open-services.net/ns/pl#schedule</code> property.
     * </p>
     */
    public static final Property PROPERTY_SCHEDULE = new Property(
                    "http://open-services.net/ns/pl#", "schedule");
    /**
     * Differs from PROPERTY_SCHEDULE only by case: this is the Schedule resource type, and URIs
     * are case-sensitive.
     */
    public static final Property SCHEDULE_RESOURCE = new Property(
                    "http://open-services.net/ns/pl#", "Schedule");
}
