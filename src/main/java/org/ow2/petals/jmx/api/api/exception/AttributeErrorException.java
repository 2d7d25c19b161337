/*
 * Checked exception wrapping the failure of one attribute read, kept as its cause.
 */
package org.ow2.petals.jmx.api.api.exception;

/**
 * Thrown when an attribute can't be read over the connection.
 */
public class AttributeErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	public AttributeErrorException(Throwable cause) {
		super(cause);
	}
}
