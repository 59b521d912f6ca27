package com.ibm.team.integration.reporting.model.rename;

import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.ReadWrite;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.tdb.TDBFactory;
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
import java.io.StringWriter;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.jena.riot.Lang;
import org.apache.jena.riot.RDFDataMgr;
import org.apache.log4j.Logger;

import tdb.tdbloader;

public class ServerRenameUtil {

	private static Logger logger = Logger.getLogger(ServerRenameUtil.class.getName());

	/**
	 * Main use to update the TDB files
	 * @param args args[0]: SGS config dir; args[1] config file name
	 */
	public static void main(final String[] args) {
		if (args.length < 2) {
			System.err.println("Usage: ServerRenameUtil SPARQL_Gateway_Config_Dir configFile");
			return;
		}
		ServerRenameConfig config = null;
		try {
			config = new ServerRenameConfig(args[0], args[1]);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (ConfigurationException e) {
			e.printStackTrace();
		}

		// Config stays null after any construction error, which was already printed, so exit
		// without touching the database.
		if (config == null) {
			return;
		}
		try {
			updateTDB(config);
		} catch (IOException e) {
			logger.error(ErrorMsgWithCode.getExceptionMsg("ServerRename_UpdateTDBdirErr"), e);
		}
		System.out.println("Done");
	}

	public static void updateTDB(final ServerRenameConfig config) throws IOException {
		// Dump must finish before load, because tdbloader reads the new dump file that readData
		// writes. Nothing happens when setupOldDir returns false.
		if (config.setupOldDir()) {
			logger.info(SGSMessages.getString("ServerRename_updateTDB", new String[]{config.getMappingEventID()}));
			dumpData(config);
			loadData(config);
			config.cleanupWorkSpace();
		}
	}

	/**
	 * dump data from TDB database.
	 * @param config
	 * @throws IOException
	 */
	private static void dumpData(final ServerRenameConfig config) throws IOException {
		final String oldDBDir = config.getDb_old_dir_name();
		final PipedOutputStream pipeOut = new PipedOutputStream();
		PipedInputStream pipeIn = null;

		pipeIn = new PipedInputStream(pipeOut);

		Thread routine = new Thread(new Runnable() {
			@Override
			public void run() {
				// System.out is replaced for the whole JVM, so anything printed elsewhere during
				// the dump also lands in the dump. It is restored in finally.
				PrintStream originalOut = System.out;
				try {
					// redirect system.out to the pipedOutputStream
					System.setOut(new PrintStream(pipeOut, true, "UTF-8"));

					Dataset ds = TDBFactory.createDataset(oldDBDir);
					ds.begin(ReadWrite.READ);
					try {
						Iterator<String> names = ds.listNames();
						while (names.hasNext()) {
							String graphName = names.next();
							try {
								Model namedModel = ds.getNamedModel(graphName);
								if(namedModel != null){
									StringWriter sw = new StringWriter();
									// read the model and write to the writer.
									RDFDataMgr.write(sw, namedModel, Lang.NQUADS);

									// The tokenizer drops empty lines.
									StringTokenizer token = new StringTokenizer(sw.toString(),"\n");
									while(token.hasMoreTokens()){
										String str = token.nextToken();
										// if the line ended with ".", then we have to insert graph name into the line.
										if(str.endsWith(".")){
											// Lines from a single model carry no graph term, so
											// the graph name goes before the final dot to make a
											// quad, e.g. "<s> <p> <o> ." becomes "<s> <p> <o> <g>
											// .". Lines not ending in "." pass through unchanged.
											str = str.substring(0,str.length()-1) +"<" +graphName +"> .";
										}
										System.out.println(str);
									}
								}
							} catch (Exception e) {
								// when the resource is corrupt and cannot read the quad from it.
								logger.error(SGSMessages.getString("ServerRename_FoundCorruptResource", new String[]{graphName}));
							}
						}
					} catch (Exception e) {
						logger.error(ErrorMsgWithCode.getExceptionMsg("ServerRename_UpdateTDBdirErr"), e);
					} finally {
						ds.end();
					}
					logger.info(SGSMessages.getString("ServerRename_dumpTDB"));
					// Closing the pipe is what makes readLine return null and ends the reader's
					// loop.
					pipeOut.close();
				} catch (IOException e) {
					logger.error(ErrorMsgWithCode.getExceptionMsg("ServerRename_UpdateTDBdirErr"), e);
				} finally {
					System.setOut(originalOut);
				}
			}
		});
		routine.start();
		// Runs on the calling thread while the dump thread writes. The pipe buffer is bounded, so
		// the writer would block if nothing read concurrently. Returns only at end of stream.
		readData(pipeIn, config);
	}

	/**
	 * Read data from PipedInputStream and write it to old and new files and update contents at the mean time.
	 * @param pipeIn
	 * @throws IOException
	 */
	private static void readData(final PipedInputStream pipeIn,final ServerRenameConfig config) throws IOException {

		// pipe input read stream.
		InputStreamReader pInSReader = new InputStreamReader(pipeIn, "UTF-8");
		BufferedReader pInBReader = new BufferedReader(pInSReader);
		String oldDataFileName = config.getOldDbDumpFileName();
		// An existing dump file of the same name is overwritten.
		OutputStreamWriter oldDBOutstream = new OutputStreamWriter(new FileOutputStream(oldDataFileName), "UTF-8");

		// write what it read into old database file.
		BufferedWriter oldDBOutWriter = new BufferedWriter(oldDBOutstream);
		String newDataFileName = config.getNewDbDumpFileName();
		OutputStreamWriter newDBOutstream = new OutputStreamWriter(new FileOutputStream(newDataFileName), "UTF-8");

		// write to new database file, for loading data.
		BufferedWriter newDBOutWriter = new BufferedWriter(newDBOutstream);

		// read data from existing database and
		// write to old database and new database with updated data.
		String thisStr = null;
		// Each line goes verbatim to the old dump and, after URL mapping, to the new dump, so both
		// files keep the same line order.
		for (thisStr = pInBReader.readLine(); thisStr != null; thisStr = pInBReader.readLine()) {

			// write to old database
			oldDBOutWriter.write(thisStr);
			oldDBOutWriter.newLine();

			// update & write to new database
			String updatedStr = updateLineByMap(thisStr, config);

			newDBOutWriter.write(updatedStr);
			newDBOutWriter.newLine();
		}
		pInBReader.close();
		oldDBOutWriter.close();
		newDBOutWriter.close();
		logger.info(SGSMessages.getString("ServerRename_readTDB", new String[]{oldDataFileName, newDataFileName}));
	}

	/**
	 * change contents to new value according to mapping list.
	 * @param oldString
	 * @return updated string
	 */
	private static String updateLineByMap(final String oldString, final ServerRenameConfig config) {
		String updatedString = config.getUrlMappingMap().replaceUrls(oldString);
		// A null from replaceUrls means the line is kept as is.
		if (updatedString != null) {
			return updatedString;
		}
		return oldString;
	}

	/**
	 * Load data into new TDB database from data dump file
	 * @param config
	 * @throws IOException
	 */
	private static void loadData(final ServerRenameConfig config) throws IOException {
		// Loads the rewritten dump into the new database directory.
		String[] args = new String[]{"--loc="+config.getDb_new_dir_name(),config.getNewDbDumpFileName()};
		tdbloader.main(args);
		logger.info(SGSMessages.getString("ServerRename_loadTDB"));
	}
}
