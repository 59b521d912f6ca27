/*
 * Describes a span of time between a start and an end instant, with its length, a test for whether
 * an instant falls inside, the overlap with another span, ordering and equality.
 */
package com.ibm.team.apt.api.common;

import com.ibm.team.apt.api.common.workitem.IDuration;

public interface ITimespan {
	
	public IInstant getStart();
	
	public IInstant getEnd();
	
	public IDuration getDuration();
	
	public boolean contains(IInstant instant);
	
	public ITimespan overlap(ITimespan other);
	
	public int compareTo(ITimespan other);
	
	public boolean eq(ITimespan that);
	
	public String toString();

}
