/*
 * Defines a fixed enumeration of twenty-two code pages on EMF's AbstractEnumerator, each carrying
 * an int value, a lower-case name such as "ibm037" and a literal such as "IBM-037". get(String)
 * matches the literal, getByName matches the name and get(int) matches the value, and each returns
 * null when nothing matches. The list helpers put a null entry and an empty label first, keeping
 * the value list and the label list aligned by index.
 */
package com.ibm.team.enterprise.internal.common.common.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class CodePage extends AbstractEnumerator {

	/**
	 * Values run from 0 to 21 with no gaps, in the same order as VALUES_ARRAY, so each constant is
	 * also the index of its instance in that array and in VALUES.
	 */
	public static final int IBM037 = 0;
	
	public static final int IBM1140 = 1;
	
	public static final int IBM1047 = 2;
	
	public static final int IBM924 = 3;
	
	public static final int IBM500 = 4;
	
	public static final int IBM1148 = 5;
	
	public static final int IBM273 = 6;
	
	public static final int IBM1141 = 7;
	
	public static final int IBM277 = 8;
	
	public static final int IBM1142 = 9;
	
	public static final int IBM278 = 10;
	
	public static final int IBM1143 = 11;
	
	public static final int IBM280 = 12;
	
	public static final int IBM1144 = 13;
	
	public static final int IBM284 = 14;
	
	public static final int IBM1145 = 15;
	
	public static final int IBM285 = 16;
	
	public static final int IBM1146 = 17;
	
	public static final int IBM297 = 18;
	
	public static final int IBM1147 = 19;
	
	public static final int IBM871 = 20;
	
	public static final int IBM1149 = 21;
	

	/**
	 * The constructor is private, so these twenty-two objects are the only CodePage instances and
	 * can be compared with == as well as equals.
	 */
	public static final CodePage IBM037_LITERAL = new CodePage(IBM037, "ibm037", "IBM-037"); //$NON-NLS-1$ //$NON-NLS-2$
	
	public static final CodePage IBM1140_LITERAL = new CodePage(IBM1140, "ibm1140", "IBM-1140"); //$NON-NLS-1$ //$NON-NLS-2$
	
	public static final CodePage IBM1047_LITERAL = new CodePage(IBM1047, "ibm1047", "IBM-1047"); //$NON-NLS-1$ //$NON-NLS-2$
	
	public static final CodePage IBM924_LITERAL = new CodePage(IBM924, "ibm924", "IBM-924"); //$NON-NLS-1$ //$NON-NLS-2$
	
	public static final CodePage IBM500_LITERAL = new CodePage(IBM500, "ibm500", "IBM-500"); //$NON-NLS-1$ //$NON-NLS-2$
	
	public static final CodePage IBM1148_LITERAL = new CodePage(IBM1148, "ibm1148", "IBM-1148"); //$NON-NLS-1$ //$NON-NLS-2$
	
	public static final CodePage IBM273_LITERAL = new CodePage(IBM273, "ibm273", "IBM-273"); //$NON-NLS-1$ //$NON-NLS-2$
	
	public static final CodePage IBM1141_LITERAL = new CodePage(IBM1141, "ibm1141", "IBM-1141"); //$NON-NLS-1$ //$NON-NLS-2$
	
	public static final CodePage IBM277_LITERAL = new CodePage(IBM277, "ibm277", "IBM-277"); //$NON-NLS-1$ //$NON-NLS-2$
	
	public static final CodePage IBM1142_LITERAL = new CodePage(IBM1142, "ibm1142", "IBM-1142"); //$NON-NLS-1$ //$NON-NLS-2$
	
	public static final CodePage IBM278_LITERAL = new CodePage(IBM278, "ibm278", "IBM-278"); //$NON-NLS-1$ //$NON-NLS-2$
	
	public static final CodePage IBM1143_LITERAL = new CodePage(IBM1143, "ibm1143", "IBM-1143"); //$NON-NLS-1$ //$NON-NLS-2$
	
	public static final CodePage IBM280_LITERAL = new CodePage(IBM280, "ibm280", "IBM-280"); //$NON-NLS-1$ //$NON-NLS-2$
	
	public static final CodePage IBM1144_LITERAL = new CodePage(IBM1144, "ibm1144", "IBM-1144"); //$NON-NLS-1$ //$NON-NLS-2$
	
	public static final CodePage IBM284_LITERAL = new CodePage(IBM284, "ibm284", "IBM-284"); //$NON-NLS-1$ //$NON-NLS-2$
	
	public static final CodePage IBM1145_LITERAL = new CodePage(IBM1145, "ibm1145", "IBM-1145"); //$NON-NLS-1$ //$NON-NLS-2$
	
	public static final CodePage IBM285_LITERAL = new CodePage(IBM285, "ibm285", "IBM-285"); //$NON-NLS-1$ //$NON-NLS-2$
	
	public static final CodePage IBM1146_LITERAL = new CodePage(IBM1146, "ibm1146", "IBM-1146"); //$NON-NLS-1$ //$NON-NLS-2$
	
	public static final CodePage IBM297_LITERAL = new CodePage(IBM297, "ibm297", "IBM-297"); //$NON-NLS-1$ //$NON-NLS-2$
	
	public static final CodePage IBM1147_LITERAL = new CodePage(IBM1147, "ibm1147", "IBM-1147"); //$NON-NLS-1$ //$NON-NLS-2$
	
	public static final CodePage IBM871_LITERAL = new CodePage(IBM871, "ibm871", "IBM-871"); //$NON-NLS-1$ //$NON-NLS-2$
	
	public static final CodePage IBM1149_LITERAL = new CodePage(IBM1149, "ibm1149", "IBM-1149"); //$NON-NLS-1$ //$NON-NLS-2$
	

	/**
	 * Backs values(), VALUES and every lookup loop; its order is the value order, so
	 * VALUES_ARRAY[5] is IBM1148_LITERAL, whose value is 5.
	 */
	private static final CodePage[] VALUES_ARRAY =
		new CodePage[] {
			IBM037_LITERAL,
			IBM1140_LITERAL,
			IBM1047_LITERAL,
			IBM924_LITERAL,
			IBM500_LITERAL,
			IBM1148_LITERAL,
			IBM273_LITERAL,
			IBM1141_LITERAL,
			IBM277_LITERAL,
			IBM1142_LITERAL,
			IBM278_LITERAL,
			IBM1143_LITERAL,
			IBM280_LITERAL,
			IBM1144_LITERAL,
			IBM284_LITERAL,
			IBM1145_LITERAL,
			IBM285_LITERAL,
			IBM1146_LITERAL,
			IBM297_LITERAL,
			IBM1147_LITERAL,
			IBM871_LITERAL,
			IBM1149_LITERAL,
		};

	public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));


	/**
	 * Scans linearly and compares each entry's toString(), which AbstractEnumerator returns as the
	 * literal: get("IBM-1047") gives IBM1047_LITERAL, while get("ibm1047") and get(null) give
	 * null.
	 */
	public static CodePage get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			CodePage result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * The same scan on the name: getByName("ibm1047") gives IBM1047_LITERAL and
	 * getByName("IBM-1047") gives null.
	 */
	public static CodePage getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			CodePage result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}


	/**
	 * Any value outside 0 to 21, such as 22 or -1, falls through the switch and returns null
	 * rather than throwing.
	 */
	public static CodePage get(int value) {
		switch (value) {
			case IBM037: return IBM037_LITERAL;
			case IBM1140: return IBM1140_LITERAL;
			case IBM1047: return IBM1047_LITERAL;
			case IBM924: return IBM924_LITERAL;
			case IBM500: return IBM500_LITERAL;
			case IBM1148: return IBM1148_LITERAL;
			case IBM273: return IBM273_LITERAL;
			case IBM1141: return IBM1141_LITERAL;
			case IBM277: return IBM277_LITERAL;
			case IBM1142: return IBM1142_LITERAL;
			case IBM278: return IBM278_LITERAL;
			case IBM1143: return IBM1143_LITERAL;
			case IBM280: return IBM280_LITERAL;
			case IBM1144: return IBM1144_LITERAL;
			case IBM284: return IBM284_LITERAL;
			case IBM1145: return IBM1145_LITERAL;
			case IBM285: return IBM285_LITERAL;
			case IBM1146: return IBM1146_LITERAL;
			case IBM297: return IBM297_LITERAL;
			case IBM1147: return IBM1147_LITERAL;
			case IBM871: return IBM871_LITERAL;
			case IBM1149: return IBM1149_LITERAL;
		}
		return null;	
	}

	private CodePage(int value, String name, String literal) {
		super(value, name, literal);
	}


	// null first, followed by all code pages
	private static List<CodePage> ValueList = new ArrayList<CodePage>() {
		private static final long serialVersionUID = 1L;
		{
			// The leading null shifts every position by one: getIndex(null) is 0,
			// getIndex(IBM037_LITERAL) is 1 and getIndex(IBM1149_LITERAL) is 22, for 23 entries in
			// all.
			add(null);
			// values() must already return the filled array while this initializer runs; it does
			// because VALUES_ARRAY is declared above, and moving these lists before it would make
			// this loop throw NullPointerException.
			for (CodePage z : values())
				add(z);
		}
	};

	// empty label first, followed by the literals of all code pages
	private static List<String> LabelList = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
		{
			// The empty label at position 0 pairs with the null in ValueList, so the lists stay
			// aligned: getLabels()[3] is "IBM-1047" and getArray()[3] is IBM1047_LITERAL.
			add("");//$NON-NLS-1$
			for (CodePage z : values())
				add(z.getLiteral());
		}
	};

	/**
	 * Returns the shared static list itself, not a copy, so getArray, getIndex and every caller
	 * read the same instance.
	 */
	public static final List<CodePage> getList() {
		return ValueList;
	}

	/**
	 * Builds a new array on each call, sized to the list, with null as element 0.
	 */
	public static final CodePage[] getArray() {
		return ValueList.toArray(new CodePage[ValueList.size()]);
	}

	/**
	 * indexOf uses equals, so a null argument returns 0, the slot of the leading null, not -1.
	 */
	public static final int getIndex(CodePage item) {
		return ValueList.indexOf(item);
	}

	public static final String[] getLabels() {
		return LabelList.toArray(new String[LabelList.size()]);
	}

	/**
	 * Checks names only: isValid("ibm924") is true but isValid("IBM-924") is false, and null
	 * returns false because it only reaches equals as the argument.
	 */
	public static final boolean isValid(String s) {
		for (CodePage item : values())
			if (item.getName().equals(s))
				return true;
		return false;
	}

	public static final String toString(CodePage item) {
		return toString(item, null);
	}

	/**
	 * toString(null, "none") returns "none", while toString(IBM500_LITERAL, "none") returns
	 * "IBM-500".
	 */
	public static final String toString(CodePage item, String s) {
		return item == null ? s : item.toString();
	}

	/**
	 * Returns VALUES_ARRAY itself rather than a copy; the list initializers above call it while
	 * the class is still being initialized.
	 */
	public static final CodePage[] values() {
		return VALUES_ARRAY;
	}
}
