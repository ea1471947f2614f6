/*
 * Full-screen photo viewer: onCreate reads a Photo list and a start index from the launching
 * Intent, hands the list to an inner PagerAdapter that makes one ImageView a page and fills it
 * through Picasso, and keeps the window title on the shown photo's name through a page-change
 * listener. The adapter and the listener both read the data field, so it has to be set before
 * setAdapter.
 */
package info.androidhive.doctorec;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import info.androidhive.doctorec.entities.Photo;

import java.util.ArrayList;

/**
 * Pages through the "data" photos, starting at "pos"; the title is the current photo's name.
 */
public class DoctorPhotoDetailActivity extends AppCompatActivity {

    ArrayList<Photo> data;
    ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_photo_detail);

        data = getIntent().getParcelableArrayListExtra("data");
        // Defaults to 0, so an Intent without "pos" opens the first photo.
        int pos = getIntent().getIntExtra("pos", 0);

        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(new PhotosPagerAdapter());
        mViewPager.setCurrentItem(pos);
        // Set by hand because the listener is attached only afterwards, so the jump to pos never
        // reaches it.
        setTitle(data.get(pos).getName());

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTitle(data.get(position).getName());
            }
        });
    }

    public class PhotosPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is the ImageView itself, so the key from instantiateItem is compared by
            // identity.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(DoctorPhotoDetailActivity.this);
            Picasso.with(DoctorPhotoDetailActivity.this).load(data.get(position).getUrl()).into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view that instantiateItem added for this page.
            container.removeView((View) object);
        }
    }
}
