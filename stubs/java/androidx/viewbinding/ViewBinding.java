/*
 * Stand-in for AndroidX ViewBinding's ViewBinding (androidx.viewbinding:viewbinding, which only
 * Google's Maven serves): a screen's binding of its views, which hands out the root view.
 */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
