package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {

    /**
     * Task name reported to the progress monitor while updateItemsInModel applies rank batches.
     */
    public static final String NewRankCalculator_STATUS_MESSAGE = "Applying Rank"; //$NON-NLS-1$

    /**
     * Problem text of the invalid-estimate check: the time remaining of a plan item is greater than its estimate.
     */
    public static final String InvalidEstimateCheckAttribute_INVALID_TIME_REMAINING = "The time remaining is greater than the estimate."; //$NON-NLS-1$

}
