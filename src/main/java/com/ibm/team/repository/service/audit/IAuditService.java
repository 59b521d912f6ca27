package com.ibm.team.repository.service.audit;

import java.io.File;
import java.util.Set;

public interface IAuditService {

	/**
	 * Logs an audit event to the audit log(s).
	 * @param category The audit category, or null to identify the context scenario name.
	 * @param permitted Whether the operation was permitted. For informational, {@code true} should be used.
	 * @param msg The message. If a non-string object is given, it is serialized using Juno.
	 * @param args Any arguments, if the message is a template. Any non-strings are serialized using Juno.
	 */
	void log(String category, boolean permitted, Object msg, Object... args);

	/**
	 * Lets callers skip building costly message arguments when the category would not be logged.
	 */
	boolean isEnabled(String category);

	Set<String> getEnabledCategories();

	File getAuditDir();

}
