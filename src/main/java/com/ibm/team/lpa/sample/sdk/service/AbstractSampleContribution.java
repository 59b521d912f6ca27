/*
 * Base class joining AbstractService with ISampleContribution; adds no members.
 */
package com.ibm.team.lpa.sample.sdk.service;

import com.ibm.team.repository.service.AbstractService;

public abstract class AbstractSampleContribution extends AbstractService implements ISampleContribution {

}
