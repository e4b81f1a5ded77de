package com.melvodor.lobi.libnakamap.collection;

/**
 * Two values kept together, such as a list item's kind ("category" or "group") and its value.
 */
public class Pair<F, S> {

    public final F first;

    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Equal when both values are equal, so that a list finds a pair it already holds.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pair)) {
            return false;
        }
        final Pair<?, ?> other = (Pair<?, ?>) o;
        return equal(first, other.first) && equal(second, other.second);
    }

    @Override
    public int hashCode() {
        return (first == null ? 0 : first.hashCode()) * 31 + (second == null ? 0 : second.hashCode());
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
