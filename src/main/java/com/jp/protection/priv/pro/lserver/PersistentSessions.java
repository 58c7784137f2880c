/*
 * Mirrors the persistent license sessions to sessions.txt in the data folder. load recreates one
 * session per non-blank line and only then registers itself as a listener. From then on, every
 * add, remove, expiry or update rewrites the whole file. Sessions changed before load is called
 * are not written until the next event.
 */
package com.jp.protection.priv.pro.lserver;

import com.jp.protection.pub.pro.lserver.LicenseDataImpl;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps the persistent license sessions of {@link mb} in the data folder, one line each, and restores them at start.
 */
class PersistentSessions implements sb {

	protected mb manager;
	protected File file;

	PersistentSessions(v server) {
		manager = server.getLicenseSessionManager();
		file = new File(server.getLicensingServerConfig().getPath("data"), "sessions.txt");
	}

	void load() throws IOException {
		if (file.exists()) {
			for (Iterator it = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8).iterator(); it.hasNext();) {
				String line = (String) it.next();
				if (line.trim().length() == 0)
					continue;
				// Each line parses into a map holding the ticket, the license data and optional
				// attributes; missing or non-map attributes become an empty map.
				Map values = db.parse(line);
				LicenseDataImpl license = new LicenseDataImpl();
				db.fromMap((Map) values.get(db.NAME_LICENSE_DATA), license);
				Map attributes = values.get(db.NAME_ATTRS) instanceof Map ? (Map) values.get(db.NAME_ATTRS) : new HashMap();
				manager.createSession((String) values.get(db.NAME_TICKET), attributes, license).setPersistent(true);
			}
			// Runs only when the file existed, after every stored session has been recreated.
			manager.calcSessionIDCounter();
		}
		// Registered after the restore, so sessions created while reading the file do not each
		// trigger a save.
		manager.addSessionManagerListener(this);
	}

	protected void save() {
		StringBuffer sb = new StringBuffer();
		synchronized (manager) {
			// The list is copied under the manager's lock so it cannot change during the walk;
			// file writing happens after the lock is released.
			for (Iterator it = new ArrayList(manager.getSessions()).iterator(); it.hasNext();) {
				qb session = (qb) it.next();
				if (session.isPersistent()) {
					db.dump(sb, session);
					sb.append('\n');
				}
			}
		}
		try {
			file.getAbsoluteFile().getParentFile().mkdirs();
			// The file is replaced whole, and only persistent sessions are written, so other
			// sessions are not restored after a restart.
			Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			// Rethrown unchecked because the listener methods cannot declare IOException; the
			// failure reaches whoever fired the event.
			throw new UncheckedIOException(e);
		}
	}

	public void sessionAdded(lb manager, pb session) {
		save();
	}

	public void sessionRemoved(lb manager, pb session) {
		save();
	}

	public void sessionExpired(lb manager, pb session) {
		save();
	}

	public void sessionUpdated(lb manager, pb session, int event) {
		save();
	}
}
