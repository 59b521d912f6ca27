/*
 * Lists the work items of one project as constants, each pairing an id scoped to that project with
 * a display name taken from Messages. The constructor builds the id from the project's id and a
 * local key and keeps the name as given. getId and getName just return those stored values. Every
 * constant here is bound to RTC_JKE_BANKING, so all ids share that project's prefix. This enum has
 * no lookup from an id back to a constant.
 */
package com.ibm.team.calm.foundation.sample.money.constants;

import com.ibm.team.calm.foundation.sample.service.IArtifactIdentifier;
import com.ibm.team.repository.common.util.NLS;

/**
 * Enumeration for work items of the {@link Project} artifact.
 * 
 * @see Project
 */
public enum WorkItem implements IArtifactIdentifier<Object> {
	/**
	 * The local key in the second argument becomes the end of the id, so DEFECT_1 gets the id
	 * "<RTC_JKE_BANKING id>.defect.1".
	 */
	DEFECT_1(Project.RTC_JKE_BANKING, "defect.1", Messages.WorkItem_name_0), //$NON-NLS-1$
	DEFECT_2(Project.RTC_JKE_BANKING, "defect.2", Messages.WorkItem_name_1), //$NON-NLS-1$
	DEFECT_3(Project.RTC_JKE_BANKING, "defect.3", Messages.WorkItem_name_2), //$NON-NLS-1$
	TASK_1(Project.RTC_JKE_BANKING, "task.1", Messages.WorkItem_name_3), //$NON-NLS-1$
	TASK_3(Project.RTC_JKE_BANKING, "task.3", Messages.WorkItem_name_4), //$NON-NLS-1$
	TASK_5(Project.RTC_JKE_BANKING, "task.5", Messages.WorkItem_name_5), //$NON-NLS-1$
	TASK_6(Project.RTC_JKE_BANKING, "task.6", Messages.WorkItem_name_6), //$NON-NLS-1$
	TASK_9(Project.RTC_JKE_BANKING, "task.9", Messages.WorkItem_name_7), //$NON-NLS-1$
	TASK_10(Project.RTC_JKE_BANKING, "task.10", Messages.WorkItem_name_8), //$NON-NLS-1$
	TASK_13(Project.RTC_JKE_BANKING, "task.13", Messages.WorkItem_name_9), //$NON-NLS-1$
	TASK_14(Project.RTC_JKE_BANKING, "task.14", Messages.WorkItem_name_10), //$NON-NLS-1$
	TASK_15(Project.RTC_JKE_BANKING, "task.15", Messages.WorkItem_name_11), //$NON-NLS-1$
	TASK_17(Project.RTC_JKE_BANKING, "task.17", Messages.WorkItem_name_12), //$NON-NLS-1$
	TASK_18(Project.RTC_JKE_BANKING, "task.18", Messages.WorkItem_name_13), //$NON-NLS-1$
	TASK_19(Project.RTC_JKE_BANKING, "task.19", Messages.WorkItem_name_14), //$NON-NLS-1$
	TASK_20(Project.RTC_JKE_BANKING, "task.20", Messages.WorkItem_name_15), //$NON-NLS-1$
	TASK_21(Project.RTC_JKE_BANKING, "task.21", Messages.WorkItem_name_16), //$NON-NLS-1$
	STORY_1(Project.RTC_JKE_BANKING, "story.1", Messages.WorkItem_name_17), //$NON-NLS-1$
	STORY_2(Project.RTC_JKE_BANKING, "story.2", Messages.WorkItem_name_18), //$NON-NLS-1$
	/**
	 * Message keys do not follow declaration order: STORY_3 takes WorkItem_name_39, while its
	 * neighbours take _18 and _20. To change a name, find it by its key, not by its position.
	 */
	STORY_3(Project.RTC_JKE_BANKING, "story.3", Messages.WorkItem_name_39), //$NON-NLS-1$
	STORY_4(Project.RTC_JKE_BANKING, "story.4", Messages.WorkItem_name_20), //$NON-NLS-1$
	STORY_5(Project.RTC_JKE_BANKING, "story.5", Messages.WorkItem_name_21), //$NON-NLS-1$
	STORY_6(Project.RTC_JKE_BANKING, "story.6", Messages.WorkItem_name_22), //$NON-NLS-1$
	STORY_7(Project.RTC_JKE_BANKING, "story.7", Messages.WorkItem_name_23), //$NON-NLS-1$
	STORY_9(Project.RTC_JKE_BANKING, "story.9", Messages.WorkItem_name_24), //$NON-NLS-1$
	STORY_10(Project.RTC_JKE_BANKING, "story.10", Messages.WorkItem_name_25), //$NON-NLS-1$
	STORY_13(Project.RTC_JKE_BANKING, "story.13", Messages.WorkItem_name_26), //$NON-NLS-1$
	STORY_14(Project.RTC_JKE_BANKING, "story.14", Messages.WorkItem_name_27), //$NON-NLS-1$
	STORY_15(Project.RTC_JKE_BANKING, "story.15", Messages.WorkItem_name_28), //$NON-NLS-1$
	STORY_16(Project.RTC_JKE_BANKING, "story.16", Messages.WorkItem_name_29), //$NON-NLS-1$
	STORY_17(Project.RTC_JKE_BANKING, "story.17", Messages.WorkItem_name_30), //$NON-NLS-1$
	STORY_18(Project.RTC_JKE_BANKING, "story.18", Messages.WorkItem_name_31), //$NON-NLS-1$
	STORY_19(Project.RTC_JKE_BANKING, "story.19", Messages.WorkItem_name_32), //$NON-NLS-1$
	STORY_20(Project.RTC_JKE_BANKING, "story.20", Messages.WorkItem_name_33), //$NON-NLS-1$
	STORY_21(Project.RTC_JKE_BANKING, "story.21", Messages.WorkItem_name_34), //$NON-NLS-1$
	/**
	 * TASK_31 sits among the stories and uses WorkItem_name_53. Its place in the list affects only
	 * the order of values(), not its id.
	 */
	TASK_31(Project.RTC_JKE_BANKING, "task.31", Messages.WorkItem_name_53), //$NON-NLS-1$
	STORY_22(Project.RTC_JKE_BANKING, "story.22", Messages.WorkItem_name_35), //$NON-NLS-1$
	STORY_23(Project.RTC_JKE_BANKING, "story.23", Messages.WorkItem_name_36), //$NON-NLS-1$
	
