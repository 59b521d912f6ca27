/*
 * Adapts WVCM progress feedback to an Eclipse SubMonitor whose range is rescaled to 0 to 100
 * percent. A nested feedback claims the span between its parent's last reported percent and a new
 * target, so children's work adds up along the parent's scale. Warnings, abort state and the
 * modified-property request live on the root feedback, which each nested instance points to
 * directly.
 */
package com.ibm.team.connector.scm.client;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.wvcm.Feedback;
import javax.wvcm.PropertyRequestItem.PropertyRequest;
import javax.wvcm.Resource;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class FB implements Feedback {

	private SubMonitor m_progressMonitor;
	private int m_nWork;
	private PropertyRequest m_resultPropertyRequest = null;
	private int m_nLastPercentCompleted = 0;
	private FB m_parent = null;
	private List<String> m_warningMsgsList = new ArrayList<String>(); // only in last(=root) feedback used!

	private boolean m_abortCanceled = false;
	
	
	/**
	 * Clamps to the percent range: 120 gives 100, -5 gives 0, and 40 stays 40.
	 */
	private static int normalize(int percent) {
		if (percent > 100) {
			return 100;
		} else if (percent < 0) {
			return 0;
		} else {
			return percent;
		}
	}
	
	// Utility function to convert IProgressMonitor and adjust the range to 0-100
	private SubMonitor convert(IProgressMonitor progressMonitor, int work) {
		IProgressMonitor child;
		if (progressMonitor instanceof SubMonitor) {
			child = ((SubMonitor) progressMonitor).newChild(work);
		} else {
			child = new SubProgressMonitor(progressMonitor, work);
		}
		return SubMonitor.convert(child, 100);
	}
	
	public FB(PropertyRequest resultPropertyRequest, int work, IProgressMonitor progressMonitor) {
		m_resultPropertyRequest = resultPropertyRequest;
		m_nWork = work;
		m_progressMonitor = convert(progressMonitor, work);
	}
	
	public FB(int work, IProgressMonitor progressMonitor) {
		m_nWork = work;
		m_progressMonitor = convert(progressMonitor, work);
	}

	@Override
	public FB nest() {
		return nest(null, m_nLastPercentCompleted);
	}

	@Override
	public FB nest(PropertyRequest propertyRequest) {
		return nest(propertyRequest, m_nLastPercentCompleted);
	}
	
	@Override
	public FB nest(int percentToBeCompleted) {
		return nest(null, percentToBeCompleted);
	}
	
	@Override
	public FB nest(PropertyRequest resultPropertyRequest, int percentToBeCompleted) {
		// A feedback with zero work and the same result property request (both null, or equal) is
		// returned itself instead of nesting a child that would have no work.
		if ((m_nWork == 0) && ((resultPropertyRequest == null && m_resultPropertyRequest == null) || (resultPropertyRequest != null && resultPropertyRequest.equals(m_resultPropertyRequest)))) {
			return this;
		}
		
		int normPercentToBeCompleted = normalize(percentToBeCompleted);
		// Example: with last at 30, nest(50) gives work 20 and moves last to 50; a later nest(40)
		// gives work 0 and leaves last at 50, so that child reports nothing.
		int work = normalize(normPercentToBeCompleted - m_nLastPercentCompleted);
		if (work > 0) {
			m_nLastPercentCompleted = normPercentToBeCompleted;
		}
		FB result;
		result = new FB(resultPropertyRequest, work, m_progressMonitor);
		// Parents are flattened to the root, so each delegation below takes exactly one hop.
		result.m_parent = (m_parent != null ? m_parent : this);
		return result;
	}

	public PropertyRequest getPropertyRequestForModified() {
		if (m_parent != null) {
			return m_parent.getPropertyRequestForModified();
		} else {
			return null;
		}
	}
	
	public PropertyRequest getPropertyRequestForResult() {
		return m_resultPropertyRequest;
	}

	public void abortRequested(boolean isAbortRequested) {
		if (m_parent != null) {
			m_parent.abortRequested(isAbortRequested);
			return;
		}
		m_progressMonitor.setCanceled(isAbortRequested);
		// Records whether the latest call cleared the abort; isAbortRequested reports true only
		// when the monitor is cancelled and that last call did not clear it.
		m_abortCanceled = (isAbortRequested) ? (false) : (true);
	}

	public boolean isAbortRequested() {
		if  (m_parent != null) {
			return m_parent.isAbortRequested();
		} else {
			if (m_progressMonitor.isCanceled() && (m_abortCanceled == false)) {
				return true;
			}
			return false;
		}
	}

	public String format(String fmt, Object... arguments) {
		return MessageFormat.format(fmt, arguments);
	}

	public void notifyActive(String message) {
		m_progressMonitor.subTask(message);
	}

	public void notifyCompleted(String message) {
		m_progressMonitor.subTask(message);
	}

	public void notifyWarning(String message) {
		if (m_parent != null) {
			m_parent.notifyWarning(message);
			return;
		}
		m_warningMsgsList.add(message);
	}

	public void notifyIsModified(Resource resource) {
		/* NOP */
	}

	public void notifyPercentComplete(int percentComplete) {
		int normPercentComplete = normalize(percentComplete);
		// Progress only moves forward: a value at or below the last percent is ignored and values
		// above 100 are clamped. Example: last 40, report 70, and the monitor gets 30 ticks.
		int work = normPercentComplete - m_nLastPercentCompleted;
		if (work > 0) {
			m_progressMonitor.worked(work);
			m_nLastPercentCompleted = normPercentComplete;
		}
	}
	
	public List<String> warnings() {
		if (m_parent != null) {
			return m_parent.m_warningMsgsList;
		} else {
			return m_warningMsgsList;
		}
	}
	
	/**
	 * With zero work the feedback's own monitor is returned; otherwise a child monitor gets the
	 * span from the last percent to the given one, which may be zero.
	 */
	public IProgressMonitor getMonitor(int percentComplete) {
		if (m_nWork == 0) {
			return m_progressMonitor;
		}
		int normPercentComplete = normalize(percentComplete);
		int work = normalize(normPercentComplete - m_nLastPercentCompleted);
		if (work > 0) {
			m_nLastPercentCompleted = normPercentComplete;
		}
		return m_progressMonitor.newChild(work);
	}

}
