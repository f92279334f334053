/*
 * Holds key-value pairs in an unsynchronized HashMap and offers the same string, boolean and
 * numeric reads as Bag. Values pass through getAttribute, which maps missing entries to "" and
 * arrays to their first element. The numeric getters parse that text and return zero on failure.
 */
package kr.co.dratelix.jdf.common;

import java.lang.reflect.Array;
import java.util.HashMap;

import kr.co.dratelix.jdf.utils.StringUtil;

public class Box extends HashMap {

	private static final long serialVersionUID = -4265543331593453887L;

	public Object put(Object key, Object value) {

		// Null values are stored as "", so getAttribute never sees a stored null, even though
		// HashMap itself would accept one.
		return super.put(key, (value == null) ? "" : value);
	}

	public boolean getBoolean(String atKey) {

		String tValue = this.getAttribute(atKey);
		boolean isTrue = false;

		try {
			isTrue = new Boolean(tValue).booleanValue();
		} catch (Exception ex) {
		}

		return isTrue;
	}

	public double getDouble(String atKey) {

		String tValue = StringUtil.remove(this.getAttribute(atKey), ",");
		double dValue = 0.0;

		if (tValue.equals("")) {
			return dValue;
		}

		try {
			dValue = Double.valueOf(tValue).doubleValue();
		} catch (Exception ex) {
			dValue = 0.0;
		}

		return dValue;
	}

	public double getFloat(String atKey) {

		return ((float) this.getDouble(atKey));
	}

	public int getInt(String atKey) {

		// The cast truncates the parsed double, so "7.99" becomes 7; values beyond int range clamp
		// to Integer.MAX_VALUE or MIN_VALUE.
		double dValue = this.getDouble(atKey);

		return ((int) dValue);
	}

	public long getLong(String atKey) {

		String tValue = StringUtil.remove(this.getAttribute(atKey), ",");
		long lValue = 0;

		if (tValue.equals("")) {
			return lValue;
		}

		try {
			// Decimal text such as "2.0" makes Long.valueOf throw, and the method returns 0.
			lValue = Long.valueOf(tValue).longValue();
		} catch (Exception ex) {
			lValue = 0l;
		}

		return lValue;
	}

	public String getString(String atKey) {

		return this.getAttribute(atKey);
	}

	public String getAttribute(String atKey) {

		String tValue = null;

		try {
			// When the key is absent, oValue is null and getClass throws; the catch turns that
			// into "".
			Object oValue = super.get(atKey);
			Class cInstance = oValue.getClass();

			if (oValue == null) {
				tValue = "";
			} else if (cInstance.isArray()) {

				int length = Array.getLength(oValue);

				if ((length == 0)) {
					tValue = "";
				} else {

					Object item = Array.get(oValue, 0);

					if (item == null) {
						tValue = "";
					} else {
						tValue = item.toString();
					}
				}
			} else {

				tValue = oValue.toString();
			}
		} catch (Exception ex) {
			tValue = "";
		}

		return tValue;
	}

}
