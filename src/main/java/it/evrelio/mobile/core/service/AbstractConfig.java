package it.evrelio.mobile.core.service;

import it.evrelio.mobile.core.model.Parameters;
import it.evrelio.mobile.core.model.Request;

import java.util.ArrayList;

/**
 * Classe genitrice della configurazione
 */
public abstract class AbstractConfig {

	// ------------------ COMUNI ----------------------
	
	/**
	 * Le possibili "suddivisioni" della configurazione
	 */
	public enum Env {
		/**
		 * Names are used verbatim inside keys and must match the configured environment value. For
		 * example, "prod" selects "key.prod.tag".
		 */
		dev,
		test,
		pre,
		prod,
		secure
	};
	
	// ------------------ PARAMS ----------------------
		
	public static final String PARAMS = ".params";
	
	// ------------------ HEADERS ----------------------
		
	public static final String HEADERS = ".headers";
	
	// ------------------ CACHE SIZE ----------------------
	
	public static final String CACHE_SIZE = "resources.cachesize";
	
	// ------------------ PATH RISORSE ----------------------
	
	public static final String GC_RESOURCES_PATH = "resources.gc";
	public static final String STATIC_RESOURCES_PATH = "resources.static";
	public static final String GC_RESOURCES_PATH_S = "resources.gcs";
	
	// ------------------ CONNESSIONE HTTP ----------------------
	
	public static final String CONNECTION = "http";
	public static final String CONNECTION_TIMEOUT = "http.timeout";
	public static final String CONNECTION_RETRIES = "http.retries";
	public static final String CONNECTION_PROXY = "http.proxy";
	public static final String CONNECTION_FACTORY = "http.factory";
	
	// ------------------ REQUEST ----------------------
	
	public static final String HOST = ".host";
	/**
	 * These suffixes start with a dot because they are appended directly to a base key.
	 */
	public static final String PORT = ".port";
	public static final String PROTOCOL = ".protocol";
	public static final String METHOD = ".method";
	public static final String URI = ".uri";
	public static final String PASSWORD = ".password";
	public static final String USERNAME = ".username";
	public static final String USEPROXY = ".useproxy";
	
	// ------------------ ENCODING E RISORSE ----------------------
	
	public static final String ENCODING = "encoding";
	public static final String RESOURCES = "resources";

	// ------------------ MOBILETOP ----------------------
	
	public static final String MOBILETOP_KEYWORDS = "mobiletop.keywords";

	// ------------------ LOG ----------------------
	
	public static final String LOG = "log";
	/**
	 * Derived from LOG, giving "log.level" and "log.file".
	 */
	public static final String LOG_LEVEL = LOG + ".level";
	public static final String LOG_FILE_PATH = LOG + ".file";
	
	// ------------------ GATRACKER ------------------
	
	public static final String GA_CODE = "gacode"; 
	
	// ------------------ MISC. ------------------
	
	public static final String PREFIX = "it.evrelio.mobile";
	public static final String ENVIRONMENT = "environment";
	public static final String VERSION_MESSAGE = "version.msg";
	public static final String PAGING = "paging";
	
	// ------------------ METODI COMUNI ----------------------
	
	/**
	 * Consente di sapere se una data chiave è presente nella configurazione
	 * 
	 * @param key la chiave
	 * @return
	 */
	public boolean has(String key) {
		// Every public key is stored under PREFIX plus a dot, so "log.level" becomes
		// "it.evrelio.mobile.log.level". The Impl methods always receive the full key.
		return hasImpl(PREFIX + "." + key);
	}
	
	/**
	 * Consente di sapere se una data chiave è presente nella configurazione con un certo suffisso per l'ambiente corrente
	 * 
	 * @param key
	 * @param tag
	 * @return
	 */
	public boolean has(String key, String tag) {
		// Uses the environment read from configuration. When it is missing or invalid, the key is
		// just key plus tag.
		return this.has(key, getEnvironment(), tag);
	}

	/**
	 * Consente di sapere se una data chiave è presente nella configurazione con un certo ambiente e suffisso
	 * 
	 * @param key
	 * @param env
	 * @param tag
	 * @return
	 */
	public boolean has(String key, Env env, String tag) {
		// Tags carry their own leading dot, as the constants such as HOST do. has("svc", Env.prod,
		// ".host") checks "svc.prod.host".
		return this.has(key + (env != null ? "." + env : "" ) + tag);
	}
	
