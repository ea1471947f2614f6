/*
 * Shows one doctor's profile, fetched by the id passed in the launching intent. onCreate binds the
 * views, hides the four social buttons and calls getData, which requests the doctor over HTTP. A
 * successful reply is cached in the default shared preferences under a key built from the activity
 * name and the id, and a failed request falls back to that cached text. Either way fillList parses
 * the JSON, fills the header, shows only the social buttons whose link is non-empty, and copies
 * the other fields into activity fields. SectionPagerAdapter later reads those fields to build
 * argument bundles for the three tab fragments, which is why fillList sets the adapter only after
 * they are filled.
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

public class DoctorProfileActivity extends AppCompatActivity {

    private ViewPager viewPager;
    TabLayout tabLayout;

    TextView txtName;
    TextView txtSpecialtyName;
    CircleImageView profileImageView;

    ImageButton btnFacebook;
    ImageButton btnInstagram;
    ImageButton btnYoutube;
    ImageButton btnTwitter;

    /**
     * Profile fields written by fillList and read by SectionPagerAdapter.getItem when a page is
     * built; they stay null until a reply has been parsed.
     */
    String names;
    String last_name;
    String specialty_name;
    String description;
    /**
     * Doctor id from the intent's "id" extra; it stays null when the intent has no extras, and
     * string concatenation then puts the text null into the request URL and the cache key.
     */
    String id;
    /**
     * Default shared preferences serve as a per-doctor cache of the last successful reply; updater
     * is taken from it again on each success.
     */
    SharedPreferences myprefs;
    SharedPreferences.Editor updater;

    /**
     * Three slots each for phones, addresses with their latitude and longitude, and emails, all
     * handed to the contact tab.
     */
    String phone1;
    String phone2;
    String phone3;
    String address1;
    String address1_lat;
    String address1_lon;
    String address2;
    String address2_lat;
    String address2_lon;
    String address3;
    String address3_lat;
    String address3_lon;
    String email1;
    String email2;
    String email3;

    /**
     * Nine photo slots, handed to the photos tab under the keys Photo1 to Photo9.
     */
    String photo1;
    String photo2;
    String photo3;
    String photo4;
    String photo5;
    String photo6;
    String photo7;
    String photo8;
    String photo9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_profile);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            id = extras.getString("id");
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

        // The buttons start hidden, and fillList reveals each one only when its link is non-empty,
        // so a doctor without links shows none.
        btnFacebook.setVisibility(View.GONE);
        btnInstagram.setVisibility(View.GONE);
        btnYoutube.setVisibility(View.GONE);
        btnTwitter.setVisibility(View.GONE);

        // myprefs must be set before getData, because both response callbacks read or write it.
        myprefs = PreferenceManager.getDefaultSharedPreferences(this);
        getData(id);
    }

    /**
     * Sends a GET to the configured base URL plus the get-doctor-by-id action with ?id= and the id
     * appended; the empty RequestParams adds nothing. The result arrives later through one of the
     * two callbacks, both of which end in fillList or a toast.
     */
    public void getData(final String id) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        client.get(getString(R.string.config_url) + getString(R.string.config_action_getdoctorbyid) + "?id=" + id, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {

                updater = myprefs.edit();
                // Key example: for id 42 the key is the local class name followed by _id_42, so
                // each doctor keeps its own cached reply, and every later success overwrites it.
                updater.putString(getLocalClassName() + "_id_" + id, res);
                // commit writes synchronously, so the reply is stored before it is parsed; a reply
                // that later fails to parse is still cached.
                updater.commit();

                fillList(res);
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                // The default text "null" means no cached reply. compareTo returns 0 only for that
                // exact text, so any other stored reply is passed to fillList, whatever it
                // contains.
                String storedJsonData = myprefs.getString(getLocalClassName() + "_id_" + id, "null");

                if (storedJsonData.compareTo("null") != 0) {
                    fillList(storedJsonData);
                } else {
                    // With no network and no cache, the views keep their layout defaults and the
                    // social buttons stay hidden.
                    Toast.makeText(DoctorProfileActivity.this, getString(R.string.error_no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Expects an object whose "data" array holds doctor objects. Each entry overwrites the same
     * fields, so with several entries the last one wins, and the pager adapter is set again on
     * every pass.
     */
    public void fillList(String data) {
        try {
            final JSONObject json = new JSONObject(data);

            // getJSONArray throws a JSONException when "data" is absent or not an array, so an
            // error reply gets the read-error toast.
            JSONArray jArray = json.getJSONArray("data");

            // finish() only schedules the close, so the method continues; the loop then runs zero
            // times and the header keeps its layout values.
            if (jArray.length() == 0) {
                Toast.makeText(this, getString(R.string.message_no_doctor_info), Toast.LENGTH_SHORT).show();
                finish();
            }

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject c = jArray.getJSONObject(i);

                // Storing each json item in variable
                String profile_picture = Utils.fixStringData(c.optString("profile_picture").toString());
                // optString gives an empty string for a missing key, and each value then goes
                // through Utils.fixStringData before it is stored.
                names = Utils.fixStringData(c.optString("names").toString());
                last_name = Utils.fixStringData(c.optString("last_name").toString());
                specialty_name = Utils.fixStringData(c.optString("specialty_name").toString());

                // The four links are final because the click listeners below capture them.
                final String facebook = Utils.fixStringData(c.optString("facebook").toString());
                final String instagram = Utils.fixStringData(c.optString("instagram").toString());
                final String youtube = Utils.fixStringData(c.optString("youtube").toString());
                final String twitter = Utils.fixStringData(c.optString("twitter").toString());

                description = Utils.fixStringData(c.optString("description").toString());

                phone1 = Utils.fixStringData(c.optString("phone1").toString());
                phone2 = Utils.fixStringData(c.optString("phone2").toString());
                phone3 = Utils.fixStringData(c.optString("phone3").toString());
                address1 = Utils.fixStringData(c.optString("address1").toString());
                address1_lat = Utils.fixStringData(c.optString("address1_lat").toString());
                address1_lon = Utils.fixStringData(c.optString("address1_lon").toString());
                address2 = Utils.fixStringData(c.optString("address2").toString());
                address2_lat = Utils.fixStringData(c.optString("address2_lat").toString());
                address2_lon = Utils.fixStringData(c.optString("address2_lon").toString());
                address3 = Utils.fixStringData(c.optString("address3").toString());
                address3_lat = Utils.fixStringData(c.optString("address3_lat").toString());
                address3_lon = Utils.fixStringData(c.optString("address3_lon").toString());
                email1 = Utils.fixStringData(c.optString("email1").toString());
                email2 = Utils.fixStringData(c.optString("email2").toString());
                email3 = Utils.fixStringData(c.optString("email3").toString());

                photo1 = Utils.fixStringData(c.optString("photo1").toString());
                photo2 = Utils.fixStringData(c.optString("photo2").toString());
                photo3 = Utils.fixStringData(c.optString("photo3").toString());
                photo4 = Utils.fixStringData(c.optString("photo4").toString());
                photo5 = Utils.fixStringData(c.optString("photo5").toString());
                photo6 = Utils.fixStringData(c.optString("photo6").toString());
                photo7 = Utils.fixStringData(c.optString("photo7").toString());
                photo8 = Utils.fixStringData(c.optString("photo8").toString());
                photo9 = Utils.fixStringData(c.optString("photo9").toString());

                // First and last name are joined with one space, so an entry with both names empty
                // shows a single space.
                txtName.setText(names + " " + last_name);
                txtSpecialtyName.setText(specialty_name);

                // This compares references, not content; Utils.fixStringData returns the literal ""
                // for every empty value, so no empty path reaches Picasso.
                if (profile_picture != "") {
                    Picasso.with(DoctorProfileActivity.this).load(profile_picture).into(profileImageView);
                } else {
                    // Without a picture, the placeholder drawable is shown instead.
                    profileImageView.setImageBitmap(null);
                    profileImageView.setImageResource(R.drawable.default_user);
                }

                // The "--" suffix makes an empty or space-only value visible in the log.
                Log.d("APP", "facebook:" + facebook + "--");

                // compareTo("") is 0 only for the empty string, so any non-empty text makes the
                // button visible, even text that is not a URL; openLink then reports a link that
                // no app can open.
                if (facebook.compareTo("") != 0) {
                    btnFacebook.setVisibility(View.VISIBLE);

                    // Setting the listener again on each pass leaves the button holding only the
                    // latest link.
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

                // Setting up tips adapter
                viewPager.setAdapter(new SectionPagerAdapter(getSupportFragmentManager()));
                // The tab titles come from SectionPagerAdapter.getPageTitle.
                tabLayout.setupWithViewPager(viewPager);
            }
        } catch (JSONException e) {
            // On a parse error the raw text is logged and a read-error toast is shown; any fields
            // and views already set earlier in the same pass keep their new values.
            Log.d("APP", data);
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.error_read_json), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when a page is first needed, so each fragment
     * receives the field values as they stand at that moment.
     */
    public class SectionPagerAdapter extends FragmentPagerAdapter {

        public SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Position 0 gets the description, 1 gets the contact fields, and any other position
            // gets the photos; with getCount at 3, that is only position 2.
            Fragment fragment = null;

            if (position == 0) {
                fragment = new DoctorInfoFragment();
                Bundle args = new Bundle();
                args.putString("Description", description);
                fragment.setArguments(args);
            } else if (position == 1) {
                fragment = new DoctorContactFragment();
                Bundle args = new Bundle();
                args.putString("Names", names);
                args.putString("LastName", last_name);
                args.putString("Specialty_Name", specialty_name);

                args.putString("Phone1", phone1);
                args.putString("Phone2", phone2);
                args.putString("Phone3", phone3);
                args.putString("Email1", email1);
                args.putString("Email2", email2);
                args.putString("Email3", email3);

                // Each address travels as three separate strings, text, lat and lon, in slots 1 to
                // 3, passed exactly as fillList stored them.
                args.putString("Address1", address1);
                args.putString("Address1_lat", address1_lat);
                args.putString("Address1_lon", address1_lon);
                args.putString("Address2", address2);
                args.putString("Address2_lat", address2_lat);
                args.putString("Address2_lon", address2_lon);
                args.putString("Address3", address3);
                args.putString("Address3_lat", address3_lat);
                args.putString("Address3_lon", address3_lon);
                fragment.setArguments(args);
            } else {
                fragment = new DoctorPhotosFragment();
                Bundle args = new Bundle();
                args.putString("Photo1", photo1);
                args.putString("Photo2", photo2);
                args.putString("Photo3", photo3);
                args.putString("Photo4", photo4);
                args.putString("Photo5", photo5);
                args.putString("Photo6", photo6);
                args.putString("Photo7", photo7);
                args.putString("Photo8", photo8);
                args.putString("Photo9", photo9);
                fragment.setArguments(args);
            }

            return fragment;
        }

        /**
         * Must stay in step with getItem and getPageTitle, which cover positions 0 to 2.
         */
        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The default only covers positions outside 0 to 2, which the pager does not request
            // while getCount returns 3.
            String title = "Informacion";

            switch (position) {
                case 0:
                    title = "Informacion";
                    break;
                case 1:
                    title = "Contactos";
                    break;
                case 2:
                    title = "Fotos";
                    break;
            }

            return title;
        }
    }

    /**
     * Opens the link with whatever app handles ACTION_VIEW. If the text has no usable scheme or no
     * app can handle it, a toast says the link can't be opened.
     */
    public void openLink(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            // startActivity throws ActivityNotFoundException when no app accepts the intent, and
            // only that exception is caught here.
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.error_open_link), Toast.LENGTH_SHORT).show();
        }
    }
}
