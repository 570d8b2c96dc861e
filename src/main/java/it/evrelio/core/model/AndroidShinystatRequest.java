/*
 * Builds a Shinystat request that carries the signed-in user's id and reports the screen
 * orientation from the device.
 */
package it.evrelio.core.model;

import it.evrelio.core.service.DeviceHelper;
import it.evrelio.core.state.SessionManager;
import it.evrelio.mobile.core.model.ShinystatRequest;
import it.evrelio.mobile.core.service.Utils;

public class AndroidShinystatRequest extends ShinystatRequest
{
	private static final long serialVersionUID = -2112363236475273868L;
	
	public AndroidShinystatRequest() {
		super();
        // Any exception while reading the session user is swallowed, and the request is then built
        // without UIDSSO.
        try {
            String userId = SessionManager.getInstance().getUser().getId();
            if (Utils.isNotEmpty(userId)) {
                setParam("UIDSSO", userId);
            }
        } catch (Exception e) {
            // do nothing
        }
	}
	
	@Override
	public Orientation getOrientation() {
		// Landscape maps to LAND, and anything else maps to PORT.
		return DeviceHelper.isLandscape() ? Orientation.LAND : Orientation.PORT; 
	}
}
