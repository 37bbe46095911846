/*
 * Drives the app's user flows under Robolectric against a CatalogueServer on port 8090, started
 * before each test and stopped after it. Each test first clicks Login's button and builds
 * MainActivity from the intent that click started. The main looper's clock moves only when wait
 * idles it, so posted work such as the fetch thread's answer and the player's one-second refresh
 * runs inside wait. list polls until the shown ListFragment has an adapter, and assertions read
 * MainActivity's static views directly.
 */
package com.velverio.vkmudickendobi;

import static com.velverio.vkmudickendobi.MainActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListFragment;
import android.app.Notification;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velverio.MyService.PlayerService;
import com.vk.sdk.VKSdk;

import catalogue.CatalogueServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;

/** The jobs of JOBS.md, from Login, with the catalogue stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    HttpServer catalogue;
    MainActivity main;

    @Before
    public void signIn() throws Exception {
        catalogue = CatalogueServer.start(8090);
        Login login = Robolectric.setupActivity(Login.class);
        ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0).performClick();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    @After
    public void stopCatalogue() {
        catalogue.stop(0);
    }

    ListView list() throws Exception {
        // The fetch runs on a real thread, so this sleeps for real up to 500 times 10 ms, about
        // five seconds, and wait(0) runs any view.post that has arrived.
        for (int i = 0; i < 500; i++, Thread.sleep(10)) {
            wait(0);
            ListFragment shown = (ListFragment) main.getFragmentManager().findFragmentById(R.id.contentFragment);
            if (shown.getListAdapter() != null)
                return shown.getListView();
        }
        throw new AssertionError("the list was never filled");
    }

    String rows() throws Exception {
        String rows = "";
        for (int i = 0; i < list().getCount(); i++)
            rows += list().getItemAtPosition(i) + ";";
        return rows;
    }

    Menu drawer() {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    void pick(int item) {
        drawer().performIdentifierAction(item, 0);
    }

    static void wait(int millis) {
        // Advances the main looper's clock by millis and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void signInShowsTheAlbums() throws Exception {
        assertTrue(VKSdk.isLoggedIn());
        assertTrue(main.findViewById(R.id.toolbar).isShown());
        assertFalse(lnPlayMusic.isShown());
        assertEquals("Morning Light;Night Drive;Loud Town;", rows());
    }

    @Test
    public void anAlbumListsItsSongsAndTheArrowGoesBack() throws Exception {
        list().performItemClick(null, 1, 0);
        assertEquals("Neon Floor;Fast Lane;Summer Night;", rows());
        assertEquals("Night Drive", text(tvNameAlbum));

        main.findViewById(R.id.btnBackToAlbum).performClick();
        assertEquals("Morning Light;Night Drive;Loud Town;", rows());
        assertFalse(lnBackToAlbum.isShown());
    }

    @Test
    public void searchListsMatchesAndTheDrawerReopensTheLast() throws Exception {
        pick(R.id.nav_search);
        assertEquals("", rows());

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        search.setQuery("night", true);
        search.setQuery("iron gate", true);
        assertEquals("Iron Gate;", rows());
        pick(R.id.nav_search);
        assertEquals("Iron Gate;", rows());
    }

    @Test
    public void eachGenreListsItsSongsWhileTheCatalogueAnswers() throws Exception {
        String songs = "";
        // Drawer items 1 to 10 are taken as the genres, and their rows are appended in drawer
        // order.
        for (int i = 1; i <= 10; i++) {
            pick(drawer().getItem(i).getItemId());
            songs += rows();
        }
        assertEquals("Dawn Sonata;Dusty Road;Neon Floor;Fast Lane;River Song;Blue Hour;Iron Gate;Summer Night;"
                + "Street Lines;Night Riders;", songs);

        // With the server stopped the fetch fails, so the list stays empty and shows the catalogue
        // error text.
        catalogue.stop(0);
        pick(R.id.nav_pop);
        assertEquals("", rows());
        assertEquals("Can't reach the music catalogue", text((TextView) list().getEmptyView()));
    }

    @Test
    public void myDownloadListsTheFolder() throws Exception {
        pick(R.id.nav_my_download);
        assertEquals("", rows());

        // The file appears only after the first visit, so the second pick must list the folder
        // anew.
        new File(main.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "song.mp3").createNewFile();
        pick(R.id.nav_my_download);
        assertEquals("song.mp3;", rows());
    }

    /** Taps a song of Night Drive, whose three songs last five seconds. */
    ServiceController<PlayerService> play(int position) throws Exception {
        list().performItemClick(null, 1, 0);
        // Every song reports 5000 ms and prepares with no delay, so onPrepared runs on the next
        // idle.
        ShadowMediaPlayer.setMediaInfoProvider(song -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        list().performItemClick(null, position, 0);
        // The service is built from the intent the tap started, and startCommand plays
        // currentSongIndex.
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class,
                shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
        wait(0);
        return service;
    }

    @Test
    public void aTappedSongPlaysInTheForeground() throws Exception {
        Notification playing = shadowOf(play(1).get()).getLastForegroundNotification();
        assertEquals("Fast Lane", playing.extras.getString(Notification.EXTRA_TITLE));
        // The refresh ticks at 0, 1000 and 2000 ms, so at 2500 ms the last tick showed 2000 ms:
        // 00:02 on the label and 2 on the bar.
        wait(2500);
        assertTrue(lnPlayMusic.isShown());
        assertEquals("Fast Lane", text(tvNameSong));
        assertEquals("00:05", text(tvDuration));
        assertEquals("00:02", text(tvCurDur));
        assertEquals(2, seekBar.getProgress() / 1000);
    }

    @Test
    public void theControlsPauseSkipSeekAndToggleWhatAnEndPlays() throws Exception {
        play(0);
        // From index 0, back wraps to index 2, Summer Night, and next wraps from 2 to 0, Neon
        // Floor.
        btnBack.performClick();
        assertEquals("Summer Night", text(tvNameSong));
        btnNext.performClick();
        assertEquals("Neon Floor", text(tvNameSong));

        wait(0);
        // While paused, the position stays at zero through 2000 ms; after resuming, 1500 ms reads
        // 00:01.
        btnPlay.performClick();
        wait(2000);
        assertEquals("00:00", text(tvCurDur));
        btnPlay.performClick();
        wait(1500);
        assertEquals("00:01", text(tvCurDur));
        // Calling the listener with fromUser true seeks to 3000 ms, which the next tick shows as
        // 00:03.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 3000, true);
        wait(1000);
        assertEquals("00:03", text(tvCurDur));

        btnNext.performClick();
        // Next plays Fast Lane; its five seconds end and onCompletion moves on to Summer Night.
        wait(5000);
        assertEquals("Summer Night", text(tvNameSong));
        btnRepeat.performClick();
        assertEquals(R.drawable.ic_repeat_on, image(btnRepeat));
        wait(5000);
        assertEquals("Summer Night", text(tvNameSong));

        btnRepeat.performClick();
        btnShuffle.performClick();
        assertEquals(R.drawable.ic_shuffle_on, image(btnShuffle));
        boolean jumped = false;
        // Without shuffle, each end would go to (before + 1) % 3; one end out of 20 that breaks
        // that order shows a random pick.
        for (int i = 0; i < 20; i++) {
            int before = currentSongIndex;
            wait(5000);
            jumped |= currentSongIndex != (before + 1) % 3;
        }
        assertTrue(jumped);
    }

    @Test
    public void closeHidesThePanelAndStopsTheMusic() throws Exception {
        ServiceController<PlayerService> service = play(0);
        btnClose.performClick();
        wait(1000);
        assertFalse(lnPlayMusic.isShown());
        // The intent of the stopped service must equal MainActivity's playerService.
        assertEquals(playerService, shadowOf(main).getNextStoppedService());

        // onDestroy removes the refresh loop, so tvCurDur stays the same through two more seconds.
        service.destroy();
        String played = text(tvCurDur);
        wait(2000);
        assertEquals(played, text(tvCurDur));
    }

    @Test
    public void logOutAsksThenQuitSignsOut() {
        pick(R.id.nav_logout);
        // Cancel only dismisses the dialog; the second time, Quit signs out and starts Login.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        pick(R.id.nav_logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvQuit).performClick();
        assertFalse(VKSdk.isLoggedIn());
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesTheDrawerThenLeaves() {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START);
        for (int back = 0; back < 2; back++) {
            // The drawer opens by animation; 50 rounds of 20 ms with computeScroll let it settle
            // before each back press.
            for (int i = 0; i < 50; i++, wait(20))
                drawer.computeScroll();
            assertFalse(main.isFinishing());
            main.onBackPressed();
        }
        // The first back closes the drawer and leaves the activity running; the second finishes
        // it.
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertTrue(main.isFinishing());
    }
}
