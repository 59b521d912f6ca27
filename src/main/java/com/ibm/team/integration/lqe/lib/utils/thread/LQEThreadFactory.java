package com.ibm.team.integration.lqe.lib.utils.thread;

/**
 * The thread factory of the library: threads named lqe.&lt;name&gt;-thread-&lt;n&gt;, as made by
 * {@link com.ibm.team.jis.lqe.util.LQEThreadFactory}.
 */
public class LQEThreadFactory extends com.ibm.team.jis.lqe.util.LQEThreadFactory {

	public LQEThreadFactory(String name) {
		super(name);
	}
}
