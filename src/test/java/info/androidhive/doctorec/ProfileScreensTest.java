/*
 * Robolectric tests for the doctor and centre profiles, their info, contact and photos tabs, the
 * map and the photo viewer, plus Utils.fixStringData. profile() starts a screen and waits until
 * either a name shows or a toast appears, so each test continues only after the backend answer was
 * handled. Tab fragments come from tab(...) and are read by view id; started(...) returns the
 * Intent the last tap produced, or null when it produced none. The offline test first loads three
 * profiles, then stops the stub server.
 */
package info.androidhive.doctorec;

import static info.androidhive.doctorec.Screens.start;
import static info.androidhive.doctorec.Screens.started;
import static info.androidhive.doctorec.Screens.tab;
import static info.androidhive.doctorec.Screens.tap;
import static info.androidhive.doctorec.Screens.text;
import static info.androidhive.doctorec.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import info.androidhive.doctorec.entities.Photo;
import info.androidhive.doctorec.helpers.Utils;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    @Rule
    public final ExternalResource backend = Screens.backend();

    /** A profile screen once its answer has arrived (or it has given up). */
    static <T extends Activity> T profile(Class<T> screen, String... extras) throws InterruptedException {
        // Extras are passed as key and value pairs, e.g. "id", "1".
        T activity = start(screen, extras);
        TextView name = activity.findViewById(R.id.txtName);
        // Either condition ends the wait: a filled name means the answer was shown, a toast means
        // an error, an empty answer or no connection, so each caller checks which happened.
        waitFor(() -> name.length() > 0 || ShadowToast.shownToastCount() > 0);
        return activity;
    }

    @Test
    public void doctorProfileShowsNameSpecialtyAndThreeTabs() throws Exception {
        // Profile "1" is Juan García, the same person as the first list row.
        DoctorProfileActivity screen = profile(DoctorProfileActivity.class, "id", "1");
        assertEquals("Juan García", text(screen.getWindow().getDecorView(), R.id.txtName));
        assertEquals("Cardiología", text(screen.getWindow().getDecorView(), R.id.txtSpecialtyName));
        TabLayout tabs = screen.findViewById(R.id.tabsTips);
        assertEquals(3, tabs.getTabCount());
        // Three tabs in this order; index 2 is the photos tab, which the photos test selects by
        // that index.
        assertEquals("Informacion", tabs.getTabAt(0).getText());
        assertEquals("Contactos", tabs.getTabAt(1).getText());
        assertEquals("Fotos", tabs.getTabAt(2).getText());
    }

    @Test
    public void centreProfileShowsNameAndTheTitleItWasGiven() throws Exception {
        CentroMedicoProfileActivity screen = profile(CentroMedicoProfileActivity.class, "id", "1", "title", "Clínica");
        // The title comes from the "title" extra, not from the backend answer.
        assertEquals("Clínica", screen.getTitle());
        assertEquals("Clínica Santa Rosa", text(screen.getWindow().getDecorView(), R.id.txtName));
        assertEquals("Clínica general", text(screen.getWindow().getDecorView(), R.id.txtSpecialtyName));
        assertEquals(3, ((TabLayout) screen.findViewById(R.id.tabsTips)).getTabCount());
    }

    @Test
    public void infoTabShowsTheDescription() throws Exception {
        DoctorProfileActivity screen = profile(DoctorProfileActivity.class, "id", "1");
        // The info tab shows the description text of profile "1".
        assertEquals("Cardiólogo con veinte años de experiencia en arritmias.",
                text(tab(screen, DoctorInfoFragment.class).getView(), R.id.txtDescription));
    }

    @Test
    public void contactTabSplitsPhonesAndDialsSendsMailOrOpensTheMap() throws Exception {
        CentroMedicoProfileActivity screen = profile(CentroMedicoProfileActivity.class, "id", "1", "title", "Clínica");
        View contacts = tab(screen, DoctorContactFragment.class).getView();
        // A phone entry is split into a number and a label; "Guardia" is the first phone's label.
        assertEquals("011-4800-1000", text(contacts, R.id.telefono1_texto1));
        assertEquals("Guardia", text(contacts, R.id.telefono1_texto2));

        tap(contacts.findViewById(R.id.telefono2));
        Intent dial = started(screen);
        // ACTION_DIAL only opens the dialer with the number filled in; no call is placed.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:011-4800-1001", dial.getData().toString());

        tap(contacts.findViewById(R.id.email1));
        Intent mail = started(screen);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // EXTRA_EMAIL holds a String array, even for a single address.
        assertArrayEquals(new String[]{"info@santarosa.example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        tap(contacts.findViewById(R.id.address1));
        Intent map = started(screen);
        assertEquals(DoctorLocationActivity.class.getName(), map.getComponent().getClassName());
        // Coordinates travel as strings under "Lat" and "Lon".
        assertEquals("-34.6180", map.getStringExtra("Lat"));
        assertEquals("-58.4330", map.getStringExtra("Lon"));
    }

    @Test
    public void contactTabHidesEmptyRowsAndSectionsAndAnAddressWithoutCoordinatesOpensNothing() throws Exception {
        DoctorProfileActivity screen = profile(DoctorProfileActivity.class, "id", "1");
        View contacts = tab(screen, DoctorContactFragment.class).getView();
        // Doctor 1 has two phones, one email and two addresses; the slots after those stay GONE.
        for (int id : new int[]{R.id.telefono1, R.id.telefono2, R.id.email1, R.id.address1, R.id.address2}) {
            assertEquals(View.VISIBLE, contacts.findViewById(id).getVisibility());
        }
        for (int id : new int[]{R.id.telefono3, R.id.email2, R.id.email3, R.id.address3}) {
            assertEquals(View.GONE, contacts.findViewById(id).getVisibility());
        }
        // The second phone has no label, so its label view is empty rather than showing "null".
        assertEquals("", text(contacts, R.id.telefono2_texto2));
        tap(contacts.findViewById(R.id.address2));
        // address2 has no coordinates, so the tap starts no Intent and started returns null.
        assertNull(started(screen));

        // Doctor 2 has no contact data: section icons and first rows are all hidden.
        View empty = tab(profile(DoctorProfileActivity.class, "id", "2"), DoctorContactFragment.class).getView();
        for (int id : new int[]{R.id.phone_icon, R.id.email_icon, R.id.address_icon, R.id.telefono1, R.id.email1, R.id.address1}) {
            assertEquals(View.GONE, empty.findViewById(id).getVisibility());
        }

        // Made by its own factory, with no contact arguments: every row stays hidden.
        DoctorContactFragment bare = DoctorContactFragment.newInstance("a", "b");
        // commitNow attaches the fragment at once, so its view exists on the next line.
        start(MainActivity.class).getSupportFragmentManager().beginTransaction().add(bare, null).commitNow();
        assertEquals(View.GONE, bare.getView().findViewById(R.id.telefono1).getVisibility());
    }

    @Test
    public void mapShowsOneMarkerAtTheTappedAddress() throws Exception {
        DoctorProfileActivity screen = profile(DoctorProfileActivity.class, "id", "1");
        tap(tab(screen, DoctorContactFragment.class).getView().findViewById(R.id.address1));
        DoctorLocationActivity map = Robolectric.buildActivity(DoctorLocationActivity.class, started(screen)).setup().get();
        // The map fragment's view here is a TextView listing what was drawn: one camera at zoom 16
        // on address1's coordinates and one marker with the doctor's name and specialty.
        assertEquals("camera -34.5956,-58.3937 zoom 16.0\n"
                        + "marker -34.5956,-58.3937 \"Juan García\" \"Cardiología\" icon ic_map_marker",
                ((TextView) map.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getText().toString());
    }

    @Test
    public void photosTabSkipsEmptyPhotosAndTheViewerOpensAtTheTappedOne() throws Exception {
        DoctorProfileActivity screen = profile(DoctorProfileActivity.class, "id", "1");
        ((ViewPager) screen.findViewById(R.id.viewpagerTips)).setCurrentItem(2);
        RecyclerView grid = (RecyclerView) tab(screen, DoctorPhotosFragment.class).getView();
        // Waits for three cells, one for each photo kept after empty entries are skipped.
        waitFor(() -> grid.getChildCount() == 3);
        assertEquals(3, grid.getAdapter().getItemCount());

        View second = grid.getChildAt(1);
        // Centre of the second cell, so the touch lands inside it.
        float x = second.getLeft() + second.getWidth() / 2f;
        float y = second.getTop() + second.getHeight() / 2f;
        // DOWN then UP at the same point, 50 ms apart, makes a single tap for the GestureDetector
        // in RecyclerItemClickListener.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent open = started(screen);
        // The viewer gets the whole photo list plus the tapped index, not just one photo.
        ArrayList<Photo> photos = open.getParcelableArrayListExtra("data");
        assertEquals(3, photos.size());
        assertTrue(photos.get(1).getUrl().endsWith("/images/photo2.png"));
        assertEquals(1, open.getIntExtra("pos", -1));

        DoctorPhotoDetailActivity viewer = Robolectric.buildActivity(DoctorPhotoDetailActivity.class, open).setup().get();
        ViewPager pager = viewer.findViewById(R.id.container);
        assertEquals(3, pager.getAdapter().getCount());
        // The viewer opens at index 1, and its title "Foto" is that photo's name.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Foto", viewer.getTitle());

        // Made by its own factory, with no photo arguments: an empty grid.
        DoctorPhotosFragment bare = DoctorPhotosFragment.newInstance("a", "b");
        start(MainActivity.class).getSupportFragmentManager().beginTransaction().add(bare, null).commitNow();
        // Without photo arguments the adapter has zero items.
        assertEquals(0, ((RecyclerView) bare.getView()).getAdapter().getItemCount());
    }

    @Test
    public void socialButtonsShowOnlyForLinksAndOpenThem() throws Exception {
        DoctorProfileActivity screen = profile(DoctorProfileActivity.class, "id", "1");
        // Doctor 1 has Facebook and YouTube links only, so just those two buttons show.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnFacebook).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnYoutube).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btnInstagram).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btnTwitter).getVisibility());

        screen.findViewById(R.id.btnYoutube).performClick();
        Intent link = started(screen);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The link opens as ACTION_VIEW with the profile's address as data.
        assertEquals("https://www.youtube.com/drjuangarcia", link.getDataString());

        // No app to open a link: both profiles say so instead of crashing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        screen.findViewById(R.id.btnFacebook).performClick();
        assertEquals("No se puede abrir el enlace", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        profile(CentroMedicoProfileActivity.class, "id", "1", "title", "Clínica").findViewById(R.id.btnFacebook).performClick();
        assertEquals("No se puede abrir el enlace", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineEachProfileShowsItsOwnCachedAnswerOrTheNoInternetToast() throws Exception {
        profile(DoctorProfileActivity.class, "id", "1");
        profile(DoctorProfileActivity.class, "id", "3");
        profile(CentroMedicoProfileActivity.class, "id", "3");
        StubServer.stop();

        // Each profile loaded before the stop is shown again from what was stored.
        assertEquals("Juan García", text(profile(DoctorProfileActivity.class, "id", "1").getWindow().getDecorView(), R.id.txtName));
        assertEquals("Ana López", text(profile(DoctorProfileActivity.class, "id", "3").getWindow().getDecorView(), R.id.txtName));
        assertEquals("Laboratorio Central",
                text(profile(CentroMedicoProfileActivity.class, "id", "3").getWindow().getDecorView(), R.id.txtName));

        ShadowToast.reset();
        // Centre "1" was never loaded in this test, so offline it has nothing stored and toasts.
        profile(CentroMedicoProfileActivity.class, "id", "1");
        assertEquals("No hay conexión a internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyAnswerToastsAndClosesAndABadAnswerToasts() throws Exception {
        // Id "99" answers with no data: toast, then the screen finishes.
        DoctorProfileActivity doctor = profile(DoctorProfileActivity.class, "id", "99");
        assertEquals("No se encontró información", ShadowToast.getTextOfLatestToast());
        assertTrue(doctor.isFinishing());

        ShadowToast.reset();
        CentroMedicoProfileActivity centre = profile(CentroMedicoProfileActivity.class, "id", "99");
        assertEquals("No se encontró información", ShadowToast.getTextOfLatestToast());
        assertTrue(centre.isFinishing());

        // A body that is not JSON gives the read-error toast.
        doctor.fillList("Service Unavailable");
        assertEquals("Error al leer los datos", ShadowToast.getTextOfLatestToast());

        // Valid JSON without a data array, as an error reply.
        ShadowToast.reset();
        doctor.fillList("{\"error\":\"Service Unavailable\"}");
        assertEquals("Error al leer los datos", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        centre.fillList("{\"error\":\"Service Unavailable\"}");
        assertEquals("Error al leer los datos", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyAndNullValuesReadAsEmptyAndAProfileWithoutPictureShowsTheDefault() throws Exception {
        // new String("") is a different object from the literal, so assertSame proves
        // fixStringData returns the literal "" rather than its input.
        for (String empty : new String[]{null, "null", "NULL", new String("")}) {
            assertSame("", Utils.fixStringData(empty));
        }
        assertEquals("García", Utils.fixStringData("García"));

        // Doctor 2 has no picture, so the profile shows the default_user drawable.
        ImageView picture = profile(DoctorProfileActivity.class, "id", "2").findViewById(R.id.profileImageView);
        assertEquals(R.drawable.default_user, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }
}
