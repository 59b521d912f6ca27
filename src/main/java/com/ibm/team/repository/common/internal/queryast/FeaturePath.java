package com.ibm.team.repository.common.internal.queryast;

import com.ibm.team.repository.common.IItemType;
import java.util.List;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * A path of features from the query's root item type to a field or reference, as in "owner.name". The empty path is the root itself.
 */
public class FeaturePath extends FilterElement {

	public FeaturePath() {
		super();
	}

	public String getPath() {
		return (String) get("path"); //$NON-NLS-1$
	}

	public void setPath(String value) {
		set("path", value); //$NON-NLS-1$
	}

	public ElementType getKind() {
		return (ElementType) get("kind"); //$NON-NLS-1$
	}

	public void setKind(ElementType value) {
		set("kind", value); //$NON-NLS-1$
	}

	public IItemType getPathRootItemType() {
		return (IItemType) get("pathRootItemType"); //$NON-NLS-1$
	}

	public void setPathRootItemType(IItemType value) {
		set("pathRootItemType", value); //$NON-NLS-1$
	}

	public IItemType getItemType() {
		return (IItemType) get("itemType"); //$NON-NLS-1$
	}

	public void setItemType(IItemType value) {
		set("itemType", value); //$NON-NLS-1$
	}

	public List<IItemType> getAllItemTypes() {
		return (List<IItemType>) get("allItemTypes"); //$NON-NLS-1$
	}

	public void setAllItemTypes(List<IItemType> value) {
		set("allItemTypes", value); //$NON-NLS-1$
	}

	public boolean isMany() {
		return getBoolean("many"); //$NON-NLS-1$
	}

	public void setMany(boolean value) {
		set("many", Boolean.valueOf(value)); //$NON-NLS-1$
	}

	/**
	 * @return whether the path names a feature (is not the root itself)
	 */
	public boolean hasPath() {
		String p = getPath();
		return p != null && p.length() > 0;
	}

	/**
	 * @return the feature (attribute or reference) the path ends in, found from the EMF class
	 *         of the root item type, or null for the root itself or a path the classes do not
	 *         have
	 */
	public EStructuralFeature getEFeature() {
		if (!hasPath() || getPathRootItemType() == null) {
			return null;
		}
		EClass eClass = (EClass) getPathRootItemType().getAdapter(EClass.class);
		EStructuralFeature feature = null;
		for (String name : getPath().split("\\.")) { //$NON-NLS-1$
			if (eClass == null) {
				return null;
			}
			feature = eClass.getEStructuralFeature(name);
			if (feature == null) {
				return null;
			}
			eClass = feature instanceof EReference ? itemClassOf(((EReference) feature).getEReferenceType()) : null;
		}
		return feature;
	}

	/**
	 * @return the class of the items a reference to the given class reaches: for a handle class
	 *         (XHandle, or its facade XHandleFacade), the item class X of the same package
	 */
	private static EClass itemClassOf(EClass aType) {
		String name = aType.getName();
		if (name.endsWith("Facade")) { //$NON-NLS-1$
			name = name.substring(0, name.length() - "Facade".length()); //$NON-NLS-1$
		}
		if (name.endsWith("Handle") && aType.getEPackage() != null) { //$NON-NLS-1$
			EClassifier item = aType.getEPackage().getEClassifier(name.substring(0, name.length() - "Handle".length())); //$NON-NLS-1$
			if (item instanceof EClass) {
				return (EClass) item;
			}
		}
		return aType;
	}

	@Override
	public String toSelectionNameString() {
		return getPath();
	}
}
