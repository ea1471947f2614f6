/*
 * Shows up to nine doctor photos from the argument Bundle in a three-column grid. onCreateView
 * rebuilds the Photo list from the keys Photo1 to Photo9, hands it to a GalleryAdapter and
 * attaches a touch listener. Tapping a cell starts DoctorPhotoDetailActivity with the whole list
 * and the tapped index. One list object backs both the adapter and that intent, so a grid position
 * is also the photo's index in the list.
 */
package info.androidhive.doctorec;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import info.androidhive.doctorec.adapters.GalleryAdapter;
import info.androidhive.doctorec.adapters.RecyclerItemClickListener;
import info.androidhive.doctorec.entities.Photo;

import java.util.ArrayList;

public class DoctorPhotosFragment extends Fragment {
    /**
     * Only newInstance and onCreate use these keys; the photo keys are read separately in
     * onCreateView.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    RecyclerView mRecyclerView;
    GalleryAdapter mAdapter;
    View view;

    String photo1, photo2, photo3, photo4, photo5, photo6, photo7, photo8, photo9;
    /**
     * Filled in onCreateView and shared by the adapter and the click listener.
     */
    ArrayList<Photo> data = new ArrayList<>();
    private OnFragmentInteractionListener mListener;

    public DoctorPhotosFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DoctorPhotosFragment.
     */
    public static DoctorPhotosFragment newInstance(String param1, String param2) {
        DoctorPhotosFragment fragment = new DoctorPhotosFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_doctor_photos, container, false);
        // A fresh list on each view creation keeps a recreated view from adding the same photos a
        // second time.
        data = new ArrayList<>();

        // Without arguments, no layout manager, adapter or click listener is set, so the grid
        // stays empty.
        if (getArguments() != null) {
            photo1 = getArguments().getString("Photo1", "");
            photo2 = getArguments().getString("Photo2", "");
            photo3 = getArguments().getString("Photo3", "");
            photo4 = getArguments().getString("Photo4", "");
            photo5 = getArguments().getString("Photo5", "");
            photo6 = getArguments().getString("Photo6", "");
            photo7 = getArguments().getString("Photo7", "");
            photo8 = getArguments().getString("Photo8", "");
            photo9 = getArguments().getString("Photo9", "");

            // A missing Photo1 to Photo9 key reads as empty, as when the fragment comes from
            // newInstance. Empty values are skipped, so the photos keep their order but gaps close
            // up.
            if (photo1.compareTo("") != 0) {
                // Every entry gets the same name, "Foto", and only the URL differs. Example:
                // Photo1="a.jpg", Photo2="", Photo3="c.jpg" gives two entries, at positions 0 and
                // 1.
                Photo imageModel = new Photo();
                imageModel.setName("Foto");
                imageModel.setUrl(photo1);
                data.add(imageModel);
            }
            if (photo2.compareTo("") != 0) {
                Photo imageModel = new Photo();
                imageModel.setName("Foto");
                imageModel.setUrl(photo2);
                data.add(imageModel);
            }
            if (photo3.compareTo("") != 0) {
                Photo imageModel = new Photo();
                imageModel.setName("Foto");
                imageModel.setUrl(photo3);
                data.add(imageModel);
            }
            if (photo4.compareTo("") != 0) {
                Photo imageModel = new Photo();
                imageModel.setName("Foto");
                imageModel.setUrl(photo4);
                data.add(imageModel);
            }
            if (photo5.compareTo("") != 0) {
                Photo imageModel = new Photo();
                imageModel.setName("Foto");
                imageModel.setUrl(photo5);
                data.add(imageModel);
            }
            if (photo6.compareTo("") != 0) {
                Photo imageModel = new Photo();
                imageModel.setName("Foto");
                imageModel.setUrl(photo6);
                data.add(imageModel);
            }
            if (photo7.compareTo("") != 0) {
                Photo imageModel = new Photo();
                imageModel.setName("Foto");
                imageModel.setUrl(photo7);
                data.add(imageModel);
            }
            if (photo8.compareTo("") != 0) {
                Photo imageModel = new Photo();
                imageModel.setName("Foto");
                imageModel.setUrl(photo8);
                data.add(imageModel);
            }
            if (photo9.compareTo("") != 0) {
                Photo imageModel = new Photo();
                imageModel.setName("Foto");
                imageModel.setUrl(photo9);
                data.add(imageModel);
            }

            mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
            // Three columns, so nine photos fill three rows.
            mRecyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), 3));
            // Tells RecyclerView that its own size does not change with the adapter's contents,
            // which lets it skip resizing itself when items change.
            mRecyclerView.setHasFixedSize(true);

            mAdapter = new GalleryAdapter(view.getContext(), data);
            mRecyclerView.setAdapter(mAdapter);

            // RecyclerItemClickListener turns touches into onItemClick calls carrying the adapter
            // position.
            mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(view.getContext(), new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Here view is the listener's parameter, the tapped item, which hides the
                    // field of the same name; its Context starts the activity.
                    Intent intent = new Intent(view.getContext(), DoctorPhotoDetailActivity.class);
                    // putParcelableArrayListExtra requires Photo to be Parcelable. The detail
                    // screen gets the full list plus the tapped index under "pos".
                    intent.putParcelableArrayListExtra("data", data);
                    intent.putExtra("pos", position);
                    startActivity(intent);
                }
            }));
        }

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
