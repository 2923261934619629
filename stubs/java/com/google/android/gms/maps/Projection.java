// Stand-in for Google Maps: the visible region, worked out from the camera and the view's size
// on the Web Mercator projection as a map draws it (256 dp for the world at zoom 0).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final float widthDp;
    private final float heightDp;

    Projection(CameraPosition camera, float widthDp, float heightDp) {
        this.camera = camera;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    /**
     * An axis-aligned box from target and zoom only; a real map also turns and widens the region
     * with bearing and tilt.
     */
    public VisibleRegion getVisibleRegion() {
        double worldDp = 256 * Math.pow(2, camera.zoom);
        double x = (camera.target.longitude + 180) / 360 * worldDp;
        double sin = Math.sin(Math.toRadians(camera.target.latitude));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldDp;
        LatLng southwest = new LatLng(latitude(y + heightDp / 2, worldDp), (x - widthDp / 2) / worldDp * 360 - 180);
        LatLng northeast = new LatLng(latitude(y - heightDp / 2, worldDp), (x + widthDp / 2) / worldDp * 360 - 180);
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    private static double latitude(double y, double worldDp) {
        double n = Math.PI - 2 * Math.PI * y / worldDp;
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
