/*
 * Runs the repository component's create, read, update, query and delete benchmark phases through
 * a benchmark service at scales 1, 10 and 100, and times each phase in wall-clock milliseconds.
 * Each scale yields one CSV row. Rows go to the file named by the system property
 * microbenchmark.filename, and to standard output when verbose is set. writeHeader creates or
 * truncates that file and must run before any row; writeOutTimes then appends, so one test run
 * leaves a header followed by three rows.
 */
package com.ibm.team.repository.service.tests.sampler;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.tests.IComponentMicroBenchmarkService;
import com.ibm.team.repository.service.tests.api.AbstractRepositoryServiceTest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TestRepositoryMicroBenchmarks extends AbstractRepositoryServiceTest {
	
	/**
	 * When true, the header and every row are also printed to standard output; the file output
	 * does not depend on it.
	 */
	private boolean verbose = false;
	
	public TestRepositoryMicroBenchmarks(String name) {
		super(name);
	}
	
	public void testRepositoryMicroBenchmark() {
		IComponentMicroBenchmarkService benchmarkService = getService(IComponentMicroBenchmarkService.class);
		String component = "com.ibm.team.repository";
		try {
			// Must come first: it opens the file without append, wiping rows left by an earlier
			// run, and every later row is appended after it.
			writeHeader();		// write output file header
			
			// Each scale is one full create/read/update/query/delete cycle and one CSV row, so the
			// file ends up with rows for 1, 10 and 100 in that order.
			int scale = 1; 
			runCRUDQ(component, scale, benchmarkService); 
			
			scale = 10; 
			runCRUDQ(component, scale, benchmarkService); 
			
			scale = 100; 
			runCRUDQ(component, scale, benchmarkService);
			
		} catch (TeamRepositoryException e) {
			e.printStackTrace();
			fail(e.getMessage() + "  Examine test output log for more information");
		} catch (IOException e) {
			e.printStackTrace();
			fail(e.getMessage() + "  Examine test output log for more information");
		}
	}	
	
	/**
	 * The header uses CRLF endings to match the rows. Nothing is written when the property is
	 * unset or empty. getBytes uses the platform default charset.
	 */
	private void writeHeader() throws IOException {
		String header = "Scale,Component,Create,Read,Update,Delete,Query\r\n";
		if (verbose)
			System.out.println(header);
		
		String filename = System.getProperty("microbenchmark.filename");
		if (filename != null && filename.length() > 0) {
			File file = new File(filename);
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(header.getBytes());
			} finally {
				fos.close();
			}
		}
	}
	
	/**
	 * %s prints the int and longs as plain decimals; for example scale 10 with times 120, 35, 40,
	 * 30, 15 yields "10,com.ibm.team.repository,120,35,40,30,15" plus CRLF. The arguments follow
	 * header order: create, read, update, delete, query.
	 */
	private void writeOutTimes(int scale, String component, long create, long read, long update, long delete, long query) throws IOException {
		String message = String.format("%s,%s,%s,%s,%s,%s,%s\r\n", scale, component, create, read, update, delete, query);
		if (verbose)
			System.out.println(message);		
		
		String filename = System.getProperty("microbenchmark.filename");
		if (filename != null && filename.length() > 0) {
			File file = new File(filename);
			// append so that the header and earlier rows are kept
			FileOutputStream fos = new FileOutputStream(file, true);
			try {
				fos.write(message.getBytes());
			} finally {
				fos.close();
			}
		}
	}
	
	/**
	 * Each phase is timed from the previous phase's stop reading, so the five times add up to the
	 * whole cycle's elapsed time; with millisecond resolution a fast phase can show 0.
	 */
	private void runCRUDQ (String component, int scale, IComponentMicroBenchmarkService benchmarkService) throws IOException, TeamRepositoryException {
		long start, stop;
		start = System.currentTimeMillis();
		long create_time, read_time, update_time, delete_time, query_time;
		
		benchmarkService.createBenchmark(component, scale);
		stop = System.currentTimeMillis();
		create_time = stop - start;
		start = stop;

		benchmarkService.readBenchmark(component, scale);
		stop = System.currentTimeMillis();
		read_time = stop - start;
		start = stop;

		benchmarkService.updateBenchmark(component, scale);
		stop = System.currentTimeMillis();
		update_time = stop - start;
		start = stop;

		// Query is timed before delete, although its column comes last in the row; it is the only
		// phase called without the scale.
		benchmarkService.queryBenchmark(component);
		stop = System.currentTimeMillis();
		query_time = stop - start;
		start = stop;

		benchmarkService.deleteBenchmark(component, scale);
		stop = System.currentTimeMillis();
		delete_time = stop - start;

		// delete_time is passed ahead of query_time so the row matches the header columns, not the
		// order the phases ran in.
		writeOutTimes(scale, component, create_time, read_time, update_time, delete_time, query_time);
	}
}
