/*
 * Names fixed source control artifacts, each with an id string and a display name, and maps
 * strings back to constants. The artifacts are streams, build workspaces, snapshots and change
 * sets. A constant built from one string uses it as both id and name. A change-set constant puts a
 * project id and a qualifier in front of its name, so its id is scoped to that project while its
 * name stays short. Both static lookups scan the constants in declaration order and return null
 * when nothing matches, so callers must check the result.
 */
package com.ibm.team.calm.foundation.sample.money.constants;

import com.ibm.team.calm.foundation.sample.service.IArtifactIdentifier;

/**
 * Enumeration for arbitrary source control items, eg. streams, workspaces, etc.
 * @see IArtifactIdentifier
 */
public enum SourceControl implements IArtifactIdentifier {
	/**
	 * These constants use the one-string constructor, so the string is both what getId and what
	 * getName return. byId and byName therefore find them by the same text.
	 */
	STREAM_PRODUCTION("stream.production"),
	STREAM_QA_MAINTENANCE("stream.qa.maintenance"),
	STREAM_QA("stream.qa"),
	STREAM_JKE_BANKING_INTEGRATION("stream.jke.banking.integration"),
	STREAM_BRM("stream.brm"),
	STREAM_EEM("stream.eem"),
	STREAM_RELENG("stream.releng"),

	/**
	 * Build workspaces use the same form, so byId("workspace.build.jke.qa") and
	 * byName("workspace.build.jke.qa") both return WORKSPACE_BUILD_JKE_QA.
	 */
	WORKSPACE_BUILD_JKE_QA_MAINTENANCE("workspace.build.jke.qa.maintenance"),
	WORKSPACE_BUILD_JKE_PRODUCTION("workspace.build.jke.production"),
	WORKSPACE_BUILD_JKE_DEV("workspace.build.jke.dev"),
	WORKSPACE_BUILD_JKE_DEV_ANDROID("workspace.build.jke.dev.android"),
	WORKSPACE_BUILD_JKE_QA("workspace.build.jke.qa"),
	WORKSPACE_BUILD_BRM_CONTINUOUS("workspace.build.brm.continuous"),
	WORKSPACE_BUILD_EEM_CONTINUOUS("workspace.build.eem.continuous"),

	WORKSPACE_DEB("workspace.deb"),

	SNAPSHOT_BRM_FIRST("snapshot.brm.first"),
	SNAPSHOT_BRM_SECOND("snapshot.brm.second"),
	SNAPSHOT_BRM_THIRD("snapshot.brm.third"),
	SNAPSHOT_QA_MAINTENANCE_FIRST("snapshot.qa.maintenance.first"),

	/**
	 * Change sets use the three-argument constructor. CS_BUILD_INITIAL gets the name
	 * "Build-initial" and the id "<RTC_JKE_BANKING id>.cs.Build-initial". byId needs the full
	 * prefixed string, while byName takes only "Build-initial".
	 */
	CS_LOGIC_INITIAL(Project.RTC_JKE_BANKING, "cs", "Banking Logic-initial"),
	CS_BUILD_INITIAL(Project.RTC_JKE_BANKING, "cs", "Build-initial"),
	CS_CSHARP_INITIAL(Project.RTC_JKE_BANKING, "cs", "C# UI-initial"),
	CS_DB_INITIAL(Project.RTC_JKE_BANKING, "cs", "Database-initial"),
	CS_JAVAUI_INITIAL(Project.RTC_JKE_BANKING, "cs", "Java UI-initial"),
	CS_PREREQ_INITIAL(Project.RTC_JKE_BANKING, "cs", "Prerequisites-initial"),
	CS_WEBUI_INITIAL(Project.RTC_JKE_BANKING, "cs", "Web UI-initial"),
	CS_MOBILE_INITIAL(Project.RTC_JKE_BANKING, "cs", "Mobile-initial"),

	/**
	 * Names here differ only in their suffix. "div.alloc.percent" in this group and
	 * "alloc.div.percent" further down belong to separate constants, and byName matches only on
	 * exactly equal text.
	 */
	CS_LOGIC_DIV_ALLOC_PERCENT(Project.RTC_JKE_BANKING, "cs", "Banking Logic-div.alloc.percent"),
	CS_DB_DIV_ALLOC_PERCENT(Project.RTC_JKE_BANKING, "cs", "Database-div.alloc.percent"),
	CS_JAVAUI_DIV_ALLOC_PERCENT(Project.RTC_JKE_BANKING, "cs", "Java UI-div.alloc.percent"),
	CS_WEBUI_DIV_ALLOC_PERCENT(Project.RTC_JKE_BANKING, "cs", "Web UI-div.alloc.percent"),
	CS_CSHARP_DIV_ALLOC_PERCENT(Project.RTC_JKE_BANKING, "cs", "C# UI-div.alloc.percent"),

	CS_LOGIC_CONFIRM_RECEIPT(Project.RTC_JKE_BANKING, "cs", "Banking Logic-confirm.receipt"),
	CS_DB_CONFIRM_RECEIPT(Project.RTC_JKE_BANKING, "cs", "Database-confirm.receipt"),
	CS_JAVAUI_CONFIRM_RECEIPT(Project.RTC_JKE_BANKING, "cs", "Java UI-confirm.receipt"),
	CS_WEBUI_CONFIRM_RECEIPT(Project.RTC_JKE_BANKING, "cs", "Web UI-confirm.receipt"),
	CS_CSHARP_CONFIRM_RECEIPT(Project.RTC_JKE_BANKING, "cs", "C# UI-confirm.receipt"),

