/*
 * Renames server URLs stored in a TDB database: it dumps the old database, rewrites each dumped
 * line through the configured URL mapping, and loads the rewritten dump into a new database
 * directory. main builds a ServerRenameConfig from two arguments and calls updateTDB, which runs
 * dumpData, loadData and cleanupWorkSpace in that order, and only after setupOldDir succeeds.
 * dumpData runs tdbdump on a background thread with System.out redirected into a pipe, while the
 * calling thread reads the pipe in readData and writes an unchanged copy and a mapped copy to
 * files named by the config. loadData then loads the mapped copy.
 */
package com.ibm.team.integration.reporting.model.rename;

import com.ibm.team.integration.reporting.common.exceptions.ConfigurationException;
import com.ibm.team.integration.reporting.common.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.common.serverrename.ServerRenameConfig;
import com.ibm.team.integration.reporting.model.messages.SGSMessages;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;

import org.apache.log4j.Logger;

import tdb.tdbdump;
import tdb.tdbloader;

/**
 * Utility class to dump the data, update the URL in TDB and then load the data back.
 */
public class ServerRenameUtil {

    private static Logger logger = Logger.getLogger(ServerRenameUtil.class.getName());

    public static void main(String[] args) {
        if (args.length < 2) {
            System.err.println("Usage: ServerRenameUtil SPARQL_Gateway_Config_Dir configFile");
            return;
        }
        ServerRenameConfig config = null;

        try {
            // Any failure here is only printed, so config stays null and the method returns before
            // touching the database.
            config = new ServerRenameConfig(args[0], args[1]);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
        if (config == null) {
            return;
        }

        try {
            updateTDB(config);
        } catch (IOException e) {
            logger.error(ErrorMsgWithCode.getExceptionMsg("ServerRename_UpdateTDBdirErr",
                    new String[] { e.getClass().getName() }), e);
        }
        // This line also runs after an IOException from updateTDB has been logged.
        System.out.println("Done");
    }

    public static void updateTDB(ServerRenameConfig config) throws IOException {

        if (config.setupOldDir() == false) {
            return;
        }
        logger.info(SGSMessages.getString("ServerRename_updateTDB", new String[] { config.getMappingEventID() }));
        // save the old DB
        dumpData(config);
        // loadData reads the file that readData has finished and closed, so it must run after
        // dumpData returns; if either step throws, cleanupWorkSpace is skipped.
        loadData(config);
        config.cleanupWorkSpace();
    }

    private static void dumpData(final ServerRenameConfig config) throws IOException {
        // We'll dump the old TDB
        final String oldDBDir = config.getDb_old_dir_name();

        final PipedOutputStream pipeOut = new PipedOutputStream();
        PipedInputStream pipeIn = null;
        pipeIn = new PipedInputStream(pipeOut);

        // The dump is written on another thread because this thread must read the pipe at the same
        // time; the pipe's buffer is bounded, so writing and reading it on one thread could block.
        new Thread(new Runnable() {
            @Override
            public void run() {

                PrintStream originalOut = System.out;
                try {

                    // System.out is process-wide, so anything any thread prints while the dump
                    // runs also goes into the pipe.
                    System.setOut(new PrintStream(pipeOut, true, "UTF-8"));

                    String[] args1 = new String[] { "--loc=" + oldDBDir };

                    tdbdump.main(args1);
                    logger.info(SGSMessages.getString("ServerRename_dumpTDB"));
                    // Closing the pipe makes readLine in readData return null, which ends its
                    // loop.
                    pipeOut.close();
                } catch (IOException e) {
                    logger.error(ErrorMsgWithCode.getExceptionMsg("ServerRename_UpdateTDBdirErr",
                            new String[] { e.getClass().getName() }), e);
                } finally {
                    // Restores the console even if the dump throws.
                    System.setOut(originalOut);
                }

            }
        }).start();

        readData(pipeIn, config);
    }

    private static void readData(PipedInputStream pipeIn, ServerRenameConfig config) throws IOException {

        InputStreamReader pInSReader = new InputStreamReader(pipeIn, "UTF-8");
        BufferedReader pInBReader = new BufferedReader(pInSReader);

        String oldDataFileName = config.getOldDbDumpFileName();
        FileOutputStream oldDBFileOutstream = new FileOutputStream(oldDataFileName);
        OutputStreamWriter oldDBOutstream = new OutputStreamWriter(oldDBFileOutstream, "UTF-8");
        BufferedWriter oldDBOutWriter = new BufferedWriter(oldDBOutstream);

        // write the dump again with the URLs replaced by the mapping
        String newDataFileName = config.getNewDbDumpFileName();
        FileOutputStream newDBFileOutstream = new FileOutputStream(newDataFileName);
        OutputStreamWriter newDBOutstream = new OutputStreamWriter(newDBFileOutstream, "UTF-8");
        BufferedWriter newDBOutWriter = new BufferedWriter(newDBOutstream);

        String thisStr = null;
        thisStr = pInBReader.readLine();

        while (thisStr != null) {

            // The old file keeps each dumped line unchanged, while the new file gets the same line
            // after URL mapping.
            oldDBOutWriter.write(thisStr);

            String updatedStr = updateLineByMap(thisStr, config);
            newDBOutWriter.write(updatedStr);

            // read next line;
            thisStr = pInBReader.readLine();
        }
        pInBReader.close();
        oldDBOutWriter.close();
        newDBOutWriter.close();
        logger.info(SGSMessages.getString("ServerRename_readTDB", new String[] { oldDataFileName, newDataFileName }));

    }

    private static String updateLineByMap(String oldString, ServerRenameConfig config) {
        // A null result from replaceUrls means the original line is kept unchanged.
        String updatedString = config.getUrlMappingMap().replaceUrls(oldString);

        if (updatedString != null) {
            return updatedString;
        } else
            return oldString;

    }

    private static void loadData(ServerRenameConfig config) throws IOException {
        // The new database directory is loaded from the mapped dump that readData wrote.
        String[] args = new String[] { "--loc=" + config.getDb_new_dir_name(), config.getNewDbDumpFileName() };
        tdbloader.main(args);
        logger.info(SGSMessages.getString("ServerRename_loadTDB"));
    }
}
