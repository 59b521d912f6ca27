/*
 * Keeps a bounded stack of reusable objects. checkout pops one, or builds a new one through
 * createNew when the stack is empty, and checkin pushes an object back unless the stack already
 * holds max.
 */
package com.ibm.team.jrs.service.internal;

import java.util.Stack;

public abstract class Pool<T>{
	private static int DEFAULT_MAX = 5;
	private Stack<T> pool;
	private int max;
	
	public Pool() {
		this(DEFAULT_MAX);
	}
	
	public Pool(int max) {
		this.max=max;
		pool = new Stack<T>();
	}
	
	public T checkout() {
		T ret = null;
		synchronized(pool) {
			if (!pool.empty())
				ret = pool.pop();
		}
		if (ret==null)
			ret = createNew();
		return ret;
	}
	
	public void checkin(T pooledObject) {
		synchronized(pool) {
			if (pool.size()<max)
				pool.push(pooledObject);
		}
	}

	protected abstract T createNew();
}
