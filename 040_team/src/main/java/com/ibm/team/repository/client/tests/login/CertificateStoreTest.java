/*
 * Passes when loading certificates from a path that does not exist returns normally; any exception
 * thrown by loadCertificates fails the test.
 */
package com.ibm.team.repository.client.tests.login;

import com.ibm.team.repository.transport.client.CertificateStore;

import java.io.File;

import junit.framework.TestCase;

public class CertificateStoreTest extends TestCase {

	public void testLoadOfNonexistentCertificate() throws Exception {
		File file = new File("i/do/not/exist/CertificateStoreTest");
		new CertificateStore().loadCertificates(file, "passwordDoesNotMatter");
	}
	
}
