/*
 * Builds a HashedBoundList over an existing list whose keys are the first character of each
 * string, then looks up "b2" by "b".
 */
package dev.util.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class HashedBoundListTest {

	@Test
	void elementsOfTheGivenListAreFoundByKey() {
		HashedBoundList list = new HashedBoundList(new ArrayList(List.of("a1", "b2")), element -> ((String) element).substring(0, 1));
		// The cast makes the compiler pick the get overload that takes an Object.
		assertEquals("b2", list.get((Object) "b"));
	}
}
