/*
 * Shows the payment layout and animates it: on first creation contentRoot grows vertically from a
 * pivot taken from the intent, and on back it slides off the bottom of the screen before the
 * activity closes. drawingStartLocation is read in onCreate and used later by startIntroAnimation,
 * and getActionBar finds the Toolbar in the window's view tree so both animations can set its
 * elevation while they run.
 */
package mx.valdevo.driver.paypal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import mx.valdevo.driver.R;
import mx.valdevo.driver.utils.Utils;

public class PagarPaypalActivity extends AppCompatActivity {

    /**
     * Intent extra key for the y position, in contentRoot's pixels, that the intro animation grows
     * from; when absent the value is 0, so the content grows down from its top edge.
     */
    public static final String DRAWING_START_LOCATION = "drawing_start_location";
    private int drawingStartLocation;

    @BindView(R.id.contentRoot)
    LinearLayout contentRoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pagar_paypal);
        ButterKnife.bind(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        }

        drawingStartLocation = getIntent().getIntExtra(DRAWING_START_LOCATION, 0);
        // A null bundle means a fresh start, so after a restore such as a rotation the content is
        // shown at full size without the animation.
        if (savedInstanceState == null) {
            // Waiting for the pre-draw pass means contentRoot is laid out, and the scale is
            // applied before its first frame is drawn.
            contentRoot.getViewTreeObserver().addOnPreDrawListener( new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    contentRoot.getViewTreeObserver().removeOnPreDrawListener(this);
                    startIntroAnimation();
                    return true;
                }
            });
        }
    }

    private void startIntroAnimation() {
        final View actionBarView = getActionBar(getWindow().getDecorView());
        ViewCompat.setElevation(actionBarView, 0);

        // For example, with drawingStartLocation 300 the view starts at 10% height squeezed around
        // y = 300 and expands to full height over 200 ms, speeding up toward the end.
        contentRoot.setScaleY(0.1f);
        contentRoot.setPivotY(drawingStartLocation);
        contentRoot.animate()
                .scaleY(1)
                .setDuration(200)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ViewCompat.setElevation(actionBarView, Utils.dpToPx(0));
                    }
                })
                .start();
    }


    /**
     * Depth-first search that returns the first Toolbar it meets, checking a group before its
     * children and the children in index order; it returns null when the tree has no Toolbar or
     * when any exception is thrown during the walk.
     */
    public ViewGroup getActionBar(View root) {
        try {
            if (root instanceof ViewGroup) {
                ViewGroup rootViewGroup = (ViewGroup) root;
                if (rootViewGroup instanceof Toolbar) {
                    return rootViewGroup;
                }

                for (int i = 0; i < rootViewGroup.getChildCount(); i++) {
                    ViewGroup view = getActionBar(rootViewGroup.getChildAt(i));
                    if (view != null) {
                        return view;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        ViewCompat.setElevation(getActionBar(getWindow().getDecorView()), 0);
        contentRoot.animate()
                .translationY(Utils.getScreenHeight(this))
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The real back action runs only after the slide ends, and passing 0 and 0
                        // turns off the window's own exit animation so it does not play over the
                        // slide.
                        PagarPaypalActivity.super.onBackPressed();
                        overridePendingTransition(0, 0);
                    }
                }).start();
    }
}
