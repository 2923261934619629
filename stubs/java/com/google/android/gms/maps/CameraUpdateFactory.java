// Stand-in for Google Maps: makes camera moves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current) {
                return new CameraPosition(target, current.zoom);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current) {
                // Zoom is kept exactly as given; a real map clamps it to its supported range.
                return new CameraPosition(target, zoom);
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current) {
                return new CameraPosition(current.target, zoom);
            }
        };
    }
}
