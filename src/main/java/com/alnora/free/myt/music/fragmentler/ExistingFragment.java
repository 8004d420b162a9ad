/*
 * Lists the items returned by Helper.scanDeviceForMp3Files and plays them one at a time through a
 * single shared MediaPlayer, with play/pause, previous/next (both wrapping around), row selection
 * and a seek bar. onAttach fills itemList, and onCreateView binds the static views and listeners
 * and, when the list is not empty, selects the first item. streamData prepares and starts the
 * chosen path and launches a polling thread. That thread posts the position once a second to a
 * handler, which refreshes the bar and times and advances to the next item when none remains. The
 * player, the isPlaying and isPause flags, the index and CurrentItem are static state shared by
 * all these paths, and banner ads are shown when enabled.
 */
package com.alnora.free.myt.music.fragmentler;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnora.free.myt.music.R;
import com.alnora.free.myt.music.Utiller.ConfManager;
import com.alnora.free.myt.music.Utiller.Helper;
import com.alnora.free.myt.music.activiteler.MainActivity;
import com.alnora.free.myt.music.adapterler.ExistingItemsAdapter;
import com.alnora.free.myt.music.domlar.CurrentItem;
import com.alnora.free.myt.music.domlar.ExistBrodcastItem;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.startapp.android.publish.ads.banner.Banner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ExistingFragment extends Fragment {

    /**
     * View references are static so the static handler and stream methods can reach them; each
     * onCreateView call points them at the newly inflated layout.
     */
    static ListView itemListView;
    static RelativeLayout noItemLayout, streamLayout;
    static SeekBar seekBar;
    static TextView startDurationView, stopDurationView, currentItemName;
    static ImageButton startButton, previousButton, nextButton;
    /**
     * Length of the current item from getItemTotaltime, used as the seek bar maximum; it must be
     * in the player's position unit (milliseconds) for the bar and the remaining time to line up.
     */
    static int duration;
    /**
     * Index in itemList of the item held by CurrentItem; next, previous and auto-advance move it
     * with wrap-around.
     */
    private static int currentItemIndex;
    /**
     * Three states: playing, paused, or neither (idle or stopped); neither tells the poller to
     * end. Volatile because the polling thread reads them.
     */
    private static volatile boolean isPlaying, isPause;
    private static ExistingItemsAdapter existingItemsAdapter;
    /**
     * The one player shared by all paths; it is null after onDestroy, after a row is chosen while
     * idle, and after an idle poller ends.
     */
    public static volatile MediaPlayer mp;
    /**
     * The poller that counts as current; any other poller thread leaves its loop once it sees it
     * is no longer this reference.
     */
    private static volatile Thread pollingThread;
    public static List<ExistBrodcastItem> itemList = new ArrayList<>();
    private static com.google.android.gms.ads.AdView mAdView;
    public static AdView adView;
    private static final String TAG = "ExistingFragment";

    // Updates the playback views once per message; moves on to the next item when the current one ends
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what carries the player position sent by the poller and is used directly as seek bar
            // progress.
            int currentPointInTime = msg.what;
            seekBar.setProgress(currentPointInTime);
            String startTimeString = Helper.createTime(currentPointInTime);
            startDurationView.setText(startTimeString);
            String stopTimeString = Helper.createTime(duration - currentPointInTime);
            stopDurationView.setText(stopTimeString);
            // The end is detected from the formatted remaining time, not from a player callback,
            // so it fires on the first tick whose Helper.createTime string equals "0:00" ignoring
            // case.
            if (stopTimeString.equalsIgnoreCase("0:00")) {
                Log.e(TAG, "");
                // The finished player is released and cleared before a fresh player and a new
                // poller are started; the old poller then ends.
                if (mp != null) mp.release();
                mp = null;
                // Advances by one, or wraps to the first item after the last; with 3 items, index
                // 2 goes to 0.
                if (currentItemIndex < (itemList.size() - 1)) {
                    currentItemIndex++;
                    // CurrentItem is updated before streamData so the name refresh at the end of
                    // this method shows the new item.
                    CurrentItem.setItem(itemList.get(currentItemIndex));
                    mp = new MediaPlayer();
                    streamData(CurrentItem.getItem());
                } else {
                    currentItemIndex = 0;
                    CurrentItem.setItem(itemList.get(currentItemIndex));
                    mp = new MediaPlayer();
                    streamData(CurrentItem.getItem());
                }
            }
            // Refreshed on every tick so the label follows any advance made above.
            currentItemName.setText(CurrentItem.getItem().getItemSurname());
        }
    };

    public ExistingFragment() {
        //Doing nothing
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each attach rescans and replaces the shared list that the adapter and all index moves
        // read.
        itemList = Helper.scanDeviceForMp3Files(getContext());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onPrepareOptionsMenu is called and can remove the search action for this
        // screen.
        setHasOptionsMenu(true);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.removeItem(R.id.action_search);
        super.onPrepareOptionsMenu(menu);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_existing, container, false);
        itemListView = (ListView) mView.findViewById(R.id.existItemListView);
        noItemLayout = (RelativeLayout) mView.findViewById(R.id.noItemLayout);
        streamLayout = (RelativeLayout) mView.findViewById(R.id.streamLayout);
        seekBar = (SeekBar) mView.findViewById(R.id.seekBar);
        startDurationView = (TextView) mView.findViewById(R.id.startDurationTextView);
        stopDurationView = (TextView) mView.findViewById(R.id.stopDurationTextView);
        currentItemName = (TextView) mView.findViewById(R.id.currentItemNameTextView);

        startButton = (ImageButton) mView.findViewById(R.id.startImageView);
        previousButton = (ImageButton) mView.findViewById(R.id.previousImageView);
        nextButton = (ImageButton) mView.findViewById(R.id.nextImageView);
        // Shows the panel for an item kept from earlier; when the list is not empty it is replaced
        // by the first item further down.
        if (CurrentItem.getItem() != null) {
            streamLayout.setVisibility(View.VISIBLE);
            currentItemName.setText(CurrentItem.getItem().getItemSurname());
            startDurationView.setText("0:00");
            stopDurationView.setText(CurrentItem.getItem().getTime());
        }

        //Facebook AD
        final LinearLayout adContainer = (LinearLayout) mView.findViewById(R.id.banner_container);
        // The Facebook banner is created for every view but only added and loaded when ads are
        // enabled; onDestroy destroys it.
        adView = new AdView(getContext(), getString(R.string.facebookBannerID), AdSize.BANNER_HEIGHT_50);

        //Google AD
        final LinearLayout mainLayout = (LinearLayout) mView.findViewById(R.id.mainLayout);
        mAdView = (com.google.android.gms.ads.AdView) mView.findViewById(R.id.adView);

        ConfManager manager = new ConfManager();
        // Boolean.valueOf gives true only for the string "true" in any case; any other value, null
        // included, hides all three ad areas.
        if (Boolean.valueOf(manager.getAdsStatus())) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice(getString(R.string.deviceID))
                    .build();
            mAdView.loadAd(adRequest);

            adContainer.addView(adView);

            // Add the test device to the list of test devices
            AdSettings.addTestDevice(getContext().getString(R.string.deviceID));
            adView.loadAd();
            // The Facebook and Google banners share the slot: whichever loads shows itself and
            // hides the other, a Facebook error falls back to the Google view, and a Google
            // failure hides both and adds a StartApp banner to mainLayout.
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    adContainer.setVisibility(View.GONE);
                    mAdView.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAdClicked(Ad ad) {
                    //Do nothing
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    //Do nothing
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    mAdView.setVisibility(View.GONE);
                    adContainer.setVisibility(View.VISIBLE);
                }
            });

            mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {

                public void onAdLoaded() {
                    adContainer.setVisibility(View.GONE);
                    mAdView.setVisibility(View.VISIBLE);
                    Log.e("TAG", "madview.onload");
                }

                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                    adContainer.setVisibility(View.GONE);
                    mAdView.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                    Banner startAppBanner = new Banner(getActivity());
                    LinearLayout.LayoutParams bannerParameters =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    mainLayout.addView(startAppBanner, bannerParameters);
                    Log.e("TAG", "madview.failed");
                }

                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                }

                public void onAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                }

                public void onAdClosed() {
                    // Code to be executed when when the user is about to return
                    // to the app after tapping on an ad.

                }

            });
        } else {
            adContainer.setVisibility(View.GONE);
            mAdView.setVisibility(View.GONE);
            mainLayout.setVisibility(View.GONE);
        }

        // Each new view reselects the first item, so an earlier selection is not kept in the
        // index.
        currentItemIndex = 0;
        if (itemList.size() > 0) setBroadcastItem();

        startButton.setBackgroundResource(R.drawable.ic_play_circle_outline_white_24dp);
        // The search player in MainActivity is stopped if it is playing, so only this screen's
        // player runs.
        if (MainActivity.mpSearch != null && MainActivity.mpSearch.isPlaying())
            MainActivity.stopStream();
        // The new view starts idle, so the player that the old view drove is released first.
        if (mp != null) mp.release();
        isPlaying = false;
        isPause = false;
        // The new player stays idle until the start button, or a row click while playing, calls
        // streamData.
        mp = new MediaPlayer();
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.showFacebookInterstitial(getContext());
                // Three cases: resume a paused player, pause a playing one, or otherwise start the
                // current item from the beginning.
                if (isPause) {
                    mp.start();
                    startButton.setBackgroundResource(R.drawable.ic_pause_circle_outline_white_24dp);
                    isPause = false;
                    isPlaying = true;
                } else {
                    if (mp != null && mp.isPlaying()) {
                        isPlaying = false;
                        isPause = true;
                        mp.pause();
                        startButton.setBackgroundResource(R.drawable.ic_play_circle_outline_white_24dp);
                    } else {
                        // The old player is released. A file that streamData could not start
                        // leaves the player, and so the flag, stopped.
                        if (mp != null) mp.release();
                        mp = new MediaPlayer();
                        streamData(CurrentItem.getItem());
                        isPlaying = mp.isPlaying();
                    }
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek, while there is a player. The handler's own
                // setProgress calls arrive with fromUser false, so they do not loop back into
                // seekTo.
                if (fromUser && mp != null) {
                    mp.seekTo(progress);
                    ExistingFragment.seekBar.setProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //Do nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //Do nothing
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.showFacebookInterstitial(getContext());
                // Steps back with wrap-around, so index 0 moves to the last item; streamData
                // starts the chosen item even if nothing was playing.
                if (currentItemIndex > 0) {
                    currentItemIndex--;
                    CurrentItem.setItem(itemList.get(currentItemIndex));
                    streamData(CurrentItem.getItem());
                } else {
                    currentItemIndex = itemList.size() - 1;
                    CurrentItem.setItem(itemList.get(currentItemIndex));
                    streamData(CurrentItem.getItem());
                }
                currentItemName.setText(CurrentItem.getItem().getItemSurname());
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.showFacebookInterstitial(getContext());
                // Steps forward; the last item wraps to index 0.
                if (currentItemIndex < itemList.size() - 1) {
                    currentItemIndex++;
                    CurrentItem.setItem(itemList.get(currentItemIndex));
                    streamData(CurrentItem.getItem());
                } else {
                    currentItemIndex = 0;
                    CurrentItem.setItem(itemList.get(currentItemIndex));
                    streamData(CurrentItem.getItem());
                }
                currentItemName.setText(CurrentItem.getItem().getItemSurname());
            }
        });

        // With no items the empty message replaces the list and no adapter is set.
        if (itemList == null || itemList.size() < 1) {
            noItemLayout.setVisibility(View.VISIBLE);
            itemListView.setVisibility(View.GONE);
        } else {
            // Row clicks come back through onViewClick with the row position, which indexes
            // itemList directly.
            existingItemsAdapter = new ExistingItemsAdapter(getContext(), itemList, new ExistingItemsAdapter.ViewClickListener() {
                @Override
                public void onViewClick(View view, int position) {
                    // A row counts as the current item when surname and time both match ignoring
                    // case, and then it toggles pause or resume from the flags. CurrentItem is set
                    // here because the list is not empty, so setBroadcastItem ran.
                    if (CurrentItem.getItem().getItemSurname().equalsIgnoreCase(itemList.get(position).getItemSurname())
                            &&
                            CurrentItem.getItem().getTime().equalsIgnoreCase(itemList.get(position).getTime()) && isPlaying) {
                        pauseStream();
                    } else
                        if (CurrentItem.getItem().getItemSurname().equalsIgnoreCase(itemList.get(position).getItemSurname())
                                &&
                                CurrentItem.getItem().getTime().equalsIgnoreCase(itemList.get(position).getTime()) && isPause) {
                            resumeStream();
                        } else {
                            startDurationView.setText("0:00");
                            currentItemIndex = position;
                            CurrentItem.setItem(itemList.get(currentItemIndex));
                            stopDurationView.setText(CurrentItem.getItem().getTime());
                            currentItemName.setText(CurrentItem.getItem().getItemSurname());
                            // The panel shows the chosen row even when playback does not start.
                            streamLayout.setVisibility(View.VISIBLE);
                            // When nothing is playing, the player is released and dropped, so the
                            // next start press builds a new one.
                            if (isPlaying) streamData(CurrentItem.getItem());
                            else {
                                isPause = false;
                                isPlaying = false;
                                if (mp != null) mp.release();
                                mp = null;
                            }
                        }
                }
            });

            itemListView.setAdapter(existingItemsAdapter);
        }

        return mView;
    }

    /**
     * Makes itemList at currentItemIndex the CurrentItem and shows its name and full time with a
     * zero start; the caller must ensure the list is not empty.
     */
    private void setBroadcastItem() {
        startDurationView.setText("0:00");
        CurrentItem.setItem(itemList.get(currentItemIndex));
        stopDurationView.setText(CurrentItem.getItem().getTime());
        currentItemName.setText(CurrentItem.getItem().getItemSurname());
        streamLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // Releases the Facebook banner before the fragment is torn down, and the player, which
        // ends its poller.
        if (adView != null) {
            adView.destroy();
        }
        if (mp != null) mp.release();
        mp = null;
        isPlaying = false;
        isPause = false;

        super.onDestroy();
    }


    private static void streamData(final ExistBrodcastItem item) {
        try {
            // Set before the poller starts, so its first pass sees a flag and does not end at
            // once.
            isPlaying = true;
            // A row selected while nothing played leaves no player.
            if (mp == null) mp = new MediaPlayer();
            // Replacing pollingThread makes any earlier poller leave its loop at its next check.
            startThread();
            // reset returns a used player to the idle state so setDataSource can be called again.
            mp.reset();
            mp.setDataSource(item.getPath());
            // prepare blocks the calling thread until the file is ready or fails.
            mp.prepare();
            mp.start();
            startButton.setBackgroundResource(R.drawable.ic_pause_circle_outline_white_24dp);
            // The seek range comes from the item's stored total time, not from the player.
            duration = item.getItemTotaltime();
            seekBar.setProgress(0);
            seekBar.setMax(duration);
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            Log.e(TAG, e.getMessage());
            // A file that can't be played clears both flags, so the poller ends, and the button
            // offers play again.
            isPlaying = false;
            isPause = false;
            startButton.setBackgroundResource(R.drawable.ic_play_circle_outline_white_24dp);
        }

    }

    // Posts the current playback position to the handler once per second
    private static void startThread() {
        // Each call starts another thread, and the one before it ends at its next pass. Each pass
        // reads the shared mp once.
        pollingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                MediaPlayer player;
                while (pollingThread == Thread.currentThread() && (player = mp) != null) {
                    try {
                        // A paused player still posts, so the bar and times stay shown while
                        // paused.
                        if (isPlaying || isPause) {
                            Message msg = new Message();
                            // One message per second carries the position in milliseconds in what.
                            msg.what = player.getCurrentPosition();
                            handler.sendMessage(msg);
                            Thread.sleep(1000);
                        } else {
                            // When neither flag is set, this loop ends, and the main thread nulls
                            // mp unless a new stream has begun there by then.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isPlaying && !isPause) {
                                        mp = null;
                                        seekBar.setProgress(0);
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
     * Expects a non-null mp; it is reached from a row click only while isPlaying is set.
     */
    private static void pauseStream() {
        isPause = true;
        isPlaying = false;
        mp.pause();
        startButton.setBackgroundResource(R.drawable.ic_play_circle_outline_white_24dp);
    }

    /**
     * Clearing both flags makes the poller end on its next pass and have mp nulled. A later start
     * press then builds a new player.
     */
    public static void stopStream() {
        isPause = false;
        isPlaying = false;
        mp.stop();
        startButton.setBackgroundResource(R.drawable.ic_play_circle_outline_white_24dp);
    }

    /**
     * Expects a non-null paused mp; it is reached from a row click only while isPause is set.
     */
    private static void resumeStream() {
        isPause = false;
        isPlaying = true;
        mp.start();
        startButton.setBackgroundResource(R.drawable.ic_pause_circle_outline_white_24dp);
    }

}
