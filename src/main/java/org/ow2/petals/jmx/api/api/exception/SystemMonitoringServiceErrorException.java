/*
 * Checked exception that wraps the underlying failure as its cause; the tests inspect that cause
 * to tell failures apart.
 */
package org.ow2.petals.jmx.api.api.exception;

/**
 * Thrown when the monitoring beans can't be looked up or read.
 */
public class SystemMonitoringServiceErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	public SystemMonitoringServiceErrorException(Throwable cause) {
		super(cause);
	}
}
