/*
 * Checks the server's UDP discovery answer: a datagram of the form type=<kind> sent to the
 * discovery port is answered with the licensing port. Client requests are answered even with
 * remote management off, and console requests only while it is on.
 */
package com.jp.protection.priv.pro.lserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiscoveryTest {

	@TempDir
	Path dir;

	/**
	 * Sends one request from an ephemeral socket to the loopback address and returns the trimmed
	 * text of the first answer; if none arrives within one second, receive throws
	 * SocketTimeoutException.
	 */
	static String discover(TestServer s, String type) throws Exception {
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.setSoTimeout(1000);
			byte[] request = ("type=" + type).getBytes();
			socket.send(new DatagramPacket(request, request.length, InetAddress.getLoopbackAddress(), s.discoveryPort));
			// An answer longer than 512 bytes would be cut to that size.
			DatagramPacket answer = new DatagramPacket(new byte[512], 512);
			socket.receive(answer);
			return new String(answer.getData(), 0, answer.getLength()).trim();
		}
	}

	@Test
	void clientRequestAnswersTheLicensingPort() throws Exception {
		try (TestServer s = new TestServer(dir, "remoteManagement=false")) {
			assertEquals("port=" + s.port, discover(s, "client"));
		}
	}

	@Test
	void consoleRequestAnswersOnlyWithRemoteManagement() throws Exception {
		// The test server without options answers the console request, so remote management is on
		// by default there.
		try (TestServer s = new TestServer(dir)) {
			assertEquals("port=" + s.port, discover(s, "console"));
		}
		try (TestServer s = new TestServer(dir, "remoteManagement=false")) {
			// No answer arrives, so receive gives up after its one-second timeout.
			assertThrows(SocketTimeoutException.class, () -> discover(s, "console"));
		}
	}
}
