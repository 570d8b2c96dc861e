package it.evrelio.paginebianche;

import java.util.Date;

/**
 * Contiene la data di build.
 */
public final class BuildInfo {

    public static final Date BUILD_DATE = new Date(1512570084118L);

}
