/*
 * Joins IContributorService and IInternalContributorService into one type without new members.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.service.IContributorService;

public interface IInternalDbContributorService extends IContributorService, IInternalContributorService {

}
