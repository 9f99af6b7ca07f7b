package com.zenvira.library;

import android.location.Address;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reverse geocoder over a web geocoding service, used by LocationTracker when the platform
 * Geocoder has none. The service address is the system property "geocoder.url" (default the
 * public geocoding endpoint); it answers JSON with "results", each holding "formatted_address"
 * and "address_components" (long_name, short_name, types).
 */
public class BackupGeocoder {
    public static final String TAG = "BackupGeocoder";

    public static final String DEFAULT_URL = "https://maps.googleapis.com/maps/api/geocode/json";

    public static List<Address> getStringFromLocation(double lat, double lng) throws Exception {
        // Locale.US keeps the decimal separator a period whatever the device locale, and %f gives
        // six decimals, so 52.5207 is sent as 52.520700.
        String url = System.getProperty("geocoder.url", DEFAULT_URL)
                + String.format(Locale.US, "?latlng=%f,%f&sensor=true", lat, lng);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // getInputStream throws on an HTTP error status, so the exception reaches the caller
            // and no list is returned; the finally block still disconnects.
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[4096];
            int count;
            // Copies the body in 4096-byte chunks until read reports the end of the stream.
            while ((count = in.read(buffer)) > 0) {
                body.write(buffer, 0, count);
            }
            in.close();
        } finally {
            connection.disconnect();
        }

        List<Address> addresses = new ArrayList<Address>();
        // A body without a "results" array gives an empty list rather than an error, while a body
        // that is not JSON throws JSONException.
        JSONArray results = new JSONObject(body.toString("UTF-8")).optJSONArray("results");
        for (int i = 0; results != null && i < results.length(); i++) {
            JSONObject result = results.getJSONObject(i);
            // The requested coordinates are used, so every address in the list has the same
            // position.
            Address address = new Address(Locale.getDefault());
            address.setLatitude(lat);
            address.setLongitude(lng);
            address.setAddressLine(0, result.optString("formatted_address"));

            JSONArray components = result.optJSONArray("address_components");
            for (int c = 0; components != null && c < components.length(); c++) {
                JSONObject component = components.getJSONObject(c);
                // The types array is turned back into its JSON text and searched for the quoted
                // type name, so "locality" does not match inside "sublocality"; a component with
                // no types sets nothing.
                String types = component.optJSONArray("types") != null ? component.getJSONArray("types").toString() : "";
                String name = component.optString("long_name");
                // Only the first matching type in this order is used for each component, and a
                // later component of the same type overwrites an earlier one.
                if (types.contains("\"street_number\"")) address.setSubThoroughfare(name);
                else if (types.contains("\"route\"")) address.setThoroughfare(name);
                else if (types.contains("\"locality\"")) address.setLocality(name);
                else if (types.contains("\"administrative_area_level_1\"")) address.setAdminArea(name);
                else if (types.contains("\"postal_code\"")) address.setPostalCode(name);
                else if (types.contains("\"country\"")) {
                    address.setCountryName(name);
                    // The country code comes from short_name; every other field comes from
                    // long_name.
                    address.setCountryCode(component.optString("short_name"));
                }
            }
            addresses.add(address);
        }

        Log.d(TAG, "Resolved " + addresses.size() + " addresses for " + lat + "," + lng);
        return addresses;
    }
}
