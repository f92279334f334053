/*
 * Keeps values in a synchronized Hashtable and reads them back as strings, booleans or numbers.
 * Every typed getter goes through getAttribute, which turns a missing value into an empty string
 * and an array into its first element. The numeric getters parse that string and fall back to
 * zero. put stores null as an empty string, and the two toString methods render entries as a
 * bracketed, slash-separated list.
 */
package kr.co.dratelix.jdf.common;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import kr.co.dratelix.jdf.utils.StringUtil;

public class Bag extends Hashtable {

	private static final long serialVersionUID = -6800590667144709213L;

	/**
	 * Copies each entry of arBag as its getAttribute string, so array values arrive as their first
	 * element only; keys must be Strings or the cast throws ClassCastException.
	 */
	public synchronized void copy(Bag arBag) {

		Iterator keys = arBag.keySet().iterator();

		while (keys.hasNext()) {

			String tKey = (String) keys.next();

			super.put(tKey, arBag.getString(tKey));
		}
	}

	public synchronized String toString() {

		// nCnt is the last index; with an empty table the loop runs zero times and the result is
		// "[]".
		int nCnt = this.size() - 1;
		StringBuffer sbBuff = new StringBuffer();
		// keys() and elements() are walked side by side, pairing each key with the value at the
		// same position; the synchronized lock keeps the table unchanged meanwhile.
		Enumeration uenKeys = this.keys();
		Enumeration uenValues = this.elements();

		sbBuff.append("[");

		for (int i = 0; i <= nCnt; i++) {

			String tKey = uenKeys.nextElement().toString();
			String tValue = null;

			Object oValue = uenValues.nextElement();

			if (oValue == null) {

				tValue = "";
			} else {

				Class cCls = oValue.getClass();

				// Arrays render by length: empty as "", one element as that element alone, and
				// more as "<<a^b>>" with null items left blank, e.g. {"1",null,"3"} gives
				// "<<1^^3>>".
				if (cCls.isArray()) {

					int length = Array.getLength(oValue);

					if ((length == 0)) {
						tValue = "";
					} else if (length == 1) {

						Object item = Array.get(oValue, 0);

						if (item == null) {
							tValue = "";
						} else {
							tValue = item.toString();
						}
					} else {

						StringBuffer sbInnerBuff = new StringBuffer();
						Object oItem = null;

						sbInnerBuff.append("<<");

						for (int j = 0; j < length; j++) {

							oItem = Array.get(oValue, j);

							if (oItem != null) sbInnerBuff.append(oItem.toString());

							if (j < length - 1) sbInnerBuff.append("^");
						}

						sbInnerBuff.append(">>");

						tValue = sbInnerBuff.toString();
					}
				} else {

					tValue = oValue.toString();
				}
			}

			sbBuff.append(tKey + "=" + tValue);

			// The separator goes between entries only, giving e.g. "[a=x/b=y]" in table order.
			if (i < nCnt) sbBuff.append("/");
		}

		sbBuff.append("]");

		return sbBuff.toString();
	}

	/**
	 * Renders values the same way as toString but lists only keys whose rendered value is empty,
	 * e.g. a="" and b="x" give "[a=]".
	 */
	public synchronized String toStringIsEmpty() {

		int nCnt = this.size() - 1;
		StringBuffer sbBuff = new StringBuffer();
		Enumeration uenKeys = this.keys();
		Enumeration uenValues = this.elements();

		sbBuff.append("[");

		for (int i = 0; i <= nCnt; i++) {

			String tKey = uenKeys.nextElement().toString();
			String tValue = null;

			Object oValue = uenValues.nextElement();

			if (oValue == null) {

				tValue = "";
			} else {

				Class cCls = oValue.getClass();

				if (cCls.isArray()) {

					int length = Array.getLength(oValue);

					if ((length == 0)) {
						tValue = "";
					} else if (length == 1) {

						Object item = Array.get(oValue, 0);

						if (item == null) {
							tValue = "";
						} else {
							tValue = item.toString();
						}
					} else {

						StringBuffer sbInnerBuff = new StringBuffer();
						Object oItem = null;

						sbInnerBuff.append("<<");

						for (int j = 0; j < length; j++) {

							oItem = Array.get(oValue, j);

							if (oItem != null) sbInnerBuff.append(oItem.toString());

							if (j < length - 1) sbInnerBuff.append("^");
						}

						sbInnerBuff.append(">>");

						tValue = sbInnerBuff.toString();
					}
				} else {

					tValue = oValue.toString();
				}
			}

			// Only entries with an empty value are written, with "/" between them.
			if (tValue.equals("")) sbBuff.append((sbBuff.length() > 1 ? "/" : "") + tKey + "=" + tValue);
		}

		sbBuff.append("]");

		return sbBuff.toString();
	}

	public Object put(Object key, Object value) {

		Object oTemp = value;

		// Null values become "" because Hashtable rejects null values; a null key still throws
		// NullPointerException.
		if (oTemp == null) oTemp = "";

		return super.put(key, oTemp);
	}

	public boolean getBoolean(String atKey) {

		String tValue = this.getAttribute(atKey);
		boolean isTrue = false;

		try {
			// Boolean parsing yields true only for "true" in any letter case; an empty or other
			// string gives false.
			isTrue = new Boolean(tValue).booleanValue();
		} catch (Exception ex) {
		}

		return isTrue;
	}

	public double getDouble(String atKey) {

		// The text goes through StringUtil.remove with "," before parsing; an empty result or a
		// parse failure both return 0.0.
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

		double dValue = this.getDouble(atKey);

		// The cast truncates toward zero, so "12.9" gives 12 and "-3.7" gives -3.
		return ((int) dValue);
	}

	public long getLong(String atKey) {

		String tValue = StringUtil.remove(this.getAttribute(atKey), ",");
		long lValue = 0;

		if (tValue.equals("")) {
			return lValue;
		}

		try {
			// Long.valueOf accepts only whole numbers, so "1.5" fails and returns 0 rather than 1.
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
			Object oValue = super.get(atKey);
			// A missing key leaves oValue null, so getClass throws and the catch returns ""; any
			// other failure lands there too.
			Class cInstance = oValue.getClass();

			if (oValue == null) {
				tValue = "";
			} else if (cInstance.isArray()) {

				// Arrays yield only their first element as a string, unlike toString, which joins
				// all elements.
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
