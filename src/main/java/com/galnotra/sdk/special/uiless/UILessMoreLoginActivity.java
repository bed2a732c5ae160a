/*
 * The other ways to log in: the rows of the login screen beyond its main ones.
 */
package com.galnotra.sdk.special.uiless;

import com.galnotra.sdk.FeatureManager;
import com.galnotra.sdk.LoginItem;
import com.galnotra.sdk.base.NotifyLifeCycle;

import java.util.ArrayList;

@NotifyLifeCycle
public class UILessMoreLoginActivity extends UILessLoginActivity {

    @Override
    public ArrayList<LoginItem> getItems() {
        ArrayList<LoginItem> items = new ArrayList<>();
        for (int i = 0; i < TYPES.length; i++) {
            if (!MAIN_TYPES.contains(TYPES[i]) && FeatureManager.getInstance().isEnabled(TYPES[i])) {
                items.add(new LoginItem(getString(NAMES[i]), ICONS[i], TYPES[i]));
            }
        }
        return items;
    }
}
