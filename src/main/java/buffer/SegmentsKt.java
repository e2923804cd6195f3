/*
 * Finds which segment of a SegmentedByteString holds a byte position with a binary search over the
 * first segment-count entries of its directory, which must be ascending end offsets.
 */
package buffer;

import kotlin.jvm.internal.Intrinsics;
import okio.SegmentedByteString;

public final class SegmentsKt {
    public static final int findSegment(SegmentedByteString segmentedByteString, int pos) {
        int[] array = segmentedByteString.getDirectory$okio();
        // Searching for pos + 1 maps each offset to its own segment: with ends 3 and 7, pos 2 hits
        // index 0, while pos 3 misses and returns insertion point 1.
        int key = pos + 1;
        int size = segmentedByteString.getSegments$okio().length;
        Intrinsics.checkNotNullParameter(array, "<this>");
        int low = 0;
        int high = size - 1;
        while (true) {
            if (low <= high) {
                int mid = (high + low) >>> 1;
                int midValue = array[mid];
                if (midValue < key) {
                    low = mid + 1;
                } else if (midValue > key) {
                    high = mid - 1;
                } else {
                    low = mid;
                    break;
                }
            } else {
                low = -(low + 1);
                break;
            }
        }
        return low < 0 ? ~low : low;
    }
}
