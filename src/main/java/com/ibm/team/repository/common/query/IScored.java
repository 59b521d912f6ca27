package com.ibm.team.repository.common.query;

/**
 * A result of a text query: an item found, with the score of the match.
 */
public interface IScored {
}
