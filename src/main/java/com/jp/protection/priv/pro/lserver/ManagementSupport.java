/*
 * Publishes the server's management beans over JMX. start registers one bean per manager in a
 * private MBean server, then creates an RMI registry on the management port bound to the
 * management host. It then starts a connector that checks logins with the server's authenticator.
 * The registry and connector share one socket factory, so both bind only to that address. stop
 * closes the connector before unexporting the registry and skips parts never created.
 */
package com.jp.protection.priv.pro.lserver;

import com.jp.protection.priv.pro.lserver.mx.AccessListMgr;
import com.jp.protection.priv.pro.lserver.mx.LauncherStorageMgr;
import com.jp.protection.priv.pro.lserver.mx.LicenseSessionMgr;
import com.jp.protection.priv.pro.lserver.mx.LicenseStorageMgr;
import com.jp.protection.priv.pro.lserver.mx.ProductsDataMgr;
import com.jp.protection.priv.pro.lserver.mx.Statistics;
import com.jp.protection.priv.pro.lserver.mx.UserMgr;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

/**
 * The server's MBeans, served through a password-checked JMX connector on the management host and port.
 */
public class ManagementSupport {

	public static final String DOMAIN = "com.jp.protection.lserver";

	protected v server;
	/**
	 * A private MBean server, not the platform one, so only the beans registered in start are
	 * reachable through the connector.
	 */
	protected MBeanServer mbeanServer = MBeanServerFactory.newMBeanServer();
	protected Registry registry;
	protected JMXConnectorServer connector;

	public ManagementSupport(v theServer) {
		server = theServer;
	}

	public static JMXServiceURL getServiceURL(String host, int port) throws IOException {
		return new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + host + ":" + port + "/jmxrmi");
	}

	public void start() throws IOException, JMException {
		Object[] mbeans = { new AccessListMgr(server), new LauncherStorageMgr(server), new LicenseSessionMgr(server), new LicenseStorageMgr(server),
				new ProductsDataMgr(server), new Statistics(server), new UserMgr(server) };
		for (int i = 0; i < mbeans.length; i++)
			mbeanServer.registerMBean(mbeans[i], new ObjectName(DOMAIN + ":type=" + mbeans[i].getClass().getSimpleName()));
		String host = server.getLicensingServerConfig().getManagementHost();
		int port = server.getLicensingServerConfig().getManagementPort();
		// An explicitly set property wins; otherwise the stubs handed to clients carry the
		// management host, matching the address the sockets bind to.
		if (System.getProperty("java.rmi.server.hostname") == null)
			System.setProperty("java.rmi.server.hostname", host);
		RMIServerSocketFactory socketFactory = new HostSocketFactory(InetAddress.getByName(host));
		registry = LocateRegistry.createRegistry(port, null, socketFactory);
		Map env = new HashMap();
		// Credentials a JMX client sends on connect are checked by this authenticator before any
		// bean is reachable.
		env.put(JMXConnectorServer.AUTHENTICATOR, server.getLicensingServerAuthenticator());
		env.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, socketFactory);
		connector = JMXConnectorServerFactory.newJMXConnectorServer(getServiceURL(host, port), env, mbeanServer);
		connector.start();
	}

	protected static class HostSocketFactory implements RMIServerSocketFactory {

		protected InetAddress address;

		HostSocketFactory(InetAddress theAddress) {
			address = theAddress;
		}

		public ServerSocket createServerSocket(int port) throws IOException {
			// Backlog 0 selects the platform default; binding to the address keeps connections to
			// that one interface.
			return new ServerSocket(port, 0, address);
		}

		/**
		 * RMI compares server socket factories when deciding whether exports can share a listening
		 * socket, so two factories for the same address must be equal.
		 */
		public boolean equals(Object o) {
			return o instanceof HostSocketFactory && address.equals(((HostSocketFactory) o).address);
		}

		public int hashCode() {
			return address.hashCode();
		}
	}

	public void stop() throws IOException {
		// The null checks let stop run after a start that failed partway or never ran.
		if (connector != null)
			connector.stop();
		if (registry != null)
			UnicastRemoteObject.unexportObject(registry, true);
	}
}
