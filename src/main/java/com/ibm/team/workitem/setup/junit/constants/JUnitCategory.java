/*
 * Describes a two-level category tree, with one root and three children, and matches repository
 * categories by the internal form of their id path.
 */
package com.ibm.team.workitem.setup.junit.constants;

import com.ibm.team.foundation.setup.client.repository.IPredefinedArtifact;
import com.ibm.team.workitem.common.model.ICategory;

public enum JUnitCategory implements IPredefinedArtifact<ICategory> {

	JUnit("JUnit", null),
	
	Framework("Framework", JUnit),
	Doc("Doc", JUnit),
	Tests("Tests", JUnit);

	private final String fName;
	private final String fPath;
	private final String fVariableName;

	private JUnitCategory(String name, JUnitCategory parentCategory) {
		fName = name;
		fVariableName = name();
		// Each constant's path builds on its parent's path, which is already set because enum
		// constants initialize in declaration order. Tests gets "JUnit/Tests", and isInstance then
		// expects "/Unassigned/JUnit/Tests/".
		fPath = (parentCategory != null ? parentCategory.fPath + '/' : "") + name;
	}

	public String getName() {
		return fName;
	}

	public Class<ICategory> getResolvedType() {
		return ICategory.class;
	}

	public boolean isInstance(ICategory item) {
		return item.getCategoryId().getInternalRepresentation().equals("/Unassigned/" + fPath + '/');
	}

	public String getVariableName() {
        return fVariableName;
    }
}
