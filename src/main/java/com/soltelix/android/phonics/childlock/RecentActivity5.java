/*
 * Fifth purger activity; its name is built from RecentActivity1 by swapping the digit.
 */
package com.soltelix.android.phonics.childlock;

public class RecentActivity5 extends RecentActivityBase { }
