/*
 * Adds license-aware admission to the session manager. Each request carries a product, license
 * number, copy limit, options and a user licensing model, and is served by a shared session (model
 * 4) or an exclusive one (model 5). Existing sessions are matched in two stages: first by product
 * and license number, then by client attributes chosen through the customerEqualsOptions bit mask.
 * Copy limits are enforced by counting the sessions that the server's license-equals rule accepts.
 * The obtain methods create or reuse sessions, raise their use count and notify listeners; the
 * matching canObtain methods run the same tests without changing anything.
 */
package com.jp.protection.priv.pro.lserver;

import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicenseDataImpl;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;
import com.jp.protection.pub.pro.lserver.LicensingServiceResultImpl;
import com.jp.protection.utils.LicenseUtils;

import dev.util.StringUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

public class mb extends lb {
    /**
     * Bit flags OR-ed into the updateData passed to fireSessionUpdated; updateSession always
     * includes UPDATE_TYPE_SESSION_DATA.
     */
    public static final int UPDATE_TYPE_SESSION_DATA = 1;
    public static final int UPDATE_TYPE_LICENSE_DATA = 2;
    public static final int UPDATE_TYPE_ATTRIBUTES = 4;
    /**
     * Bit flags for customerEqualsOptions, each selecting one attribute comparison in
     * matchesAttributes.
     */
    public static final int CEO_AVAILABLE_PROCESSORS = 1;
    public static final int CEO_IP_ADDRESS = 2;
    public static final int CEO_HOST_NAME = 4;
    public static final int CEO_MAC_ADDRESS = 8;
    public static final int CEO_INSTALL_ID =16;
    public static final int CEO_USER_NAME = 32;
    /**
     * The default is 8 | 4 | 32 = 44, selecting MAC address, host name and user name.
     */
    protected int customerEqualsOptions = CEO_MAC_ADDRESS | CEO_HOST_NAME | CEO_USER_NAME;

    static {
	// This block calls the transform helpers directly. The strings table below is initialized
	// later in textual order, so reading it here would see null.
	bundle = ResourceBundle.getBundle(transformString(transformChars("fM\032o?u\014\0073:qG\0245<jLY1'lTY1'j\014\03320wT\0223{hG\00424bG\004")));
	EMPTY_LONGS = new long[0];
	MSG_NUMBER_COPIES_LIMIT = mb.bundle.getString(transformString(transformChars("kW\032#0wa\0301<`Q;(8lV")));
	MSG_NOT_ALLOWED = mb.bundle.getString(transformString(transformChars("kM\003\0009iM\000$1")));
	MSG_NOT_ALLOWED_SEVERAL_COPIES = mb.bundle.getString(transformString(transformChars("kM\003\0009iM\000$1VG\001$'dN4.%lG\004")));
    }

    /**
     * Runs the license-equals rule once per session, reusing one kb that is re-initialized each
     * time. A session is counted when the result's d() is true; when f() is true the walk aborts
     * with IllegalStateException. The obtain and canObtain methods compare this total with the
     * request's copy limit.
     */
    protected int countEqualSessions(rb ctx, LicenseData license, Map attributes) {
	int count = 0;

	kb sampleSession = new kb();

	for (Iterator i = sessions.iterator();i.hasNext();) {
	    qb session = (qb) i.next();
	    sampleSession.init(ctx, session, license, attributes);
	    dev.util.rule.j refRes = getLicenseEqualsRule().execute(sampleSession);

	    if (refRes.d()) {
		count++;
	    } else if (refRes.f()) 
		throw new IllegalStateException(strings[10]);
	} 
	return count;
    } 

