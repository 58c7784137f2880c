/*
 * Base for server modules. init stores the server, then sets each map entry whose key is a bean
 * property of the concrete class; other keys are ignored. The helpers read and write
 * Java-serialized objects in the configured data folder. load returns null when the file does not
 * exist.
 */
package com.jp.protection.priv.pro.lserver;

import dev.Accessor;
import dev.Registry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.Map;

/**
 * Base of the server's modules: keeps the server and takes the settings named after its bean properties.
 */
public class d {

	public static boolean c = false;

	protected v a;

	public boolean init(v theLicensingServer, Map theProps) {
		a = theLicensingServer;
		// Built for the runtime class, so properties declared in subclasses are settable.
		Accessor accessor = Registry.getInstance().create(getClass(), null);
		for (Iterator it = theProps.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			if (accessor.has(key))
				accessor.set(this, key, theProps.get(key));
		}
		return true;
	}

	public void stop() {
	}

	protected File getDataFile(String name) {
		return new File(a.getLicensingServerConfig().getPath("data"), name);
	}

	protected Object load(String name) {
		try {
			return read(getDataFile(name));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	protected static Object read(File file) throws IOException {
		if (!file.exists())
			return null;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return in.readObject();
		} catch (ClassNotFoundException e) {
			// Rewrapped so callers handle only IOException, with the original kept as cause.
			throw new IOException(e.getMessage(), e);
		}
	}

	protected static void write(File file, Object value) throws IOException {
		// Made absolute first so getParentFile is not null for a bare file name.
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(value);
		}
	}
}
