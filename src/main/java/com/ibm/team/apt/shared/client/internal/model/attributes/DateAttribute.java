/*
 * Planning attribute whose values are IInstant dates; all behaviour is inherited from
 * SharedPlanningAttribute, and the constructor only passes its arguments on.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;

public class DateAttribute extends SharedPlanningAttribute<IInstant> {

	public DateAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient, IPlanContext context) {
		super(description, planningClient, context);
	}
	
}
