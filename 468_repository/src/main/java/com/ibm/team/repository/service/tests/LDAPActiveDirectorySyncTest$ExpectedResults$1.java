/*
 * Holds the users an LDAP / Active Directory sync test expects to find, as a list filled in the
 * constructor. Each entry has four strings: a name, an e-mail address, the name again and one or
 * more group names. One entry (Jazz All) lists all five groups, comma-separated. The list has
 * twenty-one entries, grouped by role: admins, users, guests, one DW admin, one project admin, one
 * user in every group, then numbered admins and users.
 */
package com.ibm.team.repository.service.tests;

import java.util.LinkedList;

class LDAPActiveDirectorySyncTest$ExpectedResults$1 extends LinkedList<LDAPActiveDirectorySyncTest.User> {

	/**
	 * A fixed serial version is declared because LinkedList is Serializable.
	 */
	private static final long serialVersionUID = 2617028616269155043L;
	/**
	 * Holds the ExpectedResults instance passed to the constructor.
	 */
	final LDAPActiveDirectorySyncTest.ExpectedResults expectedResults;

	LDAPActiveDirectorySyncTest$ExpectedResults$1(LDAPActiveDirectorySyncTest.ExpectedResults expectedResults) {
		this.expectedResults=expectedResults;
		add(new LDAPActiveDirectorySyncTest.User("Jazz Admin", "jazzadmin@foo.com", "Jazz Admin", "JazzAdmins"));
		// The name with an underscore, a hyphen and digits checks that these characters survive
		// the sync.
		add(new LDAPActiveDirectorySyncTest.User("Jazz_Admin-123", "jazzadminspecial@foo.com", "Jazz_Admin-123", "JazzAdmins")); 
		add(new LDAPActiveDirectorySyncTest.User("Jazz Admin Sub 1", "jazzadminsub1@foo.com", "Jazz Admin Sub 1", "JazzAdmins"));
        add(new LDAPActiveDirectorySyncTest.User("Jazz Admin Sub 2", "jazzadminsub2@foo.com", "Jazz Admin Sub 2", "JazzAdmins"));
	
		add(new LDAPActiveDirectorySyncTest.User("Jazz User", "jazzuser@foo.com", "Jazz User", "JazzUsers"));
        add(new LDAPActiveDirectorySyncTest.User("Jazz User Sub 1", "jazzusersub1@foo.com", "Jazz User Sub 1", "JazzUsers"));
        add(new LDAPActiveDirectorySyncTest.User("Jazz User Sub 2", "jazzusersub2@foo.com", "Jazz User Sub 2", "JazzUsers"));
		
		add(new LDAPActiveDirectorySyncTest.User("Jazz Guest", "jazzguest@foo.com", "Jazz Guest", "JazzGuests"));
        add(new LDAPActiveDirectorySyncTest.User("Jazz Guest Sub 1", "jazzguestsub1@foo.com", "Jazz Guest Sub 1", "JazzGuests"));
        add(new LDAPActiveDirectorySyncTest.User("Jazz Guest Sub 2", "jazzguestsub2@foo.com", "Jazz Guest Sub 2", "JazzGuests"));
		
		add(new LDAPActiveDirectorySyncTest.User("Jazz DW Admin", "jazzdwadmin@foo.com", "Jazz DW Admin", "JazzDWAdmins"));
		add(new LDAPActiveDirectorySyncTest.User("Jazz Project Admin", "jazzprojectadmin@foo.com", "Jazz Project Admin", "JazzProjectAdmins"));
		
		// The only user in several groups; its group string is comma-separated with no spaces.
		add(new LDAPActiveDirectorySyncTest.User("Jazz All", "jazzall@foo.com", "Jazz All", "JazzAdmins,JazzUsers,JazzGuests,JazzDWAdmins,JazzProjectAdmins"));
		
		// The numbered admins and users (1, 5, 10 and 1 to 500) match only these exact numbers;
		// the numbers in between are not expected.
		add(new LDAPActiveDirectorySyncTest.User("Jazz Admin 1", "jazzadmin1@foo.com", "Jazz Admin 1", "JazzAdmins"));
		add(new LDAPActiveDirectorySyncTest.User("Jazz Admin 5", "jazzadmin5@foo.com", "Jazz Admin 5", "JazzAdmins"));
		add(new LDAPActiveDirectorySyncTest.User("Jazz Admin 10", "jazzadmin10@foo.com", "Jazz Admin 10", "JazzAdmins"));
		
		add(new LDAPActiveDirectorySyncTest.User("Jazz User 1", "jazzuser1@foo.com", "Jazz User 1", "JazzUsers"));
		add(new LDAPActiveDirectorySyncTest.User("Jazz User 20", "jazzuser20@foo.com", "Jazz User 20", "JazzUsers"));
		add(new LDAPActiveDirectorySyncTest.User("Jazz User 50", "jazzuser50@foo.com", "Jazz User 50", "JazzUsers"));
		add(new LDAPActiveDirectorySyncTest.User("Jazz User 100", "jazzuser100@foo.com", "Jazz User 100", "JazzUsers"));
		add(new LDAPActiveDirectorySyncTest.User("Jazz User 500", "jazzuser500@foo.com", "Jazz User 500", "JazzUsers"));
	}
}
