/*
 * Checked exception carrying only a message; it is built with no cause, so getCause() stays null.
 */
package org.ow2.petals.jmx.api.api.exception;

/**
 * Thrown when a monitoring bean is missing from the domain.
 */
public class SystemMonitoringDoesNotExistException extends Exception {

	private static final long serialVersionUID = 1L;

	public SystemMonitoringDoesNotExistException(String message) {
		super(message);
	}
}
