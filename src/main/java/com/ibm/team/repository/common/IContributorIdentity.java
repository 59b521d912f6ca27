package com.ibm.team.repository.common;

/**
 * An identity of a contributor record: the item id of a contributor it stands for.
 */
public interface IContributorIdentity {

	UUID getId();
}
