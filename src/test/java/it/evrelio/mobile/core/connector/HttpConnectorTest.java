package it.evrelio.mobile.core.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.evrelio.mobile.core.exception.ConnectorException;
import it.evrelio.mobile.core.model.Request;
import it.evrelio.mobile.core.service.AbstractConfig;
import it.evrelio.mobile.core.service.MapConfig;

import org.junit.Test;

/**
 * HttpConnector builds the call from the service's config keys and the caller's request, then
 * hands it to the factory named in config (here a transport that records the call).
 */
public class HttpConnectorTest {

	/** Transport for this test: keeps what it was asked to send and answers with padding. */
	public static class RecordingFactory implements IHttpConnectionFactory {
		static String method, url;
		static int timeout;

		public void createConnection(String method, Request request) {
			RecordingFactory.method = method;
			RecordingFactory.url = request.toString(true);
		}
		public void setTimeout(int timeout) { RecordingFactory.timeout = timeout; }
		public void setRetries(int retries) { }
		public void setProxy(String hostname, int port, String username, String password, boolean useCredentials) { }
		public void unsetProxy() { }
		public void setCredentials(String username, String password) { }
		public String connect() throws ConnectorException {
			return "  {\"status\":\"200\"}\n";
		}
	}

	@Test
	public void requestGoesToServiceUrlWithConfigParams() throws Exception {
		AbstractConfig config = MapConfig.getInstance();
		config.set("http.factory", RecordingFactory.class.getName());
		config.set("http.timeout", 5000);
		config.set("http.mwrapper.secure.host", "localhost");
		config.set("http.mwrapper.secure.port", "18080");
		config.set("http.mwrapper.secure.uri", "mwrapper/secure");
		config.set("http.mwrapper.secure.params", "client=pbmobile&output=json");

		Request request = new Request("searchtel").setParam("tel", "02 1234567").setParam("client", "pbwidget");
		String reply = new HttpConnector(config, "http.mwrapper.secure").process(request);

		assertEquals("{\"status\":\"200\"}", reply);
		assertEquals("GET", RecordingFactory.method);
		assertEquals(5000, RecordingFactory.timeout);
		String url = RecordingFactory.url;
		assertTrue(url, url.startsWith("http://localhost:18080/mwrapper/secure/searchtel?"));
		assertTrue(url, url.contains("tel=02+1234567"));
		// The caller's client wins over the configured one; other configured params are added.
		assertTrue(url, url.contains("client=pbwidget") && !url.contains("pbmobile"));
		assertTrue(url, url.contains("output=json"));
	}

	/** Without a transport in config nothing is sent: the caller gets a ConnectorException. */
	@Test(expected = ConnectorException.class)
	public void missingFactoryBecomesConnectorException() throws Exception {
		AbstractConfig config = MapConfig.getInstance();
		config.remove("http.factory");
		new HttpConnector(config, "http.mwrapper.secure").process(new Request("searchpb"));
	}

}
