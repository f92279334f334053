/*
 * Declares a minimal collection contract for adding, removing, querying and copying out objects.
 */
package kr.co.dratelix.security.javautil;

public interface Collection {
	boolean add(Object obj);

	void clear();

	boolean contains(Object obj);

	boolean isEmpty();

	boolean remove(Object obj);

	int size();

	Object[] toArray();

}
