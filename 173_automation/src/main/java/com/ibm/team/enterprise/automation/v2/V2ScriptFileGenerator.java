/*
 * Writes a /bin/sh script into the work directory that copies datasets there and then archives
 * them with tar. The static generate methods build an instance and call generateFile, which
 * creates the temporary script file and then fills it through one writer. The script starts with a
 * shebang line, then holds the copy commands for every dataset, and ends with a single tar
 * command. Directories for PDS members are made while the script is generated, not when it runs.
 */
package com.ibm.team.enterprise.automation.v2;

import com.ibm.team.enterprise.automation.CpDataset;
import com.ibm.team.enterprise.automation.ScriptFileGenerator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

final class V2ScriptFileGenerator extends ScriptFileGenerator {

    /**
     * Archive path for the tar command, shell-quoted when written.
     */
    private final String zipName;

    private V2ScriptFileGenerator(String workDirPath, List<CpDataset> cpDatasets, String zipName, String fileEncoding) {
        super(workDirPath, cpDatasets, fileEncoding);
        this.zipName = zipName;
    }

    /**
     * This overload lets package callers pick the file encoding, and the public overload passes
     * null.
     */
    static File generate(String workDirPath, List<CpDataset> cpDatasets, String zipName, String fileEncoding)
            throws Exception {
        ScriptFileGenerator scriptFileGenerator = new V2ScriptFileGenerator(workDirPath, cpDatasets, zipName,
                fileEncoding);
        return scriptFileGenerator.generateFile();
    }

    public static File generate(String workDirPath, List<CpDataset> cpDatasets, String zipName) throws Exception {
        return generate(workDirPath, cpDatasets, zipName, null);
    }

    @Override
    public File generateFile() throws Exception {
        File directory = new File(this.workDirPath);
        File tempScriptFile = createTempScriptFile(directory);
        writeScriptStatementsToFile(tempScriptFile);
        return tempScriptFile;
    }

    private void writeScriptStatementsToFile(File tempFile) throws IOException {
        // Try-with-resources closes the writer, so the script is fully written before the file is
        // returned for execution; copy commands come before tar so the archived paths exist.
        try (BufferedWriter bufferedWriter = Files.newBufferedWriter(tempFile.toPath(), this.charset)) {
            bufferedWriter.append("#!/bin/sh");
            bufferedWriter.newLine();
            this.writeCpCommands(bufferedWriter);
            this.writeZipCommand(bufferedWriter);
        }
    }

    private void writeCpCommands(BufferedWriter bufferedWriter) throws IOException {
        for (CpDataset cpDataset : this.cpDatasets) {
            // The match is exact and case-sensitive, so any other type string is copied as one
            // sequential file.
            if (cpDataset.getDsType().equals("PDS")) {
                this.writeCpCommandForPdsDataset(bufferedWriter, cpDataset);
            } else {
                this.writeCpCommandForSequentialDataset(bufferedWriter, cpDataset);
            }
        }
    }

    private void writeZipCommand(BufferedWriter bufferedWriter) throws IOException {
        bufferedWriter.append("tar -cf ").append(shellQuote(this.zipName));
        for (CpDataset cpDataset : this.cpDatasets) {
            bufferedWriter.append(" ").append(shellQuote(cpDataset.getName()));
        }
        addCommandCheck(bufferedWriter);
    }

    private static String shellQuote(String value) {
        // Single quotes stop all shell expansion, and an embedded quote closes, escapes and
        // reopens the string, so abc'd becomes 'abc'\''d'.
        return "'" + value.replace("'", "'\\''") + "'";
    }

    private void writeCpCommandForPdsDataset(BufferedWriter bufferedWriter, CpDataset cpDataset) throws IOException {
        // An empty PDS only logs a message, with no directory and no copy commands.
        if (cpDataset.getMembers().isEmpty()) {
            System.out.println(" [INFO] Dataset " + cpDataset.getName() + " is an empty PDS.");
            return;
        }
        String pdsDir = this.workDirPath + File.separator + cpDataset.getName();
        // mkdir returns false if the directory already exists or its parent is missing, which
        // aborts generation.
        if (!new File(pdsDir).mkdir()) {
            throw new RuntimeException("Failed to create directory " + pdsDir);
        }
        for (String member : cpDataset.getMembers()) {
            // Each member gets a source of the form NAME(MEMBER), so A.B with member M1 copies
            // A.B(M1) to workDir/A.B/M1.
            String cpCommand = getCpCommand(cpDataset.getName() + "(" + member + ")", Paths.get(pdsDir).resolve(member).toString(), cpDataset.getCpOption());
            bufferedWriter.append(cpCommand);
            addCommandCheck(bufferedWriter);
        }
    }

    private void writeCpCommandForSequentialDataset(BufferedWriter bufferedWriter, CpDataset cpDataset) throws IOException {
        // A sequential dataset is copied to a file named after the dataset directly in the work
        // directory.
        String cpCommand = getCpCommand(cpDataset.getName(), Paths.get(this.workDirPath).resolve(cpDataset.getName()).toString(), cpDataset.getCpOption());
        bufferedWriter.append(cpCommand);
        addCommandCheck(bufferedWriter);
    }
}
