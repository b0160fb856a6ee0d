/*
 * Binds a vector of playlist video models to RecyclerView rows, filling each row's title,
 * description and thumbnail, and opens the video's YouTube watch page when a row is tapped.
 * onCreateViewHolder inflates a row, and ViewHolder looks up its three views once.
 * onBindViewHolder then fills those views for a position, using placeholder text when the title or
 * description is null or empty.
 */
package com.norvario.core.features.youtube_playlist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.models.YouTubePlaylistModel;

import java.util.Vector;

public class YouTubePlaylistAdapter extends RecyclerView.Adapter<YouTubePlaylistAdapter.ViewHolder> {

    /**
     * Backing list, stored as passed and not copied; getItemCount and onBindViewHolder both read
     * this same vector.
     */
    private Vector<YouTubePlaylistModel> videos;

    private Context mContext;

    /**
     * Prefix joined with a video ID to form the watch URL opened on tap.
     */
    private String youtubeBaseURL = "http://www.youtube.com/watch?v=";

    public YouTubePlaylistAdapter(Context mContext, Vector<YouTubePlaylistModel> videos) {
        this.mContext = mContext;
        this.videos = videos;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View layoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.youtube_videos_rv_row, parent, false);

        return new ViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(@NonNull YouTubePlaylistAdapter.ViewHolder holder, int i) {
        final YouTubePlaylistModel video = this.videos.get(i); // Where we are in the item list

        if(video.getTitle() != null && !video.getTitle().isEmpty()) {
            holder.title.setText(video.getTitle());
        } else {
            holder.title.setText("No Title Available");
        }

        if(video.getDescription() != null && !video.getDescription().isEmpty()) {
            holder.description.setText(video.getDescription());
        } else {
            holder.description.setText("No Description Available");
        }

        // With no thumbnail URL the ImageView is cleared, so a recycled row does not show the
        // previous video's image.
        if(video.getThumbURL() != null && !video.getThumbURL().isEmpty()) {
            Glide.with(mContext).load(video.getThumbURL()).into(holder.thumbnail);
        } else {
            Glide.with(mContext).clear(holder.thumbnail);
        }

        // The listener captures this position's model through the final local, so each rebind
        // replaces the previous listener with one for the current video.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                        youtubeBaseURL + video.getVideoID())));
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.videos.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title, description;
        public ImageView thumbnail;

        /**
         * Looks up the row views once per inflated row, so binding does not search the view
         * hierarchy again.
         */
        public ViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.video_title);
            description = view.findViewById(R.id.video_desc);
            thumbnail = view.findViewById(R.id.video_thumbnail);
        }
    }
}
