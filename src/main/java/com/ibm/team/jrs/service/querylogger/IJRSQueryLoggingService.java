package com.ibm.team.jrs.service.querylogger;

import com.ibm.team.repository.common.transport.ITeamRestService;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.concurrent.ArrayBlockingQueue;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.lucene.store.Directory;

/**
 * Internal interface for the query logging service.
 *
 */
public interface IJRSQueryLoggingService extends ITeamRestService{
	void perform_GET(String path, HttpServletRequest request,
			HttpServletResponse response) throws IOException;

	void perform_POST(String path, HttpServletRequest request,
			HttpServletResponse response) throws IOException;

	/**
	 * Adds a query to the queue for logging and indexing.
	 * @param query      Query
	 * @param user       User that made the request
	 * @param timestamp     Timestamp
	 * @param thunks  Amount of data returned
	 * @param time  Time to create result
	 */
	void logQuery(String query, String user, Timestamp timestamp, int thunks, int time);

    Class<?> getLuceneAnalyzerClass();

    Directory getLuceneStorageDirectory();
	
    /**
     * The queue is an ArrayBlockingQueue, so it has a fixed capacity. Its element type is not
     * exposed here.
     */
    ArrayBlockingQueue<?> getWorkQueue();
}
