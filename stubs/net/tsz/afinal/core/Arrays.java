// Stand-in for afinal's net.tsz.afinal.core.Arrays (no registry serves afinal): asList as
// ConfigureUtils calls it.
package net.tsz.afinal.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Arrays {

    /** A new ArrayList holding the given elements in order; the caller may add to it. */
    public static <T> List<T> asList(T... array) {
        List<T> list = new ArrayList<T>(array.length);
        Collections.addAll(list, array);
        return list;
    }
}
