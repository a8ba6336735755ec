/*
 * Second purger activity; a separate class so it can be enabled alone.
 */
package com.soltelix.android.phonics.childlock;

public class RecentActivity2 extends RecentActivityBase { }