    /**
     * Same rule walk as countEqualSessions, but a session is counted only if its use count is
     * positive, so sessions kept with zero users add nothing.
     */
    public int getLicenseUseCount(rb ctx, LicenseData license, Map attributes) {
	int count = 0;

	kb sampleSession = new kb();

	for (Iterator i = this.sessions.iterator();i.hasNext();) {
	    qb session = (qb) i.next();
	    sampleSession.init(ctx, session, license, attributes);
	    dev.util.rule.j refRes = getLicenseEqualsRule().execute(sampleSession);

	    if (refRes.d() && session.getUseCount() > 0) {
		count++;
	    } else if (refRes.f()) 
		throw new IllegalStateException(strings[0]);
	} 
	return count;
    } 

    public int getCustomerEqualsOptions() {
        return customerEqualsOptions;
    }

    public void setCustomerEqualsOptions(int customerEqualsOptions) {
	this.customerEqualsOptions = customerEqualsOptions;
    } 

    protected boolean sameValue(Map attr1, Map attr2, String key) {
	// Values are cast to String, so a non-String attribute value throws ClassCastException.
	return StringUtils.equals((String) attr1.get(key), (String) attr2.get(key));
    } 

    protected boolean sameValueIgnoreCase(Map attr1, Map attr2, String key) {
	return StringUtils.equalsIgnoreCase((String) attr1.get(key), (String) attr2.get(key));
    } 

    /**
     * Builds the result as a nullable Boolean: the first check that runs sets it, and each later
     * check ANDs in its own comparison. If no check runs, matches stays null and unboxing it
     * throws NullPointerException, so customerEqualsOptions must select at least one check.
     */
    protected boolean matchesAttributes(qb session, Map attributes) {
	Boolean matches = null;

	Map sessionAttributes = session.getAttributes();

	// Works on a local copy, so the adjustment below affects only this call and not the field.
	int eqOptions = customerEqualsOptions;
	if (dev.k.a(eqOptions, CEO_MAC_ADDRESS)) {
	    // When the request lacks the strings[8] attribute, eqOptions is passed through dev.k.b
	    // with the host-name and user-name flags before the later checks read it.
	    if (attributes.get(strings[8]) == null) {
		eqOptions = dev.k.b(eqOptions, CEO_HOST_NAME | CEO_USER_NAME);
	    } else {
		if (matches == null) 
		    matches = Boolean.FALSE;
		// strings[6] is built from the same literal as strings[8]. Both sides are parsed to long
		// arrays and sorted, because binarySearch needs sorted input, and a missing value gives an
		// empty array. Example: session values {9, 3} sort to {3, 9} and the request has {5, 9}; 5
		// is not found, 9 is found at index 1, so matches becomes true and the loop stops.
		String value = (String) sessionAttributes.get(strings[6]);
		long sessionEtyHash[] = value != null ? LicenseUtils.toLongs(value) : EMPTY_LONGS;
		Arrays.sort(sessionEtyHash);
		value = (String) attributes.get(strings[6]);
		long etyHash[] = value != null ? LicenseUtils.toLongs(value) : EMPTY_LONGS;
		Arrays.sort(etyHash);
		// matches when the two sets share at least one value
		for (int i = 0;!matches.booleanValue() && i < etyHash.length;i++) 
		    matches = Arrays.binarySearch(sessionEtyHash, etyHash[i]) > -1 ? Boolean.TRUE : Boolean.FALSE;
	    }
	} 
	// The remaining checks are independent of the MAC branch: if that branch ran, its result is
	// ANDed with each of these comparisons.
	if (dev.k.a(eqOptions, CEO_AVAILABLE_PROCESSORS)) {
	    if (matches == null) 
		matches = Boolean.TRUE;
	    matches = matches.booleanValue() & sameValue(sessionAttributes, attributes, strings[5]) ? 
	            Boolean.TRUE: Boolean.FALSE;
	} 
	if (dev.k.a(eqOptions, CEO_IP_ADDRESS)) {
	    if (matches == null) 
		matches = Boolean.TRUE;
	    matches = matches.booleanValue() & sameValue(sessionAttributes, attributes, strings[4]) ? Boolean.TRUE
                        : Boolean.FALSE;
	} 
	if (dev.k.a(eqOptions, CEO_HOST_NAME)) {
	    if (matches == null) 
		matches = Boolean.TRUE;
	    // Host names are compared ignoring case; every other attribute uses an exact comparison.
	    matches = matches.booleanValue() & sameValueIgnoreCase(sessionAttributes, attributes, strings[7])
                    ? Boolean.TRUE : Boolean.FALSE;
	} 
	if (dev.k.a(eqOptions, CEO_USER_NAME)) {
	    if (matches == null) 
		matches = Boolean.TRUE;
	    matches = matches.booleanValue() & sameValue(sessionAttributes, attributes, strings[3])
                    ? Boolean.TRUE : Boolean.FALSE;
	} 
	if (dev.k.a(eqOptions, CEO_INSTALL_ID)) {
	    if (matches == null) 
		matches = Boolean.TRUE;
	    matches = matches.booleanValue() & sameValue(sessionAttributes, attributes, strings[2])
                    ? Boolean.TRUE : Boolean.FALSE;
	} 
	return matches.booleanValue();
    } 

