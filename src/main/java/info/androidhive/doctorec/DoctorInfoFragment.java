/*
 * Inflates the info tab's layout and, only when the fragment was given an arguments Bundle, copies
 * that Bundle's "Description" string into the description text view.
 */
package info.androidhive.doctorec;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The info tab: shows the "Description" argument.
 */
public class DoctorInfoFragment extends Fragment {

    /**
     * Fragments are recreated by the framework through this no-argument constructor, so data must
     * come in through arguments.
     */
    public DoctorInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_doctor_info, container, false);

        // Without arguments the layout's own text stays; a Bundle lacking the key yields null,
        // which the TextView shows as empty.
        if (getArguments() != null) {
            TextView txtDescription = (TextView) view.findViewById(R.id.txtDescription);
            txtDescription.setText(getArguments().getString("Description"));
        }

        return view;
    }
}
