/*
 * Turns BuildActivity records into items appended to the given IBuildActivities, each with a fresh
 * UUID, and links children to parents through a map keyed by record id. Parents must come before
 * their children in the list, because the lookup sees only records already processed.
 */
package com.ibm.team.enterprise.service.sample.money.internal.core;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildActivity;
import com.ibm.team.build.common.model.IBuildActivityId;
import com.ibm.team.build.internal.common.model.IBuildActivities;
import com.ibm.team.repository.common.UUID;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuildActivityHelper {
    public static void generateActivities(List<BuildActivity> activities, IBuildActivities buildActivities) {
        Map<Integer, IBuildActivity> activityMap = new HashMap<Integer, IBuildActivity>();
        for (BuildActivity activity : activities) {
            String id = UUID.generate().getUuidValue();
            
            // Create activity
            IBuildActivity activityItem = BuildItemFactory.createBuildActivity();
            activityItem.setUniqueId(id);
            // The label is a resource key. The next line stores 100 ms for a zero duration and
            // otherwise seconds times 1000, so 3 becomes 3000.
            activityItem.setLabel(com.ibm.team.enterprise.service.sample.money.internal.Messages.getString(activity.getLabel()));
            // Seconds to milliseconds
            activityItem.setTimeTaken(activity.getDuration() == 0 ? 100 : activity.getDuration() * 1000L);
            
            // Add to list of activities
            buildActivities.getActivities().add(activityItem);
            activityMap.put(new Integer(activity.getId()), activityItem);
            
            // If its a child then add it to the parent
            if (activity.getParentId() >= 0) {
                IBuildActivityId buildActivityId = BuildItemFactory.createBuildActivityId();
                buildActivityId.setId(id);
                // A negative parent id marks a top-level activity; the parent lists the child's
                // UUID, not its numeric id.
                activityMap.get(activity.getParentId()).getChildActivityIds().add(buildActivityId);
            }
            
            // Start time also goes from seconds to milliseconds.
            activityItem.setStartTime(activity.getStartTime() * 1000L);
        }        
    }
}
