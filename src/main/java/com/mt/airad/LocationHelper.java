/*
 * Reports the device's position to the ad server. lastKnownLocation takes the first last-known fix
 * from the enabled providers. reportLocation builds a map with longitude, latitude and the
 * geocoded province, city and first address line. It publishes that map on AdConfig and sends it
 * through a lazily made AdRequestHelper, first as a longLat request, then as a location request. A
 * missing location permission is logged and nothing is sent. Geocoder failures are logged, and the
 * map still goes out with empty place fields.
 */
package com.mt.airad;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.HashMap;
import java.util.List;

/**
 * Reports the device's last known location, with its province, city and address where the
 * geocoder knows them.
 */
class LocationHelper {
    private final Context context;
    /**
     * Created on the first report that finds a location, then reused by later reports.
     */
    private AdRequestHelper requester;

    LocationHelper(Context context) {
        this.context = context;
    }

    void reportLocation() {
        Location location = lastKnownLocation();
        // No enabled provider has a fix, or the permission is missing, so neither AdConfig nor the
        // server hears anything.
        if (location == null)
            return;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("LO", String.valueOf(location.getLongitude()));
        data.put("LA", String.valueOf(location.getLatitude()));
        // The place keys start empty so the map always carries all five keys, even when the
        // geocoder throws or finds no address.
        data.put("P", "");
        data.put("C", "");
        data.put("A", "");
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(
                    location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                // String.valueOf turns a field the geocoder left unset into the text "null", not
                // into a null value.
                data.put("P", String.valueOf(address.getAdminArea()));
                data.put("C", String.valueOf(address.getLocality()));
                data.put("A", String.valueOf(address.getAddressLine(0)));
            }
        } catch (Exception e) {
            AdLogger.logException(e.toString());
        }
        AdConfig.getInstance().locationData = data;
        if (requester == null)
            requester = new AdRequestHelper(context);
        requester.fetchLongLat(data);
        requester.fetchLocation(data);
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        try {
            // Only enabled providers are asked, in the order the manager lists them, and the first
            // non-null fix wins.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null)
                    return location;
            }
        } catch (SecurityException e) {
            // getProviders or getLastKnownLocation throws SecurityException without the
            // permission; the caller then sees null and stops.
            AdLogger.logMissingPermission("android.permission.ACCESS_FINE_LOCATION");
        }
        return null;
    }
}
