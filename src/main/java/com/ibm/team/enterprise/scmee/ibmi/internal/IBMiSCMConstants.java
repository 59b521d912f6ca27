/*
 * Shared keys for IBM i SCM code: versionable property names, an environment variable name,
 * test-mode system property names, and qualified names for physical-file attributes.
 */
package com.ibm.team.enterprise.scmee.ibmi.internal;

import org.eclipse.core.runtime.QualifiedName;

@SuppressWarnings("nls")
public class IBMiSCMConstants {
	public static final String VERSIONABLE_ENCODING_PROPERTY_KEY = "IBMiCodePage";
	public static final String ENCODING_ENVIRONMENT_VARIABLE = "ILANG";
	public static final String SOURCE_TYPE_PROPERTY_KEY = "com.ibm.team.enterprise.scmee.ibmi.sourcetype";
	public static final String IBMI_TEST_PROPERTY = "rtci.test.mode";
	public static final String REMOTE_IBMI_TEST_PROPERTY = "rtci.remote.test.mode";
	public static final String REMOTE_IBMI_TEST_SYSTEM = "rtci.remote.test.mode.system";
	public static final String REMOTE_IBMI_TEST_USER = "rtci.remote.test.mode.user";
	public static final String REMOTE_IBMI_TEST_PASSWORD = "rtci.remote.test.mode.password";
	
	// property keys 
	private final static String IBM_QUALIFIER = "com.ibm.etools.iseries.projects.core"; //$NON-NLS-1$
	private final static String CCSID = "ccsid";
	private final static String DBCS = "dbcs";
	private final static String RECORD_LENGTH = "recordLength";
	private final static String TEXT_DESCRIPTION = "textDescription";
    /**
     * Each public key pairs the shared qualifier with one private local name, so the private
     * strings exist only to build these four keys.
     */
    public final static QualifiedName KEY_TEXT_DESCRIPTION = new QualifiedName(IBM_QUALIFIER, TEXT_DESCRIPTION); 
    public final static QualifiedName KEY_CCSID = new QualifiedName(IBM_QUALIFIER, CCSID);
    public final static QualifiedName KEY_DBCS = new QualifiedName(IBM_QUALIFIER, DBCS);
    public final static QualifiedName KEY_RECORD_LENGTH = new QualifiedName(IBM_QUALIFIER, RECORD_LENGTH); 
    
}
