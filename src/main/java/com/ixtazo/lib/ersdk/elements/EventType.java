/*
 * Defines the set of event kinds, which holds exactly one constant.
 */
package com.ixtazo.lib.ersdk.elements;

public enum EventType {
  elementInViewChanged
}
