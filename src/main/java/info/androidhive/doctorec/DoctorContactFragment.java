/*
 * Shows a doctor's phones, emails and addresses from the fragment's argument Bundle, with up to
 * three tappable rows of each kind. onCreateView inflates the layout, hides every row and the
 * three section icons, then shows only the rows whose argument is non-empty and gives each one a
 * click listener. Phone rows open the dialer. Email rows start a send intent. Address rows start
 * DoctorLocationActivity with the coordinates and the doctor's name, but only when both
 * coordinates were supplied. The fields filled in onCreateView are the state those listeners read
 * later, when a row is tapped.
 */
package info.androidhive.doctorec;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;

/**
 * What is displayed depends on these argument keys: Names, LastName, Specialty_Name, Phone1 to
 * Phone3, Email1 to Email3, Address1 to Address3 and each address's _lat and _lon pair.
 */
public class DoctorContactFragment extends Fragment {
    /**
     * Only newInstance and onCreate use these keys; onCreateView reads a different set of keys
     * from the same Bundle.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    View view;
    /**
     * Each phone row has two text views. The part of the phone value before a bar goes to the
     * first and the part after it to the second; only the first is dialed.
     */
    TextView telefono1_texto1, telefono1_texto2, telefono2_texto1, telefono2_texto2, telefono3_texto1, telefono3_texto2;
    TextView email1_texto, email2_texto, email3_texto, address1_texto, address2_texto, address3_texto;
    /**
     * These ripple containers are the tappable rows, and their visibility decides whether a
     * contact entry appears at all.
     */
    MaterialRippleLayout telefono1, telefono2, telefono3, email1, email2, email3, address1, address2, address3;
    ImageView address_icon, email_icon, phone_icon;

    /**
     * Kept so the address listeners can pass them on to the map screen.
     */
    String _name, _last_name, _specialty_name;
    /**
     * Coordinates stay strings here; DoctorLocationActivity parses them with Double.parseDouble
     * once its map is ready.
     */
    String _phone1, _phone2, _phone3, _email1, _email2, _email3, _address1, _address1_lat, _address1_lon, _address2, _address2_lat, _address2_lon, _address3, _address3_lat, _address3_lon;
    private OnFragmentInteractionListener mListener;

    public DoctorContactFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DoctorContactFragment.
     */
    public static DoctorContactFragment newInstance(String param1, String param2) {
        // Only param1 and param2 are stored. A fragment made this way needs the contact keys added
        // to its arguments before any row can appear.
        DoctorContactFragment fragment = new DoctorContactFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null when no Bundle was ever set, and then both fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.fragment_doctor_contact, container, false);

        // fragment_doctor_contact must define every id looked up here, because each view is used
        // below without a null check.
        telefono1_texto1 = (TextView) view.findViewById(R.id.telefono1_texto1);
        telefono1_texto2 = (TextView) view.findViewById(R.id.telefono1_texto2);
        telefono2_texto1 = (TextView) view.findViewById(R.id.telefono2_texto1);
        telefono2_texto2 = (TextView) view.findViewById(R.id.telefono2_texto2);
        telefono3_texto1 = (TextView) view.findViewById(R.id.telefono3_texto1);
        telefono3_texto2 = (TextView) view.findViewById(R.id.telefono3_texto2);
        email1_texto = (TextView) view.findViewById(R.id.email1_texto);
        email2_texto = (TextView) view.findViewById(R.id.email2_texto);
        email3_texto = (TextView) view.findViewById(R.id.email3_texto);
        address1_texto = (TextView) view.findViewById(R.id.address1_texto);
        address2_texto = (TextView) view.findViewById(R.id.address2_texto);
        address3_texto = (TextView) view.findViewById(R.id.address3_texto);
        telefono1 = (MaterialRippleLayout) view.findViewById(R.id.telefono1);
        telefono2 = (MaterialRippleLayout) view.findViewById(R.id.telefono2);
        telefono3 = (MaterialRippleLayout) view.findViewById(R.id.telefono3);
        email1 = (MaterialRippleLayout) view.findViewById(R.id.email1);
        email2 = (MaterialRippleLayout) view.findViewById(R.id.email2);
        email3 = (MaterialRippleLayout) view.findViewById(R.id.email3);
        address1 = (MaterialRippleLayout) view.findViewById(R.id.address1);
        address2 = (MaterialRippleLayout) view.findViewById(R.id.address2);
        address3 = (MaterialRippleLayout) view.findViewById(R.id.address3);
        address_icon = (ImageView) view.findViewById(R.id.address_icon);
        email_icon = (ImageView) view.findViewById(R.id.email_icon);
        phone_icon = (ImageView) view.findViewById(R.id.phone_icon);

