/*
 * Eighth and last purger activity, the upper end of the purger's loop.
 */
package com.soltelix.android.phonics.childlock;

public class RecentActivity8 extends RecentActivityBase { }
