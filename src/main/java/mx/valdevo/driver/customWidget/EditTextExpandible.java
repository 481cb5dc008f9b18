/*
 * A text view that shows one ellipsized line and expands to its full height with an animated
 * height change. toggle first changes the line limit and measures the height that limit needs. It
 * then animates the layout height from the current value to the measured one. When the animation
 * ends it flips the expanded flag and hands the height back to WRAP_CONTENT.
 */
package mx.valdevo.driver.customWidget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import mx.valdevo.driver.BuildConfig;

/**
 * Texto que se muestra contraido en una linea (con "..." al final) y se expande completo con
 * toggle(), animando la altura. isExpanded() cambia al terminar la animacion, asi que justo
 * despues de toggle() todavia dice el estado anterior.
 */
public class EditTextExpandible extends AppCompatTextView {
    /**
     * One line while collapsed; TruncateAt.END adds the ellipsis.
     */
    private static final int LINEAS_CONTRAIDO = 1;
    private boolean expanded = false;

    public EditTextExpandible(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(LINEAS_CONTRAIDO);
    }

    public void toggle() {
        // The current height is read before the line limit changes, since it is the animation's
        // start value.
        int alturaInicial = getHeight();
        // Integer.MAX_VALUE lifts the line limit. When collapsing, the single line applies at
        // once, so the text is already cut while the height shrinks.
        setMaxLines(expanded ? LINEAS_CONTRAIDO : Integer.MAX_VALUE);
        // Exact current width with an unspecified height gives the height the text needs under the
        // new limit; for example, text that wraps to 4 lines measures as 4 line heights plus
        // padding.
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        ValueAnimator animacion = ValueAnimator.ofInt(alturaInicial, getMeasuredHeight());
        animacion.setDuration(BuildConfig.DEFAULT_ANIMATION_DURATION);
        animacion.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame fixes the height in the layout params, so the view must be attached
                // and have layout params while the animation runs.
                getLayoutParams().height = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animacion.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                expanded = !expanded;
                // Back to WRAP_CONTENT after the animation, so later text changes resize the view
                // normally.
                getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                requestLayout();
            }
        });
        animacion.start();
    }

    public boolean isExpanded() {
        return expanded;
    }
}