    protected boolean matchesLicenseData(qb session, LicenseData licenseData) {
	// Both product and license number must be equal. findSession tests this before the attributes,
	// so attribute checks run only for sessions of the same license.
	return StringUtils.equals(session.getLicenseData().getProduct(), licenseData.getProduct())
                && StringUtils.equals(session.getLicenseData().getLicenseNumber(), licenseData.getLicenseNumber());
    } 

    protected qb findSession(rb ctx, LicenseData licenseData, Map attributes) {
	qb session = null;

	// The loop condition stops at the first match, so among several candidates the earliest in
	// list order wins; null means none matched.
	for (Iterator it = this.sessions.iterator();session == null && it.hasNext();) {
	    qb s = (qb) it.next();
	    if (matchesLicenseData(s, licenseData) && matchesAttributes(s, attributes)) {
		session = s;
	    } 
	} 
	return session;
    } 

    /**
     * Fetched from the licensing server's rules on every call, so a changed rule applies to the
     * next count.
     */
    public dev.util.rule.d getLicenseEqualsRule() {
	return licensingServer.getLicenseServerRules().getLicenseEqualsRule();
    } 

    public dev.util.rule.d getCustomerEqualsRule() {
	return licensingServer.getLicenseServerRules().getCustomerEqualsRule();
    } 

    public mb(v licensingServer) {
	super(licensingServer);
    } 

    public synchronized LicensingServiceResult obtainSession(rb ctx, LicenseData.Request licenseDataReq, Map attributes) {
	// Models other than 4 and 5 fall through to an UnsupportedOperationException that names the
	// model.
	switch (licenseDataReq.getUserLicensingModel()) {
	case 4:
	    return obtainSharedSession(ctx, licenseDataReq, attributes);
	case 5:
	    return obtainExclusiveSession(ctx, licenseDataReq, attributes);
	} 
	throw new UnsupportedOperationException(strings[1] + licenseDataReq.getUserLicensingModel());
    } 

    public synchronized LicensingServiceResult canObtainSession(rb ctx, LicenseData.Request licenseDataReq, Map attributes) {
	switch (licenseDataReq.getUserLicensingModel()) {
	case 4:
	    return canObtainSharedSession(ctx, licenseDataReq, attributes);
	case 5:
	    return canObtainExclusiveSession(ctx, licenseDataReq, attributes);
	} 
	throw new UnsupportedOperationException(strings[1] + licenseDataReq.getUserLicensingModel());
    } 

    protected boolean allowsSharing(LicenseData.Request licenseDataReq) {
	// Sharing is refused when dev.k.a holds for the license options and 16; obtainSharedSession
	// then skips reuse and goes straight to the copy count.
	return !dev.k.a(licenseDataReq.getLicenseOptions(), 16);
    } 

