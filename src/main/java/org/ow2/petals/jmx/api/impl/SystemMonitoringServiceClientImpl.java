/*
 * Locates five management MBeans in one domain of a remote MBean server, then reads single
 * attributes from them on demand. The constructor queries every name in the domain, keeps those
 * whose canonical name is exactly "domain:type=X" for the OperatingSystem, Runtime, Threading,
 * Memory and ClassLoading types, and fails if any is absent. Each getter then reads one attribute
 * through the inherited getAttribute on one of those stored names, rejects a null or wrongly typed
 * value, and unboxes it. Every failure reaches the caller as
 * SystemMonitoringServiceErrorException, so a constructed instance always holds all five names.
 */
package org.ow2.petals.jmx.api.impl;

import java.io.IOException;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeDataSupport;

import org.ow2.petals.jmx.api.api.SystemMonitoringServiceClient;
import org.ow2.petals.jmx.api.api.exception.AttributeErrorException;
import org.ow2.petals.jmx.api.api.exception.SystemMonitoringDoesNotExistException;
import org.ow2.petals.jmx.api.api.exception.SystemMonitoringServiceErrorException;
import org.ow2.petals.jmx.api.impl.exception.PerformActionErrorException;

public class SystemMonitoringServiceClientImpl extends
        AbstractServiceClient implements SystemMonitoringServiceClient {

	/**
	 * Attribute names passed to getAttribute; JMX matches attribute names case-sensitively, so
	 * each string must equal the name the remote MBean exposes.
	 */
	protected static final String LOADED_CLASS_COUNT = "LoadedClassCount";

	protected static final String TOTAL_LOADED_CLASS_COUNT = "TotalLoadedClassCount";

	protected static final String UNLOADED_CLASS_COUNT = "UnloadedClassCount";

	protected static final String UP_TIME = "Uptime";

	protected static final String PEAK_THREAD_COUNT = "PeakThreadCount";

	protected static final String DAEMON_THREAD_COUNT = "DaemonThreadCount";

	protected static final String THREAD_COUNT = "ThreadCount";

	protected static final String TOTAL_STARTED_THREAD_COUNT = "TotalStartedThreadCount";

	protected static final String HEAP_MEMORY_USAGE = "HeapMemoryUsage";

	protected static final String OBJECT_PENDING_FINALIZATION_COUNT = "ObjectPendingFinalizationCount";

	protected static final String AVAILABLE_PROCESSORS = "AvailableProcessors";

	protected static final String PROCESS_CPU_TIME = "ProcessCpuTime";

	protected static final String TOTAL_PHYSICAL_MEMORY_SIZE = "TotalPhysicalMemorySize";

	protected static final String FREE_PHYSICAL_MEMORY_SIZE = "FreePhysicalMemorySize";

	protected static final String COMMITTED_VIRTUAL_MEMORY_SIZE = "CommittedVirtualMemorySize";

	/**
	 * Values of the "type" key used only in the constructor to build the canonical name
	 * "domain:type=" plus this value that each discovered MBean is compared against.
	 */
	private static final String OPERATING_SYSTEM = "OperatingSystem";

	private static final String RUNTIME = "Runtime";

	private static final String THREADING = "Threading";

	private static final String MEMORY = "Memory";

	private static final String CLASS_LOADING = "ClassLoading";

	/**
	 * The five ObjectName fields are assigned only in the constructor and are all non-null once it
	 * returns; each getter reads one of them without checking it.
	 */
	private ObjectName operatingSystemMBeanName;

	private ObjectName runtimeMBeanName;

	private ObjectName threadingMBeanName;

	private ObjectName memoryMBeanName;

	private ObjectName classLoadingMBeanName;

	/**
	 * @throws SystemMonitoringDoesNotExistException
	 */
	public SystemMonitoringServiceClientImpl(String domain,
			MBeanServerConnection beanServerConnection)
			throws SystemMonitoringDoesNotExistException,
			SystemMonitoringServiceErrorException {
		super(domain, beanServerConnection);
		try {
			// The pattern "domain:*" matches every MBean registered in the given domain, whatever
			// its key properties.
			ObjectName objName = new ObjectName(domain + ":*");
			// The remote query can fail with IOException, which is wrapped below; a null query
			// expression means no extra filtering beyond the pattern.
			Set<ObjectName> objNames = this.mBeanServerConnection.queryNames(objName, null);
			for (ObjectName bean : objNames) {
				// Canonical names list key properties in sorted order, so only a bean whose single
				// key is type=X matches; with domain "java.lang", "java.lang:type=Memory" is kept
				// but "java.lang:name=Eden,type=MemoryPool" is skipped. equalsIgnoreCase also lets
				// the domain and type differ in letter case.
				if (bean.getCanonicalName().equalsIgnoreCase(
						domain + ":type=" + OPERATING_SYSTEM)) {
					operatingSystemMBeanName = bean;
				} else if (bean.getCanonicalName().equalsIgnoreCase(
						domain + ":type=" + RUNTIME)) {
					runtimeMBeanName = bean;
				} else if (bean.getCanonicalName().equalsIgnoreCase(
						domain + ":type=" + THREADING)) {
					threadingMBeanName = bean;
				} else if (bean.getCanonicalName().equalsIgnoreCase(
						domain + ":type=" + MEMORY)) {
					memoryMBeanName = bean;
				} else if (bean.getCanonicalName().equalsIgnoreCase(
						domain + ":type=" + CLASS_LOADING)) {
					classLoadingMBeanName = bean;
				}
			}
			// The checks run in a fixed order and only the first missing bean is reported;
			// throwing here aborts construction, so no half-initialized instance reaches a caller.
			if (operatingSystemMBeanName == null) {
				throw new SystemMonitoringDoesNotExistException(
						"Can't find OperatingSystem bean");
			}
			if (runtimeMBeanName == null) {
				throw new SystemMonitoringDoesNotExistException(
						"Can't find Runtime bean");
			}
			if (threadingMBeanName == null) {
				throw new SystemMonitoringDoesNotExistException(
						"Can't find Threading bean");
			}
			if (memoryMBeanName == null) {
				throw new SystemMonitoringDoesNotExistException(
						"Can't find Memory bean");
			}
			if (classLoadingMBeanName == null) {
				throw new SystemMonitoringDoesNotExistException(
						"Can't find ClassLoading bean");
			}
		} catch (MalformedObjectNameException e) {
			// An invalid domain string, such as one containing a colon, makes the pattern
			// malformed and surfaces here as a service error.
			throw new SystemMonitoringServiceErrorException(e);
		} catch (IOException e) {
			throw new SystemMonitoringServiceErrorException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws SystemMonitoringServiceErrorException
	 */
	public CompositeDataSupport getHeapMemoryUsage()
			throws SystemMonitoringServiceErrorException {

		try {
			// Reads HeapMemoryUsage from the Memory bean and returns the composite value as is,
			// without unpacking its items.
			Object result = getAttribute(memoryMBeanName,
					SystemMonitoringServiceClientImpl.HEAP_MEMORY_USAGE);
			// The null check runs first so a null value gets its own message; the instanceof test
			// alone would also reject null, but as a type error.
			if (result == null) {
				// PerformActionErrorException is thrown and caught within this method; it only
				// routes the two validation failures into the same wrapping path as attribute
				// errors.
				throw new PerformActionErrorException(
						"Unexpected result : null");
			}

			// Only a CompositeDataSupport instance is accepted; any other CompositeData
			// implementation would be rejected by this check.
			if (!(result instanceof CompositeDataSupport)) {
				throw new PerformActionErrorException(
						"Unexpected result type");

			} else {
				return (CompositeDataSupport) result;
			}

		} catch (AttributeErrorException e) {
			// Attribute read failures and validation failures are both wrapped in
			// SystemMonitoringServiceErrorException with the original exception passed in, so
			// callers handle a single exception type.
			throw new SystemMonitoringServiceErrorException(e);
		} catch (PerformActionErrorException e) {
			throw new SystemMonitoringServiceErrorException(e);
		}

	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws SystemMonitoringServiceErrorException
	 */
	public int getPendingObjects()
			throws SystemMonitoringServiceErrorException {
		try {
			// Reads ObjectPendingFinalizationCount from the Memory bean, so getPendingObjects and
			// getHeapMemoryUsage both query the same MBean.
			Object result = getAttribute(memoryMBeanName,
					SystemMonitoringServiceClientImpl.OBJECT_PENDING_FINALIZATION_COUNT);
			if (result == null) {
				throw new PerformActionErrorException(
						"Unexpected result : null");
			}
			// The check requires exactly Integer: if the server returned a Long 5, this would
			// throw "Unexpected result type" rather than narrow it.
			if (!(result instanceof Integer)) {
				throw new PerformActionErrorException(
						"Unexpected result type");

			} else {
				return ((Integer) result).intValue();
			}
		} catch (AttributeErrorException e) {
			throw new SystemMonitoringServiceErrorException(e);
		} catch (PerformActionErrorException e) {
			throw new SystemMonitoringServiceErrorException(e);
		}

	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws SystemMonitoringServiceErrorException
	 */
	public int getPeakThreadCount()
			throws SystemMonitoringServiceErrorException {
		try {
			// Peak thread count comes from the Threading bean and must arrive as an Integer.
			Object result = getAttribute(threadingMBeanName,
					SystemMonitoringServiceClientImpl.PEAK_THREAD_COUNT);
			if (result == null) {
				throw new PerformActionErrorException(
						"Unexpected result : null");
			}
			if (!(result instanceof Integer)) {
				throw new PerformActionErrorException(
						"Unexpected result type");

			} else {
				return ((Integer) result).intValue();
			}
		} catch (AttributeErrorException e) {
			throw new SystemMonitoringServiceErrorException(e);
		} catch (PerformActionErrorException e) {
			throw new SystemMonitoringServiceErrorException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws SystemMonitoringServiceErrorException
	 */
	public int getDaemonThreadCount()
			throws SystemMonitoringServiceErrorException {
		try {
			// Daemon thread count is read from the same Threading bean name as the peak and live
			// counts; each call is a separate remote read, so values from successive getters can
			// reflect different moments.
			Object result = getAttribute(threadingMBeanName,
					SystemMonitoringServiceClientImpl.DAEMON_THREAD_COUNT);
			if (result == null) {
				throw new PerformActionErrorException(
						"Unexpected result : null");
			}
			if (!(result instanceof Integer)) {
				throw new PerformActionErrorException(
						"Unexpected result type");

			} else {
				return ((Integer) result).intValue();
			}
		} catch (AttributeErrorException e) {
			throw new SystemMonitoringServiceErrorException(e);
		} catch (PerformActionErrorException e) {
			throw new SystemMonitoringServiceErrorException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws SystemMonitoringServiceErrorException
	 */
	public int getThreadCount() throws SystemMonitoringServiceErrorException {
		try {
			// Live thread count is read from the Threading bean and unboxed from an Integer.
			Object result = getAttribute(threadingMBeanName,
					SystemMonitoringServiceClientImpl.THREAD_COUNT);
			if (result == null) {
				throw new PerformActionErrorException(
						"Unexpected result : null");
			}
			if (!(result instanceof Integer)) {
				throw new PerformActionErrorException(
						"Unexpected result type");

			} else {
				return ((Integer) result).intValue();
			}
		} catch (AttributeErrorException e) {
			throw new SystemMonitoringServiceErrorException(e);
		} catch (PerformActionErrorException e) {
			throw new SystemMonitoringServiceErrorException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws SystemMonitoringServiceErrorException
	 */
	public long getTotalStartedThreadCount()
			throws SystemMonitoringServiceErrorException {
		try {
			// Unlike the other thread counters, the total started count is expected as a Long, and
			// an Integer value is rejected.
			Object result = getAttribute(threadingMBeanName,
					SystemMonitoringServiceClientImpl.TOTAL_STARTED_THREAD_COUNT);
			if (result == null) {
				throw new PerformActionErrorException(
						"Unexpected result : null");
			}
			if (!(result instanceof Long)) {
				throw new PerformActionErrorException(
						"Unexpected result type");

			} else {
				return ((Long) result).longValue();
			}
		} catch (AttributeErrorException e) {
			throw new SystemMonitoringServiceErrorException(e);
		} catch (PerformActionErrorException e) {
			throw new SystemMonitoringServiceErrorException(e);
		}

	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws SystemMonitoringServiceErrorException
	 */
	public int getAvailableProcessors()
			throws SystemMonitoringServiceErrorException {

		try {
			// Processor count comes from the OperatingSystem bean and must be an Integer.
			Object result = getAttribute(operatingSystemMBeanName,
					SystemMonitoringServiceClientImpl.AVAILABLE_PROCESSORS);
			if (result == null) {
				throw new PerformActionErrorException(
						"Unexpected result : null");
			}
			if (!(result instanceof Integer)) {
				throw new PerformActionErrorException(
						"Unexpected result type");

			} else {
				return ((Integer) result).intValue();
			}
		} catch (AttributeErrorException e) {
			throw new SystemMonitoringServiceErrorException(e);
		} catch (PerformActionErrorException e) {
			throw new SystemMonitoringServiceErrorException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws SystemMonitoringServiceErrorException
	 */
	public long getUptime() throws SystemMonitoringServiceErrorException {

		try {
			// Uptime is read from the Runtime bean, the only getter that uses runtimeMBeanName,
			// and must be a Long.
			Object result = getAttribute(runtimeMBeanName,
					SystemMonitoringServiceClientImpl.UP_TIME);
			if (result == null) {
				throw new PerformActionErrorException(
						"Unexpected result : null");
			}
			if (!(result instanceof Long)) {
				throw new PerformActionErrorException(
						"Unexpected result type");

			} else {
				return ((Long) result).longValue();
			}
		} catch (AttributeErrorException e) {
			throw new SystemMonitoringServiceErrorException(e);
		} catch (PerformActionErrorException e) {
			throw new SystemMonitoringServiceErrorException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws SystemMonitoringServiceErrorException
	 */
	public int getLoadedClassCount()
			throws SystemMonitoringServiceErrorException {
		try {
			// Currently loaded class count is read from the ClassLoading bean as an Integer, while
			// the total and unloaded counts below are expected as Long.
			Object result = getAttribute(classLoadingMBeanName,
					SystemMonitoringServiceClientImpl.LOADED_CLASS_COUNT);
			if (result == null) {
				throw new PerformActionErrorException(
						"Unexpected result : null");
			}
			if (!(result instanceof Integer)) {
				throw new PerformActionErrorException(
						"Unexpected result type");

			} else {
				return ((Integer) result).intValue();
			}
		} catch (AttributeErrorException e) {
			throw new SystemMonitoringServiceErrorException(e);
		} catch (PerformActionErrorException e) {
			throw new SystemMonitoringServiceErrorException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws SystemMonitoringServiceErrorException
	 */
	public long getTotalLoadedClassCount()
			throws SystemMonitoringServiceErrorException {
		try {
			// Total loaded class count must be a Long; an Integer from the server fails the type
			// check.
			Object result = getAttribute(classLoadingMBeanName,
					SystemMonitoringServiceClientImpl.TOTAL_LOADED_CLASS_COUNT);
			if (result == null) {
				throw new PerformActionErrorException(
						"Unexpected result : null");
			}
			if (!(result instanceof Long)) {
				throw new PerformActionErrorException(
						"Unexpected result type");

			} else {
				return ((Long) result).longValue();
			}
		} catch (AttributeErrorException e) {
			throw new SystemMonitoringServiceErrorException(e);
		} catch (PerformActionErrorException e) {
			throw new SystemMonitoringServiceErrorException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws SystemMonitoringServiceErrorException
	 */
	public long getUnloadedClassCount()
			throws SystemMonitoringServiceErrorException {

		try {
			// Unloaded class count is read from the ClassLoading bean and must be a Long.
			Object result = getAttribute(classLoadingMBeanName,
					SystemMonitoringServiceClientImpl.UNLOADED_CLASS_COUNT);
			if (result == null) {
				throw new PerformActionErrorException(
						"Unexpected result : null");
			}
			if (!(result instanceof Long)) {
				throw new PerformActionErrorException(
						"Unexpected result type");

			} else {
				return ((Long) result).longValue();
			}
		} catch (AttributeErrorException e) {
			throw new SystemMonitoringServiceErrorException(e);
		} catch (PerformActionErrorException e) {
			throw new SystemMonitoringServiceErrorException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws SystemMonitoringServiceErrorException
	 */
	public long getProcessCpuTime()
			throws SystemMonitoringServiceErrorException {
		try {
			// Process CPU time is read from the OperatingSystem bean and returned unscaled as the
			// Long the server reports.
			Object result = getAttribute(operatingSystemMBeanName,
					SystemMonitoringServiceClientImpl.PROCESS_CPU_TIME);
			if (result == null) {
				throw new PerformActionErrorException(
						"Unexpected result : null");
			}
			if (!(result instanceof Long)) {
				throw new PerformActionErrorException(
						"Unexpected result type");

			} else {
				return ((Long) result).longValue();
			}
		} catch (AttributeErrorException e) {
			throw new SystemMonitoringServiceErrorException(e);
		} catch (PerformActionErrorException e) {
			throw new SystemMonitoringServiceErrorException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws SystemMonitoringServiceErrorException
	 */
	public long getTotalPhysicalMemorySize()
			throws SystemMonitoringServiceErrorException {
		try {
			// Total physical memory size is read from the OperatingSystem bean and returned
			// unscaled; it must be a Long.
			Object result = getAttribute(operatingSystemMBeanName,
					SystemMonitoringServiceClientImpl.TOTAL_PHYSICAL_MEMORY_SIZE);
			if (result == null) {
				throw new PerformActionErrorException(
						"Unexpected result : null");
			}
			if (!(result instanceof Long)) {
				throw new PerformActionErrorException(
						"Unexpected result type");

			} else {
				return ((Long) result).longValue();
			}
		} catch (AttributeErrorException e) {
			throw new SystemMonitoringServiceErrorException(e);
		} catch (PerformActionErrorException e) {
			throw new SystemMonitoringServiceErrorException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws SystemMonitoringServiceErrorException
	 */
	public long getFreePhysicalMemorySize()
			throws SystemMonitoringServiceErrorException {
		try {
			// Free physical memory size follows the same read, null check and Long check as the
			// total size, in a separate remote call, so the two values are not read atomically.
			Object result = getAttribute(operatingSystemMBeanName,
					SystemMonitoringServiceClientImpl.FREE_PHYSICAL_MEMORY_SIZE);

			if (result == null) {
				throw new PerformActionErrorException(
						"Unexpected result : null");
			}
			if (!(result instanceof Long)) {
				throw new PerformActionErrorException(
						"Unexpected result type");

			} else {
				return ((Long) result).longValue();
			}
		} catch (AttributeErrorException e) {
			throw new SystemMonitoringServiceErrorException(e);
		} catch (PerformActionErrorException e) {
			throw new SystemMonitoringServiceErrorException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws SystemMonitoringServiceErrorException
	 */
	public long getCommittedVirtualMemorySize()
			throws SystemMonitoringServiceErrorException {
		try {
			// Committed virtual memory size is the last OperatingSystem attribute; a Long is
			// required, and any other type or a null ends in a
			// SystemMonitoringServiceErrorException.
			Object result = getAttribute(
					operatingSystemMBeanName,
					SystemMonitoringServiceClientImpl.COMMITTED_VIRTUAL_MEMORY_SIZE);
			if (result == null) {
				throw new PerformActionErrorException(
						"Unexpected result : null");
			}
			if (!(result instanceof Long)) {
				throw new PerformActionErrorException(
						"Unexpected result type");

			} else {
				return ((Long) result).longValue();
			}
		} catch (AttributeErrorException e) {
			throw new SystemMonitoringServiceErrorException(e);
		} catch (PerformActionErrorException e) {
			throw new SystemMonitoringServiceErrorException(e);
		}

	}

}
