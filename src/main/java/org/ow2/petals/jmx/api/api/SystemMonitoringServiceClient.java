package org.ow2.petals.jmx.api.api;

import javax.management.openmbean.CompositeDataSupport;

import org.ow2.petals.jmx.api.api.exception.SystemMonitoringServiceErrorException;

/**
 * Reads the figures of a JVM's platform monitoring beans: memory, threads, runtime, class loading
 * and operating system.
 */
public interface SystemMonitoringServiceClient {

	/**
	 * @return the heap memory usage, as the Memory bean gives it
	 */
	CompositeDataSupport getHeapMemoryUsage()
			throws SystemMonitoringServiceErrorException;

	/**
	 * @return the number of objects pending finalization
	 */
	int getPendingObjects() throws SystemMonitoringServiceErrorException;

	/**
	 * @return the peak live thread count
	 */
	int getPeakThreadCount() throws SystemMonitoringServiceErrorException;

	/**
	 * @return the live daemon thread count
	 */
	int getDaemonThreadCount() throws SystemMonitoringServiceErrorException;

	/**
	 * @return the live thread count
	 */
	int getThreadCount() throws SystemMonitoringServiceErrorException;

	/**
	 * @return the number of threads started since the JVM started
	 */
	long getTotalStartedThreadCount()
			throws SystemMonitoringServiceErrorException;

	/**
	 * @return the number of processors available to the JVM
	 */
	int getAvailableProcessors() throws SystemMonitoringServiceErrorException;

	/**
	 * @return the JVM's uptime, in milliseconds
	 */
	long getUptime() throws SystemMonitoringServiceErrorException;

	/**
	 * @return the number of classes currently loaded
	 */
	int getLoadedClassCount() throws SystemMonitoringServiceErrorException;

	/**
	 * @return the number of classes loaded since the JVM started
	 */
	long getTotalLoadedClassCount()
			throws SystemMonitoringServiceErrorException;

	/**
	 * @return the number of classes unloaded since the JVM started
	 */
	long getUnloadedClassCount() throws SystemMonitoringServiceErrorException;

	/**
	 * @return the CPU time used by the JVM's process, in nanoseconds
	 */
	long getProcessCpuTime() throws SystemMonitoringServiceErrorException;

	/**
	 * @return the total physical memory, in bytes
	 */
	long getTotalPhysicalMemorySize()
			throws SystemMonitoringServiceErrorException;

	/**
	 * @return the free physical memory, in bytes
	 */
	long getFreePhysicalMemorySize()
			throws SystemMonitoringServiceErrorException;

	/**
	 * @return the virtual memory committed to the JVM's process, in bytes
	 */
	long getCommittedVirtualMemorySize()
			throws SystemMonitoringServiceErrorException;
}
