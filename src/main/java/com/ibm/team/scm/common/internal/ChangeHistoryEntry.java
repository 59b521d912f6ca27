package com.ibm.team.scm.common.internal;

import java.util.Date;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.scm.common.IChangeSetHandle;

/**
 * One entry of a change history: the change set it added, who added it and when.
 */
public interface ChangeHistoryEntry extends Helper {

	IChangeSetHandle getChangeSet();

	IContributorHandle getCreatedBy();

	Date getCreationDate();
}
