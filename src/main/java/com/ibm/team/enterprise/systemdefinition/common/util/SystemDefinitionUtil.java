package com.ibm.team.enterprise.systemdefinition.common.util;

import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiSearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiTranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosTranslator;
import com.ibm.team.repository.common.IItemType;

/**
 * Helpers for the item types of system definitions.
 */
public class SystemDefinitionUtil {

	/**
	 * Each platform item type with the generic item type it specializes, as the model interfaces
	 * extend each other.
	 */
	private static final IItemType[][] SUPER_TYPES = new IItemType[][] {
		{ IDataSetDefinition.ITEM_TYPE, IResourceDefinition.ITEM_TYPE },
		{ IIBMiResourceDefinition.ITEM_TYPE, IResourceDefinition.ITEM_TYPE },
		{ IZosLanguageDefinition.ITEM_TYPE, ILanguageDefinition.ITEM_TYPE },
		{ IIBMiLanguageDefinition.ITEM_TYPE, ILanguageDefinition.ITEM_TYPE },
		{ IZosTranslator.ITEM_TYPE, ITranslator.ITEM_TYPE },
		{ IIBMiTranslator.ITEM_TYPE, ITranslator.ITEM_TYPE },
		{ IIBMiSearchPath.ITEM_TYPE, ISearchPath.ITEM_TYPE },
	};

	/**
	 * The namespace of the item types of the system definition model.
	 */
	private static final String SYSTEM_DEFINITION_NAMESPACE = "com.ibm.team.enterprise.systemdefinition"; //$NON-NLS-1$

	private SystemDefinitionUtil() {
	}

	/**
	 * @param type an item type, or null.
	 * @param ofType an item type, or null.
	 * @return true when type is ofType or a platform type that specializes it, such as the z/OS
	 *         language definition type for the language definition type; false when either is
	 *         null.
	 */
	public static boolean isTypeOf(IItemType type, IItemType ofType) {
		IItemType current = type;
		while (current != null) {
			if (sameType(current, ofType)) {
				return true;
			}
			current = superType(current);
		}
		return false;
	}

	private static IItemType superType(IItemType type) {
		for (IItemType[] pair : SUPER_TYPES) {
			if (sameType(pair[0], type)) {
				return pair[1];
			}
		}
		return null;
	}

	/**
	 * @param name the name of a system definition item type, such as ResourceDefinition.
	 * @return the item type of that name in the system definition model, or null where the model
	 *         has none.
	 */
	public static IItemType getTypeFromName(String name) {
		return IItemType.IRegistry.INSTANCE.getItemType(name, SYSTEM_DEFINITION_NAMESPACE);
	}

	/**
	 * A type whose model is not registered is null, and is the same as no type.
	 */
	private static boolean sameType(IItemType a, IItemType b) {
		if (a == null || b == null) {
			return false;
		}
		return a.getName().equals(b.getName()) && a.getNamespaceURI().equals(b.getNamespaceURI());
	}
}
