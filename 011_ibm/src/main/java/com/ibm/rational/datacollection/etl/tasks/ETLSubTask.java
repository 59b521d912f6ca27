package com.ibm.rational.datacollection.etl.tasks;

import com.ibm.rational.datacollection.etl.ETLConstants;
import com.ibm.rational.datacollection.etl.consumer.DataConsumer;
import com.ibm.rational.datacollection.etl.exception.ETLException;
import com.ibm.rational.datacollection.etl.fetcher.BaseFetcher;
import com.ibm.rational.datacollection.etl.fetcher.DBFetcher;
import com.ibm.rational.datacollection.etl.fetcher.DataFetcher;
import com.ibm.rational.datacollection.etl.jdbc.ConnectionPool;
import com.ibm.rational.datacollection.etl.nls.ETLMessages;
import com.ibm.rational.datacollection.etl.storage.DataStorage;
import com.ibm.rational.datacollection.etl.utils.DCCThreadUtil;
import com.ibm.rational.datacollection.model.BaseResourceGroup;
import com.ibm.rational.datacollection.model.DBType;
import com.ibm.rational.datacollection.model.MapGroup;
import com.ibm.rational.datacollection.model.ResourceGroup;
import com.ibm.rational.datacollection.model.ResourceInfo;
import com.ibm.rational.datacollection.model.ResourceRow;
import com.ibm.rational.datacollection.model.TaskStatus;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * ETLSubTask is a thread class which is responsible for the real job to retrieve the changed resource
 * data, merge map group and resource containers
 * <p>
 * Steps to perform:
 * <ol>
 * <li>Fetch via calling FetcherTask to fetch changed resources and push them into the storage container</li>
 * <li>Consume changed resources from storage container, filling data values into resource container and insert or delete values into map group tables
 * <p>
 * @see ETLBaseTask
 */

public class ETLSubTask extends ETLBaseTask {

	private boolean isBatch = false;
	private boolean isDeltaLoad = true;
	private int consumerSize = 1;
	private int storageSize = ETLConstants.DEFAULT_ETL_STORAGE_SIZE;	
	private int fetcherResources = 0;
	
	private String modifiedSince = null;
	private ResourceInfo resource = null;
	private ThreadPoolExecutor fetcherExecutor = null;
	private ThreadPoolExecutor consumerExecutor = null;
	private DataStorage<ResourceRow> storage = null;
	private List<Connection> conList = null;

	/**
	 * Constructor for sub task which fetch and consume changed resource on resource base.
	 * @param mg
	 *            The map group of ETL execution
	 * @param brg
	 *            The whole resource group model of ETL execution
	 * @param rg
	 *            The sub resource group model of ETL execution for batch, or the sub resource group model of ETL execution for a resource
	 * @param type  the database type for the ETL sub task             
	 * @param jdbcStr the JDBC connection string for the ETL sub task              
	 * @param enableSecurity  whether the password of jdbcStr is encrypted             
	 * @param indexMap the index status info for the task
	 * @param status the status information for the task
	 * @param resource the resource which to be processed
	 * @param modifiedSince the last ETL time for the resource			 
	 * @param logger the logger for ETL process 
	 * @param logger_data the logger for ETL data 
	 * @param fetcherExecutor
	 *            The executor for ETL fetcher
	 * @param consumerExecutor
	 *            The executor for ETL consumer
	 * @param storage
	 *            The storage queue for raw ETL data
	 * @param conList 
	 *           The connection list for the consumers to use             
	 * @param consumerSize
	 *            The number of consumers
	 * @param storageSize
	 *            The length of storage queue
	 * @param isBatch
	 *            True if it is batch job , false if resource based.
	 * @param isDeltaLoad
	 *            True if it is deltaLoad, or false if it is deltaCollection         
	 * @param startTime
	 * 				the start time of this ETL execution.	
	 * @param collectionStartTime
	 * 				the start time of Collection            
	 */
	public ETLSubTask(MapGroup mg, BaseResourceGroup brg, ResourceGroup rg, DBType type, String jdbcStr, boolean enableSecurity,
			              ConcurrentMap<String, AtomicInteger> indexMap, TaskStatus status, 
			              ResourceInfo resource, String modifiedSince, 
			              Logger logger, Logger logger_data, ThreadPoolExecutor fetcherExecutor, ThreadPoolExecutor consumerExecutor,
			              DataStorage<ResourceRow> storage, List<Connection> conList, int consumerSize, int storageSize, boolean isBatch, boolean isDeltaLoad,			              
			              String startTime, String collectionStartTime) {
		super(mg, brg, rg, type, jdbcStr, enableSecurity, indexMap, status, collectionStartTime);
		this.startTime = startTime;
		this.logger = logger;
		this.logger_data = logger_data;
		
		// Only a count above 1 replaces the default of one consumer; zero or negative values keep
		// one.
		if (consumerSize > 1){
			this.consumerSize = consumerSize;		
		}
		// A non-positive length keeps the default storage size.
		if (storageSize > 0){
			this.storageSize = storageSize;
		}
		this.conList = conList;
		
		this.isBatch = isBatch;
		this.isDeltaLoad = isDeltaLoad;
		this.modifiedSince = modifiedSince;
		this.resource = resource;
		this.fetcherExecutor = fetcherExecutor;
		this.consumerExecutor = consumerExecutor;
		this.storage = storage;
	}

