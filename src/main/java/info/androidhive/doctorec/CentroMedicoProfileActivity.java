/*
 * Shows the profile of one medical centre. The centre id and the screen title come from the
 * launching intent, and the record is fetched over HTTP. Each reply is saved in the default shared
 * preferences, so a later failed request can fall back to the saved copy. Parsed values go into
 * the activity's fields, which drive the header views, the social buttons and a three-tab pager
 * whose fragments are built from those same fields. The order matters: fillList assigns the fields
 * before it sets the pager adapter, and the social buttons start hidden and only appear for
 * non-empty links.
 */
package info.androidhive.doctorec;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import info.androidhive.doctorec.helpers.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CentroMedicoProfileActivity extends AppCompatActivity {

    /**
     * Id of the centre to load, taken from the "id" extra; it stays null when the intent carries
     * no extras.
     */
    String id;
    /**
     * These fields are written by fillList and read later by SectionPagerAdapter.getItem, so each
     * tab shows whatever values were last parsed when its fragment was created.
     */
    String names, last_name;
    String phone1, phone2, phone3;
    String email1, email2, email3;
    String address1, address2, address3;
    String address1_lat, address1_lon, address2_lat, address2_lon, address3_lat, address3_lon;
    String photo1, photo2, photo3, photo4, photo5, photo6, photo7, photo8, photo9;
    String description;
    String specialty_name;

    TextView txtName;
    TextView txtSpecialtyName;
    ImageButton btnFacebook;
    ImageButton btnInstagram;
    ImageButton btnYoutube;
    ImageButton btnTwitter;

    TabLayout tabLayout;
    private ViewPager viewPager;
    CircleImageView profileImageView;

    /**
     * Default preferences hold one saved reply per centre id; updater is only assigned inside the
     * success callback.
     */
    SharedPreferences myprefs;
    SharedPreferences.Editor updater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_profile);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            id = extras.getString("id");
            String title = extras.getString("title");
            setTitle(title);
        }

        tabLayout = (TabLayout) findViewById(R.id.tabsTips);
        viewPager = (ViewPager) findViewById(R.id.viewpagerTips);

        txtName = (TextView) findViewById(R.id.txtName);
        txtSpecialtyName = (TextView) findViewById(R.id.txtSpecialtyName);
        profileImageView = (CircleImageView) findViewById(R.id.profileImageView);
        btnFacebook = (ImageButton) findViewById(R.id.btnFacebook);
        btnInstagram = (ImageButton) findViewById(R.id.btnInstagram);
        btnYoutube = (ImageButton) findViewById(R.id.btnYoutube);
        btnTwitter = (ImageButton) findViewById(R.id.btnTwitter);

        // Hidden up front so a centre without a given link never shows its button; fillList only
        // ever makes these visible.
        btnFacebook.setVisibility(View.GONE);
        btnInstagram.setVisibility(View.GONE);
        btnYoutube.setVisibility(View.GONE);
        btnTwitter.setVisibility(View.GONE);

        myprefs = PreferenceManager.getDefaultSharedPreferences(this);

        // With no extras, id is null and string concatenation sends the request as "?id=null".
        getData(id);


    }

    /**
     * Loads the centre asynchronously; both callbacks end in fillList or an error toast. The cache
     * key is the activity's local class name plus "_id_" plus the id, e.g. "<local class
     * name>_id_7" for id 7, so each centre keeps its own saved reply.
     */
    public void getData(final String _id) {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        // params stays empty; the id is appended to the query string as-is.
        client.get(getString(R.string.config_url) + getString(R.string.config_action_getcentromedicobyid) + "?id=" + _id, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final String res) {

                // The raw reply is saved before parsing, so even a reply that fillList can't read
                // replaces the previously cached copy.
                updater = myprefs.edit();
                updater.putString(getLocalClassName() + "_id_" + _id, res);
                // commit writes synchronously, so the cache is already updated when the views are
                // filled.
                updater.commit();

                fillList(res);

            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers, final String res, final Throwable t) {

                // The literal "null" is the absence marker because it is the default for a missing
                // key; a saved reply whose text is exactly "null" is therefore treated as absent
                // too.
                String storedJsonData = myprefs.getString(getLocalClassName() + "_id_" + _id, "null");
                if (storedJsonData.compareTo("null") != 0) {
                    fillList(storedJsonData);
                } else {
                    Toast.makeText(CentroMedicoProfileActivity.this, getString(R.string.error_no_internet), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Parses a reply shaped like {"data":[{...}]} into the fields and views. Every element
     * overwrites the same fields, so with several elements the last one is what the header and
     * tabs show, and the pager adapter is set again once per element.
     */
    public void fillList(String data) {

        try {

            JSONObject jsonobject = new JSONObject(data);
            // getJSONArray throws a JSONException when "data" is missing or not an array, so such
            // a reply is reported like any unreadable one.
            JSONArray jDoctors = jsonobject.getJSONArray("data");

            // finish() does not end this method; with an empty array the loop below runs zero
            // times, so no view or field is touched.
            if (jDoctors.length() == 0) {
                Toast.makeText(CentroMedicoProfileActivity.this, getString(R.string.message_no_doctor_info), Toast.LENGTH_SHORT).show();
                finish();
            }

            for (int i = 0; i < jDoctors.length(); i++) {
                JSONObject jUser = jDoctors.getJSONObject(i);

                // optString gives "" for a missing key and the text "null" for a JSON null; both
                // forms go through Utils.fixStringData.
                String profile_picture = Utils.fixStringData(jUser.optString("profile_picture").toString());

                names = Utils.fixStringData(jUser.optString("names").toString());
                last_name = Utils.fixStringData(jUser.optString("last_name").toString());
                specialty_name = Utils.fixStringData(jUser.optString("specialty_name").toString());
                // These link locals are captured by the click listeners below, so each listener
                // opens the link read in the same iteration.
                String facebook = Utils.fixStringData(jUser.optString("facebook").toString());
                String instagram = Utils.fixStringData(jUser.optString("instagram").toString());
                String youtube = Utils.fixStringData(jUser.optString("youtube").toString());
                String twitter = Utils.fixStringData(jUser.optString("twitter").toString());
                description = Utils.fixStringData(jUser.optString("description").toString());

                phone1 = Utils.fixStringData(jUser.optString("phone1").toString());
                phone2 = Utils.fixStringData(jUser.optString("phone2").toString());
                phone3 = Utils.fixStringData(jUser.optString("phone3").toString());

                address1 = Utils.fixStringData(jUser.optString("address1").toString());
                address1_lat = Utils.fixStringData(jUser.optString("address1_lat").toString());
                address1_lon = Utils.fixStringData(jUser.optString("address1_lon").toString());
                address2 = Utils.fixStringData(jUser.optString("address2").toString());
                address2_lat = Utils.fixStringData(jUser.optString("address2_lat").toString());
                address2_lon = Utils.fixStringData(jUser.optString("address2_lon").toString());
                address3 = Utils.fixStringData(jUser.optString("address3").toString());
                address3_lat = Utils.fixStringData(jUser.optString("address3_lat").toString());
                address3_lon = Utils.fixStringData(jUser.optString("address3_lon").toString());

                email1 = Utils.fixStringData(jUser.optString("email1").toString());
                email2 = Utils.fixStringData(jUser.optString("email2").toString());
                email3 = Utils.fixStringData(jUser.optString("email3").toString());

                photo1 = Utils.fixStringData(jUser.optString("photo1").toString());
                photo2 = Utils.fixStringData(jUser.optString("photo2").toString());
                photo3 = Utils.fixStringData(jUser.optString("photo3").toString());
                photo4 = Utils.fixStringData(jUser.optString("photo4").toString());
                photo5 = Utils.fixStringData(jUser.optString("photo5").toString());
                photo6 = Utils.fixStringData(jUser.optString("photo6").toString());
                photo7 = Utils.fixStringData(jUser.optString("photo7").toString());
                photo8 = Utils.fixStringData(jUser.optString("photo8").toString());
                photo9 = Utils.fixStringData(jUser.optString("photo9").toString());

                // Both parts are joined with a space, so an empty last name leaves a trailing
                // space.
                txtName.setText(names + " " + last_name);
                txtSpecialtyName.setText(specialty_name);

                // This compares references, not contents; Utils.fixStringData returns the literal ""
                // for every empty value, so no empty URL reaches Picasso.
                if (profile_picture != "") {
                    Picasso.with(CentroMedicoProfileActivity.this).load(profile_picture).into(profileImageView);
                } else {
                    profileImageView.setImageBitmap(null);
                    profileImageView.setImageResource(R.drawable.default_user);
                }

                // The "--" suffix shows where the value ends in the log output.
                Log.d("APP", "facebook:" + facebook + "--");
                // Buttons are only made visible here, never hidden again. With several elements, a
                // button shown for an earlier one stays shown even if a later one has no link.
                if (facebook.compareTo("") != 0) {
                    btnFacebook.setVisibility(View.VISIBLE);
                    btnFacebook.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openLink(facebook);
                        }
                    });
                }

                if (instagram.compareTo("") != 0) {
                    btnInstagram.setVisibility(View.VISIBLE);
                    btnInstagram.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openLink(instagram);
                        }
                    });
                }

                if (youtube.compareTo("") != 0) {
                    btnYoutube.setVisibility(View.VISIBLE);
                    btnYoutube.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openLink(youtube);
                        }
                    });
                }

                if (twitter.compareTo("") != 0) {
                    btnTwitter.setVisibility(View.VISIBLE);
                    btnTwitter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openLink(twitter);
                        }
                    });
                }

                // getItem reads the fields when it creates a page, so they must all be assigned
                // before this adapter is set.
                viewPager.setAdapter(new SectionPagerAdapter(getSupportFragmentManager()));
                tabLayout.setupWithViewPager(viewPager);

            }

        } catch (JSONException e) {
            // The raw text is logged so an unreadable reply, including a cached one, can be
            // inspected; the views keep whatever they showed before.
            Log.d("APP", data);
            e.printStackTrace();
            Toast.makeText(CentroMedicoProfileActivity.this, getString(R.string.error_read_json), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Provides three pages over the activity's fields. Each getItem call copies the current field
     * values into a new fragment's arguments, so a page reflects the values present at the moment
     * it was created.
     */
    public class SectionPagerAdapter extends FragmentPagerAdapter {

        public SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            // Position 0 gets the description, 1 the names, specialty, phones, e-mails and
            // addresses with coordinates, and any other position the nine photo values.
            if (position == 0) {
                fragment = new DoctorInfoFragment();
                Bundle data = new Bundle();
                data.putString("Description", description);
                fragment.setArguments(data);
            } else if (position == 1) {
                fragment = new DoctorContactFragment();
                Bundle data = new Bundle();
                data.putString("Names", names);
                data.putString("LastName", last_name);
                data.putString("Specialty_Name", specialty_name);
                data.putString("Phone1", phone1);
                data.putString("Phone2", phone2);
                data.putString("Phone3", phone3);
                data.putString("Email1", email1);
                data.putString("Email2", email2);
                data.putString("Email3", email3);
                data.putString("Address1", address1);
                data.putString("Address1_lat", address1_lat);
                data.putString("Address1_lon", address1_lon);
                data.putString("Address2", address2);
                data.putString("Address2_lat", address2_lat);
                data.putString("Address2_lon", address2_lon);
                data.putString("Address3", address3);
                data.putString("Address3_lat", address3_lat);
                data.putString("Address3_lon", address3_lon);
                fragment.setArguments(data);
            } else {
                fragment = new DoctorPhotosFragment();
                Bundle data = new Bundle();
                data.putString("Photo1", photo1);
                data.putString("Photo2", photo2);
                data.putString("Photo3", photo3);
                data.putString("Photo4", photo4);
                data.putString("Photo5", photo5);
                data.putString("Photo6", photo6);
                data.putString("Photo7", photo7);
                data.putString("Photo8", photo8);
                data.putString("Photo9", photo9);
                fragment.setArguments(data);
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Must stay in step with the getItem branches and the titles below; any position from
            // 2 upward falls into the photo branch.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(final int position) {

            String pageTitle = "";
            // Titles are fixed Spanish strings; an unexpected position falls back to the first
            // tab's title.
            switch (position) {
                case 0:
                    pageTitle = "Informacion";
                    break;

                case 1:
                    pageTitle = "Contactos";
                    break;

                case 2:
                    pageTitle = "Fotos";
                    break;

                default:
                    pageTitle = "Informacion";
                    break;
            }

            return pageTitle;
        }
    }

    /**
     * The link is parsed as given; when no activity handles it, as for a value without a scheme, a
     * toast says the link can't be opened.
     */
    public void openLink(final String link) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        try {
            startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(CentroMedicoProfileActivity.this, getString(R.string.error_open_link), Toast.LENGTH_SHORT).show();
        }
    }
}
