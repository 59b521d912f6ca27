package com.ibm.team.server.monitoring.resources;

/**
 * This interface represents a single dimension in adaptive load profile. The user scenario is represented by class of
 * user scenarios, not the individual actual scenario. In most metrics collected, it is an aggregate of multiple concrete
 * user scenarios executed in production.
 * 
 */
public interface IUserScenarioRollup extends IActiveResourceRollup<IUserScenario>
{

}
