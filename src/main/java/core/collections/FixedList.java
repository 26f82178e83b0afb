/*
 * Wraps an Object array of fixed length and casts on get without checking. An index outside 0 to
 * size minus one throws ArrayIndexOutOfBoundsException.
 */
package core.collections;

/** A list of a fixed number of slots, each empty (null) until set. */
public final class FixedList<T> {
    private final Object[] slots;

    public FixedList(int size) {
        slots = new Object[size];
    }

    @SuppressWarnings("unchecked")
    public T get(int index) {
        return (T) slots[index];
    }

    public void set(int index, T value) {
        slots[index] = value;
    }

    public int size() {
        return slots.length;
    }
}
