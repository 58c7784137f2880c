/*
 * Exercises license storage, launcher storage and products data through their management beans.
 * Restarting the server on the same directory proves that entries, their names and bytes, and
 * launchers are kept. getLicense requests check three things: a stored entry matching the product
 * is handed out with its data and bytes, a product with no entry is refused, and the refusal
 * counts as a failed request.
 */
package com.jp.protection.priv.pro.lserver;

import static com.jp.protection.priv.pro.lserver.TestServer.license;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.jp.protection.priv.pro.lserver.mx.LauncherStorageMgrMBean;
import com.jp.protection.priv.pro.lserver.mx.LicenseStorageMgrMBean;
import com.jp.protection.priv.pro.lserver.mx.ProductsData;
import com.jp.protection.priv.pro.lserver.mx.ProductsDataMgrMBean;
import com.jp.protection.priv.pro.lserver.mx.StatisticsMBean;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.launch.ProtectionLauncherConfig;
import com.jp.protection.pub.pro.ls.LicenseStorage;

import java.nio.file.Path;
import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseStorageTest {

	@TempDir
	Path dir;

	/**
	 * Builds an unsaved entry for host ws1 and user ann with license type 1 and the managed flag
	 * set; both test entries share these, so the filters below can split them only by product.
	 */
	static LicenseStorage.LicenseEntry entry(LicenseStorageMgrMBean storage, String product, String edition, int major) {
		LicenseStorage.LicenseEntry entry = storage.createLicenseEntry();
		entry.getLicenseData().setProduct(product);
		entry.getLicenseData().setProductEdition(edition);
		entry.getLicenseData().setProductMajorVersion(major);
		entry.getLicenseData().setLicenseType(1);
		entry.setHost("ws1");
		entry.setUserIdentity("ann");
		entry.setManaged(true);
		return entry;
	}

	@Test
	void licenseEntriesAreManagedAndSurviveRestart() throws Exception {
		try (TestServer s = new TestServer(dir)) {
			LicenseStorageMgrMBean storage = s.mbean("admin", "secret", LicenseStorageMgrMBean.class);
			LicenseStorage.LicenseEntry calc = entry(storage, "calc", "pro", 2);
			// Each entry is stored under a name together with its license bytes.
			storage.addLicenseEntry(calc, "calc.lic", new byte[] { 1, 2, 3 });
			storage.addLicenseEntry(entry(storage, "draw", "std", 1), "draw.lic", new byte[] { 4 });
			s.restart();
			storage = s.mbean("admin", "secret", LicenseStorageMgrMBean.class);
			assertEquals("calc", storage.getLicenseEntry("calc.lic").getLicenseData().getProduct());
			// The same entry is found by name or by ID, and getName maps it back to its name.
			assertEquals("calc.lic", storage.getName(storage.getLicenseEntry(calc.getID())));
			assertArrayEquals(new byte[] { 1, 2, 3 }, storage.getLicenseBytes(calc));
			// Both entries are managed and on host ws1, and the false form finds neither of them.
			assertEquals(2, storage.getLicenseEntries("ws1", true).size());
			assertEquals(0, storage.getLicenseEntries("ws1", false).size());
			// With nulls and -1 left open, the product filter finds only draw. The user filter
			// finds both. The last argument 1 matches the type both entries were given, while 0
			// matches neither.
			assertEquals(1, storage.getLicenseEntries("draw", null, -1, -1, -1).size());
			assertEquals(2, storage.getLicenseEntries(null, "ann", -1, -1, 1).size());
			assertEquals(0, storage.getLicenseEntries(null, null, -1, -1, 0).size());
			// The removal reaches storage, since the entry is gone after the next restart.
			storage.removeLicenseEntry(calc);
			s.restart();
			assertNull(s.mbean("admin", "secret", LicenseStorageMgrMBean.class).getLicenseEntry("calc.lic"));
		}
	}

	@Test
	void getLicenseHandsOutTheStoredLicenseOrRefuses() throws Exception {
		try (TestServer s = new TestServer(dir)) {
			LicenseStorageMgrMBean storage = s.mbean("admin", "secret", LicenseStorageMgrMBean.class);
			// The request below comes from the entry's host and user for product calc.
			storage.addLicenseEntry(entry(storage, "calc", "pro", 2), "calc.lic", "LICENSE".getBytes());
			Map answer = s.call("getLicense", license("calc", "L-1", "floating", 1, 0), "ws1", "ann");
			assertEquals("success", answer.get("result"));
			// The answer carries the stored entry's data, and its bytes as Base64 text.
			assertEquals("pro", ((Map) answer.get("licenseData")).get("productEdition"));
			assertEquals("LICENSE", new String(Base64.getDecoder().decode((String) answer.get("licenseBytes"))));
			// No entry exists for paint, and this refusal is the single failed request counted
			// today.
			assertEquals("refused", s.call("getLicense", license("paint", "P-1", "floating", 1, 0), "ws1", "ann").get("result"));
			assertEquals(1, s.mbean("admin", "secret", StatisticsMBean.class).getRequestFailedCount(StatisticsMBean.SCOPE_TODAY));
		}
	}

	@Test
	void launchersAndProductsData() throws Exception {
		try (TestServer s = new TestServer(dir)) {
			LauncherStorageMgrMBean launchers = s.mbean("admin", "secret", LauncherStorageMgrMBean.class);
			// The second argument is read back as the launcher name and the third as the product
			// name.
			ProductInfo pro = new ProductInfo("calc", "Calculator", "Calc", "pro", 2, 0);
			pro.getProductEditionMap().put("pro", "Professional");
			launchers.addLauncher(new ProtectionLauncherConfig(pro));
			s.restart();
			launchers = s.mbean("admin", "secret", LauncherStorageMgrMBean.class);
			assertArrayEquals(new String[] { "Calculator" }, launchers.getLauncherNames());
			LicenseStorageMgrMBean storage = s.mbean("admin", "secret", LicenseStorageMgrMBean.class);
			// With the flag true only a launcher of the same edition and version matches; with
			// false the std 1 entry still finds the calc launcher.
			assertEquals("calc-pro-2-0", launchers.getLauncherKey(entry(storage, "calc", "pro", 2), true));
			assertNull(launchers.getLauncher(entry(storage, "calc", "std", 1), true));
			assertEquals("calc-pro-2-0", launchers.getLauncherKey(entry(storage, "calc", "std", 1), false));

			// The guest account may read products data, which names the product and maps the
			// edition id to its display name.
			ProductsData.Product product = s.mbean("guest", "guest", ProductsDataMgrMBean.class).getProductsData().getProduct("calc");
			assertEquals("Calc", product.getName());
			assertEquals("Professional", product.getEditionName("pro"));
		}
	}
}