	/**
	 * Consente di ottenere il valore di configurazione per una certa chiave.<br/>
	 * Se la chiave è valida allora viene ritornato il valore in formato {@link String}, altrimenti viene ritornato il valore di default
	 * 
	 * @param key la chiave
	 * @param defaultValue il valore di default
	 * @return
	 */
	public String get(String key, String defaultValue) {
		return getImpl(PREFIX + "." + key, defaultValue);
	}
	
	/**
	 * Ritorna un valore per un dato <b>ambiente</b> e <b>ottica</b> se valida<br/>
	 * Se ambiente e chiave e l'ottica sono valide allora viene ritornato quest'ultimo in formato {@link String}, altrimenti viene ritornato il valore di default
	 * 
	 * @param key la chiave
	 * @param env l'ambiente
	 * @param tag l'ottica
	 * @param defaultValue il valore di default
	 */
	public String get(String key, Env env, String tag, String defaultValue) {
		// Same composition as has. get("svc", Env.test, ".port", "") reads
		// "it.evrelio.mobile.svc.test.port"; a null env reads "svc.port".
		return get(key + (env != null ? "." + env : "" ) + tag, defaultValue);
	}
	
	/**
	 * Analogo al metodo {@link AbstractConfig#get(String, Env, String, String)} ma utilizza il valore di ambiente letto DALLA configurazione
	 * 
	 * @param key la chiave
	 * @param tag l'ottica
	 * @param defaultValue
	 * @return
	 */
	public String getCurrent(String key, String tag, String defaultValue) {
		return this.get(key, getEnvironment(), tag, defaultValue);
	}
	
	/**
	 * Consente di impostare una proprietà sulla configurazione
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	public AbstractConfig set(String key, String value) {
		return setImpl(PREFIX + "." + key, value);
	}
	
	/**
	 * Consente di associare ad una certa chiave un certo valore per un certo ambiente e ottica
	 * 
	 * @param key la chiave
	 * @param env l'ambiente
	 * @param tag l'ottica
	 * @param value la nuova proprietà da aggiungere
	 * @return
	 */
	public AbstractConfig set(String key, Env env, String tag, String value) {
		return set(key + (env != null ? "." + env : "" ) + tag, value);
	}
	
	/**
	 * Consente di rimuovere un valore da una certa chiave
	 * 
	 * @param key la chiave
	 * @return il valore che è stato rimosso
	 */
	public String remove(String key) {
		return removeImpl(PREFIX + "." + key);
	}
	
	/**
	 * Rimuove la chiave per l'ambiente e l'ottica indicati e ritorna il valore rimosso
	 *  
	 * @param key la chiave
	 * @param env l'ambiente
	 * @param tag l'ottica
	 * @return
	 */
	public String remove(String key, Env env, String tag) {
		return remove(key + (env != null ? "." + env : "" ) + tag);
	}
	
	// ------------------ METODI HELPER ----------------------
	
	/**
	 * Consente di ottenere un ritorno di tipo {@link String} per una certa chiave che invoca lo stesso metodo col parametro di default<br/>
	 * 
	 * @param key la chiave
	 * @return
	 */
	public String get(String key) {
		// Missing keys come back as "", which the typed getters then parse or treat as empty.
		return get(key, "");
	}
	
	/**
	 * Consente di ottenere un ritorno di tipo {@link Boolean} per una certa chiave.<br/>
	 * 
	 * @param key la chiave
	 * @return
	 */
	public boolean getBoolean(String key) {
		return get(key, false);
	}
	
	/**
	 * Analogo a {@link AbstractConfig#get(String)} ma per le {@link Boolean} :)
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public boolean get(String key, boolean defaultValue) {
		Boolean value = Utils.parseBoolean(get(key));
		// When Utils.parseBoolean gives null, the default is returned.
		return value != null ? value : defaultValue;
	}

	/**
	 * 
	 * Analogo a {@link AbstractConfig#get(String, Env, String, String)} ma per le {@link Boolean} :)
	 * 
	 * @param key
	 * @param env
	 * @param tag
	 * @param defaultValue
	 * @return
	 */
	public boolean get(String key, Env env, String tag, boolean defaultValue) {
		return get(key + (env != null ? "." + env : "" ) + tag, defaultValue);
	}
	
