package com.ibm.team.integration.lqe.lib.metrics.util;

/**
 * The metrics constants 
 * 
 *
 */
public interface MetricsConstants {
	 final String STATUS_SUCCESS = "success"; //$NON-NLS-1$
     final String STATUS_WARNINGS = "warnings"; //$NON-NLS-1$
	 final String STATUS_FAILED = "failed"; //$NON-NLS-1$
	 final String STATUS_UNKNOWN = "unknown"; //$NON-NLS-1$
	 /**
	  * Unlike the other statuses, these two values are upper case, so string comparisons against
	  * them must match that case exactly.
	  */
	 final String STATUS_SCHEDULED = "SCHEDULED"; //$NON-NLS-1$
     final String STATUS_INPROGRESS = "INPROGRESS"; //$NON-NLS-1$
     final String STATUS_BACKUP = "backup"; //$NON-NLS-1$
}
