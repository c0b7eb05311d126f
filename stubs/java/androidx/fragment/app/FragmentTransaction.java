// Stand-in for androidx.fragment's FragmentTransaction: a replace, optionally kept on the back
// stack, carried out by its FragmentManager on commit.
package androidx.fragment.app;

public class FragmentTransaction {
    private final FragmentManager manager;
    int containerId;
    Fragment fragment;
    boolean addToBackStack;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    /** Puts the fragment in the container in place of the one there. */
    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        this.containerId = containerViewId;
        this.fragment = fragment;
        return this;
    }

    /** Keeps the replace on the back stack, so popping it puts the earlier fragment back. */
    public FragmentTransaction addToBackStack(String name) {
        addToBackStack = true;
        return this;
    }

    public int commitAllowingStateLoss() {
        manager.execute(this);
        // Always 0. androidx returns the back stack entry's id, or a negative number without
        // addToBackStack.
        return 0;
    }
}
