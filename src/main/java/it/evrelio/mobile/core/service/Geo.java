package it.evrelio.mobile.core.service;

import java.util.Map;

/**
 * Geographic helpers for Italy, using a fixed UTM zone 32 projection on the WGS84 ellipsoid.
 */
public class Geo {

	/** Latitudine default:
	 * Italia
	 */
	public final static float DEFAULT_LAT = 41.894840f;
	/** Longitudine default:
	 * Italia
	 */
	public final static float DEFAULT_LON = 12.493630f;
	/**
	 * Codici regioni 
	 */
	private final static String REGION_CODES[]  = {"Piemonte","Toscana","Valle d'Aosta","Molise","Liguria","Umbria","Lombardia","Basilicata","Veneto","Lazio","Friuli Venezia Giulia","Campania","Trentino Alto Adige","Puglia","Emilia Romagna","Calabria","Marche","Sicilia","Abruzzo","Sardegna"};
	/**
	 * Restituisce il codice di una regione italiana
	 * @param region la regione
	 * @return Codice regione, o null se la regione non è riconosciuta
	 */
	public static String getRegionCode(String region){
		// Matching ignores case but needs the exact listed name. The code is the 1-based array
		// position, so "Toscana" gives "2". Reordering the array changes every code.
		String code = null;
		for(int i=0;i<REGION_CODES.length;i++)
			if(REGION_CODES[i].equalsIgnoreCase(region)){
				code = i+1+"";
				break;
			}
		return code;
	}
	/**
	 * Restituisce la regione corrispondente al codice
	 * @param code Codice regione
	 * @return La regione relativa al codice passato
	 */
	public static String getRegionName(int code){
		// Valid codes run 1 to 20; anything else throws ArrayIndexOutOfBoundsException.
		return REGION_CODES[code-1];
	}
	/**
	 * Restituisce il boundingbox relativo alle coordinate del punto ed al raggio passato
	 * @param lon Longitudine
	 * @param lat Latitudine
	 * @param radius Raggio
	 * @param dim Fattore applicato al raggio sull'asse x
	 * @param bBox Mappa in cui andare a mettere le coordinate del boundingbox (xmin,ymin,xmax,ymax)
	 */
	public static void getBound(float lon,float lat,float radius,float dim,Map<String,String> bBox) {
		// radius is in UTM meters. The box extends radius*dim on each side along x and radius on
		// each side along y. Example: radius 1000 and dim 2 give a box 4 km wide and 2 km tall.
		UTMCoords utm = LonLat2UTM(lon,lat);
		String maxCorner = UTM2LonLat(utm.x + radius*dim, utm.y + radius);
		String minCorner = UTM2LonLat(utm.x - radius*dim, utm.y - radius);
		
		// Corners come back as "lon;lat" degree strings and are split on the semicolon.
		bBox.put("xmin", minCorner.substring(0, minCorner.indexOf(";") ));
		bBox.put("ymin", minCorner.substring(minCorner.indexOf(";") + 1  ));
		
		bBox.put("xmax", maxCorner.substring(0, maxCorner.indexOf(";") ));
		bBox.put("ymax", maxCorner.substring(maxCorner.indexOf(";") + 1  ));
	}
	private static class UTMCoords {
		public double x;
		public double y;
		public UTMCoords(double pX,double pY){
			x = pX;
			y = pY;
		}
		public String toString(){
			// Truncates to whole meters.
			return (int)x + "; " + (int)y;
		}
	}
	
	/**
	 * Calcolo della distanza approssimativa (per il max consentito dall'applicazione) tra due punti nel piano Utm
	 * 
	 * @param lon Longitudine primo punto
	 * @param lat Latitudine primo punto
	 * @param lon1 Longitudine secondo punto
	 * @param lat1 Latitudine secondo punto
	 */
	public static int getDistance(float lon, float lat, float lon1, float lat1) {
		
		UTMCoords coords = LonLat2UTM(lon,lat);
		
		UTMCoords coords1 = LonLat2UTM(lon1,lat1);
		
		return getDistance(coords, coords1);
	}
	
	/**
	 * Calcolo della distanza approssimativa (per il max consentito dall'applicazione) tra due punti nel piano Utm
	 * 
	 * @param coords1 Primo punto
	 * @param coords2 Secondo punto
	 */
	private static int getDistance(UTMCoords coords1, UTMCoords coords2) {

		double distance = Math.sqrt((coords1.x - coords2.x) * (coords1.x - coords2.x) + (coords1.y - coords2.y) * (coords1.y - coords2.y)  );
		
		// Arrotonda alla decina sotto il km, al centinaio sopra
		if(distance < 1000){
			// Example: 742.6 m gives 74 * 10 = 740, 996 m rounds up to 1000, and 1250 m gives 13 *
			// 100 = 1300.
			distance = Math.round(distance/10);
			return (int) distance * 10;
		}
		else{
			distance = Math.round(distance/100);
			return (int) distance * 100;
		}
	}
	
