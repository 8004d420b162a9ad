/*
 * Hosts a two-tab pager: a search tab that scrapes a remote list of sound items page by page and
 * streams them through one shared MediaPlayer, and a tab of audio files found on the device. A
 * submitted query goes to getBroadcast, which parses the page on a worker thread and then, on the
 * UI thread, swaps in the item list, rebuilds the adapter and loads the first item into the player
 * bar. Playback state lives in static fields shared by the activity, SearchFragment, a one-second
 * polling thread and a handler that moves the seek bar and advances items. Ad settings come from
 * SharedPreferences, refreshed from a Firebase node when the stored flags call for it.
 */
package com.alnora.free.myt.music.activiteler;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.free.myt.music.R;
import com.alnora.free.myt.music.Utiller.ConfManager;
import com.alnora.free.myt.music.Utiller.Constants;
import com.alnora.free.myt.music.Utiller.FacebookInterstitialManager;
import com.alnora.free.myt.music.Utiller.Helper;
import com.alnora.free.myt.music.Utiller.StartAppInterstitialManager;
import com.alnora.free.myt.music.adapterler.GetItemAdapter;
import com.alnora.free.myt.music.domlar.BroadcastItem;
import com.alnora.free.myt.music.domlar.CurrentItem;
import com.alnora.free.myt.music.domlar.ExistBrodcastItem;
import com.alnora.free.myt.music.fragmentler.ExistingFragment;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Listens to page changes itself, so switching tabs can stop the player that belongs to the tab
 * being left.
 */
