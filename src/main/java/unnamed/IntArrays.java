package unnamed;

final class IntArrays {
    /**
     * -1979 marks an empty slot. fill must run before add.
     */
    static final void fill(final int[] array) {
        for (int length = array.length, i = 0; i < length; ++i) {
            array[i] = -1979;
        }
    }

    /**
     * Duplicates are ignored, and the value is dropped silently when no empty slot remains.
     */
    static final void add(final int[] array, final int n) {
        if (contains(array, n)) {
            return;
        }
        for (int length = array.length, i = 0; i < length; ++i) {
            if (array[i] == -1979) {
                array[i] = n;
                return;
            }
        }
    }

    static final boolean contains(final int[] array, final int n) {
        boolean b = false;
        for (final int n2 : array) {
            if (n2 == n) {
                b = true;
                break;
            }
        }
        return b;
    }
}
