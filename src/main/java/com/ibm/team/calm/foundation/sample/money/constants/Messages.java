/*
 * Holds localized strings as public static fields that the Eclipse NLS class fills from a
 * properties bundle when this class is first initialized. Enum constants such as those in
 * IterationPlan read these fields, and that first read triggers the initialization before the
 * value is returned.
 */
package com.ibm.team.calm.foundation.sample.money.constants;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Bundle base name; NLS resolves it to messages.properties, plus locale variants, in this
	 * package.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.calm.foundation.sample.money.constants.messages"; //$NON-NLS-1$
	/**
	 * Each field is filled from the bundle key with exactly the same name, so renaming a field
	 * without renaming its key breaks the link. The fields must stay public, static and non-final
	 * so that initializeMessages can assign them reflectively.
	 */
	public static String IterationPlan_name_0;
	public static String IterationPlan_name_1;
	public static String IterationPlan_name_2;
	public static String IterationPlan_name_3;
	public static String Release_name_0;
	public static String Release_name_1;
	public static String WorkItem_name_0;
	public static String WorkItem_name_1;
	public static String WorkItem_name_10;
	public static String WorkItem_name_11;
	public static String WorkItem_name_12;
	public static String WorkItem_name_13;
	public static String WorkItem_name_14;
	public static String WorkItem_name_15;
	public static String WorkItem_name_16;
	public static String WorkItem_name_17;
	public static String WorkItem_name_18;
	public static String WorkItem_name_2;
	public static String WorkItem_name_20;
	public static String WorkItem_name_21;
	public static String WorkItem_name_22;
	public static String WorkItem_name_23;
	public static String WorkItem_name_24;
	public static String WorkItem_name_25;
	public static String WorkItem_name_26;
	public static String WorkItem_name_27;
	public static String WorkItem_name_28;
	public static String WorkItem_name_29;
	public static String WorkItem_name_3;
	public static String WorkItem_name_30;
	public static String WorkItem_name_31;
	public static String WorkItem_name_32;
	public static String WorkItem_name_33;
	public static String WorkItem_name_34;
	public static String WorkItem_name_35;
	public static String WorkItem_name_36;
	public static String WorkItem_name_37;
	public static String WorkItem_name_38;
	public static String WorkItem_name_39;
	public static String WorkItem_name_4;
	public static String WorkItem_name_40;
	public static String WorkItem_name_41;
	public static String WorkItem_name_42;
	public static String WorkItem_name_43;
	public static String WorkItem_name_44;
	public static String WorkItem_name_45;
	public static String WorkItem_name_46;
	public static String WorkItem_name_47;
	public static String WorkItem_name_48;
	public static String WorkItem_name_49;
	public static String WorkItem_name_5;
	public static String WorkItem_name_50;
	public static String WorkItem_name_51;
	public static String WorkItem_name_52;
	public static String WorkItem_name_53;
	public static String WorkItem_name_54;
	public static String WorkItem_name_6;
	public static String WorkItem_name_7;
	public static String WorkItem_name_8;
	public static String WorkItem_name_9;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private constructor, because only the static fields are used and no instance is ever needed.
	 */
	private Messages() {
	}
}
