/*
 * Shows taxi bases in a RecyclerView, inflating one row per item from the layout id given in the
 * constructor. Each row loads the base's logo through Glide, shows its name and, when tapped,
 * passes that item and its current position to the listener. The adapter reads the list it was
 * given directly, so the owner's later additions appear after notifyDataSetChanged.
 */
package mx.valdevo.driver.chooseValdeVo;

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
import mx.valdevo.driver.objetos.BaseDeTaxiItem;

public class ChooseValdeVoAdapter extends RecyclerView.Adapter<ChooseValdeVoAdapter.ViewHolder>{

    private  int layout;

    private List<BaseDeTaxiItem> baseDeTaxiItemList;
    /**
     * Shared by every row; each bind attaches a new click handler that calls it.
     */
    private ChooseValdeVoAdapter.onChooseValdeVoListener onChooseValdeVoListener;

    public ChooseValdeVoAdapter(List<BaseDeTaxiItem> baseDeTaxiItemList, int layout,
                                 ChooseValdeVoAdapter.onChooseValdeVoListener onChooseValdeVoListener) {
        this.baseDeTaxiItemList = baseDeTaxiItemList;
        this.layout = layout;
        this.onChooseValdeVoListener = onChooseValdeVoListener;
    }


    @Override
    public ChooseValdeVoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ChooseValdeVoAdapter.ViewHolder holder, final int position) {

        // Rebinding a recycled holder replaces its image, text and click handler, so no state
        // leaks from the previous item.
        holder.bind(baseDeTaxiItemList.get(position),onChooseValdeVoListener);
    }

    @Override
    public int getItemCount() {
        return baseDeTaxiItemList.size();
    }

    public static  class ViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.imgTaxiBaseLogo)
        ImageView imgTaxiBaseLogo;
        @BindView(R.id.viewTaxiBaseName)
        TextView viewTaxiBaseName;


        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }



        public void bind(final BaseDeTaxiItem baseDeTaxiItem, final ChooseValdeVoAdapter.onChooseValdeVoListener chooseListener) {
            // Glide loads asynchronously and is tied to the row's context, so a recycled row gets
            // the new logo once loading finishes.
            Glide.with(itemView.getContext()).load(baseDeTaxiItem.getLOGO()).into(imgTaxiBaseLogo);
            viewTaxiBaseName.setText(baseDeTaxiItem.getNOMBRE());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is read at click time, so it reflects later moves; it can be
                    // RecyclerView.NO_POSITION if the row has been removed.
                    chooseListener.onChooseValdeVo(baseDeTaxiItem,getAdapterPosition());
                }
            });

        }
    }

    /**
     * Implemented by the hosting activity to receive the chosen item.
     */
    public interface onChooseValdeVoListener{
         void onChooseValdeVo(BaseDeTaxiItem baseDeTaxiItem,int position);
    }


}
