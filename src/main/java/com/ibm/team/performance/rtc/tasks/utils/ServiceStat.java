/*
 * Holds a count for one named statistic of a task: the task name is fixed at construction, the
 * count starts at 0, and the name stays null until setName is called.
 */
package com.ibm.team.performance.rtc.tasks.utils;

// A named count belonging to a task
public class ServiceStat {
	private String taskName, name=null;
	private int count;
	
	public ServiceStat(String tn) {
		this.taskName = tn;
		this.count = 0;
	}
	
	public String getTaskName() {
		return this.taskName;
	}
	
	public void setName(String n) {
		this.name = n;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setCount(int c) {
		this.count = c;
	}
	
	public int getCount() {
		return this.count;
	}
}
