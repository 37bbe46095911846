/*
 * Runs the app's main screen: a navigation drawer and toolbar search swap fragments into one
 * content container, and a player panel slides in and out with animations. Each fragment it
 * creates is registered with this activity as a FragmentObserver, so fragments call back
 * updateListMp3 to start playback through PlayerService, or showAlbum to open an album's songs.
 * The player widgets, the song adapter, the current index and the service intent sit in public
 * static fields, set in initPlayer and updateListMp3. onCreate needs initViews to run before the
 * simulated album click, and initPlayer to run before showPlayer can be used.
 */
package com.velverio.vkmudickendobi;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velverio.Adapters.AlbumItem;
import com.velverio.Adapters.MusicAdapter;
import com.velverio.MyService.PlayerService;
import com.velverio.Observers.FragmentObserver;
import com.velverio.Utils.AdUtil;
import com.velverio.fragments.AlbumFragment;
import com.velverio.fragments.DownloadFragment;
import com.velverio.fragments.SearchFragment;
import com.velverio.fragments.SearchGenreFragment;
import com.velverio.fragments.SongAlbumFragment;
import com.vk.sdk.VKSdk;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, FragmentObserver, Animation.AnimationListener {
    /**
     * These static view references outlive any one activity instance, so each onCreate re-binds
     * them through initPlayer and initViews.
     */
    public static ImageButton btnBack;
    public static ImageButton btnClose;
    public static ImageButton btnNext;
    public static ImageButton btnPlay;
    public static ImageButton btnRepeat;
    public static ImageButton btnShuffle;
    public static LinearLayout lnBackToAlbum;
    public static LinearLayout lnPlayMusic;
    public static MusicAdapter listSong;
    public static Intent playerService;
    public static SeekBar seekBar;
    public static TextView tvCurDur;
    public static TextView tvDuration;
    public static TextView tvNameAlbum;
    public static TextView tvNameSong;
    /**
     * Stays -1 until updateListMp3 stores the position of the song that was picked.
     */
    public static int currentSongIndex = -1;
    /**
     * The three profile strings start empty and are overwritten from the launch bundle in
     * onCreate; Bundle.getString returns null for an absent key, so they can become null.
     */
    public static String urlAvatar = "";
    public static String family = "";
    public static String name = "";
    private ImageView btnBackToAlbum;
    private NavigationView navigationView;
    /**
     * Holds the panel's target state, flipped by showPlayer as soon as an animation starts;
     * onAnimationEnd reads it to apply the final visibility.
     */
    public boolean isVisible = false;
    /**
     * Last submitted search text, reused when the drawer's search item is chosen; it is empty
     * until the first search.
     */
    private String query = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle is registered as the drawer listener so the toolbar icon follows the drawer;
        // syncState then matches the icon to the drawer's current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();


        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // initViews assigns btnBackToAlbum and its click listener, so it must run before the
        // performClick below or that call would hit a null field.
        initViews();
        // Start on the album list, as its back arrow shows it.
        btnBackToAlbum.performClick();

        initPlayer();

        // Profile data is passed under the "bundle" extra; if the launching intent has none, the
        // profile fields keep their previous values.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            urlAvatar = bundle.getString("stream_url avatar");
            family = bundle.getString("family");
            name = bundle.getString("name");
        }

        // full screen dialog
        AdUtil.showFullScreenAd3(this);
    }


    /**
     * Binds the player panel's views into the static fields and hides the panel; of the six
     * buttons, only the close button gets a listener here.
     */
    private void initPlayer() {
        // initialize play on foreground
        lnPlayMusic = findViewById(R.id.contentPlay);
        lnPlayMusic.setVisibility(View.GONE);

        tvNameSong = findViewById(R.id.tvNameSong);
        tvCurDur = findViewById(R.id.tvCurrentDuration);
        tvDuration = findViewById(R.id.tvDuration);

        seekBar = findViewById(R.id.seekbar);

        btnClose = findViewById(R.id.btnClose);
        btnRepeat = findViewById(R.id.btnRepeat);
        btnBack = findViewById(R.id.btnBack);
        btnPlay = findViewById(R.id.btnPlay);
        btnNext = findViewById(R.id.btnNext);
        btnShuffle = findViewById(R.id.btnShuffle);

        // The panel only becomes visible through updateListMp3, which also sets playerService, so
        // closing it hides the panel by toggling and then stops that service.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlayer();
                stopService(playerService);
            }
        });

    }

    /**
     * Replaces the drawer's first header with a freshly inflated nav_header_main, then binds the
     * album back bar, which starts hidden.
     */
    private void initViews() {
        View headerLayout = navigationView.getHeaderView(0);
        navigationView.removeHeaderView(headerLayout);
        navigationView.inflateHeaderView(R.layout.nav_header_main);

        lnBackToAlbum = findViewById(R.id.lnBackToAlbum);
        tvNameAlbum = findViewById(R.id.tvNameAlbum);
        btnBackToAlbum = findViewById(R.id.btnBackToAlbum);
        lnBackToAlbum.setVisibility(View.GONE);

        // Returning to the album list hides the back bar, puts a new registered AlbumFragment in
        // the content area and closes the drawer; the transaction is not added to the back stack.
        btnBackToAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lnBackToAlbum.setVisibility(View.GONE);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                AlbumFragment albumFragment = AlbumFragment.newInstance();
                albumFragment.register(MainActivity.this);
                transaction.replace(R.id.contentFragment, albumFragment);
                transaction.commit();

                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
            }
        });
    }

    /**
     * Back first closes an open drawer; otherwise the default handling runs, and since no
     * transaction in this class uses the back stack, that does not step back through fragments.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        // The search item's action view is cast to the support SearchView; the null check skips
        // setup when the item carries no action view.
        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        if (mSearchView != null) {
            mSearchView.setQueryHint("Enter song, artist, playlist here");
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    Search(query);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });
        }
        return true;
    }

    /**
     * Saves the query so the drawer's search item can reopen the same search, then replaces the
     * content with a registered SearchFragment.
     */
    private void Search(String query) {
        this.query = query;
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        SearchFragment searchFragment = SearchFragment.newInstance(query);
        searchFragment.register(this);
        transaction.replace(R.id.contentFragment, searchFragment);
        transaction.commit();
        // full screen dialog
        AdUtil.showFullScreenAd(this);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // full screen dialog
        AdUtil.showFullScreenAd(this);

        // The album back bar is hidden for every drawer item, including logout.
        int id = item.getItemId();
        lnBackToAlbum.setVisibility(View.GONE);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Each genre item builds a SearchGenreFragment from a fixed genre string, passed exactly
        // as written with its casing, e.g. nav_drum gives "drum&bass".
        if (id == R.id.nav_search) {
            SearchFragment searchFragment = SearchFragment.newInstance(query);
            searchFragment.register(this);
            transaction.replace(R.id.contentFragment, searchFragment);

        } else if (id == R.id.nav_classical) {
            SearchGenreFragment fragment = SearchGenreFragment.newInstance("classical");
            fragment.register(this);
            transaction.replace(R.id.contentFragment, fragment);

        } else if (id == R.id.nav_country) {
            SearchGenreFragment fragment = SearchGenreFragment.newInstance("country");
            fragment.register(this);
            transaction.replace(R.id.contentFragment, fragment);

        } else if (id == R.id.nav_my_download) {
            DownloadFragment downloadFragment = DownloadFragment.newInstance();
            downloadFragment.register(this);
            transaction.replace(R.id.contentFragment, downloadFragment);

        } else if (id == R.id.nav_dance) {
            SearchGenreFragment fragment = SearchGenreFragment.newInstance("dance");
            fragment.register(this);
            transaction.replace(R.id.contentFragment, fragment);

        } else if (id == R.id.nav_drum) {
            SearchGenreFragment fragment = SearchGenreFragment.newInstance("drum&bass");
            fragment.register(this);
            transaction.replace(R.id.contentFragment, fragment);

        } else if (id == R.id.nav_folk) {
            SearchGenreFragment fragment = SearchGenreFragment.newInstance("Folk");
            fragment.register(this);
            transaction.replace(R.id.contentFragment, fragment);

        } else if (id == R.id.nav_jazz) {
            SearchGenreFragment fragment = SearchGenreFragment.newInstance("Jazz&Blue");
            fragment.register(this);
            transaction.replace(R.id.contentFragment, fragment);

        } else if (id == R.id.nav_metal) {
            SearchGenreFragment fragment = SearchGenreFragment.newInstance("Metal");
            fragment.register(this);
            transaction.replace(R.id.contentFragment, fragment);

        } else if (id == R.id.nav_pop) {
            SearchGenreFragment fragment = SearchGenreFragment.newInstance("pop");
            fragment.register(this);
            transaction.replace(R.id.contentFragment, fragment);

        } else if (id == R.id.nav_rap) {
            SearchGenreFragment fragment = SearchGenreFragment.newInstance("rap");
            fragment.register(this);
            transaction.replace(R.id.contentFragment, fragment);

        } else if (id == R.id.nav_rock) {
            SearchGenreFragment fragment = SearchGenreFragment.newInstance("Rock");
            fragment.register(this);
            transaction.replace(R.id.contentFragment, fragment);

        } else if (id == R.id.nav_logout) {
            Logout();
        }

        // One commit serves every branch; an item id that matches no branch commits an empty
        // transaction and only closes the drawer.
        transaction.commit();
        // close drawer
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Builds a title-less logout dialog that closes on an outside touch, with its content at least
     * the screen width minus 100 pixels, e.g. 1080 px wide gives a 980 px minimum.
     */
    private void Logout() {
        final Dialog LogoutDialog = new Dialog(this);
        LogoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LogoutDialog.setContentView(R.layout.popup_logout);
        LogoutDialog.setCanceledOnTouchOutside(true);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        LinearLayout lnQuit = LogoutDialog.findViewById(R.id.lnQuit);
        lnQuit.setMinimumWidth(metrics.widthPixels - 100);

        Log.e("width: ", "" + metrics.widthPixels);
        TextView tvCancel = LogoutDialog.findViewById(R.id.tvCancel);
        TextView tvQuit = LogoutDialog.findViewById(R.id.tvQuit);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogoutDialog.dismiss();
            }
        });

        tvQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quitting logs out of the VK SDK, dismisses the dialog and starts Login; this
                // activity is not finished, so it stays in the task below Login.
                VKSdk.logout();
                LogoutDialog.dismiss();
                Intent intent = new Intent(MainActivity.this, Login.class);
                MainActivity.this.startActivity(intent);
                // full screen dialog
                AdUtil.showFullScreenAd(MainActivity.this);
            }
        });

        LogoutDialog.show();
    }

    @Override
    public void updateListMp3(MusicAdapter listMp3, int pos) {
        listSong = listMp3;
        // Showing the panel only when it is hidden keeps a second song choice from toggling it
        // closed.
        if (!isVisible)
            showPlayer();
        currentSongIndex = pos;
        // A new intent with the start-foreground action is built on every call; calling
        // startService on a running service delivers the intent to it again.
        playerService = new Intent(this, PlayerService.class);
        playerService.setAction("com.velverio.MyService.action.startforeground");
        startService(playerService);
        // full screen dialog
        AdUtil.showFullScreenAd(this);
    }

    /**
     * Shows an album's songs in the content area and reveals the back bar labelled with the album
     * name, whose arrow returns to the album list.
     */
    @Override
    public void showAlbum(AlbumItem albumItem) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        SongAlbumFragment songAlbumFragment = SongAlbumFragment.newInstance(albumItem);
        songAlbumFragment.register(this);
        transaction.replace(R.id.contentFragment, songAlbumFragment);
        transaction.commit();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        lnBackToAlbum.setVisibility(View.VISIBLE);
        tvNameAlbum.setText(albumItem.name);

        // full screen dialog
        AdUtil.showFullScreenAd(this);
    }

    /**
     * Toggles the panel: the view is set GONE, the slide-in or slide-out animation is picked from
     * isVisible and the flag is flipped at once, e.g. false loads push_down_in and sets true. The
     * final visibility is applied in onAnimationEnd.
     */
    public void showPlayer() {
        lnPlayMusic.setVisibility(View.GONE);

        Animation anim;
        if (!isVisible) {
            anim = AnimationUtils.loadAnimation(this, R.anim.push_down_in);
            isVisible = true;
        } else {
            anim = AnimationUtils.loadAnimation(this, R.anim.push_down_out);
            isVisible = false;
        }
        anim.setAnimationListener(this);
        lnPlayMusic.startAnimation(anim);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Applies the state flipped by showPlayer, so the panel ends VISIBLE after sliding in and GONE
     * after sliding out.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (isVisible)
            lnPlayMusic.setVisibility(View.VISIBLE);
        else
            lnPlayMusic.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * The ad call is made before super.onDestroy while the activity is still usable as a context.
     */
    @Override
    protected void onDestroy() {
        // full screen dialog
        AdUtil.showFullScreenAd3(this);
        super.onDestroy();
    }
}
