/*
 * Connects to the JMX service URL given as the first argument, builds a monitoring client for the
 * domain given as the second, and prints each figure on its own name and value line. Once
 * connected, the connector is closed whether the reads succeed or fail. A missing bean or a failed
 * lookup or read prints its message and ends the process with status 1.
 */
package org.ow2.petals.jmx.api.example;

import javax.management.openmbean.CompositeDataSupport;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.ow2.petals.jmx.api.api.SystemMonitoringServiceClient;
import org.ow2.petals.jmx.api.api.exception.SystemMonitoringDoesNotExistException;
import org.ow2.petals.jmx.api.api.exception.SystemMonitoringServiceErrorException;
import org.ow2.petals.jmx.api.impl.SystemMonitoringServiceClientImpl;

/**
 * Prints the monitoring figures of a JVM. Arguments: a JMX service URL and a domain.
 */
public class SystemMonitoringExample {

	public static void main(String[] args) throws Exception {
		int status = 0;
		// Connecting happens before the try, so a bad URL or a failed connect leaves main through
		// its throws clause with nothing to close.
		JMXConnector connector = JMXConnectorFactory.connect(new JMXServiceURL(
				args[0]));
		try {
			// The constructor can already fail with SystemMonitoringDoesNotExistException when a
			// bean is missing from the domain, before any figure is printed.
			SystemMonitoringServiceClient client = new SystemMonitoringServiceClientImpl(
					args[1], connector.getMBeanServerConnection());
			CompositeDataSupport heap = client.getHeapMemoryUsage();
			System.out.println("HeapMemoryUsage.used: " + heap.get("used"));
			System.out.println("HeapMemoryUsage.committed: "
					+ heap.get("committed"));
			System.out.println("HeapMemoryUsage.max: " + heap.get("max"));
			System.out.println("PendingObjects: " + client.getPendingObjects());
			System.out.println("ThreadCount: " + client.getThreadCount());
			System.out.println("PeakThreadCount: "
					+ client.getPeakThreadCount());
			System.out.println("DaemonThreadCount: "
					+ client.getDaemonThreadCount());
			System.out.println("TotalStartedThreadCount: "
					+ client.getTotalStartedThreadCount());
			System.out.println("Uptime: " + client.getUptime());
			System.out.println("LoadedClassCount: "
					+ client.getLoadedClassCount());
			System.out.println("TotalLoadedClassCount: "
					+ client.getTotalLoadedClassCount());
			System.out.println("UnloadedClassCount: "
					+ client.getUnloadedClassCount());
			System.out.println("AvailableProcessors: "
					+ client.getAvailableProcessors());
			System.out.println("ProcessCpuTime: " + client.getProcessCpuTime());
			System.out.println("TotalPhysicalMemorySize: "
					+ client.getTotalPhysicalMemorySize());
			System.out.println("FreePhysicalMemorySize: "
					+ client.getFreePhysicalMemorySize());
			System.out.println("CommittedVirtualMemorySize: "
					+ client.getCommittedVirtualMemorySize());
		} catch (SystemMonitoringDoesNotExistException e) {
			status = fail(e);
		} catch (SystemMonitoringServiceErrorException e) {
			status = fail(e);
		} finally {
			connector.close();
		}
		// Exiting only after the finally block lets the connector close first; on success main
		// just returns.
		if (status != 0) {
			System.exit(status);
		}
	}

	/**
	 * Prints the message and, only when there is a cause, the cause's message, then returns the
	 * exit status 1 for main.
	 */
	private static int fail(Exception e) {
		System.err.println(e.getMessage());
		if (e.getCause() != null) {
			System.err.println("Caused by: " + e.getCause().getMessage());
		}
		return 1;
	}
}
