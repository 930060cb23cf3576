package app.lite.client.main;

import com.google.android.material.tabs.TabLayout;
import com.privabex.litef.myactivities.Main;

/**
 * Loads the quick link of the tab that is picked, or picked again.
 */
public class TabSelectListener implements TabLayout.OnTabSelectedListener {
    public final Main main;

    public TabSelectListener(Main main) {
        this.main = main;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Main.loadUrlWithSpinner(main, main.quickLinks.get(tab.getPosition()));
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {}

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        onTabSelected(tab);
    }
}
