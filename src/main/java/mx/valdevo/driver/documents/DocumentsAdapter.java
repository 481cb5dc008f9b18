/*
 * Shows a scrolling list of documents. Each row has a title, a description, an optional image
 * loaded from the document's file URL, and two buttons for uploading a file and taking a photo.
 * onCreateViewHolder inflates a row and lets ButterKnife fill the holder's fields, and
 * onBindViewHolder hands the item and the shared OnClicDocument to ViewHolder.bind. Clicks are
 * reported to the listener only as an adapter position, so the caller maps that position back to
 * its own list.
 */
package mx.valdevo.driver.documents;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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

public class DocumentsAdapter extends RecyclerView.Adapter<DocumentsAdapter.ViewHolder> {

    private List<DocumentsProperties> documentsPropertiesList;
    private Context context;
    private OnClicDocument onClicDocument;

    /**
     * The list is kept as given and read again on every count and bind, so the rows follow that
     * list once the adapter is notified of changes.
     */
    public DocumentsAdapter(Context context, List<DocumentsProperties> documentsPropertiesList, OnClicDocument onClicDocument){
        this.context = context;
        this.documentsPropertiesList = documentsPropertiesList;
        this.onClicDocument = onClicDocument;
    }

    @Override
    public DocumentsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_view_documents, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(DocumentsAdapter.ViewHolder holder, int position) {
        // Every row gets the same listener; bind attaches new click listeners each time, replacing
        // those a recycled row had before.
        holder.bind(documentsPropertiesList.get(position), onClicDocument);
    }

    @Override
    public int getItemCount() {
        return documentsPropertiesList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.viewTituloArchivo)
        TextView viewTituloArchivo;
        @BindView(R.id.viewInformacion)
        TextView viewInformacion;
        @BindView(R.id.imgArchivo)
        ImageView imgArchivo;
        @BindView(R.id.btnSubirArchivo)
        TextView btnSubirArchivo;
        @BindView(R.id.btnTomarFoto)
        TextView btnTomarFoto;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields through the generated ViewHolder binding; bind() reads
            // those fields, so this must run first.
            ButterKnife.bind(this, itemView);
        }

        public void bind(final DocumentsProperties documentProperties, final OnClicDocument listener) {
            viewTituloArchivo.setText(documentProperties.getName());
            viewInformacion.setText(documentProperties.getDescription());

            // Logs the file URL at error level on every bind, including rows with no file.
            Log.e("Documentos","NuevoUrl: " + documentProperties.getUrlFile());
            // With no file, any load a recycled row started is cleared, so imgArchivo shows no
            // image.
            if(documentProperties.hasFile()) {

                Glide.with(itemView.getContext())
                        .load(documentProperties.getUrlFile())
                        .into(imgArchivo);
            } else {
                Glide.clear(imgArchivo);
                imgArchivo.setImageDrawable(null);
            }

            btnSubirArchivo.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The position is read when the click happens, not when the row was bound, so
                    // it still matches the row after items shift. During a removal it can be
                    // RecyclerView.NO_POSITION (-1).
                    listener.onClicUploadFileTaxista(getAdapterPosition());
                }
            });
            btnTomarFoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onclicTakePhotoFileTaxista(getAdapterPosition());
                }
            });
        }
    }

    /**
     * Both callbacks receive the adapter position of the row whose button was tapped.
     */
    public interface OnClicDocument{
        void onClicUploadFileTaxista(int position);
        void onclicTakePhotoFileTaxista(int position);
    }
}
