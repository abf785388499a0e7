/*
 * Base for ad fragments; createAdView(int) passes this fragment's root view and the container id
 * to the subclass implementation.
 */
package net.zalralio.moon.ad;

import android.view.View;

import net.zalralio.moon.ui.AppFragment;

public abstract class AdFragment extends AppFragment {

    protected void createAdView(int container) {
        createAdView(getView(), container);
    }
    protected abstract void createAdView(View view, int container);
}
