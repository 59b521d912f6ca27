/*
 * Builds the command line that launches a Java process for a build request. The executable path is
 * the JAVA_HOME placeholder followed by bin/java, then the -classpath flag, the class path that
 * the subclass supplies, and the subclass's VM arguments. validateProperties runs the parent's
 * working-directory check before the Java-home step.
 */
package com.ibm.team.enterprise.internal.build.preprocess.service;

import com.ibm.team.build.common.model.IBuildRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract agent participant for RTC Java agent participant implementations.
 * This class provides the basic functionality required by those
 * implementations.
 * 
 */
public abstract class AbstractJavatBuildAgentParticipant extends AbstractRTCBuildAgentParticipant {

	protected static final String JAVA_BIN_DIR = "bin"; //$NON-NLS-1$
	protected static final String JAVA_EXE_NAME = "java";  //$NON-NLS-1$
	protected static final String JAVA_EXE_NAME_WINDOWS = "java.exe";  //$NON-NLS-1$
	protected static final String CLASSPATH_ARG = "-classpath"; //$NON-NLS-1$

	protected final String convertToPlatformSeparator(String path) {
		return path;
	}

	protected abstract String getClassPath(IBuildRequest buildRequest) throws Exception;

	@Override
	protected List<String> getCommandLine(IBuildRequest buildRequest) throws Exception {
		// Element order matters: for VM args [-Xmx512m] the result is ${JAVA_HOME}/bin/java,
		// -classpath, <class path>, -Xmx512m, so the class path must directly follow its flag.
		List<String> commandLine = new ArrayList<String>();

		commandLine.add(getJavaCommand(buildRequest));
		commandLine.add(CLASSPATH_ARG);
		commandLine.add(getClassPath(buildRequest));

		commandLine.addAll(getVmArgs(buildRequest));

		return commandLine;
	}

	private String getJavaCommand(IBuildRequest buildRequest) {
		// The placeholder is returned as literal text, not expanded here, and the parts are always
		// joined with '/', giving ${JAVA_HOME}/bin/java.
		return getJavaHome(buildRequest) + "/" + getJavaExecutableRelativePath(); //$NON-NLS-1$
	}
	
	private String getJavaExecutableName() {
		return JAVA_EXE_NAME;
	}
	
	private String getJavaExecutableRelativePath() {
		return JAVA_BIN_DIR + "/" + getJavaExecutableName(); //$NON-NLS-1$
	}

	private String getJavaHome(IBuildRequest buildRequest) {
		return ENV_JAVA_HOME;
	}

	protected abstract List<String> getVmArgs(IBuildRequest buildRequest);

	private void validateJavaHome(IBuildRequest buildRequest) {
		@SuppressWarnings("unused")
		String javaHome = getJavaHome(buildRequest);
	}

	@Override
	protected void validateProperties(IBuildRequest buildRequest) throws Exception {
		super.validateProperties(buildRequest);
		validateJavaHome(buildRequest);
	}
}
