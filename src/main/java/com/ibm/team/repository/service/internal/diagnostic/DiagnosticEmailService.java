package com.ibm.team.repository.service.internal.diagnostic;

import com.ibm.team.jfs.app.distributed.LongValueSerializer;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IMailerService;
import com.ibm.team.repository.service.MailSender;
import com.ibm.team.repository.service.diagnostic.IDiagnostic;
import com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItem;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Emails the configured admin addresses about failing diagnostics. The background path returns
 * quietly when there is nothing to send or it is too soon; the user-initiated path throws instead.
 */
public class DiagnosticEmailService extends AbstractService implements IDiagnosticEmailService {

	/**
	 * Property key read here and checked by DiagnosticEmailServicePropertyValidator; both parse it
	 * as a comma-separated address list.
	 */
	public static final String ADMIN_EMAIL_LIST_PROPERTY = "diagnostics.adminEmailList"; //$NON-NLS-1$


	/**
	 * Built from the class name, so every cluster member resolves the same distributed value.
	 * Despite the name, it holds the earliest time the next background email may go out.
	 */
	private static final String LAST_EMAIL_TIMESTAMP_NAME = DiagnosticEmailService.class.getName()
					+ ".lastEmailTimestamp"; //$NON-NLS-1$
	/**
	 * A fixed "\n" regardless of the server platform's line separator.
	 */
	private static final String EMAIL_NEWLINE = "\n"; //$NON-NLS-1$


	// NLS keys
	private static final String NLS_ADMIN_EMAIL_NOT_SET = "DiagnosticEmailService.adminEmailNotSet"; //$NON-NLS-1$
	private static final String NLS_EMAIL_FAILURE_ERROR_LINE = "DiagnosticEmailService.emailFailureErrorLine"; //$NON-NLS-1$
	private static final String NLS_EMAIL_FAILURE_WARNING_LINE = "DiagnosticEmailService.emailFailureWarningLine"; //$NON-NLS-1$
	private static final String NLS_EMAIL_LAST_LINE = "DiagnosticEmailService.emailLastLine"; //$NON-NLS-1$
	private static final String NLS_EMAIL_NO_FAILURES_LINE = "DiagnosticEmailService.emailNoFailuresLine"; //$NON-NLS-1$
	private static final String NLS_EMAIL_NOT_SET_UP = "DiagnosticEmailService.emailNotSetUp"; //$NON-NLS-1$
	private static final String NLS_EMAIL_REQUESTED_BY_LINE = "DiagnosticEmailService.emailRequestedByLine"; //$NON-NLS-1$
	private static final String NLS_EMAIL_SOME_FAILURES_LINE = "DiagnosticEmailService.emailSomeFailuresLine"; //$NON-NLS-1$
	private static final String NLS_EMAIL_SUBJECT = "DiagnosticEmailService.emailSubject"; //$NON-NLS-1$
	private static final String NLS_FAILED_TO_SEND_EMAIL = "DiagnosticEmailService.failedToSendEmail"; //$NON-NLS-1$
	private static final String NLS_ILLEGAL_EMAIL_ADDRESS = "DiagnosticEmailService.illegalEmailAddress"; //$NON-NLS-1$


	// Shared between the cluster members, so distributed value.
	private IDistributedOperationService.IDistributedValue<Long> lastEmailTimestamp;



