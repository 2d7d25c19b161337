/*
 * Checked exception carrying only a message that describes the unexpected value, with no cause.
 */
package org.ow2.petals.jmx.api.impl.exception;

/**
 * Thrown when a read gives an unexpected result.
 */
public class PerformActionErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	public PerformActionErrorException(String message) {
		super(message);
	}
}
