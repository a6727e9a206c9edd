/*
 * Declares an empty public class with no members or behavior.
 */
package com.mitenor;

public class DataBindingTriggerClass {}
