/*
 * Shows a list of SolicitudesPanicoItem rows in a RecyclerView, one inflated row layout per item.
 * The row layout id and a click callback come from the caller. Each ViewHolder binds its views
 * once when it is created. On every bind it fills the name, date, time and address texts, loads
 * the map image with Glide, and sets a click listener that reports the item and its current
 * position.
 */
package mx.valdevo.driver.Panico;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.List;

import mx.valdevo.driver.R;
import mx.valdevo.driver.utils.Utils;

public class SolicitudPanicoAdapter extends RecyclerView.Adapter<SolicitudPanicoAdapter.ViewHolder> {
    /**
     * Holds the caller's list by reference and never copies it, so the caller's changes show up
     * only after the adapter is told about them.
     */
    private List<SolicitudesPanicoItem> solicitudesPanicoItemList;
    private onClickSolicitudPanicoItem solicitudPanicoItemClickListener;
    private int layout;
    public interface onClickSolicitudPanicoItem { void solicitudPanicoItemListener(SolicitudesPanicoItem solicitudesPanicoItem, int position); }


    public SolicitudPanicoAdapter(List<SolicitudesPanicoItem> SolicitudesPanicoItemList, int layout, onClickSolicitudPanicoItem solicitudPanicoItemClickListener) {
        this.solicitudesPanicoItemList = SolicitudesPanicoItemList;
        this.layout = layout;
        this.solicitudPanicoItemClickListener = solicitudPanicoItemClickListener;
    }

    @Override
    public SolicitudPanicoAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the row's layout params are resolved.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(SolicitudPanicoAdapter.ViewHolder viewHolder, int i) {
        viewHolder.bind(solicitudesPanicoItemList.get(i), solicitudPanicoItemClickListener);
    }

    @Override
    public int getItemCount() {
        // The list must be non-null; a null list throws here as soon as the RecyclerView asks for
        // the count.
        return solicitudesPanicoItemList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.viewNombreUsuario)
        TextView viewNombreUsuario;
        @BindView(R.id.imgMapaUbicacion)
        ImageView imgMapaUbicacion;
        @BindView(R.id.viewFecha)
        TextView viewFecha;
        @BindView(R.id.viewHora)
        TextView viewHora;
        @BindView(R.id.viewdireccion)
        TextView viewdireccion;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(final SolicitudesPanicoItem solicitudesPanicoItem, final onClickSolicitudPanicoItem listener) {
            viewNombreUsuario.setText(solicitudesPanicoItem.getNombre());
            viewFecha.setText(solicitudesPanicoItem.getFecha());
            viewHora.setText(solicitudesPanicoItem.getHora());
            // The address passes through getNormalString before display; the other three fields
            // are shown as given.
            viewdireccion.setText(mx.valdevo.driver.utils.Utils.getNormalString(solicitudesPanicoItem.getDireccion()));

            // Glide ties the request to the row's context and replaces any pending load for this
            // recycled ImageView.
            Glide.with(itemView.getContext()).load(solicitudesPanicoItem.getUrlMap())
                    .into(imgMapaUbicacion);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it follows later moves; it is
                    // NO_POSITION (-1) if the row is removed before the next layout.
                    listener.solicitudPanicoItemListener(solicitudesPanicoItem, getAdapterPosition());
                }
            });
        }
    }
}
