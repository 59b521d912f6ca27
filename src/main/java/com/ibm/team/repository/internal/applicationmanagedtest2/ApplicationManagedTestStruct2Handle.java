package com.ibm.team.repository.internal.applicationmanagedtest2;

import com.ibm.team.repository.common.model.SimpleItemHandle;

/**
 * @model interface="true"
 */
public interface ApplicationManagedTestStruct2Handle extends SimpleItemHandle {

}
