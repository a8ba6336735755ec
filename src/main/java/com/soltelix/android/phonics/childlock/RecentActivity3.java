/*
 * Third purger activity; inherits the finish-on-resume behaviour from its base.
 */
package com.soltelix.android.phonics.childlock;

public class RecentActivity3 extends RecentActivityBase { }
