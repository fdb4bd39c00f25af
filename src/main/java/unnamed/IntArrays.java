/*
 * Keeps a small set of ints in a fixed array, with -1979 marking a free slot. fill marks every
 * slot free, and add stores a value in the first free slot unless contains already finds it there.
 */
package unnamed;

final class IntArrays {
    static final void fill(final int[] slots) {
        for (int length = slots.length, i = 0; i < length; ++i) {
            slots[i] = -1979;
        }
    }

    static final void add(final int[] slots, final int value) {
        if (contains(slots, value)) {
            return;
        }
        // When no slot is free, the value is dropped without notice.
        for (int length = slots.length, i = 0; i < length; ++i) {
            if (slots[i] == -1979) {
                slots[i] = value;
                return;
            }
        }
    }

    static final boolean contains(final int[] slots, final int value) {
        boolean found = false;
        for (final int slot : slots) {
            if (slot == value) {
                found = true;
                break;
            }
        }
        return found;
    }
}
