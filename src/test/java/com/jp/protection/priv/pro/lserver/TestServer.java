/*
 * Test fixture that reserves three free local ports, writes a server configuration and a users
 * file into the given folder, then builds and starts the server class from that configuration
 * inside the test process. Tests talk to it over a line-based socket protocol through send, build
 * bracketed request text with license and request, and reach management beans over JMX with mbean.
 * Every JMX connector opened is kept so close can shut them all before stopping the server.
 * restart stops the server and builds a new one from the same files, so ports and accounts stay
 * the same.
 */
package com.jp.protection.priv.pro.lserver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.management.JMX;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;

/** Starts the real server in-process on free ports, with a configuration written to a temporary folder. */
class TestServer implements AutoCloseable {

	final Path dir;
	final int port, discoveryPort, managementPort;
	v server;
	final List<JMXConnector> connectors = new ArrayList<>();

	TestServer(Path dir, String... settings) throws Exception {
		this.dir = dir;
		// All three sockets are open at the same time so the system gives three different free
		// ports; the try block closes them again so the server can bind those numbers.
		try (ServerSocket a = new ServerSocket(0); ServerSocket b = new ServerSocket(0); ServerSocket c = new ServerSocket(0)) {
			port = a.getLocalPort();
			discoveryPort = b.getLocalPort();
			managementPort = c.getLocalPort();
		}
		// The extra settings are appended after these defaults, one per line; for example "a=1"
		// adds the line a=1.
		StringBuilder config = new StringBuilder("port=" + port + "\ndiscoveryPort=" + discoveryPort + "\nmanagementPort=" + managementPort
				+ "\nmanagementHost=localhost\nremoteManagement=true\npath.data=data\npath.users=users.properties\n");
		for (String setting : settings)
			config.append(setting).append('\n');
		Files.writeString(dir.resolve("lserver.properties"), config);
		// Three accounts, one per line as name=password,number, which mbean can log in with.
		Files.writeString(dir.resolve("users.properties"), "admin=secret,1\noperator=op,2\nguest=guest,3\n");
		// Runs last because start reads both files just written.
		start();
	}

	void start() throws Exception {
		// Each start builds a new instance that reads the configuration file again.
		server = new v(new LicensingServerConfig(dir.resolve("lserver.properties").toString()));
		server.start();
	}

	void restart() throws Exception {
		server.stop();
		start();
	}

	/** Sends each line over one connection and returns the answers. */
	List<String> send(String... lines) throws Exception {
		List<String> answers = new ArrayList<>();
		// One connection carries every line. Each line is written and exactly one reply line is
		// read before the next is sent, so a request that gets no reply line blocks here.
		try (Socket socket = new Socket("localhost", port);
				PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
			for (String line : lines) {
				out.println(line);
				answers.add(in.readLine());
			}
		}
		return answers;
	}

	String send(String line) throws Exception {
		return send(new String[] { line }).get(0);
	}

	String createService(String host, String user) throws Exception {
		// Sends a createService request for the host and user and returns the "ticket" entry of
		// the answer as text.
		return db.parse(send("[request]=[createService],[attributes]=[[hostName]=[" + host + "],[userName]=[" + user + "]]")).get("ticket").toString();
	}

	static String license(String product, String number, String model, int copies, int options) {
		// For example, license("P", "1", "m", 2, 0) gives
		// [licenseData]=[[product]=[P],[licenseNumber]=[1],[userLicensingModel]=[m],[numberCopies]=[2],[licenseOptions]=[0]];
		// values are inserted without escaping.
		return "[licenseData]=[[product]=[" + product + "],[licenseNumber]=[" + number + "],[userLicensingModel]=[" + model
				+ "],[numberCopies]=[" + copies + "],[licenseOptions]=[" + options + "]]";
	}

	static String request(String type, String service, String license, String host, String user) {
		// The license argument is spliced in unchanged, so it should be text built by license.
		return "[request]=[" + type + "],[service]=[" + service + "]," + license + ",[attributes]=[[hostName]=[" + host + "],[userName]=[" + user + "]]";
	}

	/** Creates a service for the customer and sends it one request; returns the parsed answer. */
	Map call(String type, String license, String host, String user) throws Exception {
		// Every call first makes a new createService request and uses its ticket as the service.
		return db.parse(send(request(type, createService(host, user), license, host, user)));
	}

	<T> T mbean(String user, String password, Class<T> type) throws Exception {
		// The credentials go in the environment map as a two-element array, user then password.
		JMXConnector connector = JMXConnectorFactory.connect(ManagementSupport.getServiceURL("localhost", managementPort),
				Map.of(JMXConnector.CREDENTIALS, new String[] { user, password }));
		connectors.add(connector);
		// The bean name is the interface's simple name with "MBean" removed, so an interface named
		// FooMBean maps to type=Foo.
		String name = type.getSimpleName().replace("MBean", "");
		return JMX.newMBeanProxy(connector.getMBeanServerConnection(), new ObjectName(ManagementSupport.DOMAIN + ":type=" + name), type);
	}

	public void close() throws Exception {
		// Connectors are closed while the server is still running.
		for (JMXConnector connector : connectors)
			connector.close();
		server.stop();
	}
}
