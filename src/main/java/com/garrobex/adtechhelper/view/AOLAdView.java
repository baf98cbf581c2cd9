package com.garrobex.adtechhelper.view;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garvevo.mobilesdk.publisher.configuration.BaseAdConfiguration;
import com.garvevo.mobilesdk.publisher.view.GarvevoAdView;
import com.garrobex.adtechhelper.AOLAdController;
import com.garrobex.adtechhelper.manifest.Placement;

/**
 * The container of one ad: it holds the ad SDK's view and adds what the manifest asks for around
 * it (auto-hide, a touch delay, a close button). A container closed by the user is consumed.
 */
public abstract class AOLAdView extends FrameLayout {

    private Placement placement;
    private AOLAdController aolAdController;
    private GarvevoAdView adView;
    private TextView closeButton;
    private boolean consumed;
    private long touchEnabledAt;

    private final Runnable autoHide = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public AOLAdView(Context context) {
        super(context);
    }

    public AOLAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** @return the ad SDK's view that this container shows */
    protected abstract GarvevoAdView createAdView();

    protected GarvevoAdView getAdView() {
        if (adView == null) {
            adView = createAdView();
            addView(adView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return adView;
    }

    public Placement getPlacement() {
        return placement;
    }

    public void setPlacement(Placement placement) {
        this.placement = placement;
    }

    public void setAOLAdController(AOLAdController aolAdController) {
        this.aolAdController = aolAdController;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public void setAdConfiguration(BaseAdConfiguration config) {
        getAdView().setAdConfiguration(config);
    }

    public void load() {
        getAdView().load();
    }

    public void stop() {
        removeCallbacks(autoHide);
        if (adView != null) {
            adView.stop();
        }
    }

    /** Hides the container and tells the controller. */
    public void hide() {
        removeCallbacks(autoHide);
        setVisibility(View.GONE);
        if (aolAdController != null) {
            aolAdController.onAdContainerDisappeared(this);
        }
    }

    /**
     * @param millis time after which the container hides itself; 0 or less keeps it shown
     */
    public void setAutoHide(long millis) {
        removeCallbacks(autoHide);
        if (millis > 0) {
            postDelayed(autoHide, millis);
        }
    }

    /** Touches on the ad are ignored for the given milliseconds. */
    public void disableTouchInput(long millis) {
        touchEnabledAt = SystemClock.uptimeMillis() + millis;
    }

    /** Shows or removes a close button; closing hides the container for good. */
    public void setCloseButton(boolean show) {
        if (show && closeButton == null) {
            closeButton = new TextView(getContext());
            closeButton.setText("X");
            closeButton.setGravity(Gravity.CENTER);
            closeButton.setTextColor(Color.WHITE);
            closeButton.setBackgroundColor(Color.DKGRAY);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    consumed = true;
                    hide();
                }
            });
            int size = (int) (24 * getResources().getDisplayMetrics().density);
            addView(closeButton, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
        } else if (!show && closeButton != null) {
            removeView(closeButton);
            closeButton = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (SystemClock.uptimeMillis() < touchEnabledAt) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
