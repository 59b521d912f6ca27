package com.ibm.rqm.integration.common.history.dto;

import java.util.List;

import com.ibm.team.repository.common.model.Helper;

/**
 * A page of the history of an item: its change logs and how many remain after them.
 */
public interface HistoryDTO extends Helper {

	int getRemaining();

	void setRemaining(int value);

	List<ChangeLog> getChangeLogs();

} // HistoryDTO
