/*
 * Supplies the packaging-specific summary and description for the require work item states check,
 * each read from a constant in the packaging message bundle.
 */
package com.ibm.team.enterprise.packaging.service;

import com.ibm.team.enterprise.internal.packaging.service.nls.Messages;
import com.ibm.team.enterprise.internal.process.common.IRequireWorkItemStatesMessageProvider;

public class PackagingRequireWorkItemStatesMessageProvider implements IRequireWorkItemStatesMessageProvider {

    public String getDescription() {
        return Messages.RequireWorkItemStatesAdvisor_PACKAGING_ERROR_DESCRIPTION;
    }

    public String getSummary() {
        return Messages.RequireWorkItemStatesAdvisor_PACKAGING_ERROR_SUMMARY;
    }
}