	/**
	 * Consente di ottenere un ritorno di tipo {@link Integer} per una certa chiave.<br/>
	 * 
	 * @param key la chiave
	 * @return
	 */
	public int getInt(String key) {
		return get(key, 0);
	}
	
	/**
	 * Analogo a {@link AbstractConfig#getInt(String)} con valore di default
	 * 
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public int get(String key, int defaultValue) {
		Integer value = Utils.parseInt(get(key));
		// When Utils.parseInt gives null, the default is returned.
		return value != null ? value : defaultValue;
	}
	
	/**
	 * Consente di ottenere un ritorno di tipo {@link Float} per una certa chiave.<br/>
	 * 
	 * @param key la chiave
	 * @return
	 */
	public float getFloat(String key) {
		return get(key, 0f);
	}
	
	/**
	 * Analogo a {@link AbstractConfig#getFloat(String)} con valore di default
	 * 
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public float get(String key, float defaultValue) {
		Float value = Utils.parseFloat(get(key));
		return value != null ? value : defaultValue;
	}
	
	/**
	 * Consente di ritornare una lista di {@link String} splittando la stringa in buona con {@link Utils}
	 * 
	 * @param key la chiave
	 * @return
	 */
	public ArrayList<String> getStringList(String key) {
		return get(key, new ArrayList<String>());
	}
	
	/**
	 * Analogo a {@link AbstractConfig#getStringList(String)} ma se non ho un valore ritorna quello di default :)
	 * 
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public ArrayList<String> get(String key, ArrayList<String> defaultValue) {
		String value = get(key);
		// An empty value returns the caller's default list as given; otherwise Utils.split builds
		// the list. getStringList passes a fresh empty list on each call.
		return !Utils.isEmpty(value) ? Utils.split(value) : defaultValue;
	}
	
	/**
	 * Consente di ottenere una mappa di tipo {@link Parameters}<br/>
	 * 
	 * @param key la chiave
	 * @return
	 */
	public Parameters getParams(String key) {
		// Parameters.fromString receives "" for a missing key.
		return Parameters.fromString(get(key));
	}
	
	/**
	 * Analogo a {@link AbstractConfig#getParams(String)} ma considerando l'ambiente<br/>
	 * 
	 * @param key la chiave
	 * @param env l'env
	 * @return
	 */
	public Parameters getParams(String key, Env env) {
		return getParams(key + (env != null ? "." + env : "" ));
	}
	
	/**
	 * Consente di ottenere un oggetto di classe {@link Request} sulla base delle chiavi {@link AbstractConfig#URI}, {@link AbstractConfig#HOST}
	 * {@link AbstractConfig#PROTOCOL}, {@link AbstractConfig#PORT}, {@link AbstractConfig#PARAMS}, {@link AbstractConfig#HEADERS}
	 * 
	 * @param key la chiave di partenza
	 * @return
	 */
	public Request getRequest(String key) {
		// Params and headers live under sibling keys. For "svc" they are "svc.params" and
		// "svc.headers", next to the URL keys read by getUrl.
		Parameters params = getParams(key + PARAMS);
		Parameters headers = getParams(key + HEADERS);
		return new Request(getUrl(key), params, headers);
	}
	
	/**
	 * Analogo a {@link AbstractConfig#getRequest(String)} ma considerando l'ambiente
	 * 
	 * @param key la chiave di partenza
	 * @param env l'ambiente
	 * @return
	 */
	public Request getRequest(String key, Env env) {
		return getRequest(key + (env != null ? "." + env : ""));
	}
	
	/**
	 * Consente di ritornare se presenti l'URI completa di host e protocol sulla base delle chiavi {@link AbstractConfig#URI}, {@link AbstractConfig#HOST}, {@link AbstractConfig#PORT}, {@link AbstractConfig#PROTOCOL}
	 * 
	 * @param key
	 * @return
	 */
	public String getUrl(String key) {
		String protocol = get(key + AbstractConfig.PROTOCOL, "http");
		String host = get(key + AbstractConfig.HOST);
		String tmp = get(key + AbstractConfig.PORT);
		String port = Utils.isNotEmpty(tmp) ? ":" + tmp : tmp;
		tmp = get(key + AbstractConfig.URI);
		String uri = Utils.isNotEmpty(tmp) ? "/" + tmp : tmp;
		return protocol + "://" + host + port + uri;
	}
	
