/*
 * Keeps named counters as stored resources holding a decimal string, and hands out blocks of
 * consecutive numbers from them. Create, update and delete each run through removeFromTransaction,
 * outside the caller's current HTTP transaction.
 */
package com.ibm.team.vvc.server.core.services.internal;

import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.SingletonService;
import com.ibm.team.vvc.server.core.AbstractModelCrudService;

import java.util.Collection;
import java.util.List;

public class CounterService extends AbstractModelCrudService<Counter> implements
		SingletonService {
	
	/**
	 * Fronting name for counter resources.
	 */
	private static final String STORAGE = "counter";

	@Override
	public String getFrontingName() {
		return STORAGE;
	}
	
	
	protected void doCreate(final String securityContext, final Collection<Counter> objects) {
		context.getHttpService().removeFromTransaction(new Runnable() {
			public void run() {
				CounterService.super.doCreate(securityContext, objects);
			}
		});
	}
	
	protected void doUpdate(final String securityContext, final boolean notifyListeners,
			final Collection<Counter> objects) {
		context.getHttpService().removeFromTransaction(new Runnable() {
			public void run() {
				CounterService.super.doUpdate(securityContext, notifyListeners, objects);
			}
		});
	}
	
	protected void doDelete(final Collection<Counter> objects) {
		context.getHttpService().removeFromTransaction(new Runnable() {
			public void run() {
				CounterService.super.doDelete(objects);
			}
		});
	}	
	
	
	
	
	/**
	 * Generates unique number as long integer.  
	 * @param name unique name of counter. Each counter is counting numbers independently (change sets, resources, etc).
	 * @param numberOfIdsToReserve how many consecutive numbers to reserve, starting at the returned one
	 * @return the first reserved number
	 */
	public synchronized long genIds(String name, int numberOfIdsToReserve) {
		// A 404 or an empty result means the counter does not exist yet; it then starts at "1" and
		// is created rather than updated.
		String counterUri=getFrontingUri(name);
		List<Counter> counters=null;
		try{
			counters=get(counterUri);
		} catch(ServerRuntimeException e){
			if (e.getStatusCode()!=404)
				throw e;
		}
		Counter counter= (counters==null || counters.size()==0) ? new Counter(counterUri,"1") : counters.get(0);
		long cId=Long.parseLong(counter.counter);

		// The stored value moves past the reserved block. For example, a stored "5" with 3
		// reserved saves "8" and returns 5, so the caller owns 5, 6 and 7.
		counter.counter=Long.toString(cId + numberOfIdsToReserve);
		
		if (cId==1)
			create(null, counter);
		else
			update(null, counter);

		return cId;
	}
	
	
	

	
	
	public String[] genStringIds(String counterId, int numberOfIdsToGenerate) {
		// Zero returns null rather than an empty array. Otherwise, with the counter at 5 and 3
		// requested, the result is {"5","6","7"}.
		if (numberOfIdsToGenerate == 0) return null; // Precondition check

		String[] res = new String[numberOfIdsToGenerate];
		long id = genIds(counterId, numberOfIdsToGenerate);
		for (int idx = 0; idx < res.length; ++idx, ++id) {
			res[idx] = Long.toString(id);
		}
		return res;
	}	
	
}
