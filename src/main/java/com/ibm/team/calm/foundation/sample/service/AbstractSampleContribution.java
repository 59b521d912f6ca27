package com.ibm.team.calm.foundation.sample.service;

import com.ibm.team.repository.service.AbstractService;

/**
 * Base class for sample contributions.
 * 
 */
public abstract class AbstractSampleContribution extends AbstractService implements ISampleContribution {
}