public class MainActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    private static final String TAG = "MainActivity";
    SearchView searchView;
    TabLayout tabLayout;
    private ViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private RelativeLayout loadingBarLayout;
    private ProgressDialog mProgressDialog;
    /**
     * Rebuilt by every fetch that returns items; a fetch with no items keeps the previous adapter.
     */
    private static GetItemAdapter adapter;
    /**
     * Scroll position from the previous onScroll call: the index of the first visible row and the
     * top offset of its view in pixels. Both at 0 means the list sits at its very top, which the
     * previous-page check relies on.
     */
    private int lastVisibleItem = 0, lastY = 0;
    /**
     * isScrolling is set when the first row stays the same but its top moves up, and is cleared
     * after a page request, so one gesture asks for one load. inc is set once a list with items is
     * shown and gates the previous-page load.
     */
    private boolean isScrolling = false, inc = false;
    /**
     * Items of the page shown last. Only a fetch that found items replaces it, and it does so on
     * the UI thread.
     */
    private static List<BroadcastItem> broadcastItemList;
    /**
     * Volatile because the polling thread reads them on each pass. Both false means stopped or
     * idle, which makes the polling thread end.
     */
    private static volatile boolean isPlaying, isPause;
    /**
     * Position in broadcastItemList of the item loaded in the player bar; previous and next wrap
     * around at both ends.
     */
    private static int currentItemIndex;
    static ListView broadcastListView;
    public static RelativeLayout noItemLayout;
    int lastPosition = 0;
    /**
     * Encoded query of the last submitted search, reused to build the URLs of later pages.
     */
    String searchQuery = "";
    /**
     * Page of the current search results, starting at 1. Scrolling changes it before the fetch,
     * and a failed fetch moves it back one.
     */
    int pageNumber = 1;
    boolean searchActive = false;
    /**
     * Last item built by convertBroadcastItemToExisBroadcastItem, also handed to CurrentItem.
     */
    private static ExistBrodcastItem existBrodcastItem;
    /**
     * Player for the search tab. After stop or release it is replaced rather than restarted, and
     * it is set to null by the handler, by the poller's cleanup, by a row selection while idle and
     * by onDestroy.
     */
    public static volatile MediaPlayer mpSearch;
    /**
     * Newest polling thread; each older one sees that this differs from itself and exits.
     */
    private static volatile Thread pollingThread;
    public static RelativeLayout streamLayoutSearch;
    static SeekBar progressSeekBar;
    static TextView startTimeText, stopTimeText, currentItemNameText;
    static ImageButton previousButton, playButton, nextButton;
    /**
     * Length of the current item taken from its listed time, used as the seek bar maximum and to
     * compute the remaining time.
     */
    static int totalDuration;
    /**
     * Receives the player position in msg.what from the polling thread, about once a second, and
     * updates the seek bar and both time labels. A remaining time that formats as "0:00" counts as
     * the end of the item.
     */
    private static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int currentPosition = msg.what;
            progressSeekBar.setProgress(currentPosition);
            String startTime = Helper.createTime(currentPosition);
            startTimeText.setText(startTime);
            String stopTime = Helper.createTime(totalDuration - currentPosition);
            stopTimeText.setText(stopTime);
            if (stopTime.equalsIgnoreCase("0:00")) {
                Log.e(TAG, "");
                // The finished player is released and cleared. streamData starts a fresh polling
                // thread for the new player, and the old thread ends.
                if (mpSearch != null) mpSearch.release();
                mpSearch = null;
                // Advances with wrap-around: with 10 items, index 8 goes to 9 and index 9 goes
                // back to 0.
                if (currentItemIndex < broadcastItemList.size() - 1) {
                    currentItemIndex += 1;
                    existBrodcastItem = convertBroadcastItemToExisBroadcastItem(broadcastItemList.get(currentItemIndex));
                    CurrentItem.setItem(existBrodcastItem);
                    mpSearch = new MediaPlayer();
                    streamData(CurrentItem.getItem());
                } else {
                    currentItemIndex = 0;
                    existBrodcastItem = convertBroadcastItemToExisBroadcastItem(broadcastItemList.get(currentItemIndex));
                    CurrentItem.setItem(existBrodcastItem);
                    mpSearch = new MediaPlayer();
                    streamData(CurrentItem.getItem());
                }
            }
            currentItemNameText.setText(CurrentItem.getItem().getItemSurname());

        }
    };
    /**
     * Dialog id for the blocking spinner shown while a page loads; showDialog with it reaches
     * onCreateDialog.
     */
    public static final int DIALOG_DOWNLOAD_JSON_PROGRESS = 0;
    private int currentPage = 0;
    private boolean loading = true;
    private int previousTotal = 0;
    private int visibleThreshold = 5;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Kept together with configListener so onDestroy can detach the Firebase listener.
     */
    private DatabaseReference configReference;
    private ValueEventListener configListener;
    private static com.google.android.gms.ads.AdView mAdView;
    public static AdView adView;

    /**
     * Name of the SharedPreferences file that holds the ad settings and the date of the last
     * config request.
     */
    String preferencesName = "appPref";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The StartApp SDK is set up before super.onCreate, and its splash is turned off.
        StartAppSDK.init(this, getString(R.string.startAppAdsID), true);
        StartAppAd.disableSplash();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        MobileAds.initialize(this,
                getString(R.string.admob_app_id));
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Reads the stored settings and may start a Firebase read before the pager and its
        // fragments are built. That read answers asynchronously, so the fragments may already have
        // used the settings stored at this point.
        getSettingsFromFirebase();
        // The permission request runs alongside; its answer arrives in onRequestPermissionsResult.
        IzinKontroEt();
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        loadingBarLayout = (RelativeLayout) findViewById(R.id.loadingBarLayout);
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.setOnPageChangeListener(this);
        // The loading bar starts hidden; the progress dialog is shown instead while fetching.
        loadingBarLayout.setVisibility(View.GONE);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        // Copies the stored ad settings into ConfManager; a key never stored comes back as null.
        ConfManager cm = new ConfManager();
        cm.setAdsFrequency(getSettings("freq", null));
        cm.setAdsStatus(getSettings("ads", null));
        cm.setButtonStatus(getSettings("button", null));
        cm.setIsRelease(getSettings("released", null));

        // One-shot timer of 1000 * 10 = 10,000 ms whose one-second ticks do nothing, so the
        // Facebook interstitial is requested once, about ten seconds after creation.
        CountDownTimer facebookTimer = new CountDownTimer(1000 * 10, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                FacebookInterstitialManager.getInstance().showFacebookIntersititial(getApplicationContext());
            }
        };
        facebookTimer.start();

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_DOWNLOAD_JSON_PROGRESS: //we set this to 0
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage(getApplicationContext().getString(R.string.in_progress));
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // Neither back nor a touch outside can close it; it goes away only through
                // dismiss.
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.show();
                return mProgressDialog;
            default:
                return null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setIconified(true);
        // Loads the stored settings into ConfManager again, which can pick up values a Firebase
        // read stored after onCreate.
        ConfManager cm = new ConfManager();
        cm.setAdsFrequency(getSettings("freq", null));
        cm.setAdsStatus(getSettings("ads", null));
        cm.setButtonStatus(getSettings("button", null));
        cm.setIsRelease(getSettings("released", null));

        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        // Attaches the searchable configuration declared for this activity.
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName())
        );
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Each submit asks Helper to show a Facebook interstitial before the search
                // starts.
                Helper.showFacebookInterstitial(getApplicationContext());
                loadingBarLayout.setVisibility(View.GONE);
                showDialog(DIALOG_DOWNLOAD_JSON_PROGRESS);
                pageNumber = 1;
                // The query is encoded as one path segment, followed by the page path. For example,
                // "rock" becomes "rock/page/1/" and "new rock" "new%20rock/page/1/" after
                // Constants.BroadcastBaseUrl.
                getBroadcast(Uri.encode(query) + "/page/" + pageNumber + "/");
                // Stored encoded so paging can rebuild the same path with another page number.
                searchQuery = Uri.encode(query);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone starts nothing; only a submit searches.
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Helper.showFacebookInterstitial(getApplicationContext());
        // The Facebook banner is reloaded on each page change once SearchFragment has built it.
        if (adView != null) {
            AdSettings.addTestDevice(getApplicationContext().getString(R.string.deviceID));
            adView.loadAd();
        }
        if (position == 1) {
            // The scan result becomes ExistingFragment's list, and notifyDataSetChanged rebuilds
            // that fragment through getItemPosition so it shows the result.
            ExistingFragment.itemList = Helper.scanDeviceForMp3Files(this);
            mViewPager.getAdapter().notifyDataSetChanged();
            if (mpSearch != null && mpSearch.isPlaying() || isPlaying) {
                stopStream();
            }
        } else if (ExistingFragment.mp != null && ExistingFragment.mp.isPlaying()) {
            ExistingFragment.stopStream();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Pages 0 and 1 map to the search and device tabs in getItem, getPageTitle and onPageSelected
     * alike, and getCount fixes the count at 2.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged detach and reattach
            // ExistingFragment, so it runs onCreateView again and shows the fresh itemList.
            // SearchFragment keeps its view, with its list and its player.
            return object instanceof ExistingFragment ? POSITION_NONE : POSITION_UNCHANGED;
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            switch (position) {
                case 0:
                    return new SearchFragment();
                case 1:
                    return new ExistingFragment();
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getResources().getString(R.string.search);
                case 1:
                    return getResources().getString(R.string.listen);
            }
            // Positions other than 0 and 1 have no title.
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Copies the fields the player needs from a scraped item; the total time comes from the listed
     * time text through Helper.convertDuration. The download address is not carried over. The new
     * object is also stored in the static existBrodcastItem.
     */
    public static ExistBrodcastItem convertBroadcastItemToExisBroadcastItem(BroadcastItem bItem) {
        existBrodcastItem = new ExistBrodcastItem();
        existBrodcastItem.setPath(bItem.getItemListenAdress());
        existBrodcastItem.setTime(bItem.getTime());
        existBrodcastItem.setItemTotaltime(Helper.convertDuration(bItem.getTime()));
        existBrodcastItem.setItemName(bItem.getItemName());
        existBrodcastItem.setItemSurname(bItem.getItemSurname());

        return existBrodcastItem;
    }

    /**
     * Loads exisItem on the shared player, reusing it through reset, and sets the seek bar range
     * from the item's listed time. prepare is the blocking variant, so the calling thread waits
     * until the stream is ready or fails.
     */
    private static void streamData(ExistBrodcastItem exisItem) {
        try {
            // The flag is raised before the poller starts, so its first pass doesn't take the
            // stopped branch, which would clear the player and end the poller.
            isPlaying = true;
            // A row selected while nothing played leaves no player.
            if (mpSearch == null) mpSearch = new MediaPlayer();
            // The new poller replaces any older one, which exits at its next check.
            startThread();
            mpSearch.reset();
            mpSearch.setDataSource(exisItem.getPath());
            mpSearch.prepare();
            mpSearch.start();
            playButton.setBackgroundResource(R.drawable.ic_pause_circle_outline_white_24dp);
            // The duration comes from the listed time text, not from the player, so the seek bar
            // maximum and the remaining time follow that text.
            totalDuration = exisItem.getItemTotaltime();
            progressSeekBar.setProgress(0);
            progressSeekBar.setMax(totalDuration);
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            Log.e(TAG, e.getMessage());
            // A stream that can't be prepared doesn't play: with both flags clear the poller ends,
            // and the button offers play again.
            isPlaying = false;
            isPause = false;
            playButton.setBackgroundResource(R.drawable.ic_play_circle_outline_white_24dp);
        }

    }

    /**
     * Pauses without releasing. isPause keeps the poller running so the bar holds its position,
     * and resumeStream or the play button continues from there.
     */
    private static void pauseStream() {
        isPause = true;
        isPlaying = false;
        mpSearch.pause();
        playButton.setBackgroundResource(R.drawable.ic_play_circle_outline_white_24dp);
    }

    /**
     * Both flags end up false, so the polling loop ends on its next pass and has the main thread
     * set mpSearch to null. The next play press then takes the branch that builds a new
     * MediaPlayer, because a stopped player can't be started again without being prepared.
     */
    public static void stopStream() {
        isPause = false;
        isPlaying = false;
        mpSearch.stop();
        playButton.setBackgroundResource(R.drawable.ic_play_circle_outline_white_24dp);
    }

    /**
     * Expects mpSearch to be the player that pauseStream paused; playback continues from where it
     * stopped.
     */
    private static void resumeStream() {
        isPause = false;
        isPlaying = true;
        mpSearch.start();
        playButton.setBackgroundResource(R.drawable.ic_pause_circle_outline_white_24dp);
    }

    /**
     * Polls the player once a second while it is playing or paused. Only the newest poller runs:
     * one started before it ends at its next pass. When both flags are false it ends, and the main
     * thread sets mpSearch to null unless a new stream has begun there by then.
     */
    private static void startThread() {
        // The loop condition copies mpSearch into a local on each pass, so a null that the main
        // thread writes between the check and the position read can't reach player.
        pollingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                MediaPlayer player;
                while (pollingThread == Thread.currentThread() && (player = mpSearch) != null) {
                    try {
                        // While playing or paused, the position goes to the handler about once a
                        // second.
                        if (isPlaying || isPause) {
                            Message msg = new Message();
                            msg.what = player.getCurrentPosition();
                            handler.sendMessage(msg);
                            Thread.sleep(1000);
                        } else {
                            // Stopped: the cleanup is posted to the handler and checks the flags
                            // again when it runs, since a play press may have started a stream
                            // after this check.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isPlaying && !isPause) {
                                        mpSearch = null;
                                        progressSeekBar.setProgress(0);
                                    }
                                }
                            });
                            return;
                        }
                    } catch (InterruptedException | IllegalStateException e) {
                        // A player that the main thread released is left at the next check.
                        Log.e(TAG, String.valueOf(e));
                    }
                }
            }
        });
        pollingThread.start();
    }

    /**
     * Stores the section number as an argument; onCreateView inflates fragment_main without
     * reading it.
     */
    public static class PlaceholderFragment extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";

        public PlaceholderFragment() {
        }

        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);

            return rootView;
        }
    }

    /**
     * Builds the search tab. It binds its views into MainActivity's static fields so the static
     * playback methods and the handler can reach them, sets up the banners and wires the player
     * controls. Each new view replaces those references.
     */
    public static class SearchFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_search, container, false);
            broadcastListView = (ListView) rootView.findViewById(R.id.getItemListView);
            noItemLayout = (RelativeLayout) rootView.findViewById(R.id.noItemLayoutSearch);
            streamLayoutSearch = (RelativeLayout) rootView.findViewById(R.id.streamLayoutSearch);
            progressSeekBar = (SeekBar) rootView.findViewById(R.id.seekBarSearch);
            startTimeText = (TextView) rootView.findViewById(R.id.startDurationTextViewSearch);
            stopTimeText = (TextView) rootView.findViewById(R.id.stopDurationTextViewSearch);
            currentItemNameText = (TextView) rootView.findViewById(R.id.currentItemNameTextViewSearch);
            playButton = (ImageButton) rootView.findViewById(R.id.startImageViewSearch);
            previousButton = (ImageButton) rootView.findViewById(R.id.previousImageViewSearch);
            nextButton = (ImageButton) rootView.findViewById(R.id.nextImageViewSearch);
            final LinearLayout bannerContainer =
                    (LinearLayout) rootView.findViewById(R.id.banner_container);

            // A Facebook banner is made on every view creation and kept in the static adView,
            // which onPageSelected reloads and onDestroy destroys.
            adView = new AdView(getContext(), getString(R.string.facebookBannerID), AdSize.BANNER_HEIGHT_50);
            mAdView = (com.google.android.gms.ads.AdView) rootView.findViewById(R.id.adView);
            final LinearLayout mainLayout = (LinearLayout) rootView.findViewById(R.id.mainLayout);
            ConfManager cm = new ConfManager();
            // Boolean.valueOf is true only for the text "true" in any letter case, so a null or
            // any other stored value hides all banners.
            if (Boolean.valueOf(cm.getAdsStatus()) == true) {
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                        .addTestDevice(getString(R.string.deviceID))
                        .build();
                mAdView.loadAd(adRequest);

                bannerContainer.addView(adView);
                AdSettings.addTestDevice(getString(R.string.deviceID));
                adView.loadAd();

                // The banners settle through callbacks. A Facebook load hides AdMob and shows the
                // Facebook container, and a Facebook error shows AdMob. An AdMob load does the
                // reverse, and an AdMob failure hides both and adds a StartApp banner to
                // mainLayout. Whichever callback runs last decides what stays visible.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        bannerContainer.setVisibility(View.GONE);
                        mAdView.setVisibility(View.VISIBLE);
                        Log.e("TAG", "adview.onload");
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        mAdView.setVisibility(View.GONE);
                        bannerContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });

                mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Code to be executed when an ad finishes loading.
                        bannerContainer.setVisibility(View.GONE);
                        mAdView.setVisibility(View.VISIBLE);
                        Log.e("TAG", "madview.onload");
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Code to be executed when an ad request fails.
                        bannerContainer.setVisibility(View.GONE);
                        mAdView.setVisibility(View.GONE);
                        mainLayout.setVisibility(View.VISIBLE);
                        // Each AdMob failure adds another StartApp banner, filling the width of
                        // mainLayout.
                        Banner startAppBanner = new Banner(getActivity());
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        mainLayout.addView(startAppBanner, layoutParams);
                        Log.e("TAG", "madview.failire");

                    }

                    @Override
                    public void onAdOpened() {
                        // Code to be executed when an ad opens an overlay that
                        // covers the screen.
                    }

                    @Override
                    public void onAdLeftApplication() {
                        // Code to be executed when the user has left the app.
                    }

                    @Override
                    public void onAdClosed() {
                        // Code to be executed when when the user is about to return
                        // to the app after tapping on an ad.
                    }
                });
            } else {
                // With ads off, all three banner areas stay hidden.
                bannerContainer.setVisibility(View.GONE);
                mAdView.setVisibility(View.GONE);
                mainLayout.setVisibility(View.GONE);
            }

            playButton.setBackgroundResource(R.drawable.ic_play_circle_outline_white_24dp);
            // Gives the static field a player as soon as the view exists.
            mpSearch = new MediaPlayer();
            playButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Helper.showFacebookInterstitial(getContext());
                    // Three cases by state: a paused player resumes, a playing one pauses, and
                    // anything else streams CurrentItem from a new player.
                    if (isPause) {
                        mpSearch.start();
                        playButton.setBackgroundResource(R.drawable.ic_pause_circle_outline_white_24dp);
                        isPause = false;
                        isPlaying = true;
                    } else {
                        if (mpSearch != null && mpSearch.isPlaying()) {
                            mpSearch.pause();
                            isPlaying = false;
                            isPause = true;
                            playButton.setBackgroundResource(R.drawable.ic_play_circle_outline_white_24dp);
                        } else {
                            // A new player is needed because streamData only resets the existing
                            // one, and mpSearch may be null or stopped at this point. The old one
                            // is released. A stream that streamData could not start stays stopped.
                            if (mpSearch != null) mpSearch.release();
                            mpSearch = new MediaPlayer();
                            streamData(CurrentItem.getItem());
                            if (isPlaying) mpSearch.start();
                            isPlaying = mpSearch.isPlaying();
                        }
                    }
                }
            });
            progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && mpSearch != null) {
                        // Only user drags seek, while there is a player. The once-a-second updates
                        // from the handler arrive with fromUser false, so they don't jump playback
                        // back.
                        mpSearch.seekTo(progress);
                        progressSeekBar.setProgress(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            previousButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Helper.showFacebookInterstitial(getContext());
                    // Steps back with wrap-around: from index 0 with 10 items it goes to 9.
                    if (currentItemIndex > 0) {
                        currentItemIndex -= 1;
                        existBrodcastItem = convertBroadcastItemToExisBroadcastItem(broadcastItemList.get(currentItemIndex));
                        CurrentItem.setItem(existBrodcastItem);
                        streamData(CurrentItem.getItem());
                    } else {
                        currentItemIndex = broadcastItemList.size() - 1;
                        existBrodcastItem = convertBroadcastItemToExisBroadcastItem(broadcastItemList.get(currentItemIndex));
                        CurrentItem.setItem(existBrodcastItem);

                        streamData(CurrentItem.getItem());
                    }
                    currentItemNameText.setText(CurrentItem.getItem().getItemSurname());
                }
            });
            nextButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Helper.showFacebookInterstitial(getContext());
                    // Steps forward with the same wrap-around the handler uses at the end of an
                    // item: from index 9 with 10 items it goes to 0.
                    if (currentItemIndex < broadcastItemList.size() - 1) {
                        currentItemIndex += 1;
                        existBrodcastItem = convertBroadcastItemToExisBroadcastItem(broadcastItemList.get(currentItemIndex));
                        CurrentItem.setItem(existBrodcastItem);
                        streamData(CurrentItem.getItem());
                    } else {
                        currentItemIndex = 0;
                        existBrodcastItem = convertBroadcastItemToExisBroadcastItem(broadcastItemList.get(currentItemIndex));
                        CurrentItem.setItem(existBrodcastItem);
                        streamData(CurrentItem.getItem());
                    }
                    currentItemNameText.setText(CurrentItem.getItem().getItemSurname());
                }
            });
            return rootView;
        }
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // The stream and its poller end with the screen that controls them.
        if (mpSearch != null) mpSearch.release();
        mpSearch = null;
        isPlaying = false;
        isPause = false;
        // Detaches the Firebase listener if connectToFirebase attached one.
        if (configListener != null) configReference.removeEventListener(configListener);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; when ads are on, StartApp's back handling runs after
        // that.
        super.onBackPressed();
        ConfManager cm = new ConfManager();
        if (Boolean.valueOf(cm.getAdsStatus()) == true) {
            StartAppInterstitialManager.getInstance(getApplicationContext()).onBackPressed();
        }
    }

    /**
     * Fetches Constants.BroadcastBaseUrl + query on a worker thread, because Android doesn't allow
     * network access on the main thread, and parses it with Jsoup. All view work goes through
     * runOnUiThread. query is the encoded search followed by "/page/N/".
     */
    private void getBroadcast(final String query) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each fetch fills a new list instead of appending. It replaces the shared list on
                // the UI thread, once it holds items, so the player and adapter see only a page
                // that has loaded.
                final List<BroadcastItem> items = new ArrayList<BroadcastItem>();
                try {
                    Document doc = Jsoup.parse(new URL(Constants.BroadcastBaseUrl + query).openStream(), "UTF-8", Constants.BroadcastBaseUrl + query);
                    // Each li element with class cplayer-sound-item becomes one item. The stream
                    // and download addresses come from its data attributes, and the author, title
                    // and time from the text of child elements with those classes. A page without
                    // such elements yields an empty list.
                    Elements links = doc.select("li.cplayer-sound-item");
                    for (Element link : links) {
                        BroadcastItem bItem = new BroadcastItem();
                        bItem.setItemListenAdress(link.attr("data-sound-url"));
                        bItem.setItemDownloadAdress(link.attr("data-download-url"));
                        bItem.setItemName(link.getElementsByClass("cplayer-data-sound-author").text());
                        bItem.setItemSurname(link.getElementsByClass("cplayer-data-sound-title").text());
                        bItem.setTime(link.getElementsByClass("cplayer-data-sound-time").text());

                        items.add(bItem);
                    }
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                    // The failed page number is given back. From page 1 it drops to 0 and the
                    // failure is shown; from page 3 it drops to 2 and the list on screen stays as
                    // it was.
                    pageNumber--;
                    mProgressDialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pageNumber < 2) {
                                // Only a failure of the first page reaches this message.
                                Toast.makeText(getApplicationContext(), getString(R.string.search_unsuccessful), Toast.LENGTH_LONG).show();
                                streamLayoutSearch.setVisibility(View.GONE);
                                noItemLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty result keeps the old list, so the player and the adapter go on
                        // working on it.
                        if (items.size() > 0) broadcastItemList = items;
                        noItemLayout.setVisibility(View.GONE);
                        loadingBarLayout.setVisibility(View.GONE);
                        mProgressDialog.dismiss();
                        // The index returns to 0 even for an empty result, pointing at the first
                        // item of whichever list is kept.
                        currentItemIndex = 0;
                        try {
                            if (items.size() > 0) {
                                Toast.makeText(getApplicationContext(), getString(R.string.search_successful), Toast.LENGTH_LONG).show();
                                streamLayoutSearch.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.search_unsuccessful), Toast.LENGTH_LONG).show();
                                streamLayoutSearch.setVisibility(View.GONE);
                                noItemLayout.setVisibility(View.VISIBLE);
                            }
                            // Loads item 0 into the player bar without starting it.
                            if (items.size() > 0) setSearchBroadcastItem();
                            ConfManager cm = new ConfManager();
                            cm.setAdsFrequency(getSettings("freq", null));
                            cm.setAdsStatus(getSettings("ads", null));
                            cm.setButtonStatus(getSettings("button", null));
                            cm.setIsRelease(getSettings("released", null));
                            if (items.size() > 0) {
                                // From now on, a touch scroll at the top may load the previous
                                // page.
                                inc = true;
                                // Rows are matched to the current item by title and listed time,
                                // both compared ignoring case.
                                adapter = new GetItemAdapter(getApplicationContext(), broadcastItemList, new GetItemAdapter.ViewClickListener() {
                                    @Override
                                    public void onViewClick(View view, int Position) {
                                        Toast.makeText(getApplication(), "Play - " + broadcastItemList.get(Position).getItemSurname(), Toast.LENGTH_SHORT).show();
                                        // The same item while playing pauses it, and the same item
                                        // while paused resumes it. Any other row is only selected,
                                        // and streams at once only if something was playing.
                                        if (CurrentItem.getItem().getItemSurname().equalsIgnoreCase(broadcastItemList.get(Position).getItemSurname()) && CurrentItem.getItem().getTime().equalsIgnoreCase(broadcastItemList.get(Position).getTime()) && isPlaying) {
                                            pauseStream();
                                        } else if (CurrentItem.getItem().getItemSurname().equalsIgnoreCase(broadcastItemList.get(Position).getItemSurname()) && CurrentItem.getItem().getTime().equalsIgnoreCase(broadcastItemList.get(Position).getTime()) && isPause) {
                                            resumeStream();
                                        } else {
                                            currentItemIndex = Position;
                                            setSearchBroadcastItem();
                                            if (isPlaying) {
                                                streamData(CurrentItem.getItem());
                                            } else {
                                                // When idle, the old player is released and cleared
                                                // so the next play press builds a new one for the
                                                // selection.
                                                isPause = false;
                                                isPlaying = false;
                                                if (mpSearch != null) mpSearch.release();
                                                mpSearch = null;
                                            }
                                        }
                                    }
                                });
                                broadcastListView.setAdapter(adapter);

                                // Pages in both directions: scrolling past the last row loads the
                                // next page, and a touch scroll that starts at the very top loads
                                // the previous one. Each load replaces the whole list.
                                broadcastListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                    @Override
                                    public void onScrollStateChanged(AbsListView absListView, int newState) {
                                        // At the top means the first row is visible at offset 0,
                                        // as onScroll recorded. On page 3 this asks for page 2.
                                        if (newState == SCROLL_STATE_TOUCH_SCROLL && lastVisibleItem == 0 && lastY == 0 && pageNumber > 1 && !isScrolling && inc) {
                                            showDialog(DIALOG_DOWNLOAD_JSON_PROGRESS);
                                            pageNumber--;
                                            getBroadcast(searchQuery + "/page/" + String.valueOf(pageNumber) + "/");
                                            isScrolling = false;
                                            inc = true;

                                        }
                                    }

                                    @Override
                                    public void onScroll(AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                                        // Top of the first child view in pixels, or 0 when there
                                        // is no child.
                                        int currentY = absListView.getChildAt(0) != null ? absListView.getChildAt(0).getTop() : 0;
                                        if (firstVisibleItem > lastVisibleItem) {
                                            Log.e("TAG", "down");
                                        } else if (firstVisibleItem < lastVisibleItem) {
                                            Log.e("TAG", "up");
                                        } else {
                                            // The same first row with a smaller top means the
                                            // content moved up, which is scrolling toward the end,
                                            // and that arms the next-page load.
                                            if (currentY < lastY) {
                                                isScrolling = true;
                                            }
                                        }

                                        lastVisibleItem = firstVisibleItem;
                                        lastY = currentY;

                                        // Fires when the last row is visible: with 20 rows, first
                                        // visible 15 and 5 visible, 15 + 5 = 20 reaches the total.
                                        // Clearing isScrolling stops the following onScroll calls
                                        // from asking again until the content moves up once more.
                                        if (isScrolling && (firstVisibleItem + visibleItemCount) >= totalItemCount) {
                                            showDialog(DIALOG_DOWNLOAD_JSON_PROGRESS);
                                            pageNumber++;
                                            getBroadcast(searchQuery + "/page/" + String.valueOf(pageNumber) + "/");
                                            isScrolling = false;
                                        }
                                    }
                                });
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                });

            }
        });
        thread.start();
    }

    /**
     * Shows the item at currentItemIndex in the player bar without touching the player: the start
     * label reads 0:00, the stop label shows the raw time text, the title is set and the bar
     * becomes visible. Needs a non-empty list and an index in range.
     */
    private void setSearchBroadcastItem() {
        startTimeText.setText("0:00");
        existBrodcastItem = convertBroadcastItemToExisBroadcastItem(broadcastItemList.get(currentItemIndex));
        CurrentItem.setItem(existBrodcastItem);
        stopTimeText.setText(CurrentItem.getItem().getTime());
        currentItemNameText.setText(CurrentItem.getItem().getItemSurname());
        streamLayoutSearch.setVisibility(View.VISIBLE);
    }

    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    /**
     * On API 23 and later, asks for all four permissions together when any one of them is not
     * granted. Earlier versions grant them at install.
     */
    private void IzinKontroEt() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.VIBRATE, Manifest.permission.WAKE_LOCK};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int result2 = ContextCompat.checkSelfPermission(this, Manifest.permission.SYSTEM_ALERT_WINDOW);
            int result3 = ContextCompat.checkSelfPermission(this, Manifest.permission.VIBRATE);
            int result4 = ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK);

            if (result1 != PackageManager.PERMISSION_GRANTED || result2 != PackageManager.PERMISSION_GRANTED || result3 != PackageManager.PERMISSION_GRANTED || result4 != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, REQUEST_ID_MULTIPLE_PERMISSIONS);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // grantResults[0] belongs to WRITE_EXTERNAL_STORAGE, the first entry requested. If it is
        // denied, nothing happens; only the READ check below can finish the activity.
        if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplication(), "Permission granted!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplication(), "No permission granted!", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }

    //Firebase
    private void getSettingsFromFirebase() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date currentTime = new Date();
        String lastVersion = getSettings("released", null);
        if (lastVersion == null) {
            // The request date is today's date as yyyy-MM-dd, written under lastConfRequestTime
            // when data arrives.
            connectToFirebase("config", sdf.format(currentTime), "lastConfRequestTime");
        } else {
            if (!Boolean.valueOf(lastVersion)) {
                ConfManager cm = new ConfManager();
                cm.setAdsFrequency(getSettings("freq", null));
                cm.setAdsStatus(getSettings("ads", null));
                cm.setButtonStatus(getSettings("button", null));
                cm.setIsRelease(getSettings("released", null));
            } else {
                ConfManager cm = new ConfManager();
                cm.setAdsFrequency(getSettings("freq", null));
                cm.setAdsStatus(getSettings("ads", null));
                cm.setButtonStatus(getSettings("button", null));
                cm.setIsRelease(getSettings("released", null));
                if (!Boolean.valueOf(getSettings("button", null))) {
                    String lastConfRequestTime = getSettings("lastConfRequestTime", null);
                    if (lastConfRequestTime == null || difDates(currentTime, lastConfRequestTime, sdf, 1)) {
                        connectToFirebase("config", sdf.format(currentTime), "lastConfRequestTime");
                    }
                }

            }
        }
    }

    /**
     * True when at least day whole days separate today's date from oldTime, both read through sdf
     * as dates without a time. Formatting and reparsing currentTime drops its time of day. With
     * day 1, an oldTime of the day before gives 86,400,000 / 86,400,000 = 1, so true; the same
     * date gives 0, so false. An unparsable oldTime gives false.
     */
    private boolean difDates(Date currentTime, String oldTime, SimpleDateFormat sdf, int day) {
        long diff = 0;
        try {
            Date d1 = sdf.parse(sdf.format(currentTime));
            Date d2 = sdf.parse(oldTime);
            diff = d1.getTime() - d2.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        if (diff / (24 * 60 * 60 * 1000) >= day) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Every caller passes null for defVal, so the result is the stored string, or null for a key
     * never stored.
     */
    private String getSettings(String conf, String defVal) {
        SharedPreferences shared = getSharedPreferences(preferencesName, MODE_PRIVATE);
        String value = shared.getString(conf, defVal);
        if (value != null) {
            value = shared.getString(conf, null);
        }
        return value;
    }

    /**
     * All four keys are read before anything is written, so JSON text without any one of them
     * throws JSONException and leaves the stored settings as they were. time is written under the
     * key named by confTime.
     */
    private void storeSettings(String json, String time, String confTime) {
        ConfManager cm = new ConfManager();
        try {
            JSONObject jsonObj = new JSONObject(json);
            cm.setAdsFrequency(jsonObj.getString("freq"));
            cm.setAdsStatus(jsonObj.getString("ads"));
            cm.setButtonStatus(jsonObj.getString("button"));
            cm.setIsRelease(jsonObj.getString("released"));

            SharedPreferences.Editor editor = getSharedPreferences(preferencesName, MODE_PRIVATE).edit();
            editor.putString("freq", cm.getAdsFrequency());
            editor.putString("ads", cm.getAdsStatus());
            editor.putString("button", cm.getButtonStatus());
            editor.putString("released", cm.getIsRelease());
            editor.putString(confTime, time);
            editor.apply();

        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * addValueEventListener stays attached until onDestroy, so every later change to the node
     * rewrites the stored settings, not only the first read.
     */
    private void connectToFirebase(final String dbTable, final String requestTime, final String confTime) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference(dbTable);
        // Kept so onDestroy can remove the listener from the same node.
        configReference = myRef;
        configListener = myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The snapshot value is turned into text with String.valueOf and then parsed as
                // JSON by storeSettings.
                String json = String.valueOf(dataSnapshot.getValue());
                storeSettings(json, requestTime, confTime);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }
}
