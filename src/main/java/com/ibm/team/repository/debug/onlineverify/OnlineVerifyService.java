package com.ibm.team.repository.debug.onlineverify;

import static com.ibm.team.repository.debug.onlineverify.StatusUtils.createMultiStatus;
import static com.ibm.team.repository.debug.onlineverify.StatusUtils.createStatus;

import com.ibm.juno.server.Redirect;
import com.ibm.juno.server.RestException;
import com.ibm.juno.server.annotation.Param;
import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.debug.DebugRestServlet;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

@RestResource(
		path			= "/onlineVerify",
		messages		= "nls/messages",
		properties		= {
			@Property(name="HtmlDocSerializer.links", value="{up:'$R{requestParentURI}',start:'start',stop:'stop',options:'?method=OPTIONS'}")
		},
		filters={		OnlineVerifyService.StatusDto.class}
)
@Service(
		requiredServices={IMappingService.class,IInternalTransactionService.class,IContentService.class}
)
public class OnlineVerifyService extends DebugRestServlet implements IOnlineVerifierService {

	// Shared by the verifier thread and the REST methods.
	static JazzLog log = JazzLog.getLog(OnlineVerifyService.class);
	
	/**
	 * The OnlineVerifier
	 **/
	private static OnlineVerifier onlineVerifier;
	
	@Override
	public void init() {
		// The verifier is static, so each init replaces it, and the most recently initialised
		// servlet is the one the REST methods use.
		initVerifier(this);
	}

	@SuppressWarnings("cast")
	private static void initVerifier (OnlineVerifyService servlet) {
		try {
			onlineVerifier = new OnlineVerifier(servlet);
		} catch (Exception e) {
			// Wrapped because init cannot throw checked exceptions.
			throw new RuntimeException(e);
		}
	}	
	
	
	public static class OnlineVerifier {
		
		public IProgressMonitor monitor;
		public boolean running = false;
		/**
		 * The servlet;
		 */
		OnlineVerifyService servlet;
		
		/**
		 * The last known results of a running verify script
		 */
		private MultiStatus results;
		
		protected OnlineVerifier(OnlineVerifyService servlet) {
			this.servlet = servlet;
		}
		
		public Map<String,Integer> getNumProblems() {
			// Sized 9 so that every standard IStatus severity (OK 0, INFO 1, WARNING 2, ERROR 4,
			// CANCEL 8) can index the array directly. Only INFO, WARNING and ERROR are reported;
			// with no results yet, all three are 0.
			int[] statii = new int[9];
			countStatuses(statii, results);
			Map <String,Integer> problemCounts = new LinkedHashMap <String,Integer>();
			problemCounts.put("INFO",statii[IStatus.INFO]);
			problemCounts.put("WARNING",statii[IStatus.WARNING]);
			problemCounts.put("ERROR",statii[IStatus.ERROR]);
			return problemCounts;
		}

		/**
		 * Counts only leaf statuses; a MultiStatus adds nothing itself, only its children do.
		 */
		private static void countStatuses(int []counts, IStatus s) {
			if (s == null) return;
			if (s instanceof MultiStatus) {
				for (IStatus s2 : s.getChildren()) countStatuses(counts, s2);
				return;
			}
			counts[s.getSeverity()] += 1;
		}
		
		public IStatus getResults() {
			return results;
		}
		