	/**
	 * Converte le coordinate UTM in Longitudine e Latitudine. 
	 * @return Ritorna una stringa contenente lng;lat
	 */
	private static String UTM2LonLat(double easting, double northing) {
		double pi = 3.14159265;
		double k0 = 0.9996; 
		double a = 6378137.0; 
		double e = 0.081819;
		double eSquared = e * e; 
		double e1 = (1 - Math.sqrt(1 - eSquared)) / (1 + Math.sqrt(1 - eSquared)); 
		double ePrime = Math.sqrt(eSquared / (1 - eSquared));
		double ePrimeSquared = ePrime * ePrime; 
		// Central meridian at 9 degrees east, the same as in LonLat2UTM.
		double longOrigin = 9 * pi / 180.0; 		
		double x = easting - 500000.0; // remove 500,000 meter offset for longitude 
		double y = northing; 
		double M = y / k0; 
		double mu = M / (a * (1 - eSquared / 4 - 3 * Math.pow(eSquared, 2) / 64 - 5 * Math.pow(eSquared, 3) / 256));
		// phi1Rad are the "footprint latitude" or the latitude of the point on the central meridian which has the same y coordinate as the point to be calculated.
	
		double phi1Rad = mu + (3 * e1 / 2 - 27 * Math.pow(e1, 3) / 32) * Math.sin(2 * mu) + (21 * Math.pow(e1,2) / 16 - 55 * Math.pow(e1, 4) / 32) * Math.sin(4 * mu) + (151 * Math.pow(e1,3) / 96) * Math.sin(6 * mu); 
		
		double phi1 = phi1Rad + (1097 * Math.pow(e1, 4) / 512) * Math.sin(8 * mu); 
		double N1 = a / Math.pow(1 - eSquared * Math.sin(phi1) * Math.sin(phi1), 0.5); 
		double T1 = Math.tan(phi1) * Math.tan(phi1); 
		double C1 = ePrimeSquared * Math.cos(phi1) * Math.cos(phi1); 
		double R1 = a * (1 - eSquared) / Math.pow(1 - eSquared * Math.sin(phi1) * Math.sin(phi1), 1.5); 
		double D = x / (N1 * k0); 
		
		double lng = ((D - (1 + 2 * T1 + C1) * Math.pow(D, 3) / 6 + (5 - 2 * C1 + 28 * T1 - 3 * C1 * C1 + (8 * ePrimeSquared) + 24 * T1 * T1) * Math.pow(D, 5) / 120) / Math.cos(phi1)) + longOrigin;
		double lat = (phi1 - (N1 * Math.tan(phi1) / R1) * (D * D / 2 - (5 + 3 * T1 + 10 * C1 - 4 * C1 * C1 - 9 * ePrimeSquared) * Math.pow(D, 4) / 24 + (61 + 90 * T1 + 298 * C1 + 45 * T1 * T1 - 3 * C1 * C1 - 252 * ePrimeSquared) * Math.pow(D, 6) / 720));
		lng = lng * 180 / pi;
		lat = lat * 180 / pi;
		
		// This "lon;lat" degree format is what getBound splits on.
		return Double.toString(lng) + ";" + Double.toString(lat);
	}
	
	/**
	 * Converte le coordinate Longitudine e Latitudine in coordinate UTM zona 32, fissata e specifica per l'Italia.
	 * 
	 * N.B: Non serve l'emisfero di riferimento in quanto e' preso in considerazione solo l'emisfero
	 * 		Nord geografico (si considerano lat. nord positive)
	 * 
	 * @param lon Longitudine
	 * @param lat Latitudine
	 */
	private static UTMCoords LonLat2UTM(double lon, double lat) {
		double pi = 3.14159265;
		double k0 = 0.9996; 
        double a = 6378137.0; 
        double eSquared = 0.00669438; 
        // Zone 32 central meridian. Points far from it lose accuracy.
        double longOrigin = 9; 
        double latRad = pi * lat / 180.0;
        double lonRad = pi * lon / 180.0;
        double ePrimeSquared = (eSquared) / (1 - eSquared); 
        double longOriginRad = pi * longOrigin / 180.0;
        double N = a / Math.sqrt(1 - eSquared * Math.sin(latRad) * Math.sin(latRad)); 
        double T = Math.tan(latRad) * Math.tan(latRad);
        double C = ePrimeSquared * Math.cos(latRad) * Math.cos(latRad); 
        double A = Math.cos(latRad) * (lonRad - longOriginRad); 
        
        double M = a * ((1 - eSquared / 4 - 3 * eSquared * eSquared / 64 - 5 * eSquared * eSquared * eSquared / 256) * latRad - (3 * eSquared / 8 + 3 * eSquared * eSquared / 32 + 45 * eSquared * eSquared * eSquared / 1024) * Math.sin(2 * latRad) + (15 * eSquared * eSquared / 256 + 45 * eSquared * eSquared * eSquared / 1024) * Math.sin(4 * latRad) - (35 * eSquared * eSquared * eSquared / 3072) * Math.sin(6 * latRad)); 
        
        // A 500000 m false easting is added. No false northing is added, so southern latitudes
        // give a negative northing.
        double UTMEasting = (k0 * N * (A + (1 - T + C) * A * A * A / 6 + (5 - 18 * T + T * T + 72 * C - 58 * ePrimeSquared) * A * A * A * A * A / 120) + 500000.0); 
        double UTMNorthing = (k0 * (M + Math.tan(latRad) * N * (A * A / 2 + (5 - T + 9 * C + 4 * C * C) * A * A * A * A / 24 + (61 - 58 * T + T * T + 600 * C - 330 * ePrimeSquared) * A * A * A * A * A * A / 720))); 
        
        return new UTMCoords(UTMEasting,UTMNorthing);
	} 
	
}
