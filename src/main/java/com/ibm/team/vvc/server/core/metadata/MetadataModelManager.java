/*
 * Guards the shared MetadataModel with a read/write lock: callers pass an Accessor, and its access
 * method runs on the model while the lock is held. The result is cast to the caller's type.
 * getConf reads under the read lock and returns result.clone(), or null when nothing is cached.
 */
package com.ibm.team.vvc.server.core.metadata;

import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.log4j.Logger;

public class MetadataModelManager {
	
	/**
	 * Passing false makes the lock non-fair.
	 */
	private static ReentrantReadWriteLock lock = new ReentrantReadWriteLock(false);

	public static void init(){
		Initializer.init();
		Logger.getLogger(MetadataModelManager.class).info("Metadata Model initialized");
	}
	
	public static Conf getConf(final String uri) {
		assert uri!= null;
		
		return (Conf) readAccess(new Accessor() {
			@Override
			public Object access(MetadataModel metadataModel) {
				Conf result = metadataModel.getConf(uri);
				return result == null ? null : result.clone();
			}		
		});
	}
	
	/*
	 * Runs the accessor on the shared model while holding the read lock.
	 */
	public static<T> T readAccess(Accessor accessor){
		try{
			lock.readLock().lock();
			// The cast is unchecked, so a wrong type parameter fails only where the caller uses
			// the result.
			return (T) accessor.access(MetadataModel.instance);
		}finally{
			lock.readLock().unlock();
		}
	}
	
	/**
	 * Package-private, so only code in this package can run accessors under the exclusive write
	 * lock.
	 */
	static<T> T writeAccess(Accessor accessor){
		try{
			lock.writeLock().lock();
			return (T) accessor.access(MetadataModel.instance);
		}finally{
			lock.writeLock().unlock();
		}
	}
	
	public interface Accessor<T>{
		T access(MetadataModel metadataModel);
	}
}
