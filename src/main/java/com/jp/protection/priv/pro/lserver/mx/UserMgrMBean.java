/*
 * Declares no members of its own, so everything comes from the extended interface a.
 */
package com.jp.protection.priv.pro.lserver.mx;

import dev.kit.appshell.mconsole.a;

public interface UserMgrMBean extends a {

}
