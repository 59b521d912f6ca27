/*
 * Bundles the inputs of a task that sets up a friend relationship between servers. These are the
 * friend and consumer names, a root services location, source and target base URLs, a
 * preauthorized user id, an internal flag and an HttpContext. Each value lives in an inherited
 * attribute keyed by NS plus a suffix, and clear resets the inherited state before nulling all
 * eight. All locations here are plain strings, not URI objects, so no cast or parse happens in
 * this class.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import unnamed.HttpContext;

public class FullCreateFriendTaskInput extends AbstractTaskIO {

    private static String NS = "jfs.friendcreation."; //$NON-NLS-1$

    private static String HTTP_CONTEXT = NS + "context"; //$NON-NLS-1$
    private static String CONSUMER_NAME = NS + "consumername"; //$NON-NLS-1$
    private static String FRIEND_NAME = NS + "friendname"; //$NON-NLS-1$
    private static String FRIEND_ROOT_SERVICES = NS + "friendrootservices"; //$NON-NLS-1$
    private static String INTERNAL = NS + "internal"; //$NON-NLS-1$
    private static String PREAUTHORIZED_USER_ID = NS + "preauthorized.user.id"; //$NON-NLS-1$
    /**
     * The constant says URL but the key text is "source.jazz.root". Lookups depend only on the
     * string, so renaming the constant is harmless, while changing the string hides values written
     * under the old key.
     */
    private static String SOURCE_BASE_URL = NS + "source.jazz.root"; //$NON-NLS-1$
    /**
     * Paired with SOURCE_BASE_URL. The key is "jfs.friendcreation.target.jazz.root".
     */
    private static String TARGET_BASE_URL = NS + "target.jazz.root"; //$NON-NLS-1$

    public FullCreateFriendTaskInput(IExecutionContext context) {
        super(context);
    }

    @Override
    public void clear() {
        super.clear();
        setHttpContext(null);
        setFriendName(null);
        setConsumerName(null);
        setFriendRootServices(null);
        setTargetBaseUrl(null);
        setSourceBaseUrl(null);
        setPreauthorizedUserId(null);
        setInternal(null);
    }

    public HttpContext getHttpContext() {
        return (HttpContext) getHttpContextAttribute(HTTP_CONTEXT);
    }

    public String getConsumerName() {
        return getStringAttribute(CONSUMER_NAME);
    }

    public String getFriendName() {
        return getStringAttribute(FRIEND_NAME);
    }

    /**
     * The root services location is kept as a String. Callers that need a URI must convert it, and
     * a malformed value is not detected here.
     */
    public String getFriendRootServices() {
        return getStringAttribute(FRIEND_ROOT_SERVICES);
    }

    /**
     * Boolean object: null means unset or cleared and is distinct from false. Callers must
     * null-check before unboxing.
     */
    public Boolean getInternal() {
        return (Boolean) getObjectAttribute(INTERNAL);
    }

    public String getPreauthorizedUserId() {
        return getStringAttribute(PREAUTHORIZED_USER_ID);
    }

    public String getSourceBaseUrl() {
        return getStringAttribute(SOURCE_BASE_URL);
    }

    public String getTargetBaseUrl() {
        return getStringAttribute(TARGET_BASE_URL);
    }

    public void setHttpContext(HttpContext httpContext) {
        setHttpContextAttribute(HTTP_CONTEXT, httpContext);
    }

    public void setConsumerName(String consumerName) {
        setStringAttribute(CONSUMER_NAME, consumerName);
    }

    public void setFriendName(String friendName) {
        setStringAttribute(FRIEND_NAME, friendName);
    }

    public void setFriendRootServices(String friendRootServices) {
        setStringAttribute(FRIEND_ROOT_SERVICES, friendRootServices);
    }

    public void setInternal(Boolean internal) {
        setObjectAttribute(INTERNAL, internal);
    }

    /**
     * A free-form id string with no validation at this level. It is null after clear.
     */
    public void setPreauthorizedUserId(String preauthorizedUserId) {
        setStringAttribute(PREAUTHORIZED_USER_ID, preauthorizedUserId);
    }

    public void setSourceBaseUrl(String sourceBaseUrl) {
        setStringAttribute(SOURCE_BASE_URL, sourceBaseUrl);
    }

    public void setTargetBaseUrl(String targetBaseUrl) {
        setStringAttribute(TARGET_BASE_URL, targetBaseUrl);
    }

}
