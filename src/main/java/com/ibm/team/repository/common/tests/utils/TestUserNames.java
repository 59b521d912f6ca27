/*
 * Holds user-name string constants for tests: two each named admin, user, guest and project admin,
 * one with no groups, and one each for an archived admin and an archived user. Nothing here
 * creates or checks anything; the class only supplies the strings.
 */
package com.ibm.team.repository.common.tests.utils;

public class TestUserNames {
	
	public static final String TEST_JAZZ_ADMIN1 = "TestJazzAdmin1";

    public static final String TEST_JAZZ_ADMIN2 = "TestJazzAdmin2";

    public static final String TEST_JAZZ_USER1 = "TestJazzUser1";

    public static final String TEST_JAZZ_USER2 = "TestJazzUser2";

    public static final String TEST_JAZZ_GUEST1 = "TestJazzGuest1";

    public static final String TEST_JAZZ_GUEST2 = "TestJazzGuest2";

    public static final String TEST_JAZZ_PROJECT_ADMIN1 = "TestJazzProjectAdmin1";

    public static final String TEST_JAZZ_PROJECT_ADMIN2 = "TestJazzProjectAdmin2";

    public static final String TEST_JAZZ_NOGROUPS = "TestJazzNoGroups";
    
    public static final String TEST_JAZZ_ARCHIVED_ADMIN = "TestJazzArchivedAdmin";
    
    public static final String TEST_JAZZ_ARCHIVED_USER = "TestJazzArchivedUser";

}
