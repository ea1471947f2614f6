/*
 * Adapter for the photos grid: onCreateViewHolder inflates one cell and keeps its ImageView in
 * MyItemHolder, and onBindViewHolder has Picasso load the photo's URL into that kept view. The
 * list is stored by reference, so the item count follows whatever the caller's list holds.
 */
package info.androidhive.doctorec.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import info.androidhive.doctorec.R;
import info.androidhive.doctorec.entities.Photo;

import java.util.ArrayList;

/**
 * The photo grid: one image a photo, loaded from its URL.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.MyItemHolder> {

    Context context;
    ArrayList<Photo> data;

    public GalleryAdapter(Context context, ArrayList<Photo> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public MyItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_photo, parent, false);
        return new MyItemHolder(v);
    }

    @Override
    public void onBindViewHolder(MyItemHolder holder, int position) {
        // Loads with the constructor's context, not the parent's, into the view cached by the
        // holder.
        Picasso.with(context).load(data.get(position).getUrl()).into(holder.mImg);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class MyItemHolder extends RecyclerView.ViewHolder {
        ImageView mImg;

        public MyItemHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so binding a recycled cell needs no further search.
            mImg = (ImageView) itemView.findViewById(R.id.photo);
        }
    }
}
