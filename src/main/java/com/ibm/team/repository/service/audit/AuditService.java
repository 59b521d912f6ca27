package com.ibm.team.repository.service.audit;

import com.ibm.juno.core.json.JsonSerializer;
import com.ibm.team.repository.common.internal.util.StringUtils;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.JazzDefaultRestResource;
import com.ibm.team.repository.service.annotation.AccessPolicy;
import com.ibm.team.repository.service.annotation.ConfigProperty;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.annotation.UpdatePolicy;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.io.File;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Application audit logging intended to trace application workflow.
 * This should generally not be used for low-level debugging.
 *
 * To enable auditing, the audit.enabledCategories property
 * indicates which auditing categories are enabled. Categories
 * are simply free-form, user-defined strings. Enabled
 * audit categories are opt-in, meaning that they are
 * comma separated to indicate which categories should be audited,
 * or * may be used to indicate to audit everything.
 */
@Service(configProperties={
		@ConfigProperty(
				accessPolicy=AccessPolicy.OPEN,
				defaultValue="",
				description="%AuditService.property.enabledCategories.description",
				displayableName="%AuditService.property.enabledCategories.displayableName",
				name="audit.enabledCategories",
				required=true,
				type="STRING",
				updatePolicy=UpdatePolicy.SERVICE_RESTART_REQUIRED)
})
public class AuditService extends AbstractService implements IAuditService {

	private static final String SP_auditDir = "jazz.auditDir";
	private static final String TSP_enabledCategories = "audit.enabledCategories";

	JazzLog auditLog = JazzLog.getLog("auditLogger");
	JazzLog log = JazzLog.getLog(AuditService.class);
	JsonSerializer serializer =
		new JsonSerializer.Simple().
			addFilters(JazzDefaultRestResource.EObjectFilter.class, JazzDefaultRestResource.UuidFilter.class);
	Set<String> enabledCategories;
    private File auditDir;
    private boolean isAuditingAll;

	public AuditService() {
	}

	@Override
	protected void activate() {
		// Read only here, hence the restart-required update policy. The LinkedHashSet keeps the
		// configured order and drops duplicates.
		this.enabledCategories = new LinkedHashSet<String>(StringUtils.split(
			getStringConfigProperty(TSP_enabledCategories), ","));
		// A "*" anywhere in the list enables every category, making the other entries irrelevant.
		this.isAuditingAll = enabledCategories.contains("*");

		// default location: an "audit" directory next to the Jazz home
		String path = System.getProperty(SP_auditDir);
		if (path != null) {
			auditDir = new File(path);
		} else if (getJazzHome() != null) {
			auditDir = new File(getJazzHome().getParentFile(), "audit");
		}
		if (auditDir != null) {
			// mkdirs returns false when the directory already exists, so only a result that is not
			// a directory counts as failure.
			if (!auditDir.mkdirs() && !auditDir.isDirectory()) {
				log.warn("Could not create audit directory ''{0}''", auditDir
						.getAbsolutePath());
			}
		}

	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.audit.IAuditService#log(java.lang.String, boolean, java.lang.Object, java.lang.Object)
	 */
	@Override public void log(String category, boolean permitted, Object msg, Object...args) {
		// The check uses the category as passed, so a null category is resolved to the scenario
		// name only after it has passed the check.
		if (isEnabled(category)) {
			TeamServiceContext ctx = TeamServiceContext.getCurrent();
			if (category == null) {
				category = ctx.getScenario().getName();
			}
			if (msg == null) {
				msg = ctx.getHttpServletRequest().getRequestURI();
			}
			String msg2 = toString(msg);
			String user = ctx.getUserid();
			String source = "unknown";
			HttpServletRequest req = ctx.getHttpServletRequest();
			if (req != null) {
				source = req.getRemoteAddr();
			}

			// Arguments are replaced in the caller's array by their string forms. Only then is the
			// message used as a MessageFormat pattern.
			if (args.length > 0) {
				for (int i=0; i<args.length; i++) {
					args[i] = toString(args[i]);
				}
				msg = MessageFormat.format(msg2, args);
			}
			// Fixed-width, comma-separated columns. %16s right-aligns without truncating, so
			// "login" gets 11 leading spaces and a longer value widens the line.
			msg = String.format("%16s, %10s, %16s, %1s, %s",
				category,
				user,
				source,
				permitted ? '1' : '0',
				msg);
			auditLog.info(msg);
		}
	}

	private String toString(Object o) {
		if (o == null) {
			return null;
		}
		if (o instanceof CharSequence) {
			return o.toString();
		}
		return serializer.toString(o);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.audit.IAuditService#isEnabled(java.lang.String)
	 */
	@Override public boolean isEnabled(String category) {
		// Both conditions are needed: with the audit logger below info level nothing is audited,
		// whatever the categories.
		if (auditLog.isInfoEnabled() && (isAuditingAll || enabledCategories.contains(category))) {
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.audit.IAuditService#getEnabledCategories()
	 */
	@Override public Set<String> getEnabledCategories() {
		// A read-only view of the live set, not a copy.
		return Collections.unmodifiableSet(enabledCategories);
	}

	/**
	 * Returns the location of the audit directory.
	 */
	@Override
	public File getAuditDir() {
		// Null when neither jazz.auditDir nor the Jazz home is available.
		return auditDir;
	}

}
