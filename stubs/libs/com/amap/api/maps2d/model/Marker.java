// Stand-in for the AMap 2D marker (renderer stand-in): position, attached object, visibility and its info window.
package com.amap.api.maps2d.model;

import com.amap.api.maps2d.AMap;

public class Marker {
    private final AMap map;
    public final MarkerOptions options;
    private LatLng position;
    private Object object;
    private boolean visible = true;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
        position = options.point;
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng p) { position = p; map.refresh(); }
    public Object getObject() { return object; }
    public void setObject(Object o) { object = o; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean v) { visible = v; map.refresh(); }
    public void showInfoWindow() { map.showInfoWindow(this); }

    public void hideInfoWindow() {
        if (map.getInfoMarker() == this) map.showInfoWindow(null);
    }

    public void remove() {
        hideInfoWindow();
        map.getMarkers().remove(this);
        map.refresh();
    }
}
