/*
 * Declares an empty public class with no fields or methods.
 */
package com.raldaren.mas96345.my;

public class HistoryList {

}