	@Override
	protected void activate() {
		super.activate();
		try {
			// Without this holder the once-a-day limit cannot be shared across the cluster, so
			// activation fails rather than continuing without it.
			lastEmailTimestamp = getDistributedOperationService().getValueHolder(LAST_EMAIL_TIMESTAMP_NAME,
							new LongValueSerializer());
		} catch (TeamRepositoryException e) {
			// activate() cannot throw a checked exception, so it is wrapped.
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void deactivate() {
		lastEmailTimestamp = null;
		super.deactivate();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.diagnostic.IDiagnosticEmailService#sendBackgroundTaskAdminEmail()
	 */
	@Override
	public void sendBackgroundTaskAdminEmail() throws TeamRepositoryException {

		// Not throwing an exception here.  We currently need to keep this code safe from exceptions
		// as it runs in the BackgroundTasks.

		// Is mail setup?
		if (!getMailerService().isMailEnabled()) {
			return;
		}

		// Is the admin list empty?
		List<String> emailList = getAdminEmailList();
		if (emailList.isEmpty()) {
			return;
		}

		// Are there any diagnostic failures?
		List<DiagnosticTestResultItem> failures = getDiagnosticFailures();
		if (failures.isEmpty()) {
			return;
		}

		// Check/set last email time, return if last email was set too recently.
		if (checkAndSetLastEmailTimestamp()) {
			return;
		}

		// Send email
		doSendAdminEmail(emailList, failures, null);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.diagnostic.IDiagnosticEmailService#sendUserInitiatedAdminEmail()
	 */
	@Override
	public void sendUserInitiatedAdminEmail() throws TeamRepositoryException {

		// Is mail setup?
		if (!getMailerService().isMailEnabled()) {
			String message = Messages.getClientString(NLS_EMAIL_NOT_SET_UP);
			throw new TeamRepositoryException(message);
		}

		// Is the admin list empty?
		List<String> emailList = getAdminEmailList();
		if (emailList.isEmpty()) {
			String message = Messages.getClientString(NLS_ADMIN_EMAIL_NOT_SET);
			throw new TeamRepositoryException(message);
		}

		// Get diagnostic failures, if any.
		List<DiagnosticTestResultItem> failures = getDiagnosticFailures();
		// Only this path has a requester; the background path passes null, which drops the
		// requested-by line.
		String requesterUserId = getRequesterUserId();
		doSendAdminEmail(emailList, failures, requesterUserId);

	}


	// The admin email list is in a property.  It might be a comma-separated list.  The method returns a list, which will
	// be empty if the property is not set.
	private List<String> getAdminEmailList() throws TeamRepositoryException {

		// Get property string
		String adminEmailProperty = getStringConfigProperty(ADMIN_EMAIL_LIST_PROPERTY);

		// If property is not set, return empty list.
		if (adminEmailProperty == null || adminEmailProperty.equals("")) { //$NON-NLS-1$
			// Both callers treat an empty list as "not configured": the background path returns
			// and the user path throws.
			return Collections.emptyList();
		}

		// Parse email property into individual email addresses
		InternetAddress[] addresses;
		try {
			// Non-strict parse of a comma-separated list. A malformed list raises
			// TeamRepositoryException for either caller.
			addresses = InternetAddress.parse(adminEmailProperty, false);
		} catch (AddressException e) {
			String message = Messages.getServerString(NLS_ILLEGAL_EMAIL_ADDRESS);
			throw new TeamRepositoryException(message, e);
		}

		// The admin email addresses as strings
		List<String> emailList = new ArrayList<String>(addresses.length);
		for (InternetAddress address : addresses) {
			// toString() gives the full address form, including any personal name part.
			emailList.add(address.toString());
		}

		return emailList;
	}


	// The returned list's size will be 0 if no diagnostics are failing.
	private List<DiagnosticTestResultItem> getDiagnosticFailures() throws TeamRepositoryException {

		List<DiagnosticTestResultItem> results = getDiagnosticResultService().getAllResults();
		// Half the results is only an initial capacity guess; the list grows as needed.
		List<DiagnosticTestResultItem> failures = new ArrayList<DiagnosticTestResultItem>(results.size()/2);
		for (DiagnosticTestResultItem result : results) {
			// Only WARN and ERROR count as failures. getEmailFailureLine accepts nothing else.
			if (result.getStatus().equals("WARN") || result.getStatus().equals("ERROR")) { //$NON-NLS-1$ //$NON-NLS-2$
				String id = result.getTestId();
				DiagnosticDescriptor descriptor = DiagnosticRegistry.INSTANCE.getDescriptionForId(id);

				// If this diagnostic no longer exists (eg an extension has been removed), just ignore it.
				if (descriptor == null) {
					continue;
				}

				// Want to know if a diagnostic is disabled by user.  To do this we need to create a diagnostic (not a descriptor).
				IDiagnostic diag;
				try {
					diag = DiagnosticRegistry.INSTANCE.getDiagnosticForId(id);
				} catch (TeamServiceRegistryException e) {
					throw new TeamRepositoryException(e);
				}
				// User-disabled diagnostics are never reported, even when their last result
				// failed.
				if (diag.isDisabledByUser()) {
					continue;
				}

				// Not filtered out, so report this failure
				failures.add(result);
			}
		}

		return failures;
	}


	// Compares current time with the next scheduled email time.  If the current time is not before it, the next email
	// time is moved to midnight tomorrow.  Returns true if no email should be sent now.
	private boolean checkAndSetLastEmailTimestamp() throws TeamRepositoryException {

		long now = System.currentTimeMillis(); // In UTC

		// The time when the next email was scheduled by this or some other cluster member.
		Long nextEmailTime = lastEmailTimestamp.get();

		// Null means no email has been scheduled yet, so one is allowed now.
		if (nextEmailTime != null) {

			// If the time is too soon (before the next scheduled email time), then don't send another email now
			if (now < nextEmailTime) {
				return true;
			}
		}

		// Set the time when it should next email to sometime tomorrow
		long newNextEmailTime = getMidnightTomorrowMorningTime(now);

		// Set the time.  If set succeeds (returns true) then nobody else has just set the time, so we can email.  If set fails
		// then somebody else just set the time, so we should not email.
		boolean timeUpdatedByMe = lastEmailTimestamp.compareAndSet(nextEmailTime, newNextEmailTime);
		// Another member that read the same value and swapped first makes this swap fail, so only
		// one member emails per scheduled day.
		if (timeUpdatedByMe) {
			return false;
		}
		return true;
	}

	// Midnight just after the next morning
	private long getMidnightTomorrowMorningTime(long milliseconds) {

		// The default time zone is used, so "midnight" is the server's local midnight.
		// Milliseconds are not cleared. For example, 14:30:05.123 on day D becomes 00:00:00.123 on
		// day D+1.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(milliseconds);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);

		// add() rolls over month and year ends, so the last day of a month moves to the 1st of the
		// next.
		c.add(Calendar.DAY_OF_MONTH, 1); // Overflow automatically handled by Calendar

		return c.getTimeInMillis();
	}

	private String getRequesterUserId() {
		return TeamServiceContext.getCurrent().getUserid();
	}

	/**
	 * Sends one message per address, so a failure for one address is logged and the rest still go
	 * out. No MessagingException escapes to the caller.
	 */
	private void doSendAdminEmail(List<String> emailList, List<DiagnosticTestResultItem> failures, String requesterUserId) {

		String subject = getEmailSubject();
		MailSender sender = getMailerService().getDefaultSender();
		String message = getEmailMessage(failures, requesterUserId);

		// Loop through the email addresses, send an email to each.
		for (String emailAddress : emailList) {
			// Don't throw errors while emailing, it may break our background task.
			try {
				getMailerService().sendMail(sender, emailAddress, subject, message, null);
			}
			catch (MessagingException e) {
				String pattern = Messages.getServerString(NLS_FAILED_TO_SEND_EMAIL);
				String warningMessage = NLS.bind(pattern, emailAddress);
				getLog().warn(warningMessage, e);
			}
		}
   }


	private String getEmailSubject() {

		String pattern = Messages.getServerString(NLS_EMAIL_SUBJECT);
		String publicUrl = getPublicRepositoryURL();
		return NLS.bind(pattern, publicUrl);
	}

	private String getEmailMessage(List<DiagnosticTestResultItem> failures, String requesterUserId) {

		StringBuffer sb = new StringBuffer(4096);

		// Top line lists the requestor.  Only present if this email has been requested by a user. There is no requestor for
		// background task emails.
		if (requesterUserId != null && !requesterUserId.equals("")) { //$NON-NLS-1$
			String requestedByLine = getRequestedByLine(requesterUserId);
			sb.append(requestedByLine).append(EMAIL_NEWLINE)
				.append(EMAIL_NEWLINE);
		}

		// Only the user-initiated path can get here with no failures; the background path has
		// already returned.
		if (!failures.isEmpty()) {
			// Diagnostics are failing
			String firstLine = getDiagnosticsAreFailingLine();
			sb.append(firstLine).append(EMAIL_NEWLINE)
				.append(EMAIL_NEWLINE);

			// list the failing diagnostics
			for (DiagnosticTestResultItem failure : failures) {
				String failureLine = getEmailFailureLine(failure);
				sb.append(failureLine).append(EMAIL_NEWLINE)
					.append(EMAIL_NEWLINE);
			}
		}
		else {
			// No diagnostics are failing. Tell user there are no failures.
			String noFailuresLine = getNoFailuresLine();
			sb.append(noFailuresLine).append(EMAIL_NEWLINE)
				.append(EMAIL_NEWLINE);
		}

		// link to the diagnostic web page and advanced properties page
		String lastLine = getEmailLastLine();
		sb.append(lastLine).append(EMAIL_NEWLINE);

		return sb.toString();
	}

	private String getRequestedByLine(String requesterUserId) {
		String pattern = Messages.getServerString(NLS_EMAIL_REQUESTED_BY_LINE);
		return NLS.bind(pattern, requesterUserId);
	}

	private String getNoFailuresLine() {
		return Messages.getServerString(NLS_EMAIL_NO_FAILURES_LINE);
	}

	private String getDiagnosticsAreFailingLine() {
		return Messages.getServerString(NLS_EMAIL_SOME_FAILURES_LINE);
	}

	private String getEmailFailureLine(DiagnosticTestResultItem failure) {

		String pattern;
		if (failure.getStatus().equals("ERROR")) { //$NON-NLS-1$
			pattern = Messages.getServerString(NLS_EMAIL_FAILURE_ERROR_LINE);
		}
		else if (failure.getStatus().equals("WARN")) { //$NON-NLS-1$
			pattern = Messages.getServerString(NLS_EMAIL_FAILURE_WARNING_LINE);
		}
		else {
			throw new IllegalArgumentException("failure parameter must represent a warning or error"); //$NON-NLS-1$
		}

		String testId = failure.getTestId();
		DiagnosticDescriptor descriptor = DiagnosticRegistry.INSTANCE.getDescriptionForId(testId);
		// Failures come from getDiagnosticFailures, which drops results whose descriptor is
		// missing.
		String testName = descriptor.getTitle();
		String message = NLS.bind(pattern, testName, failure.getLongStatusDescription());

		return message;
	}

	private String getEmailLastLine() {
		// The URLs to the diagnostics page and advanced parameters page
		String publicUrl = getPublicRepositoryURL();
		// The path is appended to the public URL with no separator added.
		String diagnosticUrl = publicUrl+ "admin#action=com.ibm.team.repository.admin.serverDiagnostics"; //$NON-NLS-1$
		String advancedPropertiesUrl = publicUrl + "admin#action=com.ibm.team.repository.admin.configureAdvanced"; //$NON-NLS-1$

		String pattern =  Messages.getServerString(NLS_EMAIL_LAST_LINE);
		String lastLine = NLS.bind(pattern, diagnosticUrl, advancedPropertiesUrl);

		return lastLine;
	}

	private IDiagnosticResultService getDiagnosticResultService() {
		return (IDiagnosticResultService) getService(IDiagnosticResultService.class);
	}

	private IDistributedOperationService getDistributedOperationService() {
		return getService(IDistributedOperationService.class);
	}

	private IMailerService getMailerService() {
		return getService(IMailerService.class);
	}
}
