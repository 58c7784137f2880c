package com.jp.protection.priv.pro.lserver;

import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicenseDataImpl;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;
import com.jp.protection.pub.pro.lserver.LicensingServiceResultImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The network module: licensing clients' requests over TCP, one line each, and discovery over UDP.
 */
public class r extends d implements Runnable {

	public static final String NAME_REQUEST = "request";
	public static final String NAME_SERVICE = "service";
	public static final String NAME_LICENSE_BYTES = "licenseBytes";

	protected ServerSocket serverSocket;
	protected tb discovery;
	protected Thread listener;
	protected List connections = new ArrayList();

	public boolean init(v theLicensingServer, Map theProps) {
		boolean result = super.init(theLicensingServer, theProps);
		try {
			serverSocket = new ServerSocket(a.getLicensingServerConfig().getPort());
			discovery = new tb(this, a.getLicensingServerConfig().getDiscoveryPort());
			discovery.start();
		} catch (IOException e) {
			stop();
			throw new UncheckedIOException(e);
		}
		listener = new Thread(this, "lserver-listener");
		listener.start();
		return result;
	}

	public void stop() {
		if (discovery != null)
			discovery.stop();
		try {
			if (serverSocket != null)
				serverSocket.close();
			synchronized (connections) {
				for (Iterator it = connections.iterator(); it.hasNext();)
					((Socket) it.next()).close();
			}
			if (listener != null)
				listener.join();
		} catch (IOException e) {
			a.getLogger().error(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public void run() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket socket = serverSocket.accept();
				synchronized (connections) {
					connections.add(socket);
				}
				Thread thread = new Thread(() -> serve(socket), "lserver-connection");
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
			}
		}
	}

	protected void serve(Socket socket) {
		try (Socket s = socket;
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				PrintWriter out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8)) {
			for (String line; (line = in.readLine()) != null;) {
				if (line.trim().length() > 0)
					out.println(answer(line.trim()).replace('\n', ' '));
			}
		} catch (IOException e) {
		} finally {
			synchronized (connections) {
				connections.remove(socket);
			}
		}
	}

	protected String answer(String line) {
		StringBuffer sb = new StringBuffer();
		try {
			Map request = db.parse(line);
			String type = (String) request.get(NAME_REQUEST);
			Map attributes = request.get(db.NAME_ATTRS) instanceof Map ? (Map) request.get(db.NAME_ATTRS) : new HashMap();
			nb manager = a.getServerSessionManager();
			if ("createService".equals(type)) {
				rb service = (rb) manager.createSession(attributes);
				db.dump(sb, service, service.isAccessDenied() ? nb.MSG_ACCESS_DENIED : null);
				return sb.toString();
			}
			rb service = (rb) manager.getSession((String) request.get(NAME_SERVICE));
			if (service == null) {
				db.dump(sb, db.NAME_EXPIRED, "true");
				return sb.toString();
			}
			LicenseDataImpl license = new LicenseDataImpl();
			if (request.get(db.NAME_LICENSE_DATA) instanceof Map)
				db.fromMap((Map) request.get(db.NAME_LICENSE_DATA), license);
			String ticket = (String) request.get(db.NAME_TICKET);
			if ("lockLicense".equals(type)) {
				db.dump(sb, service.lockLicense(license, attributes));
			} else if ("canLockLicense".equals(type)) {
				db.dump(sb, service.canLockLicense(license, attributes));
			} else if ("confirmLicenseLock".equals(type)) {
				db.dump(sb, service.confirmLicenseLock(ticket, attributes));
			} else if ("unlockLicense".equals(type)) {
				db.dump(sb, service.unlockLicense(ticket, attributes));
			} else if ("getLicense".equals(type)) {
				LicensingServiceResult.LicenseResult result = service.getLicense(license, attributes);
				db.dump(sb, result);
				LicenseData.Response response = result.getResponse();
				if (response != null) {
					int start = sb.length();
					db.dump(sb, response, true);
					db.dumpName(sb, start, db.NAME_LICENSE_DATA);
					sb.append(db.TAG_DELIMITER);
					db.dump(sb, NAME_LICENSE_BYTES, response.getLicenseBytes() != null
							? Base64.getEncoder().withoutPadding().encodeToString(response.getLicenseBytes()) : null);
				}
			} else if ("release".equals(type)) {
				manager.removeSession(service.getTicket());
				db.dump(sb, new LicensingServiceResultImpl());
			} else {
				throw new IllegalArgumentException("unknown request: " + type);
			}
		} catch (RuntimeException e) {
			a.incErrorsCount();
			sb.setLength(0);
			db.dump(sb, (hb) null, e.getMessage());
		}
		return sb.toString();
	}
}
