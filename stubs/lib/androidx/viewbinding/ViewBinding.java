// Stand-in for androidx.viewbinding.ViewBinding (view binding runtime).
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
