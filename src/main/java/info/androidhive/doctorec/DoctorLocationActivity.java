package info.androidhive.doctorec;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows a single marker for one doctor's location, built from string extras.
 */
public class DoctorLocationActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;

    String _lat, _lon, _names, _last_name, _specialty_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_location);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            _specialty_name = extras.getString("Specialty_Name");
            _names = extras.getString("Names");
            _last_name = extras.getString("LastName");
            _lat = extras.getString("Lat");
            _lon = extras.getString("Lon");
        }

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs once the map is available. The layout must contain a SupportMapFragment
        // with id map.
        mapFragment.getMapAsync(this);
    }


    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Adds a marker at the doctor's location and zooms the camera onto it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Add a marker at the doctor's location and move the camera
        LatLng location = new LatLng(Double.parseDouble(_lat), Double.parseDouble(_lon));
        mMap.addMarker(new MarkerOptions().position(location).title(_names + " " + _last_name).snippet(_specialty_name)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker)));

        // The camera jumps to the marker first, so the zoom animation to level 16 stays centred on
        // it.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(location));
        mMap.animateCamera(CameraUpdateFactory.zoomTo(16));
    }

}
