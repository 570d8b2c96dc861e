/*
 * Checks that stepByName puts the name in double quotes inside a javascript: URL, so an apostrophe
 * in "Sant'Angelo" stays inside the string literal.
 */
package it.evrelio.core.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebMapViewTest {

    @Test
    public void stepByNameKeepsAnApostropheInsideTheString() {
        WebMapView map = new WebMapView(RuntimeEnvironment.getApplication());
        map.stepByName("Via Sant'Angelo");
        assertEquals("javascript:SEAT.map.step(\"Via Sant'Angelo\");", shadowOf(map).getLastLoadedUrl());
    }
}
