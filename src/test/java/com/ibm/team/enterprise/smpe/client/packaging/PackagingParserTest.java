package com.ibm.team.enterprise.smpe.client.packaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.team.enterprise.smpe.common.ILanguageDataset;
import com.ibm.team.enterprise.smpe.common.IPackagingParserStep;
import com.ibm.team.enterprise.smpe.internal.client.packaging.PackagingStepAsm;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingVariables;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PackagingParserTest {

	private static String write(String... lines) throws Exception {
		File file = File.createTempFile("packaging", ".jcl");
		file.deleteOnExit();
		Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
		return file.getPath();
	}

	@Test
	public void stepsOfTheReportFeedTheAssemblerStep() throws Exception {
		PackagingParser parser = new PackagingParser();
		parser.parse(write(
				"//ASM      EXEC PGM=ASMA90,PARM='XREF(FULL),NORENT,OBJECT'",
				"//SYSLIB   DD DSN=HLQ.MACLIB,DISP=SHR",
				"//LKED     EXEC PGM=IEWL,PARM='NCAL,LET'"), "HLQ");

		assertTrue(parser.contains("ASM"));
		assertFalse(parser.contains("COMPILE"));
		List<IPackagingParserStep> steps = parser.get();
		assertEquals(2, steps.size());
		IPackagingParserStep asm = steps.get(0);
		assertEquals("ASMA90", asm.getProgramName());
		assertEquals(Arrays.asList("XREF(FULL)", "NORENT", "OBJECT"), asm.getParameters());
		List<ILanguageDataset> syslib = asm.getDatasets().get("SYSLIB");
		assertEquals("MACLIB", syslib.get(0).getDataset());
		assertTrue(syslib.get(0).iszFolder());

		PackagingStepAsm step = new PackagingStepAsm();
		step.init(asm);
		assertEquals(IPackagingVariables.HlasmXref.XREFFULL, step.getOptionXref());
		assertEquals(IPackagingVariables.HlasmRent.NORENT, step.getOptionRent());
		assertEquals("OBJECT", step.getOptionOther());
	}
}
