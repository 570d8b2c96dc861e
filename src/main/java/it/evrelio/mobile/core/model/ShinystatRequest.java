/*
 * Builds tracking requests for listing and detail responses as parameter sets. Each instance
 * starts with a UUID parameter set to the orientation name, which is PORT here. The static
 * builders first replace the parameters with those parsed, undecoded and split on "&amp;", from
 * the response's pgmob string when it is present, and then overwrite fixed keys: LISTING is "1"
 * for listings and "0" for details, ACTION is the given action, and PAG names the page type.
 */
package it.evrelio.mobile.core.model;

import it.evrelio.mobile.core.service.Utils;

import java.io.Serializable;

public class ShinystatRequest extends Request implements Serializable {

	public enum Orientation { PORT, LAND }

	public enum ListingType { LISTING_Q, LISTING_B, LISTING_S, LISTING_U, CUSTOMER_SITE }

	public enum DetailType { DETAIL_F, DETAIL_C, DETAIL_B, SEDEGC }

	public static final String PAG = "PAG";
	public static final String COSA = "COSA";
	public static final String QTA = "QTA";
	public static final String NR = "NR";
	public static final String USER = "USER";
	public static final String ACTION = "ACTION";
	public static final String LISTING = "LISTING";
	public static final String FL_LINGUA = "FL_LINGUA";
	public static final String TIPO_RIC = "TIPO_RIC";
	public static final String TR = "TR";

	private static final long serialVersionUID = 7531692480770387528L;
	
	public ShinystatRequest() {
		// Calls the overridable getOrientation from the constructor, so a subclass override runs
		// before that subclass's own fields are initialised.
		setParam("UUID", getOrientation().name());
	}

	public Orientation getOrientation() {
		return Orientation.PORT;
	}

	public static Request buildListingRequest(ListingResponse response, String action) {
	    ShinystatRequest shinystatRequest = new ShinystatRequest();
	    Request request = response.getRequest();
	    if (Utils.isNotEmpty(response.getPgmob()))
	        shinystatRequest.setParams(Parameters.fromString(response.getPgmob(), false, "&amp;"));
	    shinystatRequest.renameParam(QTA, NR);
	    shinystatRequest.setParam(LISTING, "1");
	    shinystatRequest.setParam(ACTION, action);
	    // TR falls back to "NO" when the original request has no filtername.
	    shinystatRequest.setParam(TR, request.getParam("filtername", "NO"));
	    shinystatRequest.setParam(PAG, ListingType.LISTING_Q.name());
	    shinystatRequest.setParam(COSA, request.getParam("what"));
		String descVcc = request.getParam("descVcc");
		// A non-empty descVcc switches PAG to LISTING_B and takes the place of what as COSA.
		if (Utils.isNotEmpty(descVcc)) {
			shinystatRequest.setParam(PAG, ListingType.LISTING_B.name());
			shinystatRequest.setParam(COSA, descVcc);
		}
		// Checked last, so around-me and deals searches get a fixed COSA label even when descVcc
		// was given; the two actions differ, so at most one of them applies.
		if (Request.SEARCH_AROUND_ME.equals(request.getAction()))
		    shinystatRequest.setParam(COSA, "INTORNO_A_ME");
		if (Request.SEARCH_DEALS.equals(request.getAction()))
		    shinystatRequest.setParam(COSA, "GLAMOO");
		return shinystatRequest;
	}

	public static Request buildDetailRequest(Response response, String action) {
	    FullResult detail = response.getDetail();
	    // Stays DETAIL_F unless the detail is insertionist and the response action is DETAILPG
	    // (giving DETAIL_C) or DETAILPB (giving DETAIL_B); SEDEGC is never picked here.
	    DetailType type = DetailType.DETAIL_F;
		if (detail.isInsertionist()) {
			String act = response.getAction();
			if (Request.DETAILPG.equals(act))
				type = DetailType.DETAIL_C;
			else if (Request.DETAILPB.equals(act))
				type = DetailType.DETAIL_B;
		}
		return buildDetailRequest(response, type.name(), action);
    }

    public static Request buildDetailRequest(Response response, String type, String action) {
        Request shinystatRequest = new ShinystatRequest();
        if (Utils.isNotEmpty(response.getPgmob()))
            shinystatRequest.setParams(Parameters.fromString(response.getPgmob(), false, "&amp;"));
        shinystatRequest.setParam(PAG, type);
        // USER here is this class's "USER" key, which hides Request.USER; its value is "mweb-"
        // followed by the detail's getUserDetail().
        shinystatRequest.setParam(USER, "mweb-"+response.getDetail().getUserDetail());
        shinystatRequest.setParam(LISTING, "0");
        shinystatRequest.setParam(ACTION, action);
        return shinystatRequest;
    }

}
