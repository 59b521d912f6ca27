package com.ibm.team.enterprise.systemdefinition.common;

import java.util.function.Function;

/**
 * Option values of the packaging language steps: the binder (linkedit) options CALL, LET, REUS and
 * XREF, the assembler options ADATA, RENT, TERM, USING and XREF, and the language size.
 * <p>
 * Each option is an enum whose constant names are written into a translator parameter
 * (toString) and read back with get(String); getText() gives the option as the tools spell it
 * (such as XREF(SHORT)) where a step writes it.
 * <p>
 * A {@link Variable} recognizes one option among the parameters of a parsed step (such as "NCAL"
 * or "XREF(SHORT)") and gives its constant.
 */
public interface IPackagingVariables {

	/**
	 * Recognizes the parameters of one option.
	 *
	 * @param <T> the option type.
	 */
	public interface Variable<T> {

		/**
		 * @param parameter a parameter of a step, such as "NCAL".
		 * @return true when the parameter sets this option.
		 */
		public boolean isValid(String parameter);

		/**
		 * @param parameter a parameter of a step.
		 * @return the option value the parameter sets, or null when it sets none.
		 */
		public T get(String parameter);
	}

	/**
	 * Binder CALL option: whether the binder resolves external references from SYSLIB.
	 */
	public enum BinderCall {
		CALL("CALL"), //$NON-NLS-1$
		NCAL("NCAL", "NOCALL"); //$NON-NLS-1$ //$NON-NLS-2$

		private final String[] spellings;

		BinderCall(String text, String... aliases) {
			this.spellings = Values.spellings(text, aliases);
		}

		public static final BinderCall get(String value) {
			return Values.get(values(), value);
		}

		static BinderCall parse(String parameter) {
			return Values.parse(values(), parameter, v -> v.spellings);
		}
	}

	/**
	 * Binder LET option: whether a module with severity 2 errors is still marked executable.
	 */
	public enum BinderLet {
		LET("LET"), //$NON-NLS-1$
		NOLET("NOLET"); //$NON-NLS-1$

		private final String text;
		private final String[] spellings;

		BinderLet(String text, String... aliases) {
			this.text = text;
			this.spellings = Values.spellings(text, aliases);
		}

		/** The option text, as it is written in a step's parameters. */
		public String getText() {
			return text;
		}

		public static final BinderLet get(String value) {
			return Values.get(values(), value);
		}

		static BinderLet parse(String parameter) {
			return Values.parse(values(), parameter, v -> v.spellings);
		}
	}

	/**
	 * Binder REUS option: the reusability of the module. The name is the value of REUS=, and the
	 * parameters REUS=x, REUS(x), and the short forms RENT and REFR are recognized.
	 */
	public enum BinderReus {
		NONE("NONE"), //$NON-NLS-1$
		SERIAL("SERIAL"), //$NON-NLS-1$
		RENT("RENT"), //$NON-NLS-1$
		REFR("REFR"); //$NON-NLS-1$

		private final String[] spellings;

