/*
 * Exercises SystemMonitoringServiceClientImpl against the platform MBean server, both directly and
 * through an RMI connector server started once for the class. It also uses small private MBean
 * servers that hold stub beans. The stubs let the tests check which bean is reported missing. They
 * also check how null, mistyped and absent attribute values surface as causes of
 * SystemMonitoringServiceErrorException.
 */
package org.ow2.petals.jmx.api.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.ow2.petals.jmx.api.api.exception.AttributeErrorException;
import org.ow2.petals.jmx.api.api.exception.SystemMonitoringDoesNotExistException;
import org.ow2.petals.jmx.api.api.exception.SystemMonitoringServiceErrorException;
import org.ow2.petals.jmx.api.impl.exception.PerformActionErrorException;

class SystemMonitoringServiceClientImplTest {

	private static final MBeanServer PLATFORM = ManagementFactory
			.getPlatformMBeanServer();

	private static JMXConnectorServer connectorServer;

	private static SystemMonitoringServiceClientImpl client;

	@BeforeAll
	static void startConnector() throws Exception {
		// The URL gives no port, so the server picks one; the remote tests read the real address
		// from getAddress.
		connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(
				new JMXServiceURL("service:jmx:rmi://localhost"), null, PLATFORM);
		connectorServer.start();
		// The shared client talks to the platform server directly with no connector in between,
		// since an MBeanServer is itself an MBeanServerConnection.
		client = new SystemMonitoringServiceClientImpl("java.lang", PLATFORM);
	}

	@AfterAll
	static void stopConnector() throws Exception {
		connectorServer.stop();
	}

	@Test
	void findsTheBeansOverARemoteConnection() throws Exception {
		try (JMXConnector connector = JMXConnectorFactory
				.connect(connectorServer.getAddress())) {
			SystemMonitoringServiceClientImpl remote = new SystemMonitoringServiceClientImpl(
					"java.lang", connector.getMBeanServerConnection());
			assertTrue(remote.getUptime() > 0);
		}
	}

	@Test
	void readsMemory() throws Exception {
		CompositeDataSupport heap = client.getHeapMemoryUsage();
		// The composite item used is read as a Long, as the platform memory usage data gives it.
		assertTrue((Long) heap.get("used") > 0);
		assertTrue(client.getPendingObjects() >= 0);
	}

	@Test
	void readsThreads() throws Exception {
		int count = client.getThreadCount();
		// The live count is at least one, the running test thread, and at most the peak.
		assertTrue(count >= 1 && count <= client.getPeakThreadCount());
		assertTrue(client.getDaemonThreadCount() <= count);
		assertTrue(client.getTotalStartedThreadCount() >= count);
	}

	@Test
	void readsRuntime() throws Exception {
		assertTrue(client.getUptime() > 0);
	}

	@Test
	void readsClassLoading() throws Exception {
		int loaded = client.getLoadedClassCount();
		assertTrue(loaded > 0);
		assertTrue(client.getTotalLoadedClassCount() >= loaded);
		assertTrue(client.getUnloadedClassCount() >= 0);
	}

	@Test
	void readsOperatingSystem() throws Exception {
		assertEquals(Runtime.getRuntime().availableProcessors(),
				client.getAvailableProcessors());
		assertTrue(client.getProcessCpuTime() > 0);
		long total = client.getTotalPhysicalMemorySize();
		long free = client.getFreePhysicalMemorySize();
		// Free memory must be positive and no larger than the total reported by the same bean.
		assertTrue(free > 0 && free <= total);
		assertTrue(client.getCommittedVirtualMemorySize() > 0);
	}

	@Test
	void namesTheFirstMissingBean() throws Exception {
		// JMImplementation has none of the monitoring beans and OperatingSystem is the one
		// reported, so the lookup is expected to check it first.
		assertEquals("Can't find OperatingSystem bean", assertThrows(
				SystemMonitoringDoesNotExistException.class,
				() -> new SystemMonitoringServiceClientImpl("JMImplementation",
						PLATFORM)).getMessage());
		// A bean with a key besides "type" does not count.
		MBeanServer server = serverWith("operatingsystem", "RUNTIME");
		// Because operatingsystem and RUNTIME are passed over, the test expects type values to
		// match in any letter case. The Threading bean registered here is then reported as the
		// missing one.
		server.registerMBean(new Values(),
				new ObjectName("test:name=x,type=Threading"));
		assertEquals("Can't find Threading bean", assertThrows(
				SystemMonitoringDoesNotExistException.class,
				() -> new SystemMonitoringServiceClientImpl("test", server))
				.getMessage());
	}