        // Each new view starts with every row hidden, so only the checks below decide what shows,
        // whatever visibility the layout itself declares.
        telefono1.setVisibility(View.GONE);
        telefono2.setVisibility(View.GONE);
        telefono3.setVisibility(View.GONE);
        email1.setVisibility(View.GONE);
        email2.setVisibility(View.GONE);
        email3.setVisibility(View.GONE);
        address1.setVisibility(View.GONE);
        address2.setVisibility(View.GONE);
        address3.setVisibility(View.GONE);
        // The section icons are hidden as well. Any non-empty entry of their kind turns them back
        // on, so Phone2 alone still shows phone_icon.
        email_icon.setVisibility(View.GONE);
        phone_icon.setVisibility(View.GONE);
        address_icon.setVisibility(View.GONE);

        // With no arguments, every row and icon stays hidden and no listener is attached.
        if (getArguments() != null) {
            // These have no default, so they may be null. They are only forwarded as intent extras
            // for the marker title and snippet.
            _name = getArguments().getString("Names");
            _last_name = getArguments().getString("LastName");
            _specialty_name = getArguments().getString("Specialty_Name");

            // The "" default, rather than null, lets the compareTo checks below run without a null
            // check.
            _phone1 = getArguments().getString("Phone1", "");
            _phone2 = getArguments().getString("Phone2", "");
            _phone3 = getArguments().getString("Phone3", "");
            _email1 = getArguments().getString("Email1", "");
            _email2 = getArguments().getString("Email2", "");
            _email3 = getArguments().getString("Email3", "");
            _address1 = getArguments().getString("Address1", "");
            _address1_lat = getArguments().getString("Address1_lat", "");
            _address1_lon = getArguments().getString("Address1_lon", "");
            _address2 = getArguments().getString("Address2", "");
            _address2_lat = getArguments().getString("Address2_lat", "");
            _address2_lon = getArguments().getString("Address2_lon", "");
            _address3 = getArguments().getString("Address3", "");
            _address3_lat = getArguments().getString("Address3_lat", "");
            _address3_lon = getArguments().getString("Address3_lon", "");

            // A missing Phone, Email or Address key reads as empty, as when the fragment comes from
            // newInstance. An empty string keeps the row hidden.
            if (_phone1.compareTo("") != 0) {
                // Example: "022345678|Office" splits into "022345678" for texto1 and "Office" for
                // texto2. The bar is escaped because split takes a regular expression.
                if (_phone1.indexOf("|") > -1) {
                    String[] tel_parts = _phone1.split("\\|");
                    telefono1_texto1.setText(tel_parts[0]);
                    telefono1_texto2.setText(tel_parts[1]);
                } else {
                    // Without a bar, the whole value goes into texto1, and texto2 keeps whatever
                    // text the layout gave it.
                    telefono1_texto1.setText(_phone1);
                }
                telefono1.setVisibility(View.VISIBLE);
                phone_icon.setVisibility(View.VISIBLE);
                // The listener reads texto1 at tap time, so it dials only the part before the bar.
                telefono1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call, so no call permission is needed.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + telefono1_texto1.getText()));
                        startActivity(callIntent);
                    }
                });
            }
            // Same handling as Phone1, for the second row.
            if (_phone2.compareTo("") != 0) {
                if (_phone2.indexOf("|") > -1) {
                    String[] tel_parts = _phone2.split("\\|");
                    telefono2_texto1.setText(tel_parts[0]);
                    telefono2_texto2.setText(tel_parts[1]);
                } else {
                    telefono2_texto1.setText(_phone2);
                }
                telefono2.setVisibility(View.VISIBLE);
                phone_icon.setVisibility(View.VISIBLE);
                telefono2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + telefono2_texto1.getText()));
                        startActivity(callIntent);
                    }
                });
            }
            // Same handling as Phone1, for the third row.
            if (_phone3.compareTo("") != 0) {
                if (_phone3.indexOf("|") > -1) {
                    String[] tel_parts = _phone3.split("\\|");
                    telefono3_texto1.setText(tel_parts[0]);
                    telefono3_texto2.setText(tel_parts[1]);
                } else {
                    telefono3_texto1.setText(_phone3);
                }
                telefono3.setVisibility(View.VISIBLE);
                phone_icon.setVisibility(View.VISIBLE);
                telefono3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + telefono3_texto1.getText()));
                        startActivity(callIntent);
                    }
                });
            }
            // An address row shows its text whether or not coordinates exist; the coordinates are
            // checked only on tap.
            if (_address1.compareTo("") != 0) {
                address1_texto.setText(_address1);
                address1.setVisibility(View.VISIBLE);
                address_icon.setVisibility(View.VISIBLE);
                address1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping an address opens the map only when both coordinates are
                        // non-empty; otherwise the tap does nothing.
                        if (_address1_lat.compareTo("") != 0 && _address1_lon.compareTo("") != 0) {
                            // inflater is the onCreateView parameter captured by this listener,
                            // and its Context is the one used to start the map screen.
                            Intent intent = new Intent(inflater.getContext(), DoctorLocationActivity.class);
                            // These extra keys must match what DoctorLocationActivity reads: Lat,
                            // Lon, Names, LastName and Specialty_Name.
                            intent.putExtra("Lat", _address1_lat);
                            intent.putExtra("Lon", _address1_lon);
                            intent.putExtra("Names", _name);
                            intent.putExtra("LastName", _last_name);
                            intent.putExtra("Specialty_Name", _specialty_name);
                            inflater.getContext().startActivity(intent);
                        }

                    }
                });
            }
            // Same flow as Address1, using the second coordinate pair.
            if (_address2.compareTo("") != 0) {
                address2_texto.setText(_address2);
                address2.setVisibility(View.VISIBLE);
                address_icon.setVisibility(View.VISIBLE);
                address2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (_address2_lat.compareTo("") != 0 && _address2_lon.compareTo("") != 0) {
                            Intent intent = new Intent(inflater.getContext(), DoctorLocationActivity.class);
                            intent.putExtra("Lat", _address2_lat);
                            intent.putExtra("Lon", _address2_lon);
                            intent.putExtra("Names", _name);
                            intent.putExtra("LastName", _last_name);
                            intent.putExtra("Specialty_Name", _specialty_name);
                            inflater.getContext().startActivity(intent);
                        }
                    }
                });
            }
            // Same flow as Address1, using the third coordinate pair.
            if (_address3.compareTo("") != 0) {
                address3_texto.setText(_address3);
                address3.setVisibility(View.VISIBLE);
                address_icon.setVisibility(View.VISIBLE);
                address3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (_address3_lat.compareTo("") != 0 && _address3_lon.compareTo("") != 0) {
                            Intent intent = new Intent(inflater.getContext(), DoctorLocationActivity.class);
                            intent.putExtra("Lat", _address3_lat);
                            intent.putExtra("Lon", _address3_lon);
                            intent.putExtra("Names", _name);
                            intent.putExtra("LastName", _last_name);
                            intent.putExtra("Specialty_Name", _specialty_name);
                            inflater.getContext().startActivity(intent);
                        }
                    }
                });
            }
            // An email row shows the address, and tapping it starts a send intent addressed to it.
            if (_email1.compareTo("") != 0) {
                email1_texto.setText(_email1);
                email1.setVisibility(View.VISIBLE);
                email_icon.setVisibility(View.VISIBLE);
                email1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Abrir formulario de mail
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setData(Uri.parse("mailto:"));
                        // EXTRA_EMAIL takes an array of recipients, so the single address is
                        // wrapped in a one-element array.
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{_email1});
                        // The intent is matched by this MIME type, so apps that accept text/plain
                        // sends are offered to handle it.
                        emailIntent.setType("text/plain");
                        startActivity(emailIntent);
                    }
                });
            }
            // Same handling as Email1, for the second address.
            if (_email2.compareTo("") != 0) {
                email2_texto.setText(_email2);
                email2.setVisibility(View.VISIBLE);
                email_icon.setVisibility(View.VISIBLE);
                email2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Abrir formulario de mail
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setData(Uri.parse("mailto:"));
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{_email2});
                        emailIntent.setType("text/plain");
                        startActivity(emailIntent);

                    }

                });
            }
            // Same handling as Email1, for the third address.
            if (_email3.compareTo("") != 0) {
                email3_texto.setText(_email3);
                email3.setVisibility(View.VISIBLE);
                email_icon.setVisibility(View.VISIBLE);
                email3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Abrir formulario de mail
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setData(Uri.parse("mailto:"));
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{_email3});
                        emailIntent.setType("text/plain");
                        startActivity(emailIntent);

                    }
                });
            }
        }


        // The same view is also kept in the view field.
        return view;
    }

    /**
     * Passes uri to the listener only if one is set. onDetach clears it to null, so calls after
     * detach do nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * A host activity implements this to receive the Uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
