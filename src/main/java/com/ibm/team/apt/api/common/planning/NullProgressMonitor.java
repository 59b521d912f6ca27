/*
 * A progress monitor that ignores all reporting: it never reports cancellation or a yield request,
 * and its task, work and done calls do nothing.
 */
package com.ibm.team.apt.api.common.planning;

import com.ibm.jdojo.lang.DojoObject;

public final class NullProgressMonitor extends DojoObject implements IProgressMonitor
{
	public static final IProgressMonitor DEFAULT = new NullProgressMonitor();

	public boolean isCanceled() {
		return false;
	}

	public boolean shouldYield()
    {
        return false;
    }

	public void beginTask(String name, int totalWork)
	{
		// do nothing
	}
	
    public void worked(double work)
    {
    	// do nothing
    }
    
    public void done()
    {
    	// do nothing
    }

    /**
     * Ignores both arguments and returns a new no-op monitor instead of DEFAULT.
     */
    public IProgressMonitor child(int workRatio, int newTotalWork)
    {
        return new NullProgressMonitor();
    }

}
