/*
 * Base class joining AbstractService with ISampleArtifactsResolver; adds no members.
 */
package com.ibm.team.lpa.sample.sdk.service;

import com.ibm.team.repository.service.AbstractService;

public abstract class AbstractSampleArtifactsResolver extends AbstractService implements ISampleArtifactsResolver {

}
