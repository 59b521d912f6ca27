package com.ibm.java.diagnostics.healthcenter.impl.marshalling;

import com.ibm.java.diagnostics.common.datamodel.impl.data.RootDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.postprocessing.PostProcessor;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;
import com.ibm.java.diagnostics.healthcenter.postprocessor.PostProcessorList;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A job to be added to the marshaller's job queue, which when processed runs the post-processors
 * against the parsed data from all Sources.
 */

public class PostProcessingJob extends MarshallerJob {

	private static final String ANALYZING = Messages.getString("PostProcessingJob.analyzing"); //$NON-NLS-1$
	private static Logger TRACE = LogFactory.getTrace(PostProcessingJob.class);
	
	private Marshaller marshaller;
		
	public PostProcessingJob(RootDataImpl data, OutputProperties properties, Marshaller marshaller) {
		super(ANALYZING, data, properties);
		this.marshaller = marshaller;
	}

	/**
	 * Builds the chain on first use, even when there is no data. Every path returns 0. Failures
	 * are logged rather than thrown.
	 */
	public long run() {
   		
   		PostProcessor[] postProcessors;
   					
   		//Lazy initialisation of the post-processor chain
   		if (marshaller.getPostProcessorChain() == null) {
			initialisePostProcessingChain();			
		}
		
		// The data may be null
		if (data == null) {
			return 0;
		}
		
   		// Clear the post-processed layer - this removes any data that was added to this level during a previous post-processing
		// Think carefully before changing the order of the following two statements.
        data.clearPostprocessedLayer();        
   		data.switchToPostprocessing();
   		
		try {
	   		postProcessors = marshaller.getPostProcessorChain();
	   		for (PostProcessor thisPostProcessor : postProcessors) {
	   			runPostProcessor(thisPostProcessor);
	   		}
		} catch (Throwable t) {
			// Only failures outside runPostProcessor reach here, because it catches everything a
			// single post-processor throws. A failure here skips the rest of the chain.
			TRACE.log(Level.WARNING, t.toString(), t);
		} finally {
			// Always switch back to parsing data
   			data.switchToParsing();
		}
		
		// Listeners are notified even after a failed run, and only once the data is back in
		// parsing mode.
		try {
			notifyDataListeners();
		} catch (Throwable t) {
			TRACE.log(Level.WARNING, t.toString(), t);
		}
		return 0;
	}
	
	/**
	 * Run an individual post-processor against the data, logging any failure.
	 * @param postProcessor The post-processor to run 
	 */
	private void runPostProcessor(PostProcessor postProcessor) {
		if (postProcessor != null) {
			try {
				// The inner catch takes every Throwable from postprocess, so the outer catch only
				// sees exceptions raised while building or logging the warning.
				try {
					//Catch all exceptions from the post-processor
		   			postProcessor.postprocess(data, properties);
				} catch (Throwable le) {
					// At FINE the stack trace also goes to standard error, in addition to the
					// logged warning.
					if (TRACE.isLoggable(Level.FINE)) {
							le.printStackTrace();
					}
					//Wrap the exception with a warning message
					String warning = MessageFormat.format(Messages.getString("PostProcessingJob.error.reported"), postProcessor, le); //$NON-NLS-1$
					TRACE.log(Level.WARNING, warning, le);
				}
				
			}
			catch (Exception e){
				String warning = MessageFormat.format(Messages.getString("PostProcessingJob.core.exception"), postProcessor.toString(), e); //$NON-NLS-1$
				TRACE.warning(warning);
			}
		}
	}
	
	/**
	 * Run a *single* post-processor against the parsed data only, logging any failure.
	 * @param postProcessor The post-processor to run in incremental mode.
	 */
	private void runIncrementalPostProcessor(PostProcessor postProcessor) {
		
		if (postProcessor == null) {
			return;
		}
		
		// Unlike runPostProcessor, this passes only the parsed data, not the whole root.
		try {
			// Process the parsed data for incremental updates
   			postProcessor.postprocess(data.getParsedData(), properties);
   			
   			
		} catch (Throwable t) {
			if (TRACE.isLoggable(Level.FINE)) {
				t.printStackTrace();
			}
			String warning = MessageFormat.format(Messages.getString("PostProcessingJob.error.reported"), postProcessor, t); //$NON-NLS-1$
			TRACE.warning(warning);
		}
			

	}
	
	/**
	 * This method is responsible for the construction of the post-processor
	 * chain from the names in the post-processor list.
	 */
	private void initialisePostProcessingChain() {
		String post;
		PostProcessor p;
		List<PostProcessor> items = new ArrayList<PostProcessor>();


		String[] names = PostProcessorList.getPostProcessors();
		// Any value of the property disables the JIT post-processors, even an empty string or
		// "false". Only an absent property keeps them.
		boolean jitGuiDisabled = false;

		String variable = System.getProperty("com.ibm.java.diagnostics.healthcenter.jit.gui.disabled");
		if (variable != null) {
			jitGuiDisabled = true;
		}

		// The order of names from PostProcessorList is the order in which the chain runs.
		for (String name: names){

			//Skip the JIT post-processors when the JIT GUI is disabled
			if (!((name.equals("com.ibm.java.diagnostics.healthcenter.jit.postprocessor.JITPostProcessor") || name.equals("com.ibm.java.diagnostics.healthcenter.jit.postprocessor.MissingJITDataPostProcessor")) && jitGuiDisabled)) {

				p = null;
				post = name;
				try {
					// Each class needs an accessible no-arg constructor. Classes that fail to load
					// or instantiate are left out of the chain. A ClassCastException or
					// static-initialiser error is not caught and propagates out of run().
					p = (PostProcessor)Class.forName(post).newInstance();
					items.add(p);
				} catch (ClassNotFoundException nfe) {
					// Post-processors that are not on the classpath are skipped
				} catch (IllegalAccessException iae) {
					if (TRACE.isLoggable(Level.WARNING)) {
						iae.printStackTrace();
					}
				} catch (InstantiationException ie) {
					if (TRACE.isLoggable(Level.WARNING)) {
						ie.printStackTrace();
					}
				}
			}
		}

		PostProcessor[] processors = items.toArray(new PostProcessor[items.size()]); 
		// Even an empty array is non-null, so the chain is never rebuilt once set.
		marshaller.setPostProcessorChain(processors);
	}
}
