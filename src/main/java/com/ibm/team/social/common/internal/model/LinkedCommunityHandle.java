/*
 * Declares the handle type that LinkedCommunity extends and SocialFactory creates.
 */
package com.ibm.team.social.common.internal.model;

import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface LinkedCommunityHandle extends SimpleItemHandle {

}
