/*
 * Joins the code review update collision type with the service's metadata collision interface.
 */
package com.ibm.team.filesystem.reviews.common.internal.dto;

import com.ibm.team.filesystem.reviews.common.ICodeReviewService;

public interface MetadataCollision extends CodeReviewUpdateCollision, ICodeReviewService.IMetadataCollision {
}
