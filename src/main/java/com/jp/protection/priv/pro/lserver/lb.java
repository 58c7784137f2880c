/*
 * Keeps the server's sessions in one list, which getSession also searches by ID string. It hands
 * out increasing numeric IDs from a BigInteger counter and lets registered listeners observe
 * session changes. New sessions come from newSession, which subclasses can override, and are added
 * under this object's lock; removeSession detaches a session and calls its release method.
 * setCollectGarbage(true) starts an optional background thread that runs an ob built on this
 * manager. collectGarbage expires each session whose checkAlive reports false, notifies listeners
 * and removes it.
 */
package com.jp.protection.priv.pro.lserver;

import com.jp.protection.utils.ProtectionLogger;

import dev.util.collections.HashedBoundList;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class lb {
    /**
     * Default of 60,000 ms (one minute); this class only stores it and exposes it through
     * getTimeout and setTimeout.
     */
    protected long timeout = 1000 * 60;
    /**
     * getSession and removeSession search this list by ID string, and other methods iterate it
     * directly; the closure receives this manager.
     */
    protected HashedBoundList sessions = new HashedBoundList( new ArrayList(), new SessionHashedListStrategy(), new SessionManagerClosure(this));
    /**
     * Holds the last ID handed out, so it starts at 0 and the first generated ID is 1.
     */
    protected BigInteger sessionIdCounter = BigInteger.valueOf(0);
    protected v licensingServer;
    protected boolean collectGarbageEnabled = false;
    protected Thread gcThread;
    /**
     * Copy-on-write: add and remove build a new Vector and swap the reference, so a fire method
     * already looping keeps iterating its old snapshot without locking.
     */
    transient Vector listeners;
    private static final String threadName;

    // decodes the garbage collector thread name
    static {
	char[] chars = "\030\036\001%s$\02557h)\032\0253Y$\027\0363y?\024\000".toCharArray();
	int i = 0;

	for (int len = chars.length; len > i; i++) {
	    char c = chars[i];
	    // The XOR key cycles with the index modulo 5, so characters 0, 5 and 10 share one key.
	    switch (i % 5) {
	    case 0:
		c ^= 75;
		break;
	    case 1:
		c ^= 123;
		break;
	    case 2:
		c ^= 114;
		break;
	    case 3:
		c ^= 86;
		break;
	    default:
		c ^= 26;
	    }
	    chars[i] = c;
	}
	threadName = new String(chars).intern();
    }

    public long getTimeout() {
	return this.timeout;
    }

    public void setTimeout(long timeout) {
	this.timeout = timeout;
    }

    public void collectGarbage() {
	try {
	    // Iterates a copy because removeSession changes the live list. A Throwable from any
	    // session stops the rest of the sweep and is only logged.
	    for (Iterator it = new ArrayList(this.sessions).iterator();it.hasNext();) {
		pb session = (pb) it.next();
		if (session != null && !session.checkAlive()) {
		    session.setAlive(false);
		    fireSessionExpired(session);
		    removeSession(session.getSessionID());
		} 
	    } 
	} catch (Throwable t) {
	    logger().error(t);
	} 
    } 

    protected ProtectionLogger logger() {
	return this.licensingServer.getLogger();
    } 

    public synchronized pb createSession(Map attributes) {
	pb session = newSession(attributes);
	this.sessions.add(session);
	return session;
    } 

    protected pb newSession(Map attributes) {
	return new pb(this, nextSessionId(), attributes);
    } 

    public synchronized pb getSession(String id) {
	return (pb) this.sessions.get(id);
    } 

    public synchronized void removeSession(String id) {
	pb session = getSession(id);
	if (session != null) {
	    this.sessions.remove(session);
	    session.release();
	} 
    } 

    public synchronized void release() {
	Iterator it;

	// A copy again, since each removeSession call shrinks the live list during the loop.
	for (it = new ArrayList(this.sessions).iterator();it.hasNext();) 
	    removeSession(((pb) it.next()).getSessionID());
    } 

    /**
     * A read-only view of the live list, not a copy, so it reflects later additions and removals.
     */
    public List getSessions() {
	return Collections.unmodifiableList(this.sessions);
    } 

    protected String nextSessionId() {
	// Increment before formatting: a counter of 4 yields ID 5.
	this.sessionIdCounter = this.sessionIdCounter.add(BigInteger.valueOf(1));
	return this.sessionIdCounter.toString();
    } 

    /**
     * Sets the counter to the largest session ID, so the next generated ID is one higher. IDs 3
     * and 7 give a counter of 7 and a next ID of 8; with no sessions the counter returns to 0.
     * Each session's b must parse as a decimal integer, or BigInteger throws
     * NumberFormatException.
     */
    public synchronized void calcSessionIDCounter() {
	BigInteger max = BigInteger.valueOf(0L);
	for (Iterator it = this.sessions.iterator();it.hasNext();) {
	    pb session = (pb) it.next();
	    BigInteger idBI = new BigInteger(session.b);
	    max = max.max(idBI);
	} 
	this.sessionIdCounter = max;
    } 

    public lb(v licensingServer) {
	this.licensingServer = licensingServer;
    } 

    public v getLicensingServer() {
	return this.licensingServer;
    } 

    public boolean isCollectGarbage() {
	return this.collectGarbageEnabled;
    } 

    public String getThreadName() {
	return threadName;
    } 

    public void setCollectGarbage(boolean collectGarbage) {
	// A repeated call with the current value does nothing, so enabling twice starts only one
	// thread.
	if (this.collectGarbageEnabled == collectGarbage)
	    return;
	this.collectGarbageEnabled = collectGarbage;
	if (this.collectGarbageEnabled) {
	    this.gcThread = new Thread(new ob(this), getThreadName());
	    // Priority 3 is below Thread.NORM_PRIORITY (5).
	    this.gcThread.setPriority(3);
	    this.gcThread.start();
	} else {
	    // Only the reference is dropped; this method does not interrupt or join the thread.
	    this.gcThread = null;
	} 
    } 

    public synchronized void addSessionManagerListener(sb listener) {
	// Duplicate listeners are ignored; the first registration creates a Vector sized for two.
	Vector v = this.listeners == null ? new Vector(2) : (Vector) this.listeners.clone();
	if (!v.contains(listener)) {
	    v.addElement(listener);
	    this.listeners = v;
	} 
    } 

    public synchronized void removeSessionManagerListener(sb listener) {
	if (this.listeners != null && this.listeners.contains(listener)) {
	    Vector v = (Vector) this.listeners.clone();
	    v.removeElement(listener);
	    this.listeners = v;
	} 
    } 

    protected void fireSessionAdded(pb session) {
	if (this.listeners == null)
	    return;
	Vector v = this.listeners;
	for (int i = 0, len = v.size();i < len;i++)
	    ((sb) v.elementAt(i)).sessionAdded(this, session);
    } 

    protected void fireSessionRemoved(pb session) {
	if (this.listeners == null)
	    return;
	Vector v = this.listeners;
	for (int i = 0, len = v.size();i < len;i++)
	    ((sb) v.elementAt(i)).sessionRemoved(this, session);
    } 

    protected void fireSessionUpdated(pb session, int updateData) {
	if (this.listeners == null)
	    return;
	Vector v = this.listeners;
	for (int i = 0, len = v.size();i < len;i++)
	    ((sb) v.elementAt(i)).sessionUpdated(this, session, updateData);
    } 

    protected void fireSessionExpired(pb session) {
	if (this.listeners == null)
	    return;
	Vector v = this.listeners;
	for (int i = 0, len = v.size();i < len;i++)
	    ((sb) v.elementAt(i)).sessionExpired(this, session);
    } 
}
