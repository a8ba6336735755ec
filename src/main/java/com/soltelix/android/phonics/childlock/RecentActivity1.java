/*
 * First of eight empty activity classes the purger starts by name.
 */
package com.soltelix.android.phonics.childlock;

public class RecentActivity1 extends RecentActivityBase { }
