package com.ibm.team.server.monitoring.resources;

/**
 * Represent the query against RDF data executed with Jena
 * 
 * Assumptions:
 * - The number of scenario types that are actively instrumented and use Jena queries is small,
 * therefore, the number of activities, scenarios and components is small.
 * 
 * - Jena query hashes are unique (the probability of collision is small)
 * 
 */
public interface IActiveJenaQuery extends IActiveScenarioResource
{

}
