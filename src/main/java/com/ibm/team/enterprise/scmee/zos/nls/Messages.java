/*
 * Exposes localized message text as public static strings, filled once when the class loads by NLS
 * from the bundle that MessagesFile.get locates for this class.
 */
package com.ibm.team.enterprise.scmee.zos.nls;

import com.ibm.team.enterprise.common.common.MessagesFile;

import org.eclipse.osgi.util.NLS;

/**
 * Message resource support.
 */
public class Messages extends NLS {
    static {
		NLS.initializeMessages(MessagesFile.get(Messages.class),
				Messages.class);
		new Messages();
	}

	private Messages() {
	}

    /**
     * NLS assigns each field the bundle value whose key equals the field name.
     */
    public static String DataSetLocation_0;
    public static String DataSetLocation_1;
    public static String DataSetLocation_2;
    public static String DataSetLocation_3;
    public static String DataSetLocation_4;
    public static String DataSetLocation_5;
    public static String DataSetLocation_6;
    public static String DataSetLocation_7;
    public static String DataSetLocation_8;
}
