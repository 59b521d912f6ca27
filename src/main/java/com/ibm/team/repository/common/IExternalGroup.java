package com.ibm.team.repository.common;

/**
 * A group as an external user registry knows it.
 */
public interface IExternalGroup {

	String getName();
}
