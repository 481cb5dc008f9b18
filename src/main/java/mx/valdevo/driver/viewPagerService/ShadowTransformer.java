package mx.valdevo.driver.viewPagerService;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;

import mx.valdevo.driver.R;

/**
 * Da profundidad a las tarjetas del pager: la tarjeta centrada sube su sombra hasta
 * MAX_ELEVATION_FACTOR veces la base y, con el escalado activo, crece un 10%; las vecinas bajan
 * en proporcion a su distancia del centro.
 */
public class ShadowTransformer implements ViewPager.PageTransformer {
    private static final float ESCALA_EXTRA = 0.1f;

    private ViewPager mViewPager;
    private CardAdapter mAdapter;
    private boolean mScalingEnabled;

    public ShadowTransformer(ViewPager viewPager, CardAdapter adapter) {
        mViewPager = viewPager;
        mAdapter = adapter;
    }

    public void enableScaling(boolean enable) {
        mScalingEnabled = enable;
    }

    @Override
    public void transformPage(View page, float position) {
        CardView cardView = (CardView) page.findViewById(R.id.cardView);
        // ViewPager mide la posicion desde el borde sin padding; con padding la tarjeta centrada
        // no queda en 0, asi que se corrige.
        int clientWidth = mViewPager.getMeasuredWidth() - mViewPager.getPaddingLeft() - mViewPager.getPaddingRight();
        // Before layout the width is 0, and skipping the shift avoids dividing by zero. With 40 px
        // left padding and 400 px client width, positions shift by 0.1.
        if (clientWidth > 0) {
            position -= (float) mViewPager.getPaddingLeft() / clientWidth;
        }
        // 1 at the centre and 0 from one page away onward. Position 0.5 gives 0.5, and a scale of
        // 1.05 when scaling is on.
        float cercania = 1 - Math.min(1f, Math.abs(position));

        float baseElevation = mAdapter.getBaseElevation();
        // Goes from the base elevation at cercania 0 to the base times MAX_ELEVATION_FACTOR at
        // cercania 1.
        cardView.setCardElevation(baseElevation + baseElevation * (CardAdapter.MAX_ELEVATION_FACTOR - 1) * cercania);

        float escala = mScalingEnabled ? 1 + ESCALA_EXTRA * cercania : 1;
        cardView.setScaleX(escala);
        cardView.setScaleY(escala);
    }
}
