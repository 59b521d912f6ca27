/*
 * Each constant pairs a trace level with an optional log sink: emitTraceOutput traces whenever a
 * level is set, and emitLogOutput forwards to the sink when one exists. Only the level's presence
 * matters; its value is not passed to the tracer.
 */
package com.ibm.rational.test.lm.logging.policy;

import com.ibm.logging.icl.Level;
import com.ibm.rational.test.lm.logging.RlmTracer;

public enum Severity {

	/**
	 * No sink, so INFO produces trace output only.
	 */
	INFO( Level.FINER, null ),

	/**
	 * Passes only the exception's localized message, or null when there is no exception.
	 */
	WARNING( Level.FINE,
		new LogFacade() {
			@Override
			public void log(Class<?> c, String meth, String msg, Throwable ex) {
				RlmTracer.getTracer("com.ibm.rational.test.lm.logging")
					.warning(c, meth, msg, ex == null ? null : ex.getLocalizedMessage());
			}
		}
	),

	ERROR( Level.FINE,
			new LogFacade() {
				@Override
				public void log(Class<?> c, String meth, String msg, Throwable ex) {
					// Unlike WARNING, the full throwable goes to the error log.
					RlmTracer.getTracer("com.ibm.rational.test.lm.logging").error(c, meth, msg,ex);

				}
			}
	);

	// Implementation:
	private final Level m_traceLevel;
	private final LogFacade m_logger;

	final void emitTraceOutput( Class<?> c, String method, /* @Null */ String message, /* @Null */ Throwable ex ) {

		if( m_traceLevel == null ) return;

		RlmTracer.getTracer("com.ibm.rational.test.lm.logging")
			.trace(c, method, message, ex);

	} // emitTraceOutput.

	final void emitLogOutput( Class<?> c, String method, /* @Null */ String message, /* @Null */ Throwable ex ) {

		if( m_logger == null ) return;

		m_logger.log(c, method, message, ex);

	} // emitLogOutput.

	Severity( Level traceLevel, LogFacade logger ) {
		m_traceLevel = traceLevel;
		m_logger = logger;
	}

	/* Package */ interface LogFacade {

		public  void log( Class<?> c, String meth, /* @Null */ String msg, /* @Null */ Throwable ex );

	} // .LogFacade.



} // enum Severity.
