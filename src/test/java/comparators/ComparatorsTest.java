/*
 * Checks the NaturalOrder and ReverseOrder singletons by sorting a list both ways, and that each
 * one's reversed() returns the other instance.
 */
package comparators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ComparatorsTest {

    @Test
    public void sortsNaturallyAndInReverse() {
        List<String> fruit = Arrays.asList("pear", "apple", "fig");
        fruit.sort(NaturalOrder.INSTANCE);
        assertEquals(Arrays.asList("apple", "fig", "pear"), fruit);
        fruit.sort(ReverseOrder.INSTANCE);
        assertEquals(Arrays.asList("pear", "fig", "apple"), fruit);
        // In reverse, MIN_VALUE sorts after 5, giving 1; negating a natural comparison would
        // overflow at MIN_VALUE.
        assertEquals(1, ReverseOrder.INSTANCE.compare(Integer.MIN_VALUE, 5));
        assertSame(ReverseOrder.INSTANCE, NaturalOrder.INSTANCE.reversed());
        assertSame(NaturalOrder.INSTANCE, ReverseOrder.INSTANCE.reversed());
    }

    @Test(expected = NullPointerException.class)
    public void nullIsRejected() {
        // A null argument throws instead of sorting first.
        NaturalOrder.INSTANCE.compare(null, 1);
    }
}
