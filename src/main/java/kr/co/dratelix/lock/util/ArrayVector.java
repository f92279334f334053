package kr.co.dratelix.lock.util;

import java.util.Vector;

/**
 * A wrapper class to make it easy to insert an array of objects
 * into a Vector.
 */
class ArrayVector extends Vector {
	private static final long serialVersionUID = 8046787329239577069L;

	/**
	 * Create an ArrayVector holding a copy of the passed-in array.
	 * Note that elementCount must be explicitly set.
	 */
	public ArrayVector(Object [] array) {
		// Capacity is length plus 10%, rounded down: 25 gives 27, 5 gives 5, 0 gives 0.
		super(array.length * 11 / 10);
		System.arraycopy(array, 0, elementData, 0, array.length);
		// arraycopy does not update the count, so without this line size() stays 0.
		elementCount = array.length;
	}
}
