package com.ibm.team.enterprise.systemdefinition.common.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * Item type of a packaged file or language: how the packaging treats the member (assembler
 * source, assembler source packaged as SMP/E source, binder input, or JCLIN).
 */
public final class Itemtype extends AbstractEnumerator {

	public static final int ASM = 0;

	public static final int ASMSMP = 1;

	public static final int BND = 2;

	public static final int JCLIN = 3;


	public static final Itemtype ASM_LITERAL = new Itemtype(ASM, "ASM", "ASM"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final Itemtype ASMSMP_LITERAL = new Itemtype(ASMSMP, "ASMSMP", "ASMSMP"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final Itemtype BND_LITERAL = new Itemtype(BND, "BND", "BND"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final Itemtype JCLIN_LITERAL = new Itemtype(JCLIN, "JCLIN", "JCLIN"); //$NON-NLS-1$ //$NON-NLS-2$


	private static final Itemtype[] VALUES_ARRAY =
		new Itemtype[] {
			ASM_LITERAL,
			ASMSMP_LITERAL,
			BND_LITERAL,
			JCLIN_LITERAL,
		};

	public static Itemtype get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			Itemtype result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	public static Itemtype getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			Itemtype result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Matches the name or the literal, case ignored; null when nothing matches.
	 */
	public static Itemtype getByString(String s) {
		if (s == null) {
			return null;
		}
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			Itemtype result = VALUES_ARRAY[i];
			if (result.getName().equalsIgnoreCase(s) || result.getLiteral().equalsIgnoreCase(s)) {
				return result;
			}
		}
		return null;
	}

	public static Itemtype get(int value) {
		switch (value) {
			case ASM: return ASM_LITERAL;
			case ASMSMP: return ASMSMP_LITERAL;
			case BND: return BND_LITERAL;
			case JCLIN: return JCLIN_LITERAL;
		}
		return null;
	}

	private Itemtype(int value, String name, String literal) {
		super(value, name, literal);
	}


	// null first, followed by all item types
	private static List<Itemtype> ValueList = new ArrayList<Itemtype>() {
		private static final long serialVersionUID = 1L;
		{
			add(null);
			for (Itemtype z : values())
				add(z);
		}
	};

	// empty label first, followed by the literals of all item types
	private static List<String> LabelList = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
		{
			add("");//$NON-NLS-1$
			for (Itemtype z : values())
				add(z.getLiteral());
		}
	};

	public static final Itemtype[] getArray() {
		return ValueList.toArray(new Itemtype[ValueList.size()]);
	}

	public static final String[] getLabels() {
		return LabelList.toArray(new String[LabelList.size()]);
	}

	public static final boolean isValid(String s) {
		for (Itemtype item : values())
			if (item.getName().equals(s))
				return true;
		return false;
	}

	public static final Itemtype[] values() {
		return VALUES_ARRAY;
	}
}
