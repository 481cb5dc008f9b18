/*
 * Shows each VideoItem of a caller-supplied list as a row with its name, size in MB, date and
 * preview image. Taps on the preview or the delete button are forwarded to an OnClicVideo listener
 * as adapter positions. The adapter keeps the list reference it was given, not a copy, so the
 * caller edits that list and then notifies the adapter. Each row holder binds its views with
 * ButterKnife in its constructor and is refilled through bind on every onBindViewHolder.
 */
package mx.valdevo.driver.grabacion;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import mx.valdevo.driver.R;

public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.ViewHolder>{
    /**
     * The caller's own list, read live by getItemCount and onBindViewHolder, so it must not be
     * null.
     */
    private List<VideoItem> videosList;
    private Context context;
    private OnClicVideo onClicVideo;


    public VideosAdapter(Context context, List<VideoItem> videosList, OnClicVideo onClicVideo) {
        this.context = context;
        this.videosList = videosList;
        this.onClicVideo = onClicVideo;
    }

    /**
     * Inflating against the parent with attachToRoot false gives the row the parent's layout
     * params while leaving it to RecyclerView to attach the row.
     */
    @Override
    public VideosAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_view_videos, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A recycled holder gets its texts, image and both click listeners replaced here, so
        // nothing from the item it showed before remains.
        holder.bind(videosList.get(position), onClicVideo);
    }

    @Override
    public int getItemCount() {
        return videosList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.viewNombreVideo) TextView viewNombreVideo;
        @BindView(R.id.viewPesoVideo) TextView viewPesoVideo;
        @BindView(R.id.viewFechaVideo) TextView viewFechaVideo;
        @BindView(R.id.btnEliminarVideo) TextView btnEliminarVideo;
        @BindView(R.id.videoPreview) ImageView videoPreview;


        public ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

        }

        /**
         * Peso is shown exactly as stored, followed by " MB", so a stored "3" reads "Peso: 3 MB".
         * The handlers call getAdapterPosition at tap time instead of capturing position, so a row
         * that shifted after a removal reports its current index.
         */
        public void bind(final VideoItem videoItem, final OnClicVideo listener){

            viewNombreVideo.setText(videoItem.getName());
            viewPesoVideo.setText("Peso: " + videoItem.getPeso() +" MB");
            viewFechaVideo.setText("Fecha: " + videoItem.getFecha());

            videoPreview.setImageBitmap(videoItem.getImagenPreview());

            videoPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition can be NO_POSITION (-1) while a removal is being laid
                    // out; such a tap is ignored, as it is on the delete button.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onClicPlayVideo(getAdapterPosition());
                    }
                }
            });

            btnEliminarVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onClicDeleteVideo(getAdapterPosition());
                    }
                }
            });
        }
    }


    /**
     * Implemented by the hosting screen; both methods receive the row's current adapter position
     * and are never called with NO_POSITION.
     */
    public interface OnClicVideo {
        void onClicDeleteVideo(int position);

        void onClicPlayVideo(int position);

    }
}
