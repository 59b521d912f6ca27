package com.ibm.team.build.internal.publishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.ArgumentMatchers.same;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;

import org.junit.Test;
import org.mockito.InOrder;

import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.CompileProblemType;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.ICompileContribution;
import com.ibm.team.build.common.model.ICompilePackage;
import com.ibm.team.build.common.model.ICompileProblem;
import com.ibm.team.build.common.model.ICompileSource;
import com.ibm.team.repository.client.ITeamRepository;

/**
 * Publishing a JDT XML compile log: the build result gets a compile contribution whose package,
 * source and problem come from the log, saved package first.
 */
public class JdtCompileLogPublisherTest {

	@Test
	public void anXmlLogBecomesACompileContributionOfTheBuildResult() throws Exception {
		File log = File.createTempFile("compile", ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			Files.write(log.toPath(), ("<?xml version='1.0' encoding='UTF-8'?>" //$NON-NLS-1$
					+ "<compiler><sources>" //$NON-NLS-1$
					+ "<source path='/ws/src/com/example/Money.java' package='com/example'>" //$NON-NLS-1$
					+ "<problems><problem charStart='10' charEnd='20' line='3' id='UndefinedType' severity='ERROR'>" //$NON-NLS-1$
					+ "<message value='Currency cannot be resolved to a type'/>" //$NON-NLS-1$
					+ "<source_context value='Currency c;' sourceStart='0' sourceEnd='7'/>" //$NON-NLS-1$
					+ "</problem></problems>" //$NON-NLS-1$
					+ "<classfile path='/ws/bin/com/example/Money.class'/>" //$NON-NLS-1$
					+ "</source></sources></compiler>").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
			ITeamRepository repository = mock(ITeamRepository.class);
			ITeamBuildClient buildClient = mock(ITeamBuildClient.class);
			when(repository.getClientLibrary(ITeamBuildClient.class)).thenReturn(buildClient);
			IBuildResult buildResult = mock(IBuildResult.class);

			Collection<?> published = new JdtCompileLogPublisher().publish(buildResult, log.getAbsolutePath(), repository, null);

			assertEquals(1, published.size());
			IBuildResultContribution contribution = (IBuildResultContribution) published.iterator().next();
			assertEquals(BuildStatus.ERROR, contribution.getStatus());
			ICompileContribution compile = (ICompileContribution) contribution.getExtendedContribution();
			assertEquals(1, compile.getErrorCount());
			ICompilePackage compilePackage = (ICompilePackage) compile.getCompilePackages().get(0);
			assertEquals("com.example", compilePackage.getPackageName()); //$NON-NLS-1$
			assertSame(buildResult, compilePackage.getBuildResult());
			ICompileSource source = compilePackage.getCompileSources().get(0);
			assertEquals("Money.java", source.getSourceName()); //$NON-NLS-1$
			ICompileProblem error = source.getErrors().get(0);
			assertEquals(CompileProblemType.ERROR, error.getProblemType());
			assertEquals(3, error.getLineNumber());
			assertEquals("Currency cannot be resolved to a type", error.getMessageText()); //$NON-NLS-1$
			assertEquals(1, source.getCompileOutputFiles().size());
			InOrder saves = inOrder(buildClient);
			saves.verify(buildClient).save(same(compilePackage), isNull());
			saves.verify(buildClient).save(same(compile), isNull());
			verify(buildClient).addBuildResultContributions(same(buildResult), any(IBuildResultContribution[].class), isNull());
		} finally {
			log.delete();
		}
	}
}
