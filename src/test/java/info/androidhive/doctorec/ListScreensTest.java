/*
 * Robolectric tests for the launcher menu and the two list screens. Each test starts a screen
 * through the Screens helpers, reads its rows as "name / specialty" strings, and checks them, the
 * Intent the screen started last, or the latest toast. The offline test depends on order: every
 * list is loaded once while the stub server runs, then StubServer.stop() makes later starts rely
 * on what those loads stored, each request keeping its own answer.
 */
package info.androidhive.doctorec;

import static info.androidhive.doctorec.Screens.rows;
import static info.androidhive.doctorec.Screens.start;
import static info.androidhive.doctorec.Screens.started;
import static info.androidhive.doctorec.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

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
public class ListScreensTest {

    /**
     * The four rows of the all-doctors answer, in order; tests reuse slices, e.g. subList(2, 4) is
     * the two Pediatría doctors returned for specialty "2".
     */
    static final List<String> ALL = Arrays.asList("Juan García / Cardiología", "Martín Martínez / Cardiología",
            "Ana López / Pediatría", "Carlos Pérez / Pediatría");

    /**
     * ExternalResource runs its setup before each test and its cleanup after it, even when the
     * test fails.
     */
    @Rule
    public final ExternalResource backend = Screens.backend();

    @Test
    public void launcherMenuOpensTheThreeLists() {
        // Starts the menu through the launch Intent, so it is the activity the manifest marks as
        // launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("info.androidhive.doctorec");
        // setup() drives create, start and resume, so the buttons exist and have their listeners.
        MainActivity menu = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        menu.findViewById(R.id.btnAllDoctors).performClick();
        // Read after each click, so every assertion sees the Intent from the click just made.
        Intent all = started(menu);
        assertEquals(DoctorsListActivity.class.getName(), all.getComponent().getClassName());
        // Not even an empty extras Bundle may be attached.
        assertEquals(null, all.getExtras());

        menu.findViewById(R.id.btnSpecialty).performClick();
        Intent specialty = started(menu);
        assertEquals(DoctorsListActivity.class.getName(), specialty.getComponent().getClassName());
        assertEquals("1", specialty.getStringExtra("specialty_id"));
        assertEquals("Cardiología", specialty.getStringExtra("specialty_name"));

        menu.findViewById(R.id.btnCentros).performClick();
        Intent centros = started(menu);
        assertEquals(CentrosMedicosListActivity.class.getName(), centros.getComponent().getClassName());
        assertEquals("1", centros.getStringExtra("type"));
        assertEquals("Clínicas", centros.getStringExtra("title"));
        assertEquals("Clínica", centros.getStringExtra("title_single"));
    }

