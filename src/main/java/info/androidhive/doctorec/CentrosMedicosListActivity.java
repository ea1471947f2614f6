/*
 * Fetches the list of medical centres for one type given by the launching intent and shows them in
 * a ListView. A spinner covers the request; if the request fails, the saved reply is used instead.
 * fillList turns the reply into Centromedico objects for MyAppAdapter. Each row opens
 * CentroMedicoProfileActivity with that centre's id and the singular title. The search box in the
 * action bar filters the adapter on every text change, but only after a reply has been parsed.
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

import info.androidhive.doctorec.entities.Centromedico;
import info.androidhive.doctorec.helpers.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists medical centres of the "type" extra, with a search box filtering by name or last name; the
 * last response is cached under this class's name and the type.
 */
public class CentrosMedicosListActivity extends AppCompatActivity {

    /**
     * title is shown on this screen; title_single is passed on as the profile screen's title.
     */
    String title;
    String title_single;
    String type;
    String specialtyID;
    /**
     * Rebuilt on each parse and handed to the adapter, whose filter edits it in place.
     */
    private ArrayList<Centromedico> centroList;
    private MyAppAdapter myAppAdapter;
    private ListView listView;
    private ProgressBar progressBar;
    SharedPreferences myprefs;
    SharedPreferences.Editor updater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_centros_medicos_list);
        // The up arrow enabled here is handled by onSupportNavigateUp, which just finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        specialtyID = "";

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("title");
            title_single = extras.getString("title_single");
            type = extras.getString("type");
            setTitle(title);
        }

        listView = (ListView) findViewById(R.id.listView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        myprefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The request depends on type, so the extras must be read first; without extras type stays
        // null and the query becomes "?type=null".
        getData();

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);

        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(final String query) {
                // Returning false leaves the submit to SearchView's default handling; filtering
                // already happened while typing.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String searchQuery) {

                // myAppAdapter is only set after a response is parsed; a query typed before that
                // has no list to filter.
                if (myAppAdapter == null) {
                    return true;
                }
                // Trimmed so surrounding spaces don't block a match; a query of only spaces shows
                // the full list again.
                myAppAdapter.filter(searchQuery.trim());
                listView.invalidate();

                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle action bar item clicks here.
        final int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
            // Consumed here; the search itself is driven by the listener set in
            // onCreateOptionsMenu.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public void getData() {

        // Shown before the request and hidden at the end of both callbacks.
        progressBar.setVisibility(View.VISIBLE);

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        // type is appended as-is, and the same value also keys the cache entry.
        final String actionMethod = getString(R.string.config_action_getcentrosmedicos) + "?type=" + type;
        Log.d("APP", "actionmethod: " + actionMethod);
        client.get(getString(R.string.config_url) + actionMethod, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final String res) {

                updater = myprefs.edit();
                // One cache entry per type, so offline mode shows the centres of the type asked.
                updater.putString(getLocalClassName() + "_type_" + type, res);
                updater.commit();

                fillList(res);

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers, final String res, final Throwable t) {

                // Same "null" marker as in the default: a saved reply whose text is exactly "null"
                // counts as not cached.
                String storedJsonData = myprefs.getString(getLocalClassName() + "_type_" + type, "null");
                if (storedJsonData.compareTo("null") != 0) {
                    fillList(storedJsonData);
                } else {
                    Toast.makeText(CentrosMedicosListActivity.this, getString(R.string.error_no_internet), Toast.LENGTH_SHORT).show();
                }

                progressBar.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Parses {"data":[...]} and installs a new adapter. This also drops any active filter, because
     * the new adapter starts with the full list while the search box keeps its text.
     */
    public void fillList(String data) {

        try {

            JSONObject jsonobject = new JSONObject(data);
            JSONArray jDoctors = jsonobject.getJSONArray("data");

            // finish() does not return here; the code goes on and sets an adapter over an empty
            // list.
            if (jDoctors.length() == 0) {
                Toast.makeText(CentrosMedicosListActivity.this, getString(R.string.message_no_doctors), Toast.LENGTH_SHORT).show();
                finish();
            }

            centroList = new ArrayList<>();
            for (int i = 0; i < jDoctors.length(); i++) {
                JSONObject jUser = jDoctors.getJSONObject(i);

                // id skips fixStringData, so a missing id becomes "" and a JSON null becomes the
                // text "null"; either is sent as the profile's id extra.
                String id = jUser.optString("id").toString();
                String profile_picture = Utils.fixStringData(jUser.optString("profile_picture").toString());
                String names = Utils.fixStringData(jUser.optString("names").toString());
                String last_name = Utils.fixStringData(jUser.optString("last_name").toString());
                String specialty_name = Utils.fixStringData(jUser.optString("specialty_name").toString());

                Centromedico centro = new Centromedico(id, names, last_name, profile_picture, specialty_name);

                centroList.add(centro);
            }
            // A new adapter per parse, so its fullList is a snapshot of this reply only.
            myAppAdapter = new MyAppAdapter(centroList, CentrosMedicosListActivity.this);
            listView.setAdapter(myAppAdapter);

        } catch (JSONException e) {
            Log.d("APP", data);
            e.printStackTrace();
            Toast.makeText(CentrosMedicosListActivity.this, getString(R.string.error_read_json), Toast.LENGTH_SHORT).show();
        }

    }

    public String fixStringData(String data) {
        if (data == "null" || data == "NULL" || data == "" || data == null) {
            data = "";
        }
        return data;
    }

    /**
     * Keeps two lists: visibleList holds the rows on screen and fullList is the full copy that
     * filter rebuilds from.
     */
    public class MyAppAdapter extends BaseAdapter {

        /**
         * Caches a row's child views in the row's tag, so recycled rows skip the findViewById
         * lookups.
         */
        public class ViewHolder {
            TextView txtName;
            TextView txtSpecialty;
            CircleImageView profileImageView;
            MaterialRippleLayout rowRipple;
        }

        public List<Centromedico> visibleList;
        public Context context;
        ArrayList<Centromedico> fullList;

        private MyAppAdapter(final List<Centromedico> apps, final Context context) {
            // visibleList is the caller's list itself, so filter() also changes the activity's
            // centroList.
            visibleList = apps;
            this.context = context;
            // fullList is a separate copy, so clearing visibleList in filter leaves the source
            // rows intact.
            fullList = new ArrayList<Centromedico>();
            fullList.addAll(visibleList);
        }

        @Override
        public int getCount() {
            return visibleList.size();
        }

        @Override
        public Object getItem(final int position) {
            // Returns the position, not the item; callers use visibleList for the data.
            return position;
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {

            View rowView = convertView;

            ViewHolder viewHolder;

            if (rowView == null) {
                LayoutInflater inflater = getLayoutInflater();
                // Inflated with a null parent, so layout parameters on the layout's root are not
                // applied from the ListView.
                rowView = inflater.inflate(R.layout.list_item_doctor, null);

                viewHolder = new ViewHolder();
                viewHolder.profileImageView = (CircleImageView) rowView.findViewById(R.id.cellProfileImageView);
                viewHolder.txtName = (TextView) rowView.findViewById(R.id.cellTxtName);
                viewHolder.txtSpecialty = (TextView) rowView.findViewById(R.id.cellTxtSpecialty);
                viewHolder.rowRipple = (MaterialRippleLayout) rowView.findViewById(R.id.rowRipple);
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Every bind sets the name, specialty and image, since a recycled row still holds the
            // previous centre's content.
            viewHolder.txtName.setText(visibleList.get(position).getNames() + " " + visibleList.get(position).getLast_name());
            viewHolder.txtSpecialty.setText(visibleList.get(position).getSpecialty_name());
            // A non-empty picture is loaded by Picasso; otherwise the default image replaces
            // whatever a recycled row showed.
            if (visibleList.get(position).getProfile_picture().compareTo("") != 0) {
                Picasso.with(context).load(visibleList.get(position).getProfile_picture()).into(viewHolder.profileImageView);
            } else {
                viewHolder.profileImageView.setImageBitmap(null);
                viewHolder.profileImageView.setImageResource(R.drawable.default_user);
            }

            // A new listener on each bind captures this position. It reads visibleList at click
            // time, so the position refers to the rows currently visible.
            viewHolder.rowRipple.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Intent profileIntent = new Intent(CentrosMedicosListActivity.this, CentroMedicoProfileActivity.class);
                    profileIntent.putExtra("id", visibleList.get(position).getId());
                    profileIntent.putExtra("title", title_single);
                    startActivity(profileIntent);
                }
            });

            return rowView;
        }

        /**
         * Rebuilds visibleList from fullList in fullList's order, keeping a centre when the query
         * occurs in its last name or, failing that, in its names, both lowercased in the default
         * locale. Example: "Lo" becomes "lo"; "Ana Lopez" matches on the last name, "Lorena Diaz"
         * matches on the names, and "Ana Diaz" is dropped. The else-if adds a centre at most once
         * even when both parts match.
         */
        public void filter(final String charText) {
            final String lowerCaseText = charText.toLowerCase(Locale.getDefault());
            visibleList.clear();
            if (lowerCaseText.length() == 0) {
                visibleList.addAll(fullList);
            } else {
                for (final Centromedico centro : fullList) {
                    if (lowerCaseText.length() != 0 && centro.getLast_name().toLowerCase(Locale.getDefault()).contains(lowerCaseText)) {
                        visibleList.add(centro);
                    } else if (lowerCaseText.length() != 0 && centro.getNames().toLowerCase(Locale.getDefault()).contains(lowerCaseText)) {
                        visibleList.add(centro);
                    }
                }
            }
            // Makes the ListView ask getCount and getView again for the new visibleList.
            notifyDataSetChanged();
        }
    }
}
