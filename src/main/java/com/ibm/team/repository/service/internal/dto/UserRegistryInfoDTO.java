package com.ibm.team.repository.service.internal.dto;

import com.ibm.team.repository.common.model.Helper;
import java.util.List;

/**
 * What the external user registry allows: whether it can be queried and written, and which user
 * attributes are read-only.
 */
public interface UserRegistryInfoDTO extends Helper {

    boolean isQueryable();

    void setQueryable(boolean value);

    List getReadOnlyAttributes();

    boolean isWritable();

    void setWritable(boolean value);

}
