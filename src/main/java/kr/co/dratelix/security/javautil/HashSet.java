/*
 * Keeps unique objects in a Vector and checks membership with a linear equals search before each
 * add, so add and contains take time that grows with size.
 */
package kr.co.dratelix.security.javautil;

import java.util.Vector;

public class HashSet implements Set {

	private Vector vec;

	public HashSet() {
		// clear also creates the backing Vector, and the constructor relies on it.
		clear();
	}

	public boolean add(Object obj) {
		if (contains(obj)) {
			return false;
		} else {
			vec.addElement(obj);
			return true;
		}
	}

	public void clear() {
		vec = new Vector();
	}

	public boolean contains(Object obj) {
		return vec.contains(obj);
	}

	public boolean isEmpty() {
		return size() == 0;
	}

	public boolean remove(Object obj) {
		return vec.removeElement(obj);
	}

	public int size() {
		return vec.size();
	}

	public Object[] toArray() {
		Object ary[] = new Object[vec.size()];
		vec.copyInto(ary);
		return ary;
	}
}
