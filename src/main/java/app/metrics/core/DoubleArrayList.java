/*
 * Stores doubles in a growable primitive array in which only the first size slots hold elements
 * and the rest is spare capacity. Every mutating method calls ensureMutable before touching the
 * array. add at an index, addAll of another DoubleArrayList, remove and removeRange also increment
 * modCount. Growing by one element reallocates to 1.5 times the size plus one, while a bulk addAll
 * grows the array to exactly the size needed. The shared EMPTY instance is frozen by clearing its
 * mutable flag.
 */
package app.metrics.core;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.RandomAccess;

/** An implementation of {@link ProtoList} which wraps a double[]. */
public final class DoubleArrayList extends AbstractProtobufList
        implements RandomAccess, ProtoList, ListMarker {
    /**
     * EMPTY is shared and holds a zero-length array, and the static block clears its mutable flag
     * when the class is initialized.
     */
    public static final DoubleArrayList EMPTY = new DoubleArrayList(new double[0], 0);

    static {
        EMPTY.mutable = false;
    }

    /**
     * Slots from size up to elements.length are spare capacity and hold no elements.
     */
    public double[] elements;
    public int size;

    public DoubleArrayList() {
        // The default capacity is 10 slots, with none of them in use.
        this(new double[10], 0);
    }

    /**
     * The array is stored without being copied, so size must not exceed its length and the caller
     * must not keep changing it.
     */
    public DoubleArrayList(double[] elements, int size) {
        this.elements = elements;
        this.size = size;
    }

    @Override
    public boolean addAll(Collection collection) {
        ensureMutable();
        Objects.requireNonNull(collection);
        // Another DoubleArrayList is copied array to array.
        if (!(collection instanceof DoubleArrayList)) {
            return super.addAll(collection);
        }

        DoubleArrayList list = (DoubleArrayList) collection;
        int otherSize = list.size;
        if (otherSize == 0) {
            return false;
        }

        // This guards against int overflow: with size at Integer.MAX_VALUE - 5, adding 6 elements
        // throws instead of wrapping to a negative size.
        int overflow = Integer.MAX_VALUE - size;
        if (overflow < otherSize) {
            // We can't actually represent a list this large.
            throw new OutOfMemoryError();
        }

        int newSize = size + otherSize;
        // The array grows to exactly newSize with no slack, so the next single add reallocates.
        if (newSize > elements.length) {
            // Resize to exactly the desired size.
            elements = Arrays.copyOf(elements, newSize);
        }

        System.arraycopy(list.elements, 0, elements, size, list.size);
        size = newSize;
        modCount++;
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DoubleArrayList)) {
            return super.equals(o);
        }
        DoubleArrayList other = (DoubleArrayList) o;
        if (size != other.size) {
            return false;
        }

        final double[] arr = other.elements;
        for (int i = 0; i < size; i++) {
            // Comparing bit patterns makes NaN equal to NaN and keeps 0.0 apart from -0.0, as
            // Double.equals does.
            if (Double.doubleToLongBits(elements[i]) != Double.doubleToLongBits(arr[i])) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        for (int i = 0; i < size; i++) {
            // Hashing the same bit patterns that equals compares keeps hashCode consistent with
            // equals.
            result = (31 * result) + Internal.hashLong(Double.doubleToLongBits(elements[i]));
        }
        return result;
    }

    @Override
    public ProtoList truncatedCopy(int newSize) {
        // newSize is the capacity of the copy, not its size. For size 3 and newSize 8 the copy has
        // 8 slots and still holds 3 elements, while newSize 2 throws.
        if (newSize < size) {
            throw new IllegalArgumentException();
        }
        return new DoubleArrayList(Arrays.copyOf(elements, newSize), size);
    }

    @Override
    public boolean add(Object element) {
        // Unboxing throws NullPointerException for a null element and ClassCastException for an
        // element that is not a Double.
        appendDouble((Double) element);
        return true;
    }

    public void appendDouble(double element) {
        ensureMutable();
        if (size == elements.length) {
            // Resize to 1.5x the size
            int length = size * 3 / 2 + 1;
            double[] result = new double[length];

            System.arraycopy(elements, 0, result, 0, size);
            elements = result;
        }

        elements[size++] = element;
    }

    @Override
    public void add(int index, Object element) {
        double value = (Double) element;
        ensureMutable();
        // An index equal to size is allowed and appends at the end.
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException(outOfBoundsMessage(index));
        }

        // When there is spare room, the tail shifts right in place. Otherwise a larger array is
        // filled around a one-slot gap at index.
        if (size < elements.length) {
            // Shift everything over to make room
            System.arraycopy(elements, index, elements, index + 1, size - index);
        } else {
            // Resize to 1.5x the size
            int length = size * 3 / 2 + 1;
            double[] result = new double[length];

            // Copy the elements to the new array.
            System.arraycopy(elements, 0, result, 0, index);
            System.arraycopy(elements, index, result, index + 1, size - index);
            elements = result;
        }

        elements[index] = value;
        size++;
        modCount++;
    }

    @Override
    public Object set(int index, Object element) {
        // set is not a structural change, so it leaves modCount and size untouched and returns the
        // old value boxed.
        double value = (Double) element;
        ensureMutable();
        checkIndex(index);
        double previousValue = elements[index];
        elements[index] = value;
        return previousValue;
    }

    @Override
    public Object get(int index) {
        checkIndex(index);
        return elements[index];
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public Object remove(int index) {
        ensureMutable();
        checkIndex(index);
        double value = elements[index];
        // Removing the last element needs no shift.
        if (index < size - 1) {
            System.arraycopy(elements, index + 1, elements, index, size - index - 1);
        }
        size--;
        modCount++;
        return value;
    }

    @Override
    public boolean contains(Object o) {
        return indexOf(o) != -1;
    }

    @Override
    public int indexOf(Object o) {
        if (!(o instanceof Double)) {
            return -1;
        }
        double unboxedO = (Double) o;
        int size = size();
        for (int i = 0; i < size; i++) {
            // The == comparison never finds NaN and treats 0.0 and -0.0 as equal, unlike equals.
            // Arguments that are not a Double give -1.
            if (elements[i] == unboxedO) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void removeRange(int fromIndex, int toIndex) {
        ensureMutable();
        if (toIndex < fromIndex) {
            throw new IndexOutOfBoundsException("toIndex < fromIndex");
        }

        // The tail from toIndex moves down to fromIndex. For size 5 and the range [1,3), elements
        // 3 and 4 move to slots 1 and 2, and size becomes 3.
        System.arraycopy(elements, toIndex, elements, fromIndex, size - toIndex);
        size -= (toIndex - fromIndex);
        modCount++;
    }

    public void checkIndex(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(outOfBoundsMessage(index));
        }
    }

    public String outOfBoundsMessage(int index) {
        return "Index:" + index + ", Size:" + size;
    }
}
