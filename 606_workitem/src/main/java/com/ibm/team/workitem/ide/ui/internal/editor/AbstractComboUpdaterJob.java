package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A UI updater job that is used to retrieve and set combo value sets.
 */
public abstract class AbstractComboUpdaterJob extends UIUpdaterJob {

	/**
	 * Delay in milliseconds that scheduleDefered passes to schedule(long).
	 */
	public static final long DELAY = 500;
	
	/**
	 * This object contains all the values to be set in the combo.
	 */
	public static class ComboValueSet {
		
		private final Object[] fValueSet;
		private final Object fDefaultValue;

		public ComboValueSet(Object[] valueSet, Object defaultValue) {
			fValueSet= valueSet;
			fDefaultValue= defaultValue;
		}
		
		public Object getDefaultValue() {
			return fDefaultValue;
		}
		
		public Object[] getValueSet() {
			return fValueSet;
		}
	}
	
	private DecoratedCombo fDecoratedCombo;
	
	/**
	 * The value set that was last computed in the background.
	 */
	protected ComboValueSet fComboInput;
	
	/**
	 * Construct the job.
	 * 
	 * @param name The name of the job
	 * @param decoratedCombo The decorated combo whose value sets will be updated
	 */
	public AbstractComboUpdaterJob(String name, DecoratedCombo decoratedCombo) {
		super(name);
		fDecoratedCombo = decoratedCombo;
	}
	
	/**
	 * Computes the value set in the background by calling the getValueSet method.
	 */
	@Override
    public IStatus runInBackground(final IProgressMonitor monitor) {
		try {
			// If getValueSet throws, an error status is returned at once and super.runInBackground
			// is never called. fComboInput then still holds the set from the previous run.
			fComboInput= getValueSet(monitor);
		} catch (TeamRepositoryException x) {
			return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", IStatus.ERROR, Messages2.DecoratedComboUpdaterJob_EXCEPTION_UPDATING_VALUESET, x); //$NON-NLS-1$
		}
		return super.runInBackground(monitor);
	}
	
	/**
	 * Override this method to compute and return the new set of possible and default values to the combo.
	 * The values are returned as the fields of a ComboValueSet object.
	 * 
	 * @param monitor A progress monitor that can be used to monitor the progress of the method
	 * @return The ComboValueSet object that contains the new set of possible and default values
	 * @throws TeamRepositoryException when there is an error calculating the new value set
	 */
	protected abstract ComboValueSet getValueSet(IProgressMonitor monitor) throws TeamRepositoryException; 
	
	/**
	 * Pushes the newly calculated value set to the combo UI. The update is cancelled
	 * if the combo has been disposed.
	 */
	@Override
    public IStatus runInUI(final IProgressMonitor monitor) {
		// The job can finish after the editor has closed, so the combo is checked for disposal
		// before any widget is touched.
		if (fDecoratedCombo.getCombo().isDisposed())
			return Status.CANCEL_STATUS;
		// getValueSet must not return null: fComboInput is dereferenced here without a check.
		fDecoratedCombo.setNullValue(fComboInput.getDefaultValue());
		fDecoratedCombo.setValueSet(fComboInput.getValueSet());
		return super.runInUI(monitor);
	}
	
	/**
	 * Schedules the updating of the value sets.  This method should be invoked prior
	 * to attempting to use the value sets contained within the combo.
	 */
	public void scheduleJob() {
		// The combo is put into its retrieving state before the job is queued. runInUI later
		// replaces that state with the computed value set.
		fDecoratedCombo.setRetrieving();
		
		schedule();
	}
	
	/**
	 * A scheduleJob implementation that uses a time delay
	 */
	public void scheduleDefered() {
		fDecoratedCombo.setRetrieving();
		
		schedule(DELAY);
	}

}