		BinderReus(String text) {
			this.spellings = isShortForm(text)
					? Values.spellings("REUS=" + text, "REUS(" + text + ")", text) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					: Values.spellings("REUS=" + text, "REUS(" + text + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		private static boolean isShortForm(String text) {
			return "RENT".equals(text) || "REFR".equals(text); //$NON-NLS-1$ //$NON-NLS-2$
		}

		public static final BinderReus get(String value) {
			return Values.get(values(), value);
		}

		static BinderReus parse(String parameter) {
			return Values.parse(values(), parameter, v -> v.spellings);
		}
	}

	/**
	 * Binder XREF option: whether the cross-reference table is printed.
	 */
	public enum BinderXref {
		XREF("XREF"), //$NON-NLS-1$
		NOXREF("NOXREF"); //$NON-NLS-1$

		private final String[] spellings;

		BinderXref(String text, String... aliases) {
			this.spellings = Values.spellings(text, aliases);
		}

		public static final BinderXref get(String value) {
			return Values.get(values(), value);
		}

		static BinderXref parse(String parameter) {
			return Values.parse(values(), parameter, v -> v.spellings);
		}
	}

	/**
	 * Assembler ADATA option: whether the associated data file is written.
	 */
	public enum HlasmAdata {
		ADATA("ADATA"), //$NON-NLS-1$
		NOADATA("NOADATA"); //$NON-NLS-1$

		private final String[] spellings;

		HlasmAdata(String text, String... aliases) {
			this.spellings = Values.spellings(text, aliases);
		}

		public static final HlasmAdata get(String value) {
			return Values.get(values(), value);
		}

		static HlasmAdata parse(String parameter) {
			return Values.parse(values(), parameter, v -> v.spellings);
		}
	}

	/**
	 * Assembler RENT option: whether the assembler checks for reentrant code.
	 */
	public enum HlasmRent {
		RENT("RENT"), //$NON-NLS-1$
		NORENT("NORENT"); //$NON-NLS-1$

		private final String[] spellings;

		HlasmRent(String text, String... aliases) {
			this.spellings = Values.spellings(text, aliases);
		}

		public static final HlasmRent get(String value) {
			return Values.get(values(), value);
		}

		static HlasmRent parse(String parameter) {
			return Values.parse(values(), parameter, v -> v.spellings);
		}
	}

	/**
	 * Assembler TERM option: whether the error diagnostics are written to SYSTERM.
	 */
	public enum HlasmTerm {
		TERM("TERM"), //$NON-NLS-1$
		NOTERM("NOTERM"); //$NON-NLS-1$

		private final String text;
		private final String[] spellings;

		HlasmTerm(String text, String... aliases) {
			this.text = text;
			this.spellings = Values.spellings(text, aliases);
		}

		/** The option text, as it is written in a step's parameters. */
		public String getText() {
			return text;
		}

		public static final HlasmTerm get(String value) {
			return Values.get(values(), value);
		}

		static HlasmTerm parse(String parameter) {
			return Values.parse(values(), parameter, v -> v.spellings);
		}
	}

	/**
	 * Assembler USING option: whether the USING map and warnings are produced. A parameter
	 * USING(...) with sub-options is recognized as USING.
	 */
	public enum HlasmUsing {
		USING("USING"), //$NON-NLS-1$
		NOUSING("NOUSING"); //$NON-NLS-1$

		private final String text;
		private final String[] spellings;

		HlasmUsing(String text, String... aliases) {
			this.text = text;
			this.spellings = Values.spellings(text, aliases);
		}

		/** The option text, as it is written in a step's parameters. */
		public String getText() {
			return text;
		}

		public static final HlasmUsing get(String value) {
			return Values.get(values(), value);
		}

		static HlasmUsing parse(String parameter) {
			String p = Values.normalize(parameter);
			if (p != null && p.startsWith("USING(")) { //$NON-NLS-1$
				return USING;
			}
			return Values.parse(values(), parameter, v -> v.spellings);
		}
	}

	/**
	 * Assembler XREF option: the kind of cross-reference listing.
	 */
	public enum HlasmXref {
		XREFSHORT("XREF(SHORT)"), //$NON-NLS-1$
		XREFFULL("XREF(FULL)"), //$NON-NLS-1$
		XREFUNREFS("XREF(UNREFS)"), //$NON-NLS-1$
		NOXREF("NOXREF"); //$NON-NLS-1$

		private final String text;
		private final String[] spellings;

		HlasmXref(String text, String... aliases) {
			this.text = text;
			this.spellings = Values.spellings(text, aliases);
		}

		/** The option text, as it is written in a step's parameters. */
		public String getText() {
			return text;
		}

		public static final HlasmXref get(String value) {
			return Values.get(values(), value);
		}

		static HlasmXref parse(String parameter) {
			return Values.parse(values(), parameter, v -> v.spellings);
		}
	}

	/**
	 * Size of a packaging language, written as the size attribute of its language element. The
	 * three sizes are chosen: no file names the values.
	 */
	public enum LanguageSize {
		SMALL, MEDIUM, LARGE
	}

	public static class VariableBinderCall implements Variable<BinderCall> {
		public boolean isValid(String parameter) {
			return get(parameter) != null;
		}

		public BinderCall get(String parameter) {
			return BinderCall.parse(parameter);
		}
	}

	public static class VariableBinderLet implements Variable<BinderLet> {
		public boolean isValid(String parameter) {
			return get(parameter) != null;
		}

		public BinderLet get(String parameter) {
			return BinderLet.parse(parameter);
		}
	}

	public static class VariableBinderReus implements Variable<BinderReus> {
		public boolean isValid(String parameter) {
			return get(parameter) != null;
		}

		public BinderReus get(String parameter) {
			return BinderReus.parse(parameter);
		}
	}

	public static class VariableBinderXref implements Variable<BinderXref> {
		public boolean isValid(String parameter) {
			return get(parameter) != null;
		}

		public BinderXref get(String parameter) {
			return BinderXref.parse(parameter);
		}
	}

	public static class VariableHlasmAdata implements Variable<HlasmAdata> {
		public boolean isValid(String parameter) {
			return get(parameter) != null;
		}

		public HlasmAdata get(String parameter) {
			return HlasmAdata.parse(parameter);
		}
	}

	public static class VariableHlasmRent implements Variable<HlasmRent> {
		public boolean isValid(String parameter) {
			return get(parameter) != null;
		}

		public HlasmRent get(String parameter) {
			return HlasmRent.parse(parameter);
		}
	}

	public static class VariableHlasmTerm implements Variable<HlasmTerm> {
		public boolean isValid(String parameter) {
			return get(parameter) != null;
		}

		public HlasmTerm get(String parameter) {
			return HlasmTerm.parse(parameter);
		}
	}

	public static class VariableHlasmUsing implements Variable<HlasmUsing> {
		public boolean isValid(String parameter) {
			return get(parameter) != null;
		}

		public HlasmUsing get(String parameter) {
			return HlasmUsing.parse(parameter);
		}
	}

	public static class VariableHlasmXref implements Variable<HlasmXref> {
		public boolean isValid(String parameter) {
			return get(parameter) != null;
		}

		public HlasmXref get(String parameter) {
			return HlasmXref.parse(parameter);
		}
	}

	/**
	 * The lookups shared by the option enums.
	 */
	static final class Values {

		private Values() {
		}

		static String[] spellings(String text, String... aliases) {
			String[] result = new String[aliases.length + 1];
			result[0] = text;
			System.arraycopy(aliases, 0, result, 1, aliases.length);
			return result;
		}

		/** Trimmed and upper-cased, or null for null. */
		static String normalize(String parameter) {
			return parameter == null ? null : parameter.trim().toUpperCase();
		}

		/** The constant of that name, or null. */
		static <E extends Enum<E>> E get(E[] values, String value) {
			for (E v : values) {
				if (v.name().equals(value)) {
					return v;
				}
			}
			return null;
		}

		/** The constant one of whose spellings the parameter is, case ignored, or null. */
		static <E extends Enum<E>> E parse(E[] values, String parameter,
				Function<E, String[]> spellings) {
			String p = normalize(parameter);
			if (p == null) {
				return null;
			}
			for (E v : values) {
				for (String s : spellings.apply(v)) {
					if (s.equals(p)) {
						return v;
					}
				}
			}
			return null;
		}
	}
}
