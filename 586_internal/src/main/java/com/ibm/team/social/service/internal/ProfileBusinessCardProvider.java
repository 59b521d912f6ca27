/*
 * Builds the URL that a user rich-hover loads for a user id, choosing between an ajax-module
 * tooltip endpoint and the social content service path.
 */
package com.ibm.team.social.service.internal;

import com.ibm.team.jfs.users.service.previews.internal.IUserRichHoverContribution;

public class ProfileBusinessCardProvider implements IUserRichHoverContribution {
    public String getUrl(String userId, String requestUrlAndContextPath) {
        SocialLogger.instance().debug("getUrl - requestUrlAndContextPath="+requestUrlAndContextPath);
        // The shared static flag is read on each call, so changing it changes the next URL built.
        if (SocialContentService.s_ajaxModule) {
            return requestUrlAndContextPath + "/_ajax-modules/com.ibm.team.social.ContributorTooltipProvider?userId="+userId;
        } else {
            return requestUrlAndContextPath + "/service/com.ibm.team.social.common.internal.ISocialContentService/"+userId;
        }
    }
}
