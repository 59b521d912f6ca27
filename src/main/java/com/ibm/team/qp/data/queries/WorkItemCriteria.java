/*
 * Holds the filters for a work item query as public fields, set through chained setters that each
 * assign one field and return the same instance. Each call replaces the earlier value rather than
 * adding to it, so criteria(…).parent(a).parent(b) keeps only b. A varargs call stores the array
 * it receives, and a null field means that filter was never set.
 */
package com.ibm.team.qp.data.queries;

import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

/**
 * Fields stay public so query builders can read them directly. excludeResolved defaults to false.
 */
public class WorkItemCriteria {

    public IProjectAreaHandle scope;
    public Integer[] ids;
    public String summary;
    public String[] types;
    public String[] tags;
    public IIterationHandle[] plannedFor;
    public ICategoryHandle[] filedAgainst;
    public ICategoryHandle[] filedAgainstIn;
    public String[] ownerIds;
    public String[] priorities;
    public String[] severities;
    public boolean excludeResolved;
    public String[] stateGroups;
    public IWorkItemHandle[] parents;

    public WorkItemCriteria scope(IProjectAreaHandle scope) {
        this.scope = scope;
        return this;
    }

    public WorkItemCriteria id(Integer... ids) {
        this.ids = ids;
        return this;
    }

    /**
     * Parses each string as a decimal int, so {"12", "7"} becomes {12, 7}. A value that is not a
     * number throws NumberFormatException and leaves ids unchanged. A null array throws when its
     * length is read.
     */
    public WorkItemCriteria id(String... ids) {
        Integer[] result = new Integer[ids.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = Integer.parseInt(ids[i]);
        }
        return id(result);
    }

    public WorkItemCriteria summary(String summary) {
        this.summary = summary;
        return this;
    }

    public WorkItemCriteria types(String... types) {
        this.types = types;
        return this;
    }

    public WorkItemCriteria tags(String... tags) {
        this.tags = tags;
        return this;
    }

    public WorkItemCriteria plannedFor(IIterationHandle... plannedFor) {
        this.plannedFor = plannedFor;
        return this;
    }

    public WorkItemCriteria filedAgainst(ICategoryHandle... filedAgainst) {
        this.filedAgainst = filedAgainst;
        return this;
    }

    public WorkItemCriteria filedAgainstIn(ICategoryHandle... filedAgainstIn) {
        this.filedAgainstIn = filedAgainstIn;
        return this;
    }

    public WorkItemCriteria ownedBy(String... owners) {
        this.ownerIds = owners;
        return this;
    }

    public WorkItemCriteria priority(String... priorities) {
        this.priorities = priorities;
        return this;
    }

    public WorkItemCriteria severity(String... severities) {
        this.severities = severities;
        return this;
    }

    public WorkItemCriteria excludeResolved(boolean excludeResolved) {
        this.excludeResolved = excludeResolved;
        return this;
    }

    public WorkItemCriteria stateGroup(String... stateGroups) {
        this.stateGroups = stateGroups;
        return this;
    }

    /**
     * getAllChildrenData sets this to the parents whose children it loads.
     */
    public WorkItemCriteria parent(IWorkItemHandle... parents) {
        this.parents = parents;
        return this;
    }
}
