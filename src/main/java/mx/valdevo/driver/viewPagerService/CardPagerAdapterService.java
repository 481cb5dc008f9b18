/*
 * Pager adapter that shows incoming service requests as swipeable cards, each with an accept
 * button. Items go in through addCardItem, which rejects duplicate service ids and keeps mData and
 * mViews the same length. instantiateItem inflates and binds a page, stores its CardView in the
 * matching mViews slot and records the base elevation from the first card. destroyItem empties
 * that slot again. removeAllItems clears both lists, and because getItemPosition returns
 * POSITION_NONE, a later data-change notification rebuilds every page.
 */
package mx.valdevo.driver.viewPagerService;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mx.valdevo.driver.R;

public class CardPagerAdapterService extends PagerAdapter implements CardAdapter{

    /**
     * Parallel to mViews: index i in both lists refers to the same page.
     */
    private List<ServicesItem> mData;
    private float mBaseElevation;
    /**
     * Holds null for pages not currently instantiated.
     */
    private List<CardView> mViews;
    /**
     * Per adapter instance; each screen sets it on the adapter it shows.
     */
    private OnItemAdapterServiceClickListener mOnItemClickLister;
    /**
     * Used only in bind, to read the fare string resource.
     */
    Context context;
    FrameLayout relativeLayout;

    public interface OnItemAdapterServiceClickListener {
        void onItemAdapterServiceClicked(ServicesItem servicesItem, View view);
    }
    public void setOnItemClickListener(OnItemAdapterServiceClickListener listener) {
        mOnItemClickLister = listener;
    }


    public CardPagerAdapterService(Context mContext) {
        mData = new ArrayList<>();
        mViews = new ArrayList<>();
        this.context = mContext;
    }

    public List<ServicesItem> getData(){return mData;}

    /**
     * Linear scan over all items; an item is rejected when any existing item has the same service
     * id.
     */
    public boolean addIsPossible(ServicesItem newService){
        for ( int i = 0; i < mData.size(); i++){
            if (mData.get(i).getServiceId() == newService.getServiceId()){
                return false;
            }
        }
        return true;
    }

    public void addCardItem(ServicesItem item) {
        if (addIsPossible(item)){
            // A null slot is added so mViews grows with mData; instantiateItem later fills it with
            // set(position, ...).
            mViews.add(null);
            mData.add(item);
        }
    }

    @Override
    public float getBaseElevation() {
        return mBaseElevation;
    }

    @Override
    public CardView getCardViewAt(int position) {
        return mViews.get(position);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.layout_service_adapter, container, false);

        container.addView(view);
        bind(mData.get(position), view);
        CardView cardView = (CardView) view.findViewById(R.id.cardView);

        // A base of zero means it is not yet recorded, so the first card instantiated sets the
        // value for all later cards.
        if (mBaseElevation == 0) {
            mBaseElevation = cardView.getCardElevation();
        }

        // A base elevation of 2 gives a maximum of 2 * 8 = 16.
        cardView.setMaxCardElevation(mBaseElevation * MAX_ELEVATION_FACTOR);
        mViews.set(position, cardView);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Clears the slot so the destroyed view is not held; getCardViewAt then returns null.
        // After removeAllItems the slot of an old page is already gone.
        if (position < mViews.size()) {
            mViews.set(position, null);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // On a data-change notification every page is rebuilt, so cleared cards do not stay shown.
        return POSITION_NONE;
    }

    /**
     * Both lists are cleared together so they stay parallel; pages still shown keep their views
     * until the pager rebuilds them.
     */
    public void removeAllItems(){
        mData.clear();
        mViews.clear();

    }
    /**
     * Fills one card from the item and wires its accept button; called for each page as it is
     * instantiated.
     */
    private void bind(final ServicesItem item, final View view) {
        TextView viewOrigin = (TextView) view.findViewById(R.id.viewOrigenPasajero);
        TextView viewdestination = (TextView) view.findViewById(R.id.viewDestinoPasajero);
        TextView viewReference = (TextView) view.findViewById(R.id.viewReferenciaOrigenPasajero);
        TextView viewreferenceTitle = (TextView) view.findViewById(R.id.tituloReferencia);
        TextView precioAdelanto = (TextView) view.findViewById(R.id.viewPrecioAdelanto);
        viewOrigin.setText(item.getDescriptionPassengerOrigin());
        viewdestination.setText(item.getDescriptionDestination());
        viewReference.setText(item.getReference());
        // An empty reference hides both its title and its value.
        if(viewReference.getText().equals("")){
            viewreferenceTitle.setVisibility(View.GONE);
            viewReference.setVisibility(View.GONE);
        }
        // The fare text must parse as a number, or parseDouble throws. For example, "35.5" shows
        // the formatted price, while "0" or "-1" hides it.
        if(Double.parseDouble(item.getTarifaTaxista()) > 0 ){
            precioAdelanto.setText(String.format(context.getString(R.string.automatic_trip_price), item.getTarifaTaxista()));
            precioAdelanto.setVisibility(View.VISIBLE);
        }else{
            precioAdelanto.setVisibility(View.GONE);
        }
        Button aceptedService = (Button) view.findViewById(R.id.btn_aceptar_viaje);
        aceptedService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener in place at click time is used, so one set after binding still
                // takes effect; it must be set before any click.
                mOnItemClickLister.onItemAdapterServiceClicked(item,view);
            }
        });
    }
}
