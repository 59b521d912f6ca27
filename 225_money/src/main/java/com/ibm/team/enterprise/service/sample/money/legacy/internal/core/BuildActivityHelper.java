/*
 * Converts a list of local BuildActivity records into build activity items and appends them to the
 * given IBuildActivities. Each child is linked to its parent through generated unique ids.
 * Activities are processed in list order, so a parent must appear before any of its children.
 */
package com.ibm.team.enterprise.service.sample.money.legacy.internal.core;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildActivity;
import com.ibm.team.build.common.model.IBuildActivityId;
import com.ibm.team.build.internal.common.model.IBuildActivities;
import com.ibm.team.repository.common.UUID;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Common methods for generating build activities
 *
 *
 */
public class BuildActivityHelper {

		/**
		 * Generates IBuildActivities based on BuildActivity objects
		 *
		 * @param activities
		 * @param buildActivities
		 */
		public static void generateActivities(List <BuildActivity> activities, IBuildActivities buildActivities) {
			Map<Integer, IBuildActivity> activityMap = new HashMap<Integer, IBuildActivity>();
			for (BuildActivity activity : activities) {
				String id = UUID.generate().getUuidValue();
				IBuildActivity activityItem = BuildItemFactory.createBuildActivity();
				activityItem.setUniqueId(id);
				activityItem.setLabel(com.ibm.team.enterprise.service.sample.money.legacy.internal.Messages.getString(activity.getLabel()));
				// Seconds become milliseconds, so 3 becomes 3000, but a zero duration is recorded
				// as 100 ms instead.
				activityItem.setTimeTaken(activity.getDuration()==0?100:activity.getDuration()*1000); // ms
				buildActivities.getActivities().add(activityItem);
				// map it
				activityMap.put(Integer.valueOf(activity.getId()), activityItem);
				// create a reference to the activity from its parent
				if (activity.getParentId() >= 0){
					IBuildActivityId buildActivityId = BuildItemFactory.createBuildActivityId();
					buildActivityId.setId(id);
					// A negative parent id marks a top-level activity; otherwise this activity's
					// generated id is added to the parent that was already mapped.
					activityMap.get(Integer.valueOf(activity.getParentId())).getChildActivityIds().add(buildActivityId);
				}
				activityItem.setStartTime(activity.getStartTime()*1000);
			}
		}
}
