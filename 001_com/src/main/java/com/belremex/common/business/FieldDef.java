/*
 * An empty class: no fields or methods, only the default constructor.
 */
package com.belremex.common.business;

public class FieldDef {
}
