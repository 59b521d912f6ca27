/*
 * Base class joining AbstractService with ISampleDefinition; adds no members.
 */
package com.ibm.team.lpa.sample.sdk.service;

import com.ibm.team.repository.service.AbstractService;

public abstract class AbstractSampleDefinition extends AbstractService implements ISampleDefinition {

}
