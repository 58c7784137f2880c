/*
 * UDP responder. start opens the socket and runs a daemon thread that decodes each datagram as a
 * message. When g accepts a message, the thread sends e's reply plus a newline back to the sender.
 * By default any message with at least one pair gets an empty reply. stop closes the socket, which
 * ends the loop, then waits for the thread.
 */
package dev;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;

/**
 * UDP responder: answers each request {@link o} for which g() holds with e().
 */
public class l implements Runnable {

	protected int port;
	protected DatagramSocket socket;
	protected Thread thread;

	public l(int aPort) {
		port = aPort;
	}

	protected boolean g(o aRequest) {
		return !aRequest.a().isEmpty();
	}

	protected o e(o aRequest) {
		return new o();
	}

	public synchronized void start() throws IOException {
		socket = new DatagramSocket(port);
		thread = new Thread(this, getClass().getName());
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized void stop() {
		if (socket != null)
			socket.close();
		socket = null;
		try {
			if (thread != null)
				thread.join();
		} catch (InterruptedException aExcpt) {
			Thread.currentThread().interrupt();
		}
	}

	public void run() {
		// Kept locally so the loop checks the socket it started with after stop has nulled the
		// field.
		DatagramSocket current = socket;
		// receive truncates datagrams longer than 4096 bytes.
		byte[] buffer = new byte[4096];
		while (!current.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				current.receive(packet);
				o request = new o(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
				if (g(request)) {
					byte[] answer = (e(request) + "\n").getBytes(StandardCharsets.UTF_8);
					current.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
				}
			} catch (IOException aExcpt) {
			}
		}
	}
}
