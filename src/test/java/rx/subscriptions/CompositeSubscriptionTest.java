/*
 * JUnit tests of RxJava's CompositeSubscription. Unsubscribe must reach every child even when some
 * throw, and then throw their errors together as one CompositeException. A composite already
 * unsubscribed unsubscribes any subscription added to it at once.
 */
package rx.subscriptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import rx.Subscription;
import rx.exceptions.CompositeException;

public class CompositeSubscriptionTest {

    private static Subscription failing(String message) {
        // Subscriptions.create runs this action on unsubscribe, so the child throws only then.
        return Subscriptions.create(() -> {
            throw new IllegalStateException(message);
        });
    }

    @Test
    public void unsubscribingThrowsTheErrorsOfAllFailingChildrenTogetherAfterUnsubscribingTheRest() {
        CompositeSubscription composite = new CompositeSubscription();
        Subscription healthy = Subscriptions.empty();
        // The healthy child sits between the two failing ones, so its final state shows the loop
        // went on past the first error.
        composite.add(failing("one"));
        composite.add(healthy);
        composite.add(failing("two"));
        try {
            composite.unsubscribe();
            fail("no error thrown");
        } catch (CompositeException e) {
            // Two errors, one per failing child, are gathered into one exception rather than
            // stopping at the first.
            assertEquals(2, e.getExceptions().size());
        }
        assertTrue(healthy.isUnsubscribed());
    }

    @Test
    public void removeUnsubscribesAndAddAfterUnsubscribeUnsubscribesAtOnce() {
        CompositeSubscription composite = new CompositeSubscription();
        Subscription removed = Subscriptions.empty();
        composite.add(removed);
        // remove also unsubscribes the child, not only drops it from the composite.
        composite.remove(removed);
        assertTrue(removed.isUnsubscribed());

        composite.unsubscribe();
        Subscription late = Subscriptions.empty();
        composite.add(late);
        assertTrue(late.isUnsubscribed());
    }
}