		protected synchronized void start(final boolean fixMode) {
			// Only one verification may run at a time; a second start is rejected with HTTP 503
			// until the worker thread's finally block clears the flag.
			if (running) throw new RestException(503,"Verifier is currently running");
			running = true;
			// Fresh results and monitor are made on each start, so the previous run's results are
			// gone once a new run begins.
			results = createMultiStatus("No errors in item tables");
			monitor = new SimpleProgressMonitor();
			Thread t = new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						servlet.getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable<Void>() {
							@Override
							public Void run(IRepositoryDataMediator rrdm) {
								OnlineVerifier.this.run((IRdbRepositoryDataMediator) rrdm, fixMode);
								return null;
							}
						});
					} catch (TeamRepositoryException e) {
						log.error(e);
					} finally {
						monitor.done();
						running = false;
					}
				}
			});
			t.start();
		}
		
		protected synchronized void stop() {
			if (!running) return;
			// Only requests cancellation. The worker sees it at its next isCanceled check, so the
			// stop takes effect later.
			monitor.setCanceled(true);
		}
		
		protected void run(IRdbRepositoryDataMediator rrdm, boolean fixMode) {
			IItemType[] allItemTypes = IItemType.IRegistry.INSTANCE.getAllItemTypes();
			IMappingService mappingService = servlet.getMappingService();
			IContentService contentService = servlet.getContentService(); 
			try {
				if (monitor.isCanceled()) throw new CancellationException();
				// Each item type is worth 10 units: 1 for its own tables, 6 for ITEM_STATES and 3
				// for CONTENT_STORAGE. With 20 types that is 200 units, split 20/120/60. Keep the
				// sub-monitor amounts below in step with this total.
				monitor.beginTask("Verifying system tables", allItemTypes.length * 10);
				
				for (IItemType type : allItemTypes) {
					monitor.subTask(new StringBuilder().append("Verifying the queryable tables for item type: ").append(ItemUtil.itemType2String(type)).toString());
					try {
						SubProgressMonitor monitor2 = new SubProgressMonitor(monitor, 1);
						try {
							IStatus s = verifyForType(monitor2, type, rrdm, fixMode);
							results.add(s);
						} finally {
							monitor2.done();
						}
					} catch (Throwable e) {
						String ts = ItemUtil.itemType2String(type);
						String msg = "An exception was thrown while trying to verify the consistency of the ''{0}'' Item tables";
						log.error(msg, e, ts);
						results.add(createStatus(IStatus.ERROR, msg, e, ts));
					}
				}
				if (monitor.isCanceled()) throw new CancellationException();
				// 2. Item states Table validator
				monitor.subTask("Verifying ITEM_STATES tables");
				ItemStatesTableValidator istv = new ItemStatesTableValidator(mappingService, fixMode);
				try {
					IStatus s = istv.run(new SubProgressMonitor(monitor, allItemTypes.length * 6), rrdm);
					results.add(s);
				} catch (Throwable t) {
					String msg = "An exception was thrown while trying to verify the consistency of the ITEM_STATES table.";
					log.error(msg, t);
					results.add(createStatus(IStatus.ERROR, msg, t));
				}
				if (monitor.isCanceled()) throw new CancellationException();

				monitor.subTask("Verifying CONTENT_STORAGE table");
				ContentStorageTableVerifier cstv = new ContentStorageTableVerifier(mappingService,contentService, fixMode);
				try {
					IStatus s = cstv.run(new SubProgressMonitor(monitor, allItemTypes.length * 3), rrdm);
					results.add(s);
				} catch (Throwable t) {
					String msg = "An exception was thrown while trying to verify the consistency of the CONTENT_STORAGE table.";
					log.error(msg, t);
					results.add(createStatus(IStatus.ERROR, msg, t));
				}
				// A MultiStatus takes the highest severity of its children. When any check failed,
				// the results are re-parented under a message that reports problems; otherwise the
				// "No errors" message stays.
				if (!results.isOK()) {
					MultiStatus newResults = createMultiStatus("Some problems were found while checking the consistency of the Item tables.");
					newResults.addAll(results);
					results = newResults;
				}
			} finally {
				monitor.done();
			}

		}
		
		
		/**
		 * Entry point for verifying all of the queriable tables for a given item type.
		 * Unmanaged item types are skipped.
		 *  
		 * @param mon	The progress monitor.  If it is already canceled, a CancellationException is thrown.
		 * @param type	The Type of the Item to verify
		 * @param rrdm	The repository data mediator used for the verification.
		 * @param fixMode	Whether problems that are found should be repaired.
		 * @return		A Verification result
		 * @throws TeamRepositoryException 
		 */
		private IStatus verifyForType(IProgressMonitor mon, IItemType type, IRdbRepositoryDataMediator rrdm, boolean fixMode) throws TeamRepositoryException {
			if (mon.isCanceled()) throw new CancellationException();
			String ts = ItemUtil.itemType2String(type);
			// An unmanaged type gets an OK status and still uses up its single unit of work.
			if (type.isUnmanaged()) {
				mon.beginTask(NLS.bind("Skipping item unmanged type ''{0}''", ts), 1);
				mon.done();
				return createStatus(IStatus.OK, "Skipping item unmanged type ''{0}''", ts);
			}
			log.info("Verifying the system tables for item type ''{0}'' ...", ts);
			return verifyForManagedType(mon, type, rrdm, fixMode);
		}
		
		/**
		 * Entry point for verifying all of the queriable tables for a given managed item type.
		 *  
		 * @param mon	The progress monitor.  If it is already canceled, a CancellationException is thrown.
		 * @param itemType	The Type of Item to verify
		 * @param rrdm	The repository data mediator used for the verification.
		 * @param fixMode	Whether problems that are found should be repaired.
		 * @return		A Verification result
		 * @throws TeamRepositoryException 
		 */
		private IStatus verifyForManagedType(IProgressMonitor mon, IItemType itemType, IRdbRepositoryDataMediator rrdm, boolean fixMode) throws TeamRepositoryException {
			if (mon.isCanceled()) throw new CancellationException();
			String ts = ItemUtil.itemType2String(itemType);
			// 100 units, split evenly between the query-table and item-type-table checks.
			mon.beginTask(NLS.bind("Verifying system tables for ''{0}''", ts), 100);
			IMappingService mappingService = servlet.getMappingService();
			try {
				// These two types are matched by name and always reported as OK without being
				// checked. The finally block still closes the monitor.
				if ("com.ibm.team.scm#Configuration".equals(ts)) 
					return createStatus(IStatus.OK, "Skipping checks on''com.ibm.team.scm#Configuration''");
				
				if ("com.ibm.team.repository#Contributor".equals(ts))
					return createStatus(IStatus.OK, "Skipping checks on''com.ibm.team.repository#Contributor''");
				
				MultiStatus status = createMultiStatus("No errors found in ''{0}'' tables",ts);
				
				// Part 1: Validate that the ItemQueryTables line up with the Item Tables
				ItemQueryTableVerifier iqtv = new ItemQueryTableVerifier(itemType, mappingService, fixMode);
				IStatus s = iqtv.run(new SubProgressMonitor(mon,50), rrdm);
				status.add(s);
				
				// Part 2: Validate the ItemType Table is in-line with the Item Table
				ItemTypesTableValidator ittv = new ItemTypesTableValidator(itemType, mappingService, fixMode);
				s = ittv.run(new SubProgressMonitor(mon,50), rrdm);
				status.add(s);
				
				if (!status.isOK()) {
					MultiStatus newStatus = createMultiStatus("Errors found in ''{0}'' tables",ts);
					newStatus.addAll(status);
					status = newStatus;
				}
				return status;
			} finally {
				mon.done();
			}
		}
	}
	
	public static class StatusDto {
		public String status;
		public String message;
		public String exception;
		public IStatus[] children;
		
		public StatusDto(Status s) {
			// Severities outside the standard set are shown as their number. Only the exception's
			// message is kept, and children are set only for a MultiStatus.
			switch (s.getSeverity()) {
			case IStatus.OK: 			status = "OK"; break;
			case IStatus.INFO: 			status = "INFO"; break;
			case IStatus.WARNING: 		status = "WARNING"; break;
			case IStatus.ERROR: 		status = "ERROR"; break;
			case IStatus.CANCEL: 		status = "CANCEL"; break;
			default: status = String.valueOf(s.getSeverity());
			}
			
			message = s.getMessage();
			exception = (s.getException() == null) ? null : s.getException().getMessage();
			if (s instanceof MultiStatus) {
				children = s.getChildren();
			}
		}
	}
	
	/*
	 *  Online perform methods
	 */
	
	
	/**
	 * After a verification, you can dump the last run results.
	 * @return The verifier, including its last verification results
	 */
	@RestMethod(name="GET",path="/")
	public OnlineVerifier getOnlineVerifier() {
		return onlineVerifier;
	}
	
	
	/**
	 * Start a verification.  If one is already running then this is considered
	 * an error.
	 * @param fixMode	If true, the verifiers are asked to repair the problems that they find.
	 * @return	A redirect, returned right after the verification thread has been started.
	 * @throws Exception 
	 */
	@RestMethod(name="GET",path="/start")
	public Redirect startOnlineVerifier(@Param("fixMode")boolean fixMode) throws Exception {
		onlineVerifier.start(fixMode);
		// Returns as soon as the worker thread has started, without waiting for the run to finish.
		return new Redirect();
	}
	
	
	/**
	 * Stop the verifier.  This will stop the verifier at an appropriate time.  Note that it can take a few moments 
	 * for the stop to actually occur.
	 * @throws Exception 
	 */
	@RestMethod(name="GET",path="/stop")
	public Redirect stopOnlineVerifier() throws Exception {
		onlineVerifier.stop();
		return new Redirect();
	}
	
	private IMappingService getMappingService() {
		return getService(IMappingService.class);
	}
	
	final IInternalTransactionService getInternalTransactionService() {
		return getService(IInternalTransactionService.class);
	}
	
	private IContentService getContentService() {
		return getService(IContentService.class);
	}
}