	/**
	 * Sprint items use the "tbi" key, so their ids end in tbi.1 and tbi.2.
	 */
	TBI_SPRINT_1(Project.RTC_JKE_BANKING, "tbi.1", Messages.WorkItem_name_37), //$NON-NLS-1$
	TBI_SPRINT_2(Project.RTC_JKE_BANKING, "tbi.2", Messages.WorkItem_name_38), //$NON-NLS-1$
	
	TASK_22(Project.RTC_JKE_BANKING, "task.22", Messages.WorkItem_name_41), //$NON-NLS-1$
	TASK_23(Project.RTC_JKE_BANKING, "task.23", Messages.WorkItem_name_43), //$NON-NLS-1$
	
	STORY_24(Project.RTC_JKE_BANKING, "story.24", Messages.WorkItem_name_40), //$NON-NLS-1$
	STORY_25(Project.RTC_JKE_BANKING, "story.25", Messages.WorkItem_name_42), //$NON-NLS-1$
	
	TASK_24(Project.RTC_JKE_BANKING, "task.24", Messages.WorkItem_name_44), //$NON-NLS-1$
	TASK_25(Project.RTC_JKE_BANKING, "task.25", Messages.WorkItem_name_45), //$NON-NLS-1$
	
	TASK_26(Project.RTC_JKE_BANKING, "task.26", Messages.WorkItem_name_46), //$NON-NLS-1$
	
	STORY_26(Project.RTC_JKE_BANKING, "story.26", Messages.WorkItem_name_47), //$NON-NLS-1$
	
	TASK_27(Project.RTC_JKE_BANKING, "task.27", Messages.WorkItem_name_48), //$NON-NLS-1$
	TASK_28(Project.RTC_JKE_BANKING, "task.28", Messages.WorkItem_name_49), //$NON-NLS-1$
	
	STORY_27(Project.RTC_JKE_BANKING, "story.27", Messages.WorkItem_name_50), //$NON-NLS-1$
	
	TASK_29(Project.RTC_JKE_BANKING, "task.29", Messages.WorkItem_name_51), //$NON-NLS-1$
	TASK_30(Project.RTC_JKE_BANKING, "task.30", Messages.WorkItem_name_52), //$NON-NLS-1$
	
	STORY_28(Project.RTC_JKE_BANKING, "story.28", Messages.WorkItem_name_54), //$NON-NLS-1$
	;

	/**
	 * Both fields are assigned only in the constructor and are read back unchanged by the getters.
	 */
	private String fId;
	private String fName;

	private WorkItem(final Project project, final String id, final String name) {
		// NLS.bind puts the project id in place of {0} and the local key in place of {1}, joined
		// by one dot. The project must be non-null or the enum fails to initialize.
		fId = NLS.bind("{0}.{1}", project.getId(), id);
		// The name is stored as passed, so getName returns the value the Messages field had when
		// the enum was first loaded.
		fName = name;
	}

	@Override
	public String getId() {
		return fId;
	}

	/**
	 * @return The name of the work item.
	 */
	public String getName() {
		return fName;
	}
}
