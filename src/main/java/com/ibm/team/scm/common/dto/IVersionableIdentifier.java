package com.ibm.team.scm.common.dto;

/**
 * The version ids of a state of a versionable, as shown to users.
 */
public interface IVersionableIdentifier {

	String getShortVersionId();

	String getLongVersionId();
}