    protected LicensingServiceResult obtainSharedSession(rb ctx, LicenseData.Request licenseDataReq, Map attributes) {
	qb session = null;

	if (allowsSharing(licenseDataReq)) {
	    session = findSession(ctx, licenseDataReq, attributes);
	} 
	// A new session is created only below the copy limit. With getNumberCopies 2 and two sessions
	// accepted by the rule, 2 < 2 fails and the request is refused with result code 2.
	if (session == null 
	        && countEqualSessions(ctx, licenseDataReq, attributes) < licenseDataReq.getNumberCopies()) {
	    // Shared sessions are created non-persistent.
	    session = createSession(attributes, new LicenseDataImpl(licenseDataReq), false);
	} 
	if (session != null) {
	    session.incUseCount();
	    // A count above 1 means an existing session was reused, so listeners hear of an update; a
	    // fresh session with count 1 raises no event here.
	    if (session.getUseCount() > 1) {
		fireSessionUpdated(session, UPDATE_TYPE_SESSION_DATA);
	    } 
	    return new LicensingServiceResultImpl(1, null, session.getSessionID());
	} 
	return new LicensingServiceResultImpl(2, MSG_NUMBER_COPIES_LIMIT);
    } 

    public qb createSession(Map attributes, LicenseData license, boolean persistent) {
        // The cast holds because newSession is overridden below to build qb instances. This method
        // is not synchronized; callers that reach it through obtainSession hold this object's
        // lock.
        qb session = (qb) newSession(attributes);
	session.setLicenseData(license);
	session.setPersistent(persistent);
	this.sessions.add(session);
	return session;
    } 

    public qb createSession(String id, Map attributes, LicenseData license) {
	// Uses the caller's ID and leaves the counter untouched; calcSessionIDCounter realigns the
	// counter with IDs added this way.
	qb session = new qb(this, id, attributes);
	session.setLicenseData(license);
	this.sessions.add(session);
	return session;
    } 

    protected LicensingServiceResult canObtainSharedSession(rb ctx, LicenseData.Request licenseDataReq, Map attributes) {
	// Grouped as (sharing allowed and a matching session exists) or (copy count below the limit).
	// This mirrors obtainSharedSession without creating or changing a session.
	if (allowsSharing(licenseDataReq) 
		&& findSession(ctx, licenseDataReq, attributes) != null 
		|| countEqualSessions(ctx, licenseDataReq, attributes) < licenseDataReq.getNumberCopies()) {
	    return new LicensingServiceResultImpl(1);
	} 
	return new LicensingServiceResultImpl(2, MSG_NUMBER_COPIES_LIMIT);
    } 

    protected pb newSession(Map attributes) {
	return new qb(this, nextSessionId(), attributes);
    } 

    protected boolean isNewSessionAllowed() {
	// Always true here; returning false makes both exclusive paths refuse new sessions with
	// MSG_NOT_ALLOWED.
	return true;
    } 

    protected LicensingServiceResult obtainExclusiveSession(rb ctx, LicenseData.Request licenseDataReq, Map attributes) {
        qb session = findSession(ctx, licenseDataReq, attributes);
	LicensingServiceResult result = null;
	if (session == null) {
	    if (isNewSessionAllowed()) {
		if (countEqualSessions(ctx, licenseDataReq, attributes) < licenseDataReq.getNumberCopies()) {
		    // Exclusive sessions are created persistent.
		    session = createSession(attributes, new LicenseDataImpl(licenseDataReq), true);
		} else {
		    result = new LicensingServiceResultImpl(2, MSG_NUMBER_COPIES_LIMIT);
		} 
	    } else {
		result = new LicensingServiceResultImpl(2, MSG_NOT_ALLOWED);
	    } 
	} 
	if (session != null) {
	    // The count is taken again after a possible creation and may include the new session,
	    // which is why this test uses > rather than <. Example: with a limit of 1 and no prior
	    // sessions, 0 < 1 creates one, the recount gives 1, 1 > 1 is false, and the request
	    // succeeds.
	    if (countEqualSessions(ctx, licenseDataReq, attributes) > licenseDataReq.getNumberCopies()) {
		result = new LicensingServiceResultImpl(2, MSG_NUMBER_COPIES_LIMIT);
	    } else if (session.getUseCount() > 0 && dev.k.a(licenseDataReq.getLicenseOptions(), 64)) {
		result = new LicensingServiceResultImpl(2, MSG_NOT_ALLOWED_SEVERAL_COPIES);
	    } else {
		session.incUseCount();
		// The use count is raised before updateSession, so the event it fires comes after the new
		// count.
		updateSession(session, licenseDataReq, attributes);
		result = new LicensingServiceResultImpl(1, null, session.getSessionID());
	    } 
	} 
	return result;
    } 

