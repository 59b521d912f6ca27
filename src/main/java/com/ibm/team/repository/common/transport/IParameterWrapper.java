package com.ibm.team.repository.common.transport;

/**
 * Marks a class whose public fields carry the parameters of a REST service call.
 */
public interface IParameterWrapper {
}
