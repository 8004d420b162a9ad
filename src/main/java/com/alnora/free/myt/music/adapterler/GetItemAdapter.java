/*
 * Shows BroadcastItem rows from the broadcast_item layout and lets the user start a download of an
 * item's audio file. getView picks which icons to show from the item's got and getting flags. For
 * an item in neither state, it also uses a button status read from ConfManager. Tapping the
 * download icon marks the item as getting and passes it to downloadThing, which queues the file
 * with the system DownloadManager under the repository directory. GetItemFromURL is a separate
 * AsyncTask that streams a URL to the same kind of path itself and posts progress to a
 * notification, using the notification fields, context and itemSurname of the adapter it holds.
 */
package com.alnora.free.myt.music.adapterler;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.free.myt.music.R;
import com.alnora.free.myt.music.Utiller.ConfManager;
import com.alnora.free.myt.music.Utiller.Constants;
import com.alnora.free.myt.music.Utiller.Helper;
import com.alnora.free.myt.music.domlar.BroadcastItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class GetItemAdapter extends ArrayAdapter<BroadcastItem> implements View.OnClickListener {

    private static final String TAG = GetItemAdapter.class.getSimpleName();

    /**
     * Shared with GetItemFromURL, which creates the manager and builder in onPreExecute and reuses
     * them for every progress and result update.
     */
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;

    private Context context;
    private int resource;
    private List<BroadcastItem> itemList = null;
    private ViewClickListener listener;

    /**
     * Every notify call uses this one id, so each update replaces the same notification entry
     * instead of adding a new one.
     */
    int notificationId = 1;
    /**
     * Set to the surname of the last item whose download icon was tapped; GetItemFromURL uses it
     * as the notification title and as the start of its final toast.
     */
    String itemSurname = "";
    private DownloadManager downloadManager;
    private long downloadID, downloadReference;
    ArrayList<Long> downloadIds = new ArrayList<Long>();

    public interface ViewClickListener {
        void onViewClick(View view, int positionInList);
    }

    public GetItemAdapter(@NonNull Context context, @NonNull List<BroadcastItem> objects, ViewClickListener listener) {
        super(context, R.layout.broadcast_item, objects);

        this.context = context;
        resource = R.layout.broadcast_item;
        itemList = objects;
        this.listener = listener;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final BroadcastItem item = getItem(position);
        ViewHolder holder;
        // A null convertView means a new row: inflate it and cache its child views in a holder
        // kept as the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(resource, parent, false);

            holder = new ViewHolder();
            holder.coverImage = convertView.findViewById(R.id.coverImageView);
            holder.getItemImage = convertView.findViewById(R.id.getItemImageView);
            holder.listenImage = convertView.findViewById(R.id.listenImageView);
            holder.nameText = convertView.findViewById(R.id.nameTextView);
            holder.surnameText = convertView.findViewById(R.id.surnameTextView);
            holder.timeText = convertView.findViewById(R.id.timeImageView);
            holder.existItemLayout = convertView.findViewById(R.id.existItemLayout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The row listener is replaced on every bind so that a recycled row reports its current
        // position.
        final View finalConvertView = convertView;

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onViewClick(finalConvertView, position);
                Helper.showFacebookInterstitial(getContext());
            }
        });

        // Captured so the download-icon listener swaps the icons of the row it was bound to.
        final ViewHolder finalHolder = holder;
        // Icons and texts are reset on every bind because a recycled row may still show another
        // item's values.
        holder.coverImage.setImageResource(R.drawable.ic_music_video_white_24dp);
        holder.surnameText.setText(item.getItemSurname());
        holder.listenImage.setImageResource(R.drawable.ic_headset_white_24dp);
        holder.getItemImage.setImageResource(R.drawable.ic_file_download_white_24dp);
        holder.nameText.setText(item.getItemName());
        holder.timeText.setText(item.getTime());

        // A got item shows the text and the headset without the download icon. A getting item
        // shows the headset instead of the download icon. Any other item offers the download icon
        // only when the config button status is true.
        if (item.isGot()) {
            holder.getItemImage.setVisibility(View.GONE);
            holder.timeText.setVisibility(View.VISIBLE);
            holder.nameText.setVisibility(View.VISIBLE);
            holder.listenImage.setVisibility(View.VISIBLE);
        } else if (item.isGetting()) {
            holder.getItemImage.setVisibility(View.GONE);
            holder.listenImage.setVisibility(View.VISIBLE);
        } else {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.timeText.setVisibility(View.VISIBLE);
            ConfManager cm = new ConfManager();
            Boolean buttonStatus = Boolean.valueOf(cm.getButtonStatus());
            if (buttonStatus) {
                holder.getItemImage.setVisibility(View.VISIBLE);
                holder.listenImage.setVisibility(View.GONE);

                // Order on tap: swap the icons at once, flag the item as getting and zero its
                // progress, call notifyDataSetChanged so the next bind takes the getting branch,
                // record the surname in itemSurname, then queue the download.
                holder.getItemImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalHolder.getItemImage.setVisibility(View.GONE);
                        finalHolder.listenImage.setVisibility(View.VISIBLE);
                        getItem(position).setGetting(true);
                        item.setProgress(0);
                        notifyDataSetChanged();
                        item.setItemSurname(getItem(position).getItemSurname());
                        itemSurname = getItem(position).getItemSurname();
                        downloadThing(item);
                    }
                });
            } else {
                holder.getItemImage.setVisibility(View.GONE);
                holder.listenImage.setVisibility(View.VISIBLE);
            }
        }

        // The inner layout passes itself as the view, so the listener gets a different view than
        // for a tap on the row.
        holder.existItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onViewClick(v, position);
                Helper.showFacebookInterstitial(getContext());
            }
        });

        return convertView;
    }

    /**
     * Builds <external storage><REPOSITORY_PATH><surname>.mp3 and rejects names that resolve
     * outside the repository. If the file already exists, it shows a toast and stops. Otherwise it
     * enqueues a DownloadManager request, which creates the file; nothing is put there before, so
     * a download that fails can be asked for again.
     */
    private void downloadThing(BroadcastItem item) {

        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        String path = Environment.getExternalStorageDirectory().getPath()
                + Constants.REPOSITORY_PATH
                + item.getItemSurname()
                + ".mp3";

        if (!isInsideRepository(path)) {
            Log.e("ThingListAdapter", "Invalid file name: " + item.getItemSurname());
            return;
        }

        File file = new File (path);
        if(file.exists()){
            Toast.makeText(context, "Exist", Toast.LENGTH_LONG).show();
            return;
        }

        // The address is trimmed before parsing so surrounding whitespace does not end up in the
        // URI; the system notification uses the surname as its title and stays visible after
        // completion.
        Uri uri = Uri.parse(item.getItemDownloadAdress().trim());
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(item.getItemSurname());
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationUri(Uri.fromFile(file));

        request.allowScanningByMediaScanner();

        downloadID = downloadManager.enqueue(request);
        Helper.notifyDataForScan(context, path);

    }

    /**
     * Both paths are made canonical, so ".." segments and symbolic links are resolved before
     * comparing. Appending the separator keeps a sibling folder that only shares a prefix with the
     * base from matching. Example: with base /s/R/, the surname "../x" gives /s/x.mp3, which fails
     * the prefix test. An IOException counts as outside.
     */
    private static boolean isInsideRepository(String path) {
        try {
            String base = new File(Environment.getExternalStorageDirectory().getPath()
                    + Constants.REPOSITORY_PATH).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onClick(View view) {

    }

    private static class ViewHolder {

        ImageView coverImage;
        RelativeLayout existItemLayout;
        TextView nameText;
        TextView surnameText;
        ImageView listenImage;
        ImageView getItemImage;
        TextView timeText;
    }

    /**
     * Parameters: sUrl[0] is the file name without extension and sUrl[1] is the URL. Progress is a
     * percent passed as a string. The result is null when the whole file was written, otherwise an
     * error text.
     */
    class GetItemFromURL extends AsyncTask<String, String, String> {
        private PowerManager.WakeLock mWakeLock;
        String filePath;
        GetItemAdapter adapter;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // keep the CPU running while the download is in progress
            PowerManager pm = (PowerManager) adapter.context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen is off; onPostExecute
            // releases it.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();

            adapter.mNotifyManager = (NotificationManager)
                    adapter.context.getSystemService(Context.NOTIFICATION_SERVICE);
            adapter.mBuilder = new NotificationCompat.Builder(adapter.context);
            adapter.mBuilder.setContentTitle(adapter.itemSurname)
                    .setContentText(adapter.context.getString(R.string.in_progress))
                    .setSmallIcon(R.drawable.ic_file_download_white_24dp);
            // Starts a determinate bar with a maximum of 100 at 0, matching the percent values
            // that onProgressUpdate posts later.
            adapter.mBuilder.setProgress(100, 0, false);
            adapter.mNotifyManager.notify(adapter.notificationId, adapter.mBuilder.build());

        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                // The URL comes from the second argument; the first is used only for the file
                // name.
                URL url = new URL(sUrl[1]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so an error page is not saved as the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.e(TAG, adapter.context.getString(R.string.http_warning) + connection.getResponseCode() + " " + connection.getResponseMessage());
                    return adapter.context.getString(R.string.http_warning) + connection.getResponseCode() + " " + connection.getResponseMessage();
                }

                // used to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                filePath = Environment.getExternalStorageDirectory().getPath()
                        + Constants.REPOSITORY_PATH
                        + sUrl[0]
                        +".mp3";
                // The name is checked after the connection is opened but before any file or
                // directory is created, so a rejected name leaves nothing on disk.
                if (!isInsideRepository(filePath)) {
                    Log.e(TAG, "Invalid file name: " + sUrl[0]);
                    return "Invalid file name: " + sUrl[0];
                }
                File outputFile = new File(filePath);
                // Creates any missing directories. If they still cannot be made, FileOutputStream
                // throws, and the catch returns the exception text.
                outputFile.getParentFile().mkdirs();
                input = connection.getInputStream();
                output = new FileOutputStream(filePath);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Progress is computed in long arithmetic, so total * 100 cannot overflow int on
                // large files. Example: 3,000,000 bytes read of 12,000,000 gives "25". When the
                // length is unknown (-1), the file is still written but no progress is posted.
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress("" + (int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any exception's text becomes the result, which onPostExecute shows after ": ".
                Log.e(TAG, e.getMessage());
                return String.valueOf(e);
            } finally {
                // Runs on every path, including the early returns, so the streams are closed and
                // the connection is released.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ioe) {
                    Log.e(TAG, ioe.getMessage());
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // The percent string is parsed back to an int for the bar; setNumber shows the same
            // value as the notification count.
            adapter.mBuilder.setProgress(100, Integer.parseInt(progress[0]), false);
            adapter.mBuilder.setNumber(Integer.parseInt(progress[0]));
            adapter.mNotifyManager.notify(adapter.notificationId, adapter.mBuilder.build());
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(String result) {
            // Releases the wake lock acquired in onPreExecute. The notification reuses the same
            // id, so the progress entry is replaced. setProgress(0, 0, false) removes the bar.
            // result is null only when the whole file was written; otherwise it tells what failed.
            mWakeLock.release();
            // Example: null gives the complete string, while "java.io.IOException: x" gives ":
            // java.io.IOException: x"; the toast prefixes either one with itemSurname.
            String outcome = result == null ? adapter.context.getString(R.string.complete) : ": " + result;
            // When the loop is finished, updates the notification
            adapter.mBuilder.setVibrate(new long[]{0, 500, 1000})
                    // Removes the progress bar
                    .setContentText(outcome)
                    .setProgress(0, 0, false);
            adapter.mNotifyManager.notify(adapter.notificationId, adapter.mBuilder.build());
            Toast.makeText(adapter.context, adapter.itemSurname + outcome, Toast.LENGTH_LONG).show();

            // Asks for a media scan of filePath; filePath stays null if the task failed before
            // building the path.
            Helper.notifyDataForScan(adapter.context, filePath);

            adapter.notifyDataSetChanged();
            Helper.showFacebookInterstitial(adapter.getContext());
        }
    }
}
