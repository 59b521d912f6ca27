package com.ibm.team.filesystem.reviews.common.process;

import com.ibm.team.filesystem.reviews.common.ICodeReview;

/**
 * Operation data for the {@link ICodeReviewOperationData#CODE_REVIEW_SERVER_OPERATION_ID code review server operation}. 
 */
public interface ICodeReviewOperationData {
     /**
     * Returns the code review of this operation.
     * 
     * @return the code review of this operation.
     */
    public ICodeReview getCodeReview();
 
    /**
     * The operation identifier for the {@link ICodeReviewOperationData code review operation}.
     * 
     */
    public static final String CODE_REVIEW_SERVER_OPERATION_ID = "com.ibm.team.filesystem.server.modifyCodeReview"; //$NON-NLS-1$
}
