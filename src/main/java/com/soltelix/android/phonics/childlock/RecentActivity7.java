/*
 * Seventh purger activity; separate class started in its own new task.
 */
package com.soltelix.android.phonics.childlock;

public class RecentActivity7 extends RecentActivityBase { }
