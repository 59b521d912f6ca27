/*
 * Groups the echo and executeJar test classes so JUnit's Suite runner runs them together.
 */
package com.ibm.team.repository.service.tests.repodebug;

import org.junit.runner.RunWith;

/**
 * All repository debug tests.
 */
@RunWith(org.junit.runners.Suite.class)
@org.junit.runners.Suite.SuiteClasses({
	EchoTest.class,

	ExecuteJarTest.class
})
public class AllRepoDebugTests {}