	/**
	 * Analogo a {@link AbstractConfig#getUrl(String)} ma considerando l'ambiente<br/>
	 * 
	 * @param key
	 * @param env
	 * @return
	 */
	public String getUrl(String key, Env env) {
		return getUrl(key + (env != null ? "." + env : ""));
	}
	
	/* --------------------------- INIZIO SETTER HELPER ------------------------------- */
	
	/**
	 * Consente di impostare e mergiare una lista di parametri
	 * 
	 * @param key la chiave di partenza
	 * @param params i parametri da impostare
	 * @return
	 */
	public AbstractConfig merge(String key, Parameters params) {
		// Reads the stored parameters and merges the new ones through Parameters.merge. The result
		// is written back as a string under the same key, replacing the old value.
		Parameters old = getParams(key);
		params = old.merge(params);
		set(key, params);
		return this;
	}
	
	/**
	 * Consente di mergiare una lista di parametri in un dato ambiente
	 * 
	 * @param key la chiave
	 * @param env l'ambiente
	 * @param params
	 * @return
	 */
	public AbstractConfig merge(String key, Env env, Parameters params) {
		return merge(key + (env != null ? "." + env : ""), params);
	}
	
	/**
	 * Analogo a {@link AbstractConfig#set(String, String)} ma qui il parametro è un boleano ;-)
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	public AbstractConfig set(String key, boolean value) {
		return set(key, Boolean.toString(value));
	}
	
	/**
	 * Analogo a {@link AbstractConfig#set(String, String)} ma qui il parametro è un intero ;-)
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	public AbstractConfig set(String key, int value) {
		return set(key, Integer.toString(value));
	}
	
	/**
	 * Analogo a {@link AbstractConfig#set(String, String)} ma qui il parametro è un float ;-)
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	public AbstractConfig set(String key, float value) {
		return set(key, Float.toString(value));
	}
	
	/**
	 * 
	 * Analogo a {@link AbstractConfig#set(String, String)} ma qui il parametro è un ArrayList ;-)
	 * 
	 * @param key
	 * @param value
	 */
	public AbstractConfig set(String key, ArrayList<String> value) {
		// Lists are stored with Utils.join and read back with Utils.split, so the two must agree
		// on the separator.
		return set(key, Utils.join(value));
	}
	
	/**
	 * Analogo a {@link AbstractConfig#set(String, String)} ma qui il parametro è una Parameters ;-)
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	public AbstractConfig set(String key, Parameters value) {
		// Stored as value.toString(); getParams reads it back with Parameters.fromString.
		return set(key, value.toString());
	}
	
	/**
	 * Analogo a {@link AbstractConfig#set(String, String)} ma qui il parametro è una {@link Request} ;-)
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	public AbstractConfig set(String key, Request value) {
		return set(key, value.toString());
	}
	
	/* --------------------------- FINE SETTER HELPER -------------------------------- */
	
	// ------------------ METODI SPECIALI ----------------------
	
	/**
	 * Restituisce l'ambiente di esecuzione del sistema, o null se non configurato o non valido
	 * 
	 * @return
	 */
	public Env getEnvironment() {
		Env env = null;
		try {
			// Env.valueOf is case-sensitive and needs a lowercase constant name such as "prod". An
			// empty, null or unknown value throws, is caught here, and gives null.
			env = Env.valueOf(this.get(ENVIRONMENT));
		} catch (Exception e) { }
		return env;
	}
	
	// ------------------ ABSTRACTS ----------------------
	
	/**
	 * Indica se la configurazione è stata inizializzata
	 */
	protected abstract boolean isInited();
	
	/**
	 * In base alla specifica implementazione di {@link AbstractConfig}, consente di ritornare l'esistenza di un campo
	 * 
	 * @param key
	 * @return
	 */
	protected abstract boolean hasImpl(String key);
	
	/**
	 * In base alla specifica implementazione di {@link AbstractConfig}, se presente il campo richiesto viene ritornato, altrimenti viene ritornato il valore di default
	 * 
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	protected abstract String getImpl(String key, String defaultValue);
	
	/**
	 * In base alla specifica implementazione di {@link AbstractConfig}, consente di settare una certa proprietà
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	protected abstract AbstractConfig setImpl(String key, String value);
	
	/**
	 * In base alla specifica implementazione di {@link AbstractConfig}, consente di rimuovere una proprietà
	 * 
	 * @param key
	 * @return
	 */
	protected abstract String removeImpl(String key);
	
}
