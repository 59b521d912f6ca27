/*
 * Runs command() during construction, retrying after each zImportException until a call succeeds
 * or failures reach retryLimit.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.zimport.util;

public class zImportCommand implements IImportCommand {

	private final int retryLimit;
	
	public zImportCommand(int retryLimit) throws zImportException {
		this.retryLimit = retryLimit;
		execute();
	}

	private void execute() throws zImportException {
		boolean attempt = false;
		boolean keepTrying = true;
		int retry = 0;
		while (keepTrying) {
			try {
				command();
				attempt = true;
			}
			catch (zImportException zi) {
				// With limit 3, the third failure rethrows the exception wrapped, while limits 0
				// or 1 rethrow on the first failure.
				if ((++retry) >= retryLimit) {
					throw new zImportException(zi);
				}
			}
			keepTrying = !attempt;
		}
	}

	@Override
	public void command() throws zImportException {
	}

}
