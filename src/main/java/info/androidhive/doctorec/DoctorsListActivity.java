/*
 * Lists doctors, either all of them or those of one specialty, and opens a doctor's profile when a
 * row is tapped. onCreate reads the optional specialty name and id from the intent, sets the title
 * and calls getData. getData shows the progress bar and sends a GET for either the all-doctors
 * action or the by-specialty action with ?id=. A successful reply is cached in the default shared
 * preferences per specialty id, and a failed request falls back to that cache. fillList parses the
 * reply into Doctor objects and installs a new MyAppAdapter, which the action-bar search view
 * filters in place as the query text changes. Each row starts DoctorProfileActivity with the
 * doctor's id.
 */
package info.androidhive.doctorec;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import info.androidhive.doctorec.entities.Doctor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorsListActivity extends AppCompatActivity {

    private ListView listView;
    private MyAppAdapter myAppAdapter;
    private ArrayList<Doctor> doctorList;
    private ProgressBar progressBar;
    /**
     * An empty value selects the all-doctors request; the value also forms part of the cache key.
     */
    String specialtyID;
    SharedPreferences myprefs;
    SharedPreferences.Editor updater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctors_list);
        // The up arrow is handled by onSupportNavigateUp below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set before the extras are read, so getData can call compareTo on it when the intent has
        // no extras.
        specialtyID = "";

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            String specialty_name = extras.getString("specialty_name");
            specialtyID = extras.getString("specialty_id");
            setTitle(specialty_name);
        }

        listView = (ListView) findViewById(R.id.listView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        myprefs = PreferenceManager.getDefaultSharedPreferences(this);

        getData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);

        // The action view is cast to the support SearchView, so a different class declared for
        // this menu item would throw ClassCastException.
        final MenuItem item = menu.findItem(R.id.action_search);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // The adapter is only set once the data arrives; a query typed before then has no
                // list to filter.
                if (myAppAdapter == null) {
                    return true;
                }
                // The query is trimmed, so a query of only spaces acts like an empty one and
                // restores the full list.
                myAppAdapter.filter(newText.trim());
                listView.invalidate();

                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
            // The search item is consumed here, because its behaviour lives in the action view set
            // up in onCreateOptionsMenu.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow just closes this activity, returning to whatever is below it on the back
        // stack.
        finish();
        return true;
    }

    public void getData() {
        progressBar.setVisibility(View.VISIBLE);

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        String actionMethod = getString(R.string.config_action_getdoctors);

        // Example: specialty id 7 gives the by-specialty action followed by ?id=7, while an empty
        // id keeps the plain all-doctors action.
        if (specialtyID.compareTo("") != 0) {
            actionMethod = getString(R.string.config_action_getdoctorsbyspecialtyid) + "?id=" + specialtyID;
        }

        Log.d("APP", "actionmethod: " + actionMethod);

        client.get(getString(R.string.config_url) + actionMethod, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {

                updater = myprefs.edit();
                // The cache key holds the specialty asked for (empty for all doctors), so each
                // list keeps its own stored response for the offline fallback.
                updater.putString(getLocalClassName() + "_specialty_" + specialtyID, res);
                updater.commit();

                fillList(res);
                // The progress bar is hidden only after fillList returns, on both the success and
                // the failure path.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                // Reads the same key that onSuccess writes, so the fallback matches the specialty
                // being shown.
                String storedJsonData = myprefs.getString(getLocalClassName() + "_specialty_" + specialtyID, "null");

                if (storedJsonData.compareTo("null") != 0) {
                    fillList(storedJsonData);
                } else {
                    Toast.makeText(DoctorsListActivity.this, getString(R.string.error_no_internet), Toast.LENGTH_SHORT).show();
                }

                progressBar.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Builds a new doctorList and a new adapter on each call, so no earlier filter result carries
     * over and all parsed entries are shown.
     */
    public void fillList(String data) {
        try {
            final JSONObject json = new JSONObject(data);

            JSONArray jArray = json.getJSONArray("data");

            // finish() only schedules the close; the method goes on and sets an adapter over the
            // empty list.
            if (jArray.length() == 0) {
                Toast.makeText(this, getString(R.string.message_no_doctors), Toast.LENGTH_SHORT).show();
                finish();
            }

            doctorList = new ArrayList<Doctor>();

            for (int i = 0; i < jArray.length(); i++) {

                JSONObject c = jArray.getJSONObject(i);

                // Storing each json item in variable
                String id = c.optString("id").toString();
                String profile_picture = fixStringData(c.optString("profile_picture").toString());
                String names = fixStringData(c.optString("names").toString());
                String last_name = fixStringData(c.optString("last_name").toString());
                String specialty_name = fixStringData(c.optString("specialty_name").toString());

                Doctor doctor = new Doctor(id, names, last_name, profile_picture, specialty_name);

                doctorList.add(doctor);
            }

            myAppAdapter = new MyAppAdapter(doctorList, DoctorsListActivity.this);

            listView.setAdapter(myAppAdapter);
        } catch (JSONException e) {
            Log.d("APP", data);
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.error_read_json), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns the texts "null" and "NULL", the empty string and a Java null into "", and returns
     * anything else unchanged. Only those two spellings match, so "Null" is kept. The equals calls
     * are made on the literals, so a null argument reaches the last test without throwing.
     */
    public String fixStringData(String dataString) {
        String finalString = "";

        if ("null".equals(dataString) || "NULL".equals(dataString) || "".equals(dataString) || dataString == null) {
            finalString = "";
        } else {
            finalString = dataString;
        }

        return finalString;
    }

    /**
     * visibleList holds the rows on screen and is changed in place by filter; fullList is a copy of
     * all entries taken at construction.
     */
    public class MyAppAdapter extends BaseAdapter {

        /**
         * This is the list object passed to the constructor, which fillList passes as doctorList,
         * so filter changes doctorList as well.
         */
        public List<Doctor> visibleList;

        public Context context;
        // Copy of the original list, used to refill the list when filtering
        ArrayList<Doctor> fullList;

        private MyAppAdapter(List<Doctor> apps, Context context) {
            this.visibleList = apps;
            this.context = context;

            // Keep the original list so every filter starts from all entries
            fullList = new ArrayList<Doctor>();
            fullList.addAll(visibleList);
        }

        @Override
        public int getCount() {
            // The count follows the filtered list, not fullList.
            return visibleList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the Doctor, so callers must index visibleList
            // themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they change whenever filter changes which rows are
            // shown.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View rowView = convertView;

            final ViewHolder viewHolder;

            // A recycled row already carries its ViewHolder as its tag, so the view lookups happen
            // only when a row is first inflated.
            if (rowView == null) {
                LayoutInflater inflater = getLayoutInflater();
                rowView = inflater.inflate(R.layout.list_item_doctor, null);
                // configure view holder
                viewHolder = new ViewHolder();
                viewHolder.profileImageView = (CircleImageView) rowView.findViewById(R.id.cellProfileImageView);
                viewHolder.txtName = (TextView) rowView.findViewById(R.id.cellTxtName);
                viewHolder.txtSpecialty = (TextView) rowView.findViewById(R.id.cellTxtSpecialty);
                viewHolder.rowRipple = (MaterialRippleLayout) rowView.findViewById(R.id.rowRipple);
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            viewHolder.txtName.setText(visibleList.get(position).getNames() + " " + visibleList.get(position).getLast_name());

            viewHolder.txtSpecialty.setText(visibleList.get(position).getSpecialty_name());

            // fillList passes every picture through fixStringData, so for parsed entries this is
            // never null, and an empty value selects the placeholder.
            if (visibleList.get(position).getProfile_picture().compareTo("") != 0) {
                Picasso.with(context).load(visibleList.get(position).getProfile_picture()).into(viewHolder.profileImageView);
            } else {
                viewHolder.profileImageView.setImageBitmap(null);
                viewHolder.profileImageView.setImageResource(R.drawable.default_user);
            }

            // The listener is set again on each bind, and visibleList.get(position) runs at click
            // time, so a recycled row opens the doctor currently shown at its position.
            viewHolder.rowRipple.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(DoctorsListActivity.this, DoctorProfileActivity.class);
                    i.putExtra("id", visibleList.get(position).getId());
                    startActivity(i);
                }
            });

            return rowView;
        }

        // Filters the list by last name or first name
        public void filter(String charText) {
            // Both the query and the names are lowercased with the default locale, which makes the
            // match case-insensitive.
            charText = charText.toLowerCase(Locale.getDefault());
            // Clearing the visible list is safe only because fullList holds its own copy; if both
            // referred to one list, every entry would be lost here.
            visibleList.clear();
            if (charText.length() == 0) {
                visibleList.addAll(fullList);
            } else {
                for (Doctor doctor : fullList) {
                    // Last name is tested first, and the else-if checks the first name only when
                    // the last name missed, so each doctor is added at most once. Example: the
                    // query "an" adds a doctor with last name "Sanchez" and names "Ana" a single
                    // time.
                    if (charText.length() != 0 && doctor.getLast_name().toLowerCase(Locale.getDefault()).contains(charText)) {
                        visibleList.add(doctor);
                    } else if (charText.length() != 0 && doctor.getNames().toLowerCase(Locale.getDefault()).contains(charText)) {
                        visibleList.add(doctor);
                    }
                }
            }
            // Makes the ListView rebuild its rows from the new visibleList.
            notifyDataSetChanged();
        }

        /**
         * Holds one row's views and is stored as that row's tag for reuse.
         */
        public class ViewHolder {
            TextView txtSpecialty;
            TextView txtName;
            CircleImageView profileImageView;
            MaterialRippleLayout rowRipple;
        }
    }
}
