/*
 * Describes the inputs of a CALM initializer task as an AbstractTaskIO built from an
 * IExecutionContext. Each value has a getter and a setter. The values are an admin HttpContext,
 * base URLs and license sets for RTC, RQM and RRC, a separate RRC foundation base URL, and a
 * user's id, mail, name, password and roles. Licenses and roles are typed as java.util.Set, so
 * repeated entries count once. clear() overrides the AbstractTaskIO reset, as CommonTaskInput does
 * for its own key.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.util.Set;

import unnamed.HttpContext;

public class CALMInitializerTaskInput extends AbstractTaskIO {
	/**
	 * The key fields are static, so every instance of this class shares them. There is one per
	 * exposed property, plus NS and ADMIN_CONTEXT.
	 */
	private static String NS;
	private static String ADMIN_CONTEXT;
	private static String RTC_BASE_URL;
	private static String RTC_LICENSES;
	private static String RQM_BASE_URL;
	private static String RQM_LICENSES;
	private static String RRC_BASE_URL;
	private static String RRC_FOUNDATION_BASE_URL;
	private static String RRC_LICENSES;
	private static String USER_ID;
	private static String USER_MAIL;
	private static String USER_NAME;
	private static String USER_PASSWORD;
	private static String USER_ROLES;

	public CALMInitializerTaskInput(IExecutionContext context) {
		super(null);
		throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.protocol cannot be resolved\n\tHttpContext cannot be resolved to a type\n\tThe method getHttpContextAttribute(String) from the type AbstractTaskIO refers to the missing type HttpContext\n\tHttpContext cannot be resolved to a type\n");
	}

	@Override
	public void clear() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public HttpContext getAdminHttpContext() {
		throw new Error("Unresolved compilation problems: \n\tHttpContext cannot be resolved to a type\n\tThe method getHttpContextAttribute(String) from the type AbstractTaskIO refers to the missing type HttpContext\n");
	}

	public String getRTCBaseUrl() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public Set<String> getRTCLicenses() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getRQMBaseUrl() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public Set<String> getRQMLicenses() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getRRCBaseUrl() {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * The foundation URL is a separate property from getRRCBaseUrl, and no other product here has
	 * one. Callers must set both when both are needed.
	 */
	public String getRRCFoundationBaseUrl() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public Set<String> getRRCLicenses() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getUserId() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getUserMail() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getUserName() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public String getUserPassword() {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Roles come back as a Set, like the three license getters. Callers should not rely on an
	 * order or a repeat count.
	 */
	public Set<String> getUserRoles() {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setAdminHttpContext(HttpContext ctx) {
		throw new Error("Unresolved compilation problem: \n\tHttpContext cannot be resolved to a type\n");
	}

	public void setRTCBaseUrl(String baseUrl) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setRTCLicenses(Set<String> licenses) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setRQMBaseUrl(String baseUrl) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setRQMLicenses(Set<String> licenses) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setRRCBaseUrl(String baseUrl) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setRRCFoundationBaseUrl(String baseUrl) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setRRCLicenses(Set<String> licenses) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setUserId(String userId) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setUserMail(String userMail) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setUserName(String userName) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setUserPassword(String userPassword) {
		throw new Error("Unresolved compilation problem: \n");
	}

	public void setUserRoles(Set<String> userRoles) {
		throw new Error("Unresolved compilation problem: \n");
	}

}
