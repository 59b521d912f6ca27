/*
 * Gathers results of type T from two sources, values handed over directly and callables that must
 * run inside particular realms, and delivers the merged collection to a callback in a chosen
 * realm. addSync and addAsync fill the state first. collectResults then runs each realm's
 * callables together in one runnable and, once the last realm reports, appends the synchronous
 * values and calls the callback.
 */
package com.ibm.team.repository.rcp.ui.internal.databinding;

import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.core.databinding.observable.Realm;

public class AsynchronousResultCollector<T> { 
   private List<T>                                synchronousResult = new ArrayList<T>();
   /**
    * Callables are grouped by the realm that must run them, so each realm gets exactly one
    * asyncExec per collectResults call.
    */
   private Map<Realm, List<Callable<Collection<T>>>> stuffToRun        = new HashMap<Realm, List<Callable<Collection<T>>>>();

   public void addAsync(Realm realm, Callable<Collection<T>> toInvoke) {
      addToMapOfLists(stuffToRun, realm, toInvoke);
   }

   public void addSync(Collection<T> toAdd) {
      synchronousResult.addAll(toAdd);
   }

   /**
    * Runs the queued callables in their realms and reports the combined
    * result, together with the synchronous results, once all have finished.
    * 
    * @param realmToSendResultIn The realm in which the results are reported. 
    * @param callback A call back object to notify that a result is available.
    */
   public void collectResults(final Realm realmToSendResultIn, final IPartResult<Collection<T>> callback) {
      if (stuffToRun.isEmpty()) {
         realmToSendResultIn.asyncExec(new Runnable() {
			@Override
			public void run() {
				  callback.setResult(synchronousResult);
			}
          });

         return;
      }
      // One-element arrays let the anonymous runnables share a mutable counter and result list,
      // and the counter array also serves as the lock. Example: realm A with two callables and
      // realm B with one start the count at 2, and whichever realm finishes second posts the
      // result.
      final int[] remainToRun = new int[1];
      final Collection[] result = new List[] {new ArrayList()};
      
      remainToRun[0] = stuffToRun.size();

      for (Realm next : stuffToRun.keySet()) {
         final List<Callable<Collection<T>>> toInvoke = stuffToRun.get(next);
         next.asyncExec(new Runnable() {
			@Override
			public void run() {
		        List<T> resultFromThisRealm = new ArrayList<T>();
		        
		        // An exception from any callable skips that realm's remaining callables. The realm
		        // still counts down with what it gathered so far, so the callback still fires.
		        try {
					for (Callable<Collection<T>> next : toInvoke) {
					    resultFromThisRealm.addAll(next.call());
					 }
				} catch (Exception e) {
					StatusUtil.log(this, e);
				}
				synchronized(remainToRun) {
			        remainToRun[0]--;
			        result[0].addAll(resultFromThisRealm);
			        if (remainToRun[0] == 0) {
	                    realmToSendResultIn.asyncExec(new Runnable() {
				             public void run() {
						         // Synchronous values are appended last, after every realm's
						         // results.
						         result[0].addAll(synchronousResult);
		                         callback.setResult(result[0]);
				             }
	                    });
			        }
				}
			}
      
         });
      }
   }

   private static <K, V> void addToMapOfLists(Map<K, List<V>> map, K key, V value) {
      List<V> currentList = map.get(key);

      if (currentList == null) {
         currentList = new ArrayList<V>();
         map.put(key, currentList);
      }

      currentList.add(value);
   }
}
