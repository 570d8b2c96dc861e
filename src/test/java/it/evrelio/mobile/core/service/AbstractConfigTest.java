/*
 * Checks AbstractConfig through the shared MapConfig instance. One test stores an int, a float, a
 * boolean, texts and a list, then reads them back with and without defaults. The other builds a
 * service Request from protocol, host and params keys kept per environment, and reads the
 * environment setting. Every key starts with cfgtest because both tests write to the same
 * singleton.
 */
package it.evrelio.mobile.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import it.evrelio.mobile.core.model.Parameters;
import it.evrelio.mobile.core.model.Request;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * AbstractConfig's typed getters and setters over the in-memory MapConfig: what is stored comes
 * back with its type, and a missing or unreadable value gives the default.
 */
public class AbstractConfigTest {

	/**
	 * A singleton, so values set in one test stay visible in the other.
	 */
	private final AbstractConfig config = MapConfig.getInstance();

	@Test
	public void typedValuesAndDefaults() {
		// set returns the config itself, so calls can be chained.
		config.set("cfgtest.count", 7).set("cfgtest.ratio", 1.5f).set("cfgtest.on", true)
				.set("cfgtest.cities", new ArrayList<String>(Arrays.asList("Milano", "Roma")));
		config.set("cfgtest.flag", "yes");
		// A value of only spaces counts as absent: has() is false for it below.
		config.set("cfgtest.blank", "  ");

		assertEquals(7, config.getInt("cfgtest.count"));
		assertEquals(1.5f, config.getFloat("cfgtest.ratio"), 0f);
		assertTrue(config.getBoolean("cfgtest.on"));
		assertTrue(config.getBoolean("cfgtest.flag"));
		assertEquals(Arrays.asList("Milano", "Roma"), config.getStringList("cfgtest.cities"));
		// Stored under the common prefix.
		assertEquals("7", config.get("cfgtest.count", "none"));
		assertTrue(config.has("cfgtest.count"));

		// Missing or unreadable values give the defaults.
		assertEquals(3, config.get("cfgtest.missing", 3));
		// "yes" reads as true through getBoolean, but it is no number, so getInt gives 0 and get
		// with a float default gives 2.5.
		assertEquals(0, config.getInt("cfgtest.flag"));
		assertEquals(2.5f, config.get("cfgtest.flag", 2.5f), 0f);
		assertTrue(config.get("cfgtest.missing", true));
		// The text "7" is no boolean, so it reads as false.
		assertFalse(config.getBoolean("cfgtest.count"));
		assertEquals("", config.get("cfgtest.missing"));
		assertTrue(config.getStringList("cfgtest.missing").isEmpty());
		assertFalse(config.has("cfgtest.blank"));

		// remove returns the stored text "7", and getInt then falls back to 0.
		assertEquals("7", config.remove("cfgtest.count"));
		assertEquals(0, config.getInt("cfgtest.count"));
	}

	@Test
	public void serviceRequestAndEnvironment() {
		config.set("cfgtest.svc.prod.protocol", "https");
		config.set("cfgtest.svc.prod.host", "api.example");
		config.set("cfgtest.svc.prod.params", new Parameters().set("client", "pbmobile"));
		// merge adds lang=it next to the stored client=pbmobile instead of replacing it.
		config.merge("cfgtest.svc.prod.params", Parameters.fromString("lang=it"));

		Request request = config.getRequest("cfgtest.svc", AbstractConfig.Env.prod);
		assertEquals("https://api.example", request.getAction());
		assertEquals("pbmobile", request.getParam("client"));
		assertEquals("it", request.getParam("lang"));
		assertEquals("http://", config.getUrl("cfgtest.nosvc"));

		// No environment set, or an unknown one: none.
		assertNull(config.getEnvironment());
		config.set(AbstractConfig.ENVIRONMENT, "prod");
		assertEquals(AbstractConfig.Env.prod, config.getEnvironment());
		assertEquals("api.example", config.getCurrent("cfgtest.svc", AbstractConfig.HOST, ""));
		// Environment names match only in their exact case, so "PROD" gives null.
		config.set(AbstractConfig.ENVIRONMENT, "PROD");
		assertNull(config.getEnvironment());
		// Removing the key restores the unset environment that this test asserts at its start.
		config.remove(AbstractConfig.ENVIRONMENT);
	}

}
