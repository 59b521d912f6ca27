/*
 * Shared constants: the built-in Everyone group's fixed id, name and description, the UTF-8
 * charset used for JSON bytes and obscured values, a fixed mask string and a metric type name.
 */
package com.ibm.team.integration.lqe.lib.usergroup;

import java.nio.charset.Charset;

public interface UserGroupConstants {

    public static final String EVERYONE_GROUP_ID = "588cf039-77bd-35b0-a8d5-1d1fab3f513d";

    public static final String EVERYONE_GROUP_NAME = "Everyone";

    public static final String EVERYONE_GROUP_DESCRIPTION = "Built-in group containing all LQE users";

    public static final Charset CHARSET_UTF8 = Charset.forName("UTF-8");

    public static final String LDAP_PASSWORD_SECRET = "********";

    public static final String METRIC_TYPE_LDAP_GROUP_SYNCH = "ldapGroupSynch";

}
