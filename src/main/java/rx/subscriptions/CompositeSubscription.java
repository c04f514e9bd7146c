/*
 * Groups subscriptions so they can all be unsubscribed at once; any subscription added afterwards
 * is unsubscribed immediately. A volatile flag gives a lock-free fast check, which is checked
 * again under the lock that also guards the lazily created set. unsubscribe detaches the set
 * inside the lock and calls each member outside it. It gathers failures so that one throwing
 * member does not stop the rest.
 */
package rx.subscriptions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Subscription;
import rx.exceptions.Exceptions;

/**
 * Subscription that represents a group of Subscriptions that are unsubscribed together.
 */
public final class CompositeSubscription implements Subscription {

    @Override
    public final boolean isUnsubscribed() {
        return this.unsubscribed;
    }

    public final void add(Subscription s) {
        // A subscription that is already unsubscribed is ignored entirely.
        if (!s.isUnsubscribed()) {
            if (!this.unsubscribed) {
                synchronized (this) {
                    // Checked again because another thread may have unsubscribed between the first
                    // check and taking the lock.
                    if (!this.unsubscribed) {
                        if (this.subscriptions == null) {
                            this.subscriptions = new HashSet<>(4);
                        }
                        this.subscriptions.add(s);
                        return;
                    }
                }
            }
            // Reached only when the composite is already unsubscribed, so the newcomer is shut
            // down instead of being kept.
            s.unsubscribe();
        }
    }

    public final void remove(Subscription s) {
        if (!this.unsubscribed) {
            boolean unsubscribe;
            synchronized (this) {
                if (this.unsubscribed || this.subscriptions == null) {
                    return;
                }
                // This is true only if s was a member, so a subscription that was never added is
                // not unsubscribed here.
                unsubscribe = subscriptions.remove(s);
            }
            if (unsubscribe) {
                // Called outside the lock so the member's teardown never runs while the
                // composite's lock is held.
                s.unsubscribe();
            }
        }
    }

    @Override
    public final void unsubscribe() {
        if (!this.unsubscribed) {
            Set<Subscription> set;
            synchronized (this) {
                if (this.unsubscribed) {
                    return;
                }
                // Flag and set change together under the lock, so exactly one caller takes the set
                // and runs the loop.
                this.unsubscribed = true;
                set = this.subscriptions;
                this.subscriptions = null;
            }
            List<Throwable> collection = null;
            if (set == null) {
                return;
            }
            for (Subscription s : set) {
                try {
                    s.unsubscribe();
                } catch (Throwable ex) {
                    if (collection == null) {
                        collection = new ArrayList<>();
                    }
                    collection.add(ex);
                }
            }
            // The gathered failures are raised only after every member has been tried.
            Exceptions.throwIfAny(collection);
        }
    }

    private volatile boolean unsubscribed;
    /**
     * A HashSet, so adding the same subscription twice stores it once. The field is null before
     * the first add and after unsubscribe.
     */
    private Set<Subscription> subscriptions;
}
