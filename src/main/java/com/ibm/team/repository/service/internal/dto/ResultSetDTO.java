package com.ibm.team.repository.service.internal.dto;

import com.ibm.team.repository.common.model.Helper;
import java.util.List;

/**
 * A list of repository item DTOs and their count.
 */
public interface ResultSetDTO extends Helper {

    int getCount();

    void setCount(int value);

    List getElements();

}