	/**
	 * Override the call method in super class to perform the real ETL job.
	 */
	@Override
	public Void call() throws Exception {
		BaseFetcher fetcher = null;
		Future<Void> fetcherFuture = null;
		List<Future<Void>> consumerFutures = null;
		List<DataConsumer> consumers = null;
		
		try {
			String callerName = Thread.currentThread().getName();
			// Executors and storage are built here only when the caller passed none; supplied ones
			// are reused as they are.
			if (this.fetcherExecutor == null) {
				this.fetcherExecutor = DCCThreadUtil.createThreadPoolExecutor("fetcher", 1, callerName);
			}
			if (this.consumerExecutor == null) {
				this.consumerExecutor = DCCThreadUtil.createThreadPoolExecutor("consumer", this.consumerSize, callerName);	
			}	
			if (this.storage == null) {
				this.storage = new DataStorage<ResourceRow>(this.storageSize);
			}			

			// Batch mode reads through DBFetcher; resource mode uses DataFetcher with the
			// contained table mappings and the default retry count and timeout.
			if (isBatch){
				fetcher = new DBFetcher(this.rg, this.resource, this.modifiedSince, this.storage, this.status.getRetreivedResources(), this.isDeltaLoad, this.logger);
			}
			else{
				fetcher = new DataFetcher(this.rg, this.mg.getContainedTableMappings(), this.resource, this.modifiedSince, this.storage, this.status.getRetreivedResources(),
						this.isDeltaLoad, ETLConstants.DEFAULT_CONNECTION_RETRYTIMES, ETLConstants.DEFAULT_CONNECTION_TIMEOUT, this.logger);
			}
			fetcherFuture = this.fetcherExecutor.submit((Callable<Void>) fetcher);
			
			logger.debug("The resource \"" +this.resource +"\"'s fetcher thread is submitted.");

			consumerFutures = new ArrayList<Future<Void>>();
			consumers = new ArrayList<DataConsumer>();
			Connection con = null;
			// Cancellation stops the loop early, so fewer than consumerSize consumers may be
			// started. In resource mode conList must hold at least consumerSize connections,
			// because entry i goes to consumer i.
			for (int i=0; i<consumerSize && !(this.isCancelled()); i++){
				if (isBatch){
					// In batch mode each consumer gets its own new connection with auto-commit
					// off. It is recorded in conList so the finally block can commit and close it.
					con = ConnectionPool.createConnection(this.type, jdbcStr, this.enableSecurity, this.logger);
					con.setAutoCommit(false);
					if (this.conList == null){
						this.conList = new ArrayList<Connection>();
					}
					this.conList.add(con);
				}
				else if (this.conList != null) {
					con = this.conList.get(i);
				}
				DataConsumer consumer = new DataConsumer(this.storage, this.rg, this.mg.getContainedTableMappings(), this.resource, con, this.type, 
						this.indexMap, this.status, this.logger, isBatch, this.startTime, this.collectionStartTime);
				consumers.add(consumer);
				consumerFutures.add(this.consumerExecutor.submit(consumer));
				logger.debug("The resource \"" +this.resource +"\"'s consumer thread "+(i+1)+" is submitted.");
			}
			
			/**
			 * Main thread to check the current status of the fetcher and consumer threads when fetcher and consumer threads are running.
			 * The starting logic in the loop is to check the status of the fetcher thread first. When the fetcher thread has gotten done, it will 
			 * directly jump out of the loop by breaking, otherwise it will try to go through the consumer threads to check the current status of 
			 * the consumer threads. If any of the consumer threads has finished its job but has met some exceptions, the flag isThreadException 
			 * will be set to true and the exception will be in the server log, it will also jump out of the loop by breaking, otherwise the 
			 * main thread will sleep 250 milliseconds and enter the next loop. If no job are done and there is no task to be canceled, it will 
			 * wait for the fetcher thread to be done.
			 */
			boolean isThreadException = false;		
			// While the fetcher runs, any finished consumer's get() rethrows its failure, so a
			// consumer failure ends the wait early. Polling is every 250 ms.
			while (!this.isCancelled()){
				if (fetcherFuture.isDone()){
					try {
						// get() rethrows any exception from the fetcher, so a failed fetch is
						// logged and flagged here.
						fetcherFuture.get();
					} catch (Exception e){
						isThreadException = true;
						this.logger.error(ETLMessages.getServerString("ETL_ERROR_FETCHER_FAILED", new Object[]{resource}), e);
					}
					break;
				}
				else {
					try {
						for (Future<Void> c : consumerFutures){
							if (c.isDone()) {
								c.get();
							}
						}
						Thread.sleep(250);
					} catch (Exception e) {
						isThreadException = true;
						// Restore the interrupt flag so callers can still see the interruption.
						if (e instanceof InterruptedException){
							Thread.currentThread().interrupt();
						}
						this.logger.error(ETLMessages.getServerString("ETL_ERROR_CONSUMER_FAILED", new Object[]{resource}), e);
						break;
					}
				}
			}

			/**
			 * When the fetcher thread has been done, the main thread will mark the ETL storage cache to the end status to let all the consumer threads
			 * know that the fetcher thread has been done and also there is no more data to be fetched, the consumer threads will keep consuming, after 
			 * the data are all consumed, the consumer threads will go over. 
			 * 
			 * By trying to check whether all the consumer threads are done, the main will jump out of the loop, otherwise the main thread will 
			 * start checking again from the first remaining consumer thread. If any of the consumer threads has finished its job but has met some 
			 * exceptions, the flag isDone will be set to true and the exception will be in the server log, it will also jump out of the loop by breaking.
			 * 
			 * If there is some exceptions occurred in any consumer thread, the consumer and fetcher threads will be cancelled, and an ETLException
			 * with error key ETL_ERROR_CONSUMER_FAILED will be thrown.
			 * 
			 * If there is some exceptions which occurred in the fetcher thread previously, the consumer and fetcher threads will also be cancelled, 
			 * an ETLException with error key ETL_ERROR_FETCHER_FAILED will be thrown. 
			 * 
			 * If there is no exception occurred in any thread, it means the ETL job of the batch is done successfully
			 */
			if (!this.isCancelled() && !isThreadException ){
				// The end mark is set only after the fetcher finishes without error, so consumers
				// drain the rows left in storage and then stop.
				this.storage.markEnd();
				// fetcherResources stays 0 unless this success path is reached.
				this.fetcherResources = fetcher.getFetchResources();
				logger.debug("The resource \"" +this.resource +"\"'s"+" fetcher thread finishes and mark the ETL storage cache to the end status.");
				
				boolean isDone = true;
				// Consumers are checked in submit order. Finished ones are removed, and the scan
				// restarts at the first unfinished one. A consumer failure or a cancellation ends
				// the loop with futures still in the list.
				while (true) {
					isDone = true;
					if (consumerFutures.size() == 0){
						break;
					}
					for (Iterator<Future<Void>> itr = consumerFutures.iterator(); itr.hasNext() && !(this.isCancelled()); ){
						Future<Void> c = itr.next();
						if (c.isDone()){
							try {
								c.get();
								// Pause 250 ms after each finished consumer before checking the
								// next.
								Thread.sleep(250);
							} catch (Exception e) {
								if (e instanceof InterruptedException){
									Thread.currentThread().interrupt();
								}
								this.logger.error(ETLMessages.getServerString("ETL_ERROR_CONSUMER_FAILED", new Object[]{resource}), e);
								isDone = true;
								break;
							}							
							itr.remove();
						}
						else {
							isDone = false;
							break;
						}
					}
					if (isDone || this.isCancelled()){
						break;
					}
				}
				
				// Futures still in the list mean a consumer failed or the task was cancelled. The
				// exception is thrown only when the task was not cancelled.
				if (consumerFutures.size() > 0){
					cancelConsumers(consumers, consumerFutures, this.logger);					
					if (!this.isCancelled()){
						logger.debug("The resource \"" +this.resource +"\"'s"+" consumer and fetcher threads have been canceled for some exceptions in consumer thread.");
						throw new ETLException("ETL_ERROR_CONSUMER_FAILED", new Object[]{resource});
					}
				}
				else {
					int fetchSize = fetcher.getFetchResources();
					if (fetchSize > 0){
						logger.debug("The number of the retrieved resource \"" +this.resource +"\" is " + fetchSize);
					}
					else {
						logger.debug("The number of the retrieved resource \"" +this.resource +"\" is 0 and will not update the related row in the DCS_ETL_INFO table.");
					}
				}
			}

			/**
			 * When there is some exception occurred in any thread, the exception has been reported in the server log, all the consumer threads and fetcher thread
			 * will be cancelled and the ETL sub task will be terminated. 
			 */
			else {//When there is some exception in consumer thread, let fetcher stop forwarding data to consumer to reduce the memory consumption.
				// Reached on cancellation or after a thread failure. The fetcher is cancelled
				// first so it stops filling storage, and the end mark then lets consumers see
				// there is no more data.
				fetcher.cancel(fetcherFuture);
				this.storage.markEnd();
				cancelConsumers(consumers, consumerFutures, this.logger);
				
				// A plain cancellation with no thread failure returns normally.
				if (isThreadException){
					throw new ETLException("ETL_ERROR_FETCHER_FAILED", new Object[]{resource});
				}
			}
		} finally {
			// Executors are shut down only in batch mode. In resource mode they stay open after
			// return.
			if (isBatch){
				DCCThreadUtil.shutdownExecutor(this.fetcherExecutor, ETLConstants.AWAIT_TERMINATION_TIMEOUT, ETLConstants.TOTAL_TERMINATATION_WAIT, "fetcher", logger);
				DCCThreadUtil.shutdownExecutor(this.consumerExecutor, ETLConstants.AWAIT_TERMINATION_TIMEOUT, ETLConstants.TOTAL_TERMINATATION_WAIT, "consumer", logger);
			}
			// Storage is reset on every exit path, including failures.
			this.storage.reset();
			
			// Only batch-mode connections are finished here. Each open one with auto-commit off is
			// committed and then closed, whatever the outcome. Resource-mode connections are left
			// open.
			if (isBatch && this.conList != null){
				for(Connection tempCon: this.conList){
					if (tempCon != null && !tempCon.isClosed()){
						if (!tempCon.getAutoCommit()){
							tempCon.commit();							
						}
						ConnectionPool.closeConection(tempCon);
					}
				}
			}			
		}

		return null;
	}
	
	/**
	 * Get the fetched resource number by the fetcher thread of the current sub task
	 * @return the fetched resource number
	 */
	public int getFetcherResources() {
		return this.fetcherResources;
	}
	
	
	/**
	 * Does nothing if either list is null. Each DataConsumer is told to cancel first, and a
	 * failure there is logged without stopping the rest. Every future is then cancelled with
	 * interruption, and futures already done are removed from the list, with a 200 ms pause per
	 * entry.
	 */
	protected void cancelConsumers(List<DataConsumer> consumers, List<Future<Void>> consumerFutures, Logger logger){
		if (consumers != null && consumerFutures != null){
			for(DataConsumer c: consumers){
				try {
					c.cancel(null);
				} catch (Exception e){
					if (logger != null){
						logger.error(null, e);
					}
				}
			}
			
			for (Future<Void> c: consumerFutures){
				c.cancel(true);
			}
			
			for (Iterator<Future<Void>> itr = consumerFutures.iterator(); itr.hasNext();){
				Future<Void> c = itr.next();
				if (c.isDone()){
					itr.remove();
				}
				try {
					Thread.sleep(200);
				} catch (Exception ex){}
			}
		}
	}
}
