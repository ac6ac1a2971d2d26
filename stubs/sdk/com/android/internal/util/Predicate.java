// Stand-in for the platform interface com.android.internal.util.Predicate, which Fresco 0.9.0
// references and which SDK 35 no longer holds.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