    @Test
    public void listsAllDoctorsAndOpensTheTappedOne() throws Exception {
        DoctorsListActivity screen = start(DoctorsListActivity.class);
        assertEquals(ALL, rows(screen));

        ListView list = screen.findViewById(R.id.listView);
        // Row 1 is Martín Martínez; the assertion expects the default_user drawable in his cell,
        // so his row has no picture.
        ImageView noPicture = list.getAdapter().getView(1, null, list).findViewById(R.id.cellProfileImageView);
        assertEquals(R.drawable.default_user, shadowOf(noPicture.getDrawable()).getCreatedFromResId());

        // Tapping row 2 must open Ana López with id "3": the id comes from the row's data, not
        // from its position.
        Screens.tap(list.getAdapter().getView(2, null, list).findViewById(R.id.rowRipple));
        Intent profile = started(screen);
        assertEquals(DoctorProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("3", profile.getStringExtra("id"));
    }

    @Test
    public void listsOneSpecialty() throws Exception {
        DoctorsListActivity screen = start(DoctorsListActivity.class, "specialty_id", "2", "specialty_name", "Pediatría");
        // Specialty "2" keeps only the two Pediatría rows, and the title comes from
        // "specialty_name".
        assertEquals(ALL.subList(2, 4), rows(screen));
        assertEquals("Pediatría", screen.getTitle());
    }

    @Test
    public void listsCentresOfOneTypeAndOpensTheTappedOne() throws Exception {
        CentrosMedicosListActivity screen = start(CentrosMedicosListActivity.class,
                "title", "Clínicas", "title_single", "Clínica", "type", "1");
        // A last name "NULL" shows as nothing.
        assertEquals(Arrays.asList("Clínica Santa Rosa / Clínica general", "Sanatorio del Sur  / Traumatología"), rows(screen));
        // The plural title becomes the list screen's title.
        assertEquals("Clínicas", screen.getTitle());

        ListView list = screen.findViewById(R.id.listView);
        // Row 0 opens the centre profile carrying its id and the singular title passed in, now
        // under the key "title".
        Screens.tap(list.getAdapter().getView(0, null, list).findViewById(R.id.rowRipple));
        Intent profile = started(screen);
        assertEquals(CentroMedicoProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("1", profile.getStringExtra("id"));
        assertEquals("Clínica", profile.getStringExtra("title"));
    }

    @Test
    public void searchMatchesLastOrFirstNameIgnoringCaseAndEmptyGivesAllBack() throws Exception {
        DoctorsListActivity doctors = start(DoctorsListActivity.class);
        rows(doctors);
        SearchView search = Screens.find(doctors.getWindow().getDecorView(), SearchView.class);

        // Upper-case "LÓP" matches "López", so case is ignored for accented letters too.
        search.setQuery("LÓP", false);
        assertEquals(Arrays.asList(ALL.get(2)), rows(doctors));
        search.setQuery("juan", false);
        assertEquals(Arrays.asList(ALL.get(0)), rows(doctors));
        // Both names match: listed once.
        search.setQuery("mart", false);
        assertEquals(Arrays.asList(ALL.get(1)), rows(doctors));
        // An empty query restores all four rows in their first order.
        search.setQuery("", false);
        assertEquals(ALL, rows(doctors));

        // Only "type" is given, so a centres list loads without any title extras.
        CentrosMedicosListActivity centres = start(CentrosMedicosListActivity.class, "type", "1");
        rows(centres);
        Screens.find(centres.getWindow().getDecorView(), SearchView.class).setQuery("santa", false);
        assertEquals(Arrays.asList("Clínica Santa Rosa / Clínica general"), rows(centres));
    }

    @Test
    public void offlineEachListShowsItsOwnCachedAnswerOrTheNoInternetToast() throws Exception {
        // Each distinct request is loaded once online; 556 to 558 show that specialty "2" and
        // types "1" and "2" keep their own answers.
        rows(start(DoctorsListActivity.class));
        rows(start(DoctorsListActivity.class, "specialty_id", "2"));
        rows(start(CentrosMedicosListActivity.class, "type", "1"));
        rows(start(CentrosMedicosListActivity.class, "type", "2"));
        StubServer.stop();

        assertEquals(ALL, rows(start(DoctorsListActivity.class)));
        assertEquals(ALL.subList(2, 4), rows(start(DoctorsListActivity.class, "specialty_id", "2")));
        assertEquals(2, rows(start(CentrosMedicosListActivity.class, "type", "1")).size());
        assertEquals(Arrays.asList("Laboratorio Central / Análisis clínicos"),
                rows(start(CentrosMedicosListActivity.class, "type", "2")));

        // Nothing cached: the toast, and a search typed meanwhile finds no list to filter.
        for (Class<? extends Activity> type : Arrays.asList(DoctorsListActivity.class, CentrosMedicosListActivity.class)) {
            ShadowToast.reset();
            // Extras for both screens in one call; each screen reads its own key, and neither
            // specialty "1" nor type "3" was loaded online, so nothing is stored for them.
            Activity screen = start(type, "specialty_id", "1", "type", "3");
            Screens.find(screen.getWindow().getDecorView(), SearchView.class).setQuery("ana", false);
            // The toast appears only after the failed request returns, hence the wait.
            waitFor(() -> ShadowToast.shownToastCount() > 0);
            assertEquals("No hay conexión a internet", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void emptyAnswerToastsAndClosesAndABadAnswerToasts() throws Exception {
        // Specialty "9" answers with no rows: the screen toasts and finishes itself.
        DoctorsListActivity doctors = start(DoctorsListActivity.class, "specialty_id", "9");
        rows(doctors);
        assertEquals("No se encontraron resultados", ShadowToast.getTextOfLatestToast());
        assertTrue(doctors.isFinishing());

        CentrosMedicosListActivity centres = start(CentrosMedicosListActivity.class, "type", "9");
        rows(centres);
        assertTrue(centres.isFinishing());

        // fillList is fed raw reply bodies directly; a body that is not JSON gives the read-error
        // toast.
        centres.fillList("<html>502 Bad Gateway</html>");
        assertEquals("Error al leer los datos", ShadowToast.getTextOfLatestToast());

        // Valid JSON without a data array, as an error reply.
        ShadowToast.reset();
        centres.fillList("{\"error\":\"Bad Gateway\"}");
        assertEquals("Error al leer los datos", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        doctors.fillList("{\"error\":\"Bad Gateway\"}");
        assertEquals("Error al leer los datos", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upArrowClosesTheLists() {
        for (Activity screen : Arrays.asList(start(DoctorsListActivity.class), start(CentrosMedicosListActivity.class, "type", "1"))) {
            // android.R.id.home is the toolbar's up arrow.
            shadowOf(screen).clickMenuItem(android.R.id.home);
            assertTrue(screen.isFinishing());
        }
    }
}
