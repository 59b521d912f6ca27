/*
 * Runs DumpEPackageRegistry as a separate program in the current directory and checks its exit
 * code and printed text. The output must start with a separator line and name the repository
 * package by its namespace URI. The section for Auditable must list supertypes and inherited
 * features, each with the class that defines it.
 */
package com.ibm.team.repository.common.serialize.experiments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import com.ibm.rational.rcpr.ProgramRun;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * The run's whole output serves as the assertion message, so a failure shows what the program
 * printed.
 */
public class DumpEPackageRegistryTest {

	@Test
	public void printsTheRepositoryModelWithInheritedFeatures() throws Exception {
		ProgramRun run = ProgramRun.run(new File("."), DumpEPackageRegistry.class);
		assertEquals(run.output, 0, run.exitCode);
		assertTrue(run.output, run.output.startsWith("\n====="));
		assertTrue(run.output, run.output.contains("EPackage: " + RepositoryPackage.eNS_URI + "\n"));
		// The cut starts at the Auditable header; the end search starts at index 1, so a separator
		// can only end the section after its header.
		String auditable = run.output.substring(run.output.indexOf("\nEClass: Auditable\n"));
		auditable = auditable.substring(0, auditable.indexOf("\n-----", 1));
		// Supertypes and features are listed by name; inherited ones say where they are defined.
		assertTrue(auditable, auditable.contains("   supertypes:\n"));
		assertTrue(auditable, auditable.contains("   inherited structural features:\n"));
		// The test expects inherited features at six spaces of indentation, with their defining
		// class on the next line at nine.
		assertTrue(auditable, auditable.indexOf("      itemId\n         defined in: ") > 0);
	}
}
