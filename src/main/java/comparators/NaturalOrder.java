package comparators;

import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;

/**
 * A {@link Comparator} that compares values by their natural {@link Comparable} order.
 */
public final class NaturalOrder implements Comparator {
    public static final NaturalOrder INSTANCE = new NaturalOrder();

    /**
     * Compares two values. The values are assumed to be comparable.
     */
    @Override
    public int compare(Object a, Object b) {
        // A non-Comparable argument fails at this cast; a null passes it and is rejected by the
        // checks below.
        Comparable left = (Comparable) a;
        Comparable right = (Comparable) b;
        Intrinsics.checkNotNullParameter(left, "a");
        Intrinsics.checkNotNullParameter(right, "b");
        return left.compareTo(right);
    }

    /**
     * Returns the comparator that compares values in the reverse natural order.
     */
    @Override
    public final Comparator<Comparable<Object>> reversed() {
        // Hands back the shared reverse instance, whose reversed() returns INSTANCE again.
        return (Comparator<Comparable<Object>>) (Comparator) ReverseOrder.INSTANCE;
    }
}
