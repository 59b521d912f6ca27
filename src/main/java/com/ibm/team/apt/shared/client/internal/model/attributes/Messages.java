package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {

    /**
     * Task name reported to the progress monitor while updateItemsInModel applies rank batches.
     */
    public static final String NewRankCalculator_STATUS_MESSAGE = "Applying Rank"; //$NON-NLS-1$

}
