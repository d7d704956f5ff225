/*
 * Returns a new, empty ArrayList of any element type; decodePattern builds its result in one.
 */
package jsn.applock.pattern;

import java.util.ArrayList;

public class PatternLists {

    public static <E> ArrayList<E> newList() {
    	return new ArrayList<E>();
    }
}
