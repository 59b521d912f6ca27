package com.ibm.team.build.common.builddefinition;

/**
 * How a build definition gives a password: the password itself, or a file that holds it.
 */
public enum PasswordType {
	PASSWORD, PASSWORD_FILE;
}
