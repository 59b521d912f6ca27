/*
 * Run as a program, prints one newly generated UUID value to standard output.
 */
package com.ibm.team.repository.client.tests.tools;

import com.ibm.team.repository.common.UUID;

/**
 * Generate UUIDs
 *
 */
public class UUIDGenerator {

	public static void main(String[] args) {
		System.out.println("New UUID created: " + 
				UUID.generate().getUuidValue());
	}

}
