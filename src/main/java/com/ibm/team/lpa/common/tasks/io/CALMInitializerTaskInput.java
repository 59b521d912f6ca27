/*
 * Collects the values a CALM initializer task reads: an admin HTTP context, a base URL and a
 * license set for each of RTC, RQM and RRC (plus an RRC foundation URL), and one user's id, mail,
 * name, password and roles. Every value is an attribute in the store that AbstractTaskIO provides
 * for the execution context given to the constructor. Each attribute sits under a key built from
 * this class's canonical name. Each getter reads back the key its matching setter wrote. The class
 * imposes no call order, and clear removes all thirteen keys it defines.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.util.Set;

import org.apache.http.protocol.HttpContext;

public class CALMInitializerTaskInput extends AbstractTaskIO {

    /**
     * Prefix for every key in this class, made of the canonical class name plus a dot. It keeps
     * these keys apart from the same-named keys of the other task inputs: ADMIN_CONTEXT here
     * becomes "com.ibm.team.lpa.common.tasks.io.CALMInitializerTaskInput.ADMIN_CONTEXT", not the
     * DisableAdminTaskInput form.
     */
    private static final String NS=CALMInitializerTaskInput.class.getCanonicalName()+'.';

    private static final String ADMIN_CONTEXT=NS+"ADMIN_CONTEXT";

    private static final String RTC_BASE_URL=NS+"RTC_BASE_URL";
    private static final String RTC_LICENSES=NS+"RTC_LICENSES";
    private static final String RQM_BASE_URL=NS+"RQM_BASE_URL";
    private static final String RQM_LICENSES=NS+"RQM_LICENSES";
    private static final String RRC_BASE_URL=NS+"RRC_BASE_URL";
    private static final String RRC_FOUNDATION_BASE_URL=NS+"RRC_FOUNDATION_BASE_URL";
    private static final String RRC_LICENSES=NS+"RRC_LICENSES";

    private static final String USER_ID=NS+"USER_ID";
    private static final String USER_MAIL=NS+"USER_MAIL";
    private static final String USER_NAME=NS+"USER_NAME";
    private static final String USER_PASSWORD=NS+"USER_PASSWORD";
    private static final String USER_ROLES=NS+"USER_ROLES";

    public CALMInitializerTaskInput(IExecutionContext context) {
        super(context);
    }

    /**
     * Removes each of the thirteen keys declared above, one call per key. A key added to this
     * class must also be removed here, or its value outlives clear.
     */
    public void clear() {
        removeAttribute(ADMIN_CONTEXT);

        removeAttribute(RTC_BASE_URL);
        removeAttribute(RTC_LICENSES);
        removeAttribute(RQM_BASE_URL);
        removeAttribute(RQM_LICENSES);
        removeAttribute(RRC_BASE_URL);
        removeAttribute(RRC_FOUNDATION_BASE_URL);
        removeAttribute(RRC_LICENSES);

        removeAttribute(USER_ID);
        removeAttribute(USER_MAIL);
        removeAttribute(USER_NAME);
        removeAttribute(USER_PASSWORD);
        removeAttribute(USER_ROLES);
    }

    public HttpContext getAdminHttpContext() {
        return getHttpContextAttribute(ADMIN_CONTEXT);
    }

    public String getRTCBaseUrl() {
        return getStringAttribute(RTC_BASE_URL);
    }

    /**
     * The cast only checks at runtime that the stored object is a Set; the element type is not
     * verified. A set holding non-strings therefore fails later, when an element is used as a
     * String.
     */
    public Set<String> getRTCLicenses() {
        return (Set<String>)getAttribute(RTC_LICENSES);
    }

    public String getRQMBaseUrl() {
        return getStringAttribute(RQM_BASE_URL);
    }

    /**
     * Same unchecked Set cast as getRTCLicenses, on the RQM key.
     */
    public Set<String> getRQMLicenses() {
        return (Set<String>)getAttribute(RQM_LICENSES);
    }

    public String getRRCBaseUrl() {
        return getStringAttribute(RRC_BASE_URL);
    }

    public String getRRCFoundationBaseUrl() {
        return getStringAttribute(RRC_FOUNDATION_BASE_URL);
    }

    /**
     * Same unchecked Set cast as getRTCLicenses, on the RRC key.
     */
    public Set<String> getRRCLicenses() {
        return (Set<String>)getAttribute(RRC_LICENSES);
    }

    public String getUserId() {
        return getStringAttribute(USER_ID);
    }

    public String getUserMail() {
        return getStringAttribute(USER_MAIL);
    }

    public String getUserName() {
        return getStringAttribute(USER_NAME);
    }

    public String getUserPassword() {
        return getStringAttribute(USER_PASSWORD);
    }

    /**
     * Roles come back through the same unchecked Set cast as the license sets, so only the Set
     * type is checked here.
     */
    public Set<String> getUserRoles() {
        return (Set<String>)getAttribute(USER_ROLES);
    }

    public void setAdminHttpContext(HttpContext adminHttpContext) {
        setAttribute(ADMIN_CONTEXT, adminHttpContext);
    }

    public void setRTCBaseUrl(String rtcBaseUrl) {
        setAttribute(RTC_BASE_URL, rtcBaseUrl);
    }

    public void setRTCLicenses(Set<String> rtcLicenses) {
        setAttribute(RTC_LICENSES, rtcLicenses);
    }

    public void setRQMBaseUrl(String rqmBaseUrl) {
        setAttribute(RQM_BASE_URL, rqmBaseUrl);
    }

    public void setRQMLicenses(Set<String> rqmLicenses) {
        setAttribute(RQM_LICENSES, rqmLicenses);
    }

    public void setRRCBaseUrl(String rrcBaseUrl) {
        setAttribute(RRC_BASE_URL, rrcBaseUrl);
    }

    public void setRRCFoundationBaseUrl(String rrcFoundationBaseUrl) {
        setAttribute(RRC_FOUNDATION_BASE_URL, rrcFoundationBaseUrl);
    }

    public void setRRCLicenses(Set<String> rrcLicenses) {
        setAttribute(RRC_LICENSES, rrcLicenses);
    }

    public void setUserId(String userId) {
        setAttribute(USER_ID, userId);
    }

    public void setUserMail(String userMail) {
        setAttribute(USER_MAIL, userMail);
    }

    public void setUserName(String userName) {
        setAttribute(USER_NAME, userName);
    }

    public void setUserPassword(String userPassword) {
        setAttribute(USER_PASSWORD, userPassword);
    }

    public void setUserRoles(Set<String> userRoles) {
        setAttribute(USER_ROLES, userRoles);
    }
}
