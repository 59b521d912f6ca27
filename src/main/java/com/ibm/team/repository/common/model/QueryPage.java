package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IQueryPage;

/**
 * A page of the results of a query: where it starts, how many results it holds of how many,
 * and the token that names the query's cached results.
 */
public interface QueryPage extends Virtual, IQueryPage {
	int getSize();

	void setSize(int value);

	void unsetSize();

	boolean isSetSize();

	int getResultSize();

	void setResultSize(int value);

	void unsetResultSize();

	boolean isSetResultSize();

	int getStartPosition();

	void setStartPosition(int value);

	void unsetStartPosition();

	boolean isSetStartPosition();

	UUID getToken();

	void setToken(UUID value);

	void unsetToken();

	boolean isSetToken();

}
