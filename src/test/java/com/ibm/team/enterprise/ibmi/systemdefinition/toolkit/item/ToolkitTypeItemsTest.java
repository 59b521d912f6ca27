package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.team.build.extensions.common.IBuildExtensionsTypeItemI;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.DependencyType;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.ResourceNameRule;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Test;

/**
 * Registers the toolkit's type items with Ant as a build definition would, and lets Ant configure
 * the elements of a build file through them.
 */
public class ToolkitTypeItemsTest {

	private static Project configure(String elements) throws Exception {
		Project project = new Project();
		project.init();
		IBuildExtensionsTypeItemI[] items = { new ResDefNameRuleItem(), new TranslatorNameRuleItem(), new DependencyTypeItem() };
		for (IBuildExtensionsTypeItemI item : items) {
			project.addDataTypeDefinition(item.getName(), item.getItemClass());
		}
		File buildFile = File.createTempFile("toolkit", ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			Files.write(buildFile.toPath(), ("<project name=\"t\">" + elements + "</project>").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
			ProjectHelper.configureProject(project, buildFile);
		} finally {
			buildFile.delete();
		}
		return project;
	}

	@Test
	public void buildFileElementsConfigureTheirTypes() throws Exception {
		Project project = configure("<resdefnamerule id=\"r\" match=\"^PAY.*\"/>" //$NON-NLS-1$
				+ "<translatorNameRule id=\"t\" match=\"COB\"/>" //$NON-NLS-1$
				+ "<dependencyType id=\"d\" name=\"COPY\" translators=\"\"/>" //$NON-NLS-1$
				+ "<dependencyType id=\"n\" name=\"INCLUDE\"/>"); //$NON-NLS-1$

		assertEquals("^PAY.*", ((ResourceNameRule) project.getReference("r")).getMatch()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("COB", ((ResourceNameRule) project.getReference("t")).getMatch()); //$NON-NLS-1$ //$NON-NLS-2$
		// The language definition task tells an empty translators attribute from a missing one.
		assertEquals("", ((DependencyType) project.getReference("d")).getTranslators()); //$NON-NLS-1$ //$NON-NLS-2$
		assertNull(((DependencyType) project.getReference("n")).getTranslators()); //$NON-NLS-1$
	}
}
