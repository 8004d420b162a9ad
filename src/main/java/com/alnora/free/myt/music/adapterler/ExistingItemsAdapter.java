/*
 * Binds ExistBrodcastItem entries into rows inflated from the broadcast_item layout, for items
 * that need no download control. getView reuses recycled rows through a ViewHolder stored as the
 * row's tag. It fills the name, surname and time text and hides the download icon. A click on the
 * whole row or on its inner layout goes to the ViewClickListener given at construction, with the
 * row's position, and then to the Helper interstitial call.
 */
package com.alnora.free.myt.music.adapterler;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.free.myt.music.R;
import com.alnora.free.myt.music.Utiller.Helper;
import com.alnora.free.myt.music.domlar.ExistBrodcastItem;

import java.util.List;

public class ExistingItemsAdapter extends ArrayAdapter<ExistBrodcastItem> {

    private static final String TAG = ExistingItemsAdapter.class.getSimpleName();

    private Context context;
    private int resource;
    private List<ExistBrodcastItem> itemList = null;
    private ViewClickListener listener;

    /**
     * Receives the view that was clicked and the adapter position of its row.
     */
    public interface ViewClickListener {
        void onViewClick(View view, int positionInList);
    }

    public ExistingItemsAdapter(@NonNull Context context, @NonNull List<ExistBrodcastItem> objects, @NonNull ViewClickListener listener) {
        super(context, R.layout.broadcast_item, objects);

        this.context = context;
        resource = R.layout.broadcast_item;
        itemList = objects;
        this.listener = listener;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        ExistBrodcastItem item = getItem(position);
        ViewHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated and
        // each child view is looked up once and cached in a new holder; later binds read the
        // holder back from the tag.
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

        // The listener is set again on every bind, so a recycled row reports the position it shows
        // now, not the one it was first inflated for; the final copy lets the anonymous class
        // capture the row.
        final View finalConvertView = convertView;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onViewClick(finalConvertView, position);
                Helper.showFacebookInterstitial(getContext());
            }
        });

        // Every bind hides the download icon and resets the fixed cover and headset icons, so a
        // recycled row shows the same icons as a new one.
        holder.getItemImage.setVisibility(View.GONE);
        holder.coverImage.setImageResource(R.drawable.ic_music_video_white_24dp);
        holder.surnameText.setText(item.getItemSurname());
        holder.listenImage.setImageResource(R.drawable.ic_headset_white_24dp);
        holder.nameText.setText(item.getItemName());
        holder.timeText.setText(item.getTime());

        // The inner layout passes itself as the view, so the listener gets a different view
        // depending on which part was tapped.
        holder.existItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onViewClick(v, position);
                Helper.showFacebookInterstitial(getContext());
            }
        });

        return convertView;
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

}
