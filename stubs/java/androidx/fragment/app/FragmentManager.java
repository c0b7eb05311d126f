// Stand-in for androidx.fragment's FragmentManager: keeps the fragment shown in each container and a
// back stack of replaces, and tells its listeners when the back stack changes. Transactions run at
// once.
package androidx.fragment.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentManager {
    public interface OnBackStackChangedListener {
        void onBackStackChanged();
    }

    /** A replace kept on the back stack: what the container showed before it. */
    private static final class Entry {
        final int containerId;
        final Fragment previous;

        Entry(int containerId, Fragment previous) {
            this.containerId = containerId;
            this.previous = previous;
        }
    }

    private final FragmentActivity activity;
    private final Map<Integer, Fragment> shown = new HashMap<>();
    private final Deque<Entry> backStack = new ArrayDeque<>();
    private final List<OnBackStackChangedListener> listeners = new ArrayList<>();

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public void addOnBackStackChangedListener(OnBackStackChangedListener listener) {
        listeners.add(listener);
    }

    public int getBackStackEntryCount() {
        return backStack.size();
    }

    public void popBackStack() {
        // This pops at once. androidx's popBackStack only enqueues the pop to run later on the
        // main thread, and popBackStackImmediate is its synchronous form.
        popBackStackImmediate();
    }

    /** Undoes the last replace kept on the back stack; false when there is none. */
    public boolean popBackStackImmediate() {
        Entry entry = backStack.poll();
        if (entry == null) {
            return false;
        }
        show(entry.containerId, entry.previous, false);
        notifyListeners();
        return true;
    }

    void execute(FragmentTransaction transaction) {
        Fragment previous = show(transaction.containerId, transaction.fragment, true);
        if (transaction.addToBackStack) {
            backStack.push(new Entry(transaction.containerId, previous));
            notifyListeners();
        }
    }

    /** Destroys every fragment, as the activity goes. */
    void destroyAll() {
        for (Fragment fragment : new ArrayList<>(shown.values())) {
            remove(fragment, false);
        }
        for (Entry entry : backStack) {
            if (entry.previous != null) {
                remove(entry.previous, false);
            }
        }
        shown.clear();
        backStack.clear();
    }

    /**
     * Shows the fragment (or nothing) in the container; the one shown before is taken out, and
     * destroyed unless a back-stack entry keeps it. Returns the one shown before.
     */
    private Fragment show(int containerId, Fragment fragment, boolean keepPrevious) {
        ViewGroup container = activity.findViewById(containerId);
        if (container == null) {
            throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(containerId));
        }
        Fragment previous = shown.remove(containerId);
        if (previous != null) {
            remove(previous, keepPrevious);
        }
        if (fragment != null) {
            fragment.activity = activity;
            fragment.manager = this;
            fragment.view = LayoutInflater.from(activity).inflate(fragment.contentLayoutId, container, false);
            container.addView(fragment.view);
            shown.put(containerId, fragment);
            // savedInstanceState is always null here, even when a fragment comes back from the
            // back stack. androidx passes the saved state when it restores a fragment.
            fragment.onViewCreated(fragment.view, null);
        }
        return previous;
    }

    private void remove(Fragment fragment, boolean keep) {
        View view = fragment.view;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        fragment.view = null;
        if (!keep) {
            fragment.onDestroy();
            fragment.activity = null;
            fragment.manager = null;
        }
    }

    private void notifyListeners() {
        for (OnBackStackChangedListener listener : new ArrayList<>(listeners)) {
            listener.onBackStackChanged();
        }
    }
}