    protected void updateSession(qb session, LicenseData.Request licenseDataReq, Map attributes) {
	boolean licenseUpdated = false;
	boolean attributesUpdated = false;

	// Compared against the request itself; on a difference the session gets a fresh
	// LicenseDataImpl built from the request.
	if (!session.getLicenseData().equals(licenseDataReq)) {
	    session.setLicenseData(new LicenseDataImpl(licenseDataReq));
	    licenseUpdated = true;
	} 
	attributesUpdated = session.getAttributes().size() != attributes.size();

	if (!attributesUpdated) {
	    Object key;
	    // The for update clause compares the value for the key the body just read, and the
	    // condition stops at the first difference. Each session value must be non-null, since
	    // equals is called on it.
	    for (Iterator it = session.getAttributes().keySet().iterator();
	            !attributesUpdated && it.hasNext();attributesUpdated = !session.getAttributes().get(key).equals(attributes.get(key))) 
		key = it.next();
	    if (attributesUpdated) {
		// Replaced in place by clearing and refilling, so the session keeps the same map object.
		session.getAttributes().clear();
		session.getAttributes().putAll(attributes);
	    } 
	} 
	int res = 0;
	if (licenseUpdated) {
	    res |= UPDATE_TYPE_LICENSE_DATA;
	} 
	if (attributesUpdated) {
	    res |= UPDATE_TYPE_ATTRIBUTES;
	} 
	// Session data is always flagged: a license change alone yields 2 | 1 = 3, and both changes
	// yield 7.
	res |= UPDATE_TYPE_SESSION_DATA;
	fireSessionUpdated(session, res);
    } 

    protected LicensingServiceResult canObtainExclusiveSession(rb ctx, LicenseData.Request licenseDataReq, Map attributes) {
	LicensingServiceResult result = null;
	qb session = findSession(ctx, licenseDataReq, attributes);
	if (session == null) {
	    if (isNewSessionAllowed()) {
		if (countEqualSessions(ctx, licenseDataReq, attributes) < licenseDataReq.getNumberCopies()) {
		    result = new LicensingServiceResultImpl(1);
		} else {
		    result = new LicensingServiceResultImpl(2, MSG_NUMBER_COPIES_LIMIT);
		} 
	    } else {
		result = new LicensingServiceResultImpl(2, MSG_NOT_ALLOWED);
	    } 
	} else if (countEqualSessions(ctx, licenseDataReq, attributes) > licenseDataReq.getNumberCopies()) {
	    result = new LicensingServiceResultImpl(2, MSG_NUMBER_COPIES_LIMIT);
	} else if (session.getUseCount() > 0 && dev.k.a(licenseDataReq.getLicenseOptions(), 64)) {
	    result = new LicensingServiceResultImpl(2, MSG_NOT_ALLOWED_SEVERAL_COPIES);
	} else {
	    result = new LicensingServiceResultImpl(1);
	} 
	return result;
    } 

