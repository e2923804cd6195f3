package comparators;

import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;

/**
 * A {@link Comparator} that compares values by the reverse of their natural {@link Comparable} order.
 */

public final class ReverseOrder implements Comparator {

    public static final ReverseOrder INSTANCE = new ReverseOrder();

    /**
     * Compares two values. The values are assumed to be comparable, and the result is the reverse of the result
     * of comparing `a` to `b`.
     */
    @Override
    public int compare(Object a, Object b) {
        Comparable left = (Comparable) a;
        Comparable right = (Comparable) b;
        Intrinsics.checkNotNullParameter(left, "a");
        Intrinsics.checkNotNullParameter(right, "b");
        // Swapping the operands instead of negating the result avoids overflow when compareTo
        // returns Integer.MIN_VALUE.
        return right.compareTo(left);
    }

    /**
     * Returns the comparator that compares values in the natural order.
     */
    @Override
    public final Comparator<Comparable<Object>> reversed() {
        // Reversing twice yields the natural-order singleton again.
        return (Comparator<Comparable<Object>>) (Comparator) NaturalOrder.INSTANCE;
    }
}
