/*
 * Fourth purger activity; a distinct class so the purger enables it separately.
 */
package com.soltelix.android.phonics.childlock;

public class RecentActivity4 extends RecentActivityBase { }
