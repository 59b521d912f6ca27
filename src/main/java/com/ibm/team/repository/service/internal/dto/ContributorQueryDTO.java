package com.ibm.team.repository.service.internal.dto;

import com.ibm.team.repository.common.model.Virtual;
import java.util.List;

/**
 * One page of a contributor query: the contributors found, the total number of results, where the
 * page starts and the token that fetches the next page.
 */
public interface ContributorQueryDTO extends Virtual {

    List getContributors();

    int getTotalResults();

    void setTotalResults(int value);

    int getStartIndex();

    void setStartIndex(int value);

    String getToken();

    void setToken(String value);

}
