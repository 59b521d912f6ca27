/*
 * Defines the scenario's work items, each built from a project, a local id and a display name
 * taken from Messages. The constructor qualifies the local id with the project's id through
 * NLS.bind, so getId returns a project-scoped identifier while getName returns the message string
 * unchanged. Every entry declared here uses the same project constant, and both values are fixed
 * once the enum is initialised.
 */
package com.ibm.team.calm.foundation.sample.lpa.money.constants;

import com.ibm.team.calm.foundation.sample.money.constants.Messages;
import com.ibm.team.lpa.sample.sdk.service.IArtifactIdentifier;
import com.ibm.team.repository.common.util.NLS;

/**
 * Work item IDs / names of currently defined work items by the scenario.
 */
public enum WorkItem implements IArtifactIdentifier<Object> {
	/**
	 * Local ids repeat the constant's kind and number, such as task.5 for TASK_5; numbers skip
	 * values, so a suffix is not a position in the list. Message keys do not follow declaration
	 * order either: STORY_3 uses WorkItem_name_39 and TASK_31 uses WorkItem_name_53, so pick a new
	 * entry's key by checking which keys are already taken rather than by its position.
	 */
	DEFECT_1(Project.RTC_JKE_BANKING, "defect.1", Messages.WorkItem_name_0),
	DEFECT_2(Project.RTC_JKE_BANKING, "defect.2", Messages.WorkItem_name_1),
	DEFECT_3(Project.RTC_JKE_BANKING, "defect.3", Messages.WorkItem_name_2),
	TASK_1(Project.RTC_JKE_BANKING, "task.1", Messages.WorkItem_name_3),
	TASK_3(Project.RTC_JKE_BANKING, "task.3", Messages.WorkItem_name_4),
	TASK_5(Project.RTC_JKE_BANKING, "task.5", Messages.WorkItem_name_5),
	TASK_6(Project.RTC_JKE_BANKING, "task.6", Messages.WorkItem_name_6),
	TASK_9(Project.RTC_JKE_BANKING, "task.9", Messages.WorkItem_name_7),
	TASK_10(Project.RTC_JKE_BANKING, "task.10", Messages.WorkItem_name_8),
	TASK_13(Project.RTC_JKE_BANKING, "task.13", Messages.WorkItem_name_9),
	TASK_14(Project.RTC_JKE_BANKING, "task.14", Messages.WorkItem_name_10),
	TASK_15(Project.RTC_JKE_BANKING, "task.15", Messages.WorkItem_name_11),
	TASK_17(Project.RTC_JKE_BANKING, "task.17", Messages.WorkItem_name_12),
	TASK_18(Project.RTC_JKE_BANKING, "task.18", Messages.WorkItem_name_13),
	TASK_19(Project.RTC_JKE_BANKING, "task.19", Messages.WorkItem_name_14),
	TASK_20(Project.RTC_JKE_BANKING, "task.20", Messages.WorkItem_name_15),
	TASK_21(Project.RTC_JKE_BANKING, "task.21", Messages.WorkItem_name_16),
	STORY_1(Project.RTC_JKE_BANKING, "story.1", Messages.WorkItem_name_17),
	STORY_2(Project.RTC_JKE_BANKING, "story.2", Messages.WorkItem_name_18),
	STORY_3(Project.RTC_JKE_BANKING, "story.3", Messages.WorkItem_name_39),
	STORY_4(Project.RTC_JKE_BANKING, "story.4", Messages.WorkItem_name_20),
	STORY_5(Project.RTC_JKE_BANKING, "story.5", Messages.WorkItem_name_21),
	STORY_6(Project.RTC_JKE_BANKING, "story.6", Messages.WorkItem_name_22),
	STORY_7(Project.RTC_JKE_BANKING, "story.7", Messages.WorkItem_name_23),
	STORY_9(Project.RTC_JKE_BANKING, "story.9", Messages.WorkItem_name_24),
	STORY_10(Project.RTC_JKE_BANKING, "story.10", Messages.WorkItem_name_25),
	STORY_13(Project.RTC_JKE_BANKING, "story.13", Messages.WorkItem_name_26),
	STORY_14(Project.RTC_JKE_BANKING, "story.14", Messages.WorkItem_name_27),
	STORY_15(Project.RTC_JKE_BANKING, "story.15", Messages.WorkItem_name_28),
	STORY_16(Project.RTC_JKE_BANKING, "story.16", Messages.WorkItem_name_29),
	STORY_17(Project.RTC_JKE_BANKING, "story.17", Messages.WorkItem_name_30),
	STORY_18(Project.RTC_JKE_BANKING, "story.18", Messages.WorkItem_name_31),
	STORY_19(Project.RTC_JKE_BANKING, "story.19", Messages.WorkItem_name_32),
	STORY_20(Project.RTC_JKE_BANKING, "story.20", Messages.WorkItem_name_33),
	STORY_21(Project.RTC_JKE_BANKING, "story.21", Messages.WorkItem_name_34),
	TASK_31(Project.RTC_JKE_BANKING, "task.31", Messages.WorkItem_name_53),
	STORY_22(Project.RTC_JKE_BANKING, "story.22", Messages.WorkItem_name_35),
	STORY_23(Project.RTC_JKE_BANKING, "story.23", Messages.WorkItem_name_36),
	TBI_SPRINT_1(Project.RTC_JKE_BANKING, "tbi.1", Messages.WorkItem_name_37),
	TBI_SPRINT_2(Project.RTC_JKE_BANKING, "tbi.2", Messages.WorkItem_name_38),
	TASK_22(Project.RTC_JKE_BANKING, "task.22", Messages.WorkItem_name_41),
	TASK_23(Project.RTC_JKE_BANKING, "task.23", Messages.WorkItem_name_43),
	STORY_24(Project.RTC_JKE_BANKING, "story.24", Messages.WorkItem_name_40),
	STORY_25(Project.RTC_JKE_BANKING, "story.25", Messages.WorkItem_name_42),
	TASK_24(Project.RTC_JKE_BANKING, "task.24", Messages.WorkItem_name_44),
	TASK_25(Project.RTC_JKE_BANKING, "task.25", Messages.WorkItem_name_45),
	TASK_26(Project.RTC_JKE_BANKING, "task.26", Messages.WorkItem_name_46),
	STORY_26(Project.RTC_JKE_BANKING, "story.26", Messages.WorkItem_name_47),
	TASK_27(Project.RTC_JKE_BANKING, "task.27", Messages.WorkItem_name_48),
	TASK_28(Project.RTC_JKE_BANKING, "task.28", Messages.WorkItem_name_49),
	STORY_27(Project.RTC_JKE_BANKING, "story.27", Messages.WorkItem_name_50),
	TASK_29(Project.RTC_JKE_BANKING, "task.29", Messages.WorkItem_name_51),
	TASK_30(Project.RTC_JKE_BANKING, "task.30", Messages.WorkItem_name_52),
	STORY_28(Project.RTC_JKE_BANKING, "story.28", Messages.WorkItem_name_54),
	;
	
	/**
	 * Project-qualified identifier produced in the constructor, not the bare local id passed in.
	 */
	private String fId;
	/**
	 * Display name stored exactly as passed in; no binding or formatting is applied to it.
	 */
	private String fName;
	
	private WorkItem(Project project, String id, String name) {
		// The pattern {0}.{1} is bound with the project's id and an array holding the local id;
		// the trailing marker flags the pattern literal as not needing translation.
		this.fId = NLS.bind("{0}.{1}", project.getId(), new Object[] { id }); //$NON-NLS-1$
		this.fName = name;
	}

	@Override
	public String getId() {
		return this.fId;
	}
	
	/**
	 * Returns the Messages value chosen at declaration, a human-readable label kept separate from
	 * the identifier returned by getId.
	 */
	public String getName() {
		return this.fName;
	}
}