	CS_LOGIC_CHOOSE_ORG(Project.RTC_JKE_BANKING, "cs", "Banking Logic-choose.org"),
	CS_DB_CHOOSE_ORG(Project.RTC_JKE_BANKING, "cs", "Database-choose.org"),
	CS_JAVAUI_CHOOSE_ORG(Project.RTC_JKE_BANKING, "cs", "Java UI-choose.org"),
	CS_WEBUI_CHOOSE_ORG(Project.RTC_JKE_BANKING, "cs", "Web UI-choose.org"),
	CS_CSHARP_CHOOSE_ORG(Project.RTC_JKE_BANKING, "cs", "C# UI-choose.org"),

	CS_LOGIC_SUPPORT_ORG(Project.RTC_JKE_BANKING, "cs", "Banking Logic-support.org"),
	CS_DB_SUPPORT_ORG(Project.RTC_JKE_BANKING, "cs", "Database-support.org"),
	CS_JAVAUI_SUPPORT_ORG(Project.RTC_JKE_BANKING, "cs", "Java UI-support.org"),
	CS_WEBUI_SUPPORT_ORG(Project.RTC_JKE_BANKING, "cs", "Web UI-support.org"),
	CS_CSHARP_SUPPORT_ORG(Project.RTC_JKE_BANKING, "cs", "C# UI-support.org"),

	CS_LOGIC_ALLOC_DIV_PERCENT(Project.RTC_JKE_BANKING, "cs", "Banking Logic-alloc.div.percent"),
	CS_DB_ALLOC_DIV_PERCENT(Project.RTC_JKE_BANKING, "cs", "Database-alloc.div.percent"),
	CS_JAVAUI_ALLOC_DIV_PERCENT(Project.RTC_JKE_BANKING, "cs", "Java UI-alloc.div.percent"),
	CS_WEBUI_ALLOC_DIV_PERCENT(Project.RTC_JKE_BANKING, "cs", "Web UI-alloc.div.percent"),
	CS_CSHARP_ALLOC_DIV_PERCENT(Project.RTC_JKE_BANKING, "cs", "C# UI-alloc.div.percent"),

	/**
	 * This group has no C# UI entry, unlike the groups above.
	 */
	CS_LOGIC_REQ_MULTIPLE_DONATE(Project.RTC_JKE_BANKING, "cs", "Banking Logic-req.multiple.donate"),
	CS_DB_REQ_MULTIPLE_DONATE(Project.RTC_JKE_BANKING, "cs", "Database-req.multiple.donate"),
	CS_JAVAUI_REQ_MULTIPLE_DONATE(Project.RTC_JKE_BANKING, "cs", "Java UI-req.multiple.donate"),
	CS_WEBUI_REQ_MULTIPLE_DONATE(Project.RTC_JKE_BANKING, "cs", "Web UI-req.multiple.donate"),

	CS_LOGIC_FIX_MULTIPLE_DONATE(Project.RTC_JKE_BANKING, "cs", "Banking Logic-fix.multiple.donate"),
	CS_LOGIC_REGRESSION_WELCOME(Project.RTC_JKE_BANKING, "cs", "Banking Logic-regression.welcome"),
	CS_LOGIC_FIX_REGRESSION_WELCOME(Project.RTC_JKE_BANKING, "cs", "Banking Logic-fix.regression.welcome"),

	CS_JAVAUI_REQ_VISUAL_CHANGES(Project.RTC_JKE_BANKING, "cs", "Java UI-req.visual.changes"),

	CS_WEBUI_REQ_VISUAL_CHANGES(Project.RTC_JKE_BANKING, "cs", "Web UI-req.visual.changes"),
	;

	/**
	 * Both fields are set only in the constructors. For constants built from one string they hold
	 * the same value.
	 */
	private String id;
	private String name;

	private SourceControl(String id) {
		this.id = id;
		this.name = id;
	}

	/**
	 * Joins the parts with plain dots and no escaping, so the dots and spaces in the name stay as
	 * they are inside the id. The project must be non-null, because getId is called on it while
	 * the enum is initialized.
	 */
	private SourceControl(Project project, String qualifier, String name) {
		this.id = project.getId() + "." + qualifier + "." + name;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Retrieve the {@link SourceControl} enumeration entity with matching id
	 * @param id The id to search for
	 * @return {@link SourceControl} item with given id, or <code>null</code> if
	 *         none exists
	 */
	public static SourceControl byId(String id) {
		// Scans values() in order and returns the first constant whose id equals the argument. A
		// null argument matches nothing, because String.equals(null) is false.
		for (final SourceControl artifact : values()) {
			if (artifact.getId().equals(id)) {
				return artifact;
			}
		}
		return null;
	}

	/**
	 * Retrieve the {@link SourceControl} enumeration entity with matching name
	 * @param name The name to search for
	 * @return {@link SourceControl} item with given name, or <code>null</code>
	 *         if none exists
	 */
	public static SourceControl byName(String name) {
		// Same scan, on names. If several constants shared a name, the one declared first would be
		// returned. For constants built from one string this gives the same result as byId.
		for (final SourceControl artifact : values()) {
			if (artifact.getName().equals(name)) {
				return artifact;
			}
		}
		return null;
	}
}