	@Test
	void failsOnAMalformedDomainOrAClosedConnection() throws Exception {
		// The newline makes the domain unusable in an object name, and the constructor is expected
		// to wrap the resulting MalformedObjectNameException as the cause.
		assertInstanceOf(MalformedObjectNameException.class, assertThrows(
				SystemMonitoringServiceErrorException.class,
				() -> new SystemMonitoringServiceClientImpl("java.lang\n",
						PLATFORM)).getCause());
		JMXConnector connector = JMXConnectorFactory
				.connect(connectorServer.getAddress());
		MBeanServerConnection connection = connector.getMBeanServerConnection();
		SystemMonitoringServiceClientImpl remote = new SystemMonitoringServiceClientImpl(
				"java.lang", connection);
		// Closing after remote was built lets one connection show both failures: a new lookup
		// fails with an IOException cause, while a read on the already built client fails with an
		// AttributeErrorException cause.
		connector.close();
		assertInstanceOf(IOException.class, assertThrows(
				SystemMonitoringServiceErrorException.class,
				() -> new SystemMonitoringServiceClientImpl("java.lang",
						connection)).getCause());
		assertInstanceOf(AttributeErrorException.class, assertThrows(
				SystemMonitoringServiceErrorException.class,
				remote::getThreadCount).getCause());
	}

	@Test
	void rejectsNullWrongTypeAndMissingAttributes() throws Exception {
		// All five types are present, threading in lower case, so construction succeeds and every
		// read reaches a Values bean.
		SystemMonitoringServiceClientImpl values = new SystemMonitoringServiceClientImpl(
				"test", serverWith("OperatingSystem", "Runtime", "threading",
						"Memory", "ClassLoading"));
		Throwable nullValue = assertThrows(
				SystemMonitoringServiceErrorException.class,
				values::getThreadCount).getCause();
		assertInstanceOf(PerformActionErrorException.class, nullValue);
		assertEquals("Unexpected result : null", nullValue.getMessage());
		Throwable wrongType = assertThrows(
				SystemMonitoringServiceErrorException.class, values::getUptime)
				.getCause();
		assertInstanceOf(PerformActionErrorException.class, wrongType);
		assertEquals("Unexpected result type", wrongType.getMessage());
		// Values has no HeapMemoryUsage attribute, so the read is expected to fail in the
		// attribute lookup and surface as an AttributeErrorException cause.
		assertInstanceOf(AttributeErrorException.class, assertThrows(
				SystemMonitoringServiceErrorException.class,
				values::getHeapMemoryUsage).getCause());
	}

	/**
	 * Builds a fresh MBean server, separate from the platform one, in which each given type
	 * becomes a Values bean named test:type= followed by that type, with type as its only key.
	 */
	private static MBeanServer serverWith(String... types) throws Exception {
		MBeanServer server = MBeanServerFactory.newMBeanServer();
		for (String type : types) {
			server.registerMBean(new Values(),
					new ObjectName("test:type=" + type));
		}
		return server;
	}

	/**
	 * Standard MBean interface: it is public and named after the class plus MBean, so the server
	 * exposes ThreadCount and Uptime as attributes read through these getters.
	 */
	public interface ValuesMBean {

		Object getThreadCount();

		Object getUptime();
	}

	/**
	 * A bean whose ThreadCount is null and whose Uptime is an Integer.
	 */
	public static class Values implements ValuesMBean {

		public Object getThreadCount() {
			return null;
		}

		/**
		 * An Integer where a long is wanted, which the tests expect to be rejected as Unexpected
		 * result type rather than widened.
		 */
		public Object getUptime() {
			return Integer.valueOf(1);
		}
	}
}
