package com.ibm.team.repotools.commands.upgrade;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repotools.commands.upgrade.nls.Messages;

/**
 * This exception is thrown when a composite upgrade plan is passed an unknown parent plan id
 *
 */
public class ParentUpgradePlanNotFoundException extends UpgradeException {
    private static final long serialVersionUID = 1L;

    /**
     * The message is the localized not-found text with parentPlanId bound into its placeholder.
     */
    public ParentUpgradePlanNotFoundException(String parentPlanId) {
        super(NLS.bind(Messages.getClientString("CompositeUpgradePlanDescriptor.parentPlanNotFound"), parentPlanId));//$NON-NLS-1$ 
    }

}
