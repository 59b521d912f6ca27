/*
 * Saves each history metric's model as a named graph in the dataset chosen by the metric's storage
 * partition, using the advisor given at construction to resolve that partition name to a dataset
 * provider. The boolean from push tells the caller whether the metric is handled: true when saved
 * or deliberately skipped, false when it was not stored.
 */
package com.ibm.team.integration.lqe.lib.history;

import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.tdb.DatasetClosedException;
import com.ibm.team.integration.lqe.lib.history.nls.Messages;
import com.ibm.team.integration.lqe.lib.utils.service.IDispatcherDestination;

import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TdbHistoryDispatcher implements IDispatcherDestination<HistoryMetric> {

	private static final Log logger = LogFactory.getLog(TdbHistoryDispatcher.class);

	private final IHistoryAdvisor advisor;

	public TdbHistoryDispatcher(IHistoryAdvisor advisor) {
		super();
		if (advisor == null)
			throw new IllegalArgumentException("advisor can not be null");
		this.advisor = advisor;
	}

	@Override
	public boolean push(HistoryMetric metric) {
		IHistoryMetricConfig config = metric.getJobConfig();

		String name = metric.getExecutionConfig().getStoragePartition();
		// A missing partition counts as success, so the metric is dropped rather than pushed
		// again.
		if (name == null) {
			logger.debug("Metric was not saved to a tdb because the history job config did not have storage partition defined.");
			return true; // job execution looks good.
		}
		IDatasetProvider ds = advisor.getDataset(name);

		// An unknown partition is logged as a warning but returns false, like the transient cases
		// below.
		if (ds == null) {
			logger.warn(MessageFormat.format(Messages.getServerString("TdbHistoryDispatcher.warn.part"), config.getName(), name)); //$NON-NLS-1$
			return false;
		}
		if (!ds.isOpen()) {
			logger.debug("Dataset is not open. Retry later."); //$NON-NLS-1$
			return false;
		}

		try {
			logger.debug(MessageFormat.format("Saving metric {0} to tdb {1}", metric.getGraphUri(), name)); //$NON-NLS-1$
			// The metric's graph URI names the model inside the dataset.
			ds.setNamedModel(metric.getGraphUri(), metric.getModel());
			return true;
		} catch (DatasetClosedException e) {
			logger.debug("Save failed due to dataset error. Retry later."); //$NON-NLS-1$
			return false;
		} catch (DatasetProviderException e) {
			logger.error(MessageFormat.format(Messages.getServerString("TdbHistoryDispatcher.err.save"), config.getName(), name), e.getCause()); //$NON-NLS-1$
		}
		return false;
	}

	@Override
	public String getId() {
		// The id is the simple class name, so every instance reports the same id.
		return TdbHistoryDispatcher.class.getSimpleName();
	}

}
