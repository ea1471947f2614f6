// Stand-in for Google Maps (play-services-maps), which no registry here serves: keeps the markers
// and the camera, and writes them as text into the fragment's view.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private final TextView view;
    private final List<Marker> markers = new ArrayList<>();
    LatLng target = new LatLng(0, 0);
    float zoom = 2;

    GoogleMap(TextView view) {
        this.view = view;
        show();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        show();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        update.applyTo(this);
        show();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    private void show() {
        StringBuilder text = new StringBuilder("camera " + target + " zoom " + zoom);
        for (Marker m : markers) {
            String icon = m.getIcon() == null ? "default"
                    : view.getResources().getResourceEntryName(m.getIcon().getResourceId());
            text.append("\nmarker ").append(m.getPosition()).append(" \"").append(m.getTitle())
                    .append("\" \"").append(m.getSnippet()).append("\" icon ").append(icon);
        }
        view.setText(text);
    }
}
