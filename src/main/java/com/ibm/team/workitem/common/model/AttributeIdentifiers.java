package com.ibm.team.workitem.common.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EStructuralFeature;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.workitem.common.internal.model.ModelPackage;

/**
 * The identifiers of the built-in work item attributes.
 */
public final class AttributeIdentifiers {

	/**
	 * The identifiers of the built-in attributes: the work item model's own properties but the
	 * list of its custom attributes, and when and by whom the item was last modified. Any other
	 * identifier names a custom attribute.
	 */
	public static final String[] ATTRIBUTES = builtInAttributes();

	private AttributeIdentifiers() {
	}

	private static String[] builtInAttributes() {
		EStructuralFeature customAttributes = ModelPackage.eINSTANCE.getWorkItem_CustomAttributes();
		List<String> result = new ArrayList<String>();
		for (EStructuralFeature feature : ModelPackage.eINSTANCE.getWorkItem().getEStructuralFeatures()) {
			if (feature != customAttributes)
				result.add(feature.getName());
		}
		result.add(IItem.MODIFIED_PROPERTY);
		result.add(IItem.MODIFIED_BY_PROPERTY);
		return result.toArray(new String[result.size()]);
	}
}
