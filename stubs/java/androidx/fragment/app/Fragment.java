// Stand-in for androidx.fragment's Fragment: a piece of an activity's screen whose view is inflated
// from its layout into a container by the FragmentManager that adds it.
package androidx.fragment.app;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

public class Fragment {
    final int contentLayoutId;
    private Bundle arguments;
    FragmentActivity activity;
    FragmentManager manager;
    View view;

    public Fragment() {
        // With layout id 0 the FragmentManager here still inflates it and fails. androidx leaves
        // such a fragment without a view.
        this(0);
    }

    public Fragment(int contentLayoutId) {
        this.contentLayoutId = contentLayoutId;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public Bundle getArguments() {
        return arguments;
    }

    /** The activity it is added to, or null when it is not added. */
    public FragmentActivity getActivity() {
        return activity;
    }

    public FragmentManager getParentFragmentManager() {
        if (manager == null) {
            throw new IllegalStateException("Fragment " + this + " not associated with a fragment manager.");
        }
        return manager;
    }

    public Resources getResources() {
        return requireActivity().getResources();
    }

    public String getString(int resId, Object... formatArgs) {
        return requireActivity().getString(resId, formatArgs);
    }

    /** Called once the view is inflated and put in its container. */
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    /** Called when the fragment is removed or its activity is destroyed. */
    public void onDestroy() {
    }

    private FragmentActivity requireActivity() {
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return activity;
    }
}
