/*
 * Writes a sh script that copies each dataset, or each member of a PDS, into a per-deploy-type
 * folder under workDirPath/MVS. generate builds an instance and calls generateFile, which first
 * checks that each deploy type uses one cp option. It then creates the MVS folder and a temp
 * script, and streams one cp command per dataset or member into it. The fields workDirPath,
 * cpDatasets and charset, and the helpers that build command text, come from ScriptFileGenerator.
 */
package com.ibm.team.enterprise.automation.lv;

import com.ibm.team.enterprise.automation.CpDataset;
import com.ibm.team.enterprise.automation.ScriptFileGenerator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class LinkedVersionScriptFileGenerator extends ScriptFileGenerator {
	
	private static final String MVS =  "MVS";
	
	private LinkedVersionScriptFileGenerator(String workDirPath, List<CpDataset> cpDatasets, String fileEncoding) {
		super(workDirPath, cpDatasets, fileEncoding);
	}
	
	/**
	 * Package-private entry that takes an explicit file encoding and passes it unchanged to the
	 * superclass; the public overload below passes null.
	 */
	static File generate(String workDirPath, List<CpDataset> cpDatasets, String fileEncoding) throws Exception {
		ScriptFileGenerator scriptFileGenerator = new LinkedVersionScriptFileGenerator(workDirPath, cpDatasets, fileEncoding);
		return scriptFileGenerator.generateFile();
	}
	
	public static File generate(String workDirPath, List<CpDataset> cpDatasets) throws Exception {
		return generate(workDirPath, cpDatasets, null);
	}
	
	@Override
	public File generateFile() throws Exception {
		// Runs before any directory or file is made, so a conflicting cp option fails without
		// leaving a script behind.
		validateCpOptionForDeployTypes();
		
		File directory = new File(workDirPath);
		Path mvsDir = Paths.get(directory.toPath().resolve(MVS).toString());
		Files.createDirectories(mvsDir);
		if (Files.notExists(mvsDir)) {
			throw new RuntimeException("Failed to create directory " + mvsDir);
		}

		File tempScriptFile = createTempScriptFile(directory);

		writeScriptStatementsToFile(tempScriptFile);

		return tempScriptFile;
	}

	/**
	 * The first cp option seen for a deploy type wins, and later datasets must match it ignoring
	 * case: -B then -b passes, but -B then -T throws.
	 */
	private void validateCpOptionForDeployTypes() {
		Map<String, String> deployTypeToCpTypeMapping = new HashMap<String, String>();
		String existingCpOptionForThisDeployType;
		for (CpDataset cpDataset : cpDatasets) {
			if (deployTypeToCpTypeMapping.containsKey(cpDataset.getDeployType())) {
				existingCpOptionForThisDeployType = deployTypeToCpTypeMapping.get(cpDataset.getDeployType());
				if (!existingCpOptionForThisDeployType.equalsIgnoreCase(cpDataset.getCpOption())) {
					throw new UnsupportedOperationException(
							"Conflicting cp option found for deploy type " + cpDataset.getDeployType());
				}
			} else {
				deployTypeToCpTypeMapping.put(cpDataset.getDeployType(), cpDataset.getCpOption());
			}
		}
	}

	private void writeScriptStatementsToFile(File tempFile) throws IOException {
		try (BufferedWriter bufferedWriter = Files.newBufferedWriter(tempFile.toPath(), charset)) {
			bufferedWriter.append("#!/bin/sh");
			bufferedWriter.newLine();
			writeCpCommands(bufferedWriter);
		}
	}

	private void writeCpCommands(BufferedWriter bufferedWriter) throws IOException {
		for (CpDataset cpDataset : cpDatasets) {
			if (cpDataset.getDeployType() != null && !cpDataset.getDeployType().isEmpty()) {
				// Only an exact, case-sensitive dsType of PDS gets per-member copies; every other
				// type is copied as one sequential dataset.
				if (cpDataset.getDsType().equals("PDS")) {
					writeCpCommandForPdsDataset(bufferedWriter, cpDataset);
				} else {
					writeCpCommandForSequentialDataset(bufferedWriter, cpDataset);
				}
			} else {
				throw new UnsupportedOperationException(
						"Missing deployType for container " + cpDataset.getName() + ".Cannot package artifacts without deployType.");
			}
		}
	}

	private void writeCpCommandForPdsDataset(BufferedWriter bufferedWriter, CpDataset cpDataset) throws IOException {
		// An empty PDS only logs: it writes no command and creates no folder.
		if (cpDataset.getMembers().isEmpty()) {
			System.out.println(" [INFO] Dataset " + cpDataset.getName() + " is an empty PDS.");
		} else {
			String cpCommand;
			Path pdsDir = Paths.get(getTargetPath(cpDataset));
			if (Files.notExists(pdsDir)) {
				// createDirectory needs its parent to exist, which is why generateFile creates
				// workDirPath/MVS before any command is written.
				Files.createDirectory(pdsDir);
				if (Files.notExists(pdsDir)) {
					throw new RuntimeException("Failed to create directory " + pdsDir);
				}
			}
			for (String member : cpDataset.getMembers()) {
				// For example, dataset A.B with member X and deploy type LOAD gives source A.B(X)
				// and target workDirPath/MVS/LOAD/X.
				cpCommand = getCpCommand(cpDataset.getName() + "(" + member + ")", pdsDir + File.separator + member,
						cpDataset.getCpOption());
				bufferedWriter.append(cpCommand);
				addCommandCheck(bufferedWriter);
			}
		}
	}

	private String getTargetPath(CpDataset cpDataset) {
		return Paths.get(workDirPath).resolve(MVS).resolve(cpDataset.getDeployType()).toString();
	}

	private void writeCpCommandForSequentialDataset(BufferedWriter bufferedWriter, CpDataset cpDataset)
			throws IOException {
		// The target is the deploy-type folder path itself, not a member file within it.
		String cpCommand = getCpCommand(cpDataset.getName(), getTargetPath(cpDataset), cpDataset.getCpOption());
		bufferedWriter.append(cpCommand);
		addCommandCheck(bufferedWriter);
	}
}
