/*
 * Iteration item with start and end date strings, archived, backlog and current flags, children
 * strings, its timeline and a deliverable flag.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class IterationItemDTO extends UIItemDTO {

    public String startDate;

    public String endDate;

    public boolean archived;

    public boolean backlog;

    public boolean current;

    public String[] children;

    public String timeline;

	public boolean hasDeliverable;
}
