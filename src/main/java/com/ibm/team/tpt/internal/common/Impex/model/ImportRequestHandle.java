package com.ibm.team.tpt.internal.common.Impex.model;

import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.tpt.internal.common.Impex.IImportRequestHandle;

public interface ImportRequestHandle extends SimpleItemHandle, IImportRequestHandle {
}