    public synchronized void revokeLicenseSession(String id, String revokeReason, boolean ignoreMissing) {
	qb session = (qb) getSession(id);
	if (session == null) {
	    // A missing ID is ignored only when ignoreMissing is set; otherwise an
	    // IllegalArgumentException names the ID.
	    if (ignoreMissing) {
		return;
	    } else {
		throw new IllegalArgumentException(strings[9] + id);
	    } 
	} 
	session.setLicenseRevoke(true);
	session.setLicenseRevokeReason(revokeReason);
	// A session with no remaining users is removed through removeSession, which also releases it.
	// A session still in use is kept, marked revoked and reported to listeners as updated.
	if (session.getUseCount() <= 0 
		&& (!session.isPersistent() || session.isPersistent() && session.isLicenseRevoke())) {
	    removeSession(id);
	} else {
	    fireSessionUpdated(session, UPDATE_TYPE_SESSION_DATA);
	}
    } 

    /**
     * Counts sessions with a positive use count; sessions kept with zero users are excluded.
     */
    public synchronized int getActiveSessionCount() {
	int n = 0;
	for (Iterator i = this.sessions.iterator();i.hasNext();) {
	    qb session = (qb) i.next();
	    if (session.getUseCount() > 0) {
		n++;
	    } 
	} 
	return n;
    } 

    /**
     * Assigned once in the static block above.
     */
    static ResourceBundle bundle;

    /**
     * Attribute keys and messages are read by position, so reordering entries changes which key
     * each check uses.
     */
    private static final String[] strings = { transformString(transformChars("iK\024$;vGW$$pC\0332uwW\033$ucC\036-0a\002\000)<iGW\":pL\003(;b\002\003)0%N\036\"0kQ\022a vG")),
            transformString(transformChars("pL\0044%uM\00550a\002\00220w\002\033(6`L\004(;b\002\032.1`NMa")),
            transformString(transformChars("lL\00454iN>%")), transformString(transformChars("pQ\0223\033dO\022")),
            transformString(transformChars("lR6%1wG\0042")),
            transformString(transformChars("dT\026(9d@\033$\005wM\024$&vM\0052")), transformString(transformChars("hC\024\0001aP\0222&`Q")),
            transformString(transformChars("mM\0045\033dO\022")), transformString(transformChars("hC\024\0001aP\0222&`Q")),
            transformString(transformChars("kMW-<fG\03120%Q\0222&lM\031{u")),
            transformString(transformChars("iK\024$;vGW$$pC\0332uwW\033$ucC\036-0a\002\000)<iGW\":pL\003(;b\002\0220 dNW20vQ\036.;v")) };

    /**
     * A shared zero-length array used when an attribute is missing; sorting it changes nothing.
     */
    private static final long EMPTY_LONGS[];

    public static final String MSG_NUMBER_COPIES_LIMIT;

    public static final String MSG_NOT_ALLOWED;

    public static final String MSG_NOT_ALLOWED_SEVERAL_COPIES;

    // first decoding step: single-character strings get their character flipped
    private static char[] transformChars(String s) {
	char[] chars = s.toCharArray();
	int size;
	// Only one-character strings change here, XORed with 0x55; longer and empty strings pass
	// through untouched.
	if ((size = chars.length) < 2) {
	    if (size == 0) {
		return chars;
	    } 
	    char tmp = chars[0];
	    tmp = (char) (tmp ^ 0x55);
	    chars[0] = tmp;
	    return chars;
	}
	return chars;
    } 

    // second decoding step: XOR every character with a rotating five-value key
    private static String transformString(char[] cs) {
	for (int k = 0;k < cs.length;k++) {
            char c = cs[k];
	    // The key cycles every five characters. The array is changed in place and the result
	    // interned, so equal texts share one String.
	    switch (k % 5) {
	    case 0:
		c = (char) (c ^ 0x5);
	        break;
	    case 1:
		c = (char) (c ^ 0x22);
	        break;
	    case 2:
		c = (char) (c ^ 0x77);
	        break;
	    case 3:
		c = (char) (c ^ 0x41);
	        break;
	    default:
		c = (char) (c ^ 0x55);
	        break;
	    }
	    cs[k] = c;
	} 

        return new String(cs).intern();
    } 
}
