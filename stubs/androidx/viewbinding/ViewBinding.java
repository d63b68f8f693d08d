// Stand-in for AGP's androidx.viewbinding:viewbinding (not on Maven Central): the type the generated bindings implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
