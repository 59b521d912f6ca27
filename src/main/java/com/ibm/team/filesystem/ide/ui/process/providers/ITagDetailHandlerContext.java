package com.ibm.team.filesystem.ide.ui.process.providers;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Stuff a {@link TagDetailHandler} expects to be available while
 * parsing and executing XML tags 
 */
public interface ITagDetailHandlerContext {
    /**
     * Tag handlers append their rendered output to this shared buffer, as end() in
     * ProcessAreaLinkDetailHandler does.
     */
    public StringBuffer getOutputBuffer();
    /**
     * Handlers emit clickable links through this writer rather than writing link markup
     * themselves.
     */
    public TagDetailHandler.ILinkWriter  getLinkWriter();
    
    /** Returns the progress monitor for the current operation. */
	public IProgressMonitor getProgressMonitor();

	/** 
	 * If a tag handler does something that requires a long-running operation,
	 * make this call.
	 */
    public void markRequiringLongOp();
}
