/*
 * Launcher menu: each of three buttons starts a list screen with an explicit Intent. The
 * all-doctors button sends no extras, the specialty button sends an id and a name, and the centres
 * button sends a plural title, a singular title and a type, all read from string resources. The
 * list tests expect these exact keys and values.
 */
package info.androidhive.doctorec;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The launcher: a menu that opens all doctors, one specialty's doctors and one type of medical
 * centre.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.btnAllDoctors).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras at all, so the list covers every doctor; the tests expect getExtras()
                // to be null here.
                startActivity(new Intent(MainActivity.this, DoctorsListActivity.class));
            }
        });

        findViewById(R.id.btnSpecialty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, DoctorsListActivity.class);
                // Taken from resources, so the menu's fixed specialty can change without code; the
                // tests expect "1" and "Cardiología".
                i.putExtra("specialty_id", getString(R.string.specialty_id));
                i.putExtra("specialty_name", getString(R.string.specialty_name));
                startActivity(i);
            }
        });

        findViewById(R.id.btnCentros).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, CentrosMedicosListActivity.class);
                i.putExtra("title", getString(R.string.centros_title));
                // The singular title travels separately; the tests show it reaching a centre's
                // profile as that screen's title.
                i.putExtra("title_single", getString(R.string.centros_title_single));
                i.putExtra("type", getString(R.string.centros_type));
                startActivity(i);
            }
        });
    }
}
