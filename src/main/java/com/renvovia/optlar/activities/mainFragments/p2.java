/*
 * Declares an empty public class with no fields or methods.
 */
package com.renvovia.optlar.activities.mainFragments;

public class p2 {

}
