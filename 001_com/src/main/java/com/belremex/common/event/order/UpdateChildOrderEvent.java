/*
 * An empty class: no fields or methods, only the default constructor.
 */
package com.belremex.common.event.order;

public class UpdateChildOrderEvent {
}
