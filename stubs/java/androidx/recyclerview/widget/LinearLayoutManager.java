// Stand-in for androidx.recyclerview's LinearLayoutManager: lays a RecyclerView's items out in a
// vertical line.
package androidx.recyclerview.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
        super(LinearLayout.VERTICAL);
    }
}
