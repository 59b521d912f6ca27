package com.ibm.team.apt.internal.client.resource;

/**
 * What resource planning knows of contributors or of a process area; the events of resource
 * planning carry it. Its kinds are {@link IContributorInfo} and {@link IProcessAreaInfo}.
 */
public interface IResourcePlanningInfo {
}
