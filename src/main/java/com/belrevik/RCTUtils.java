package com.belrevik;

import com.facebook.react.bridge.ReadableArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversions of the values that React Native passes as props.
 */
public final class RCTUtils {

  private RCTUtils() {
  } // This class is not publicly instantiable

  /**
   * @param array the numbers given by React, or null when the prop was removed
   * @return a mutable list of the numbers, empty for null
   */
  public static List<Integer> readableArrayToListOfInts(ReadableArray array) {
    List<Integer> list = new ArrayList<>();
    for (int i = 0; array != null && i < array.size(); i++) {
      list.add(array.getInt(i));
    }
    return list;
  }
}
