/*
 * Lists the binder module names as an enum, with a display label for each constant and static
 * lookups between names, labels and list positions. Both lookup lists reserve position 0 for "no
 * selection" (a null value and an empty label), so a position taken from one list can be used
 * directly in the other.
 */
package com.ibm.team.enterprise.smpe.common;

import com.ibm.team.enterprise.smpe.common.nls.Messages;

import java.util.ArrayList;
import java.util.List;

public interface IPackgingBinderModule {

	/**
	 * Defines valid Binder Module types.
	 * 
	 */
	public enum BinderModule {
		IEWBLINK(Messages.PKG_BINDER_MODULE_IEWBLINK),
		IEWL(Messages.PKG_BINDER_MODULE_IEWL),
		HEWL(Messages.PKG_BINDER_MODULE_HEWL);
		
		
		private final String label;

		/**
		 * Constructor for a Binder Module.
		 * @param label
		 */
		BinderModule(String label) {
			this.label = label;
		}
		
		public String getLabel() {
			return this.label;
		}

		/**
		 * Matches the constant name, not its label: "IEWL" returns IEWL, while an unknown or null
		 * trigger returns null.
		 */
		public static final BinderModule get(String trigger) {
			for (BinderModule t : BinderModule.values()) {
				if (t.toString().equals(trigger))
					return t;
			}
			return null;
		}

		/**
		 * Index 0 yields null and index 1 yields IEWBLINK; an index past the last constant throws
		 * IndexOutOfBoundsException.
		 */
		public static final BinderModule get (int i) {
			return ValueList.get(i);
		}

		/**
		 * The array has one more slot than there are constants, with null first.
		 */
		static public final BinderModule[] getArray() {
			List<BinderModule> valueList = ValueList;

			return (BinderModule[])valueList.toArray(new BinderModule[valueList.size()]);
		}

		public static final int getIndex (BinderModule t) {
			return ValueList.indexOf(t);
		}
		
		public static final int getLabelIndex (String s) {
			return LabelList.indexOf(s);
		}
		
		public static final String[] getLabels () {
			return LabelList.toArray(new String[LabelList.size()]);
		}
		
		/**
		 * Returns the lookup list itself, so changes made through it also change get, getIndex and
		 * getArray.
		 */
		public static final List<BinderModule> getList () {
			return ValueList;
		}
		
		public static final boolean isValid(String trigger) {
			for (BinderModule m : BinderModule.values()) {
				if (m.toString().equals(trigger)) {
					return true;
				}
			}
			return false;
		}

		public static final String toString(BinderModule trigger) {
			return toString(trigger, "null"); //$NON-NLS-1$
		}

		public static final String toString(BinderModule trigger, String defaultValue) {
			return (trigger == null ? defaultValue : trigger.toString());
		}

		/**
		 * The leading null moves every constant up one place, lining up with the leading empty
		 * string in LabelList.
		 */
		private static List<BinderModule> ValueList =
			new ArrayList<BinderModule>() {
				private static final long serialVersionUID = 1L;
				{
					add(null);
					for (BinderModule i : BinderModule.values()) {
						add(i);
					}
				}
			};

		private static List<String> LabelList =
			new ArrayList<String>() {
				private static final long serialVersionUID = 1L;
				{
					add(""); //$NON-NLS-1$
					for (BinderModule i : BinderModule.values()) {
						add(i.getLabel());
					}
				}
			};

	};

}
