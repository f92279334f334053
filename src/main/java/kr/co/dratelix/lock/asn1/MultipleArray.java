/*
 * Enumerates an array in index order, either all of it or only its first length entries. It reads
 * the caller's array directly, so changes made to it during enumeration show through.
 */
package kr.co.dratelix.lock.asn1;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class MultipleArray implements Enumeration {
        private Object[] arr;
        private int size;
        private int index;
        
        public MultipleArray(Object[] array) {
            arr = array;
            size = array.length;
            index = 0;
        }
        
        public MultipleArray(Object[] array, int length) {
            arr = array;
            size = length;
            index = 0;
        }

        public boolean hasMoreElements() {
            if (index < size) return true;
            else return false;
        }

        public Object nextElement() {
            // Each call advances the index; past the end it throws NoSuchElementException, as the
            // Enumeration contract requires.
            if (index < size) return arr[index++];
            else {
                throw new NoSuchElementException("MultipleArray");
            }
        }
}
