/*
 * Static utilities for local audio files, durations and ad pacing. scanDeviceForMp3Files queries
 * MediaStore for music and keeps .mp3 entries with a positive duration. removeExisting uses that
 * list to drop remote BroadcastItems that already appear on the device. The ad helpers share one
 * preference holding the last show time in milliseconds. Each showX method compares the elapsed
 * time with a randomized interval from numberGenerator and only then asks the matching manager,
 * which writes the time back through saveAdTime after a show.
 */
package com.alnora.free.myt.music.Utiller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.alnora.free.myt.music.R;
import com.alnora.free.myt.music.domlar.BroadcastItem;
import com.alnora.free.myt.music.domlar.ExistBrodcastItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class Helper {
    /**
     * The preferences file read by getSettings; the ad time is stored in a file named by a string
     * resource instead.
     */
    static String preferencesName="appPref";
    public static List<ExistBrodcastItem> scanDeviceForMp3Files(Context mContext) {

        String[] projection = {
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION
        };
        List<ExistBrodcastItem> arrayList = new ArrayList();
        Cursor cursor = null;
        try {
            // Only rows flagged as music are returned, sorted by title with locale-aware
            // collation; the projection order fixes the column indexes 0 to 4 read below.
            cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, "is_music != 0", null, "title COLLATE LOCALIZED ASC");
            if (cursor != null) {
                // On an empty result the cursor is already after the last row, so the loop never
                // runs and an empty list is returned.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ExistBrodcastItem exists = new ExistBrodcastItem();
                    String title = cursor.getString(0);
                    String artist = cursor.getString(1);
                    String path = cursor.getString(2);
                    String displName = cursor.getString(3);
                    // A null or non-numeric duration throws, and the catch below ends the scan,
                    // returning the items collected so far.
                    String time = convertDuration(Integer.parseInt(cursor.getString(4)));
                    int time2 = Integer.parseInt(cursor.getString(4));
                    // The cursor advances before the filter, so skipped rows still move the loop
                    // forward.
                    cursor.moveToNext();
                    // Rows with a null path, an extension other than lowercase ".mp3" or a zero
                    // duration are dropped.
                    if (path != null && path.endsWith(".mp3") && time2 > 0) {
                        exists.setTitle(title);
                        exists.setItemSurname(displName);
                        exists.setItemName(artist);
                        exists.setTime(time);
                        exists.setPath(path);
                        exists.setItemTotaltime(time2);
                        arrayList.add(exists);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.e("ScanDeviceForMp3Files", e.toString());
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            // Errors that are not Exceptions still close the cursor and are then rethrown.
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return arrayList;
    }

    /**
     * Formats milliseconds as m:ss, or h:m:ss from one hour up. For example, 185000 gives "3:05",
     * and 45000 gives "00:45" because a zero minute is written as "00".
     */
    public static String convertDuration(int duration) {
        try {
            long hours = duration / 3600000;
            long minutes = (duration - (3600000 * hours)) / 60000;
            String minute = String.valueOf(minutes);
            if (minute.equals("0")) {
                minute = "00";
            }
            String second = String.valueOf((duration % 60000) / 1000);
            if (second.length() < 2) {
                second = "0" + second;
            }
            if (hours > 0) {
                return hours + ":" + minute + ":" + second;
            }
            return minute + ":" + second;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses the first two fields of "m:ss" back to milliseconds, e.g. "3:05" gives (3*60+5)*1000
     * = 185000; a string with no colon throws.
     */
    public static int convertDuration(String time) {
        String[] listTime = time.split(":");
        return (((Integer.parseInt(listTime[0]) * 60) + Integer.parseInt(listTime[1])) * 1000);
    }

    /**
     * Changes and returns the given list. A remote item is removed when its surname is a substring
     * of any device display name, e.g. "song.mp3" contains "song".
     */
    public static List<BroadcastItem> removeExisting(Context mContext,List<BroadcastItem> data){
        List<ExistBrodcastItem> existBrodcastItems=scanDeviceForMp3Files(mContext);
        if (existBrodcastItems.size() < 1) {
            return data;
        } else {
            for (int i = 0; i < existBrodcastItems.size(); i++) {
                for (int j = 0; j < data.size(); j++) {
                    // After a removal, j-- keeps the index on the element that shifted into the
                    // freed slot.
                    if (existBrodcastItems.get(i).getItemSurname().contains(data.get(j).getItemSurname())) {
                        data.remove(j);
                        // stay on the same index, the next item has shifted into it
                        j--;
                    }
                }
            }
            return data;
        }
    }

    /**
     * Below KitKat a media-mounted broadcast triggers the rescan; from KitKat on, the single file
     * is passed to MediaScannerConnection.
     */
    synchronized public static void notifyDataForScan(Context mContext,String file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse(file)));
            return;
        }
        MediaScannerConnection.scanFile(mContext, new String[]{file}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    /**
     * Formats milliseconds as minutes and zero-padded seconds without an hour field, e.g. 3725000
     * gives "62:05".
     */
    public static String createTime(int duration) {
        int sec = (duration / 1000) % 60;
        String time = ((duration / 1000) / 60) + ":";
        if (sec < 10) {
            time = time + "0";
        }
        return time + sec;
    }

    public static void saveAdTime(Context context, String t){
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.prefName),Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("time", t);
        ed.apply();
    }
    public static String getAdTime(Context context){
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.prefName), Context.MODE_PRIVATE );
        // The default "0" means no ad has been recorded yet, so the first elapsed-time check
        // always passes.
        String adTime=prefs.getString("time", "0");
        return adTime;
    }

    public static int numberGenerator(Context context){
        // The base interval in seconds comes from the "freq" setting, and a random 0 to 19 is
        // added, e.g. freq 30 gives 30 to 49; a non-numeric setting throws NumberFormatException.
        int freq=Integer.parseInt(getSettings(context,"freq","0"));
        Random rand = new Random();
        int finalFreq = rand.nextInt(20) + freq;
        return finalFreq;
    }
    private static String getSettings(Context context,String key,String value){
        SharedPreferences prefs = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        if(prefs.getString(key,value)==""&&prefs.getString(key,value)==null){
            return "0";
        }else{
            return prefs.getString(key,value);
        }
    }

    public static void showFacebookInterstitial(Context context){
        // Shows only when more than numberGenerator seconds have passed since the saved time; e.g.
        // a last show 40 s ago passes a draw of 35 but not a draw of 45.
        if(System.currentTimeMillis()-Long.parseLong(getAdTime(context))>Helper.numberGenerator(context)*1000) {
            FacebookInterstitialManager.getInstance().showFacebookIntersititial(context);
        }
    }
    public static void showStartAppInterstitial(Context context){
        if(System.currentTimeMillis()-Long.parseLong(getAdTime(context))>Helper.numberGenerator(context)*1000) {
            StartAppInterstitialManager.getInstance(context).showStartAppIntersititial(context);
        }
    }
    public static void showAdmobInterstitial(Context context){
        if(System.currentTimeMillis()-Long.parseLong(getAdTime(context))>Helper.numberGenerator(context)*1000) {
            AdmobInterstitialManager.getInstance(context).showAdmobIntersititial(context);
        }
    }

    /**
     * Parses time_now as dd/MM/yyyy HH:mm:ss in the default time zone and returns true when time,
     * in epoch milliseconds, is strictly later; an unparseable string is logged and gives false.
     */
    public static boolean areEqual(String time_now, long time)
    {
        boolean isLater=false;
        try {
            String pattern = "dd/MM/yyyy HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            Date date1 = sdf.parse(time_now);
            long diff = time-date1.getTime();
            if(diff>0){isLater=true;}
        }
        catch (ParseException e){
            Log.e("Helper",e.getMessage());
        }
        return isLater;
    }
}
