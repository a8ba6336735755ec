/*
 * Sixth purger activity; adds nothing beyond the base class's finish on resume.
 */
package com.soltelix.android.phonics.childlock;

public class RecentActivity6 extends RecentActivityBase { }
