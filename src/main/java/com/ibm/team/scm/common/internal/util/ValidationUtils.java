package com.ibm.team.scm.common.internal.util;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.internal.util.ItemUtil;

import java.nio.charset.Charset;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Checks of values against the limits that the item model sets on its properties.
 */
public class ValidationUtils {

	private static final Charset UTF_8 = Charset.forName("UTF-8"); //$NON-NLS-1$

	/**
	 * Shortens a string so that it fits the string property of the item type: the property holds
	 * at most {@link ItemUtil#getMaxSizeInBytes(EAttribute)} bytes of UTF-8. The cut is made
	 * between characters, never inside a surrogate pair.
	 * 
	 * @param itemType the item type
	 * @param propertyName the name of a string property of the item type
	 * @param value the value, may be <code>null</code>
	 * @return the value itself where it fits (or is <code>null</code>), else its longest prefix
	 *         that fits
	 * @throws IllegalArgumentException where the item type has no string property of that name
	 */
	public static String truncate(IItemType itemType, String propertyName, String value) {
		if (value == null) {
			return null;
		}
		long maxBytes = ItemUtil.getMaxSizeInBytes(getStringAttribute(itemType, propertyName));
		if (value.getBytes(UTF_8).length <= maxBytes) {
			return value;
		}
		int bytes = 0;
		int end = 0;
		while (end < value.length()) {
			int codePoint = value.codePointAt(end);
			int size = codePoint < 0x80 ? 1 : codePoint < 0x800 ? 2 : codePoint < 0x10000 ? 3 : 4;
			if (bytes + size > maxBytes) {
				break;
			}
			bytes += size;
			end += Character.charCount(codePoint);
		}
		return value.substring(0, end);
	}

	private static EAttribute getStringAttribute(IItemType itemType, String propertyName) {
		EClass eClass = ItemUtil.getEClass(itemType.getName(), itemType.getNamespaceURI());
		EStructuralFeature feature = eClass == null ? null : eClass.getEStructuralFeature(propertyName);
		if (!(feature instanceof EAttribute) || ((EAttribute) feature).getEAttributeType().getInstanceClass() != String.class) {
			throw new IllegalArgumentException("No string property " + propertyName + " in " //$NON-NLS-1$ //$NON-NLS-2$
					+ itemType.getNamespaceURI() + '#' + itemType.getName());
		}
		return (EAttribute) feature;
	}
}
