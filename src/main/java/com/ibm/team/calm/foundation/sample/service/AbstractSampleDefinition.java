package com.ibm.team.calm.foundation.sample.service;

import com.ibm.team.repository.service.AbstractService;

/**
 * Base class for sample definitions.
 * 
 */
public abstract class AbstractSampleDefinition extends AbstractService implements ISampleDefinition {
}
