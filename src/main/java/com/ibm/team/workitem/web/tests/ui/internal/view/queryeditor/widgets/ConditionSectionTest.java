package com.ibm.team.workitem.web.tests.ui.internal.view.queryeditor.widgets;

import com.ibm.jdojo.junit.JDojoTestCase;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.workitem.web.ui.internal.view.queryeditor.ConditionSection;

public class ConditionSectionTest extends JDojoTestCase {

	/**
	 * The mock parent carries only projectAreaItemId, so this passes only if the section takes its
	 * id from that field of the parent.
	 */
	public void testProjectItemIdIsSetCorrectlyIfSpecifiedInArgs() throws Exception {
		// Setup the args
		String projectItemId = "Test id";
		ConditionSection.ConditionSectionParams sectionParms = new ConditionSection.ConditionSectionParams();
		sectionParms.parent = new MockParent(projectItemId);

		// Create the section
		ConditionSection section = new ConditionSection(sectionParms);

		// Ensure that the section's projectAreaItemId is correct
		assertEquals(projectItemId, section.getProjectAreaItemId());
	}

	public void testProjectItemIdIsSetToNullIfNotSpecifiedInArgs() throws Exception {
		// Setup the args
		ConditionSection.ConditionSectionParams sectionParms = new ConditionSection.ConditionSectionParams();
		// A parent exists but has no id, and the section must hand back null rather than fail.
		sectionParms.parent = new MockParent(null);

		// Create the section
		ConditionSection section = new ConditionSection(sectionParms);

		// Ensure that the section's projectAreaItemId is null
		assertNull(section.getProjectAreaItemId());
	}

	/**
	 * Parent is left at whatever default the params give it. The next test assigns null
	 * explicitly.
	 */
	public void testProjectItemIdIsSetToNullIfNoParentExists() throws Exception {
		// Setup the args
		ConditionSection.ConditionSectionParams sectionParms = new ConditionSection.ConditionSectionParams();

		// Create the section
		ConditionSection section = new ConditionSection(sectionParms);

		// Ensure that the section's projectAreaItemId is null
		assertNull(section.getProjectAreaItemId());
	}

	public void testProjectItemIdIsSetToNullIfParentSpecifiedAsNullInArgs() throws Exception {
		// Setup the args
		ConditionSection.ConditionSectionParams sectionParms = new ConditionSection.ConditionSectionParams();
		sectionParms.parent = null;

		// Create the section
		ConditionSection section = new ConditionSection(sectionParms);

		// Ensure that the section's projectAreaItemId is null
		assertNull(section.getProjectAreaItemId());
	}

	/**
	 * This mock parent will be passed into the ConditionSection constructor via the
	 * ConditionSectionParams
	 */
	private static class MockParent extends DojoObject {
		/**
		 * Renaming this field breaks the first test, because the section is expected to read the
		 * id from it.
		 */
		public String projectAreaItemId;

		MockParent(String mockProjectAreaItemId) {
			this.projectAreaItemId = mockProjectAreaItemId;
		}
	}
}
