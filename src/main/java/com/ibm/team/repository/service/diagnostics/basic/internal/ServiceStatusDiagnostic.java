/*
 * Reports every service whose status is not OK. getBrokenServices asks the server status service
 * for all components and keeps each service whose code differs from code 0. executeTest writes one
 * line per service, stores the full text as plain-text content, and copies it, cut to 32 KiB, into
 * the long status description. The result is OK when nothing is broken, ERROR when any service has
 * code 1, and WARN otherwise.
 */
package com.ibm.team.repository.service.diagnostics.basic.internal;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.diagnostic.AbstractDiagnostic;
import com.ibm.team.repository.service.diagnostic.IDiagnostic;
import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult;
import com.ibm.team.repository.service.diagnostics.basic.internal.nls.Messages;
import com.ibm.team.repository.service.internal.IServerStatusRestService;
import com.ibm.team.repository.service.internal.dto.ComponentStatusDTO;
import com.ibm.team.repository.service.internal.dto.ServiceStatusDTO;
import com.ibm.team.repository.service.internal.dto.StatusCode;
import com.ibm.team.repository.service.internal.dto.StatusDTO;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Formatter;

import org.eclipse.core.runtime.IProgressMonitor;

public class ServiceStatusDiagnostic extends AbstractDiagnostic implements IDiagnostic {

	/**
	 * Immutable holder for one failing service's interface name, status code and message, built in
	 * getBrokenServices.
	 */
	protected static class ServiceStatus extends ServiceStatusDiagnostic {

		private final String serviceName;
		private final StatusCode status;
		private final String message;

		public ServiceStatus(String serviceName, StatusCode status, String message) {
			super();
			this.serviceName = serviceName;
			this.status = status;
			this.message = message;
		}

		public String getServiceName() {
			return serviceName;
		}

		public StatusCode getStatus() {
			return status;
		}

		public String getMessage() {
			return message;
		}
	}

	public static final String ID = "com.ibm.team.repository.service.diagnostics.basic.internal.serviceStatusDiagnostic"; //$NON-NLS-1$

	@Override
	protected void executeTest(IDiagnosticTestResult workingCopy, IProgressMonitor monitor)
			throws TeamRepositoryException {
		if (monitor.isCanceled()) {
			return;
		}

		// Get all of the broken services
		Collection<ServiceStatus> brokenServices = getBrokenServices();
		if (brokenServices.isEmpty()) {
			// All of the services are OK
			workingCopy.setLongStatusDescription(Messages.getClientString("ServiceStatusDiagnostic.NoServiceErrors")); //$NON-NLS-1$
			workingCopy.setStatus("OK"); //$NON-NLS-1$
		} else {
			boolean hasErrors = false;
			// Store out the failing services into something nice
			Formatter sf = new Formatter();
			// Only code 1 counts as an error; any other non-OK code leaves the result at WARN.
			StatusCode error = StatusCode.get(1);
			for (ServiceStatus status : brokenServices) {
				hasErrors = hasErrors || status.getStatus().equals(error);
				// Each entry is the name and message, followed by two HTML line breaks and the
				// platform line separator.
				sf.format("%1$s: %2$s<br/><br/>%n", status.getServiceName(), status.getMessage()); //$NON-NLS-1$
			}
			String statusDescription = sf.toString();
			sf.close();

			IContent content = getService(IContentService.class).storeText("text/plain", //$NON-NLS-1$
					statusDescription, null);
			workingCopy.setServiceFileOutput(content);

			// Check the size of the content string and ensure that its not too
			// big to store in the long status description field
			try {
				// The limit counts UTF-8 bytes: a 40,000-byte description is cut to its first
				// 32,768 bytes, while the stored content keeps the whole text.
				byte[] bytes = statusDescription.getBytes(HttpUtil.CharsetEncoding.UTF8.toString());
				if (bytes.length > 32 * 1024) {
					statusDescription = new String(bytes, 0, 32 * 1024, HttpUtil.CharsetEncoding.UTF8.toString());
				}
			} catch (UnsupportedEncodingException e) {
				// Keep the untruncated description
			}

			workingCopy.setLongStatusDescription(statusDescription.toString());

			// If we have any errors (not just warnings), set the status to error
			workingCopy.setStatus(hasErrors ? "ERROR" : "WARN"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public String getId() {
		return ID;
	}

	private Collection<ServiceStatus> getBrokenServices() throws TeamRepositoryException {
		IServerStatusRestService serverStatus = getService(IServerStatusRestService.class);

		ComponentStatusDTO[] cStatuses = serverStatus.getComponentsAndStatus();
		Collection<ServiceStatus> failingServices = new ArrayList<ServiceStatus>();
		StatusCode ok = StatusCode.get(0);
		for (ComponentStatusDTO cStatus : cStatuses) {
			for (Object element : cStatus.getServiceStatuses()) {
				// Service statuses come back untyped and are cast here; the name recorded is the
				// status's interface name.
				ServiceStatusDTO service = (ServiceStatusDTO) element;
				StatusDTO status = service.getStatus();
				if (!status.getCode().equals(ok)) {
					failingServices.add(new ServiceStatus(status.getInterfaceName(), status.getCode(),
							status.getMessage()));
				}
			}
		}
		return failingServices;
	}
}
