/*
 * Holds the MBeanServerConnection shared by subclasses and gives them one attribute read that
 * turns JMX and I/O failures into a single checked exception.
 */
package org.ow2.petals.jmx.api.impl;

import java.io.IOException;

import javax.management.JMException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.ow2.petals.jmx.api.api.exception.AttributeErrorException;

/**
 * Base of the clients that read beans of one JMX domain over an MBeanServerConnection.
 */
public abstract class AbstractServiceClient {

	protected final MBeanServerConnection mBeanServerConnection;

	protected AbstractServiceClient(String domain,
			MBeanServerConnection mBeanServerConnection) {
		this.mBeanServerConnection = mBeanServerConnection;
	}

	/**
	 * Reads an attribute of a bean over the connection.
	 * 
	 * @throws AttributeErrorException
	 *             if the read fails, with its failure as the cause
	 */
	protected Object getAttribute(ObjectName name, String attribute)
			throws AttributeErrorException {
		try {
			// A JMException, such as a missing bean or attribute, and an IOException, such as a
			// closed connection, both become AttributeErrorException with the original kept as
			// cause; unchecked exceptions are not caught here.
			return this.mBeanServerConnection.getAttribute(name, attribute);
		} catch (JMException e) {
			throw new AttributeErrorException(e);
		} catch (IOException e) {
			throw new AttributeErrorException(e);
		}
	}
}
