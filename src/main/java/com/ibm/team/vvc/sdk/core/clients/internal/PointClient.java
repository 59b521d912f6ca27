/*
 * Client for points; its only addition is a one-line text form listing the point's URI,
 * configuration space, purpose, time order and change set.
 */
package com.ibm.team.vvc.sdk.core.clients.internal;

import com.ibm.team.vvc.sdk.IRequestExecutor;
import com.ibm.team.vvc.shared.core.models.Point;

public class PointClient extends AbstractVvcClient<Point> {

	public PointClient(IRequestExecutor executor){
		super(executor, Point.class);
	}
	
	@Override
	public String toString(Point point) {
		return String.format("point %s, space %s, purpose %s, time order %s, change set %s",
				this.toStringUri(point.getUri()), this.toStringUri(point.getConfigurationSpace()), this.toStringUri(point.getPurpose()), this.toString(point.getTimeOrder()), this.toStringUri(point.getChangeSet()));
	}
	
}
